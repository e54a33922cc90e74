/*
 * Stand-in for the device's contacts provider (com.android.contacts), which Robolectric doesn't
 * have: it holds raw contacts and their data rows (names, phone numbers) as a phone does, in an
 * in-memory SQLite database, takes them through insert (or applyBatch, as contacts apps write
 * them), answers the phone-number view (ContactsContract.CommonDataKinds.Phone.CONTENT_URI) with
 * each number's contact id and display name, and tells the contacts' observers of each change.
 * Tests register it with Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY).
 */
package contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

public class ContactsProvider extends ContentProvider {
    private static final String PHONES = "SELECT phone._id AS _id, phone.raw_contact_id AS contact_id, phone.data1 AS data1,"
            + " phone.data2 AS data2, name.data1 AS display_name, name.data1 AS sort_key FROM data phone"
            + " LEFT JOIN data name ON name.raw_contact_id = phone.raw_contact_id AND name.mimetype = '"
            + StructuredName.CONTENT_ITEM_TYPE + "' WHERE phone.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, account_name TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT)");
        return true;
    }

    /**
     * Rows of raw_contacts or data, by the URI's first path segment.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insertOrThrow(uri.getPathSegments().get(0), null, values);
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!uri.equals(Phone.CONTENT_URI)) throw new IllegalArgumentException("Not served: " + uri);
        return db.query("(" + PHONES + ")", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete " + uri);
    }
}
