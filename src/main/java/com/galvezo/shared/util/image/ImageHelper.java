/*
 * Holds a Picasso transformation that draws the source as a rounded rectangle through a clamped
 * BitmapShader.
 */
package com.galvezo.shared.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class ImageHelper {

    /**
     * Picasso transformation that rounds the corners of an image; the radius is a tenth of its
     * shorter side.
     */
    public static class RoundedCornersTransformation implements Transformation {

        @Override
        public Bitmap transform(Bitmap source) {
            Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            // For a 200x100 image the radius is 10 pixels.
            float radius = Math.min(source.getWidth(), source.getHeight()) / 10f;
            new Canvas(output).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
            // Picasso requires the source to be recycled when a transformation returns a new
            // bitmap.
            source.recycle();
            return output;
        }

        @Override
        public String key() {
            // Picasso puts this key in its cache keys; a constant fits because nothing about the
            // transformation varies.
            return "rounded_corners";
        }
    }
}
