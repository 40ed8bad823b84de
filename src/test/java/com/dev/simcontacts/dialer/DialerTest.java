/*
 * Drives MainActivity's dialer under Robolectric. Setup stores three SIM contacts, starts the
 * activity, taps the keypad button and takes the list and number field from the fragment that then
 * fills mainframe. Each test presses keys through type, which idles the main looper so filtering
 * and posted work settle before it checks rows as "name:number" through TestHost. The cases cover
 * T9 matching with a bold highlight, the two fixed rows for a new contact and an SMS, the contact
 * menu, call and SMS intents, keypad hiding, Back, key editing and the tone and vibration
 * settings.
 */
package com.dev.simcontacts.dialer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dev.simcontacts.MainActivity;
import com.dev.simcontacts.R;
import com.dev.simcontacts.TestHost;
import com.dev.simcontacts.prefs.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.Arrays;
import java.util.List;

import static com.dev.simcontacts.TestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dialer that the SIM tab's keypad button lays over the tabs. */
@RunWith(RobolectricTestRunner.class)
public class DialerTest {

    /**
     * Indexed by digit value: KEYS[0] is lay10, the 0 key, and KEYS[1] to KEYS[9] are lay01 to
     * lay09, so '7' - '0' gives 7 and picks lay07.
     */
    private static final int[] KEYS = {R.id.lay10, R.id.lay01, R.id.lay02, R.id.lay03, R.id.lay04, R.id.lay05,
            R.id.lay06, R.id.lay07, R.id.lay08, R.id.lay09};

    private MainActivity activity;
    /**
     * Holds the tabs fragment shown before the dialer, so backReturnsToTabs can check that Back
     * brings a new instance rather than this one.
     */
    private MainFragment tabs;
    private View dialer;
    private ListView list;
    private TextView number;

    @Before
    public void openDialer() {
        // Must run before the contacts are added, because it registers the SIM provider that they
        // are inserted into.
        TestHost.setUp();
        // The SIM keeps insertion order (Zed, Eve, Bob), which simContacts reflects, while the
        // dialer's rows come out by name (Bob, Eve, Zed).
        TestHost.addSimContact("Zed", "0999");
        TestHost.addSimContact("Eve", "0722");
        TestHost.addSimContact("Bob", "0712");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        tabs = (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mainframe);
        // The click replaces the fragment in mainframe, and idle lets that transaction run so the
        // lookup below returns the dialer and not the tabs.
        activity.findViewById(R.id.fabKeypadShow).performClick();
        idle();
        dialer = activity.getSupportFragmentManager().findFragmentById(R.id.mainframe).getView();
        list = dialer.findViewById(R.id.listView1);
        number = dialer.findViewById(R.id.textViewNumber);
    }

    @Test
    public void typingFiltersSimContactsByNumberAndT9Letters() {
        // Key 2 stands for A, B and C: Bob matches by the B of its name and by the 2 in 0712, Eve
        // only by the 2 in 0722, and Zed (0999) not at all. The two fixed rows always come last,
        // with an empty number part.
        type("2"); // Bob by its name (B) and number, Eve by its number only
        assertEquals(Arrays.asList("Bob:0712", "Eve:0722", "Create new SIM contact:", "Send SMS:"), TestHost.rows(list));
        assertEquals("B", bold(list, 0, R.id.textView1));
        assertEquals("2", bold(list, 1, R.id.TextView01));

        // The typed digits are now "26": Bob still matches by B and then o, since 6 covers M, N
        // and O, so "Bo" is bold; 0722 does not contain "26", so Eve drops out.
        type("6"); // B or the letters before it, then M N O
        assertEquals(Arrays.asList("Bob:0712", "Create new SIM contact:", "Send SMS:"), TestHost.rows(list));
        assertEquals("Bo", bold(list, 0, R.id.textView1));
    }

