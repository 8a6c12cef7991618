package com.galvezo.shared.ui.view.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.galvezo.legacy.library.fanatixlib.R;

/**
 * A FrameLayout that switches between loading, content, empty and error views.
 * <p/>
 * The state views are direct children with the ids R.id.loading_root, R.id.error_root and
 * R.id.empty_root (each optional). Every other direct child is content: it is visible only in
 * CONTENT, and in NOT_INIT it stays as laid out.
 */
public class FrameLayoutWithState extends FrameLayout {

    public enum ViewState {
        NOT_INIT, LOADING, CONTENT, EMPTY, ERROR
    }

    private ViewState mViewState = ViewState.NOT_INIT;

    public FrameLayoutWithState(Context context) {
        super(context);
    }

    public FrameLayoutWithState(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameLayoutWithState(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the state child for viewState and hides the other state children.
     */
    public void setViewState(ViewState viewState) {
        mViewState = viewState;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int id = child.getId();
            if (id == R.id.loading_root) {
                setShown(child, viewState == ViewState.LOADING);
            } else if (id == R.id.error_root) {
                setShown(child, viewState == ViewState.ERROR);
            } else if (id == R.id.empty_root) {
                setShown(child, viewState == ViewState.EMPTY);
            } else if (viewState != ViewState.NOT_INIT) {
                setShown(child, viewState == ViewState.CONTENT);
            }
        }
    }

    public ViewState getViewState() {
        return mViewState;
    }

    /**
     * Sets the click listener of the error child, if there is one.
     */
    public void setOnClickForError(View.OnClickListener listener) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getId() == R.id.error_root) {
                child.setOnClickListener(listener);
            }
        }
    }

    private static void setShown(View view, boolean shown) {
        view.setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
