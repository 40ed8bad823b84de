// Stands in for the phone's contacts provider (ContactsContract.AUTHORITY), part of the platform
// that Robolectric lacks. It keeps raw contacts and their data rows (name, phone) in an in-memory
// SQLite database; each raw contact is its own contact, and no contact has a photo.
package providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

public class PhoneContactsProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_type, account_name)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id, mimetype, data1, data2)");
        return true;
    }

    // RawContacts.CONTENT_URI and Data.CONTENT_URI end in their table's name. ContentProvider's
    // applyBatch resolves the data rows' back reference to the raw contact from the returned URI.
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(uri.getLastPathSegment(), "_id", values));
    }

    // Phone.CONTENT_URI: one row per phone number with its contact's id and name; the photo is
    // always null. Other URIs (such as a contact's photo) yield nothing.
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!Phone.CONTENT_URI.equals(uri)) {
            return null;
        }
        return db.query("(SELECT p.raw_contact_id AS contact_id, n.data1 AS display_name, p.data1 AS data1,"
                        + " NULL AS photo_thumb_uri FROM data p JOIN data n USING (raw_contact_id)"
                        + " WHERE p.mimetype = ? AND n.mimetype = ?)",
                projection, null, new String[]{Phone.CONTENT_ITEM_TYPE, StructuredName.CONTENT_ITEM_TYPE},
                null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
