/*
 * Builds OkHttp clients that use their own default-initialized TLS context and, when it can be
 * created, a 10 MB disk cache under the app's external cache directory. The public factory sets
 * the socket factory first and then calls enableCache, which leaves the client uncached if
 * building the cache throws.
 */
package com.galvezo.shared.remote.okhttp;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.shared.util.XLog;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

public class OkHttpHelper {

    public static final String CACHE_FOLDER_NAME = "okhttp";
    /**
     * 10485760 bytes is 10 * 1024 * 1024, so the cache may hold up to 10 MB.
     */
    private static final int CACHE_SIZE = 10485760;

    public static OkHttpClient createOkHttpClientWithOwnSslContext() {
        OkHttpClient client = new OkHttpClient();

        SSLContext sslContext;
        try {
            sslContext = SSLContext.getInstance("TLS");
            // Null key managers, trust managers and random source make init fall back to the
            // platform defaults.
            sslContext.init(null, null, null);
        } catch (GeneralSecurityException e) {
            throw new AssertionError(); // The system has no TLS. Just give up.
        }
        client.setSslSocketFactory(sslContext.getSocketFactory());
        enableCache(client);
        return client;
    }

    private static void enableCache(OkHttpClient client) {
        File cacheDir = new File(ApplicationBase.getInstance().getExternalCacheDir(), CACHE_FOLDER_NAME);
        Cache cache = null;
        try {
            cache = new Cache(cacheDir, CACHE_SIZE);
        } catch (RuntimeException e) {
            XLog.e("Error creating OkHttp cache", e);
        }
        if (cache != null)
            client.setCache(cache);
    }

}
