/*
 * Robolectric tests for the device-contacts screen. Each test seeds phone contacts through
 * TestHost, builds All_Contacts_Activity, lets queued work finish with idle, and reads rows back
 * as name:number strings. Searching is done by setting text in the search field. Row menus are
 * opened with choose, given a row and an option index, and multi-select goes through the list's
 * action mode. The list, text and highlight helpers come from SimContactsActivityTest, and the SIM
 * side is read back with TestHost.simContacts.
 */
package com.dev.simcontacts;

import android.content.Intent;
import android.view.ActionMode;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.dev.simcontacts.prefs.PreferenceHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import providers.SimCardProvider;

import static com.dev.simcontacts.SimContactsActivityTest.assertHighlighted;
import static com.dev.simcontacts.TestHost.choose;
import static com.dev.simcontacts.TestHost.idle;
import static com.dev.simcontacts.SimContactsActivityTest.list;
import static com.dev.simcontacts.SimContactsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AllContactsActivityTest {

    @Before
    public void setUp() throws Exception {
        // TestHost.setUp runs first so each test starts from its reset state. The second Bob:333
        // repeats the same name and number, so the screen is expected to show three rows, not
        // four.
        TestHost.setUp();
        TestHost.addPhoneContact("zed", "111");
        TestHost.addPhoneContact("Bob", "333");
        TestHost.addPhoneContact("Amy", "5550100");
        TestHost.addPhoneContact("Bob", "333");
    }

    /**
     * Building with setup takes the activity through create, start and resume; idle then lets the
     * contact load finish so rows exist before the test reads them.
     */
    private static All_Contacts_Activity start() {
        All_Contacts_Activity activity = Robolectric.buildActivity(All_Contacts_Activity.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void loadsOneRowPerNumberSortedByNameWithIconInContactColour() {
        All_Contacts_Activity activity = start();
        assertEquals("Device contacts", activity.getTitle().toString());
        // Order is by name ignoring case, so lower-case zed comes after Bob. The duplicate Bob
        // appears once, which is why the hint counts 3.
        assertEquals(List.of("Amy:5550100", "Bob:333", "zed:111"), TestHost.rows(list(activity)));
        assertEquals("Search from 3 contacts", ((EditText) activity.findViewById(R.id.editText1)).getHint().toString());
        CircleImageView first = TestHost.row(list(activity), 0).findViewById(R.id.imageViewIcon);
        CircleImageView second = TestHost.row(list(activity), 1).findViewById(R.id.imageViewIcon);
        // Border and fill of the round icon share one colour, and two different contacts get
        // different colours.
        assertEquals(first.getBorderColor(), first.getCircleBackgroundColor());
        assertNotEquals(first.getCircleBackgroundColor(), second.getCircleBackgroundColor());
    }

    @Test
    public void searchMatchesNameOrNumberInBoldAccentColour() {
        // The accent colour is read from this preference, so it is written before the screen is
        // built.
        PreferenceHelper.putInt(RuntimeEnvironment.getApplication(), "pref_selected_app_color", 0xFF654321);
        All_Contacts_Activity activity = start();
        EditText search = activity.findViewById(R.id.editText1);

        search.setText("o");
        // "o" occurs only in Bob, so the match span covers index 1 to 2 of the name.
        assertEquals(List.of("Bob:333"), TestHost.rows(list(activity)));
        assertHighlighted(text(list(activity), 0, R.id.textView1), 1, 2, 0xFF654321);
        search.setText("01");
        // "01" is in no name; in 5550100 it starts at index 3, so the span on the number field
        // runs from 3 to 5.
        assertEquals(List.of("Amy:5550100"), TestHost.rows(list(activity)));
        assertHighlighted(text(list(activity), 0, R.id.TextView01), 3, 5, 0xFF654321);
    }

    @Test
    public void tapCallsMessagesAndCopiesToSim() {
        All_Contacts_Activity activity = start();

        // choose takes the row and the menu option: row 2 is zed, and options 0, 1 and 2 are call,
        // message and copy to SIM.
        choose(list(activity), 2, 0);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:111", call.getAction() + " " + call.getDataString());
        choose(list(activity), 2, 1);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " sms:111", sms.getAction() + " " + sms.getDataString());

        choose(list(activity), 2, 2);
        assertEquals("Successfully saved contact to SIM card", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("zed:111"), TestHost.simContacts());
    }

    @Test
    public void searchTypedWhileLoadingAppliesToTheLoadedList() {
        // holdBackground keeps background tasks in the returned list instead of running them, so
        // the search below is typed before any contact is loaded.
        List<Runnable> background = TestHost.holdBackground();
        All_Contacts_Activity activity = Robolectric.buildActivity(All_Contacts_Activity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editText1)).setText("b");
        // Running the held load and then idling shows that the filter typed earlier is applied to
        // the loaded rows. The hint still counts every contact, not just the matches.
        background.remove(0).run();
        idle();
        assertEquals(List.of("Bob:333"), TestHost.rows(list(activity)));
        assertEquals("Search from 3 contacts", ((EditText) activity.findViewById(R.id.editText1)).getHint().toString());
    }

    @Test
    public void aFullSimRefusesCopiesAndSaysSo() {
        // The SIM is filled up to the provider's capacity so any further write fails.
        for (int i = 0; i < SimCardProvider.CAPACITY; i++) TestHost.addSimContact("S" + i, "9" + i);
        All_Contacts_Activity activity = start();
        choose(list(activity), 2, 2);
        assertEquals("Error saving contact to SIM card", ShadowToast.getTextOfLatestToast());

        list(activity).setItemChecked(0, true);
        TestHost.actionMode(list(activity)).getMenu().performIdentifierAction(R.id.action_save, 0);
        idle();
        // The bulk save reports a count of zero rather than the error text used for a single copy.
        assertEquals("Successfully saved 0 contacts", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectAllOnFilteredListSavesThemToSimAndCloses() {
        All_Contacts_Activity activity = start();
        ListView list = list(activity);
        ((EditText) activity.findViewById(R.id.editText1)).setText("1");

        // "1" occurs in 111 and 5550100 but not in 333, so select all picks the two visible rows.
        // The action mode only exists once a first row is checked.
        list.setItemChecked(0, true);
        ActionMode mode = TestHost.actionMode(list);
        mode.getMenu().performIdentifierAction(R.id.check_all, 0);
        assertEquals("2 items selected", mode.getSubtitle());
        mode.getMenu().performIdentifierAction(R.id.action_save, 0);
        idle();
        assertEquals("Successfully saved 2 contacts", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Amy:5550100", "zed:111"), TestHost.simContacts());
        // A successful bulk save closes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void selectionHoldsAcrossSearchAndSavesEachContactOnce() {
        All_Contacts_Activity activity = start();
        ListView list = list(activity);
        // The selection is made before filtering, so index 1 is Bob in the unfiltered order.
        list.setItemChecked(1, true); // Bob
        ActionMode mode = TestHost.actionMode(list);

        ((EditText) activity.findViewById(R.id.editText1)).setText("bob");
        // After filtering to bob the single row still shows as checked; the duplicate Bob number
        // gives only one row.
        assertTrue(((CheckBox) TestHost.row(list, 0).findViewById(R.id.checkBox1)).isChecked());
        // A click on the row toggles its check: the first click clears the selection so no
        // subtitle is shown, and the second restores one item.
        list.performItemClick(TestHost.row(list, 0), 0, 0);
        assertNull(mode.getSubtitle());
        list.performItemClick(TestHost.row(list, 0), 0, 0);
        assertEquals("1 item selected", mode.getSubtitle());
        mode.getMenu().performIdentifierAction(R.id.action_save, 0);
        idle();
        // Bob is written once even though the device holds two Bob:333 entries.
        assertEquals(List.of("Bob:333"), TestHost.simContacts());
    }

    @Test
    public void saveWithNothingSelectedOnlyToasts() {
        All_Contacts_Activity activity = start();
        ListView list = list(activity);

        // Amy is checked, then the filter hides every row. Select all on the empty list leaves
        // nothing to save, so only the toast appears and the screen stays open.
        list.setItemChecked(0, true);
        ((EditText) activity.findViewById(R.id.editText1)).setText("nobody");
        ActionMode mode = TestHost.actionMode(list);
        mode.getMenu().performIdentifierAction(R.id.check_all, 0);
        mode.getMenu().performIdentifierAction(R.id.action_save, 0);
        idle();
        assertEquals("Please select contacts", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), TestHost.simContacts());
        assertFalse(activity.isFinishing());
    }
}
