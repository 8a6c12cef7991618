package com.galvezo.legacy.library.util;

import android.widget.ImageView;

public class ImageViewUtility {

    /**
     * Clears the image a recycled row still shows before a new load. The bitmap itself is not
     * recycled: Picasso's memory cache may still hold it. A null view is ignored.
     */
    public static void recycleBitmap(ImageView view) {
        if (view != null) {
            view.setImageDrawable(null);
        }
    }
}
