/*
 * Robolectric tests for the settings screen. Each test clicks a settings row, lets queued work
 * run, then checks the stored preference, the visible switch state and, for theme settings, what
 * other screens pick up when built afterwards. The ActivityController is kept in a field because
 * choosing a colour recreates the activity, and controller.get then returns the new instance. Two
 * helpers read the resolved primary theme colour and the main layout's background colour.
 */
package com.dev.simcontacts;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridView;

import com.dev.simcontacts.prefs.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.dev.simcontacts.TestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private Application app;
    private ActivityController<Settings_Activity> controller;

    @Before
    public void setUp() {
        app = TestHost.setUp();
        // TestHost.setUp resets shared state and returns the application used to read preferences
        // and resources.
        controller = Robolectric.buildActivity(Settings_Activity.class).setup();
    }

    /**
     * The view is looked up in the controller's current instance, so clicks after a recreate reach
     * the new activity; idle runs whatever the click posted.
     */
    private void click(int id) {
        controller.get().findViewById(id).performClick();
        idle();
    }

    private static int colorPrimary(Activity activity) {
        TypedValue value = new TypedValue();
        // Passing true resolves references, so value.data holds the final colour rather than a
        // resource id.
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    private static int background(Activity activity) {
        // The cast requires the main layout's background to be a ColorDrawable; any other drawable
        // throws ClassCastException.
        return ((ColorDrawable) activity.findViewById(R.id.layMain).getBackground()).getColor();
    }

    @Test
    public void colourGridStoresColourDarkColourAndIndexAndScreensTakeTheTheme() {
        Settings_Activity first = controller.get();
        click(R.id.LinearAppTheme);
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.gridViewAppColor);
        // The dialog offers 24 colours, and the marker view on entry 0 is visible while no colour
        // has been stored.
        assertEquals(24, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.ImageViewColor1).getVisibility());

        // Picking index 5 stores the colour, its dark variant and the index itself, closes the
        // dialog and recreates the screen. The new instance and freshly built screens then resolve
        // colorPrimary to the chosen colour.
        grid.getAdapter().getView(5, null, grid).performClick();
        idle();
        int colour = ContextCompat.getColor(app, R.color.colorPrimary5);
        assertEquals(List.of(colour, ContextCompat.getColor(app, R.color.colorPrimaryDark5), 5),
                List.of(PreferenceHelper.getInt(app, "pref_selected_app_color", 0),
                        PreferenceHelper.getInt(app, "pref_selected_app_color_dark", 0),
                        PreferenceHelper.getInt(app, "pref_selected_app_color_number", 0)));
        assertFalse(dialog.isShowing());
        assertNotSame(first, controller.get());
        assertEquals(colour, colorPrimary(controller.get()));
        assertEquals(colour, colorPrimary(Robolectric.buildActivity(SIM_Contacts_Activity.class).setup().get()));
        assertEquals(colour, colorPrimary(Robolectric.buildActivity(All_Contacts_Activity.class).setup().get()));
    }

    @Test
    public void darkThemeSwitchRepaintsInPlaceAndScreensReadIt() {
        Settings_Activity activity = controller.get();
        SwitchCompat dark = activity.findViewById(R.id.switchDarkTheme);
        int darkBackground = ContextCompat.getColor(app, R.color.backgroundDarkThemeDark);

        click(R.id.LinearDarkTheme);
        assertTrue(dark.isChecked());
        // The default passed here differs from the expected value, so the check proves the
        // preference was written. The same activity instance is repainted in place, not recreated.
        assertEquals(1, PreferenceHelper.getInt(app, "pref_dark_theme", 0));
        assertEquals(darkBackground, background(activity));
        assertSame(activity, controller.get());
        assertEquals(darkBackground, background(Robolectric.buildActivity(SIM_Contacts_Activity.class).setup().get()));

        click(R.id.LinearDarkTheme);
        assertFalse(dark.isChecked());
        // A default of 1 is used when expecting 0, for the same reason.
        assertEquals(0, PreferenceHelper.getInt(app, "pref_dark_theme", 1));
        assertEquals(ContextCompat.getColor(app, R.color.colorWhite), background(activity));
    }

    @Test
    public void keypadSwitchesWriteTheirPrefs() {
        SwitchCompat tone = controller.get().findViewById(R.id.switchKeypadTone);
        SwitchCompat vibration = controller.get().findViewById(R.id.switchKeypadVibration);
        // Both keypad switches start on when nothing is stored.
        assertTrue(tone.isChecked() && vibration.isChecked());

        click(R.id.layKeypadTone);
        assertFalse(tone.isChecked());
        // These settings are stored as the strings true and false; the empty default makes a
        // missing key fail.
        assertEquals("false", PreferenceHelper.getString(app, "pref_keypad_tone", ""));
        click(R.id.layKeypadTone);
        assertTrue(tone.isChecked());
        assertEquals("true", PreferenceHelper.getString(app, "pref_keypad_tone", ""));

        click(R.id.layKeypadVibration);
        assertFalse(vibration.isChecked());
        assertEquals("false", PreferenceHelper.getString(app, "pref_keypad_vibration", ""));
    }

    @Test
    public void rateShareMoreAppsFeedbackAndAbout() {
        ShadowActivity shadow = shadowOf(controller.get());
        String pkg = app.getPackageName();

        click(R.id.LineareRate);
        // Rate opens the store's details page for this package when a store app can handle it.
        assertEquals("market://details?id=" + pkg, shadow.getNextStartedActivity().getDataString());
        click(R.id.LineareShare);
        // Share and feedback are wrapped in a chooser, so the real intent is the chooser's
        // EXTRA_INTENT.
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=" + pkg));
        click(R.id.LineareMoreApps);
        assertEquals("market://search?q=pub:SIM Contacts Dev", shadow.getNextStartedActivity().getDataString());
        click(R.id.LineareFeedback);
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Feedback is an ACTION_SENDTO mail intent whose scheme-specific part is the recipient.
        assertEquals(Intent.ACTION_SENDTO + " feedback@mail.example", mail.getAction() + " " + mail.getData().getSchemeSpecificPart());

        click(R.id.LineareAbout);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        // textView2 in the about dialog dismisses it.
        about.findViewById(R.id.textView2).performClick();
        assertFalse(about.isShowing());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
        // With only a browser able to handle the web page, rate falls back to the store's web
        // address.
        TestHost.onlyBrowserFor(web); // no store app
        click(R.id.LineareRate);
        assertEquals(web.getData(), shadow.getNextStartedActivity().getData());
    }
}
