/*
 * Builds a group avatar for a huddle chat and hands back the path of a PNG file cached under
 * huddles/ in the external cache directory. A request is queued on a fixed thread pool; the worker
 * returns an existing file at once, or else takes up to three non-current users, loads their
 * images synchronously through Picasso, composes one square image and writes it to disk. Results
 * reach the caller through a Callback posted to the main thread. The callback map keyed by huddle
 * id is shared between workers and the UI, and removing an entry before a worker finishes
 * suppresses that worker's result.
 */
package com.galvezo.shared.util.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.exceptions.GalvezoException;
import com.galvezo.shared.remote.picasso.PicassoFix;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.GalvezoUser;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.PrivateHuddleUser;
import com.galvezo.shared.util.XLog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This class is in charge of preparing the Huddle Chat icons. It creates a group avatar comprised of up to 3
 * member icons.
 *
 * Icons are stored in the external cache directory. If the file is deleted, the UI has to call again
 * to get the path.
 */
public class HuddleChatIconHelper {
    public final static String FB_USER_IMG_URL = "http://graph.facebook.com/%s/picture?type=square";

    /**
     * Shared Picasso instance whose listener only logs load failures.
     */
    private static Picasso sPicasso = PicassoFix.getSafeBuilder()
            .listener(new PicassoListener())
            .build();
    private static final HuddleChatIconHelper sInstance = new HuddleChatIconHelper();
    private static final String CUSTOM_EXTENTION = ".hud";
    private ThreadPool mThreadPool;
    private Handler mMainThreadHandler;
    /**
     * Holds the latest callback per huddle id; it is written by pool threads and cleared from the
     * UI, hence the concurrent map. If requests with callbacks A then B for one id overlap, both
     * workers read B at the end, so B may be called twice and A not at all.
     */
    private Map<String,Callback> mCallbacks;

    private HuddleChatIconHelper() {
        mThreadPool = new ThreadPool();
        // Bound to the main looper so every Callback method runs on the UI thread.
        mMainThreadHandler = new Handler(Looper.getMainLooper());
        mCallbacks = new ConcurrentHashMap<String, Callback>();
    }

    public static HuddleChatIconHelper getsInstance() {return sInstance;}

