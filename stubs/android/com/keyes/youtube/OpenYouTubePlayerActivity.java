// Stand-in for the third-party OpenYouTubePlayerActivity video player (not on Maven Central): only shows the video id it was given.
package com.keyes.youtube;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/** Started with the intent data "ytv://&lt;video id&gt;"; shows that id in a TextView. */
public class OpenYouTubePlayerActivity extends Activity {

    private static final String SCHEME_PREFIX = "ytv://";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri data = getIntent().getData();
        String videoId = data == null ? "" : data.toString();
        if (videoId.startsWith(SCHEME_PREFIX)) {
            videoId = videoId.substring(SCHEME_PREFIX.length());
        }

        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText(videoId);
        setContentView(textView);
    }
}
