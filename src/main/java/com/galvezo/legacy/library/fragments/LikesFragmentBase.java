package com.galvezo.legacy.library.fragments;

import android.app.ProgressDialog;

import com.galvezo.legacy.library.adapters.LikesAdapterBase;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.util.DialogUtility;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.fragments.FragmentAnimHack;
import com.galvezo.shared.model.LikesChangeTracker;
import com.galvezo.shared.remote.webapi.galvezo.requests.UserSetLikesCall;
import com.galvezo.shared.util.XLog;

import java.util.Arrays;

/**
 * Base for likes editing screens. The subclass adapter supplies the added and removed likes that
 * are sent in one request.
 */
public abstract class LikesFragmentBase

	extends FragmentAnimHack

{

	private ProgressDialog mFinalProgressDialog;

	/**
	 * Sends only when at least one of the four change sets is non-empty. With nothing to send,
	 * doAfterSave runs at once and the activity is not finished, even when
	 * showDialogAndFinishActivity is true.
	 */
	protected void saveLikesThatHaveChangedToRemote(boolean showDialogAndFinishActivity, final Runnable doAfterSave) {


		//Get the strings from the adapter
		String[] likesAdded = getAdapter().getAdded().toArray(new String[getAdapter().getAdded().size()]);
		String[] likesRemoved = getAdapter().getRemoved().toArray(new String[getAdapter().getRemoved().size()]);
		String[] likesEventGroupAdded = getAdapter().getAddedEventGroup().toArray(new String[getAdapter().getAddedEventGroup().size()]);
		String[] likesEventGroupRemoved = getAdapter().getRemovedEventGroup().toArray(new String[getAdapter().getRemovedEventGroup().size()]);

		//Only bother to save likes if we've made an add or remove.
		if (likesAdded.length != 0 || likesRemoved.length != 0 || likesEventGroupAdded.length != 0 || likesEventGroupRemoved.length != 0) {

			//If we've saved likes we must ensure we next refresh the feedlist
			LikesChangeTracker.sHasLikesBeenUpdatedSinceLastFeedListLoad = true;

			if (showDialogAndFinishActivity && getActivity() != null) {

				mFinalProgressDialog = ProgressDialog.show(getActivity(), "Saving likes", "Please wait", true, true);

			} else { //Nothing to show before asynctask but set the progress dialog to null to deactivate it

				// Cleared so that this request's listener does not dismiss a dialog left from an
				// earlier save.
				mFinalProgressDialog = null;


			}

			// The feed reload flag is already set before this request, so a failed save still
			// causes a feed reload.
			UserSetLikesCall.doAsyncGet(likesAdded, likesRemoved, likesEventGroupAdded, likesEventGroupRemoved, new Listener(showDialogAndFinishActivity, doAfterSave, likesAdded, likesRemoved, likesEventGroupAdded, likesEventGroupRemoved));


		} else {

			//Nothing to save, so just run what follows the save
			if (doAfterSave != null)
				doAfterSave.run();

		}

	}

	private class Listener implements WebApiResponseTaskListener<UserSetLikesCall.SetLikes>

	{

		private boolean mShowDialogsAndFinish;
		private Runnable mDoAfterSave;
		private String[][] mSent;

		private Listener(boolean finishActivity, Runnable doAfterSave, String[]... sent) {

			mShowDialogsAndFinish=finishActivity;
			mDoAfterSave = doAfterSave;
			mSent = sent;

		}
		@Override
		public void onLoadComplete(Integer responseCode, UserSetLikesCall.SetLikes setLikes) {

			// Returns early only when there is no activity and the fragment is not visible.
			if(getActivity()==null && !isVisible()) return;

			if (mFinalProgressDialog != null)
				mFinalProgressDialog.dismiss(); //Only has a value if the first progress dialog has been shown



			if (setLikes == null ) {

				XLog.e("Failed to set likes");

				//We should ONLY close the screen if we can successfully save the likes
				if (mShowDialogsAndFinish) {
					// On failure, doAfterSave never runs and the screen stays open.
					DialogUtility
							.getGeneralErrorDialog(getActivity(), R.string.dialog_failed_to_save_likes)
							.show();
				}

			} else {

				// The server holds these changes now, so a later save sends only what changed since.
				getAdapter().getAdded().removeAll(Arrays.asList(mSent[0]));
				getAdapter().getRemoved().removeAll(Arrays.asList(mSent[1]));
				getAdapter().getAddedEventGroup().removeAll(Arrays.asList(mSent[2]));
				getAdapter().getRemovedEventGroup().removeAll(Arrays.asList(mSent[3]));

				// The runnable runs before the activity is finished.
				if (mDoAfterSave != null)
					mDoAfterSave.run();

				if (mShowDialogsAndFinish) {
					// And finish the activity
					getActivity().finish();
				}

			}


		}

	}

	protected abstract LikesAdapterBase getAdapter();

}
