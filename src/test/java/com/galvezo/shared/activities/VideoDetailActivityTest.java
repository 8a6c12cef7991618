/*
 * Checks the video detail screen when reached in two ways: by tapping a video row in the root
 * screen's feed, and by an intent that carries only a feed item id. The feed path checks the shown
 * fields, the preview image request, the player intent the preview opens and the tweet link. The
 * id path points the app at a wrong API address so the first fetch fails. It then restores the
 * address and taps the error view to fetch again.
 */
package com.galvezo.shared.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvezo.AppHost;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.shared.ui.view.widgets.FrameLayoutWithState;
import com.galvezo.stubserver.ReplacementServer;
import com.movideo.player.MovideoPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {

    private ReplacementServer mServer;
    private Application mApp;

    @Before
    public void setUp() {
        mServer = AppHost.start();
        mApp = RuntimeEnvironment.getApplication();
    }

    /** A row of the root screen's shown feed whose item holds dataType, or null while there is none. */
    public static View feedRow(View view, Class<?> dataType) {
        // Searches the view tree depth first. Only a list that is shown is scanned for items, so
        // lists on hidden pages never match.
        if (view instanceof ListView && view.isShown()) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getCount(); i++) {
                Object item = list.getItemAtPosition(i);
                if (item instanceof NewsItem && dataType.isInstance(((NewsItem) item).getUncastData())) {
                    // A fresh row is built from the adapter rather than taken from the list's
                    // children, so it exists even off screen. Clicks on it reach the row's own
                    // listener, not the list's item-click handler.
                    return list.getAdapter().getView(i, null, list);
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = feedRow(((ViewGroup) view).getChildAt(i), dataType);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    /** Taps the root screen's feed row of dataType and returns the intent it started. */
    public static Intent tapFeedRow(Class<?> dataType) {
        Activity root = Robolectric.buildActivity(ApplicationRootNavActivity.class).setup().get();
        View decor = root.getWindow().getDecorView();
        // The feed loads after setup, so the row is searched for again until it appears.
        AppHost.idleUntil("the feed row", () -> feedRow(decor, dataType) != null);
        Application app = RuntimeEnvironment.getApplication();
        // Earlier starts are cleared so the intent returned comes from the tap.
        shadowOf(app).clearNextStartedActivities();
        feedRow(decor, dataType).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void astroVideoRowShowsTheVideoWhosePlayAndTweetHandItOn() {
        Intent intent = tapFeedRow(NewsItem.DataAstroVideo.class);
        assertEquals(VideoDetailActivity.class.getName(), intent.getComponent().getClassName());
        VideoDetailActivity video = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        assertEquals("Match preview", text(video, R.id.activity_video_details_title));
        assertEquals("By Sports Video", text(video, R.id.activity_video_details_by));
        assertEquals("6 hours ago", text(video, R.id.activity_video_details_day));
        assertEquals("Our experts preview the derby", text(video, R.id.activity_video_details_excerpt));
        ImageView preview = video.findViewById(R.id.activity_video_details_preview);
        AppHost.idleUntil("the preview", () -> preview.getDrawable() != null);
        // The preview image must have been fetched from the stub server's path, not just drawn.
        assertTrue(mServer.requests().contains("/img/astro.png"));

        preview.performClick();
        Intent player = shadowOf(mApp).getNextStartedActivity();
        assertEquals(MovideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("movideo-key", player.getStringExtra(MovideoPlayerActivity.EXTRA_API_KEY));
        assertEquals("galvezo-app", player.getStringExtra(MovideoPlayerActivity.EXTRA_APP_ALIAS));
        // The player receives the API key, the app alias and the media id 887766 of the video
        // item.
        assertEquals("887766", player.getStringExtra(MovideoPlayerActivity.EXTRA_MEDIA_ID));

        video.findViewById(R.id.activity_video_details_tweet).performClick();
        Intent tweet = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        // The tweet text is the title, a space and the video's detail address, URL-encoded as one
        // value.
        assertEquals("https://twitter.com/intent/tweet?text="
                + Uri.encode("Match preview http://www.sports-video.example/video/detail.aspx?mediaid=887766"), tweet.getDataString());
    }

    @Test
    public void chatsVideoIdIsFetchedAndAnErrorTapFetchesAgain() {
        String apiUrl = AppController.getInstance().getApiUrl();
        // An unknown path under the API address makes the fetch of item n-6 fail, which drives the
        // screen to its error state.
        AppController.getInstance().setApiUrl(apiUrl + "/unknown");
        Intent fromChat = new Intent(mApp, VideoDetailActivity.class)
                .putExtra("video_id", "n-6").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        VideoDetailActivity video = Robolectric.buildActivity(VideoDetailActivity.class, fromChat).setup().get();
        FrameLayoutWithState state = video.findViewById(R.id.root_state);
        AppHost.idleUntil("the error view", () -> state.getViewState() == FrameLayoutWithState.ViewState.ERROR);
        assertEquals(View.VISIBLE, video.findViewById(R.id.error_root).getVisibility());

        // Restoring the address before tapping the error view lets the retry succeed and switch
        // the screen to its content.
        AppController.getInstance().setApiUrl(apiUrl);
        video.findViewById(R.id.error_root).performClick();
        AppHost.idleUntil("the video", () -> state.getViewState() == FrameLayoutWithState.ViewState.CONTENT);
        assertEquals("Match preview", text(video, R.id.activity_video_details_title));
        assertEquals("Our experts preview the derby", text(video, R.id.activity_video_details_excerpt));
        assertEquals(View.GONE, video.findViewById(R.id.error_root).getVisibility());
        video.findViewById(R.id.activity_video_details_preview).performClick();
        // The fetched item opens the player with the same media id that the feed row gave.
        assertEquals("887766", shadowOf(mApp).getNextStartedActivity().getStringExtra(MovideoPlayerActivity.EXTRA_MEDIA_ID));
    }
}
