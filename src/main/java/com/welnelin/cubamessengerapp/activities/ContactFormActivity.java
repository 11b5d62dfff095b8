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
import android.support.v7.app.ActionBar;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.a.AppConstants;
import com.welnelin.cubamessengerapp.c.ContactStore;
import com.welnelin.cubamessengerapp.d.AudioSession;
import com.welnelin.cubamessengerapp.d.AvatarUtils;
import com.welnelin.cubamessengerapp.d.BitmapUtils;
import com.welnelin.cubamessengerapp.d.DialogUtils;
import com.welnelin.cubamessengerapp.d.FileUtils;
import com.welnelin.cubamessengerapp.d.ImagePaths;
import com.welnelin.cubamessengerapp.d.Logger;
import com.welnelin.cubamessengerapp.d.NetworkUtils;
import com.welnelin.cubamessengerapp.e.Contact;
import com.welnelin.cubamessengerapp.e.ContactHelper;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This is the shared add/edit contact screen. Subclasses decide how the phone is shown and how the
 * contact is persisted. A contact id above 0 means a saved contact. Id 0 in image paths names the
 * working files for the image being edited.
 */
public abstract class ContactFormActivity extends CMActivity {

    private static final String TAG = "CMAPP_" + ContactFormActivity.class.getSimpleName();
    Contact contact;
    ContactStore contactStore;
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
        Logger.log(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Stale working files are removed only on a fresh start. A recreated activity keeps the
        // image the user was cropping.
        if (savedInstanceState == null) {
            FileUtils.delete(ImagePaths.getCropOutputPath(getApplicationContext(), userData.id, 0));
            FileUtils.delete(ImagePaths.getContactImagePath(getApplicationContext(), userData.id, 0));
        }
        setContentView(R.layout.activity_contact_form);
        // With no user data there is no store to work with, so the screen closes.
        if (userData != null) {
            contactStore = new ContactStore(getApplicationContext(), userData.id);
        } else {
            finish();
        }
    }

    abstract void setPhoneNumber(String phone);

    @Override
    void initialize() {
        super.initialize();
        Intent intent = getIntent();
        // A "contact" extra means editing an existing contact. Otherwise a blank contact is filled
        // in.
        if (intent.hasExtra("contact")) {
            contact = (Contact) intent.getSerializableExtra("contact");
        } else {
            contact = new Contact();
        }
    }

    abstract void persistContact();

