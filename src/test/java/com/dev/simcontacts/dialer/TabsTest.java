/*
 * Covers MainActivity's SIM and Device tabs under Robolectric. Setup stores Bob and Anna on the
 * SIM, in that order, and Carl on the phone, starts the activity and sorts the tab fragments under
 * mainframe into the two lists. Tests act through the shared search box, the contact menus opened
 * by TestHost.choose, the selection mode that setItemChecked starts, the row buttons and the
 * pager. They check the stored contacts, the rows each tab shows, and that work held back by
 * holdBackground leaves both lists in step.
 */
package com.dev.simcontacts.dialer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dev.simcontacts.MainActivity;
import com.dev.simcontacts.R;
import com.dev.simcontacts.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import providers.SimCardProvider;

import static com.dev.simcontacts.TestHost.choose;
import static com.dev.simcontacts.TestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's tabs: SIM and Device lists over the shared search box. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    private MainActivity activity;
    private ListView simList, deviceList;

    @Before
    public void start() throws Exception {
        TestHost.setUp();
        TestHost.addSimContact("Bob", "222");
        TestHost.addSimContact("Anna", "111");
        TestHost.addPhoneContact("Carl", "333");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        Fragment main = activity.getSupportFragmentManager().findFragmentById(R.id.mainframe);
        // Any tab that is not the SIM fragment is taken to be the Device tab.
        for (Fragment tab : main.getChildFragmentManager().getFragments()) {
            ListView list = tab.getView().findViewById(R.id.listView1);
            if (tab instanceof SimContactsFragment) simList = list;
            else deviceList = list;
        }
    }

    @Test
    public void tabsListSimAndPhoneContactsAndShareTheSearchBox() {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals("SIM", tabs.getTabAt(0).getText().toString());
        assertEquals("Device", tabs.getTabAt(1).getText().toString());
        // The SIM tab sorts by name (Anna, Bob) while the SIM keeps Bob before Anna.
        assertEquals(Arrays.asList("Anna:111", "Bob:222"), TestHost.rows(simList));
        assertEquals(Arrays.asList("Carl:333"), TestHost.rows(deviceList));
        EditText search = activity.getSearchBox();
        // The hint counts the open tab's contacts: 2 on the SIM tab, and 1 on the Device tab.
        assertEquals("Search from 2 contacts", search.getHint().toString());
        for (ListView list : Arrays.asList(simList, deviceList)) { // each tab's own search field is hidden
            // Two parents up from a list is the tab's layout, which holds its own search field.
            assertEquals(View.GONE, ((View) list.getParent().getParent()).findViewById(R.id.editText1).getVisibility());
        }

        // Lower-case "ann" matches Anna, and Carl does not match it, so the Device list empties.
        search.setText("ann");
        assertEquals(Arrays.asList("Anna:111"), TestHost.rows(simList));
        assertEquals(0, deviceList.getCount());
    }

    @Test
    public void simTabEditsAndDeletesContacts() {
        // The SIM menu's items are 0 Edit, 1 Delete and 2 Copy to device.
        choose(simList, 0, 0); // Anna: Edit contact
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editText1)).setText("Ann");
        edit.findViewById(R.id.TextViewSave).performClick();
        idle();
        // Anna renamed Ann keeps her second place on the SIM; sorted, the rows become Ann, Bob, so
        // index 1 below is Bob.
        assertEquals(Arrays.asList("Bob:222", "Ann:111"), TestHost.simContacts());

        choose(simList, 1, 1); // Bob: Delete
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Ann:111"), TestHost.simContacts());
        assertEquals(Arrays.asList("Ann:111"), TestHost.rows(simList));
    }

    @Test
    public void simTabCopyToDeviceRefreshesDeviceTab() {
        choose(simList, 1, 2); // Bob: Copy to device
        assertEquals("Contact successfully copied to device", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Bob:222", "Carl:333"), TestHost.phoneContacts());
        assertEquals(Arrays.asList("Bob:222", "Carl:333"), TestHost.rows(deviceList));
    }

    @Test
    public void deviceTabCopyToSimRefreshesSimTab() {
        // The Device menu's items are 0 Copy to SIM and 1 Details; the copy goes to the end of the
        // SIM.
        choose(deviceList, 0, 0); // Carl: Copy to SIM
        assertEquals(Arrays.asList("Bob:222", "Anna:111", "Carl:333"), TestHost.simContacts());
        assertEquals(Arrays.asList("Anna:111", "Bob:222", "Carl:333"), TestHost.rows(simList));
    }

    @Test
    public void reloadsKeepBothListsInStepAndTakeASearchTypedMeanwhile() throws Exception {
        // These are added without the lists being told; the broadcasts below make both tabs
        // reload.
        TestHost.addSimContact("Cid", "444");
        TestHost.addPhoneContact("Dan", "555");
        List<Runnable> background = TestHost.holdBackground();
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent("refreshSIMContacts"));
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent("refreshDeviceContacts"));
        TestHost.assertInStep(simList);
        // Typed while both reloads are held; once they run, SIM shows only Anna (not Bob or Cid)
        // and Device shows only Dan (not Carl).
        activity.getSearchBox().setText("an");
        for (Runnable work : background) work.run();
        TestHost.assertInStep(simList);
        TestHost.assertInStep(deviceList);
        idle();
        assertEquals(Arrays.asList("Anna:111"), TestHost.rows(simList));
        assertEquals(Arrays.asList("Dan:555"), TestHost.rows(deviceList));
    }

    @Test
    public void deviceTabSaysSoWhenTheSimIsFull() {
        // Setup already stored two SIM contacts, so starting at 2 fills the SIM to CAPACITY.
        for (int i = 2; i < SimCardProvider.CAPACITY; i++) TestHost.addSimContact("S" + i, "9" + i);
        choose(deviceList, 0, 0); // Carl: Copy to SIM
        assertEquals("Error saving contact to SIM card", ShadowToast.getTextOfLatestToast());

        deviceList.setItemChecked(0, true);
        // On the Device tab, action_save copies the selected contacts to the SIM; with none
        // fitting, the count is 0.
        TestHost.actionMode(deviceList).getMenu().performIdentifierAction(R.id.action_save, 0);
        idle();
        assertEquals("Successfully saved 0 contacts", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void simTabMultiSelectDeletes() {
        simList.setItemChecked(0, true);
        simList.setItemChecked(1, true);
        ActionMode mode = TestHost.actionMode(simList);
        mode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation counts the checked contacts.
        assertEquals("Are you sure you want to delete 2 contacts?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(TestHost.simContacts().isEmpty());
        assertEquals(0, simList.getCount());
        // The selection mode ends once the delete is done.
        assertNull(TestHost.actionMode(simList));
    }

    @Test
    public void multiSelectCopiesSimToDeviceAndDeviceToSim() {
        simList.setItemChecked(0, true);
        // Index 0 of the SIM tab is Anna; on the Device tab she sorts before Carl, so index 1
        // below is Carl.
        TestHost.actionMode(simList).getMenu().performIdentifierAction(R.id.action_copy_to_device, 0);
        idle();
        assertEquals("1 contacts successfully copied to device", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Anna:111", "Carl:333"), TestHost.rows(deviceList));

        deviceList.setItemChecked(1, true);
        TestHost.actionMode(deviceList).getMenu().performIdentifierAction(R.id.action_save, 0);
        idle();
        assertEquals("Successfully saved 1 contacts", ShadowToast.getTextOfLatestToast());
        // Carl goes to the end of the SIM.
        assertEquals(Arrays.asList("Bob:222", "Anna:111", "Carl:333"), TestHost.simContacts());
        assertEquals(Arrays.asList("Anna:111", "Bob:222", "Carl:333"), TestHost.rows(simList));
        assertNull(TestHost.actionMode(deviceList));
    }

    @Test
    public void rowButtonsCallAndMessageAndDetailsOpensTheContact() {
        // Row 1 of the SIM tab is Bob (222); row 0 of the Device tab is Carl (333).
        TestHost.row(simList, 1).findViewById(R.id.imageViewCall).performClick();
        assertEquals("tel:222", shadowOf(activity).getNextStartedActivity().getDataString());
        TestHost.row(deviceList, 0).findViewById(R.id.imageViewSMS).performClick();
        assertEquals("sms:333", shadowOf(activity).getNextStartedActivity().getDataString());

        choose(deviceList, 0, 1); // Carl: Details
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, details.getAction());
        // removeId strips the trailing contact id, leaving the base contacts URI.
        assertEquals(ContactsContract.Contacts.CONTENT_URI, ContentUris.removeId(details.getData()));
    }

    @Test
    public void searchHintFollowsTabAndLeavingEndsSelection() {
        simList.setItemChecked(0, true);
        assertNotNull(TestHost.actionMode(simList));

        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        idle();
        assertEquals("Search from 1 contacts", activity.getSearchBox().getHint().toString());
        // Leaving the SIM tab ends its selection mode and clears its checked rows.
        assertNull(TestHost.actionMode(simList));
        assertEquals(0, simList.getCheckedItemCount());

        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(0);
        idle();
        assertEquals("Search from 2 contacts", activity.getSearchBox().getHint().toString());
    }
}
