/*
 * Reads the device address book after READ_CONTACTS is granted and sorts each contact data row
 * into three static lists shared by every subclass instance: a country-code list (cubaContacts), a
 * general list (allContacts) and a list built from values containing "nauta". onCreate calls
 * requestContactsPermission, which shows an explanation dialog and then asks for the permission
 * with request code 1. A grant, whether through onRequestPermissionsResult, onResume or the
 * settings round trip, queues readContacts on AsyncTask's executor, and readContacts posts
 * onContactsReady back to the UI thread. Subclasses react through the no-op hooks, and getContacts
 * hands out the live list for a Section.
 */
package com.welnelin.cubamessengerapp.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;

import androidx.core.content.ContextCompat;

import com.welnelin.cubamessengerapp.R;

import config.AppConfig;

import java.util.ArrayList;
import java.util.List;

import app.media.AppLogger;
import app.media.PermissionUtils;
import app.media.PhoneUtils;
import app.model.Contact;

/**
 * Contacts management
 */
public abstract class ContactsActivityBase extends BaseActivity {

    private static final String TAG = "CMAPP_" + ContactsActivityBase.class.getSimpleName();
    /**
     * Static, so one "Not now" press stops the explanation dialog from reappearing in every screen
     * built on this class until the process ends; nothing in this class sets them back to false.
     */
    public static boolean contactsPermissionDeclined = false;
    public static boolean notificationPermissionDeclined = false;

    /**
     * Cuban contacts
     */
    private static List cubaContacts;

    /**
     * All contacts
     */
    private static List allContacts;

    /**
     * nautaContacts contacts
     */
    private static List nautaContacts;

    /**
     * Keys for extras read in initViews; for OPEN_KEYBOARD_EXTRA only the presence of the extra
     * matters, and its value is never read.
     */
    public static String OPEN_KEYBOARD_EXTRA = "openKeyboard";
    public static String TYPE_EXTRA = "type";
    /**
     * Indicates if permission to read contacts is allowed
     */
    public boolean permissionGranted = false;
    /**
     * Indicates if next activity must open the keyboard
     */
    protected boolean keyboardRequested = false;
    /**
     * Section
     */
    Section section = Section.CONTACTS;

    /**
     * Returns true when allContacts already holds an entry with the same name and either the same
     * phone, DEFAULT_COUNTRY_CODE plus this phone, or '+' plus this phone. For example, a stored
     * DEFAULT_COUNTRY_CODE + "51234567" matches an incoming "51234567" or "5351234567". It returns false for a null contact, name or
     * phone, or before the list exists. Only allContacts is searched.
     */
    public static boolean isDuplicate(Contact contact) {
        // Any null input or a list that readContacts or getContacts has not yet created yields
        // false, so the first row of a fresh read is never a duplicate.
        if (contact != null && contact.name != null && contact.phone != null && allContacts != null) {
            for (Object element : allContacts) {
                if (element != null) {
                    Contact obj = (Contact) element;
                    // Only the stored phone is given the extra prefixes. A stored "51234567" does
                    // not match an incoming DEFAULT_COUNTRY_CODE + "51234567".
                    if (obj.name != null && obj.phone != null && obj.name.equals(contact.name) && (obj.phone.equals(contact.phone) || obj.phone.equals(AppConfig.DEFAULT_COUNTRY_CODE + contact.phone) || obj.phone.equals("+" + contact.phone))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Clean contacts list.
     */
    public static void clearContacts() {
        // The lists are created lazily by readContacts or getContacts, so any of them may still be
        // null here.
        if (cubaContacts != null)
            cubaContacts.clear();

        if (allContacts != null)
            allContacts.clear();

        if (nautaContacts != null)
            nautaContacts.clear();
    }

    /**
     * Maps the Data row the caller has positioned. The id must parse as a long, because
     * Long.parseLong throws otherwise. Every new contact starts as selected, and name, phone and
     * email fall back to "" so the sorting code can call isEmpty and startsWith without null
     * checks.
     */
    public static Contact buildContact(String id, Cursor contactCursor) {
        Contact contact = new Contact();
        contact.selected = true;
        contact.id = Long.parseLong(id);
        contact.name = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
        contact.phone = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Data.DATA1));
        // Email reads the same DATA1 column as phone, so it holds the raw, unstripped form of that
        // same value.
        contact.email = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Data.DATA1));

        String photoUri = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Data.PHOTO_URI));
        if (photoUri != null) {
            contact.photoUrl = photoUri;
        }