    /**
     * Removes the stored record and both image files for this contact id, then calls finishOk.
     */
    void deleteContact() {
        contactStore.delete(contact.id);
        FileUtils.delete(ImagePaths.getCropOutputPath(getApplicationContext(), userData.id, contact.id));
        FileUtils.delete(ImagePaths.getContactImagePath(getApplicationContext(), userData.id, contact.id));
        finishOk();
    }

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
        Logger.log(TAG, "SelectContactImage");
        // When the user requires internet, picking an image is refused while offline.
        if (this.userData.requiresInternet && !NetworkUtils.isConnected(getApplicationContext())) {
            DialogUtils.showMessage(this, R.string.NoInternetError, R.string.NoInternetDescription);
            return;
        }
        // The cropper writes to the id-0 working path, and onActivityResult reads it back from the
        // same path.
        String tmpFileName = ImagePaths.getCropOutputPath(getApplicationContext(), userData.id, 0);
        Logger.log(TAG, "Temp filename is " + tmpFileName);
        File f = new File(tmpFileName);
        Uri fileUri = Uri.fromFile(f);
        // The crop is square (1:1) and requested at 200x200. The crop guide is oval below API 28
        // (P) and a rectangle from P on. Either way, the result is made oval in onActivityResult.
        CropImage.ActivityBuilder builder = CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .setActivityTitle("Recortar")
                .setAspectRatio(1, 1)
                .setCropShape(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P? CropImageView.CropShape.RECTANGLE: CropImageView.CropShape.OVAL)
                .setOutputCompressQuality(85)
                .setRequestedSize(200, 200)
                .setAllowFlipping(false)
                .setOutputUri(fileUri);
        String currentCroppedImagePath = ImagePaths.getContactImagePath(getApplicationContext(), userData.id, contact.id);
        // The select button always opens the cropper. Tapping the avatar opens it directly only
        // when no saved image exists; otherwise a menu offers change or remove.
        if (v.getId() == R.id.textSelectContactImage || !FileUtils.exists(currentCroppedImagePath)) {
            Logger.log(TAG, "CropImageActivity.start");
            builder.start(this);
        } else {
            PopupMenu popup = new PopupMenu(this, v);
            popup.getMenuInflater().inflate(R.menu.menu_change_contact_image, popup.getMenu());
            popup.setOnMenuItemClickListener((item) -> {
                return onImageMenuItemClick(builder, v, item);
            });
            popup.show();
        }
    }

    private boolean onImageMenuItemClick(CropImage.ActivityBuilder builder, View v, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.itemChangeContactImage: {
                Logger.log(TAG, "CropImageActivity.start");
                builder.start(this);
                break;
            }
            case R.id.itemRemoveContactImage: {
                deleteContactImage(v);
                break;
            }
        }
        // The click is reported as handled for every menu item.
        return true;
    }

    @OnClick(R.id.textContactImageDelete)
    public void deleteContactImage(View v) {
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

    /**
     * The id-0 working files are always deleted. The stored image and its files are touched only
     * for a saved contact (id > 0). The avatar is then redrawn through AvatarUtils.
     */
    void removeContactImage() {
        FileUtils.delete(ImagePaths.getCropOutputPath(getApplicationContext(), userData.id, 0));
        FileUtils.delete(ImagePaths.getContactImagePath(getApplicationContext(), userData.id, 0));
        if (contact.id > 0) {
            contactStore.clearImage(contact.id);
            FileUtils.delete(ImagePaths.getCropOutputPath(getApplicationContext(), userData.id, contact.id));
            FileUtils.delete(ImagePaths.getContactImagePath(getApplicationContext(), userData.id, contact.id));
            ContactHelper.update(contactStore, contact);
        }
        AvatarUtils.showAvatar(textContactInitialAdd, getApplicationContext(), contact, userData.id);
        textContactImageSeparator.setVisibility(View.GONE);
        textContactImageDelete.setVisibility(View.GONE);
    }

    @OnClick(R.id.buttonSaveContact)
    public void saveContact(View v) {
        Logger.log(TAG, "saveContact");
        contact.name = editContactName.getText().toString();
        // An empty name stops the save with an error dialog. Otherwise the subclass's
        // persistContact takes over.
        if (contact.name.isEmpty()) {
            DialogUtils.showTextMessage(this, getResources().getString(R.string.Error), getResources().getString(R.string.ErrorNameEmpty));
            return;
        } else {
            persistContact();
        }
    }

    /**
     * The name must be non-empty, which saveContact checks, because the initial is its first
     * character upper-cased ("maria" gives "M"). A saved contact with an empty phone keeps the
     * phone already stored.
     */
    public void saveAndFinish() {
        contact.initial = String.valueOf(contact.name.charAt(0)).toUpperCase();
        if (contact.id > 0) {
            if (contact.phone.isEmpty()) {
                contact.phone = contactStore.getPhone(contact.id);
            }
            contactStore.update(contact);
        } else {
            contactStore.insert(contact);
            ContactHelper.update(contactStore, contact);
            // The working image is copied to the path for contact.id after the insert, so it uses
            // whatever id the contact holds at that point.
            if (imageChanged) {
                FileUtils.copy(ImagePaths.getContactImagePath(getApplicationContext(), userData.id, 0), ImagePaths.getContactImagePath(getApplicationContext(), userData.id, contact.id));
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
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        // Request code 1001 is matched in onActivityResult to handle the picked phone contact.
        startActivityForResult(intent, 1001);
    }

    /**
     * The image becomes the avatar background, the "+" text is cleared, and the delete option is
     * shown.
     */
    void showContactImage(String imageFileName) {
        File imgFile = new File(imageFileName);
        Drawable d = Drawable.createFromPath(imgFile.getAbsolutePath());
        textContactInitialAdd.setText("");
        textContactInitialAdd.setBackgroundDrawable(d);
        textContactImageSeparator.setVisibility(View.VISIBLE);
        textContactImageDelete.setVisibility(View.VISIBLE);
    }

    /**
     * For a saved contact, the working crop is copied to the contact's own path straight away. New
     * contacts wait for saveAndFinish.
     */
    void commitContactImage() {
        String croppedFileName = ImagePaths.getContactImagePath(getApplicationContext(), userData.id, 0);
        String finalFileName = ImagePaths.getContactImagePath(getApplicationContext(), userData.id, contact.id);
        FileUtils.copy(croppedFileName, finalFileName);
        showContactImage(finalFileName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode);
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Uses the same offline check as when the image was picked.
                if (this.userData.requiresInternet && !NetworkUtils.isConnected(getApplicationContext())) {
                    DialogUtils.showMessage(this, R.string.NoInternetError, R.string.NoInternetDescription);
                    return;
                }
                String tmpFileName = ImagePaths.getCropOutputPath(getApplicationContext(), userData.id, 0);
                // The crop is decoded, made oval and written as PNG to the id-0 image path. PNG is
                // lossless, so the quality value 85 is ignored.
                if (FileUtils.exists(tmpFileName)) {
                    Bitmap originalBitmap = BitmapFactory.decodeFile(tmpFileName);
                    Bitmap bitmap = CropImage.toOvalBitmap(originalBitmap);
                    String croppedFileName = ImagePaths.getContactImagePath(getApplicationContext(), userData.id, 0);
                    // Write errors are only logged. The stream is closed in finally either way.
                    FileOutputStream fOut = null;
                    try {
                        fOut = new FileOutputStream(croppedFileName);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                    } catch (Exception e) {
                        Logger.logException(TAG, e);
                    } finally {
                        if (fOut != null) {
                            try {
                                fOut.close();
                            } catch (IOException e) {
                                Logger.logException(TAG, e);
                            }
                        }
                    }
                    // The cropper's raw output is removed once it has been processed.
                    FileUtils.delete(tmpFileName);
                    // For a new contact the image is only marked as changed. It is copied to its
                    // final path in saveAndFinish.
                    if (contact.id == 0) {
                        imageChanged = true;
                        showContactImage(croppedFileName);
                    } else {
                        commitContactImage();
                    }
                }
            } else {
                // A failed or cancelled crop is logged. The catch also covers missing data or a
                // missing result.
                try {
                    CropImage.ActivityResult result = data.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_RESULT);
                    Logger.logException(TAG, result.getError());
                } catch (Exception e) {
                    Logger.logException(TAG, e);
                }
            }
        } else if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                Uri contactData = data.getData();
                if (contactData != null) {
                    try {
                        Cursor c = getContentResolver().query(contactData, null, null, null, null);
                        if ((c != null) && (c.moveToFirst())) {

                            String phoneNumber = "";
                            String name = "";

                            // Columns are looked up by name on the single phone row that was
                            // picked.
                            int phoneIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            if (phoneIndex > 0)
                                phoneNumber = c.getString(phoneIndex);

                            name = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                            editContactName.setText(name);
                            // Normalize the number to the international "+<code><number>" form
                            String newNumber = phoneNumber.replaceAll("[\\s\\-()]", "");
                            // The steps run in order. "0053 5123 4567" becomes "+5351234567".
                            // "51234567" (eight digits starting with 5) becomes "+5351234567". Any
                            // other number without a leading "+" just gains one. A number shorter
                            // than three characters makes substring throw, and the catch below
                            // reports that as a contacts error.
                            if (newNumber.substring(0, 2).equals("00")) {
                                newNumber = "+" + newNumber.substring(2);
                            }
                            if (newNumber.substring(0, 3).equals("+00")) {
                                newNumber = "+" + newNumber.substring(3);
                            }
                            if (newNumber.substring(0, 1).equals("5") && newNumber.length() == 8) {
                                newNumber = "+53" + newNumber;
                            }
                            if (!newNumber.substring(0, 1).equals("+")) {
                                newNumber = "+" + newNumber;
                            }
                            setPhoneNumber(newNumber);

                            c.close();

                        }
                    } catch (Exception e) {
                        DialogUtils.showMessage(this,
                                R.string.Error,
                                R.string.ErrorFromContacts);
                    }
                } else {
                    DialogUtils.showMessage(this,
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
            // Edit mode (id > 0) hides the import button and shows delete, tagged with the id as a
            // Long. A new contact gets a "+" on a drawn circle. showAvatar runs last in both
            // modes.
            if (contact.id > 0) {
                ab.setTitle(R.string.EditContact);
            } else {
                ab.setTitle(R.string.AddContact);
            }
        }
        if (contact.id > 0) {
            listDivider.setVisibility(View.GONE);
            buttonAddFromPhone.setVisibility(View.GONE);
            buttonDeleteContact.setVisibility(View.VISIBLE);
            buttonDeleteContact.setTag(Long.valueOf(contact.id));
            if (!FileUtils.exists(ImagePaths.getContactImagePath(getApplicationContext(), userData.id, contact.id))) {
                textContactImageSeparator.setVisibility(View.GONE);
                textContactImageDelete.setVisibility(View.GONE);
            }
        } else {
            textContactImageSeparator.setVisibility(View.GONE);
            textContactImageDelete.setVisibility(View.GONE);
            textContactInitialAdd.setText("+");
            textContactInitialAdd.setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapUtils.createCircle(Color.parseColor(AppConstants.ADD_CONTACT_COLOR), AudioSession.dpToPx(50))));
        }
        AvatarUtils.showAvatar(textContactInitialAdd, getApplicationContext(), contact, userData.id);
    }

}
