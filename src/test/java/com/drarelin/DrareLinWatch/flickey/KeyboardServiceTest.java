/*
 * Starts the keyboard service through KeyboardHost and checks the work that goes beyond the keys:
 * voice input through the keyboard's own recognizer or another input method, the daily alarm that
 * counts the trial down and the alert at its end, watch layouts with swipes on the send button and
 * word bar, hardware and dead keys, completions from the app, a configuration change and the
 * service's end. Each test calls start, which stores the new host in the host field, so the type
 * and dragDownFrom helpers work only after it. A second start in one test replaces the first host.
 * Preferences written with prefs before start are what the keyboard reads as it starts.
 * Robolectric's shadows supply the package manager, input method list, alarms and speech
 * recognizer.
 */
package com.drarelin.DrareLinWatch.flickey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.EditText;

import com.drarelin.DrareLinWatch.R;
import com.drarelin.DrareLinWatch.Start;
import com.drarelin.DrareLinWatch.flickey.tutorial.practice_edittext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Voice input, the trial's end, watch mode, hardware keys, completions and the service's life. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardServiceTest {
    /**
     * The tests configure system services through this context, and its shadow records the
     * activities that were started and the permissions that were granted.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private KeyboardHost host;

    /**
     * KeyboardHost's constructor resets the keyboard's statics. Only preferences and shadow
     * settings carry over into a second start.
     */
    private KeyboardHost start(EditText field) throws Exception {
        host = new KeyboardHost(field);
        return host;
    }

    /**
     * Sets up a new practice activity on each call, so every start gets its own field.
     */
    private EditText practiceField() {
        return Robolectric.setupActivity(practice_edittext.class).findViewById(R.id.editTextPlainTextInput);
    }

    private String type(String gestures) throws Exception {
        return host.type(gestures);
    }

    /**
     * Handles only Boolean and Integer values, and any other type fails the cast to Integer.
     * commit writes at once, so a start on the next line already reads the value.
     */
    private static void prefs(String key, Object value) {
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else editor.putInt(key, (Integer) value);
        editor.commit();
    }

    /** A voice input method on the device's list, enabled or not. */
    private void voiceInputMethod(boolean enabled) {
        // The method carries one subtype in "voice" mode. The enabled flag decides whether the
        // method also appears on the enabled list, and the two tests below read that as the voice
        // button being enabled or disabled.
        ServiceInfo service = new ServiceInfo();
        service.packageName = "com.example.voice";
        service.name = "com.example.voice.VoiceIme";
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = service;
        InputMethodSubtype voice = new InputMethodSubtype.InputMethodSubtypeBuilder().setSubtypeMode("voice").build();
        InputMethodInfo info = new InputMethodInfo(resolve, false, null, Collections.singletonList(voice), 0, false);
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(info));
        shadowOf(imm).setEnabledInputMethodInfoList(enabled ? Collections.singletonList(info) : Collections.<InputMethodInfo>emptyList());
    }

    @Test
    public void voiceButtonListensWithTheKeyboardsOwnRecognizerAndTypesTheResult() throws Exception {
        ComponentName recognizer = new ComponentName("com.example.speech", "com.example.speech.Recognizer");
        // Registers the component as a service that answers RecognitionService's interface, so a
        // speech recognizer resolves on the device.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(recognizer);
        shadowOf(app.getPackageManager()).addIntentFilterForService(recognizer, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        start(practiceField());
        View voice = host.ime.voiceCmd;
        assertEquals(View.VISIBLE, voice.getVisibility());

        // RECORD_AUDIO is not granted yet, so this click opens PermissionVoice and does not
        // listen.
        voice.performClick();
        assertEquals(PermissionVoice.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        voice.performClick();
        // Runs the posted work so the keys are hidden while the recognizer listens.
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, host.ime.mInputView.getVisibility());
        SpeechRecognizer listening = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        shadowOf(listening).triggerOnReadyForSpeech(new Bundle());
        assertEquals("Speak now", ((android.widget.TextView) host.ime.mVoiceInput.getView().findViewById(R.id.text)).getText().toString());
        Bundle results = new Bundle();
        // The keyboard gets two results, and only the first one, "hello world", is asserted in the
        // field.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("hello world", "yellow world")));
        shadowOf(listening).triggerOnResults(results);
        ShadowLooper.idleMainLooper();
        assertEquals("hello world", host.field.getText().toString());
        assertEquals(View.VISIBLE, host.ime.mInputView.getVisibility());
    }

    @Test
    public void voiceButtonSwitchesToAnInstalledVoiceInputMethod() throws Exception {
        voiceInputMethod(true);
        start(practiceField());
        assertTrue(host.ime.voiceCmd.isEnabled());
        host.ime.voiceCmd.performClick();
        // KeyboardHost's handler records each system request by method name. The click therefore
        // shows up as setInputMethodAndSubtype and not as a recognizer starting.
        assertEquals("setInputMethodAndSubtype", host.lastSystemRequest);
    }

    @Test
    public void voiceButtonIsDisabledWhileTheVoiceInputMethodIsOff() throws Exception {
        voiceInputMethod(false);
        start(practiceField());
        assertFalse(host.ime.voiceCmd.isEnabled());
    }

    @Test
    public void firstStartSetsADailyCountdownAndItsEndOpensTheTrialAlert() throws Exception {
        start(practiceField());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // On the first start the keyboard schedules a repeating alarm with a one-day interval and
        // stores InstallDate as 61. Firing the alarm once lowers it to 60.
        ShadowAlarmManager.ScheduledAlarm daily = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, daily.getIntervalMs());
        assertEquals(61, PreferenceManager.getDefaultSharedPreferences(app).getInt("InstallDate", 0));
        shadowOf(alarms).fireAlarm(daily);
        ShadowLooper.idleMainLooper();
        assertEquals(60, PreferenceManager.getDefaultSharedPreferences(app).getInt("InstallDate", 0));

        // With InstallDate at 0, the next start hides the keys (GONE) and opens AlertActivity.
        prefs("InstallDate", 0);
        start(practiceField());
        assertEquals(View.GONE, host.ime.mInputView.getVisibility());
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(AlertActivity.class.getName(), alert.getComponent().getClassName());
        // Two separate activities are built from the same alert intent, so each button is tried on
        // a new screen: yes starts an ACTION_VIEW intent, and no finishes the alert.
        AlertActivity screen = Robolectric.buildActivity(AlertActivity.class, alert).setup().get();
        screen.findViewById(R.id.alert_button_yes).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
        AlertActivity again = Robolectric.buildActivity(AlertActivity.class, alert).setup().get();
        again.findViewById(R.id.alert_button_no).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void receiverCountsDownOnlyWhileDaysAreLeft() {
        // Traced: starting at 1, two daily broadcasts leave -1, and a third broadcast leaves it at
        // -1. The reads default to 9, so a removed key would fail the check.
        prefs("InstallDate", 1);
        RepeatTaskReceiver receiver = new RepeatTaskReceiver();
        Intent daily = new Intent(app, RepeatTaskReceiver.class).putExtra("synchData", true);
        receiver.onReceive(app, daily);
        receiver.onReceive(app, daily);
        assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(app).getInt("InstallDate", 9));
        receiver.onReceive(app, daily);
        assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(app).getInt("InstallDate", 9));
        // An intent without the synchData extra also leaves the value at -1.
        receiver.onReceive(app, new Intent());
        assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(app).getInt("InstallDate", 9));
    }

    /**
     * The events are built with the same time for down and event time, and with meta state 0. x
     * and y are in the view's own coordinates.
     */
    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * At 200 by 180 dp the keyboard runs fullscreen and the word bar sits in the input view's
     * root. NATIVE graphics lets the strip measure real text when it draws.
     */
    @Test
    @Config(qualifiers = "w200dp-h180dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void onAWatchTheKeyboardRunsFullscreenAndItsSendButtonSendsOnASwipeLeft() throws Exception {
        EditText field = practiceField();
        field.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
        field.setImeOptions(EditorInfo.IME_ACTION_SEND);
        // A one-element array lets the lambda record the action, and 0 means no action has arrived
        // yet.
        final int[] action = {0};
        field.setOnEditorActionListener((v, id, event) -> { action[0] = id; return true; });
        start(field);
        assertTrue(host.ime.isFullscreenMode());
        assertNotNull(host.ime.mInputView.getRootView().findViewById(R.id.wordBar));
        // at the watch's own size the strip, beside the voice and send buttons, shows two words whole
        type("t:2 e:8");
        CandidateView strip = host.ime.mCandidateView;
        // The strip is drawn onto a bitmap of its own size so that CandidateView fills mWordEnds.
        strip.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                strip.getWidth(), strip.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        Field ends = CandidateView.class.getDeclaredField("mWordEnds");
        ends.setAccessible(true);
        // Entry 1 is the right edge of the second word. If it is no larger than the strip's width,
        // the first two words show whole.
        assertTrue((Float) ((List<?>) ends.get(strip)).get(1) <= strip.getWidth());
        View send = host.ime.sendMsg;
        assertEquals(View.VISIBLE, send.getVisibility());
        // a short move left is not a swipe
        touch(send, MotionEvent.ACTION_DOWN, 60, 10);
        touch(send, MotionEvent.ACTION_UP, 50, 10);
        assertEquals(0, action[0]);
        // Down at 60, a move to 30 and up at 10 is 50 px to the left. That sends IME_ACTION_SEND,
        // and the input view is then hidden.
        touch(send, MotionEvent.ACTION_DOWN, 60, 10);
        touch(send, MotionEvent.ACTION_MOVE, 30, 11);
        touch(send, MotionEvent.ACTION_UP, 10, 11);
        assertEquals(EditorInfo.IME_ACTION_SEND, action[0]);
        assertFalse(host.ime.isInputViewShown());
    }

    /** A finger that lands on a view above the keys and drags down; returns the text's length. */
    private int dragDownFrom(View view, float x) {
        touch(view, MotionEvent.ACTION_DOWN, x, 2);
        touch(view, MotionEvent.ACTION_MOVE, x, 35);
        touch(view, MotionEvent.ACTION_UP, x, 65);
        ShadowLooper.idleMainLooper();
        return host.field.getText().length();
    }

    @Test
    @Config(qualifiers = "w200dp-h200dp")
    public void onARoundWatchADragDownFromTheSendButtonTypesOnTheKeys() throws Exception {
        // 200 by 200 dp makes the keyboard set Round, and x 5 is near the send button's left edge.
        start(practiceField());
        assertTrue(SoftKeyboard.Round);
        assertEquals(1, dragDownFrom(host.ime.sendMsg, 5));
    }

    @Test
    public void aDragDownFromTheWordBarTypesOnTheKeys() throws Exception {
        start(practiceField());
        // Runs at the default screen size, starting at x 150 on the word bar.
        assertEquals(1, dragDownFrom(host.ime.mCandidateView, 150));
    }

    @Test
    public void hardwareKeys() throws Exception {
        start(practiceField());
        SoftKeyboard.mAddToDictionary = true;
        assertTrue(host.ime.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        SoftKeyboard.mAddToDictionary = false;
        assertFalse(host.ime.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        assertTrue(host.ime.onKeyDown(KeyEvent.KEYCODE_H, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_H)));
        assertTrue(host.ime.onKeyDown(KeyEvent.KEYCODE_I, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_I)));
        assertEquals("hi", host.field.getText().toString());
        // META_ALT_ON turns space into a shortcut. After idling, "android" is appended to "hi".
        KeyEvent altSpace = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE, 0, KeyEvent.META_ALT_ON);
        assertTrue(host.ime.onKeyDown(KeyEvent.KEYCODE_SPACE, altSpace));
        ShadowLooper.idleMainLooper();
        assertEquals("hiandroid", host.field.getText().toString());
        // text that a key sends whole leaves the cursor after it
        host.ime.onText("ok");
        assertTrue(host.ime.onKeyDown(KeyEvent.KEYCODE_H, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_H)));
        assertEquals("hiandroidokh", host.field.getText().toString());
    }

    /** A key of a keyboard with dead keys: the acute accent, which combines with the next letter. */
    private static KeyEvent key(int code, int unicode) {
        // The override returns the chosen character whatever the meta state, so a test can make
        // one key code act as a dead key or a letter.
        return new KeyEvent(KeyEvent.ACTION_DOWN, code) {
            @Override
            public int getUnicodeChar(int metaState) {
                return unicode;
            }
        };
    }

    @Test
    public void aDeadKeyCombinesWithTheNextLetterAndDeleteTakesItBack() throws Exception {
        start(practiceField());
        // A character ORed with KeyCharacterMap.COMBINING_ACCENT is what marks a dead key.
        int acute = android.view.KeyCharacterMap.COMBINING_ACCENT | 0x00b4;
        host.ime.onKeyDown(KeyEvent.KEYCODE_E, key(KeyEvent.KEYCODE_E, acute));
        host.ime.onKeyDown(KeyEvent.KEYCODE_E, key(KeyEvent.KEYCODE_E, 'e'));
        assertEquals("\u00e9", host.field.getText().toString());
        // A dead key that follows a letter shows on its own after é until the next key.
        host.ime.onKeyDown(KeyEvent.KEYCODE_E, key(KeyEvent.KEYCODE_E, acute));
        assertEquals("\u00e9\u00b4", host.field.getText().toString());
        // Delete is consumed and removes only the accent.
        assertTrue(host.ime.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)));
        assertEquals("\u00e9", host.field.getText().toString());
    }

    @Test
    @Config(qualifiers = "w200dp-h180dp")
    public void completionsThatTheAppOffersAreShownAndATapCommitsOne() throws Exception {
        final CompletionInfo[] committed = {null};
        practice_edittext practice = Robolectric.setupActivity(practice_edittext.class);
        // The subclass records the CompletionInfo that the keyboard commits, so the test can read
        // which one was tapped.
        EditText field = new EditText(practice) {
            @Override
            public void onCommitCompletion(CompletionInfo completion) {
                committed[0] = completion;
            }
        };
        // TYPE_TEXT_FLAG_AUTO_COMPLETE marks the field as one whose app offers completions.
        field.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        // Replaces the practice layout with this field, and idling lays it out before the keyboard
        // starts on it.
        practice.setContentView(field);
        ShadowLooper.idleMainLooper();
        start(field);
        CompletionInfo[] offered = {new CompletionInfo(1, 0, "hello"), new CompletionInfo(2, 1, "help")};
        host.ime.onDisplayCompletions(offered);
        ShadowLooper.idleMainLooper();
        // "pick:1" is shown by the assertion to commit the second offered completion, "help".
        Start.replay(host, "pick:1");
        assertEquals("help", committed[0].getText().toString());
    }

    @Test
    public void anOrientationChangeCommitsTheWordAndTheKeysStillWork() throws Exception {
        start(practiceField());
        type("e:0 e:1");
        Configuration turned = new Configuration(host.ime.getResources().getConfiguration());
        // Flips whichever orientation is current, so the change is real in either default.
        turned.orientation = turned.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        host.ime.onConfigurationChanged(turned);
        // After the change, one more gesture gives "Saa", so the keys still type.
        assertEquals("Saa", type("e:1"));
    }

    @Test
    public void theServicesEndReleasesTheSoundsAndTheTrigger() throws Exception {
        start(practiceField());
        // destroy runs the service's onDestroy. After it, SoundManager's static mSoundPool and the
        // trigger's mObserver read as null.
        host.controller.destroy();
        java.lang.reflect.Field pool = com.drarelin.DrareLinWatch.util.SoundManager.class.getDeclaredField("mSoundPool");
        pool.setAccessible(true);
        assertNull(pool.get(null));
        java.lang.reflect.Field observer = com.google.android.voiceime.VoiceRecognitionTrigger.class.getDeclaredField("mObserver");
        observer.setAccessible(true);
        assertNull(observer.get(host.ime.mVoiceRecognitionTrigger));
    }
}
