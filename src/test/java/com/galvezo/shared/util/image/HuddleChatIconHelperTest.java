package com.galvezo.shared.util.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvezo.AppHost;
import com.galvezo.HuddleHost;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.GalvezoUser;
import com.galvezo.stubserver.ReplacementServer;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class HuddleChatIconHelperTest {

    /** The colour the replacement server paints the avatar at this path in. */
    private static int avatar(String path) {
        return 0xFF000000 | (path.hashCode() & 0xFFFFFF);
    }

    @Test
    public void iconOfAFeedChatGroupIsMadeOfTheMembersAvatars() throws Exception {
        ReplacementServer server = AppHost.start();
        HuddleHost.signIn("u-fan", "tok-fan");
        GalvezoUser[] members = new Gson().fromJson(server.state.newsItem("n-15").getAsJsonObject("payload")
                .getAsJsonArray("members"), GalvezoUser[].class);
        AtomicReference<String> icon = new AtomicReference<>();
        HuddleChatIconHelper.getsInstance().asyncGetIconFileName("h-1", new HuddleChatIconHelper.Callback() {
            @Override
            public void iconReady(String filename) {
                icon.set(filename);
            }

            @Override
            public void failureToPrepareIcon() {
                icon.set("failed");
            }
        }, members);
        AppHost.idleUntil("the icon", () -> icon.get() != null);

        assertTrue(icon.get(), new File(icon.get()).getName().equals("h-1.hud"));
        BufferedImage image = ImageIO.read(new File(icon.get()));
        assertEquals(64, image.getWidth());
        assertEquals("left half from the first member", avatar("/img/u-sam.png"), image.getRGB(8, 32));
        assertEquals("right half from the second", avatar("/img/u-kim.png"), image.getRGB(56, 32));
    }
}
