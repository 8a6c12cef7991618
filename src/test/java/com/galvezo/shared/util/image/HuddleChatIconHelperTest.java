/*
 * Tests that the helper builds a huddle's icon file from its members' avatars. The icon is
 * requested asynchronously and the looper runs until a callback answers. The file is then read
 * with ImageIO and one pixel is checked in each half. Avatars from the server are solid colours
 * computed from their paths, so the expected pixels can be computed too.
 */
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

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class HuddleChatIconHelperTest {

    /** The colour the replacement server paints the avatar at this path in. */
    private static int avatar(String path) {
        // The colour is opaque alpha over the low 24 bits of the path's hash; for example a hash
        // of 0x12345678 gives 0xFF345678.
        return 0xFF000000 | (path.hashCode() & 0xFFFFFF);
    }

    /** Asks the helper for the huddle's icon and runs the looper until it answers. */
    private static String icon(String huddleId, GalvezoUser[] members) {
        AtomicReference<String> icon = new AtomicReference<>();
        HuddleChatIconHelper.getsInstance().asyncGetIconFileName(huddleId, new HuddleChatIconHelper.Callback() {
            @Override
            public void iconReady(String filename) {
                icon.set(filename);
            }

            @Override
            public void failureToPrepareIcon() {
                // A failure is stored as "failed" so that the wait still ends; the check on the
                // file name then fails and shows this value.
                icon.set("failed");
            }
        }, members);
        AppHost.idleUntil("the icon", () -> icon.get() != null);
        return icon.get();
    }

    @Test
    public void iconOfAFeedChatGroupIsMadeOfTheMembersAvatars() throws Exception {
        ReplacementServer server = AppHost.start();
        HuddleHost.signIn("u-fan", "tok-fan");
        GalvezoUser[] members = new Gson().fromJson(server.state.newsItem("n-15").getAsJsonObject("payload")
                .getAsJsonArray("members"), GalvezoUser[].class);
        String icon = icon("h-1", members);

        // The icon file is named after the huddle id with ".hud"; the path is the assertion
        // message, so a failure shows it.
        assertTrue(icon, new File(icon).getName().equals("h-1.hud"));
        BufferedImage image = ImageIO.read(new File(icon));
        assertEquals(64, image.getWidth());
        // On the 64-pixel icon, x = 8 lies in the left half and x = 56 lies in the right half,
        // both at mid-height.
        assertEquals("left half from the first member", avatar("/img/u-sam.png"), image.getRGB(8, 32));
        assertEquals("right half from the second", avatar("/img/u-kim.png"), image.getRGB(56, 32));
    }

    @Test
    public void aSecondAvatarSmallerThanTheFirstFillsTheRightHalf() throws Exception {
        AppHost.start();
        HuddleHost.signIn("u-fan", "tok-fan");
        // A solid red 32-pixel avatar, read from a file: URI rather than from the server, is half
        // the size of the icon.
        BufferedImage small = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics paint = small.getGraphics();
        paint.setColor(Color.RED);
        paint.fillRect(0, 0, 32, 32);
        File smallFile = File.createTempFile("u-lee", ".png");
        ImageIO.write(small, "png", smallFile);
        GalvezoUser[] members = new Gson().fromJson("[{'id': 'u-sam', 'image': 'http://127.0.0.1:18080/img/u-sam.png'},"
                + " {'id': 'u-lee', 'image': '" + smallFile.toURI() + "'}]", GalvezoUser[].class);
        String icon = icon("h-small", members);

        assertTrue(icon, new File(icon).getName().equals("h-small.hud"));
        BufferedImage image = ImageIO.read(new File(icon));
        assertEquals(64, image.getWidth());
        assertEquals("left half from the first member", avatar("/img/u-sam.png"), image.getRGB(8, 32));
        // The expected colour is read back from the source image, so it has the same alpha that
        // getRGB reports for a TYPE_INT_RGB image.
        assertEquals("right half from the second", small.getRGB(0, 0), image.getRGB(56, 32));
    }
}
