/*
 * Base for the legacy screens. It picks the slide direction of the entering transition from the
 * launch intent's flags, and it opens a Flurry session on each resume and closes it on each pause.
 * Back finishes the screen with a left-to-right slide. Subclasses supply getElements, and they can
 * turn off both slide animations by overriding isPendingTransitionEnabled.
 */
package com.galvezo.legacy.library.activities;

import android.content.Intent;
import android.os.Bundle;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.shared.activities.ActivityBase;
import com.flurry.android.FlurryAgent;

public abstract class LegacyBaseActivity extends ActivityBase {

    abstract protected void getElements();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A launch that has FLAG_ACTIVITY_CLEAR_TOP set, as the done navigation in this package
        // sends, slides in left to right. Any other launch slides in right to left.
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            setAnimationsLeftToRight();
        } else {
            setAnimationsRightToLeft();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Flurry is initialised with the app's key on every resume before the session starts;
        // onPause ends the session before the superclass pauses.
        FlurryAgent.init(this, AppController.getInstance().getFlurryKey());
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onPause() {
        FlurryAgent.onEndSession(this);
        super.onPause();
    }

    protected void setAnimationsRightToLeft() {
        if(isPendingTransitionEnabled()) {
            overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
        }
    }

    protected void setAnimationsLeftToRight() {
        if(isPendingTransitionEnabled()) {
            overridePendingTransition(R.anim.slide_in_left_to_right, R.anim.slide_out_left_to_right);
        }
    }

    protected boolean isPendingTransitionEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // The transition is overridden after finish so that the closing screen slides out left to
        // right.
        finish();
        setAnimationsLeftToRight();
    }


}
