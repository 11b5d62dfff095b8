/*
 * Provides the shared add-or-edit screen for one contact, whose concrete subclasses supply doSave
 * and setPhoneNumber. The contact (from initViews), the ContactDao store (from onCreate) and the
 * form binding are shared by every method, and contact.id > 0 selects edit mode while 0 selects
 * add mode. An avatar image travels from the crop screen to a raw file at the id-0 media path,
 * then to an oval PNG at the id-0 thumbnail path, and finally to the contact's own thumbnail path.
 * For a new contact that last move happens in persistContact after insert; for a stored contact it
 * happens in commitTempImage after the server accepts the upload. Deleting a contact or its image
 * also removes the matching files under both the id-0 and contact-id paths.
 */
package com.welnelin.cubamessengerapp.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.PopupMenu;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;
import com.welnelin.cubamessengerapp.R;

import config.AppConfig;
import app.contacts.ContactDao;
import app.databinding.ContactFormBinding;
import app.media.ApiClient;
import app.media.AppLogger;
import app.media.ChatMessageBinder;
import app.media.ContactNavigator;
import app.media.DeviceUtils;
import app.media.DialogUtils;
import app.media.FileUtils;
import app.media.ImageUtils;
import app.media.JsonCallback;
import app.media.StoragePaths;
import app.model.Contact;
import app.model.ContactHelper;
import network.ApiRequestTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public abstract class ContactEditActivity extends BaseActivity {

    private static final String TAG = "CMAPP_" + ContactEditActivity.class.getSimpleName();

    /**
     * Inflated in onCreate; every view access in this class goes through it.
     */
    protected ContactFormBinding binding;

    /**
     * Set by initViews from the launching intent, or a fresh Contact; the other methods
     * dereference it without a null check.
     */
    Contact contact;

    /**
     * Created in onCreate only when a user is present; if there is none the screen finishes and
     * this stays null.
     */
    ContactDao contactStore;

    // Set when an image was picked for a contact that has not been stored yet
    boolean pendingImageCopy = false;

    /**
     * Runs after the server delete request; it dismisses the progress dialog in both branches, and
     * only on success removes the local row by local id and both media files before closing with
     * an OK result.
     */
    JsonCallback deleteCallback = response -> {
        appHelper.dismissSafely();

        if (response.success) {
            contactStore.deleteContact(contact.id);

            FileUtils.deleteFilePath(StoragePaths.contactMediaPath(getApplicationContext(), user.accountId, contact.id));
            FileUtils.deleteFilePath(StoragePaths.contactMediaThumbPath(getApplicationContext(), user.accountId, contact.id));

            finishWithOk();
        } else {
            response.showError(ContactEditActivity.this, R.string.UnknowError);
        }
    };

    /**
     * Completion of uploadContact; on failure the oval thumbnail stays at the id-0 path and the
     * visible avatar is not changed.
     */
    JsonCallback saveCallback = response -> {
        appHelper.dismissSafely();

        if (response.success) {
            commitTempImage();
        } else {
            response.showError(ContactEditActivity.this, R.string.EditContactImageError);
        }
    };
    
    /**
     * Nothing is deleted unless the positive button is pressed, which calls deleteContact; Cancel
     * only closes the dialog.
     */
    public void DeleteContactOnClick(View v) {

        new AlertDialog.Builder(this)
                .setTitle(R.string.DeleteContact)
                .setMessage(R.string.DeleteContactConfirm)
                .setIcon(R.drawable.ic_dialog_alert_cm)
                .setPositiveButton(R.string.DeleteContact, (dialog, which) -> deleteContact())
                .setNegativeButton(R.string.Cancel, null)
                .show();
    }

    /**
     * Switches the form between edit mode (contact.id > 0) and add mode, then draws the avatar via
     * bindContactAvatar as the last step.
     */
    @Override
    void onSessionReset() {
        super.onSessionReset();

        ActionBar supportActionBar = this.getSupportActionBar();

        if (supportActionBar != null) {
            if (contact.id > 0) {
                supportActionBar.setTitle(R.string.EditContact);
            } else {
                supportActionBar.setTitle(R.string.AddContact);
            }
        }

        if (contact.id > 0) {
            binding.toolbarTitle.setText(R.string.EditContact);
            binding.listDivider.setVisibility(View.GONE);
            binding.buttonAddFromPhone.setVisibility(View.GONE);
            binding.buttonDeleteContact.setVisibility(View.VISIBLE);
            binding.buttonDeleteContact.setTag(contact.id);

            // With no thumbnail file on disk there is nothing to delete, so the delete link and
            // its separator are hidden; with one and hasPhoto set, the image picker layout is
            // hidden instead.
            if (!FileUtils.isFilePath(StoragePaths.contactMediaThumbPath(getApplicationContext(), user.accountId, contact.id))) {
                binding.textContactImageSeparator.setVisibility(View.GONE);
                binding.textContactImageDelete.setVisibility(View.GONE);
            } else if (contact.hasPhoto) {
                binding.layoutSelectContactImage.setVisibility(View.GONE);
            }
        } else {
            binding.toolbarTitle.setText(R.string.AddContact);
            binding.textContactImageSeparator.setVisibility(View.GONE);
            binding.textContactImageDelete.setVisibility(View.GONE);

            binding.textContactInitialAdd.setText("+");

            // Add mode shows a "+" over a circle of the default color, 50 dp converted to pixels.
            binding.textContactInitialAdd.setBackgroundDrawable(new BitmapDrawable(getResources(),
                    ImageUtils.createCircleBitmap(Color.parseColor(AppConfig.DEFAULT_COLOR), DeviceUtils.dpToPxSystem(50))));
        }

        ChatMessageBinder.bindContactAvatar(binding.textContactInitialAdd, getApplicationContext(), contact, user.accountId);
    }

    /**
     * Request code 1001 routes the picked phone row to the matching branch of onActivityResult.
     */
    public void addContactFromPhone(View v) {
        Intent pickIntent = new Intent("android.intent.action.PICK", ContactsContract.CommonDataKinds.Phone.CONTENT_URI);

        startActivityForResult(pickIntent, 1001);
    }

    /**
     * Only the positive button reaches clearContactImage.
     */
    public void deleteContactImage(View v) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.DeleteContactImage)
                .setMessage(R.string.DeleteContactImageConfirm)
                .setIcon(R.drawable.ic_dialog_alert_cm)
                .setPositiveButton(R.string.DeleteContactImage, (dialog, which) -> clearContactImage())
                .setNegativeButton(R.string.Cancel, null)
                .show();
    }

    /**
     * Without a network only an alert is shown and nothing changes; the server request identifies
     * the contact by serverId, while the success callback deletes locally by id.
     */
    void deleteContact() {
        if (ApiClient.isNetworkAvailable(getApplicationContext())) {
            appHelper.showWithMessage(getResources().getString(R.string.Deleting));

            final HashMap<String, String> params = ContactNavigator.buildSingleParam(user.authToken);

            params.put(AppConfig.CONTACT_ID_KEY, Long.toString(contact.serverId));

            new ApiRequestTask(AppConfig.CONTACT_DELETE_PATH, params, deleteCallback).runAsync();
        } else {
            DialogUtils.showAlertResources(ContactEditActivity.this, R.string.NoInternetError, R.string.NoInternetDescription);
        }
    }

    void clearContactImage() {
        // Id 0 holds the temporary image files of a contact being edited
        FileUtils.deleteFilePath(StoragePaths.contactMediaPath(getApplicationContext(), user.accountId, 0));
        FileUtils.deleteFilePath(StoragePaths.contactMediaThumbPath(getApplicationContext(), user.accountId, 0));

        // A stored contact also loses its saved image: photoUrl is blanked in memory and in the
        // store, its files are removed, and ensureAvatarColor runs so the avatar can fall back to
        // a colored initial; a new contact has only the temp files.
        if (contact.id > 0) {
            contact.photoUrl = "";
            contactStore.clearPhotoUrl(contact.id);

            FileUtils.deleteFilePath(StoragePaths.contactMediaPath(getApplicationContext(), user.accountId, contact.id));
            FileUtils.deleteFilePath(StoragePaths.contactMediaThumbPath(getApplicationContext(), user.accountId, contact.id));

            ContactHelper.ensureAvatarColor(contactStore, contact);
        }

        ChatMessageBinder.bindContactAvatar(binding.textContactInitialAdd, getApplicationContext(), contact, user.accountId);

        binding.textContactImageSeparator.setVisibility(View.GONE);
        binding.textContactImageDelete.setVisibility(View.GONE);
    }

    /**
     * Needs a non-empty name, which saveContact checks, because the initial is the first character
     * upper-cased, e.g. "ana" gives "A".
     */
    public void persistContact() {
        contact.initial = String.valueOf(contact.name.charAt(0)).toUpperCase();

        if (contact.id > 0) {
            // An empty color is filled from the stored row before the update so the row keeps its
            // color.
            if (contact.color.isEmpty()) {
                contact.color = contactStore.getColor(contact.id);
            }

            contactStore.updateContact(contact);
        } else {
            contactStore.insertContact(contact);
            ContactHelper.ensureAvatarColor(contactStore, contact);

            // The picked image was kept at the id-0 thumbnail path because the contact had no id
            // yet; it is renamed to the path built from contact.id as it stands after
            // insertContact.
            if (pendingImageCopy) {
                FileUtils.renameFile(StoragePaths.contactMediaThumbPath(getApplicationContext(), user.accountId, 0),
                                StoragePaths.contactMediaThumbPath(getApplicationContext(), user.accountId, contact.id));
            }
        }

        // The caller receives the saved contact under the "contact" extra together with RESULT_OK.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("contact", contact);
        setResult(RESULT_OK, resultIntent);

        finish();
    }

    /**
     * Called only for a stored contact after a crop; the id-0 thumbnail path goes in the
     * parameters under PHOTO_TYPE, and saveCallback finishes the job.
     */
    void uploadContact() {
        final HashMap<String, String> params = ContactNavigator.buildSingleParam(user.authToken);

        params.put(AppConfig.CONTACT_ID_KEY, Long.toString(contact.serverId));

        String uploadPath = StoragePaths.contactMediaThumbPath(getApplicationContext(), user.accountId, 0);

        params.put(AppConfig.PHOTO_TYPE, uploadPath);

        if (ApiClient.isNetworkAvailable(getApplicationContext())) {
            appHelper.showWithMessage(getResources().getString(R.string.Saving));

            new ApiRequestTask(AppConfig.CONTACT_UPDATE_PHOTO_PATH, params, saveCallback).runAsync();
        } else {
            DialogUtils.showAlertResources(ContactEditActivity.this, R.string.NoInternetError, R.string.NoInternetDescription);
        }
    }

    /**
     * Moves the uploaded id-0 thumbnail to the contact's own thumbnail path and displays it from
     * there.
     */
    void commitTempImage() {
        final String contactMediaThumbPathTemp = StoragePaths.contactMediaThumbPath(getApplicationContext(), user.accountId, 0);
        final String contactMediaThumbPath = StoragePaths.contactMediaThumbPath(getApplicationContext(), user.accountId, contact.id);

        FileUtils.renameFile(contactMediaThumbPathTemp, contactMediaThumbPath);

        showContactImage(contactMediaThumbPath);
    }

    /**
     * Receives the number from the phone-contact picker after normalization in onActivityResult.
     */
    abstract void setPhoneNumber(String phone);

    /**
     * Replaces the initial letter with the image and reveals the delete link, since an image now
     * exists.
     */
    void showContactImage(String filePath) {
        File img = new File(filePath);

        Drawable decodedDrawable = Drawable.createFromPath(img.getAbsolutePath());

        binding.textContactInitialAdd.setText("");
        binding.textContactInitialAdd.setBackgroundDrawable(decodedDrawable);
        binding.textContactImageSeparator.setVisibility(View.VISIBLE);
        binding.textContactImageDelete.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        AppLogger.log(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode);

        // 203: result of the crop activity
        if (requestCode == 203) {
            if (resultCode == RESULT_OK) {
                // Without a network and with user.inCuba false, processing stops before any file
                // is touched, so the raw crop stays at the temp path.
                if (!user.inCuba && !ApiClient.isNetworkAvailable(getApplicationContext())) {
                    DialogUtils.showAlertResources(ContactEditActivity.this, R.string.NoInternetError, R.string.NoInternetDescription);
                    return;
                }

                String filePath = StoragePaths.contactMediaPath(getApplicationContext(), user.accountId, 0);

                // The crop screen wrote its output here through customOutputUri set in
                // selectContactImage; if the file is absent the result is ignored.
                if (FileUtils.isFilePath(filePath)) {
                    Bitmap b = BitmapFactory.decodeFile(filePath);
                    b = CropImage.INSTANCE.toOvalBitmap(b);

                    String fileFinalName = StoragePaths.contactMediaThumbPath(getApplicationContext(), user.accountId, 0);

                    FileOutputStream out = null;
                    boolean written = false;

                    // written ends true only when compress succeeds and the stream closes without
                    // error; a close failure resets it.
                    try {
                        out = new FileOutputStream(fileFinalName);
                        written = b.compress(Bitmap.CompressFormat.PNG, 85, out);
                    } catch (Exception e) {
                        AppLogger.logException(TAG, e);
                    } finally {
                        try {
                            if (out != null) out.close();
                        } catch (IOException e) {
                            AppLogger.logException(TAG, e);
                            written = false;
                        }
                    }
                    // A failed write leaves the current image as it is.
                    if (!written) {
                        return;
                    }

                    // The raw crop is removed only after its oval thumbnail has been written.
                    FileUtils.deleteFilePath(filePath);

                    // A new contact cannot be uploaded yet, so the image is flagged for
                    // persistContact and only previewed; a stored contact is uploaded now.
                    if (contact.id == 0) {
                        pendingImageCopy = true;

                        showContactImage(fileFinalName);
                    } else {
                        uploadContact();
                    }
                }
            } else {
                // A cancelled or failed crop only logs; a null data intent or result throws and is
                // caught and logged as well.
                try {
                    CropImage.ActivityResult result = data.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT");

                    Exception error = result.getError();

                    AppLogger.logException(TAG, error);
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }
            }
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            final Uri contactUri = data.getData();

            if (contactUri == null) {
                DialogUtils.showAlertResources(this, R.string.Error, R.string.ErrorFromContacts);
                return;
            }

            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(contactUri, null, null, null, null);

                // Only the first row of the picked entry is read.
                if (cursor != null && cursor.moveToFirst()) {
                    final int phoneColIndex = cursor.getColumnIndex(ContactsContract.Data.DATA1);

                    String phoneNumber = "";

                    // If the phone column is absent, the index is negative and the number stays an
                    // empty string.
                    if (phoneColIndex >= 0) {
                        phoneNumber = cursor.getString(phoneColIndex);
                    }

                    final String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    binding.editContactName.setText(contactName);

                    // Normalize the number to international format
                    phoneNumber = phoneNumber.replaceAll("[\\s\\-()]", "");

                    // Example: "00-53 5123 4567" becomes "005351234567" after stripping, then
                    // "+5351234567" here.
                    if (phoneNumber.startsWith("00")) phoneNumber = "+" + phoneNumber.substring(2);

                    if (phoneNumber.startsWith("+00")) phoneNumber = "+" + phoneNumber.substring(3);

                    // Example: "5123 4567" becomes "51234567", which has 8 digits and starts with
                    // 5, so it becomes "+5351234567".
                    if ((phoneNumber.startsWith("5") || phoneNumber.startsWith("63")) && phoneNumber.length() == 8) phoneNumber = "+53" + phoneNumber;

                    // Any remaining number without a leading "+" gets one, so an empty number
                    // becomes "+".
                    if (!phoneNumber.startsWith("+")) phoneNumber = "+" + phoneNumber;

                    setPhoneNumber(phoneNumber);
                }
            } catch (Exception e) {
                DialogUtils.showAlertResources(this, R.string.Error, R.string.ErrorFromContacts);
            } finally {
                if (cursor != null) cursor.close();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh launch clears leftover temp image files from an earlier session, while a
        // recreated screen keeps them.
        if (savedInstanceState == null && user != null) {
            FileUtils.deleteFilePath(StoragePaths.contactMediaPath(getApplicationContext(), user.accountId, 0));
            FileUtils.deleteFilePath(StoragePaths.contactMediaThumbPath(getApplicationContext(), user.accountId, 0));
        }

        binding = ContactFormBinding.inflate(getLayoutInflater());

        setContentView(binding.getRoot());

        if (user != null) {
            contactStore = new ContactDao(getApplicationContext(), user.accountId);
        } else {
            finish();
        }
    }

    /**
     * Only an empty name is rejected; a name of spaces passes and reaches doSave.
     */
    public void saveContact(View v) {
        AppLogger.log(TAG, "saveContact");

        contact.name = binding.editContactName.getText().toString();

        if (contact.name.isEmpty()) {
            DialogUtils.showAlert(this, getResources().getString(R.string.Error),
                    getResources().getString(R.string.ErrorNameEmpty));
            return;
        }

        doSave();
    }

    abstract void doSave();

    /**
     * Does nothing when contact.hasPhoto is set.
     */
    public void selectContactImage(View view) {
        if (!contact.hasPhoto) {
            AppLogger.log(TAG, "SelectContactImage");

            if (!user.inCuba && !ApiClient.isNetworkAvailable(getApplicationContext())) {
                DialogUtils.showAlertResources(ContactEditActivity.this, R.string.NoInternetError, R.string.NoInternetDescription);
                return;
            }

            // The crop result is written to the id-0 media path, which the 203 branch of
            // onActivityResult reads back.
            String imageTempFilename = StoragePaths.contactMediaPath(getApplicationContext(), user.accountId, 0);

            AppLogger.log(TAG, "Temp filename is " + imageTempFilename);

            Uri uri = Uri.fromFile(new File(imageTempFilename));

            final CropImageOptions cropOptions = new CropImageOptions();
            cropOptions.guidelines = CropImageView.Guidelines.ON;
            cropOptions.activityTitle = "Recortar";
            cropOptions.aspectRatioX = 1;
            cropOptions.aspectRatioY = 1;
            cropOptions.fixAspectRatio = true;
            // A rectangular crop is used from API 28 up and an oval one below; either way the
            // output is resized to fit inside 200x200.
            cropOptions.cropShape = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? CropImageView.CropShape.RECTANGLE : CropImageView.CropShape.OVAL;
            cropOptions.outputCompressQuality = 85;
            cropOptions.outputRequestWidth = 200;
            cropOptions.outputRequestHeight = 200;
            cropOptions.outputRequestSizeOptions = CropImageView.RequestSizeOptions.RESIZE_INSIDE;
            cropOptions.allowFlipping = false;
            cropOptions.customOutputUri = uri;
            // No source uri: the crop screen first asks for the gallery or the camera.
            final Intent cropIntent = new CropImageContract().createIntent(this, new CropImageContractOptions(null, cropOptions));

            String contactImageFilePath = StoragePaths.contactMediaThumbPath(getApplicationContext(), user.accountId, contact.id);

            // The crop screen opens directly when the tapped view is textSelectContactImage or no
            // thumbnail exists for contact.id; otherwise a change/remove menu appears. For a new
            // contact, id 0 makes this the temp thumbnail path, so an image picked but not yet
            // saved also gets the menu.
            if (view.getId() == R.id.textSelectContactImage || !FileUtils.isFilePath(contactImageFilePath)) {
                AppLogger.log(TAG, "CropImageActivity.start");

                startActivityForResult(cropIntent, 203);
            } else {
                PopupMenu popup = new PopupMenu(ContactEditActivity.this, view);

                popup.getMenuInflater().inflate(R.menu.menu_change_contact_image, popup.getMenu());

                popup.setOnMenuItemClickListener(itemClick -> {
                    int itemId = itemClick.getItemId();

                    if (itemId == R.id.itemChangeContactImage) {
                        AppLogger.log(TAG, "CropImageActivity.start");

                        startActivityForResult(cropIntent, 203);
                    } else if (itemId == R.id.itemRemoveContactImage) {
                        ContactEditActivity.this.deleteContactImage(view);
                    }

                    return true;
                });

                popup.show();
            }
        }
    }

    /**
     * Fills contact from the "contact" extra, or creates a new one, which then has id 0 and
     * selects add mode.
     */
    @Override
    void initViews() {
        super.initViews();

        Intent intent = getIntent();

        if (intent.hasExtra("contact")) {
            contact = (Contact) intent.getSerializableExtra("contact");
        } else {
            contact = new Contact();
        }
    }
}
