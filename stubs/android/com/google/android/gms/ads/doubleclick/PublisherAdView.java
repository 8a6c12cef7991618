// Stand-in for Google Mobile Ads' DFP PublisherAdView (the DFP API is not served): once loaded it shows a plain box with "Ad" in it.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.google.android.gms.ads.AdSize;

/** Sized from its first ad size in dp; draws nothing until {@link #loadAd} is called. */
public class PublisherAdView extends View {

    private static final String TAG = "PublisherAdView";

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mAdUnitId;
    private AdSize mAdSize;
    private boolean mLoaded;

    public PublisherAdView(Context context) {
        super(context);
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdSizes(AdSize... adSizes) {
        mAdSize = adSizes.length > 0 ? adSizes[0] : null;
        requestLayout();
    }

    /**
     * This stub only logs and makes onDraw paint "Ad", ignoring the request and calling no
     * listener; the Google Mobile Ads view sends the request and loads an ad asynchronously.
     */
    public void loadAd(PublisherAdRequest request) {
        Log.i(TAG, "loadAd " + mAdUnitId);
        mLoaded = true;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAdSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(resolveSize(dp(mAdSize.getWidth()), widthMeasureSpec),
                resolveSize(dp(mAdSize.getHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mLoaded) {
            return;
        }
        canvas.drawColor(Color.LTGRAY);
        float y = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText("Ad", getWidth() / 2f, y, mTextPaint);
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }
}
