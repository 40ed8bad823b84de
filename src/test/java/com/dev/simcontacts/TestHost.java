package com.dev.simcontacts;

import android.Manifest;
import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.util.concurrent.MoreExecutors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import providers.PhoneContactsProvider;
import providers.SimCardProvider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's side, as a phone would be: the SIM card and the phone's contacts in place, the app's
 * permissions granted, and AsyncTasks run where they are started.
 */
public class TestHost {

    public static final Uri SIM = Uri.parse("content://icc/adn");

    public static final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS};

    public static Application setUp() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(SimCardProvider.class, "icc");
        Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(PERMISSIONS);
        ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
        return app;
    }

    public static void addSimContact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put("tag", name);
        values.put("number", number);
        RuntimeEnvironment.getApplication().getContentResolver().insert(SIM, values);
    }

    public static void addPhoneContact(String name, String number) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, name).build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, number).build());
        RuntimeEnvironment.getApplication().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
    }

    /** The SIM's entries as "name:number", in the SIM's order. */
    public static List<String> simContacts() {
        return read(SIM, "name", "number");
    }

    /** The phone's numbers as "name:number", sorted by name. */
    public static List<String> phoneContacts() {
        return read(Phone.CONTENT_URI, Phone.DISPLAY_NAME, Phone.NUMBER);
    }

    private static List<String> read(Uri uri, String nameColumn, String numberColumn) {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[]{nameColumn, numberColumn}, null, null, nameColumn + " COLLATE NOCASE ASC")) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(cursor.getColumnIndex(nameColumn)) + ":" + cursor.getString(cursor.getColumnIndex(numberColumn)));
            }
        }
        return rows;
    }

    /** Row i of a contacts list as its adapter draws it. */
    public static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** The rows a contacts list shows, as "name:number". */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            rows.add(((TextView) row.findViewById(R.id.textView1)).getText() + ":" + ((TextView) row.findViewById(R.id.TextView01)).getText());
        }
        return rows;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From now on AsyncTasks wait in the returned list, as on a busy worker thread, until run. */
    public static List<Runnable> holdBackground() {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /** A ListView throws when it lays out rows while its adapter's count is not the one it was told. */
    public static void assertInStep(ListView list) {
        assertEquals(list.getCount(), list.getAdapter().getCount());
    }

    /** Makes starting an activity fail unless something handles it, with a browser for this intent. */
    public static void onlyBrowserFor(Intent web) {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
    }

    /** Taps row i of a contacts list and picks an item of the contact's menu. */
    public static void choose(ListView list, int i, int item) {
        list.performItemClick(row(list, i), i, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    /** The selection mode a long press (setItemChecked) started on a list, or null. */
    public static ActionMode actionMode(ListView list) {
        return ReflectionHelpers.getField(list, "mChoiceActionMode");
    }
}
