/*
 * Alert dialog fragment whose title, message and button text travel in its arguments bundle, so
 * they survive the framework recreating the fragment. newInstance writes the bundle and
 * onCreateDialog reads it back to build the dialog.
 */
package com.galvezo.shared.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class DialogAlertFragment extends DialogFragment {
    public static final String ARG_TITLE = "ARG_TITLE";
    public static final String ARG_MSG = "ARG_MSG";
    public static final String ARG_POSITIVE_BUTTON_TXT = "ARG_POSITIVE_BUTTON_TXT";

    public static DialogAlertFragment newInstance(String title, String msg, String positiveButtonTxt){
        DialogAlertFragment fragment = new DialogAlertFragment();

        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MSG, msg);
        args.putString(ARG_POSITIVE_BUTTON_TXT, positiveButtonTxt);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String title = getArguments().getString(ARG_TITLE);
        String msg = getArguments().getString(ARG_MSG);
        String positiveBtnTxt = getArguments().getString(ARG_POSITIVE_BUTTON_TXT);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // A null title or null button text leaves that part out, while the message is always
        // passed to the builder, null included.
        if(title != null){
        builder.setTitle(title);
        }

        builder.setMessage(msg);
        if(positiveBtnTxt != null) {
            // With a null listener, tapping the button only dismisses the dialog.
            builder.setPositiveButton(positiveBtnTxt, null);
        }

        return builder.create();
    }
}
