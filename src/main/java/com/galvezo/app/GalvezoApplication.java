package com.galvezo.app;

import android.app.Activity;
import android.content.Intent;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.shared.activities.VideoController;
import com.movideo.player.MovideoPlayerActivity;

/**
 * The app's Application: configures the servers and app identity from res/values/settings.xml.
 */
public class GalvezoApplication extends ApplicationBase {

    @Override
    public void setupApiKeys() {
        AppController controller = AppController.getInstance();
        controller.setApiUrl(getString(R.string.settings_api_url));
        controller.setHuddleApiUrl(getString(R.string.settings_huddle_host));
        controller.setHuddleApiPort(getResources().getInteger(R.integer.settings_huddle_port));
        controller.setHostedHuddleApiPort(getResources().getInteger(R.integer.settings_hosted_huddle_port));
        controller.setPusherHost(getString(R.string.settings_pusher_host));
        controller.setPusherPort(getResources().getInteger(R.integer.settings_pusher_port));
        controller.setGalvezoAppId(getString(R.string.settings_app_id));
        controller.setGroupId(getString(R.string.settings_group_id));
        controller.setNewsConfig(getString(R.string.settings_news_config));
        controller.setGoogleApiProjectId(getString(R.string.settings_google_project_id));
        controller.setFlurryKey(getString(R.string.settings_flurry_key));
    }

    /** Plays Movideo videos in the Movideo player activity. */
    @Override
    protected void setup3rdPartyVideoDelegate() {
        VideoController.setmMovideoDelegate(new VideoController.Show3rdPartyMovideoPlayerDelegate() {
            // VideoDetailActivity hands over the item's api key, application alias and media id.
            @Override
            public void startMovideoPlayer(Activity parentActivity, String apiKey, String appAlias, String mediaId) {
                Intent intent = new Intent(parentActivity, MovideoPlayerActivity.class);
                intent.putExtra(MovideoPlayerActivity.EXTRA_API_KEY, apiKey);
                intent.putExtra(MovideoPlayerActivity.EXTRA_APP_ALIAS, appAlias);
                intent.putExtra(MovideoPlayerActivity.EXTRA_MEDIA_ID, mediaId);
                parentActivity.startActivity(intent);
            }
        });
    }
}
