/*
 * Exercises the login screen under Robolectric against a ReplacementServer that each test starts
 * afresh with an anonymous account in place. The helper submit fills the email and password
 * fields, clicks login and returns whatever alert AccountHost holds at that moment. Tests that
 * expect a server round trip then call awaitAnswer, which waits until the screen finishes or an
 * alert appears. Assertions cover the alert text, the account AccountHelper ends up with and the
 * requests the server recorded.
 */
package com.galvezo.shared.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.galvezo.AccountHost;
import com.galvezo.AppHost;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.stubserver.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalvezoLoginActivityTest {

    /**
     * Shared by two cases below: "sec123" is too short at six characters, and "secretsecret" is
     * long enough but has no digit.
     */
    private static final String BAD_PASSWORD =
            "Please enter a valid password (at least 8 characters with a mix of letters and numbers)";

    private ReplacementServer mServer;
    private GalvezoLoginActivity mActivity;

    @Before
    public void setUp() {
        // Order matters: the server must run and the anonymous account must exist before the
        // activity is built, because setup() drives it straight through creation and resume.
        mServer = AppHost.start();
        AccountHost.anonymous(mServer);
        mActivity = Robolectric.buildActivity(GalvezoLoginActivity.class).setup().get();
    }

    private String submit(String email, String password) {
        ((TextView) mActivity.findViewById(R.id.reg_email)).setText(email);
        ((TextView) mActivity.findViewById(R.id.reg_password)).setText(password);
        mActivity.findViewById(R.id.reg_login_but).performClick();
        // Flushes anything the click committed to the fragment manager, so it is in place before
        // the alert message is read.
        mActivity.getSupportFragmentManager().executePendingTransactions();
        return AccountHost.alertMessage();
    }

    private void awaitAnswer() {
        // Checked before idling, so a login that never showed its progress fragment fails here
        // rather than timing out in the wait.
        assertNotNull("progress shown", mActivity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_LOGIN_DIALOG"));
        // Either outcome ends the wait, because success finishes the activity and failure raises
        // an alert; each test then asserts which one happened.
        AppHost.idleUntil("the login answer", () -> mActivity.isFinishing() || AccountHost.alertMessage() != null);
    }

    @Test
    public void validatesTheFormBeforeAskingTheServer() {
        // A missing @ fails the email check even though "secret123" would pass the password rule.
        assertEquals("Please enter a valid email", submit("fan.example.com", "secret123"));
        assertEquals(BAD_PASSWORD, submit("fan@example.com", "sec123"));
        assertEquals(BAD_PASSWORD, submit("fan@example.com", "secretsecret"));
        // No recorded request may mention galvezo-login, so all three rejections happened on the
        // device.
        assertTrue(mServer.requests().stream().noneMatch(p -> p.contains("galvezo-login")));
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The HashSet collapses repeats, so equal sizes mean no Dialog object appears twice in the
        // shown list.
        assertEquals("each alert shown once", new HashSet<>(shown).size(), shown.size());
    }

    @Test
    public void rightPasswordSavesTheAccountAndCloses() {
        submit("fan@example.com", "secret123");
        awaitAnswer();

        assertTrue(mActivity.isFinishing());
        // The saved id and token must be those the server holds for this email, replacing the
        // anonymous account from setUp.
        assertEquals("u-fan", AccountHelper.getAuthId());
        assertEquals("tok-fan", AccountHelper.getAuthToken());
        assertTrue(AccountHelper.isConnectedWithFullAccount());
        // The password must not appear in any request string the server records.
        assertTrue("password kept out of the URL", mServer.requests().stream().noneMatch(p -> p.contains("secret123")));
    }

    @Test
    public void wrongPasswordShowsTheServersError() {
        // Read before submitting, so the test can show that a failed login leaves the anonymous
        // account in place.
        String anonymous = AccountHelper.getAuthId();
        submit("fan@example.com", "secret124");
        awaitAnswer();

        // The alert puts the server's message in parentheses after the screen's own prefix.
        assertEquals("Error with login, please try again (Invalid email or password)", AccountHost.alertMessage());
        assertFalse(mActivity.isFinishing());
        assertEquals(anonymous, AccountHelper.getAuthId());
        assertFalse(AccountHelper.isConnectedWithFullAccount());
    }

    @Test
    public void passwordWithQueryCharactersReachesTheServerIntact() {
        // The server's stored password is changed first to match; &, +, space and # would split or
        // alter a query or form value if they went unencoded.
        mServer.state.user("u-fan").password = "s3cret&+ #pw";
        submit("fan@example.com", "s3cret&+ #pw");
        awaitAnswer();

        assertTrue(mActivity.isFinishing());
        assertEquals("u-fan", AccountHelper.getAuthId());
    }
}
