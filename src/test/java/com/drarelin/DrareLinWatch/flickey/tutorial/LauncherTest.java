/*
 * These tests exercise the launcher's activities under Robolectric. The first test follows the
 * first-run chain from Tutorial through the layout popup, the comparison screen and the EULA to
 * the help menu. Other tests check the help menu's first dialog, which depends on whether the
 * keyboard is enabled and chosen, and each row of the menu. The rest cover single screens: help
 * text, settings, language choice, practice, privacy and voice permission. Started intents are
 * read back one at a time from the activity's shadow, and activity results are delivered by hand
 * with receiveResult, so every step of a flow is driven explicitly. The default preferences "show"
 * and "version" decide whether Tutorial goes straight to help.
 */
package com.drarelin.DrareLinWatch.flickey.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.drarelin.DrareLinWatch.R;
import com.drarelin.DrareLinWatch.flickey.PermissionVoice;
import com.drarelin.DrareLinWatch.flickey.SoftKeyboard;
import com.drarelin.DrareLinWatch.flickey.info.LaguageAddon;
import com.drarelin.DrareLinWatch.util.DrareLinSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

/** The launcher app: first run, help menu and each screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * These are the application's default preferences, the same store the activities read and
     * write.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Consumes one started intent and reduces it to a string. An explicit intent gives its short
     * class name relative to the package, such as ".flickey.tutorial.HelpActivity". An implicit
     * intent gives its action, such as Intent.ACTION_VIEW. If nothing was started, the result is
     * null.
     */
    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() != null
                ? intent.getComponent().getShortClassName() : intent.getAction();
    }

    /** The keyboard as enabled (and, with chosen, picked) in the system's input method list. */
    private static void keyboard(boolean enabled, boolean chosen) {
        // The info's id names this package and SoftKeyboard. The helper writes that id as the
        // default input method only when chosen is true.
        InputMethodInfo info = new InputMethodInfo("com.drarelin.DrareLinWatch",
                SoftKeyboard.class.getName(), "DrareLin", null);
        InputMethodManager imm = (InputMethodManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The enabled list decides whether the help menu asks to enable the keyboard or to choose
        // it.
        shadowOf(imm).setEnabledInputMethodInfoList(enabled ? Collections.singletonList(info) : Collections.emptyList());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD, chosen ? info.getId() : "other/.Ime");
    }

    @Test
    public void firstRunShowsLayoutComparisonAndEulaThenTheHelpMenu() {
        // setup runs create, start and resume, so both first-run intents have been started by this
        // point.
        Tutorial tutorial = Robolectric.buildActivity(Tutorial.class).setup().get();
        // the newest first: the EULA was started on resume, over the layout popup
        Intent eula = shadowOf(tutorial).getNextStartedActivity();
        Intent layout = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(Layout_templet.class.getName(), layout.getComponent().getClassName());
        assertEquals(Eula.class.getName(), eula.getComponent().getClassName());

        // The popup is built from the intent Tutorial started, so it gets the same extras.
        Layout_templet popup = Robolectric.buildActivity(Layout_templet.class, layout).setup().get();
        popup.findViewById(R.id.btn_ok).performClick();
        assertTrue(popup.isFinishing());
        // Delivering RESULT_OK for the layout request makes Tutorial start the comparison screen.
        shadowOf(tutorial).receiveResult(layout, Activity.RESULT_OK, null);
        Intent compare = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(DrareLin_Vs_Swipe.class.getName(), compare.getComponent().getClassName());
        DrareLin_Vs_Swipe swipe = Robolectric.buildActivity(DrareLin_Vs_Swipe.class, compare).setup().get();
        swipe.findViewById(R.id.btn_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(swipe).getResultCode());

        Eula terms = Robolectric.buildActivity(Eula.class, eula).setup().get();
        // The EULA text must include the condition_seven string.
        assertTrue(((android.widget.TextView) terms.findViewById(R.id.txt_eula)).getText().toString()
                .contains(terms.getString(R.string.condition_seven)));
        terms.findViewById(R.id.btn_accept).performClick();
        // Accepting stores show=true, the flag a later launch checks before skipping the EULA.
        assertTrue(prefs().getBoolean("show", false));
        shadowOf(tutorial).receiveResult(eula, Activity.RESULT_OK, null);
        // Help opens only after the EULA result reaches Tutorial.
        assertEquals(".flickey.tutorial.HelpActivity", next(tutorial));
    }

    @Test
    public void declinedEulaEndsTheTutorialAndAcceptedOneLeadsStraightToHelp() {
        Tutorial tutorial = Robolectric.buildActivity(Tutorial.class).setup().get();
        Intent eula = shadowOf(tutorial).getNextStartedActivity();
        Eula terms = Robolectric.buildActivity(Eula.class, eula).setup().get();
        terms.findViewById(R.id.btn_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(terms).getResultCode());
        // A cancelled EULA result makes Tutorial finish.
        shadowOf(tutorial).receiveResult(eula, Activity.RESULT_CANCELED, null);
        assertTrue(tutorial.isFinishing());

        // With show true and version 1, a new Tutorial starts help as its first activity, with no
        // popup or EULA.
        prefs().edit().putBoolean("show", true).putInt("version", 1).commit();
        Tutorial later = Robolectric.buildActivity(Tutorial.class).setup().get();
        assertEquals(".flickey.tutorial.HelpActivity", next(later));
    }

    @Test
    public void helpMenuAsksToEnableTheKeyboardFirst() {
        // Neither enabled nor chosen, so the first step of the menu is expected.
        keyboard(false, false);
        // the user comes back, from the settings say, to the dialog still shown
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().pause().resume().get();
        // Runs the posted work, so the dialog fragment is attached before it is looked up by tag.
        ShadowLooper.idleMainLooper();
        DialogFragment step1 = (DialogFragment) help.getFragmentManager().findFragmentByTag("Step1");
        assertNotNull(step1);
        ((AlertDialog) step1.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button opens the system input method settings, so the started intent
        // carries that action and no component.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, next(help));
    }

    /** Android's input method manager, which here records that its picker was asked for. */
    @org.robolectric.annotation.Implements(InputMethodManager.class)
    public static class PickerShadow extends org.robolectric.shadows.ShadowInputMethodManager {
        /**
         * This field is static so the test can read it without reaching the shadow instance.
         */
        static boolean pickerShown;

        /**
         * Replaces the framework method, so asking for the picker only sets the flag.
         */
        @org.robolectric.annotation.Implementation
        protected void showInputMethodPicker() {
            pickerShown = true;
        }
    }

    @Test
    @Config(shadows = PickerShadow.class)
    public void helpMenuThenAsksToChooseTheKeyboard() {
        // Enabled but not the default, so the menu shows its second step.
        keyboard(true, false);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        DialogFragment step2 = (DialogFragment) help.getFragmentManager().findFragmentByTag("Step2");
        assertNotNull(step2);
        ((AlertDialog) step2.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Moves the main looper's clock ahead 300 ms, so work posted with a delay up to that long
        // runs before the check.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(PickerShadow.pickerShown);
    }

    @Test
    public void helpMenuRowsOpenTheirScreens() {
        keyboard(true, true);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ListView rows = help.getListView();
        // The menu lists 14 rows. Row 0 is never clicked, so expected[0] stays null and unused.
        assertEquals(1 + 11 + 2, rows.getCount());
        String[] expected = {null, ".flickey.tutorial.Layout_templet", ".flickey.tutorial.HelpContent",
                ".flickey.tutorial.HelpContent", ".util.DrareLinSettings", ".flickey.tutorial.practice_edittext",
                Intent.ACTION_VIEW, ".flickey.info.LaguageAddon", ".flickey.tutorial.HelpContent",
                ".flickey.tutorial.HelpContent", ".flickey.tutorial.Privacy", Intent.ACTION_VIEW,
                ".flickey.info.LaguageAddon"};
        // Each row must start exactly the screen or action listed at its index.
        for (int row = 1; row < expected.length; row++) {
            shadowOf(rows).performItemClick(row);
            assertEquals("row " + row, expected[row], next(help));
            // Row 1 starts two activities. The extra next call consumes the second one, so later
            // rows line up with their own intents.
            if (row == 1) {
                // the comparison screen goes first, under the popup (the host keeps one Intent object)
                assertNotNull(next(help));
            }
        }
    }

    @Test
    public void helpContentShowsItsText() {
        // HelpOption 2 picks the text that begins "How to use".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpContent.class).putExtra("HelpOption", 2);
        HelpContent content = Robolectric.buildActivity(HelpContent.class, intent).setup().get();
        assertTrue(((android.widget.TextView) content.findViewById(R.id.main_description)).getText().toString()
                .startsWith("How to use"));
    }

    /**
     * The qualifiers give a small screen. The menu then has 10 rows, and the same screens sit at
     * other positions: settings at row 3 instead of 4, and language at row 8.
     */
    @Test
    @Config(qualifiers = "w200dp-h180dp")
    public void onAWatchTheMenuHasFewerRowsMappedToTheSameScreens() {
        keyboard(true, true);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals(1 + 9, help.getListView().getCount());
        shadowOf(help.getListView()).performItemClick(3);
        assertEquals(".util.DrareLinSettings", next(help));
        shadowOf(help.getListView()).performItemClick(8);
        assertEquals(".flickey.info.LaguageAddon", next(help));
    }

    @Test
    public void settingsHoldEveryKeyTheKeyboardReadsAndALayoutChangeReloadsTheKeys() throws Exception {
        DrareLinSettings settings = Robolectric.buildActivity(DrareLinSettings.class).setup().get();
        for (String key : new String[] {"show_suggestions", "auto_complete", "dictionary", "default_dic",
                "quick_delay", "rev_flick_dir", "sound_on", "voice_to_text", "auto_cap_first_word", "pickTheme", "keyLayout"}) {
            // The key is passed as the message, so a failure names the preference that is missing.
            assertNotNull(key, settings.findPreference(key));
        }
        // The service is running when the layout value changes, and the assert then reads
        // SoftKeyboard's static keyLayout.
        SoftKeyboard keyboard = Robolectric.buildService(SoftKeyboard.class).create().get();
        ((android.preference.ListPreference) settings.findPreference("keyLayout")).setValue("2");
        assertEquals(2, SoftKeyboard.keyLayout);
        keyboard.onDestroy();
    }

    @Test
    public void languageChoiceListsTheKeyboardsLocalesAndStoresTheSlot() {
        Robolectric.buildService(SoftKeyboard.class).create();
        // Priority is the slot index, and LocalStr names the preference key the choice is stored
        // under.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LaguageAddon.class)
                .putExtra("Priority", 1).putExtra("Language", "").putExtra("LocalStr", "locale1");
        LaguageAddon languages = Robolectric.buildActivity(LaguageAddon.class, intent).setup().get();
        ListView list = languages.findViewById(R.id.language_list);
        assertTrue(list.getCount() > 0);
        int german = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().startsWith("German")) german = i;
        }
        shadowOf(list).performItemClick(german);
        // The slot-1 choice is stored under "locale1" as a string beginning with the language
        // code.
        assertTrue(prefs().getString("locale1", "").startsWith("de"));
        // The same choice fills slot 1 of the keyboard's static Languages array.
        assertTrue(SoftKeyboard.Languages[1].toString().startsWith("de"));
        // in the first slot, the active one, the choice also becomes the locale, country and all
        intent.putExtra("Priority", 0).putExtra("LocalStr", "locale0");
        list = Robolectric.buildActivity(LaguageAddon.class, intent).setup().get().findViewById(R.id.language_list);
        int canadianFrench = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().contains("Canada")) canadianFrench = i;
        }
        shadowOf(list).performItemClick(canadianFrench);
        // Choosing the Canadian French row sets the JVM default locale to "fr_CA".
        assertEquals("fr_CA", java.util.Locale.getDefault().toString());
    }

    @Test
    public void practiceClearButtonEmptiesTheField() {
        practice_edittext practice = Robolectric.setupActivity(practice_edittext.class);
        EditText field = practice.findViewById(R.id.editTextPlainTextInput);
        // The field is filled first, so the clear button has text to remove.
        field.setText("hello");
        ((Button) practice.findViewById(R.id.ClearPlainTextInput)).performClick();
        assertEquals("", field.getText().toString());
    }

    @Test
    public void privacyShowsTheStatement() {
        Privacy privacy = Robolectric.setupActivity(Privacy.class);
        // The page is loaded from the app's assets, with no network needed.
        assertEquals("file:///android_asset/privacy.html",
                shadowOf((android.webkit.WebView) privacy.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void voicePermissionScreenAsksForTheMicrophoneAndCloses() {
        PermissionVoice screen = Robolectric.setupActivity(PermissionVoice.class);
        // The screen requests the microphone permission as soon as it is set up.
        assertEquals(android.Manifest.permission.RECORD_AUDIO,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 1000, answered with a grant, makes the screen finish.
        screen.onRequestPermissionsResult(1000, new String[] {android.Manifest.permission.RECORD_AUDIO},
                new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
        assertTrue(screen.isFinishing());
    }
}
