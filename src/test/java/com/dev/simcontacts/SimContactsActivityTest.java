/*
 * Robolectric tests for the SIM contacts screen, covering list loading and sorting, search
 * highlighting, the per-row menu, multi-select through the action mode, permission handling, the
 * menu routes to other screens and the rate prompt counted over resumes. Contacts are seeded on
 * the SIM through TestHost before the activity is built. Every change the screen makes is checked
 * both in TestHost's SIM or phone data and in the rows shown. The static helpers here are also
 * used by AllContactsActivityTest, so changing them affects both.
 */
package com.dev.simcontacts;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dev.simcontacts.prefs.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.dev.simcontacts.TestHost.choose;
import static com.dev.simcontacts.TestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SimContactsActivityTest {

    private Application app;

    @Before
    public void setUp() {
        // Each test starts from TestHost's reset state; the application is kept for permissions
        // and preferences.
        app = TestHost.setUp();
    }

    /**
     * setup brings the activity to resumed, and idle lets the SIM load finish, so rows are in
     * place when start returns.
     */
    private static SIM_Contacts_Activity start() {
        SIM_Contacts_Activity activity = Robolectric.buildActivity(SIM_Contacts_Activity.class).setup().get();
        idle();
        return activity;
    }

    static ListView list(Activity activity) {
        return activity.findViewById(R.id.listView1);
    }

    static void confirm() {
        // Presses the positive button of the latest alert dialog and runs the work it posts, so
        // the effect of a confirmed delete can be checked right after.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Reads a text view inside visible row i; the returned text keeps its spans for
     * assertHighlighted.
     */
    static CharSequence text(ListView list, int i, int id) {
        return ((TextView) TestHost.row(list, i).findViewById(id)).getText();
    }

    /** Asserts that text is bold and in colour from start to end. */
    static void assertHighlighted(CharSequence text, int start, int end, int colour) {
        Spanned spanned = (Spanned) text;
        // Only the first bold span and the first colour span are checked; text with no such span
        // fails with an index error rather than an assertion.
        StyleSpan bold = spanned.getSpans(0, text.length(), StyleSpan.class)[0];
        ForegroundColorSpan fg = spanned.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals(colour, fg.getForegroundColor());
        // The four offsets are compared as one list, so a failure shows all of them at once.
        assertEquals(List.of(start, end, start, end), List.of(spanned.getSpanStart(bold), spanned.getSpanEnd(bold),
                spanned.getSpanStart(fg), spanned.getSpanEnd(fg)));
    }

    @Test
    public void loadsSimSortedByNameCountedInHintOrShowsEmptyText() {
        // With an empty SIM the empty-state text is visible.
        assertEquals(View.VISIBLE, start().findViewById(R.id.textView1).getVisibility());

        TestHost.addSimContact("bob", "222");
        TestHost.addSimContact("Carl", "333");
        TestHost.addSimContact("alice", "111");
        SIM_Contacts_Activity activity = start();
        assertEquals("SIM Contacts", activity.getTitle().toString());
        // Sorting ignores case, so alice and bob come before Carl.
        assertEquals(List.of("alice:111", "bob:222", "Carl:333"), TestHost.rows(list(activity)));
        assertEquals("Search from 3 contacts", ((EditText) activity.findViewById(R.id.editText1)).getHint().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.fabKeypadShow).getVisibility());
    }

    @Test
    public void searchMatchesNameOrNumberInBoldAccentColour() {
        PreferenceHelper.putInt(app, "pref_selected_app_color", 0xFF123456);
        TestHost.addSimContact("Anna Bell", "5550100");
        TestHost.addSimContact("Tom", "0123");
        SIM_Contacts_Activity activity = start();
        EditText search = activity.findViewById(R.id.editText1);

        // Matching ignores case: BEL finds Bell at index 5 to 8 of Anna Bell.
        search.setText("BEL");
        assertEquals(List.of("Anna Bell:5550100"), TestHost.rows(list(activity)));
        assertHighlighted(text(list(activity), 0, R.id.textView1), 5, 8, 0xFF123456);

        search.setText("01");
        // "01" occurs in both numbers, at index 3 of 5550100 and index 0 of 0123, so both rows
        // stay in name order.
        assertEquals(List.of("Anna Bell:5550100", "Tom:0123"), TestHost.rows(list(activity)));
        assertHighlighted(text(list(activity), 0, R.id.TextView01), 3, 5, 0xFF123456);
    }

    @Test
    public void callAsksCallPhoneFirstAndMessageOpensSms() {
        // CALL_PHONE is denied before the screen is built, so choosing call must ask for it first.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        TestHost.addSimContact("Ann", "555");
        SIM_Contacts_Activity activity = start();
        ShadowActivity shadow = shadowOf(activity);

        choose(list(activity), 0, 0);
        // Robolectric records a permission request as a started activity. Nothing else is started,
        // so no call goes out before permission is granted.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());
        assertNull(shadow.getNextStartedActivity());
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.CALL_PHONE), List.of(asked.requestedPermissions));
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Delivering the granted result with the same request code makes the screen place the call
        // it held back.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555", call.getDataString());

        choose(list(activity), 0, 1);
        // Messaging needs no permission and opens an sms: URI for the number.
        Intent sms = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:555", sms.getDataString());
    }

    @Test
    public void editRefusesBlankNameOrNumberThenSavesToSimAndReloads() {
        TestHost.addSimContact("Ann", "555");
        SIM_Contacts_Activity activity = start();
        // Option 2 opens the edit dialog filled with the row's name and number.
        choose(list(activity), 0, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.editText1);
        EditText number = dialog.findViewById(R.id.EditText01);
        View save = dialog.findViewById(R.id.TextViewSave);
        assertEquals("Ann:555", name.getText() + ":" + number.getText());

        name.setText("");
        // A blank field is refused with a toast and the dialog stays open; the SIM keeps the old
        // entry until both fields are filled.
        save.performClick();
        assertEquals("Name can not be blank.", ShadowToast.getTextOfLatestToast());
        name.setText("Anne");
        number.setText("");
        save.performClick();
        assertEquals("Number can not be blank.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Ann:555"), TestHost.simContacts());
        assertTrue(dialog.isShowing());

        number.setText("777");
        save.performClick();
        // After a valid save the SIM is written, the dialog closes and the list is reloaded from
        // the SIM.
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("Anne:777"), TestHost.simContacts());
        assertEquals(List.of("Anne:777"), TestHost.rows(list(activity)));
    }

    @Test
    public void deleteAfterConfirmAndCopyToDevice() throws Exception {
        TestHost.addSimContact("Ann", "555");
        TestHost.addSimContact("Bob", "666");
        SIM_Contacts_Activity activity = start();

        // Option 4 on row 1 copies Bob to the device contacts and leaves his SIM entry in place.
        choose(list(activity), 1, 4);
        assertEquals("Contact successfully copied to device", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Bob:666"), TestHost.phoneContacts());

        // Option 3 deletes Ann only once the confirm dialog is accepted.
        choose(list(activity), 0, 3);
        confirm();
        assertEquals(List.of("Bob:666"), TestHost.simContacts());
        assertEquals(List.of("Bob:666"), TestHost.rows(list(activity)));
    }

    @Test
    public void reloadKeepsTheListInStepAndTakesASearchTypedMeanwhile() {
        TestHost.addSimContact("Ann", "555");
        TestHost.addSimContact("Bob", "666");
        SIM_Contacts_Activity activity = start();
        ListView list = list(activity);
        // Cid is added after the first load, so only a reload can show it.
        TestHost.addSimContact("Cid", "777");
        List<Runnable> background = TestHost.holdBackground();

        choose(list, 0, 3);
        confirm(); // deletes Ann and starts the reload
        // assertInStep is checked while the reload is held and again right after it runs, before
        // idle.
        TestHost.assertInStep(list);
        ((EditText) activity.findViewById(R.id.editText1)).setText("b");
        // The search is typed before the held reload runs. The final rows show it applied to the
        // reloaded data, where the newly loaded Cid does not match b.
        background.remove(0).run();
        TestHost.assertInStep(list);
        idle();
        assertEquals(List.of("Bob:666"), TestHost.rows(list));
    }

    @Test
    public void selectAllUnselectAllThenDeleteSelected() {
        TestHost.addSimContact("Ann", "555");
        TestHost.addSimContact("Bob", "666");
        TestHost.addSimContact("Cid", "777");
        SIM_Contacts_Activity activity = start();
        ListView list = list(activity);

        list.setItemChecked(0, true);
        ActionMode mode = TestHost.actionMode(list);
        // Checking a row starts the action mode, whose subtitle counts the selection.
        assertEquals("1 item selected", mode.getSubtitle());
        mode.getMenu().performIdentifierAction(R.id.check_all, 0);
        assertEquals("3 items selected", mode.getSubtitle());
        // Select all when every row is already selected clears the selection and ends the action
        // mode.
        mode.getMenu().performIdentifierAction(R.id.check_all, 0);
        assertNull(TestHost.actionMode(list));

        list.setItemChecked(1, true);
        list.setItemChecked(2, true);
        // Delete acts on rows 1 and 2 after confirmation, then the list reloads and the action
        // mode is gone.
        TestHost.actionMode(list).getMenu().performIdentifierAction(R.id.action_delete, 0);
        confirm();
        assertEquals(List.of("Ann:555"), TestHost.simContacts());
        assertEquals(List.of("Ann:555"), TestHost.rows(list));
        assertNull(TestHost.actionMode(list));
    }

    @Test
    public void selectAllOnFilteredListCopiesOnlyThoseToDevice() throws Exception {
        TestHost.addSimContact("Ann", "555");
        TestHost.addSimContact("Bob", "666");
        TestHost.addSimContact("Dan", "777");
        SIM_Contacts_Activity activity = start();
        ListView list = list(activity);
        ((EditText) activity.findViewById(R.id.editText1)).setText("n");

        // "n" occurs in Ann and Dan only, so select all takes the two visible rows and leaves Bob
        // out.
        list.setItemChecked(0, true);
        ActionMode mode = TestHost.actionMode(list);
        mode.getMenu().performIdentifierAction(R.id.check_all, 0);
        mode.getMenu().performIdentifierAction(R.id.action_copy_to_device, 0);
        idle();
        assertEquals("2 contacts successfully copied to device", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Ann:555", "Dan:777"), TestHost.phoneContacts());
        assertNull(TestHost.actionMode(list));
    }

    @Test
    public void menuOpensSettingsAndDeviceContactsThenReloadsOnReturn() {
        SIM_Contacts_Activity activity = start();
        ShadowActivity shadow = shadowOf(activity);

        shadow.clickMenuItem(R.id.action_settings);
        assertEquals(Settings_Activity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        shadow.clickMenuItem(R.id.action_device_contacts);
        ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
        assertEquals(All_Contacts_Activity.class.getName(), forResult.intent.getComponent().getClassName());
        // Device contacts are opened for a result with request code 111.
        assertEquals(111, forResult.requestCode);

        TestHost.addSimContact("Ann", "555");
        // A RESULT_OK result makes the screen reload the SIM, which picks up Ann added meanwhile.
        shadow.receiveResult(forResult.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(List.of("Ann:555"), TestHost.rows(list(activity)));
    }

    /** Resumes the screen again and returns the rate dialog when one was shown. */
    private static Dialog resume(ActivityController<SIM_Contacts_Activity> controller) {
        // Dialogs are compared by identity, so a dialog shown before this resume is not reported
        // again.
        Dialog before = ShadowDialog.getLatestDialog();
        controller.pause().resume();
        idle();
        Dialog latest = ShadowDialog.getLatestDialog();
        // Returns null when no new dialog appeared or when it has already closed.
        return latest != before && latest.isShowing() ? latest : null;
    }

    @Test
    public void ratePromptOnEveryTenthResumeLaterRepeatsNeverStops() {
        ActivityController<SIM_Contacts_Activity> controller = Robolectric.buildActivity(SIM_Contacts_Activity.class).setup();
        // The controller's setup counts as the first resume, so resumes 2 to 9 show nothing and
        // the tenth shows the prompt.
        for (int i = 2; i <= 9; i++) {
            assertNull(resume(controller));
        }
        Dialog prompt = resume(controller);
        // textView2 closes the prompt without stopping it: nine more resumes stay quiet and the
        // next one prompts again.
        prompt.findViewById(R.id.textView2).performClick();
        assertFalse(prompt.isShowing());

        for (int i = 1; i <= 9; i++) {
            assertNull(resume(controller));
        }
        // TextView03 stops the prompt, so none of the following 25 resumes shows it.
        resume(controller).findViewById(R.id.TextView03).performClick();
        for (int i = 1; i <= 25; i++) {
            assertNull(resume(controller));
        }
    }

    @Test
    public void rateOpensTheStore() {
        // A stored count of 9 makes the resume inside start the tenth, so the prompt appears at
        // once.
        PreferenceHelper.putInt(app, "rate_app_count", 9);
        SIM_Contacts_Activity activity = start();
        ShadowDialog.getLatestDialog().findViewById(R.id.TextView02).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        assertEquals("RATED", PreferenceHelper.getString(app, "rate_app", ""));

        // Without a store app the store's web page opens.
        PreferenceHelper.putString(app, "rate_app", "LATER");
        // The state is set back to LATER and the count to 9 so the prompt appears again for the
        // browser case.
        PreferenceHelper.putInt(app, "rate_app_count", 9);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
        TestHost.onlyBrowserFor(web);
        activity = start();
        ShadowDialog.getLatestDialog().findViewById(R.id.TextView02).performClick();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void refusedContactsPermissionClosesWithToast() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        SIM_Contacts_Activity activity = start();
        // READ_CONTACTS is requested with code 1; refusing it finishes the screen and explains why
        // in a toast.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
        assertEquals("SIM Contacts needs READ_CONTACTS permission to read SIM Contacts", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_CONTACTS);
        activity = start();
        // With reading granted, WRITE_CONTACTS is requested next with code 2, and refusing it also
        // closes the screen.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
        assertEquals("SIM Contacts needs WRITE_CONTACTS permission to edit or delete contacts", ShadowToast.getTextOfLatestToast());
    }
}
