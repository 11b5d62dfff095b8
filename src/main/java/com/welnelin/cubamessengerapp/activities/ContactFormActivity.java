/*
 * Provides the shared add/edit contact screen and leaves phone entry and persistence to
 * subclasses. A contact comes from the "contact" extra, or a new one with id 0 is made. The id-0
 * media paths serve as a scratch slot. A fresh start empties that slot. Cropping writes the picked
 * image there, and onActivityResult turns it into an oval PNG thumbnail, which is either only
 * shown for a new contact or copied at once to the contact's own path. Saving checks the name,
 * hands off to persistContact, and saveAndFinish stores the contact and returns it as the activity
 * result.
 */
package com.welnelin.cubamessengerapp.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnelin.cubamessengerapp.R;
import config.AppConfig;
import app.contacts.ContactDao;
import app.media.DeviceUtils;
import app.media.ChatMessageBinder;
import app.media.ImageUtils;
import app.media.DialogUtils;
import app.media.FileUtils;
import app.media.StoragePaths;
import app.media.AppLogger;
import app.media.ApiClient;
import app.model.Contact;
import app.model.ContactHelper;
import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class ContactFormActivity extends CMActivity {

    private static final String TAG = "CMAPP_" + ContactFormActivity.class.getSimpleName();
    /**
     * A contact with id 0 has not been stored yet; any id above 0 means an existing record is
     * being edited, and most branches below switch on that.
     */
    Contact contact;
    ContactDao contactStore;
    /**
     * Set only when a new (id 0) contact gets a cropped image; saveAndFinish then copies the
     * scratch thumbnail to the path for the id the contact has after insert.
     */
    boolean imageChanged = false;

    @BindView(R.id.textContactInitialAdd)
    TextView textContactInitialAdd;
    @BindView(R.id.textSelectContactImage)
    Button textSelectContactImage;
    @BindView(R.id.textContactImageSeparator)
    TextView textContactImageSeparator;
    @BindView(R.id.textContactImageDelete)
    Button textContactImageDelete;
    @BindView(R.id.editContactName)
    EditText editContactName;
    @BindView(R.id.layoutInCubaContactPhone)
    LinearLayout layoutInCubaContactPhone;
    @BindView(R.id.layoutInCubaContactPhoneNauta)
    LinearLayout layoutInCubaContactPhoneNauta;
    @BindView(R.id.editInCubaNauta)
    EditText editInCubaNauta;
    @BindView(R.id.layoutOutCubaPhones)
    LinearLayout layoutOutCubaPhones;
    @BindView(R.id.listDivider)
    View listDivider;
    @BindView(R.id.buttonDeleteContact)
    Button buttonDeleteContact;
    @BindView(R.id.buttonAddFromPhone)
    Button buttonAddFromPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.log(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Only on a fresh start are the scratch files cleared, so that no image from an earlier
        // form shows up. On recreation they are kept so that a crop in progress survives.
        if (savedInstanceState == null && userData != null) {
            FileUtils.deleteFilePath(StoragePaths.contactMediaPath(getApplicationContext(), userData.accountId, 0));
            FileUtils.deleteFilePath(StoragePaths.contactMediaThumbPath(getApplicationContext(), userData.accountId, 0));
        }
        setContentView(R.layout.activity_contact_form);
        // Without user data the screen closes at once and contactStore stays null, so nothing
        // below may run in that state.
        if (userData != null) {
            contactStore = new ContactDao(getApplicationContext(), userData.accountId);
        } else {
            finish();
        }
    }

    /**
     * Receives a number picked from the device contacts, already normalized to a leading "+" form
     * by onActivityResult.
     */
    abstract void setPhoneNumber(String phone);

    @Override
    void initialize() {
        super.initialize();
        Intent intent = getIntent();
        // An edited contact arrives as a serialized extra, so it is a copy, and changes reach
        // storage only through saveAndFinish.
        if (intent.hasExtra("contact")) {
            contact = (Contact) intent.getSerializableExtra("contact");
        } else {
            contact = new Contact();
        }
    }

    /**
     * Called by saveContact only after the name is known to be non-empty.
     */
    abstract void persistContact();

    /**
     * Removes the record and both media files stored under the contact's id, then closes the
     * screen through finishOk.
     */
    void deleteContact() {
        contactStore.deleteContact(contact.id);
        FileUtils.deleteFilePath(StoragePaths.contactMediaPath(getApplicationContext(), userData.accountId, contact.id));
        FileUtils.deleteFilePath(StoragePaths.contactMediaThumbPath(getApplicationContext(), userData.accountId, contact.id));
        finishOk();
    }

    /**
     * Asks for confirmation first; only the positive button reaches deleteContact, through
     * onRechargeClick.
     */
    public void DeleteContactOnClick(View v) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.DeleteContact)
                .setMessage(R.string.DeleteContactConfirm)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.DeleteContact, (dialog, whichButton) -> {
                    onRechargeClick(dialog, whichButton);
                })
                .setNegativeButton(R.string.Cancel, null).show();
    }

    private void onRechargeClick(DialogInterface dialog, int whichButton) {
        deleteContact();
    }

    @OnClick({R.id.textContactInitialAdd, R.id.textSelectContactImage})
    public void selectContactImage(View v) {
        AppLogger.log(TAG, "SelectContactImage");
        // When the userData.inCuba flag is false, a network connection is required before the crop
        // screen opens; the same check is repeated when the result comes back.
        if (!this.userData.inCuba && !ApiClient.isNetworkAvailable(getApplicationContext())) {
            DialogUtils.showAlertResources(this, R.string.NoInternetError, R.string.NoInternetDescription);
            return;
        }
        // The crop output always goes to the id-0 scratch media path, for new and existing
        // contacts alike; onActivityResult reads it from there.
        String tmpFileName = StoragePaths.contactMediaPath(getApplicationContext(), userData.accountId, 0);
        AppLogger.log(TAG, "Temp filename is " + tmpFileName);
        File f = new File(tmpFileName);
        Uri fileUri = Uri.fromFile(f);
        CropImageOptions options = new CropImageOptions();
        options.guidelines = CropImageView.Guidelines.ON;
        options.activityTitle = "Recortar";
        options.aspectRatioX = 1;
        options.aspectRatioY = 1;
        options.fixAspectRatio = true;
        // Below Android P the crop frame is oval and from P on it is rectangular; either way the
        // result is made oval later in onActivityResult.
        options.cropShape = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P? CropImageView.CropShape.RECTANGLE: CropImageView.CropShape.OVAL;
        options.outputCompressQuality = 85;
        // With RESIZE_INSIDE and the fixed 1:1 ratio, the saved crop is at most 200 by 200 pixels.
        options.outputRequestWidth = 200;
        options.outputRequestHeight = 200;
        options.outputRequestSizeOptions = CropImageView.RequestSizeOptions.RESIZE_INSIDE;
        options.allowFlipping = false;
        options.customOutputUri = fileUri;
        // No source uri: the crop screen first asks for the gallery or the camera.
        Intent cropIntent = new CropImageContract().createIntent(this, new CropImageContractOptions(null, options));
        String currentCroppedImagePath = StoragePaths.contactMediaThumbPath(getApplicationContext(), userData.accountId, contact.id);
        // The separate select button always opens the crop screen. Tapping the avatar opens it
        // directly only when no thumbnail exists at this contact's id path; otherwise a menu
        // offers change or remove. For a new contact that path is the id-0 scratch thumbnail.
        if (v.getId() == R.id.textSelectContactImage || !FileUtils.isFilePath(currentCroppedImagePath)) {
            AppLogger.log(TAG, "CropImageActivity.start");
            // Request code 203 is matched in onActivityResult to handle the crop result.
            startActivityForResult(cropIntent, 203);
        } else {
            PopupMenu popup = new PopupMenu(this, v);
            popup.getMenuInflater().inflate(R.menu.menu_change_contact_image, popup.getMenu());
            popup.setOnMenuItemClickListener((item) -> {
                return onImageMenuItemClick(cropIntent, v, item);
            });
            popup.show();
        }
    }

    private boolean onImageMenuItemClick(Intent cropIntent, View v, MenuItem item) {
        // Menu item ids other than the two handled here are ignored, but the click is still
        // reported as handled.
        switch (item.getItemId()) {
            case R.id.itemChangeContactImage: {
                AppLogger.log(TAG, "CropImageActivity.start");
                startActivityForResult(cropIntent, 203);
                break;
            }
            case R.id.itemRemoveContactImage: {
                deleteContactImage(v);
                break;
            }
        }
        // Returning true marks the click as consumed, so the menu does nothing further with it.
        return true;
    }

    @OnClick(R.id.textContactImageDelete)
    public void deleteContactImage(View v) {
        // The image is removed only after confirmation, through onUpdateClick and then
        // removeContactImage.
        new AlertDialog.Builder(this)
                .setTitle(R.string.DeleteContactImage)
                .setMessage(R.string.DeleteContactImageConfirm)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.DeleteContactImage, (dialog, whichButton) -> {
                    onUpdateClick(dialog, whichButton);
                })
                .setNegativeButton(R.string.Cancel, null).show();
    }

    private void onUpdateClick(DialogInterface dialog, int whichButton) {
        removeContactImage();
    }

    void removeContactImage() {
        // The scratch files are always cleared, so a later save of a new contact copies no image.
        FileUtils.deleteFilePath(StoragePaths.contactMediaPath(getApplicationContext(), userData.accountId, 0));
        FileUtils.deleteFilePath(StoragePaths.contactMediaThumbPath(getApplicationContext(), userData.accountId, 0));
        // Stored contacts also lose their saved photo URL and their image files, and
        // ensureAvatarColor gives them a color to show in place of the picture.
        if (contact.id > 0) {
            contactStore.clearPhotoUrl(contact.id);
            FileUtils.deleteFilePath(StoragePaths.contactMediaPath(getApplicationContext(), userData.accountId, contact.id));
            FileUtils.deleteFilePath(StoragePaths.contactMediaThumbPath(getApplicationContext(), userData.accountId, contact.id));
            ContactHelper.ensureAvatarColor(contactStore, contact);
        }
        ChatMessageBinder.bindContactAvatar(textContactInitialAdd, getApplicationContext(), contact, userData.accountId);
        textContactImageSeparator.setVisibility(View.GONE);
        textContactImageDelete.setVisibility(View.GONE);
    }

    @OnClick(R.id.buttonSaveContact)
    public void saveContact(View v) {
        AppLogger.log(TAG, "saveContact");
        // The name is taken straight from the field; an empty name shows an error and nothing is
        // persisted.
        contact.name = editContactName.getText().toString();
        if (contact.name.isEmpty()) {
            DialogUtils.showAlert(this, getResources().getString(R.string.Error), getResources().getString(R.string.ErrorNameEmpty));
            return;
        } else {
            persistContact();
        }
    }

    public void saveAndFinish() {
        // Uses the first character, upper-cased, as the initial, for example "maria" gives "M";
        // this assumes a non-empty name, which saveContact checks.
        contact.initial = String.valueOf(contact.name.charAt(0)).toUpperCase();
        if (contact.id > 0) {
            // If an edited contact's phone is empty, the stored phone is kept rather than
            // overwritten with an empty value.
            if (contact.phone.isEmpty()) {
                contact.phone = contactStore.findById(contact.id).phone;
            }
            contactStore.updateContact(contact);
        } else {
            contactStore.insertContact(contact);
            ContactHelper.ensureAvatarColor(contactStore, contact);
            // Runs after insertContact, so the copy target uses whatever id the contact holds at
            // that point, not the scratch id 0.
            if (imageChanged) {
                FileUtils.copyFile(StoragePaths.contactMediaThumbPath(getApplicationContext(), userData.accountId, 0), StoragePaths.contactMediaThumbPath(getApplicationContext(), userData.accountId, contact.id));
            }
        }
        // The saved contact goes back to the caller as the "contact" extra with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("contact", contact);
        setResult(RESULT_OK, intent);
        finish();
    }

    @OnClick(R.id.buttonAddFromPhone)
    public void addContactFromPhone(View v) {
        // Opens the system picker for phone entries; the chosen row is read in onActivityResult
        // under request code 1001.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(intent, 1001);
    }

    void showContactImage(String imageFileName) {
        File imgFile = new File(imageFileName);
        Drawable d = Drawable.createFromPath(imgFile.getAbsolutePath());
        // The image is shown as the background of the initial text view, so the initial text is
        // cleared so it does not draw over the image.
        textContactInitialAdd.setText("");
        textContactInitialAdd.setBackgroundDrawable(d);
        textContactImageSeparator.setVisibility(View.VISIBLE);
        textContactImageDelete.setVisibility(View.VISIBLE);
    }

    void commitContactImage() {
        // Copies the scratch thumbnail to the contact's own path and shows that copy; the scratch
        // file is left in place.
        String croppedFileName = StoragePaths.contactMediaThumbPath(getApplicationContext(), userData.accountId, 0);
        String finalFileName = StoragePaths.contactMediaThumbPath(getApplicationContext(), userData.accountId, contact.id);
        FileUtils.copyFile(croppedFileName, finalFileName);
        showContactImage(finalFileName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.log(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode);
        if (requestCode == 203) {
            if (resultCode == RESULT_OK) {
                if (!this.userData.inCuba && !ApiClient.isNetworkAvailable(getApplicationContext())) {
                    DialogUtils.showAlertResources(this, R.string.NoInternetError, R.string.NoInternetDescription);
                    return;
                }
                String tmpFileName = StoragePaths.contactMediaPath(getApplicationContext(), userData.accountId, 0);
                // If the crop left no scratch file, nothing happens and the current image stays.
                if (FileUtils.isFilePath(tmpFileName)) {
                    Bitmap originalBitmap = BitmapFactory.decodeFile(tmpFileName);
                    // The crop is turned into an oval bitmap and written as PNG, a lossless
                    // format, so the quality value 85 has no effect.
                    Bitmap bitmap = CropImage.INSTANCE.toOvalBitmap(originalBitmap);
                    String croppedFileName = StoragePaths.contactMediaThumbPath(getApplicationContext(), userData.accountId, 0);
                    // Write errors are logged and leave the current image as it is. The stream is
                    // closed in finally either way.
                    FileOutputStream fOut = null;
                    boolean written = false;
                    try {
                        fOut = new FileOutputStream(croppedFileName);
                        written = bitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                    } catch (Exception e) {
                        AppLogger.logException(TAG, e);
                    } finally {
                        if (fOut != null) {
                            try {
                                fOut.close();
                            } catch (IOException e) {
                                AppLogger.logException(TAG, e);
                                written = false;
                            }
                        }
                    }
                    if (!written) {
                        return;
                    }
                    // The uncropped scratch original is removed only after the thumbnail is
                    // written.
                    FileUtils.deleteFilePath(tmpFileName);
                    // A new contact only shows the scratch thumbnail and sets imageChanged so that
                    // saveAndFinish copies it; an existing contact gets the image copied to its
                    // own path at once.
                    if (contact.id == 0) {
                        imageChanged = true;
                        showContactImage(croppedFileName);
                    } else {
                        commitContactImage();
                    }
                }
            } else {
                try {
                    // Reads the crop error from the result extra to log it; if data is null or has
                    // no result, the exception is caught and logged.
                    CropImage.ActivityResult result = data.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_RESULT);
                    AppLogger.logException(TAG, result.getError());
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }
            }
        } else if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                Uri contactData = data.getData();
                if (contactData != null) {
                    Cursor c = null;
                    try {
                        // Queries the picked phone row; the number and the display name are read
                        // from its first row.
                        c = getContentResolver().query(contactData, null, null, null, null);
                        if ((c != null) && (c.moveToFirst())) {

                            String phoneNumber = "";
                            String name = "";

                            int phoneIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            if (phoneIndex > 0)
                                phoneNumber = c.getString(phoneIndex);

                            name = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                            editContactName.setText(name);
                            // Normalize the number to the international "+<code><number>" form
                            String newNumber = phoneNumber.replaceAll("[\\s\\-()]", "");
                            // A "00" prefix becomes "+": "005351234567" gives "+5351234567".
                            if (newNumber.substring(0, 2).equals("00")) {
                                newNumber = "+" + newNumber.substring(2);
                            }
                            // Handles "+00" numbers the same way: "+004915112345" gives
                            // "+4915112345".
                            if (newNumber.substring(0, 3).equals("+00")) {
                                newNumber = "+" + newNumber.substring(3);
                            }
                            // An 8-digit number starting with 5 gets "+53" in front: "51234567"
                            // gives "+5351234567".
                            if (newNumber.substring(0, 1).equals("5") && newNumber.length() == 8) {
                                newNumber = "+53" + newNumber;
                            }
                            // Any number still without "+" gets one: "4915112345" gives
                            // "+4915112345".
                            if (!newNumber.substring(0, 1).equals("+")) {
                                newNumber = "+" + newNumber;
                            }
                            setPhoneNumber(newNumber);

                        }
                    } catch (Exception e) {
                        DialogUtils.showAlertResources(this,
                                R.string.Error,
                                R.string.ErrorFromContacts);
                    } finally {
                        // The cursor is closed whether the read succeeded or failed.
                        if (c != null) {
                            c.close();
                        }
                    }
                } else {
                    DialogUtils.showAlertResources(this,
                            R.string.Error,
                            R.string.ErrorFromContacts);
                }
            }
        }
    }

    @Override
    void setupToolbar() {
        super.setupToolbar();
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // The title shows edit mode for a stored contact and add mode for a new one.
            if (contact.id > 0) {
                ab.setTitle(R.string.EditContact);
            } else {
                ab.setTitle(R.string.AddContact);
            }
        }
        // A stored contact hides the divider and the import button, shows delete with the id as
        // its tag, and hides the image delete controls when it has no saved thumbnail.
        if (contact.id > 0) {
            listDivider.setVisibility(View.GONE);
            buttonAddFromPhone.setVisibility(View.GONE);
            buttonDeleteContact.setVisibility(View.VISIBLE);
            buttonDeleteContact.setTag(Long.valueOf(contact.id));
            if (!FileUtils.isFilePath(StoragePaths.contactMediaThumbPath(getApplicationContext(), userData.accountId, contact.id))) {
                textContactImageSeparator.setVisibility(View.GONE);
                textContactImageDelete.setVisibility(View.GONE);
            }
        } else {
            textContactImageSeparator.setVisibility(View.GONE);
            textContactImageDelete.setVisibility(View.GONE);
            // A new contact starts with a "+" on a 50 dp circle in the default color.
            textContactInitialAdd.setText("+");
            textContactInitialAdd.setBackgroundDrawable(new BitmapDrawable(getResources(), ImageUtils.createCircleBitmap(Color.parseColor(AppConfig.DEFAULT_COLOR), DeviceUtils.dpToPxSystem(50))));
        }
        // Runs for both branches, so the avatar binder has the last word on what the avatar view
        // shows.
        ChatMessageBinder.bindContactAvatar(textContactInitialAdd, getApplicationContext(), contact, userData.accountId);
    }

}
