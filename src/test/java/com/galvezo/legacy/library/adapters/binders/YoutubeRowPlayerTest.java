/*
 * Checks that tapping the official YouTube feed row opens the YouTube player activity, passing the
 * video id as a ytv URI.
 */
package com.galvezo.legacy.library.adapters.binders;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.galvezo.AppHost;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.shared.activities.VideoDetailActivityTest;
import com.keyes.youtube.OpenYouTubePlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YoutubeRowPlayerTest {

    @Test
    public void youtubeRowOpensThePlayerWithTheVideoId() {
        AppHost.start();
        // The helper from VideoDetailActivityTest taps the feed row whose data is
        // DataYoutubeOfficial and returns the intent the tap started.
        Intent player = VideoDetailActivityTest.tapFeedRow(NewsItem.DataYoutubeOfficial.class);
        assertEquals(OpenYouTubePlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("ytv://abc123XYZ", player.getDataString());
    }
}
