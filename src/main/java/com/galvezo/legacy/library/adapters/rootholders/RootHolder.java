package com.galvezo.legacy.library.adapters.rootholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the views of one feed row. getViewAndTag inflates the row and tags it with this holder, which
 * RootBinder reads back when it binds.
 */
public abstract class RootHolder {

    public abstract View inflateInternal(LayoutInflater vi, ViewGroup parent);

    public View getViewAndTag(LayoutInflater inflater, ViewGroup parent) {
        View view = inflateInternal(inflater, parent);
        view.setTag(this);
        return view;
    }
}