        if (contact.name == null) {
            contact.name = "";
        }

        // Only phone is passed through stripFormatting, so later prefix and length checks see the
        // stripped number while email keeps the original text.
        if (contact.phone != null) {
            contact.phone = PhoneUtils.stripFormatting(contact.phone);
        } else {
            contact.phone = "";
        }

        if (contact.email == null) {
            contact.email = "";
        }
        return contact;
    }

    /**
     * Read contacts from phone and add them to list
     */
    private void readContacts() {
        AppLogger.log(TAG, "Reading contacts from Phone");
        ContentResolver cr = getContentResolver();

        // Fresh lists are assigned, not cleared. A caller that took a list from getContacts before
        // this point keeps the old object, which this read never fills.
        cubaContacts = new ArrayList();
        allContacts = new ArrayList();
        nautaContacts = new ArrayList();

        // One query lists the contact ids sorted by display name, then one Data query runs per id,
        // so every list follows display-name order.
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts._ID}, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

                // Every Data row of a contact becomes a separate candidate, so a contact with two
                // numbers can produce two entries with the same name.
                Cursor contactCursor = cr.query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.DATA1, ContactsContract.Data.DATA1, ContactsContract.Data.PHOTO_URI}, ContactsContract.Data.CONTACT_ID + " = ?", new String[]{id}, null);

                if (contactCursor != null) {
                    while (contactCursor.moveToNext()) {

                        Contact contact = buildContact(id, contactCursor);

                        // check if contact is duplicate
                        boolean isDuplicate = isDuplicate(contact);
                        // The check runs before any prefix is added, so it compares the stripped
                        // but not yet normalised phone against what allContacts already holds.
                        if (isDuplicate)
                            continue;

                        // A null user, like a user in Cuba, takes the else branch, which has no
                        // '@' filter and no nauta list.
                        if (user != null && !user.inCuba) {
                            if (!contact.phone.isEmpty()) {
                                if (contact.phone.startsWith(AppConfig.DEFAULT_COUNTRY_CODE)) {
                                    // An already prefixed value counts for cubaContacts only when
                                    // it is 11 characters long and its fourth character is '5'. It
                                    // goes to allContacts either way, unless it contains '@'.
                                    if (contact.phone.length() == 11 && contact.phone.charAt(3) == '5') {
                                        cubaContacts.add(contact);
                                    }

                                    if (!contact.phone.contains("@"))
                                        allContacts.add(contact);
                                } else if (contact.phone.startsWith(AppConfig.DEFAULT_COUNTRY_CODE.replace("+", ""))) {

                                    // A code without '+' and a length of 8 gets the full code
                                    // prepended. A length of 10 with '5' at index 2 gets only '+'.
                                    // In every case the contact still goes into allContacts.
                                    if (contact.phone.length() == 8) {
                                        contact.phone = AppConfig.DEFAULT_COUNTRY_CODE + contact.phone;
                                        cubaContacts.add(contact);
                                    }
                                    else if (contact.phone.length() == 10 && contact.phone.charAt(2) == '5') {
                                        contact.phone = "+" + contact.phone;
                                        cubaContacts.add(contact);
                                    }

                                    if (!contact.phone.contains("@")) {
                                        allContacts.add(contact);
                                    }

                                    // inferred contact
                                } else if (contact.phone.startsWith("5") || contact.phone.startsWith("63")) {

                                    // A bare 8-character number starting with "5" or "63" gets the
                                    // full code and goes into both lists. The same prefixes at any
                                    // other length are dropped.
                                    if (contact.phone.length() == 8) {
                                        contact.phone = AppConfig.DEFAULT_COUNTRY_CODE + contact.phone;
                                        cubaContacts.add(contact);
                                        allContacts.add(contact);
                                    }
                                }
                                // This runs for every non-empty phone in this branch, even one
                                // just added above. The lists share the same Contact object, so
                                // rewriting phone here also changes the entry already held in
                                // allContacts or cubaContacts.
                                if (contact.email != null && contact.email.contains("nauta")) {
                                    contact.phone = contact.email.replace(AppConfig.NAUTA_DOMAIN_SUFFIX, AppConfig.NAUTA_COM_DOMAIN_SUFFIX);
                                    nautaContacts.add(contact);
                                }
                            } else if (contact.email != null && contact.email.contains("nauta")) {
                                contact.phone = contact.email.replace(AppConfig.NAUTA_DOMAIN_SUFFIX, AppConfig.NAUTA_COM_DOMAIN_SUFFIX);
                                nautaContacts.add(contact);
                            }
                        }
                        /**
                         * cards that uses special prefix
                         * */
                        else {
                            // In this branch entries containing '@' still reach allContacts, and
                            // nothing is added to nautaContacts.
                            if (!contact.phone.isEmpty()) {
                                if (contact.phone.startsWith(AppConfig.DEFAULT_COUNTRY_CODE)) {
                                    if (contact.phone.length() == 11 && contact.phone.charAt(3) == '5') {
                                        cubaContacts.add(contact);
                                    }

                                    allContacts.add(contact);
                                } else if (contact.phone.startsWith(AppConfig.DEFAULT_COUNTRY_CODE.replace("+", ""))) {

                                    if (contact.phone.length() == 8) {
                                        contact.phone = AppConfig.DEFAULT_COUNTRY_CODE + contact.phone;
                                        cubaContacts.add(contact);
                                    }
                                    else if (contact.phone.length() == 10 && contact.phone.charAt(2) == '5') {
                                        contact.phone = "+" + contact.phone;
                                        cubaContacts.add(contact);
                                    }

                                    allContacts.add(contact);
                                    // inferred contact
                                } else if ((contact.phone.startsWith("5") || contact.phone.startsWith("63")) && contact.phone.length() == 8) {
                                    contact.phone = AppConfig.DEFAULT_COUNTRY_CODE + contact.phone;
                                    cubaContacts.add(contact);
                                    allContacts.add(contact);
                                } else if (contact.phone.length() >= 4) {
                                    if (PhoneNumberUtils.isGlobalPhoneNumber(contact.phone)) {
                                        if (contact.phone.startsWith("00")) {
                                            contact.phone = "+" + contact.phone.replaceFirst("^0+(?!$)", "");
                                        }
                                        cubaContacts.add(contact);
                                        allContacts.add(contact);
                                    }
                                }
                            }
                        }
                    }
                    // Each per-contact cursor is closed inside the loop, so only two cursors are
                    // open at any moment.
                    contactCursor.close();
                }
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        // The read runs off the UI thread; the lists handed out before it are stale until now.
        runOnUiThread(this::onContactsReady);
    }

    /**
     * Never returns null, because a missing list is created on demand. The returned list is the
     * live shared one, so later adds show through it, but a later readContacts swaps in a new
     * object. RECHARGES and MESSAGES share cubaContacts, and HOME, CONTACTS and CALLS fall through
     * to allContacts.
     */
    public static List<Contact> getContacts(ContactsActivityBase.Section section) {
        switch (section) {
            case NAUTAS:
                if(nautaContacts == null)
                    nautaContacts = new ArrayList();

                return nautaContacts;
            case RECHARGES:
            case MESSAGES:
                if(cubaContacts == null)
                    cubaContacts = new ArrayList();

                return cubaContacts;
            default:
                if(allContacts == null)
                    allContacts = new ArrayList();

                return allContacts;
        }
    }

    /**
     * Empty hooks for subclasses. onContactsPermissionGranted runs before the queued read
     * finishes, so the lists may still be empty or hold old data when it is called.
     */
    void onContactsPermissionGranted() {
    }

    /**
     * Callback method that gets called on the UI thread when native contacts are ready.
     */
    public void onContactsReady() {
    }

    void onPermissionDenied() {

    }

    /**
     * Reads the contacts when returning from the app settings with the permission granted
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2001 is the request code showSettingsDialog uses. resultCode is ignored and the
        // permission itself is checked again. Here readContacts is queued through AsyncTask.
        if (requestCode == 2001) {

            // resultCode is not used; only the current permission state decides whether a read is
            // queued.
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                AsyncTask.execute(ContactsActivityBase.this::readContacts);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The permission flow starts on every creation. When the permission is already held, this
        // also triggers the read and the notification request.
        requestContactsPermission();
    }

    /**
     * handle the response of the contacts permission request
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // was the request for Contacts permission?
        if (requestCode == 1) {
            // asked for permission and got it
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Request code 1 matches the positive button of the dialog in
                // requestContactsPermission. An empty grantResults, which happens when the request
                // is cancelled, counts as a denial.
                permissionGranted = true;

                // get all contacts from phone
                AsyncTask.execute(ContactsActivityBase.this::readContacts);

                onContactsPermissionGranted();
            }
            // user rejected permission
            else {
                permissionGranted = false;
                onPermissionDenied();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers a permission granted outside this screen, such as from settings.
        // requestContactsPermission then sets the flag and queues a read. onContactsReady is
        // called right away, and again when that read finishes.
        if (!permissionGranted && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            // This call sets permissionGranted to true, so the branch runs at most once while the
            // permission stays granted.
            requestContactsPermission();
            onContactsReady();
        }
    }

    /**
     * Request contacts permission if it's not already granted
     **/
    public void requestContactsPermission() {
        // Without the permission: the dialog is shown unless it was declined before; after a
        // decline the contacts request is skipped and only the notification request runs. With the
        // permission, the notification request follows the read.
        if (!PermissionUtils.hasPermission(this, Manifest.permission.READ_CONTACTS)) {
            // Should we show an explanation?
            if (!contactsPermissionDeclined) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setTitle(R.string.Permissions_CONTACTS_TITLE);
                alertBuilder.setPositiveButton(R.string.Accept, (dialog, which) -> ContactsActivityBase.this.requestPermissions(
                        new String[]{Manifest.permission.READ_CONTACTS}, 1));
                alertBuilder.setNegativeButton(R.string.NotNow, (dialog, which) -> contactsPermissionDeclined = true);
                alertBuilder.setMessage(R.string.Permissions_CONTACTS_MESSAGE);
                alertBuilder.create().show();
            } else {
                requestNotificationPermission();
            }
        } else {
            permissionGranted = true;
            // The read is queued only when allContacts is missing or empty, so within one process
            // contacts are read once unless clearContacts empties the list.
            if (allContacts == null || allContacts.size() == 0) {
                AsyncTask.execute(ContactsActivityBase.this::readContacts);
            }

            requestNotificationPermission();
        }
    }

    /**
     * Request notification permission
     **/
    public void requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older devices
        // skip the request entirely.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            if (!PermissionUtils.hasPermission(this, Manifest.permission.POST_NOTIFICATIONS)) {
                // Should we show an explanation?
                if (!notificationPermissionDeclined) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                    alertBuilder.setTitle(R.string.Permissions_NOTIFICATION_TITLE);
                    alertBuilder.setPositiveButton(R.string.Accept, (dialog, which) -> ContactsActivityBase.this.requestPermissions(
                            new String[]{Manifest.permission.POST_NOTIFICATIONS}, 2));
                    alertBuilder.setNegativeButton(R.string.NotNow, (dialog, which) -> notificationPermissionDeclined = true);
                    alertBuilder.setMessage(R.string.Permissions_NOTIFICATION_MESSAGE);
                    alertBuilder.create().show();
                }
            }
        }
    }

    /**
     * Alerts user permission was denied and opens the app settings when the alert is dismissed
     **/
    public void showSettingsDialog() {
        // The settings screen opens on any dismissal, whether by OK, back or an outside tap. Its
        // return arrives in onActivityResult with request code 2001.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(R.string.Permissions_CONTACTS_TITLE);
        alertBuilder.setPositiveButton(android.R.string.ok, null);
        alertBuilder.setMessage(R.string.Permissions_CONTACTS_MESSAGE_2);
        alertBuilder.setOnDismissListener(dialog -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, 2001);
        });
        alertBuilder.show();
    }

    @Override
    void initViews() {
        super.initViews();

        final Intent intent = getIntent();

        // The extra must hold a Section value, because the cast fails on any other serializable.
        // Without the extra the section falls back to CONTACTS.
        if (intent.hasExtra(TYPE_EXTRA)) {
            section = (Section) intent.getSerializableExtra(TYPE_EXTRA);
        } else {
            section = ContactsActivityBase.Section.CONTACTS;
        }

        // Check if user want to open keyboard when next activity starts
        if (intent.hasExtra(OPEN_KEYBOARD_EXTRA)) {
            keyboardRequested = true;
        }
    }

    /**
     * getContacts maps each value to one of the three shared lists.
     */
    public enum Section {
        HOME, CONTACTS, RECHARGES, NAUTAS, CALLS, MESSAGES
    }
}
