// Stand-in for robospice-okhttp's OkHttpSpiceService (not on Maven Central): gives one OkHttpClient to every OkHttpSpiceRequest it runs.
package com.octo.android.robospice.okhttp;

import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.okhttp.OkHttpSpiceRequest;
import com.squareup.okhttp.OkHttpClient;

import java.util.Set;

/**
 * A SpiceService whose OkHttp requests share one client: the one {@link #getOkHttpClient()} returns
 * when the service is created.
 */
public abstract class OkHttpSpiceService extends SpiceService {

    private OkHttpClient mOkHttpClient;

    @Override
    public void onCreate() {
        super.onCreate();
        mOkHttpClient = getOkHttpClient();
    }

    /**
     * Called once, in {@link #onCreate()}; the client returned is given to every request. Override
     * to supply a configured client. The default is a plain OkHttpClient.
     */
    protected OkHttpClient getOkHttpClient() {
        return new OkHttpClient();
    }

    @Override
    public void addRequest(CachedSpiceRequest<?> request, Set<RequestListener<?>> listRequestListener) {
        if (request.getSpiceRequest() instanceof OkHttpSpiceRequest) {
            ((OkHttpSpiceRequest<?>) request.getSpiceRequest()).setOkHttpClient(mOkHttpClient);
        }
        super.addRequest(request, listRequestListener);
    }
}
