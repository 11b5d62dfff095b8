/*
 * Shows the signed-in user's profile and handles the profile photo, logout and links to the
 * screens that edit each field. For a new photo, selectProfilePhoto opens a 1:1 oval crop that
 * writes to the temp path for account 0. onActivityResult with code 203 re-encodes that file as an
 * oval PNG at the account-0 thumbnail path, deletes the temp file and uploads the result.
 * saveImageCallback then renames the staged thumbnail to the user's own thumbnail path and
 * displays it. Removal asks the server first, and removeImageCallback deletes the local files.
 * Callbacks are kept in fields, and onResume rebinds the whole view from user each time the screen
 * returns.
 */
package com.welnelin.cubamessengerapp.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;
import com.welnelin.cubamessengerapp.R;

import config.AppConfig;
import app.databinding.SettingsBinding;
import network.ApiRequestTask;
import network.HomeActionsTask;
import app.media.ApiClient;
import app.media.ApiResponse;
import app.media.AppLogger;
import app.media.DialogUtils;
import app.media.FileUtils;
import app.media.JsonCallback;
import app.media.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class SettingsActivity extends BaseActivity {

    private static final String TAG = "CMAPP_" + SettingsActivity.class.getSimpleName();
    private SettingsBinding binding;

    /**
     * Any ApiResponse event just rebinds the view model from user; the event's own content is not
     * read.
     */
    @Override
    public void onMessageEvent(ApiResponse applicationStatus) {
        binding.content.setViewModel(user);
    }

    /**
     * Nothing is sent unless the user confirms; the server reply is handled by
     * removeImageCallback.
     */
    public void deleteContactImage(View view) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.DeleteProfileImage)
                .setMessage(R.string.DeleteProfileImageConfirm)
                .setIcon(R.drawable.ic_dialog_alert_cm)
                .setPositiveButton(R.string.DeleteProfileImage, (dialog, whichButton) -> {
                    appHelper.showWithMessage(getResources().getString(R.string.Deleting));
                    HashMap<String, String> params = new HashMap<>();
                    params.put(AppConfig.KEY_AUTH_TOKEN, user.authToken);
                    new ApiRequestTask(AppConfig.USER_DELETE_PHOTO_PATH, params, removeImageCallback).runAsync();
                })
                .setNegativeButton(R.string.Cancel, null).show();
    }

    /**
     * On success the staged account-0 thumbnail is moved into the user's own thumbnail slot, so
     * the new photo only replaces the old one after the server accepts it.
     */
    JsonCallback saveImageCallback = jsonData -> {
        appHelper.dismissSafely();
        if (jsonData.success) {
            copyProfileImage();
        } else {
            jsonData.showError(this, R.string.UnknowError);
        }
    };

    JsonCallback removeImageCallback = new JsonCallback() {
        @Override
        public void onResponse(ApiResponse jsonData) {
            // The progress dialog is closed before either branch, so it goes away on failure too.
            appHelper.dismissSafely();
            if (jsonData.success) {
                removeProfileImage();
            } else {
                jsonData.showError(SettingsActivity.this, R.string.UnknowError);
            }
        }
    };

    /**
     * Deletes the crop temp file for account 0 and the user's own thumbnail, then falls back to
     * the default picture.
     */
    void removeProfileImage() {
        FileUtils.deleteFilePath(StoragePaths.contactFilePath(getApplicationContext(), 0));
        FileUtils.deleteFilePath(StoragePaths.contactFileThumbPath(getApplicationContext(), user.accountId));
        binding.content.userPhoto.setImageResource(R.drawable.default_contact);
    }

    JsonCallback logoutCallback;

    /**
     * The network check comes first; with no network only an alert is shown and no request or
     * local logout happens.
     */
    void requestLogout(JsonCallback jsonCallback) {
        if (ApiClient.isNetworkAvailable(getApplicationContext())) {

            appHelper.showWithMessage(getResources().getString(R.string.LogoutStarting));
            HashMap<String, String> params = new HashMap<>();
            params.put(AppConfig.KEY_AUTH_TOKEN, user.authToken);
            // On this branch the local logout and removal of the cached home actions file happen
            // before the caller's callback, which opens the login screen. The callback is kept in a
            // field because ApiRequestTask holds it only weakly.
            logoutCallback = jsonData -> {
                appHelper.dismissSafely();
                // On failure the session stays as it was and only an error alert is shown.
                if (jsonData.success) {
                    SettingsActivity.this.logout();
                    FileUtils.deleteFile(StoragePaths.fileFor(getApplicationContext(), HomeActionsTask.HOME_ACTIONS_FILE));
                    jsonCallback.onResponse(jsonData);
                } else {
                    DialogUtils.showAlertResources(SettingsActivity.this, R.string.Error, R.string.LogoutError);
                }
            };
            new ApiRequestTask(AppConfig.LOGOUT_PATH, params, logoutCallback).runAsync();
        } else {
            DialogUtils.showAlertResources(this, R.string.Error, R.string.LogoutNoInternet);
        }
    }

    /**
     * The rename must happen before showProfileImage, which reads from the destination path.
     */
    void copyProfileImage() {
        String fileTo = StoragePaths.contactFileThumbPath(getApplicationContext(), user.accountId);
        String fileFrom = StoragePaths.contactFileThumbPath(getApplicationContext(), 0);
        FileUtils.renameFile(fileFrom, fileTo);
        showProfileImage(fileTo);
    }

    /**
     * After confirmation and a successful server logout, the callback opens the login screen with
     * an empty string.
     */
    public void logoutOnClick(View view) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.Logout)
                .setMessage(R.string.LogoutConfirm)
                .setIcon(R.drawable.ic_dialog_alert_cm)
                .setPositiveButton(R.string.Logout, (dialog, whichButton) -> requestLogout(jsonData -> openLogin("")))
                .setNegativeButton(R.string.Cancel, null).show();
    }

    /**
     * BitmapFactory.decodeFile returns null for a missing or unreadable file, which leaves the
     * photo view empty.
     */
    void showProfileImage(String path) {
        File f = new File(path);
        Bitmap bmp = BitmapFactory.decodeFile(f.getAbsolutePath());
        binding.content.userPhoto.setImageBitmap(bmp);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        AppLogger.log(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode);

        // 203: crop image activity request
        if (requestCode == 203) {

            // Only RESULT_OK continues; when user.ready is set and there is no network, the crop
            // is dropped before any file work.
            if (resultCode == RESULT_OK) {
                if (user.ready && !ApiClient.isNetworkAvailable(getApplicationContext())) {
                    DialogUtils.showAlertResources(this, R.string.NoInternetError, R.string.NoInternetDescription);
                    return;
                }

                String tempFileName = StoragePaths.contactFilePath(getApplicationContext(), 0);
                // If the crop produced no temp file, nothing happens and no progress dialog is
                // shown.
                if (FileUtils.isFilePath(tempFileName)) {
                    appHelper.showWithMessage(getResources().getString(R.string.Saving));
                    Bitmap b = BitmapFactory.decodeFile(tempFileName);
                    // The result is written as PNG, so the area outside the oval stays
                    // transparent; Android ignores the quality value of 85 for PNG.
                    Bitmap ovalBitmap = CropImage.INSTANCE.toOvalBitmap(b);

                    String contactFileName = StoragePaths.contactFileThumbPath(getApplicationContext(), 0);
                    // Stays null if opening fails, so the finally block closes only a stream that
                    // was opened.
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(contactFileName);
                        ovalBitmap.compress(Bitmap.CompressFormat.PNG, 85, out);
                    } catch (Exception e) {
                        AppLogger.logException(TAG, e);
                    } finally {
                        try {
                            if (out != null) {
                                out.close();
                            }
                        } catch (IOException e) {
                            AppLogger.logException(TAG, e);
                        }
                    }

                    // The temp crop is deleted even when writing the thumbnail failed, and the
                    // upload below still runs.
                    FileUtils.deleteFilePath(tempFileName);

                    HashMap<String, String> params = new HashMap<>();
                    params.put(AppConfig.KEY_AUTH_TOKEN, user.authToken);
                    params.put(AppConfig.KEY_PROFILE_PHOTO, contactFileName);
                    // The request carries the staged thumbnail's path under KEY_PROFILE_PHOTO;
                    // saveImageCallback handles the reply.
                    new ApiRequestTask(AppConfig.USER_UPDATE_PHOTO_PATH, params, saveImageCallback).runAsync();
                }
            } else {
                // Cancel or crop error: the crop result is read only to be logged, and any
                // exception, such as a null intent, is caught and logged.
                try {
                    CropImage.ActivityResult result = intent.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT");
                    AppLogger.log(TAG, result.toString());
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SettingsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Users in Cuba never see the payment method section.
        if (user.inCuba) {
            binding.content.paymentMethodLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        // Runs on every return to this screen, so changes made in the edit screens it opens show
        // up here.
        super.onResume();
        binding.content.setViewModel(user);
        binding.content.countryFlag.setImageResource(user.getFlagResId(getApplicationContext()));
        String filePath = StoragePaths.contactFileThumbPath(getApplicationContext(), user.accountId);
        if (FileUtils.isFilePath(filePath)) {
            showProfileImage(filePath);
        }

        // The header is dark only for a non-empty, verified email; an empty or unverified one
        // turns it red.
        if (!user.email.isEmpty() && user.verifyEmail(dbManager.config)) {
            binding.content.emailHeader.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.cardview_dark_background));
        } else {
            binding.content.emailHeader.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
        }

        if (user.inCuba) {
            binding.content.paymentHeader.setVisibility(View.GONE);
            binding.content.paymentMethodText.setVisibility(View.GONE);
        }
    }

    public void openChangeEmail(View v) {
        // Only a non-empty, unverified email goes to verification first. For example, an empty
        // email or a verified one both go straight to ChangeEmailActivity.
        if (!(user.email.isEmpty() || user.verifyEmail(dbManager.config))) {
            Intent intent = new Intent(this, VerifyEmailActivity.class);
            startActivity(intent);
            return;
        }

        Intent intent = new Intent(this, ChangeEmailActivity.class);
        startActivity(intent);
    }

    public void openChangeName(View v) {
        Intent intent = new Intent(this, ChangeNameActivity.class);
        startActivity(intent);
    }

    public void openChangeNumber(View v) {
        Intent intent = new Intent(this, ChangePhoneActivity.class);
        startActivity(intent);
    }

    public void openInformation(View v) {
        Intent intent = new Intent(this, InformationActivity.class);
        startActivity(intent);
    }

    public void openPaymentMethod(View v) {
        Intent in = new Intent(SettingsActivity.this, WebViewActivity.class);
        in.putExtra("type", WebViewActivity.WebViewType.PAYMENT_METHOD);
        startActivity(in);
    }

    public void selectProfilePhoto(View view) {
        AppLogger.log(TAG, "SelectContactImage");

        // Same guard as the upload: when user.ready is set and there is no network, the crop
        // screen is not opened.
        if (user.ready && !ApiClient.isNetworkAvailable(getApplicationContext())) {
            DialogUtils.showAlertResources(this, R.string.NoInternetError, R.string.NoInternetDescription);
            return;
        }

        // The crop writes to this temp path, and onActivityResult reads from the same path, so the
        // two must stay the same.
        String tempFileName = StoragePaths.contactFilePath(getApplicationContext(), 0);
        AppLogger.log(TAG, "Temp filename is " + tempFileName);
        File tempFile = new File(tempFileName);
        Uri uri = Uri.fromFile(tempFile);

        // A 1:1 oval crop, with the output resized to fit within 200 by 200 pixels.
        CropImageOptions options = new CropImageOptions();
        options.guidelines = CropImageView.Guidelines.ON;
        options.activityTitle = "Recortar";
        options.fixAspectRatio = true;
        options.aspectRatioX = 1;
        options.aspectRatioY = 1;
        options.cropShape = CropImageView.CropShape.OVAL;
        options.outputCompressQuality = 85;
        options.outputRequestWidth = 200;
        options.outputRequestHeight = 200;
        options.outputRequestSizeOptions = CropImageView.RequestSizeOptions.RESIZE_INSIDE;
        options.allowFlipping = false;
        options.customOutputUri = uri;
        // No source uri: the crop activity lets the user pick the image first.
        Intent cropIntent = new CropImageContract().createIntent(this, new CropImageContractOptions(null, options));


        // If the user already has a thumbnail, a menu offers change or remove; otherwise the crop
        // opens at once.
        if (FileUtils.isFilePath(StoragePaths.contactFileThumbPath(getApplicationContext(), user.accountId))) {
            PopupMenu popup = new PopupMenu(this, view);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.menu_change_contact_image, popup.getMenu());
            popup.setOnMenuItemClickListener(item -> {
                int itemId = item.getItemId();
                if (itemId == R.id.itemChangeContactImage) {
                    AppLogger.log(TAG, "CropImageActivity.start");
                    startActivityForResult(cropIntent, 203);
                } else if (itemId == R.id.itemRemoveContactImage) {
                    deleteContactImage(view);
                }
                return true;
            });
            popup.show();
        } else {
            AppLogger.log(TAG, "CropImageActivity.start");
            startActivityForResult(cropIntent, 203);
        }
    }
}
