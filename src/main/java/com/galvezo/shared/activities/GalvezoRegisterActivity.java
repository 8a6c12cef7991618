/*
 * Collects a new account's names, email, password and optional profile photo, checks them locally,
 * then posts a registration request through a RoboSpice manager. The manager is started in onStart
 * and asked to stop in onStop. Each request carries a random operation id that is kept in the
 * saved state, so after recreation onStart can reattach a listener to a still-pending request or
 * read its cached result. Picking a photo goes through a system chooser. The returned URI is
 * resolved to a file path, which is sent with the request, and to a bitmap, which is shown in the
 * form.
 */
package com.galvezo.shared.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.fragments.DialogAlertFragment;
import com.galvezo.shared.fragments.DialogProgressFragment;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.shared.remote.robospice.BasicOkHttpSpiceService;
import com.galvezo.shared.remote.webapi.galvezo.requests.GalvezoRegisterCall;
import com.galvezo.shared.util.XLog;
import com.galvezo.shared.util.image.BitmapUtils;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.IOException;
import java.util.UUID;

public class GalvezoRegisterActivity extends ActivityBase {
    /**
     * Request code for the image chooser; onActivityResult acts only on results carrying this
     * code.
     */
    private static final int ACTION_GET_IMAGE = 120;

    /**
     * Bundle keys for state that must survive recreation. The gallery URI is kept so that onCreate
     * can rebuild the photo preview from it.
     */
    private static String SAVED_STATE_IMG_PATH = "SAVED_STATE_IMG_PATH";
    private static String SAVED_STATE_IMG_GALLERY_URI = "SAVED_STATE_IMG_GALLERY_URI";
    private static String SAVED_STATE_REG_OP_ID = "SAVED_STATE_REG_OP_ID";

    /**
     * Created with the instance; start and shouldStop in onStart and onStop tie its work to the
     * visible period of the activity.
     */
    private SpiceManager mSpiceManager = new SpiceManager(BasicOkHttpSpiceService.class);

    private static final String FRAGMENT_TAG_REG_DIALOG = "FRAGMENT_TAG_REG_DIALOG";
    private static final String FRAGMENT_TAG_ERROR_DIALOG = "FRAGMENT_TAG_ERROR_DIALOG";

    private TextView mFirstName;
    private TextView mLastName;
    private TextView mEmail;
    private TextView mPassword;
    private ImageView mPhoto;
    private String mProfileFilePath;
    private Uri mProfileGalleryFileUri;

    /**
     * Random id of the latest registration request, null until the first submit. It is the cache
     * key and the handle used to find a pending request after recreation.
     */
    private String mRegRequestOpId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActionBar();

        setContentView(R.layout.activity_galvezo_register);

        mPhoto = (ImageView) findViewById(R.id.register_image_photo);
        mFirstName = (TextView) findViewById(R.id.reg_first_name);
        mLastName = (TextView) findViewById(R.id.reg_last_name);
        mEmail = (TextView) findViewById(R.id.reg_email);
        mPassword = (TextView) findViewById(R.id.reg_password);

