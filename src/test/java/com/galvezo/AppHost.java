package com.galvezo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.galvezo.legacy.library.util.AppController;
import com.galvezo.shared.model.LikesChangeTracker;
import com.galvezo.shared.model.LiveUnreadHuddleTracker;
import com.galvezo.shared.model.Model;
import com.galvezo.shared.remote.robospice.BasicOkHttpSpiceService;
import com.galvezo.shared.ui.nav.SlidingMenuItem;
import com.galvezo.stubserver.ReplacementServer;
import com.google.android.gms.common.ConnectionResult;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** The Robolectric host's part: the replacement server, the spice service binding and the looper. */
public final class AppHost {

    /** Menu items an earlier test's Application left in the AppController singleton (one JVM runs every test). */
    private static int sEarlierMenuItems;

    /** The request threads of the spice service that the last test bound. */
    private static ThreadPoolExecutor sSpiceThreads;

    private AppHost() {
    }

    /** Starts (once) and resets the replacement server, points the literal hosts and twitter4j at it, binds RoboSpice. */
    public static ReplacementServer start() {
        List<SlidingMenuItem> menu = AppController.getInstance().getMainNavItems();
        menu.subList(0, Math.min(sEarlierMenuItems, menu.size())).clear();
        sEarlierMenuItems = menu.size();
        settleEarlierTest();
        // Singletons an earlier test's app filled (Robolectric runs every test in one class loader).
        clearStatic(Model.class, "sInstance");
        clearStatic(LiveUnreadHuddleTracker.class, "sInstance");
        LikesChangeTracker.sHasLikesBeenUpdatedSinceLastFeedListLoad = false;
        ReplacementServer server = ReplacementServer.start();
        server.reset();
        String base = "http://127.0.0.1:" + ReplacementServer.HTTP_PORT;
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(ReplacementServer.HTTP_PORT));
        System.setProperty("twitter4j.restBaseURL", base + "/twitter/1.1/");
        System.setProperty("twitter4j.oauth.requestTokenURL", base + "/twitter/oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", base + "/twitter/oauth/authorize");
        System.setProperty("twitter4j.oauth.accessTokenURL", base + "/twitter/oauth/access_token");
        System.setProperty("twitter4j.oauth.authenticationURL", base + "/twitter/oauth/authenticate");
        ShadowGooglePlayServicesUtil.sResult = ConnectionResult.SUCCESS;
        bindSpiceService();
        return server;
    }

    /**
     * Lets the background tasks an earlier test left running finish and runs what they posted, so that no late
     * callback of that test lands in this one; such a callback may fail against its finished screen.
     */
    private static void settleEarlierTest() {
        long deadline = System.currentTimeMillis() + 5_000;
        while ((busy((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR) || busy(sSpiceThreads))
                && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException e) {
            System.out.println("An earlier test's late callback failed: " + e);
        }
    }

    private static boolean busy(ThreadPoolExecutor pool) {
        return pool != null && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty());
    }

    private static void clearStatic(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Robolectric does not create a service on bindService: create it and hand out its binder. */
    public static void bindSpiceService() {
        Application app = RuntimeEnvironment.getApplication();
        BasicOkHttpSpiceService service = Robolectric.buildService(HostSpiceService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BasicOkHttpSpiceService.class),
                service.onBind(new Intent(app, BasicOkHttpSpiceService.class)));
    }

    /** The app's spice service, its request threads kept so that the next test can wait for them. */
    public static class HostSpiceService extends BasicOkHttpSpiceService {
        @Override
        protected ExecutorService getExecutorService() {
            sSpiceThreads = (ThreadPoolExecutor) super.getExecutorService();
            return sSpiceThreads;
        }
    }

    /** Runs the main looper (advancing its clock) until the condition holds; fails after ten seconds. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            idle(50);
        }
    }

    /** Runs the main looper over ms of its clock, giving background work real time too. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
