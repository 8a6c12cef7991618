package com.galvezo.shared.ui.view.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Makes it top crop
 */
public class ImageViewTopCrop extends ImageView {

    public ImageViewTopCrop(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        this.setScaleType(ScaleType.MATRIX);
    }

    public ImageViewTopCrop(Context ctx) {
        super(ctx);
        this.setScaleType(ScaleType.MATRIX);
    }

    public ImageViewTopCrop(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        this.setScaleType(ScaleType.MATRIX);
    }

    /**
     * Scales to fit the new frame's width, anchored at (0,0), so the top stays visible and any
     * overflow below is cropped. For example, width 1080 and intrinsic width 540 give a scale of
     * 2.0.
     */
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        if (getDrawable() != null) {
            Matrix matrix = this.getImageMatrix();
            float scaleFactor = (r - l) / (float) getDrawable().getIntrinsicWidth();
            matrix.setScale(scaleFactor, scaleFactor, 0, 0);
            this.setImageMatrix(matrix);
        }
        return super.setFrame(l, t, r, b);
    }

}
