/*
 * A bar with either a centered "huddle up" text or a row of up to five friend images, plus a
 * hosted-huddles button with a count that fades in and out. setFriends chooses which of the two
 * hosted buttons in the layout is active and caches its icon and count views.
 * setOnClickListenerForHostedBtn, showHostedHuddlesButton, hideHostedHuddlesButton and showCount
 * all act on that choice, so setFriends must run before them. mHasFriends, also set there, decides
 * whether showing or hiding the button swaps the centered text for the title wrapper.
 */
package com.galvezo.shared.ui.view.custom;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.remote.picasso.PicassoFix;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.GalvezoUser;
import com.galvezo.shared.util.XLog;
import com.squareup.picasso.Picasso;

public class HuddleBarView extends FrameLayout {
    private final View mRoot;
    private final View mHuddleUpWrapper;
    
    /**
     * Null until setFriends runs; it points at one of two buttons depending on whether friends
     * exist.
     */
    private View mHostedHuddleBtn;
    private ImageView mHostedHuddleIconAndTxt;
    private TextView mCountView;
    private final View mHuddleUpCenteredTxt;
    private final ViewGroup mImageHolder;
    /**
     * Read by the show and hide methods to decide whether the centered text and wrapper must be
     * swapped.
     */
    private boolean mHasFriends;

    /**
     * Shared by all bars and built once in the static initializer.
     */
    private static Picasso sPicasso;
    private Context mContext;

    public HuddleBarView(Context context) {
        this(context, null);
    }

    public HuddleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated straight into this view, so the findViewById calls below search the new
        // children.
        inflater.inflate(R.layout.view_huddle_bar, this, true);
        mRoot = findViewById(R.id.huddle_bar_root);
        mHuddleUpWrapper = findViewById(R.id.huddle_bar_huddle_up_wrapper);
        mImageHolder = (ViewGroup) findViewById(R.id.huddle_bar_img_holder);
        mHuddleUpCenteredTxt = findViewById(R.id.huddle_bar_huddle_up);
    }

    /**
     * Shows or hides the whole bar.
     */
    public void showWhenHeaderView(boolean show) {
        mRoot.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows up to five friend images if there are any friends, and picks the matching hosted huddle button.
     */
    public void setFriends(GalvezoUser[] friends){
        //empty
        if(friends==null||friends.length==0){
            //show huddle up
            mHasFriends = false;
            // With no friends, the centered text shows and the friends-mode hosted button is
            // hidden.
            mHuddleUpCenteredTxt.setVisibility(View.VISIBLE);
            mHuddleUpWrapper.setVisibility(View.GONE);
            //show user header
            mHostedHuddleBtn = findViewById(R.id.huddle_bar_huddle_up_hosted_but);
            //hide friend header
            mImageHolder.setVisibility(View.GONE);
            findViewById(R.id.huddle_bar_images_hosted_but).setVisibility(View.GONE);
        }else{
            mHasFriends = true;
            //show user header
            mHostedHuddleBtn = findViewById(R.id.huddle_bar_images_hosted_but);
            //hide huddle up
            mHuddleUpWrapper.setVisibility(View.GONE);
            mHuddleUpCenteredTxt.setVisibility(View.GONE);
            //show friend header
            mImageHolder.setVisibility(View.VISIBLE);
            //load Friend images
            for (int i=0;i<friends.length&&i<5;i++){
                //set default
                sPicasso.load(friends[i].image)
                        .placeholder(R.drawable.huddle_no_friends)
                        .into((ImageView) mImageHolder.getChildAt(i));
            }
            // Slots beyond the friends are emptied, as in a fresh bar.
            for (int i = friends.length; i < 5; i++) {
                // Example: with three friends, slots 3 and 4 are cleared. Cancelling first stops
                // an earlier pending load from filling the slot later.
                sPicasso.cancelRequest((ImageView) mImageHolder.getChildAt(i));
                ((ImageView) mImageHolder.getChildAt(i)).setImageDrawable(null);
            }
        }
        //init mHostedHuddleIconAndTxt and count View
        mHostedHuddleIconAndTxt = (ImageView) mHostedHuddleBtn.findViewById(R.id.huddle_bar_hosted_img);
        mCountView = (TextView) mHostedHuddleBtn.findViewById(R.id.huddle_bar_hosted_count);
    }

    public void setOnClickListenerForHostedBtn(OnClickListener listener) {
        mHostedHuddleBtn.setOnClickListener(listener);
    }

    public void showHostedHuddlesButton(int count) {
        // Without friends, the centered text is replaced by the title wrapper while the button
        // shows.
        if(!mHasFriends){
            //hide huddle up
            mHuddleUpCenteredTxt.setVisibility(View.GONE);
            //show Title header
            mHuddleUpWrapper.setVisibility(View.VISIBLE);
        }
        mHostedHuddleBtn.setVisibility(View.VISIBLE);
        // A 300 ms fade from transparent to opaque.
        AlphaAnimation anim = new AlphaAnimation(0, 1);
        anim.setDuration(300);
        //fadeIn.
        mHostedHuddleBtn.startAnimation(anim);
        showCount(count);
    }

    public void hideHostedHuddlesButton() {
        if(!mHasFriends){
            //show huddle up
            mHuddleUpCenteredTxt.setVisibility(View.VISIBLE);
            //hide huddle up wrapper
            mHuddleUpWrapper.setVisibility(View.GONE);
        }
        AlphaAnimation anim = new AlphaAnimation(1, 0);
        anim.setDuration(300);
        // The button becomes GONE only when the fade ends, so it stays visible while fading out.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                //hide
                mHostedHuddleBtn.setVisibility(View.GONE);
            }
        });
        //fadeOut.
        mHostedHuddleBtn.startAnimation(anim);
    }

    public void showCount(int hostedHuddleCount) {
        // A count of 10 or more picks the smaller _sm drawable and lower counts the plain one,
        // whichever package branch runs.
        if(hostedHuddleCount>=10) {
            if (mContext.getPackageName().equals("com.astro.stadium.activities")  || mContext.getPackageName().equals("com.cricinfo.mobile")) {
                mHostedHuddleIconAndTxt.setImageResource(R.drawable.event_detail_game_huddle_sm);
            } else {
                mHostedHuddleIconAndTxt.setImageResource(R.drawable.event_detail_game_huddle_sm);
            }
        } else {
            if (mContext.getPackageName().equals("com.astro.stadium.activities") || mContext.getPackageName().equals("com.cricinfo.mobile")) {
                mHostedHuddleIconAndTxt.setImageResource(R.drawable.event_detail_game_huddle);
            } else {
                mHostedHuddleIconAndTxt.setImageResource(R.drawable.event_detail_game_huddle);
            }
        }

        // Shows the count as a plain integer, for example 12 as "12".
        mCountView.setText(Integer.toString(hostedHuddleCount));
    }

    public static class PicassoListener implements Picasso.Listener {
        @Override
        public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
            XLog.w("Image load failed: " + uri + " : " + e.getMessage());
        }
    }
    static {
        Picasso.Listener listener = new HuddleBarView.PicassoListener();
        sPicasso = PicassoFix.getSafeBuilder().listener(listener).build();
    }
}
