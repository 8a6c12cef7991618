// Stand-in for robospice-okhttp's OkHttpSpiceRequest (not on Maven Central): holds the client its service hands on.
package com.octo.android.robospice.request.okhttp;

import com.octo.android.robospice.request.SpiceRequest;
import com.squareup.okhttp.OkHttpClient;

/**
 * A SpiceRequest that loads through OkHttp. {@link com.octo.android.robospice.okhttp.OkHttpSpiceService}
 * sets the client before the request runs.
 */
public abstract class OkHttpSpiceRequest<RESULT> extends SpiceRequest<RESULT> {

    private OkHttpClient mOkHttpClient;

    public OkHttpSpiceRequest(Class<RESULT> clazz) {
        super(clazz);
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public void setOkHttpClient(OkHttpClient okHttpClient) {
        mOkHttpClient = okHttpClient;
    }
}
