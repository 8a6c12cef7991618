/*
 * Indeterminate progress dialog fragment built from title and message arguments stored in its
 * bundle. On cancel and on dismiss it notifies the host activity through two optional listener
 * interfaces, so a host that implements them can react when the user backs out or the dialog
 * closes. A host implementing neither gets no callbacks.
 */
package com.galvezo.shared.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

public class DialogProgressFragment extends DialogFragment {
    public static final String ARG_TITLE = "ARG_TITLE";
    public static final String ARG_MSG = "ARG_MSG";

    public static DialogProgressFragment newInstance(String title, String msg){
        DialogProgressFragment fragment = new DialogProgressFragment();

       Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MSG, msg);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString(ARG_TITLE);
        String msg = getArguments().getString(ARG_MSG);
        ProgressDialog pd = new ProgressDialog(getActivity());

        // The title is optional; the message is passed on even when null.
        if(title != null){
            pd.setTitle(title);
        }
        pd.setMessage(msg);
        // Indeterminate because no progress value is ever given to this dialog.
        pd.setIndeterminate(true);
        return pd;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The host is notified only while it is attached and implements the interface; otherwise
        // the cancel is dropped.
        if(getActivity() != null && getActivity() instanceof FragmentDialogCancelListener){
            ((FragmentDialogCancelListener) getActivity()).onFragmentDialogCancelled(this);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A cancelled dialog is also dismissed, so a host implementing both interfaces hears about
        // a cancel through both callbacks.
        super.onDismiss(dialog);
        if(getActivity() != null && getActivity() instanceof FragmentDialogDismissListener){
            ((FragmentDialogDismissListener) getActivity()).onFragmentDialogDismissed(this);
        }
    }

    /**
     * Each callback receives the fragment itself, so a host showing several dialogs can tell which
     * one ended.
     */
    public interface FragmentDialogCancelListener{ void onFragmentDialogCancelled(Fragment dialogFragment); }
    public interface FragmentDialogDismissListener{ void onFragmentDialogDismissed(Fragment dialogFragment); }
}