    public void asyncGetIconFileName(final String huddleId, final HuddleChatIconHelper.Callback callback, final PrivateHuddleUser[] users) {
        // Null or empty input returns without invoking the callback at all.
        if (users == null || users.length == 0) {
            return;
        }
        mThreadPool.mDecodeThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                getHuddleIconFilename(huddleId, callback, users);
            }
        });
    }

    public void asyncGetIconFileName(final String huddleId, final HuddleChatIconHelper.Callback callback, final GalvezoUser[] users) {
        // Unlike the overload above, this one reads users.length first, so a null array throws on
        // the caller's thread; an empty one reaches that overload and is ignored there.
        PrivateHuddleUser[] privateUsers = new PrivateHuddleUser[users.length];
        for (int i = 0; i < users.length; i++) {
            PrivateHuddleUser privateHuddleUser = new PrivateHuddleUser();
            privateHuddleUser.galvezoImageUrl = users[i].image;
            privateHuddleUser.name = users[i].name;
            privateHuddleUser._id = users[i].id;
            privateUsers[i] = privateHuddleUser;
        }

        asyncGetIconFileName(huddleId, callback, privateUsers);
    }

    private void getHuddleIconFilename(String huddleId, Callback callback,
                                       PrivateHuddleUser[] users) {
        if (checkIfImageExists(huddleId)) {
            // A cache hit calls back directly without registering, so removeObserver cannot
            // suppress it.
            callBackIconReadyOnMainThread(callback,getFullFilePath(huddleId));
        } else {
            // Registered before the slow work so removeObserver during loading can drop the
            // result.
            mCallbacks.put(huddleId, callback);

            try {
                //get bitmap
                List<PrivateHuddleUser> msgUser = getLast3UsersMax(users);
                List<Bitmap> userBitmaps = grabUserImages(msgUser);
                // One failed user image fails the whole icon.
                if (userBitmaps == null) {
                    Callback weakCbRef = mCallbacks.get(huddleId);
                    if (weakCbRef != null) {
                        callbackFailureOnMainThread(weakCbRef);
                    }

                    return;
                }
                Bitmap bitmap = createCompoundImage(userBitmaps);

                getPathRoot();

                //make file
                String pathToNewIcon = saveBitmapToFile(huddleId, bitmap);

                //only fire callback if the observer is still registered
                Callback weakCb = mCallbacks.get(huddleId);
                // With the observer removed the file is still written and is reused by the next
                // request.
                if (weakCb == null) {
                    return;
                }
                if (pathToNewIcon != null) {
                    callBackIconReadyOnMainThread(weakCb, pathToNewIcon);
                } else {
                    callbackFailureOnMainThread(weakCb);
                }


            } catch (Exception e) {
                // Also catches composition errors; for example, when every user is the current
                // user the list is empty and createCompoundImage throws at get(0), which ends in a
                // failure callback.
                e.printStackTrace();
                Callback weakCb = mCallbacks.get(huddleId);
                if (weakCb != null) {
                    callbackFailureOnMainThread(weakCb);
                }
            }
        }

    }

    public void removeObserver(String huddleId) {
        mCallbacks.remove(huddleId);
    }

    private void callBackIconReadyOnMainThread(final Callback callback, final String pathToNewIcon) {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.iconReady(pathToNewIcon);
            }
        });

    }

    private void callbackFailureOnMainThread(final Callback callback) {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.failureToPrepareIcon();
            }
        });
    }

    /**
     * Draws into a square as wide as the first bitmap; a single image is returned unchanged.
     */
    private Bitmap createCompoundImage(List<Bitmap> userBitmaps) {
        int size = userBitmaps.size();

        if (size == 1) {
            return userBitmaps.get(0);
        } else {
            int boxSize = userBitmaps.get(0).getWidth();
            Bitmap compoundImg = Bitmap.createBitmap(boxSize, boxSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(compoundImg);
            // Padding comes from a dimension resource and offsets each piece away from the center
            // line.
            int internalPadding = ApplicationBase.getAppContext().getResources().getDimensionPixelSize(R.dimen.huddle_icon_internal_padding);

            switch (size) {
                case 2:
                {
                    //TODO: do better than shorthand.
                    Bitmap img1, img2;

                    Bitmap img0 = userBitmaps.get(0);
                    // With boxSize 100, the middle strip x=25..75 of each image is taken, the second
                    // one scaled to the first one's size before. The strips are drawn at x=-p and
                    // x=50+p, leaving a 2p gap in the center.
                    img1 = Bitmap.createBitmap(img0, boxSize / 4, 0, boxSize / 2, boxSize);
                    img2 = Bitmap.createBitmap(Bitmap.createScaledBitmap(userBitmaps.get(1), boxSize, boxSize, false),
                            boxSize / 4, 0, boxSize / 2, boxSize);

                    canvas.drawBitmap(img1, -internalPadding, 0, null);
                    canvas.drawBitmap(img2, boxSize / 2 + internalPadding, 0, null);

                    //Release some memory
                    img1.recycle();
                    img2.recycle();
                    userBitmaps.get(0).recycle();
                    userBitmaps.get(1).recycle();

                    break;
                }

                case 3:
                {
                    //TODO: do better than shorthand.
                    Bitmap img1, img2, img0;

                    // Layout with boxSize 100 and padding p: the first image's middle strip goes
                    // at x=-p, while the other two are scaled to 50 by 50 and stacked at (50+p,
                    // -p) and (50+p, 50+p).
                    img0 = userBitmaps.get(0);
                    img1 = Bitmap.createBitmap(img0, boxSize / 4, 0, boxSize / 2, boxSize);

                    // ---- non-centered version
                    Bitmap intImg = userBitmaps.get(1);
                    img2 = Bitmap.createScaledBitmap(intImg, boxSize / 2, boxSize / 2, false);
                    intImg = userBitmaps.get(2);
                    Bitmap img3 = Bitmap.createScaledBitmap(intImg, boxSize / 2, boxSize / 2, false);

                    canvas.drawBitmap(img1, -internalPadding, 0, null);
                    canvas.drawBitmap(img2, boxSize / 2 + internalPadding, -internalPadding, null);
                    canvas.drawBitmap(img3, boxSize / 2 + internalPadding, boxSize / 2 + internalPadding, null);

                    //Release some memory
                    img1.recycle();
                    img2.recycle();
                    img3.recycle();
                    userBitmaps.get(0).recycle();
                    userBitmaps.get(1).recycle();
                    userBitmaps.get(2).recycle();

                    break;
                }

                default:
                    // Reached only for more than three images, which the shown caller never passes
                    // since getLast3UsersMax caps the list.
                    throw new RuntimeException("size has to be between 1 & 3");
            }

            return compoundImg;
        }
    }

    /**
     * Returns null as soon as any load fails, so callers get all images or none.
     */
    private List<Bitmap> grabUserImages(List<PrivateHuddleUser> msgUser) {
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();

        for(PrivateHuddleUser u : msgUser) {
            Bitmap b = loadImage(u);
            if (b == null) {
                return null;
            }

            bitmaps.add(b);
        }

        return bitmaps;
    }

    private Bitmap loadImage(PrivateHuddleUser usr) {
        try {
            String uri;
            // An explicit image URL wins over the Facebook id; with neither, the thrown exception
            // is caught below and yields null.
            if (usr.galvezoImageUrl != null) {
                uri = usr.galvezoImageUrl;
            } else if (usr.getFacebookId() != null){
                uri = getFbImgUrl(usr.getFacebookId());
            } else {
                throw new GalvezoException("needs a FB id OR an fantix ID");
            }

            XLog.d(uri);
            // Picasso's get() blocks until the image loads, so this must stay on a pool thread.
            Bitmap bitmap = sPicasso.load(uri).get();
            XLog.d("im loaded: h:"+bitmap.getHeight()+" w:"+bitmap.getWidth());
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getFbImgUrl(String id) {
        // Example: id 123 gives the graph URL for 123 with type=square.
        return String.format(FB_USER_IMG_URL, id);
    }


    /**
     * @return Up to three users other than the current user, in the given order.
     */
    private List<PrivateHuddleUser> getLast3UsersMax(PrivateHuddleUser[] privateHuddleUsers) {
        List<PrivateHuddleUser> out = new ArrayList<PrivateHuddleUser>();

        for (PrivateHuddleUser privateHuddleUser :  privateHuddleUsers) {
            if (!privateHuddleUser.isCurrentUser()) {
                out.add(privateHuddleUser);
            }

            // Checked after each element, so the loop stops right after the third match; users
            // [me, A, B, C, D] give [A, B, C].
            if (out.size() == 3) {
                break;
            }
        }

        return out;
    }

    private boolean checkIfImageExists(String huddleId) {
        File file = new File(getFullFilePath(huddleId));
        // Only existence is tested, so a deleted file is rebuilt on the next request.
        return file.exists();
    }

    private String getFullFilePath(String huddleId) {
        return getPathRoot() + huddleId + CUSTOM_EXTENTION;
    }

    private String getPathRoot() {
        return ApplicationBase.getAppContext().getExternalCacheDir() + "/huddles/";
    }

    private String saveBitmapToFile(String huddleId, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            File outFile = new File(getPathRoot(), huddleId + CUSTOM_EXTENTION);
            {
                // The mkdir result is ignored; if the folder cannot be made, createTempFile throws
                // and the method returns null.
                outFile.getParentFile().mkdir();

            }
            // The icon is written under a temporary name and renamed once complete, so a request
            // that finds the icon file never reads a partly written one.
            File tmpFile = File.createTempFile(outFile.getName(), null, outFile.getParentFile());
            out = new FileOutputStream(tmpFile);
            // PNG is lossless, so the quality value has no effect.
            int quality = 100;
            boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
            // Closed before the rename so all bytes are on disk first; the second close in finally
            // has no further effect.
            out.close();
            // A failed compress or rename deletes the temp file and returns null, which becomes a
            // failure callback.
            if (written && tmpFile.renameTo(outFile)) {
                return outFile.toString();
            }
            tmpFile.delete();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static class PicassoListener implements Picasso.Listener {

        @Override
        public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
            XLog.w("Image load failed: "+uri+" : "+e.getMessage());
        }
    }

    /**
     * Both methods are invoked on the main thread.
     */
    public interface Callback {
        public void iconReady(String filename);

        void failureToPrepareIcon();
    }

    /**
     * Fixed pool with as many threads as CPU cores and an unbounded queue, so extra requests wait
     * in order; since core and maximum sizes match, the one-second keep-alive does not shrink the
     * pool.
     */
    private static class ThreadPool {
        private static int NUMBER_OF_CORES =
                Runtime.getRuntime().availableProcessors();

        private static final int KEEP_ALIVE_TIME = 1;

        private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;


        private final BlockingQueue<Runnable> mDecodeWorkQueue =
                new LinkedBlockingQueue<Runnable>();

        private ThreadPoolExecutor mDecodeThreadPool;

        private ThreadPool() {
            mDecodeThreadPool = new ThreadPoolExecutor(
                    NUMBER_OF_CORES,
                    NUMBER_OF_CORES,
                    KEEP_ALIVE_TIME,
                    KEEP_ALIVE_TIME_UNIT,
                    mDecodeWorkQueue);
        }
    }
}
