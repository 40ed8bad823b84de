// Stands in for the SIM card: the phone's content://icc/adn provider, which lists, adds, changes
// and removes the name and number entries stored on the SIM. Entries live in memory for as long
// as the provider does. Like a real card it holds a fixed number of entries: an insert into a full
// card is refused with a null result.
package providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimCardProvider extends ContentProvider {

    public static final int CAPACITY = 250;

    // Each entry is {_id, name, number}.
    private final ArrayList<String[]> entries = new ArrayList<>();
    private long lastId;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "name", "number"});
        for (String[] entry : entries) {
            cursor.addRow(entry);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (entries.size() == CAPACITY) {
            return null;
        }
        entries.add(new String[]{String.valueOf(++lastId), values.getAsString("tag"), values.getAsString("number")});
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, lastId);
    }

    // Changes the entry with the old name and number ("tag", "number") to "newTag", "newNumber".
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] entry = find(values.getAsString("tag"), values.getAsString("number"));
        if (entry == null) {
            return 0;
        }
        entry[1] = values.getAsString("newTag");
        entry[2] = values.getAsString("newNumber");
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
    }

    // The where string is tag='NAME' AND number='NUMBER'; quotes inside the name are kept.
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Matcher where = Pattern.compile("tag='(.*)' AND number='(.*)'").matcher(selection);
        String[] entry = where.matches() ? find(where.group(1), where.group(2)) : null;
        if (entry == null) {
            return 0;
        }
        entries.remove(entry);
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private String[] find(String name, String number) {
        for (String[] entry : entries) {
            if (entry[1].equals(name) && entry[2].equals(number)) {
                return entry;
            }
        }
        return null;
    }
}
