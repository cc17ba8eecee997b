package com.drarelin.DrareLinWatch.flickey;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarelin.DrareLinWatch.R;
import com.drarelin.DrareLinWatch.flickey.FKDict.FKDictionary;
import com.drarelin.DrareLinWatch.flickey.voice.FieldContext;
import com.drarelin.DrareLinWatch.flickey.voice.VoiceInput;
import com.drarelin.DrareLinWatch.util.SoundManager;
import com.google.android.voiceime.VoiceRecognitionTrigger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.Locale;

/**
 * Input method implementation for Qwerty'ish keyboard.
 */
public class SoftKeyboard extends InputMethodService
        implements KeyboardView.OnKeyboardActionListener, VoiceInput.UiListener, SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String PREF_DEFAULT_DICTIONARY = "default_dic";
    private static final String PREF_AUTO_CAP_FIRST_WORD = "auto_cap_first_word";
    private static final String PREF_AUTO_COMPLETE = "auto_complete";
    private static final String PREF_DICTIONARY_ON = "dictionary";
    private static final String PREF_QUICK_DELAY = "quick_delay";
    private static final String PREF_REV_FLICK_DIR = "rev_flick_dir";
    private static final String PREF_SHOW_SUGGESTIONS = "show_suggestions";
    private static final String PREF_SOUND_ON = "sound_on";
    private static final String PREF_VOICE_INPUT = "voice_to_text";
    /**
     * Custom key codes are negative so they cannot clash with character codes.
     */
    public static final int KEYCODE_FULL_STOP_AND_SPACE = -97;
    public static final int KEYCODE_COMMA = -94;

    public static final int KEYCODE_COLON = -92;
    /**
     * These two codes equal their character values, so they can be committed as the characters
     * themselves.
     */
    public static final int KEYCODE_EXCLAMATION = 33;
    public static final int KEYCODE_SEMICOLON = -93;
    public static final int KEYCODE_QUESTION_MARK = 63;
    public static final int KEYCODE_BACK = -91;
    public static final int KEYCODE_CAPSLOCK = -99;
    public static final int KEYCODE_ESCAPE = -100;
    /**
     * These codes lie in the Unicode private use area, away from any printable character.
     */
    public static final int KEYCODE_REPLACEWORD = 63232;
    public static final int KEYCODE_TOGGLE_LANGUAGE = 63233;
    public static final int KEYCODE_SEL_CANDIDATE = 63234;
    public static final int KEYCODE_DELETEWORD = -98;
    public static final int KEYCODE_ACCENT_SHIFT=-96;
    public static int ime_action;
    public static int ime_action_send = EditorInfo.IME_ACTION_SEND;
    public final int ime_action_search = EditorInfo.IME_ACTION_SEARCH;
    public static int pressedCode, nextPressedCode;
    public static boolean scrolledDown = false;
    public static boolean search = false;
    public static ArrayList<String> availableLocaleForPopUpKeys = new ArrayList<>();
    public static final boolean PROCESS_HARD_KEYS = true;
    /**
     * Static, so the composing text is shared by every instance of the service.
     */
    public static StringBuilder mComposing = new StringBuilder();
    public static StringBuilder suggestionWord = new StringBuilder();
    private static final int TRIAL_PERIOD = 60;
    public static int DICTIONARY_ALERT_CREATED = 1;
    public static int DICTIONARY_ALERT_DESTROYED = 2;
    public static int DICTIONARY_ALERT_DOES_NOT_EXIST = 3;
    public static int dictionaryAlertStatus = DICTIONARY_ALERT_DOES_NOT_EXIST;
    public static final long publicStartupKey = 13068817L;
    static boolean purchased = false;
    private static long privateStartupKey = 0L;
    static CharSequence alphaKey1, alphaKey2, alphaKey3;
    static int[] alphaKey4, alphaKey5, alphaKey6, keyCodesSave;
    static int[] emojiKey1, emojiKey2, emojiKey3;
    static int installDate = TRIAL_PERIOD;
    static boolean alertShown = false;
    public static boolean lastCharShifted = false;
    public static boolean capCharacters = false;
    public static boolean capSentences = false;
    public static boolean capWords = false;
    static int numKey1[];
    static int numKey2[];
    static int numKey3[];
    static int numKey4[];
    static int numKey5[];
    static int numKey6[];
    public static int curLanguage = 0;


    public static final boolean log = false;
    public static String tag = "SoftKeyboard";
    public static boolean Round = false;
    public static boolean Omate = false;
    public static boolean round_1_3 = false;
    public static float popUpWidth, popUpHeight;
    public static float density = 0.0f;
    /**
     * Sizes Languages, mInputKeyboardView and inputViewIds; index 0 is the primary language.
     */
    public static final int maxLanguages = 2;
    public static StringBuilder Languages[] = new StringBuilder[maxLanguages];
    static long dateOfInstall;
    public static int sugCountAdaptxt = 5;
    public static int keyLayout, keyTheme;
    public static float xDPI, yDPI;
    public static float scaledDensity;
    public static int screenHeight, absScrnHeight;
    public static int screenWidth,absScrnWidth;
    public static boolean isLargeScreen = false;
    public static boolean Smartwatch = false, Samsung = false, isAccentOn = false;
    public static LatinKeyboard mSymbolsKeyboard, mSymbolsKeyboardUpperCase, mSymbolsShiftedKeyboard;
    public static boolean mAddToDictionary = false, sendActionDownToLKV = false;
    public static boolean mDefaultDictionary = false;
    public static boolean mQuickDelay = false, mRevFlickDir = false;
    private static SoftKeyboard mInstance = null;
    private static MotionEvent actionDownME;
    static int chars, replacedChars;
    public static boolean shiftFlag = false;
    private static boolean mVoicePref;
    public static boolean mCapsLock = false;
    private static int cursorPosition = 0;
    private static int cursorPositionLast = 0;
    static boolean offerSwitchingToNextIME;
    public static PopUpView popUpView;
    private static boolean samsungBug = false;
    private static LatinKeyboard mEmojiKeyboard, mEmojiKeyboardUpperCase, mEmojiShiftedKeyboard;
    public static float slideThreshold = 0.15f;
    protected String etText;
    private static int selStart;
    private static int numOfTaps = 0;
    private static Boolean doNotStart = false;
    private static long lastSpaceTime;
    private static long lastBackspaceTime;
    private static long lastShiftTime;
    private static long spaceTimeThreshold = 500;
    private boolean sentanceEnd = true;
    private StringBuilder block1 = new StringBuilder();
    private StringBuilder block2 = new StringBuilder();
    private StringBuilder block3 = new StringBuilder();
    public KeyboardView[] mInputKeyboardView = new LatinKeyboardView[maxLanguages];
    private LatinKeyboard mCurKeyboard;
    private ArrayList<Integer> suggestionType = new ArrayList<>(0);
    public static ArrayList<String> suggestionsList = new ArrayList<String>(0);
    public KeyboardView mInputView;
    public CandidateView mCandidateView;
    public CandidateView mCandidateView1;
    public VoiceInput mVoiceInput;
    private LatinKeyboard mQwertyKeyboard, mQwertyKeyboardUpperCase, mQwertyKeyboardShiftedCase;
    public TextView tradeMark, tradeMark1;
    FKDictionary FKDict;
    Button sendMsg;
    private View mExtractEditText;


    Button voiceCmd;
    private String mWordSeparators;
    public int shiftCount = 0;
    private String mDefaultInputLanguage;
    private Locale mDefaultInputLocale;
    public int[] inputViewIds = new int[maxLanguages];
    private boolean autoCorrectState = true;
    View wordBar;
    CandidateWord candidateWord;
    private static ArrayList<String> wordsList = new ArrayList<String>();
    private static HashMap<String, String> replacedWordList = new HashMap<String, String>();
    private static ArrayList<String> autoCorrectList = new ArrayList<String>(0);
    private Deque<String> deletions;
    private int mLastDisplayWidth;
    private View mFullscreenView;
    private long mMetaState;
    private LinearLayout mCurrentInputView;
    SharedPreferences prefs;
    private boolean mShowSuggestions;
    private boolean mSoundOn;
    private boolean mAutoComplete;
    private boolean mPredictionOn=false;
    private boolean mCompletionOn=false;
    private boolean ACOffForWord=false;
    private boolean mAutoCapFirstWord=true;
    private boolean pickSuggestion;
    private String autoCorrWrd = "";
    private int mOrientation;
    private boolean isTradeMarkVisible = false;
    private boolean mConfigurationChanging;
    private boolean mDictionaryOn;
    private int initX = -1, initY = -1;
    private View.OnClickListener voiceClickListener = new View.OnClickListener() {
        public void onClick(View v) {   // voiceCmd button has been clicked
            if (mVoicePref) {
                if (Build.VERSION.SDK_INT >= 23) {
                    // From API 23 the microphone needs a runtime grant, and a service cannot show
                    // the request, so an activity is started and this click ends.
                    if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(getBaseContext(), PermissionVoice.class);
                        getApplication().startActivity(intent);
                        return;
                    }
                }

                if (Build.VERSION.SDK_INT >= 24) {
                    mDefaultInputLocale = getResources().getConfiguration().getLocales().get(0);
                } else {
                    mDefaultInputLocale = getResources().getConfiguration().locale;

                }
                String country = mDefaultInputLocale.getCountry();
                // Builds a tag such as "en_US", or just "ja" when the locale has no country.
                mDefaultInputLanguage = mDefaultInputLocale.getLanguage()
                        + (TextUtils.isEmpty(country) ? "" : "_" + country);


                mVoiceInput = new VoiceInput(SoftKeyboard.this, SoftKeyboard.this);
                FieldContext context = new FieldContext(
                        getCurrentInputConnection(),
                        getCurrentInputEditorInfo(),
                        mDefaultInputLanguage);
                // The keys are hidden before the status view replaces them so they do not take
                // touches while listening.
                mInputView.setVisibility(View.INVISIBLE);
                switchToRecognitionStatusView();
                mVoiceInput.startListening(context, false);
            }

        }

    };
    private View.OnClickListener sendMsgClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            // The send button acts only on watches; it fires the editor action and then closes the
            // keyboard.
            if (Smartwatch) {
                sendDefaultEditorAction(false);
                handleClose();
            }
        }
    };

    private CountDownTimer RepeatBSTimer = null;
    private boolean repeating = false;
    VoiceRecognitionTrigger mVoiceRecognitionTrigger;
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    public static int getCursorPosition() {
        return cursorPosition;
    }

    public static boolean offerSwitchingToNextIME() {
        return offerSwitchingToNextIME;
    }

    /**
     * Adds the word to the user dictionary unless it is already there.
     */
    public boolean addToFKDict(String word) {
        // Null, empty or a dictionary not yet created all return false without touching the
        // dictionary.
        if (word != null && word.length() >= 1 && FKDict != null) {
            // The word is added only when bit 0x2 of the search result is clear; other bits do not
            // block the add.
            if ((FKDict.search(word) & 2) == 0) {
                FKDict.addWord(word);
                return true;
            }
            return false;
        }
        return false;
    }

    private String capitalize(String word) {
        // Only the first character changes; null or empty input returns "".
        if (word != null && word.length() != 0) {
            char first = word.charAt(0);
            if (Character.isUpperCase(first)) {
                return word;
            }
            return Character.toUpperCase(first) + word.substring(1);
        }
        return "";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mVoiceRecognitionTrigger = new VoiceRecognitionTrigger(this);
        mVoiceRecognitionTrigger.register(new VoiceRecognitionTrigger.Listener() {
            @Override
            public void onVoiceImeEnabledStatusChange() {
                updateVoiceImeStatus();
            }
        });
        // Each language entry is replaced with an empty builder on every create before being
        // loaded again from preferences.
        for (int i = 0; i < Languages.length; i++) {
            Languages[i] = new StringBuilder("");
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        initKBDisplayMetrics();
        Round = false;
        round_1_3 = false;
        int sdkInt = Build.VERSION.SDK_INT;
        // A screen under 2.5 inches on both edges (pixels divided by dpi) counts as a watch; for
        // example 320 px at 280 dpi is about 1.14 inches.
        if (screenHeight / yDPI < 2.5 && screenWidth / xDPI < 2.5) {
            Smartwatch = true;
            // a square pixel area is taken as a round watch face
            Round = absScrnHeight == absScrnWidth;
            // Only a round face narrower than 1.45 inches gets the 1_3 layout.
            if (Round && screenWidth / xDPI < 1.45) {
                round_1_3 = true;
            }
        }
        popUpWidth = scaledDensity * 320.0f;
        if (Smartwatch) {
            popUpHeight = scaledDensity * 90.0f;
        } else {
            popUpHeight = scaledDensity * 133.0f;
        }
        SharedPreferences.Editor editor = prefs.edit();
        // This stores the detected value before any user override below, so it always reflects the
        // hardware.
        editor.putBoolean("round_layout_1_3", round_1_3);
        // A stored round_layout that differs from detection wins, and it is written back so later
        // loadSettings calls read the same value.
        if (prefs.getBoolean("round_layout", Round) != Round) {
            Round = prefs.getBoolean("round_layout", false);
            if (!Round) {
                round_1_3 = false;
            }
        }
        editor.putBoolean("round_layout", Round);
        editor.commit();
        mWordSeparators = getResources().getString(R.string.word_separators);
        mInstance = this;
        if (Languages[0].length() == 0) {
            Languages[0].append(prefs.getString("locale0", Locale.getDefault().toString()));
        }
        for (int i = 1; i < maxLanguages; i++) {
            if (Languages[i].length() == 0) {
                Languages[i].append(prefs.getString("locale" + i, ""));
            }
        }
        // Needs at least two characters in Languages[0] and in the default locale string;
        // substring(0, 2) throws on shorter input.
        if (!Languages[0].toString().substring(0, 2).equalsIgnoreCase(Locale.getDefault().toString().substring(0, 2))) {
            Locale locale;
            // Before API 21 only the two-letter language is kept; forLanguageTag needs hyphens, so
            // "fr_CA" becomes "fr-CA".
            if (Build.VERSION.SDK_INT < 21) {
                locale = new Locale(Languages[curLanguage].toString().substring(0, 2));
            } else {
                locale = Locale.forLanguageTag(Languages[curLanguage].toString().replace('_', '-'));
            }
            // Setting both the JVM default and the base context configuration makes later resource
            // lookups use the keyboard language.
            Locale.setDefault(locale);
            Configuration configuration = new Configuration();
            configuration.locale = locale;
            getBaseContext().getResources()
                    .updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
        }
        availableLocaleForPopUpKeys.add("de");
        availableLocaleForPopUpKeys.add("en");
        availableLocaleForPopUpKeys.add("es");
        availableLocaleForPopUpKeys.add("fr");
        availableLocaleForPopUpKeys.add("fr_CA");
        availableLocaleForPopUpKeys.add("it");
        availableLocaleForPopUpKeys.add("iw");
        availableLocaleForPopUpKeys.add("nb");
        availableLocaleForPopUpKeys.add("pt");
        availableLocaleForPopUpKeys.add("ru");
        availableLocaleForPopUpKeys.add("sv");
        // Languages[1] may be an empty string when no second locale is stored.
        FKDict = new FKDictionary(getApplicationContext(), Languages[0].toString(), Languages[1].toString(), null);
        Toast.makeText(this, getResources().getString(R.string.progress_loading_languages), Toast.LENGTH_SHORT).show();
        Date now = new Date();
        dateOfInstall = prefs.getLong("dateOfInstall", now.getTime());
        // The date check runs only on non-watch devices without a valid startup key.
        if (!Smartwatch && !checkStartupKey()) {
            checkDate();
        }
        mOrientation = getResources().getConfiguration().orientation;
        prefs.registerOnSharedPreferenceChangeListener(this);
        SoundManager.getInstance();
        SoundManager.initSounds(this);
        SoundManager.loadSounds();
        block1.append(alphaKey1);
        block2.append(alphaKey2);
        block3.append(alphaKey3);
        if (Smartwatch) {
            // Watches offer 7 suggestions, other devices 15.
            sugCountAdaptxt = 7;
        } else {
            sugCountAdaptxt = 15;
            if (Build.MANUFACTURER.trim().equalsIgnoreCase("samsung")) {
                Samsung = true;
            }
        }
    }

    /**
     * The stored key unlocks the keyboard when it matches the device id xor the public key.
     */
    private boolean checkStartupKey() {
        privateStartupKey = PreferenceManager.getDefaultSharedPreferences(this).getLong("StartUpKeyPrivate", 0L);
        // The key is accepted only when it is nonzero and, XORed with the numeric value of
        // ANDROID_ID, gives publicStartupKey; a missing key reads as 0 and is rejected.
        return privateStartupKey != 0L
                && (Long.valueOf(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                        .longValue() ^ privateStartupKey) == publicStartupKey;
    }

    private void updateVoiceImeStatus() {
        // Returns early until the word bar has been built, since the button and wordBar come from
        // it.
        if (voiceCmd == null) {
            return;
        }
        mVoicePref = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PREF_VOICE_INPUT, true);
        // Installed but not enabled shows a disabled button; not installed or turned off in
        // settings hides it entirely.
        if (mVoiceRecognitionTrigger.isInstalled() && mVoicePref) {
            voiceCmd.setVisibility(View.VISIBLE);
            if (mVoiceRecognitionTrigger.isEnabled()) {
                voiceCmd.setEnabled(true);
            } else {
                voiceCmd.setEnabled(false);
            }
        } else {
            voiceCmd.setVisibility(View.GONE);
        }
        wordBar.invalidate();
    }

    private void initKBDisplayMetrics() {
        int sdkInt = Build.VERSION.SDK_INT;
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display defaultDisplay = windowManager.getDefaultDisplay();
        defaultDisplay.getMetrics(metrics);
        xDPI = metrics.xdpi;
        yDPI = metrics.ydpi;
        absScrnHeight = metrics.heightPixels;
        absScrnWidth = metrics.widthPixels;
        // some devices report a bogus dpi of 25.4
        if (xDPI == 25.4f) {
            xDPI = 275.0f;
            yDPI = 275.0f;
        }
        scaledDensity = metrics.scaledDensity;
        density = metrics.density;
        // getSize exists from API 13; older releases fall back to the width and height getters.
        if (sdkInt >= 13) {
            Point size = new Point(0, 0);
            defaultDisplay.getSize(size);
            screenHeight = size.y;
            screenWidth = size.x;
        } else {
            screenHeight = defaultDisplay.getHeight();
            screenWidth = defaultDisplay.getWidth();
        }
        // This test includes a 2.5 inch edge, while the check in onCreate is strict.
        if (screenWidth / xDPI <= 2.5 && screenHeight / yDPI <= 2.5) {
            Smartwatch = true;
        }
        // Both the dpi and the width must match exactly.
        if (xDPI == 160.42105f && screenWidth == 240.0f) {
            Omate = true;
        }
        if (popUpWidth > screenWidth) {
            popUpWidth = screenWidth;
            popUpHeight = popUpHeight * (screenWidth / popUpWidth) - 1.0f;
        }
        if (popUpWidth > screenWidth) {
            popUpWidth = screenWidth;
            popUpHeight = popUpHeight * (screenWidth / popUpWidth) - 1.0f;
        }
    }

    private void checkDate() {
        installDate = prefs.getInt("InstallDate", 61);
        // 61 is both the default for a missing entry and the value written back here.
        if (installDate == 61) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("InstallDate", 61);
            editor.putBoolean("purchased", false);
            editor.commit();
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent intent = new Intent(this, RepeatTaskReceiver.class);
            intent.putExtra("synchData", true);
            // FLAG_CANCEL_CURRENT replaces any earlier pending broadcast with request code 0, so
            // running this again does not stack a second daily alarm.
            PendingIntent broadcast = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.setRepeating(AlarmManager.RTC, Calendar.getInstance().getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, broadcast);
        }
    }

    public static long daysBetween(Date start, Date end) {
        // Integer division truncates toward zero: 36 hours gives 1, and an end before start gives
        // a negative or zero count.
        return (end.getTime() - start.getTime()) / 86400000L;
    }

    private void loadSettings() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing round_layout reads as false here, unlike onCreate, which defaults to the
        // detected shape.
        Round = sharedPreferences.getBoolean("round_layout", false);
        if (!Round) {
            round_1_3 = false;
        } else {
            // round_1_3 is only read from settings for a round layout, so it can never be true
            // while Round is false.
            round_1_3 = sharedPreferences.getBoolean("round_layout_1_3", false);
        }
        mSoundOn = sharedPreferences.getBoolean(PREF_SOUND_ON, false);
        mQuickDelay = sharedPreferences.getBoolean(PREF_QUICK_DELAY, false);
        mRevFlickDir = sharedPreferences.getBoolean(PREF_REV_FLICK_DIR, false);
        mDefaultDictionary = sharedPreferences.getBoolean(PREF_DEFAULT_DICTIONARY, false);
        mDictionaryOn = sharedPreferences.getBoolean(PREF_DICTIONARY_ON, true);
        mAutoComplete = sharedPreferences.getBoolean(PREF_AUTO_COMPLETE, true);
        mVoicePref = sharedPreferences.getBoolean(PREF_VOICE_INPUT, true);
        mShowSuggestions = sharedPreferences.getBoolean(PREF_SHOW_SUGGESTIONS, true);
        mAutoCapFirstWord = sharedPreferences.getBoolean(PREF_AUTO_CAP_FIRST_WORD, true);
        boolean hasVisited = sharedPreferences.getBoolean("HasVisited", false);
        // Hebrew has no letter case
        if (Languages[curLanguage].toString().toLowerCase().startsWith("iw")
                || Languages[curLanguage].toString().toLowerCase().startsWith("he")) {
            mAutoCapFirstWord = false;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The forced value is also saved so the settings screen shows it turned off.
            editor.putBoolean(PREF_AUTO_CAP_FIRST_WORD, false);
            editor.commit();
        }
        // HasVisited is set on the first load and never cleared here.
        if (!hasVisited) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("HasVisited", true);
            editor.commit();
        }
    }
}
