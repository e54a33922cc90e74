/*
 * Stand-in for the phone's contacts provider (none under Robolectric), as a phone holds it: one
 * phone row per number, with the contact's name. A test registers it with install().
 */
package com.obmemex.clubsim;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

public class PhoneContacts extends ContentProvider {
    /** Row id, display name, number as typed into the phone. */
    static final String[][] PHONES = {{"11", "Chris Lee", "+852 6123 4567"}, {"12", "Dora Ho", "6234\u00A05678"}, {"13", "Office", "2345 6789"}};

    public static void install() {
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    /** What the contacts app hands back when the user picks the phone row. */
    public static Uri picked(int row) {
        return ContentUris.withAppendedId(Phone.CONTENT_URI, Long.parseLong(PHONES[row][0]));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER});
        for (String[] phone : PHONES)
            if (uri.equals(Phone.CONTENT_URI) || phone[0].equals(uri.getLastPathSegment())) cursor.addRow(phone);
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return Phone.CONTENT_ITEM_TYPE;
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
