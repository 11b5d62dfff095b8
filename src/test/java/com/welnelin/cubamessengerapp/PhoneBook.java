package com.welnelin.cubamessengerapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's phone book as the contacts provider answers the app: ContactsContract.Contacts
 * (contact ids by name), ContactsContract.Data rows of one contact, and the row a contact picker
 * returns (content://com.android.contacts/data/phones/ROW). Each entry is one Data row.
 */
public class PhoneBook extends ContentProvider {

    private static final String[] COLUMNS = {ContactsContract.Data._ID, ContactsContract.Data.CONTACT_ID,
            ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.DATA1, ContactsContract.Data.PHOTO_URI};
    private static final List<Object[]> rows = new ArrayList<>();

    /** Installs the provider with entries {contact id, name, number or e-mail}; a row's id is its position + 1. */
    public static void install(String[]... entries) {
        rows.clear();
        for (String[] entry : entries) {
            rows.add(new Object[] {rows.size() + 1, entry[0], entry[1], entry[2], null});
        }
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    /** The Uri a contact picker hands back for the row of that number or e-mail. */
    public static Uri pick(String value) {
        for (Object[] row : rows) {
            if (row[3].equals(value)) {
                return Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, row[0].toString());
            }
        }
        throw new IllegalArgumentException(value);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (uri.getPathSegments().get(0).equals("contacts")) {
            MatrixCursor contacts = new MatrixCursor(new String[] {ContactsContract.Contacts._ID});
            rows.stream().sorted((a, b) -> a[2].toString().compareTo(b[2].toString()))
                    .map(row -> row[1]).distinct().forEach(id -> contacts.addRow(new Object[] {id}));
            return contacts;
        }
        String rowId = uri.getLastPathSegment().matches("\\d+") ? uri.getLastPathSegment() : null;
        MatrixCursor data = new MatrixCursor(COLUMNS);
        for (Object[] row : rows) {
            if (rowId != null ? row[0].toString().equals(rowId) : args == null || row[1].equals(args[0])) {
                data.addRow(row);
            }
        }
        return data;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
