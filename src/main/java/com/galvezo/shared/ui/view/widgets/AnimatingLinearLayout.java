/*
 * A LinearLayout that can grow its height from zero to its natural content height.
 * startHeightAnimation measures the full height and runs a ValueAnimator that stores each frame's
 * height in mAnimatedVal. Once mAnimStarted is set, onMeasure overrides the measured height with
 * that stored value, which takes effect on the next measure pass.
 */
package com.galvezo.shared.ui.view.widgets;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class AnimatingLinearLayout extends LinearLayout {

    private Integer mAnimatedVal = 0;

    private boolean mAnimStarted;

    private boolean mDebug;

    public AnimatingLinearLayout(Context context) {
        super(context);
    }

    public AnimatingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatingLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The first super call settles the width and the children. The second reuses the width
        // spec but pins the height with EXACTLY, e.g. 120 px midway through.
        if (mAnimStarted) {
            // While animating, force the height to the current animated value
            super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(mAnimatedVal, View.MeasureSpec.EXACTLY));
        }
    }

    public void debug() {
        mDebug = true;
    }

    public void startHeightAnimation() {

        // Casts the context to Activity, so the view must live in an Activity's context. The
        // target height is measured as if the layout spanned the full display width with unlimited
        // height.
        int screenWidth = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getWidth();
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        super.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY), heightMeasureSpec);
        int mDstHeight = super.getMeasuredHeight();
        int mSrcHeight = 0;

        mAnimStarted = true;

        ValueAnimator theAnim = ValueAnimator.ofInt(mSrcHeight, mDstHeight);

        theAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                mAnimatedVal = (Integer) animator.getAnimatedValue();

                if (mDebug) {
                    requestLayout();
                }
            }
        });

        theAnim.setDuration(400);

        theAnim.start();
    }
}
