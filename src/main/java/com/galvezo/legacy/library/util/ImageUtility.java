package com.galvezo.legacy.library.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtility {
	/**
	 * This function returns a copy of a bitmap, or null for a null source.
	 * It is used for copying bitmaps uploaded by the 
	 * user before modifying it. This is to make sure we don't modify the 
	 * uploaded bitmap reference. 
	 * 
	 * @param src Original bitmap
	 * @return Copied bitmap if not null
	 */
	public static Bitmap copyBitmap(Bitmap src) {
		// Null in, null out. The copy is not mutable.
		if (src == null) return null;
		return src.copy(src.getConfig(), false);
	}
	
	
	/**
	 * Two passes. The first reads only the dimensions without allocating pixels. The second
	 * decodes at a power-of-two inSampleSize chosen from those dimensions.
	 */
	public static Bitmap decodeFile(byte[] byteArray, Size size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		
	    //Decode image size
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);

	    //Find the correct scale value. It should be the power of 2.	    
	    int scale = getSampleSize(options, size);

	    //Decode with inSampleSize
	    options.inJustDecodeBounds = false;
	    options.inSampleSize = scale;
	    return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
	}
	
	public static int getSampleSize(BitmapFactory.Options options, Size newsize) {
		int sourceWidth = options.outWidth;
		int sourceHeight = options.outHeight;
		
		int width = getResizedWidth(newsize.getWidth(), newsize.getHeight(), sourceWidth, sourceHeight);
		// Same function with the axes swapped, so it yields the height.
		int height = getResizedWidth(newsize.getHeight(), newsize.getWidth(), sourceHeight, sourceWidth);
		
		return findBestSampleSize(sourceWidth, sourceHeight, width, height);
	}
	
	/**
	 * Zero means unconstrained. Both zero returns the source width, a width alone is returned as
	 * is, and a height alone derives the width.
	 */
	public static int getResizedWidth(int width, int height, int sourceWidth, int sourceHeight) {
		if (width == 0 && height == 0) {
			return sourceWidth;
		}
		else if (width != 0){			
			if (height != 0) {
				if (width * ((double) sourceHeight / sourceWidth) > height) {
					width = (int)(height / ((double) sourceHeight / sourceWidth));
				}
			}	
		}
		else {
			width = (int)(((double) height / sourceHeight) * sourceWidth);
		}
		
		return width;		
	}
	
	/**
	 * Largest power of two not above the smaller ratio, and never below 1. Example: 4000x3000 to
	 * 1000x1000 gives ratios 4 and 3, so 2. A desired size of 0 throws ArithmeticException.
	 */
	public static int findBestSampleSize(int actualWidth, int actualHeight, int desiredWidth, int desiredHeight) {
        double wr = actualWidth / desiredWidth;
        double hr = actualHeight / desiredHeight;
        double ratio = Math.min(wr, hr);
        float n = 1.0f;
        while ((n * 2) <= ratio) {
            n *= 2;
        }

        return (int)n;
    }
}
