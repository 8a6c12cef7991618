/*
 * Caches the label and toggle button of a likes list row under the supplied root view, so callers
 * can reach them without looking them up again on each use.
 */
package com.galvezo.legacy.library.viewholders;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galvezo.legacy.library.fanatixlib.R;

public class LikesRowViewHolder {

    private TextView mTextName;
    private View mView;
    private ToggleButton mToggleButton;


    /**
     * The root must contain views with the label and toggle ids; otherwise the matching getter
     * returns null.
     */
    public LikesRowViewHolder(View view) {
        mView = view;
        getElements();
    }


    /**
     * Set handles to view elements.
     */
    private void getElements() {

        mTextName = (TextView) mView.findViewById(R.id.label);
        mToggleButton = (ToggleButton) mView.findViewById(R.id.toggle);


    }



    //GETTERS:
    public ToggleButton getToggleButton() {
        return mToggleButton;
    }

    public TextView getTextName() {
        return mTextName;
    }

    public View getRoot() {
        return mView;
    }
}
