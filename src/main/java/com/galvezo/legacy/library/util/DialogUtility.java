package com.galvezo.legacy.library.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.galvezo.legacy.library.fanatixlib.R;

/**
 * A class for useful dialogs.
 *
 */
public class DialogUtility {
	/**
	 * Callback invoked when the user presses the retry button.
	 */
	public interface OnClickListener {
		public void onRetry();
	}
	
	/**
	 * Builds a "no connection" dialog with the default network error message.
	 * 
	 * @param context the context of your activity
	 * @return an alertDialog to be shown to the user
	 */
	public static AlertDialog getNoConnectionDialog(Context context, final OnClickListener dialogListener) {
		// Uses R.string.no_network_dialog_msg as the message.
		return getNoConnectionDialog(context, dialogListener, R.string.no_network_dialog_msg);
	}
	
	/**
	 * messageId is a string resource id. dialogListener is called without a null check, and
	 * onRetry runs before the dialog is dismissed. The dialog is returned unshown.
	 */
	public static AlertDialog getNoConnectionDialog(Context context, final OnClickListener dialogListener, int messageId) {
		AlertDialog.Builder dBuilder = new AlertDialog.Builder(context);
		dBuilder.setTitle("Error!");
		dBuilder.setMessage(messageId);
		dBuilder.setNeutralButton("Retry", new android.content.DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogListener.onRetry();
				dialog.dismiss();
			}
		});
		return dBuilder.create();
	}

	public static AlertDialog getGeneralErrorDialog(Context context, int messageId) {
		AlertDialog.Builder dBuilder = new AlertDialog.Builder(context);
		dBuilder.setTitle("Error!");
		dBuilder.setMessage(messageId);
		// A null listener means the button only closes the dialog.
		dBuilder.setNeutralButton("OK", null);
		return dBuilder.create();
	}
}
