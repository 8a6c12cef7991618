/*
 * Configures the RoboSpice service that runs this app's network requests. Login and register
 * results are cached in memory only, and HTTP goes through an OkHttp client built by OkHttpHelper
 * with its own SSL context.
 */
package com.galvezo.shared.remote.robospice;

import android.app.Application;

import com.galvezo.shared.remote.okhttp.OkHttpHelper;
import com.galvezo.shared.remote.webapi.galvezo.requests.GalvezoLoginCall;
import com.galvezo.shared.remote.webapi.galvezo.requests.GalvezoRegisterCall;
import com.octo.android.robospice.okhttp.OkHttpSpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.memory.LruCache;
import com.octo.android.robospice.persistence.memory.LruCacheObjectPersister;
import com.squareup.okhttp.OkHttpClient;

public class BasicOkHttpSpiceService extends OkHttpSpiceService {


    @Override
    public CacheManager createCacheManager(Application application) throws CacheCreationException {
        CacheManager cacheManager = new CacheManager();
        // LruCache(1) holds at most one entry per result class, so caching a new login result
        // evicts the previous one; register results get their own separate one-entry cache.
        cacheManager.addPersister(new LruCacheObjectPersister(GalvezoLoginCall.Result.class,new LruCache(1)));
        cacheManager.addPersister(new LruCacheObjectPersister(GalvezoRegisterCall.Result.class,new LruCache(1)));
        return cacheManager;
    }



    @Override
    protected OkHttpClient getOkHttpClient() {
        return OkHttpHelper.createOkHttpClientWithOwnSslContext();
    }
}
