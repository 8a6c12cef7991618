package com.galvezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.stubserver.ReplacementServer;
import com.galvezo.stubserver.State;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

/** The accounts tests' part of the host: the device's account as the splash leaves it, dialogs, raw fetches. */
public final class AccountHost {

    private AccountHost() {
    }

    /** A fresh anonymous account on the server, saved on the device as the splash's auth call would. */
    public static State.User anonymous(ReplacementServer server) {
        State.User user = server.state.newUser();
        AccountHelper.saveNewAuthParams(user.id, user.token);
        return user;
    }

    /** The message of the alert dialog on screen (progress dialogs aside), or null. */
    public static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || dialog instanceof ProgressDialog || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    /** The bytes the replacement server answers for a URL, as a WebView or an image loader would get them. */
    public static byte[] fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
