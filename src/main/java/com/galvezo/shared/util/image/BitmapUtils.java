/*
 * Decodes an image file into a small square thumbnail in three stages: a bounds-only pass reads
 * the source size, a second pass decodes at a reduced resolution chosen from the requested size,
 * and the result is turned upright by its EXIF orientation, then center-cropped and scaled. The
 * requested size only steers the sampling; the returned thumbnail is fixed at 150 by 150 pixels.
 * Each intermediate bitmap is recycled once the next one exists.
 */
package com.galvezo.shared.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;

import com.galvezo.shared.util.XLog;

import java.io.IOException;

public class BitmapUtils {

    public static Bitmap loadScaleAndCropImg(String path, int size) throws IOException {
        XLog.d("get file from:" + path);

        //get exact size
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth and
        // outHeight, so a fresh Options object is needed for the real decode below.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int srcHeight = options.outHeight;
        int srcWidth = options.outWidth;

        //get bitmap scaled by sampling (approximate)
        options = new BitmapFactory.Options();
        // Example: a 4000 by 3000 photo with size 150 gives 150/3000 = 0.05, so inSampleSize 20;
        // the decoder rounds that down to a power of two, 16, giving about 250 by 187.
        options.inSampleSize =
                calcScaledBySampleSize(srcWidth, srcHeight, size);
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);


        //fix rotation
        XLog.d("is original bitmap null:" + (bitmap == null));
        if (bitmap == null) {
            throw new IOException("Cannot decode image: " + path);
        }
        ExifInterface exif;
        exif = new ExifInterface(path);
        String orientString =
                exif.getAttribute(ExifInterface.TAG_ORIENTATION);

        //rotate it to the proper orientation
        int orientation = orientString != null ?
                Integer.parseInt(orientString) :
                ExifInterface.ORIENTATION_NORMAL;
        int rotationAngle = 0;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
            rotationAngle = 90;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
            rotationAngle = 180;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
            rotationAngle = 270;
        Matrix matrix = new Matrix();
        matrix.setRotate(rotationAngle, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);


        // With angle 0 the matrix is identity and createBitmap may hand back the same bitmap,
        // which is why the source is recycled only when a different one came back.
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);


        if (bitmap != rotatedBitmap) {
            bitmap.recycle();
        }

        // Scales and center-crops so the shorter side fills the 150 by 150 square and the longer
        // side is trimmed.
        bitmap = ThumbnailUtils.extractThumbnail(rotatedBitmap, 150, 150);

        rotatedBitmap.recycle();

        return bitmap;
    }

    /**
     * Rounds the inverse of the exact ratio up to an integer factor; a source already smaller than
     * the request gives a ratio above 1, which clamps to a factor of 1.
     */
    private static int calcScaledBySampleSize(int srcWidth,
                                              int srcHeight,
                                              int desiredSize) {
        float sampleDownMult = 1f /
                calcScaledExact(srcWidth, srcHeight, desiredSize);
        int roundedSampleInt = Math.max(1,
                (int) Math.ceil(sampleDownMult));

        XLog.i("Scaling info: " +
                "Src width:" + srcWidth + " " +
                "src height:" + srcHeight + " " +
                "sampleDownMult:" + sampleDownMult + " " +
                "roundedSampleInt:" + roundedSampleInt);

        return Math.max(1, roundedSampleInt);
    }

    private static float calcScaledExact(int srcWidth,
                                         int srcHeight,
                                         int desiredSize) {
        // Uses the shorter side because the square crop later must be covered by it.
        int lowerDimension = Math.min(srcWidth, srcHeight);

        return ((float) desiredSize) / lowerDimension;
    }
}
