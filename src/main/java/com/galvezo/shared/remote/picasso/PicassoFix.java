/*
 * Supplies a lazily built, shared Picasso whose downloader is an OkHttp client from OkHttpHelper,
 * so image loads use that TLS context and disk cache.
 */
package com.galvezo.shared.remote.picasso;

import android.content.Context;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.shared.remote.okhttp.OkHttpHelper;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

public class PicassoFix {
    private static Picasso sPicassoInstance;

    public static Picasso with(Context context) {
        // The instance is built on the first call only; the context argument is ignored in favour
        // of the application context.
        if (sPicassoInstance == null) {

            OkHttpHelper.createOkHttpClientWithOwnSslContext();

            sPicassoInstance =  getSafeBuilder().build();

        }
        return sPicassoInstance;
    }

    public static Picasso.Builder getSafeBuilder() {
        // Each call makes a new client and builder, so callers can build further Picasso instances
        // with the same setup.
        OkHttpClient client = OkHttpHelper.createOkHttpClientWithOwnSslContext();

        return new Picasso.Builder(ApplicationBase.getAppContext())
                .downloader(new OkHttpDownloader(client));
    }
}