    @Test
    public void createNewSimContactRowAddsToSimButRefusesBlankName() {
        type("555");
        // Two rows from the end is "Create new SIM contact"; the click passes a null view.
        list.performItemClick(null, list.getCount() - 2, 0);
        Dialog add = ShadowDialog.getLatestDialog();
        // The add dialog comes with the typed digits already in its number field.
        assertEquals("555", ((EditText) add.findViewById(R.id.EditText01)).getText().toString());

        // With the name left empty, Save only shows a toast and leaves the dialog open.
        add.findViewById(R.id.TextViewSave).performClick();
        assertEquals("Name can not be blank.", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isShowing());

        ((EditText) add.findViewById(R.id.editText1)).setText("Dan");
        add.findViewById(R.id.TextViewSave).performClick();
        idle();
        assertFalse(add.isShowing());
        // The new contact goes to the end of the SIM's order and, matching "555", is the first row
        // of the filtered list.
        assertEquals(Arrays.asList("Zed:0999", "Eve:0722", "Bob:0712", "Dan:555"), TestHost.simContacts());
        assertEquals("Dan:555", TestHost.rows(list).get(0));
    }

    @Test
    public void letterSearchFindsAContactAddedWhileOpen() {
        // Key 4 stands for G, H and I; none of the names or numbers match, so only the two fixed
        // rows are shown.
        type("4"); // no name has G, H or I yet
        list.performItemClick(null, list.getCount() - 2, 0);
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.editText1)).setText("Gus");
        ((EditText) add.findViewById(R.id.EditText01)).setText("0766");
        add.findViewById(R.id.TextViewSave).performClick();
        idle();
        // The list reloads with the "4" still typed, so Gus appears straight away by its G.
        assertEquals(Arrays.asList("Gus:0766", "Create new SIM contact:", "Send SMS:"), TestHost.rows(list));

        // The typed digits become "487": G on 4, U on 8 (T U V) and S on 7 (P Q R S).
        type("87"); // G U S
        assertEquals(Arrays.asList("Gus:0766", "Create new SIM contact:", "Send SMS:"), TestHost.rows(list));
    }

    @Test
    public void contactMenuEditsDeletesAndCopiesToDevice() {
        // The contact menu's items are 0 Edit, 1 Delete and 2 Copy to device; with the rows sorted
        // by name, index 2 is Zed.
        type("0"); // every contact by number: Bob, Eve, Zed
        TestHost.choose(list, 2, 2); // Zed: Copy to device
        assertEquals("Contact successfully copied to device", ShadowToast.getTextOfLatestToast());
        // No phone contacts were stored in setup, so the copy is the only one.
        assertEquals(Arrays.asList("Zed:0999"), TestHost.phoneContacts());

        TestHost.choose(list, 1, 0); // Eve: Edit contact
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editText1)).setText("Eva");
        edit.findViewById(R.id.TextViewSave).performClick();
        idle();
        // The edited contact keeps its place in the SIM's order.
        assertEquals(Arrays.asList("Zed:0999", "Eva:0722", "Bob:0712"), TestHost.simContacts());

        TestHost.choose(list, 0, 1); // Bob: Delete
        // Delete takes effect only after its confirmation is accepted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Zed:0999", "Eva:0722"), TestHost.simContacts());
    }

    @Test
    public void reloadAfterADeleteKeepsTheListInStep() {
        type("0");
        // From here the delete's reload waits in background, so the list can be checked before
        // that work runs and again after it runs but before its result is delivered by idle.
        List<Runnable> background = TestHost.holdBackground();
        TestHost.choose(list, 0, 1); // Bob: Delete
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TestHost.assertInStep(list);
        background.remove(0).run();
        TestHost.assertInStep(list);
        idle();
        // The "0" filter still applies after the reload, so Eve and Zed remain, sorted by name.
        assertEquals(Arrays.asList("Eve:0722", "Zed:0999", "Create new SIM contact:", "Send SMS:"), TestHost.rows(list));
    }

    @Test
    public void smsRowAndCallButtonUseTypedNumber() {
        type("5550");
        // The last row is "Send SMS".
        list.performItemClick(null, list.getCount() - 1, 0);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:5550", sms.getDataString());

        dialer.findViewById(R.id.fabCall).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550", call.getDataString());

        // lay12 is the # key, as keysBackspaceAndLongPresses shows.
        dialer.findViewById(R.id.lay12).performClick();
        dialer.findViewById(R.id.fabCall).performClick();
        assertEquals("5550#", shadowOf(activity).getNextStartedActivity().getData().getSchemeSpecificPart());
    }

    @Test
    public void keypadHidesOnScrollAndShowButtonBringsItBack() {
        View show = dialer.findViewById(R.id.fabKeypadShow);
        // Calls the list's scroll listener directly with the touch-scroll state, as a finger drag
        // would.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        assertEquals(View.VISIBLE, show.getVisibility());
        assertEquals(View.GONE, dialer.findViewById(R.id.view1).getVisibility());

        show.performClick();
        assertEquals(View.GONE, show.getVisibility());
        assertEquals(View.VISIBLE, dialer.findViewById(R.id.view1).getVisibility());
        assertEquals(View.VISIBLE, dialer.findViewById(R.id.linearLayout1).getVisibility());
    }

    @Test
    public void backReturnsToTabs() {
        // Sends Back as a key-up event to the dialer's view; idle lets the fragment swap run.
        dialer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        FragmentManager fm = activity.getSupportFragmentManager();
        assertEquals(1, fm.getFragments().size());
        assertTrue(fm.findFragmentById(R.id.mainframe) instanceof MainFragment);
        assertNotSame(tabs, fm.findFragmentById(R.id.mainframe));
    }

    @Test
    public void keysBackspaceAndLongPresses() {
        // Presses all ten digit keys in order, which also checks the KEYS mapping; lay11 then adds
        // * and lay12 adds #.
        type("1234567890");
        dialer.findViewById(R.id.lay11).performClick();
        dialer.findViewById(R.id.lay12).performClick();
        assertEquals("1234567890*#", number.getText().toString());

        // Backspace removes the #, and a long press on the 0 key adds +, which gives
        // "1234567890*+".
        dialer.findViewById(R.id.imageViewBackSpace).performClick();
        dialer.findViewById(R.id.lay10).performLongClick();
        assertEquals("1234567890*+", number.getText().toString());

        // A long press on backspace clears the whole number.
        dialer.findViewById(R.id.imageViewBackSpace).performLongClick();
        assertEquals("", number.getText().toString());
    }

    @Test
    public void toneAndVibrationFollowSettings() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The settings are stored as the strings "true" and "false".
        PreferenceHelper.putString(activity, "pref_keypad_tone", "false");
        PreferenceHelper.putString(activity, "pref_keypad_vibration", "false");
        type("5");
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
        assertFalse(shadowOf(vibrator).isVibrating());

        PreferenceHelper.putString(activity, "pref_keypad_tone", "true");
        PreferenceHelper.putString(activity, "pref_keypad_vibration", "true");
        type("5");
        // No tone was played while the settings were off, so the first recorded tone is the one
        // for this 5; the vibration lasts 75 ms.
        assertEquals(ToneGenerator.TONE_DTMF_5, ShadowToneGenerator.getPlayedTones().get(0).type());
        assertEquals(75, shadowOf(vibrator).getMilliseconds());
    }

    private void type(String digits) {
        for (char digit : digits.toCharArray()) {
            // A character other than a digit would fall outside KEYS and throw.
            dialer.findViewById(KEYS[digit - '0']).performClick();
        }
        // Idles once after all the keys, so filter states in between are never checked.
        idle();
    }

    /** The bold (highlighted) part of a text in row i of the list. */
    private static String bold(ListView list, int i, int textId) {
        // The cast needs the row's text to be Spanned; only the first StyleSpan is read. After
        // typing "2", Bob's name gives "B".
        Spanned text = (Spanned) ((TextView) TestHost.row(list, i).findViewById(textId)).getText();
        StyleSpan[] spans = text.getSpans(0, text.length(), StyleSpan.class);
        return spans.length == 0 ? "" : text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString();
    }
}
