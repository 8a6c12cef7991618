// Stand-in for the third-party Movideo video player (not on Maven Central): only shows the media id it was given.
package com.movideo.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/** Started with the extras EXTRA_API_KEY, EXTRA_APP_ALIAS and EXTRA_MEDIA_ID; shows the media id in a TextView. */
public class MovideoPlayerActivity extends Activity {

    public static final String EXTRA_API_KEY = "com.movideo.player.API_KEY";
    public static final String EXTRA_APP_ALIAS = "com.movideo.player.APP_ALIAS";
    public static final String EXTRA_MEDIA_ID = "com.movideo.player.MEDIA_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText(getIntent().getStringExtra(EXTRA_MEDIA_ID));
        setContentView(textView);
    }
}