        // Only the gallery URI triggers a reload. setProfileImgFromPath then sets mProfileFilePath
        // again from the lookup; if the lookup fails it returns early, and the restored path
        // stays.
        if (savedInstanceState != null) {
            mRegRequestOpId = savedInstanceState.getString(SAVED_STATE_REG_OP_ID);
            mProfileFilePath = savedInstanceState.getString(SAVED_STATE_IMG_PATH);
            mProfileGalleryFileUri = savedInstanceState.getParcelable(SAVED_STATE_IMG_GALLERY_URI);
            if (mProfileGalleryFileUri != null) {
                setProfileImgFromPath(mProfileGalleryFileUri);
            }
        }
    }

    @Override
    protected void onStart() {
        // The manager is started before hookUpPendingRequestListeners runs, because that method
        // issues its lookups through the manager.
        mSpiceManager.start(this);
        super.onStart();
        hookUpPendingRequestListeners();
    }

    @Override
    protected void onStop() {
        // After the stop, a request that is still outstanding is looked up again by its op id on
        // the next onStart.
        mSpiceManager.shouldStop();
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SAVED_STATE_IMG_PATH, mProfileFilePath);
        outState.putParcelable(SAVED_STATE_IMG_GALLERY_URI, mProfileGalleryFileUri);
        outState.putString(SAVED_STATE_REG_OP_ID, mRegRequestOpId);
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the photo area and the register button; clicks on any other view id do nothing.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.reg_photo_wrapper) {
            checkExternalStorageAndOpenImageIntent();
        } else if (v.getId() == R.id.reg_register_but) {
            if (validateForm()) {
                doRegisterPost();
            }
        }
    }

    /**
     * Checks the fields in order and stops at the first failure, so only one alert is shown. Names
     * need at least 2 characters after trimming. The email only needs an '@' somewhere, so "a@"
     * passes.
     */
    private boolean validateForm() {
        if (mFirstName.getText().toString().trim().length() < 2) {
            showAlertDialog("Please enter a first name");
            return false;
        }
        if (mLastName.getText().toString().trim().length() < 2) {
            showAlertDialog("Please enter a surname");
            return false;
        }
        if (!mEmail.getText().toString().contains("@")) {
            showAlertDialog("Please enter a valid email");
            return false;
        }
        if (!isPasswordValid(mPassword.getText().toString())) {
            showAlertDialog("Please enter a valid password (at least 8 characters with a mix of letters and numbers)");
            return false;
        }
        return true;
    }

    /**
     * Needs 8 or more characters, at least one digit and at least one ASCII letter. For example,
     * "abcdefg1" passes, "abcdefgh" fails the digit check and "abc123" fails on length. A null
     * argument throws.
     */
    static boolean isPasswordValid(String passwordStr) {
        return passwordStr.length() >= 8 && passwordStr.matches(".*[0-9].*") && passwordStr.matches(".*[a-zA-Z].*");
    }

    /**
     * mProfileFilePath is null when no photo was picked, and it is passed through to the call as
     * is.
     */
    private void doRegisterPost() {
        showRegProgressDialog();

        GalvezoRegisterCall request = new GalvezoRegisterCall(mFirstName.getText().toString(),
                mLastName.getText().toString(),
                mEmail.getText().toString(),
                mPassword.getText().toString(),
                mProfileFilePath);
        // Each submit gets a fresh id, so every press is a separate request and cache entry. It is
        // stored before execute so that onSaveInstanceState can save it while the request runs.
        mRegRequestOpId = UUID.randomUUID().toString();
        mSpiceManager.execute(request, mRegRequestOpId, 0L, new RegRequestListener());
    }

    /**
     * After recreation, addListenerIfPending covers a request that is still running, and
     * getFromCache covers one that already finished and stored its result under the id. Both
     * deliver to a new listener bound to this instance.
     */
    private void hookUpPendingRequestListeners() {
        if (mRegRequestOpId != null) {
            mSpiceManager.addListenerIfPending(GalvezoRegisterCall.Result.class, mRegRequestOpId, new RegRequestListener());
            mSpiceManager.getFromCache(GalvezoRegisterCall.Result.class, mRegRequestOpId, 0L, new RegRequestListener());
        }
    }

    private class RegRequestListener implements RequestListener<GalvezoRegisterCall.Result> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            hideRegProgressDialog();
            showAlertDialog("Error registering, please try again (" + spiceException.getMessage() + ")");
        }

        @Override
        public void onRequestSuccess(GalvezoRegisterCall.Result result) {
            // A null result returns without touching the dialogs, so the progress dialog stays up.
            if (result == null) {
                return;
            }

            hideRegProgressDialog();
            // Three outcomes are possible. A server error shows its formatted message. Success
            // counts only if AccountHelper reports auth params after the call, and the activity
            // then simply finishes. Otherwise an alert ends in "(No Auth)".
            if (result.isError()) {
                showAlertDialog("Error registering, please try again " + result.getFormattedErrorMsg());
            } else if (AccountHelper.hasAuthParams()) {
                finish();
            } else {
                showAlertDialog("Error registering, please try again (No Auth)");
            }
        }
    }

    private void showRegProgressDialog() {
        // Dismisses any existing dialog under the same tag first, so repeated submits never stack
        // progress dialogs.
        hideRegProgressDialog();

        FragmentManager fm = getSupportFragmentManager();
        DialogProgressFragment.newInstance(null, "Registering...").show(fm, FRAGMENT_TAG_REG_DIALOG);
    }

    private void hideRegProgressDialog() {
        DialogFragment progress = (DialogFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_REG_DIALOG);
        if (progress != null) {
            progress.dismiss();
        }
    }

    private void showAlertDialog(String message) {
        // Replaces any open alert, so only the latest message is shown. The title is always
        // "Error".
        hideAlertDialog();

        FragmentManager fm = getSupportFragmentManager();
        DialogAlertFragment.newInstance("Error", message, "OK").show(fm, FRAGMENT_TAG_ERROR_DIALOG);
    }

    private void hideAlertDialog() {
        DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_ERROR_DIALOG);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void checkExternalStorageAndOpenImageIntent() {
        // The picker opens only when external storage reports MEDIA_MOUNTED; any other state shows
        // an alert instead.
        String sdState = Environment.getExternalStorageState();
        if (sdState.equals(Environment.MEDIA_MOUNTED)) {
            openImageIntent();
        } else {
            showAlertDialog("Please mount storage!");
        }
    }

    private void openImageIntent() {
        Intent chooseImageIntent = new Intent();
        chooseImageIntent.setType("image/*");
        chooseImageIntent.setAction(Intent.ACTION_PICK);
        // ACTION_PICK limited to image types, wrapped in a chooser with an empty title.
        startActivityForResult(Intent.createChooser(chooseImageIntent, ""), ACTION_GET_IMAGE);
    }

    @Override
    public void onActivityResult(int action, int result, Intent data) {
        // Cancelled or failed results are logged and dropped, whatever their request code.
        if (result != RESULT_OK) {
            XLog.w("result NOT ok");
            return;
        }

        if (action == ACTION_GET_IMAGE) {
            if (data == null) {
                XLog.w("data is null");
                return;
            }
            setProfileImgFromPath(data.getData());
        }
    }

    /**
     * URIs whose path contains "external" are looked up in the media store for their DATA file
     * path, then loaded scaled and cropped by BitmapUtils. Other URIs are decoded in full by
     * getBitmap and shown unscaled, and pathString keeps the URI's own path. The URI and path are
     * stored only when a path survives. The preview changes only when a bitmap was loaded, so a
     * decode exception leaves the old image in place while the new URI and path are still kept.
     */
    private void setProfileImgFromPath(Uri uri) {
        Bitmap scaledAndCropped = null;
        String pathString = uri.getPath();
        if (pathString.contains("external")) {
            // Resolve the media store entry to its file path on disk
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = this.getContentResolver().query(uri, filePathColumn, null, null, null);
            // A missing media entry (no cursor or no row) leaves pathString null.
            pathString = null;
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        pathString = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                    }
                } finally {
                    cursor.close();
                }
            }

            try {
                if (pathString != null) {
                    scaledAndCropped = BitmapUtils.loadScaleAndCropImg(pathString, 150);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                if (bitmap != null) {
                    XLog.d("bitmap not null!");
                    // The bitmap is used as decoded, with no scaling or cropping, unlike the
                    // media-store branch.
                    scaledAndCropped = bitmap;
                } else {
                    XLog.w("picture path is null");
                    pathString = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Toast.makeText(this, "Problem loading image", Toast.LENGTH_LONG).show();
            }
        }

        // pathString is null when getBitmap returned null, or the media entry or its DATA column
        // was missing.
        if (pathString == null) {
            Toast.makeText(getApplicationContext(),
                    "Not possible to access image",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // The URI lets onCreate rebuild the preview after recreation; the path is what
        // doRegisterPost sends.
        mProfileGalleryFileUri = uri;
        mProfileFilePath = pathString;
        if (scaledAndCropped != null) {
            mPhoto.setImageBitmap(scaledAndCropped);
        }
    }
}
