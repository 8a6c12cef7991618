/*
 * Exercises the registration screen under Robolectric against a fresh ReplacementServer, keeping
 * its anonymous user in mAnonymous so tests can read what the server stored on it. The helper
 * submit fills the four fields, clicks register and returns the current alert. pickPhoto writes a
 * real PNG to the cache directory, installs Gallery as the "media" content provider, clicks the
 * photo row and feeds a picked URI back as the chooser's result. Gallery keeps the last cursor it
 * returned in sLastCursor, so a test can check that the activity closed it.
 */
package com.galvezo.shared.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvezo.AccountHost;
import com.galvezo.AppHost;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.stubserver.ReplacementServer;
import com.galvezo.stubserver.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class GalvezoRegisterActivityTest {

    private ReplacementServer mServer;
    private State.User mAnonymous;
    private GalvezoRegisterActivity mActivity;

    @Before
    public void setUp() {
        mServer = AppHost.start();
        // Kept so that later assertions can read fields the server updates on this user, such as
        // registered, name, email and image.
        mAnonymous = AccountHost.anonymous(mServer);
        mActivity = Robolectric.buildActivity(GalvezoRegisterActivity.class).setup().get();
    }

    private String submit(String first, String last, String email, String password) {
        ((TextView) mActivity.findViewById(R.id.reg_first_name)).setText(first);
        ((TextView) mActivity.findViewById(R.id.reg_last_name)).setText(last);
        ((TextView) mActivity.findViewById(R.id.reg_email)).setText(email);
        ((TextView) mActivity.findViewById(R.id.reg_password)).setText(password);
        mActivity.findViewById(R.id.reg_register_but).performClick();
        mActivity.getSupportFragmentManager().executePendingTransactions();
        return AccountHost.alertMessage();
    }

    /**
     * Static because Robolectric creates the Gallery instance itself, so the photo goes in and the
     * cursor comes out through these fields.
     */
    private static File sPhoto;
    private static Cursor sLastCursor;

    /** The device's media store: every image is the one photo, but media 8 has no entry. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * The row holds one value, so it only fits a query for exactly one column; MatrixCursor
         * rejects a row whose length differs from the column count.
         */
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            if (!uri.getLastPathSegment().equals("8")) {
                cursor.addRow(new Object[] {sPhoto.getPath()});
            }
            // Stored before it is returned, so photoWithoutAMediaEntrySaysSoAndClosesTheLookup can
            // check that it was closed.
            return sLastCursor = cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The user picks a 400x300 photo (media 7) in the gallery the photo row opens. */
    private void pickPhoto(String mediaId) throws Exception {
        // The file must exist before any query, since Gallery hands out its path.
        sPhoto = new File(mActivity.getCacheDir(), "holiday.png");
        // A new TYPE_INT_RGB image is all zero pixels, so this writes a plain black 400 by 300
        // PNG.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", sPhoto);
        Robolectric.setupContentProvider(Gallery.class, "media");
        Uri uri = Uri.parse("content://media/external/images/media/" + mediaId);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        mActivity.findViewById(R.id.reg_photo_wrapper).performClick();
        // The click starts a chooser for result, and the actual pick intent is wrapped in the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        // The result is delivered against the chooser intent, with the media URI as data, as if
        // the user had picked that item.
        shadowOf(mActivity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void namesAndEmailAreCheckedBeforeSending() {
        // Each case has exactly one field wrong, so the message shows which check ran; a single
        // letter fails as a first name even with spaces around it, and "N" fails as a surname.
        assertEquals("Please enter a first name", submit(" A ", "Newfan", "nat@example.com", "goal2win"));
        assertEquals("Please enter a surname", submit("Nat", "N", "nat@example.com", "goal2win"));
        assertEquals("Please enter a valid email", submit("Nat", "Newfan", "nat.example.com", "goal2win"));
        // None of the three attempts reached the server's register call.
        assertTrue(mServer.requests().stream().noneMatch(p -> p.contains("galvezo-register")));
    }

    @Test
    public void registeringWithAPhotoMakesTheAccountAndServesThePhotoScaled() throws Exception {
        pickPhoto("7");
        // The picked photo is already shown in the preview before registering.
        assertNotNull(((ImageView) mActivity.findViewById(R.id.register_image_photo)).getDrawable());

        submit("Nat", "Newfan", "nat@example.com", "goal2win");
        AppHost.idleUntil("the registration", () -> mActivity.isFinishing() || AccountHost.alertMessage() != null);

        assertTrue(mActivity.isFinishing());
        assertTrue(AccountHelper.isConnectedWithFullAccount());
        // Registration upgrades the anonymous user in place: the id stays the same, while
        // registered, name and email change.
        assertEquals(mAnonymous.id, AccountHelper.getAuthId());
        assertTrue(mAnonymous.registered);
        // The first name and surname are stored joined by one space.
        assertEquals("Nat Newfan", mAnonymous.name);
        assertEquals("nat@example.com", mAnonymous.email);
        ByteBuffer png = ByteBuffer.wrap(AccountHost.fetch(mAnonymous.image));
        // The PNG format puts the signature in the first four bytes and the IHDR width and height
        // as big-endian ints at offsets 16 and 20, so the 400 by 300 upload is served as 150 by
        // 150.
        assertEquals(0x89504E47, png.getInt(0));
        assertEquals(150, png.getInt(16));
        assertEquals(150, png.getInt(20));
    }

    @Test
    public void photoWithoutAMediaEntrySaysSoAndClosesTheLookup() throws Exception {
        pickPhoto("8");
        // With no row for media 8, the screen shows a toast, and the cursor from the lookup must
        // still be closed.
        assertEquals("Not possible to access image", ShadowToast.getTextOfLatestToast());
        assertTrue(sLastCursor.isClosed());
    }

    @Test
    public void emailAlreadyRegisteredShowsAnErrorAndKeepsTheAnonymousAccount() {
        submit("Fran", "Fan", "fan@example.com", "goal2win");
        AppHost.idleUntil("the registration", () -> mActivity.isFinishing() || AccountHost.alertMessage() != null);

        assertEquals("Error registering, please try again (?)", AccountHost.alertMessage());
        assertFalse(mActivity.isFinishing());
        assertFalse(AccountHelper.isConnectedWithFullAccount());
        // The anonymous record the server holds stays unregistered.
        assertFalse(mAnonymous.registered);
    }
}
