package com.drarelin.DrareLinWatch.flickey;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.MetaKeyKeyListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextInfo;
import android.view.textservice.TextServicesManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarelin.DrareLinWatch.R;
import com.drarelin.DrareLinWatch.flickey.FKDict.FKDictionary;
import com.drarelin.DrareLinWatch.flickey.FKDict.FKSuggestion;
import com.drarelin.DrareLinWatch.flickey.voice.FieldContext;
import com.drarelin.DrareLinWatch.flickey.voice.VoiceInput;
import com.drarelin.DrareLinWatch.util.DataBase;
import com.drarelin.DrareLinWatch.util.SoundManager;
import com.drarelin.DrareLinWatch.util.Utility;
import com.google.android.voiceime.VoiceRecognitionTrigger;
import com.vdurmont.emoji.EmojiParser;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;

/**
 * Input method implementation for Qwerty'ish keyboard.
 *
 * Input method service for the flick keyboard: a key press picks a character by flick direction,
 * and onRelease turns the finished gesture into text, candidate letters for correction, or a
 * keyboard command.
 */
public class SoftKeyboard extends InputMethodService
        implements KeyboardView.OnKeyboardActionListener, VoiceInput.UiListener, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Preference keys read in loadSettings. PREF_DEFAULT_DICTIONARY is also written back to false
     * by callSuggestions when no platform spell-checker session can be opened for a language the
     * keyboard's own dictionary covers.
     */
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
     * Command codes that the key tables return through getCharFromKey, and that onRelease
     * dispatches on. KEYCODE_FULL_STOP_AND_SPACE is also what a second quick center tap on space
     * turns into.
     */
    public static final int KEYCODE_FULL_STOP_AND_SPACE = -97;
    public static final int KEYCODE_COMMA = -94;

    public static final int KEYCODE_COLON = -92;
    /**
     * KEYCODE_EXCLAMATION and KEYCODE_QUESTION_MARK equal the character codes of '!' and '?'. A
     * plain '!' or '?' from any key table therefore lands in the same onRelease branch, which
     * drops a preceding space, autocorrects, and writes the mark and a space.
     */
    public static final int KEYCODE_EXCLAMATION = 33;
    public static final int KEYCODE_SEMICOLON = -93;
    public static final int KEYCODE_QUESTION_MARK = 63;
    public static final int KEYCODE_BACK = -91;
    public static final int KEYCODE_CAPSLOCK = -99;
    public static final int KEYCODE_ESCAPE = -100;
    /**
     * 63232, 63233 and 63234 lie inside the range isFKCode accepts (above 0xF000 and below
     * 0xF8FF). When one of them arrives as composed text, onRelease treats it as a command rather
     * than as text.
     */
    public static final int KEYCODE_REPLACEWORD = 63232;
    public static final int KEYCODE_TOGGLE_LANGUAGE = 63233;
    public static final int KEYCODE_SEL_CANDIDATE = 63234;
    public static final int KEYCODE_DELETEWORD = -98;
    public static final int KEYCODE_ACCENT_SHIFT=-96;
    /**
     * Holds the action bits of the current editor's imeOptions, set in onStartInputView. onRelease
     * sends the default action and closes the keyboard on Enter only when this equals
     * ime_action_send.
     */
    public static int ime_action;
    public static int ime_action_send = EditorInfo.IME_ACTION_SEND;
    public final int ime_action_search = EditorInfo.IME_ACTION_SEARCH;
    /**
     * Key the current gesture started on. onPress and onRelease read this, not their primaryCode
     * argument, and pass it to getCharFromKey together with a direction index.
     */
    public static int pressedCode, nextPressedCode;
    public static boolean scrolledDown = false;
    public static boolean search = false;
    public static ArrayList<String> availableLocaleForPopUpKeys = new ArrayList<>();
    public static final boolean PROCESS_HARD_KEYS = true;
    /**
     * The word currently being composed. Static, so it is shared by every instance of the service.
     */
    public static StringBuilder mComposing = new StringBuilder();
    /**
     * Letters of the word the suggestion engine works on. onRelease and onUpdateSelection keep
     * candidateWord in step with its trimmed length letter for letter. The platform spell checker
     * is queried with this text rather than with the field's contents.
     */
    public static StringBuilder suggestionWord = new StringBuilder();
    private static final int TRIAL_PERIOD = 60;
    /**
     * Status values for dictionaryAlertStatus. pickSuggestionManually sets CREATED when it opens
     * DictionaryAlert. onStartInputView shows the trademark label only while the status is
     * DOES_NOT_EXIST, and turns DESTROYED back into DOES_NOT_EXIST.
     */
    public static int DICTIONARY_ALERT_CREATED = 1;
    public static int DICTIONARY_ALERT_DESTROYED = 2;
    public static int DICTIONARY_ALERT_DOES_NOT_EXIST = 3;
    public static int dictionaryAlertStatus = DICTIONARY_ALERT_DOES_NOT_EXIST;
    /**
     * checkStartupKey accepts a stored private key k only when (device id XOR k) equals this
     * value, that is, when k equals device id XOR this value.
     */
    public static final long publicStartupKey = 13068817L;
    static boolean purchased = false;
    private static long privateStartupKey = 0L;
    /**
     * Per-key character tables indexed by direction 0 to 8. alphaKey1, alphaKey2 and alphaKey3
     * serve the keys whose center code is 'e', 't' and 'i'; alphaKey4 to alphaKey6 serve delete,
     * space and mode change. getCharFromKey does the lookup and loadKeys fills them, so they are
     * null before the first loadKeys.
     */
    static CharSequence alphaKey1, alphaKey2, alphaKey3;
    static int[] alphaKey4, alphaKey5, alphaKey6, keyCodesSave;
    static int[] emojiKey1, emojiKey2, emojiKey3;
    /**
     * Day count read by checkDate from the "InstallDate" preference. onStartInputView treats zero
     * or below as an ended trial and may then hide the keys and open AlertActivity.
     */
    static int installDate = TRIAL_PERIOD;
    static boolean alertShown = false;
    public static boolean lastCharShifted = false;
    public static boolean capCharacters = false;
    public static boolean capSentences = false;
    public static boolean capWords = false;
    /**
     * Tables for the symbols layouts, indexed by direction like the alpha tables: numKey1 for '$'
     * and a long-pressed '€', numKey2 for '5', numKey3 for '0', and numKey4 to numKey6 for delete,
     * space and mode change.
     */
    static int numKey1[];
    static int numKey2[];
    static int numKey3[];
    static int numKey4[];
    static int numKey5[];
    static int numKey6[];
    /**
     * Index into Languages of the active language; it must stay 0 or 1. onFinishInputView sets it
     * back to 0.
     */
    public static int curLanguage = 0;


    public static final boolean log = false;
    public static String tag = "SoftKeyboard";
    public static boolean Round = false;
    public static boolean Omate = false;
    public static boolean round_1_3 = false;
    /**
     * Size of the flick popup. onCreate sets it from scaledDensity, and initKBDisplayMetrics
     * clamps it to the screen width.
     */
    public static float popUpWidth, popUpHeight;
    public static float density = 0.0f;
    public static final int maxLanguages = 2;
    /**
     * Two language slots, indexed by curLanguage, so curLanguage must stay 0 or 1. onStartInput
     * expects the slot at curLanguage to be non-null. KEYCODE_TOGGLE_LANGUAGE cycles them; an empty
     * slot is skipped and the cycle goes back to slot 0.
     */
    public static StringBuilder Languages[] = new StringBuilder[maxLanguages];
    static long dateOfInstall;
    /**
     * Suggestion count chosen in onCreate: 7 on a watch, 15 otherwise.
     */
    public static int sugCountAdaptxt = 5;
    public static int keyLayout, keyTheme;
    public static float xDPI, yDPI;
    public static float scaledDensity;
    public static int screenHeight, absScrnHeight;
    public static int screenWidth,absScrnWidth;
    public static boolean isLargeScreen = false;
    public static boolean Smartwatch = false, Samsung = false, isAccentOn = false;
    public static LatinKeyboard mSymbolsKeyboard, mSymbolsKeyboardUpperCase, mSymbolsShiftedKeyboard;
    /**
     * mAddToDictionary is set when the add-to-dictionary activity opens; while it stays true,
     * onKeyDown swallows the hardware back key. sendActionDownToLKV stays true while a touch on
     * the send button might still become a downward scroll that has to be replayed to the keyboard
     * view.
     */
    public static boolean mAddToDictionary = false, sendActionDownToLKV = false;
    public static boolean mDefaultDictionary = false;
    public static boolean mQuickDelay = false, mRevFlickDir = false;
    /**
     * Last service created, set in onCreate. onStartInput and the delete handling in onRelease
     * read its window token for input method switching.
     */
    private static SoftKeyboard mInstance = null;
    /**
     * Copy of the ACTION_DOWN on the send button. It is kept until the gesture turns into a
     * downward scroll and is replayed to the keyboard view, or until ACTION_UP clears it.
     */
    private static MotionEvent actionDownME;
    static int chars, replacedChars;
    public static boolean shiftFlag = false;
    private static boolean mVoicePref;
    public static boolean mCapsLock = false;
    /**
     * cursorPosition is refreshed by every getText call and then moved by handleBackspace,
     * updateCandidates and deleteLastWord. onUpdateSelection compares it with cursorPositionLast:
     * a move of exactly one forward counts as ordinary typing, and any other move counts as a jump
     * that rebuilds the current word.
     */
    private static int cursorPosition = 0;
    private static int cursorPositionLast = 0;
    static boolean offerSwitchingToNextIME;
    public static PopUpView popUpView;
    /**
     * Set by getText when the text before the cursor and the text after it disagree about where
     * the cursor is. getText then takes the position from the after-text and reads at most 10000
     * characters, backspaceIfSpaceLeft does nothing, and the triple-space check in onRelease is
     * skipped.
     */
    private static boolean samsungBug = false;
    private static LatinKeyboard mEmojiKeyboard, mEmojiKeyboardUpperCase, mEmojiShiftedKeyboard;
    public static float slideThreshold = 0.15f;
    protected String etText;
    private static int selStart;
    /**
     * Counts consecutive plain center taps on letter keys. onRelease shows a slide hint once it
     * passes 5 and resets it on any flick.
     */
    private static int numOfTaps = 0;
    private static Boolean doNotStart = false;
    /**
     * Times of the last space or delete and of the last shift, compared in onRelease with
     * spaceTimeThreshold. A second space within 500 ms becomes a full stop, a second shift within
     * 750 ms toggles caps lock, and a delete on an empty field switches input method only after
     * more than 1000 ms.
     */
    private static long lastSpaceTime;
    private static long lastBackspaceTime;
    private static long lastShiftTime;
    private static long spaceTimeThreshold = 500;
    /**
     * True at the start of a field and after '.', '!' or '?'; replaceWord clears it. While it is
     * false, replaceWord leaves a capitalized typed word longer than one letter uncorrected.
     */
    private boolean sentenceEnd = true;
    private StringBuilder block1 = new StringBuilder();
    private StringBuilder block2 = new StringBuilder();
    private StringBuilder block3 = new StringBuilder();
    /**
     * One keyboard view per entry of inputViewIds, two side by side on a large screen. Every
     * layout change loops over inputViewIds.length and sets the same keyboard on each, so both
     * halves always show the same layout.
     */
    public KeyboardView[] mInputKeyboardView = new LatinKeyboardView[maxLanguages];
    private LatinKeyboard mCurKeyboard;
    /**
     * Runs parallel to suggestionsList and gives each entry's kind. 0 marks the typed word as
     * unknown (tapping it opens the add-to-dictionary activity, as does 2), 3 marks the entry
     * replaceWord will commit automatically, and 1 is an ordinary suggestion.
     */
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
    /**
     * For each letter of the current word, records the key typed plus up to four alternative
     * characters with their distances. onRelease fills it, and mergeSuggestions turns its
     * candidateWordList into extra suggestions.
     */
    CandidateWord candidateWord;
    private static ArrayList<String> wordsList = new ArrayList<String>();
    /**
     * Maps each automatic replacement to the word the user had typed. onStartInput loads up to 10
     * pairs from the database and replaceWord adds pairs. KEYCODE_REPLACEWORD looks a deleted word
     * up here to restore the typed form, and onFinishInput empties the map so the next field
     * reloads it.
     */
    private static HashMap<String, String> replacedWordList = new HashMap<String, String>();
    private static ArrayList<String> autoCorrectList = new ArrayList<String>(0);
    /**
     * handleBackspace and deleteLastWord push what they remove. A typed space, tab, Enter or full
     * stop pops a multi-character entry, and KEYCODE_REPLACEWORD pops the top entry and types it
     * back.
     */
    private Deque<String> deletions; //for handling deleting special characters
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
    private CompletionInfo[] mCompletions;
    /**
     * Turns autocorrection off for the current word only. It is set when onUpdateSelection sees
     * the cursor move back or when a space is flicked; a finished word, a picked suggestion or a
     * removed space clears it. While it is set, setSuggestions demotes the entry at index 1 from
     * autocorrect to plain.
     */
    private boolean ACOffForWord=false;
    private boolean mAutoCapFirstWord=true;
    private boolean pickSuggestion;
    /**
     * Suggestion that replaceWord commits when the word ends; "" means none. handleGetSuggestions,
     * handleFKGetSuggestions and mergeSuggestions choose it, and a backspace after a separator
     * clears it.
     */
    private String autoCorrWrd = "";
    private int mOrientation;
    private boolean isTradeMarkVisible = false;
    private boolean mConfigurationChanging;
    private boolean mDictionaryOn;
    /**
     * Start point of a touch on the send button, -1 when no gesture is in progress.
     */
    private int initX = -1, initY = -1;
    /**
     * At most one spell-checker session is kept. callSuggestions closes the old one before opening
     * the next, and onDestroy closes the last.
     */
    private SpellCheckerSession mScs;
    private View.OnClickListener voiceClickListener = new View.OnClickListener() {
        public void onClick(View v) {   // voiceCmd button has been clicked
            if (mVoicePref) {
                // Without the microphone permission the click only opens PermissionVoice and
                // returns; recognition starts on a later click once the permission is granted.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(getBaseContext(), PermissionVoice.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplication().startActivity(intent);
                        return;
                    }
                }

                if (Build.VERSION.SDK_INT >= 24) {
                    mDefaultInputLocale = getResources().getConfiguration().getLocales().get(0);
                } else {
                    mDefaultInputLocale = getResources().getConfiguration().locale;

                }
                // Builds a language name from the configuration's locale, for example "en_US", or
                // just "en" when the locale has no country.
                String country = mDefaultInputLocale.getCountry();
                mDefaultInputLanguage = mDefaultInputLocale.getLanguage()
                        + (TextUtils.isEmpty(country) ? "" : "_" + country);


                // A fresh VoiceInput is built on every click. The keys are hidden and the status
                // view is put in place by a posted Runnable; onVoiceResults or onCancelVoice later
                // make mInputView visible again.
                mVoiceInput = new VoiceInput(SoftKeyboard.this, SoftKeyboard.this);
                FieldContext context = new FieldContext(
                        getCurrentInputConnection(),
                        getCurrentInputEditorInfo(),
                        mDefaultInputLanguage);
                mInputView.setVisibility(View.INVISIBLE);
                switchToRecognitionStatusView();
                mVoiceInput.startListening(context, false);
            }

        }

    };
    private View.OnClickListener sendMsgClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            // Only a watch layout has this button. The editor's default action is sent first, then
            // the keyboard is hidden and closed.
            if (Smartwatch) {
                sendDefaultEditorAction(false);
                handleClose();
            }
        }
    };

    /**
     * Created by onPress for the delete and space keys so they repeat while held, and cancelled by
     * the next onPress and by onRelease.
     */
    private CountDownTimer RepeatBSTimer = null;
    /**
     * Set by the repeat timer once it has deleted something, so onRelease does not delete one more
     * time when the key comes up; onRelease clears it.
     */
    private boolean repeating = false;
    VoiceRecognitionTrigger mVoiceRecognitionTrigger;
    /**
     * handleMessage ignores every message; the handler is used only to post the Runnable of
     * switchToRecognitionStatusView onto the main thread.
     */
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
        // Returns true only when the word was added. A null or empty word, a missing dictionary,
        // or a word already present all give false.
        if (word != null && word.length() >= 1 && FKDict != null) {
            // Bit 2 of the search result is read as "word present" here, in mergeSuggestions and
            // in handleFKGetSuggestions.
            if ((FKDict.search(word) & 2) == 0) {
                FKDict.addWord(word);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Upper-cases only the first character: "hello" gives "Hello", "Hello" and "HELLO" come back
     * unchanged, and null or "" give "".
     */
    private String capitalize(String word) {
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
        // The listener lets a change in the voice input method's enabled state refresh the voice
        // button through updateVoiceImeStatus.
        mVoiceRecognitionTrigger = new VoiceRecognitionTrigger(this);
        mVoiceRecognitionTrigger.register(new VoiceRecognitionTrigger.Listener() {
            @Override
            public void onVoiceImeEnabledStatusChange() {
                updateVoiceImeStatus();
            }
        });
        // Every language slot gets a fresh empty builder here, so later code can append to slots 0
        // and 1 without null checks.
        for (int i = 0; i < Languages.length; i++) {
            Languages[i] = new StringBuilder("");
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Display metrics must be read before the watch test below, which divides pixel sizes by
        // dpi.
        initKBDisplayMetrics();
        Round = false;
        round_1_3 = false;
        // A device counts as a watch when both sides are under 2.5 inches; 320 px at 280 dpi, for
        // example, is about 1.14 inches. A round screen under 1.45 inches wide also gets the
        // round_1_3 layouts.
        if (screenHeight / yDPI < 2.5 && screenWidth / xDPI < 2.5) {
            Smartwatch = true;
            // a square pixel area is taken as a round watch face
            Round = absScrnHeight == absScrnWidth;
            if (Round && screenWidth / xDPI < 1.45) {
                round_1_3 = true;
            }
        }
        // With scaledDensity 2.0 the popup is 640 by 180 pixels on a watch and 640 by 266
        // elsewhere. On a first start initKBDisplayMetrics ran above while popUpWidth was still 0,
        // so the clamp to the screen width applies from its next call in onStartInputView.
        popUpWidth = scaledDensity * 320.0f;
        if (Smartwatch) {
            popUpHeight = scaledDensity * 90.0f;
        } else {
            popUpHeight = scaledDensity * 133.0f;
        }
        // The detected round_1_3 is always stored. A stored "round_layout" that differs from the
        // detection wins, and a non-round setting also turns round_1_3 off. The result is written
        // back, so on a first run the detected value is kept.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("round_layout_1_3", round_1_3);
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
        // Slot 0 comes from the "locale0" preference or, when that is unset, from the system
        // default such as "en_US". Slot 1 comes from "locale1" and stays "" when unset, which is
        // the empty slot KEYCODE_TOGGLE_LANGUAGE skips.
        if (Languages[0].length() == 0) {
            Languages[0].append(prefs.getString("locale0", Locale.getDefault().toString()));
        }
        for (int i = 1; i < maxLanguages; i++) {
            if (Languages[i].length() == 0) {
                Languages[i].append(prefs.getString("locale" + i, ""));
            }
        }
        // If slot 0's first two letters differ from the system locale's, the process default
        // locale and this context's resources switch to the active slot's language. substring(0,
        // 2) needs both strings to hold at least two characters.
        if (!Languages[0].toString().substring(0, 2).equalsIgnoreCase(Locale.getDefault().toString().substring(0, 2))) {
            Locale locale;
            // Before API 21 only the two-letter language is kept. From API 21 the whole name is
            // used with '_' turned into '-', so "pt_BR" becomes the tag "pt-BR".
            if (Build.VERSION.SDK_INT < 21) {
                locale = new Locale(Languages[curLanguage].toString().substring(0, 2));
            } else {
                locale = Locale.forLanguageTag(Languages[curLanguage].toString().replace('_', '-'));
            }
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
        // The dictionary is opened with both language slots; slot 1 may be "".
        FKDict = new FKDictionary(getApplicationContext(), Languages[0].toString(), Languages[1].toString(), null);
        Toast.makeText(this, getResources().getString(R.string.progress_loading_languages), Toast.LENGTH_SHORT).show();
        Date now = new Date();
        // Without a stored value the current time is used, so the slide hint in onRelease counts
        // its three days from this start.
        dateOfInstall = prefs.getLong("dateOfInstall", now.getTime());
        // On a phone or tablet without a valid stored key, checkDate may schedule the daily check;
        // a watch never runs it here.
        if (!Smartwatch && !checkStartupKey()) {
            checkDate();
        }
        mOrientation = getResources().getConfiguration().orientation;
        prefs.registerOnSharedPreferenceChangeListener(this);
        SoundManager.getInstance();
        SoundManager.initSounds(this);
        SoundManager.loadSounds();
        // Copies the alpha key strings as they stand at this moment. loadKeys later replaces
        // alphaKey1 to alphaKey3 without touching these builders.
        block1.append(alphaKey1);
        block2.append(alphaKey2);
        block3.append(alphaKey3);
        if (Smartwatch) {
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
        // The check needs a stored key other than 0. ANDROID_ID is parsed as a long with
        // Long.valueOf and XORed with the stored key, and the result must equal publicStartupKey.
        return privateStartupKey != 0L
                && (Long.valueOf(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                        .longValue() ^ privateStartupKey) == publicStartupKey;
    }

    private void updateVoiceImeStatus() {
        // voiceCmd is null until onCreateCandidatesView has run. wordBar is set whenever voiceCmd
        // is, since the button is found inside it.
        if (voiceCmd == null) {
            return;
        }
        // mVoicePref is refreshed here too, so voiceClickListener sees the current setting on its
        // next click.
        mVoicePref = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PREF_VOICE_INPUT, true);
        // Installed but not enabled shows a disabled button; not installed, the keyboard's own
        // recognizer serves it; turned off in settings hides it entirely.
        if (mVoicePref) {
            voiceCmd.setVisibility(View.VISIBLE);
            if (!mVoiceRecognitionTrigger.isInstalled() || mVoiceRecognitionTrigger.isEnabled()) {
                voiceCmd.setEnabled(true);
            } else {
                voiceCmd.setEnabled(false);
            }
        } else {
            voiceCmd.setVisibility(View.GONE);
        }
        // Invalidating the word bar redraws it with the new button state.
        wordBar.invalidate();
    }

    private void initKBDisplayMetrics() {
        int sdkInt = Build.VERSION.SDK_INT;
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display defaultDisplay = windowManager.getDefaultDisplay();
        defaultDisplay.getMetrics(metrics);
        // Physical dpi values feed the watch and large-screen tests, which compare pixel sizes
        // divided by dpi with inch limits.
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
        // From API 13 the usable size comes from Display.getSize; older versions use getHeight and
        // getWidth.
        if (sdkInt >= 13) {
            Point size = new Point(0, 0);
            defaultDisplay.getSize(size);
            screenHeight = size.y;
            screenWidth = size.x;
        } else {
            screenHeight = defaultDisplay.getHeight();
            screenWidth = defaultDisplay.getWidth();
        }
        // This can set Smartwatch to true but never back to false, so once a metrics read counts
        // the device as a watch, it stays one for the life of the process.
        if (screenWidth / xDPI <= 2.5 && screenHeight / yDPI <= 2.5) {
            Smartwatch = true;
        }
        if (xDPI == 160.42105f && screenWidth == 240.0f) {
            Omate = true;
        }
        // A popup wider than the screen is narrowed to the screen width, and its height shrinks by
        // the same ratio less one pixel. Width 640 and height 180 on a 320-pixel screen give width
        // 320 and height 180 × 0.5 − 1 = 89.
        if (popUpWidth > screenWidth) {
            popUpHeight = popUpHeight * (screenWidth / popUpWidth) - 1.0f;
            popUpWidth = screenWidth;
        }
    }

    private void checkDate() {
        // 61 is the default for a missing preference. When it is found, 61 is stored again,
        // "purchased" is set to false, and a daily broadcast to RepeatTaskReceiver with the extra
        // "synchData" is scheduled starting now. FLAG_CANCEL_CURRENT replaces any earlier pending
        // intent, so repeated calls leave one schedule.
        installDate = prefs.getInt("InstallDate", 61);
        if (installDate == 61) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("InstallDate", 61);
            editor.putBoolean("purchased", false);
            editor.commit();
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent intent = new Intent(this, RepeatTaskReceiver.class);
            intent.putExtra("synchData", true);
            PendingIntent broadcast = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.setRepeating(AlarmManager.RTC, Calendar.getInstance().getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, broadcast);
        }
    }

    public static long daysBetween(Date start, Date end) {
        // Whole days between two dates, cut toward zero by integer division: 36 hours gives 1, and
        // an end before the start gives a negative count.
        return (end.getTime() - start.getTime()) / 86400000L;
    }

    private void loadSettings() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Round is taken from the stored "round_layout" (false when absent), and round_1_3 only
        // counts on a round layout, so the stored choice overrides what onCreate detected.
        Round = sharedPreferences.getBoolean("round_layout", false);
        if (!Round) {
            round_1_3 = false;
        } else {
            round_1_3 = sharedPreferences.getBoolean("round_layout_1_3", false);
        }
        // Every setting is read fresh on each onStartInputView. The defaults are sound off, quick
        // delay off, reversed flick off and platform dictionary off, with dictionary, auto
        // complete, voice, suggestions and automatic capitals on.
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
            // The off value is also written back, so later reads of the preference agree with it.
            mAutoCapFirstWord = false;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(PREF_AUTO_CAP_FIRST_WORD, false);
            editor.commit();
        }
        // HasVisited only records that settings have been loaded once.
        if (!hasVisited) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("HasVisited", true);
            editor.commit();
        }
    }


	private void loadKeys() {
		// keyLayout is stored as a string and parsed; "1" is the default.
		keyLayout = Integer.valueOf(PreferenceManager
				.getDefaultSharedPreferences(this).getString("keyLayout", "1"));
		alphaKey1 = getResources().getString(R.string.letters_for_1);
		alphaKey2 = getResources().getString(R.string.letters_for_2);
		alphaKey3 = getResources().getString(R.string.letters_for_3);
		if (keyLayout == 1) {
			String letters1 = getResources().getString(R.string.letters_for_1);
			String letters2 = getResources().getString(R.string.letters_for_2);
			String letters3 = getResources().getString(R.string.letters_for_3);
			// layout 1 swaps the first letter of each key with another one
			if (letters1.length() > 8
					&& letters2.length() > 8 && letters3.length() > 8) {
				// For a letters1 of "eabcdefgs…", alphaKey1 becomes "sabcdefge": the first and
				// ninth letters trade places, and anything after the ninth letter is dropped. Each
				// swap needs its two letters in the expected places; otherwise that key keeps the
				// resource string.
				if (letters1.charAt(0) == 'e' && letters1.charAt(8) == 's') {
					alphaKey1 = "s" + letters1.subSequence(1, 8) + "e";
				}
				// Here the first and third letters trade places: "tagbcdefh" becomes "gatbcdefh",
				// again nine characters long.
				if (letters2.charAt(0) == 't' && letters2.charAt(2) == 'g') {
					alphaKey2 = "g" + letters2.subSequence(1, 2) + "t"
							+ letters2.subSequence(3, 9);
				}
				// Same first-and-third swap for the 'i' key, applied only when its letters start
				// with 'i' and hold 'k' third.
				if (letters3.charAt(0) == 'i' && letters3.charAt(2) == 'k') {
					alphaKey3 = "k" + letters3.subSequence(1, 2) + "i"
							+ letters3.subSequence(3, 9);
				}
			}
		}
		// Integer tables for the delete, space and mode-change keys and for the symbol keys, each
		// read by getCharFromKey with a direction index 0 to 8.
		alphaKey4 = getResources().getIntArray(R.array.alphaKey4);
		alphaKey5 = getResources().getIntArray(R.array.alphaKey5);
		alphaKey6 = getResources().getIntArray(R.array.alphaKey6);
		numKey1 = getResources().getIntArray(R.array.numKey1);
		numKey2 = getResources().getIntArray(R.array.numKey2);
		numKey3 = getResources().getIntArray(R.array.numKey3);
		numKey4 = getResources().getIntArray(R.array.numKey4);
		numKey5 = getResources().getIntArray(R.array.numKey5);
		numKey6 = getResources().getIntArray(R.array.numKey6);

		// Each emoji resource is split on commas and its first nine entries kept, so it must hold
		// at least nine. An entry with a trailing but no leading space is trimmed, which leaves a
		// lone " " intact. EmojiParser.parseToUnicode turns an alias into its emoji, and only the
		// first code point is stored.
		emojiKey1 = new int[9];
		String[] emojis1 = getResources().getString(R.string.emoji_for_1)
				.split(",");
		for (int i = 0; i < 9; i++) {
			String emoji = emojis1[i];
			if (emoji.length() > 1 && emoji.endsWith(" ")
					&& !emoji.startsWith(" ")) {
				emoji = emoji.trim();
			}
			emojiKey1[i] = EmojiParser.parseToUnicode(emoji).codePointAt(0);
		}
		// Same parsing for the second emoji table; the third follows below.
		emojiKey2 = new int[9];
		String[] emojis2 = getResources().getString(R.string.emoji_for_2)
				.split(",");
		for (int i = 0; i < 9; i++) {
			String emoji = emojis2[i];
			if (emoji.length() > 1 && emoji.endsWith(" ")
					&& !emoji.startsWith(" ")) {
				emoji = emoji.trim();
			}
			emojiKey2[i] = EmojiParser.parseToUnicode(emoji).codePointAt(0);
		}
		emojiKey3 = new int[9];
		String[] emojis3 = getResources().getString(R.string.emoji_for_3)
				.split(",");
		for (int i = 0; i < 9; i++) {
			String emoji = emojis3[i];
			if (emoji.length() > 1 && emoji.endsWith(" ")
					&& !emoji.startsWith(" ")) {
				emoji = emoji.trim();
			}
			emojiKey3[i] = EmojiParser.parseToUnicode(emoji).codePointAt(0);
		}
	}


	@Override
	public void onInitializeInterface() {
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		// The screen counts as large only when its width rounds to at least 5 inches (4.5 or more
		// before rounding) and the size class is large or extra large; 1600 px at 320 dpi, for
		// example, gives 5 inches.
		int size = getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		if (!(Math.round(metrics.widthPixels / metrics.xdpi) >= 4.5 && (size == Configuration.SCREENLAYOUT_SIZE_LARGE || size == Configuration.SCREENLAYOUT_SIZE_XLARGE)))
			isLargeScreen = false;
		else
			isLargeScreen = true;


		// Nine layouts are built: base, shifted (one letter) and upper case (caps lock), each for
		// letters, symbols and emoji. Phones and tablets use the plain XML, watches the _sw files,
		// and round watches without round_1_3 the _sw_round files.
		if (!Smartwatch) {

			mQwertyKeyboard = new LatinKeyboard(this, R.xml.qwerty);
			mSymbolsKeyboard = new LatinKeyboard(this, R.xml.symbols);
			mQwertyKeyboardUpperCase = new LatinKeyboard(this,
					R.xml.qwerty_uppercase);
			mQwertyKeyboardShiftedCase = new LatinKeyboard(this,
					R.xml.qwerty_uppercase_shifted);
			mSymbolsShiftedKeyboard = new LatinKeyboard(this,
					R.xml.symbols_shift);
			mSymbolsKeyboardUpperCase = new LatinKeyboard(this,
					R.xml.symbols_uppercase);
			mEmojiKeyboard = new LatinKeyboard(this, R.xml.emoji);
			mEmojiShiftedKeyboard = new LatinKeyboard(this, R.xml.emoji_shift);
			mEmojiKeyboardUpperCase = new LatinKeyboard(this,
					R.xml.emoji_uppercase);
		} else {
			if (Round && !round_1_3) {
				mQwertyKeyboard = new LatinKeyboard(this, R.xml.qwerty_sw_round);
				mSymbolsKeyboard = new LatinKeyboard(this, R.xml.symbols_sw_round);
				mQwertyKeyboardUpperCase = new LatinKeyboard(this,
						R.xml.qwerty_uppercase_sw_round);
				mQwertyKeyboardShiftedCase = new LatinKeyboard(this,
						R.xml.qwerty_uppercase_shifted_sw_round);
				mSymbolsShiftedKeyboard = new LatinKeyboard(this,
						R.xml.symbols_shift_sw_round);
				mSymbolsKeyboardUpperCase = new LatinKeyboard(this,
						R.xml.symbols_uppercase_sw_round);
				mEmojiKeyboard = new LatinKeyboard(this, R.xml.emoji_sw_round);
				mEmojiShiftedKeyboard = new LatinKeyboard(this,
						R.xml.emoji_shift_sw_round);
				mEmojiKeyboardUpperCase = new LatinKeyboard(this,
						R.xml.emoji_uppercase_sw_round);
			} else {
				mQwertyKeyboard = new LatinKeyboard(this, R.xml.qwerty_sw);
				mSymbolsKeyboard = new LatinKeyboard(this, R.xml.symbols_sw);
				mQwertyKeyboardUpperCase = new LatinKeyboard(this,
						R.xml.qwerty_uppercase_sw);
				mQwertyKeyboardShiftedCase = new LatinKeyboard(this,
						R.xml.qwerty_uppercase_shifted_sw);
				mSymbolsShiftedKeyboard = new LatinKeyboard(this,
						R.xml.symbols_shift_sw);
				mSymbolsKeyboardUpperCase = new LatinKeyboard(this,
						R.xml.symbols_uppercase_sw);
				mEmojiKeyboard = new LatinKeyboard(this, R.xml.emoji_sw);
				mEmojiShiftedKeyboard = new LatinKeyboard(this,
						R.xml.emoji_shift_sw);
				mEmojiKeyboardUpperCase = new LatinKeyboard(this,
						R.xml.emoji_uppercase_sw);
			}
		}

		if (mQwertyKeyboard != null) {
			int displayWidth = SoftKeyboard.screenWidth;
			if (displayWidth == mLastDisplayWidth)
				return;
			mLastDisplayWidth = displayWidth;

		}

	}


	@Override
	public View onCreateExtractTextView() {

		super.onCreateExtractTextView();
		if (Smartwatch) {

			int layoutId = R.layout.main_fk_edit_text;

			// The round_1_3 variant wins on a round face. A square screen with round_1_3 still set
			// gets the _1_3 layout, because the flag is reset only after the layout is chosen.
			if (Round) {
				if (round_1_3) {
					layoutId = R.layout.main_fk_edit_text_round_1_3;
				} else {
					layoutId = R.layout.main_fk_edit_text_round;
				}
			} else if (round_1_3) {
				layoutId = R.layout.main_fk_edit_text_1_3;
			}

			if (!Round)
				round_1_3 = false;

			// The full-screen layout holds the text field, the keyboard view and the word bar
			// together; onCreateInputView and onCreateCandidatesView then reuse mInputView and
			// wordBar from it instead of inflating their own.
			mFullscreenView = getLayoutInflater().inflate(layoutId, null);

			if (mFullscreenView != null) {
				mExtractEditText = mFullscreenView
						.findViewById(R.id.inputExtractEditText);
				// Giving the field the platform's inputExtractEditText id lets InputMethodService
				// use it as the extract editor; the view is returned only when that id is in
				// place.
				mExtractEditText.setId(android.R.id.inputExtractEditText);
				mInputView = (LatinKeyboardView) mFullscreenView
						.findViewById(R.id.keyboard_view);
				wordBar = mFullscreenView.findViewById(R.id.wordBar); // must be
																		// before
																		// onCreateCandidate
			}

			if (mExtractEditText != null
					&& mExtractEditText.getId() == android.R.id.inputExtractEditText)
				return mFullscreenView;
			else
				return null;

		}
		// Phones and tablets return null here and get no custom extract view.
		return null;
	}


	@Override
	public View onCreateInputView() {

		// doNotStart is reset to false in onStartInput.
		if (doNotStart)
			return null;

		// Views from an earlier call are closed before new ones are made.
		for (int i = 0; i < inputViewIds.length; i++) {
			if (mInputKeyboardView[i] != null)
				mInputKeyboardView[i].closing();
		}

		// On a watch the keyboard view already exists inside the full-screen layout, so nothing is
		// inflated. A large screen inflates a container with two keyboard views, and other devices
		// inflate a single one.
		if (Smartwatch && mInputView != null) {
			inputViewIds = new int[] { R.id.keyboard_view };

		} else if (isLargeScreen) {
			mCurrentInputView = (LinearLayout) getLayoutInflater().inflate(
					R.layout.input_view, null);
			inputViewIds = new int[] { R.id.keyboard_view, R.id.keyboard_view1 };

		} else {
			mInputView = (LatinKeyboardView) getLayoutInflater().inflate(
					R.layout.input, null);
			inputViewIds = new int[] { R.id.keyboard_view };
		}

		// Each view gets this service as its listener and starts on the base qwerty keyboard; on a
		// single-view layout the loop runs once, with mInputView.
		for (int i = 0; i < inputViewIds.length; i++) {

			if (isLargeScreen) {
				mInputView = (LatinKeyboardView) mCurrentInputView
						.findViewById(inputViewIds[i]);
			}
			mInputView.setOnKeyboardActionListener(this);
			mInputView.setKeyboard(mQwertyKeyboard);
			mInputKeyboardView[i] = mInputView;
		}

		// On a watch the keyboard already sits inside the extract view, so no separate input view
		// is returned.
		if (Smartwatch && mExtractEditText != null) {

			return null;
		}

		if (isLargeScreen) {
			return mCurrentInputView;
		} else {
			// no margins needed
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mInputView
					.getLayoutParams();
			if (params != null)
				params.setMargins(0, 0, 0, 0);
			return mInputView;
		}

	}


	@Override
	public View onCreateCandidatesView() {

		if (doNotStart)
			return null;

		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A watch keeps the word bar taken from the full-screen layout and inflates wordbar_aw
		// only when none exists; other devices always inflate a new wordbar.
		if (Smartwatch && wordBar == null) {
			wordBar = inflater.inflate(R.layout.wordbar_aw, null);
		} else if (!Smartwatch) {
			wordBar = inflater.inflate(R.layout.wordbar, null);
		}
		LinearLayout layout = (LinearLayout) wordBar.findViewById(R.id.words);
		voiceCmd = (Button) wordBar.findViewById(R.id.voiceword);
		sendMsg = (Button) wordBar.findViewById(R.id.sendMsg);
		tradeMark = (TextView) wordBar.findViewById(R.id.tradeMark);
		// Both branches set the same colour from the same resource.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			tradeMark.setTextColor(getApplicationContext().getResources()
					.getColor(R.color.candidate_white));
		} else {
			tradeMark.setTextColor(getResources().getColor(
					R.color.candidate_white));
		}
		tradeMark.setText(getResources().getString(R.string.trade_mark));


		if (voiceCmd != null) {
			// An installed voice input method is started with the active slot's language.
			// Otherwise, if the voice preference is on, voiceClickListener runs the keyboard's own
			// recognizer; failing both, the button is hidden.
			if (mVoiceRecognitionTrigger.isInstalled()) {
				voiceCmd.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mVoiceRecognitionTrigger.startVoiceRecognition(Languages[curLanguage].toString()
								);
					}
				});
				voiceCmd.setVisibility(View.VISIBLE);
			} else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PREF_VOICE_INPUT, true)) {
				// no voice input method here: the keyboard listens itself
				voiceCmd.setOnClickListener(voiceClickListener);
				voiceCmd.setVisibility(View.VISIBLE);
			} else {
				voiceCmd.setVisibility(View.GONE);
			}
		}

			if (Smartwatch && sendMsg != null) {
				// The send button tells three gestures apart. A mostly horizontal move of more
				// than 20 dp stops any forwarding. A downward move of more than 10 dp becomes a
				// scroll passed on to the keyboard view. A leftward release of more than 20 dp in
				// the top three quarters acts as a send.
				sendMsg.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent me) {
						int action = me.getAction() & MotionEvent.ACTION_MASK;
						int X = (int) me.getX();
						int Y = (int) me.getY();
						if (action == MotionEvent.ACTION_DOWN) {
							scrolledDown = false;
							actionDownME = MotionEvent.obtain(me);
							sendActionDownToLKV = true;

							initX = X;
							initY = Y;

						} else if (action == MotionEvent.ACTION_MOVE
								|| action == MotionEvent.ACTION_UP) {
							int deltaX = (X - initX);
							int deltaY = (Y - initY);
							if (sendActionDownToLKV) {
								int minDeltaX = 20;
								// With scaledDensity 2, dx −50 and dy 10 make a horizontal swipe:
								// 10 is at most 0.42 × 50 = 21, and 50 exceeds 40. Once a move is
								// judged horizontal, sendActionDownToLKV is false, so it can no
								// longer turn into a scroll.
								if (Math.abs(deltaY) <= Math.abs(deltaX) * 0.42
										&& Math.abs(deltaX) > minDeltaX
												* scaledDensity) {
									sendActionDownToLKV = false;

									scrolledDown = false;
								}
							}
							if (sendActionDownToLKV) {
								// A move counts as a downward scroll when dy is positive, more
								// than 10 dp, and larger than 0.42 times dx.
								if (Math.abs(deltaY) > deltaX * 0.42
										&& deltaY > 10 * scaledDensity) {
									scrolledDown = true;
								}
							}
							// Events are shifted by the button's left edge into the keyboard
							// view's coordinates. The saved down event is replayed first, once, so
							// the keyboard view sees a complete gesture.
							if (scrolledDown) {
								me.setLocation(v.getLeft() + X, Y);
								if (sendActionDownToLKV && actionDownME != null) {

									actionDownME.setLocation(v.getLeft()
											+ initX, initY);
									LatinKeyboardView
											.getInstance()
											.onTouchEvent(actionDownME);
									sendActionDownToLKV = false;
								}

								LatinKeyboardView.getInstance().onTouchEvent(me);
							}
						}
						if (action == MotionEvent.ACTION_UP) {
							int deltaX = (X - initX);
							if (!sendActionDownToLKV
									&& !scrolledDown) {
								// Only a gesture already judged horizontal, and not a scroll, can
								// send. It needs a leftward move of more than 20 dp released in
								// the upper three quarters of the button.
								if (deltaX < -20 * scaledDensity
										&& Y < v.getHeight() * 3.0 / 4.0) {
									sendMsgClickListener.onClick(v);
								}
							}
							// Every ACTION_UP resets the gesture state.
							actionDownME = null;
							sendActionDownToLKV = false;
							scrolledDown = false;

							initX = -1;
							initY = -1;

						}
						// return false to allow onClick() event is triggered
						return false;
					}
				});
			}

			if (Smartwatch) {
				sendMsg.setOnClickListener(sendMsgClickListener);
			}

		// A second strip is made only on a large screen, where it shows the same suggestions over
		// the second keyboard half.
		mCandidateView = new CandidateView(this);
		mCandidateView.setService(this);
		mCandidateView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		if (isLargeScreen) {
			mCandidateView1 = new CandidateView(this);
			mCandidateView1.setService(this);
			mCandidateView1.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		layout.addView(mCandidateView);
		if (isLargeScreen) {
			// the second strip and its trade mark stand over the keyboard's second half
			mCandidateView.setLayoutParams(new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			mCandidateView1.setLayoutParams(new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			layout.addView(mCandidateView1);
			tradeMark1 = new TextView(this);
			tradeMark1.setTextColor(tradeMark.getTextColors());
			tradeMark1.setText(tradeMark.getText());
			tradeMark1.setVisibility(View.GONE);
			layout.addView(tradeMark1);
		}
		// A watch returns null because its word bar already lives inside the full-screen extract
		// view.
		if (Smartwatch)
			return null;
		else {
			return wordBar;
		}
	}


	@Override
	public boolean onEvaluateFullscreenMode() {
		// Full-screen mode is used only on a watch, where the extract view holds text, keys and
		// word bar.
		if (Smartwatch)
			return true;
		else
			return false;
	}


	@Override
	public boolean onEvaluateInputViewShown() {
		// Returning true keeps the keys shown even when the framework would hide them, as it does
		// with a hardware keyboard attached.
		super.onEvaluateInputViewShown();
		return true;
	}


	public boolean isLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}


	@Override
	public void onStartInput(EditorInfo attribute, boolean restarting) {

		// From API 19 the framework reports whether switching to the next input method should be
		// offered; onRelease uses this for a delete on an empty field. mInstance must already be
		// set by onCreate.
		if (Build.VERSION.SDK_INT >= 19) {
			IBinder token = mInstance.getWindow().getWindow().getAttributes().token;
			InputMethodManager manager = ((InputMethodManager)getApplicationContext().
					getSystemService(Context.INPUT_METHOD_SERVICE));
			offerSwitchingToNextIME = manager.shouldOfferSwitchingToNextInputMethod(token);
		} else {
			offerSwitchingToNextIME = false;
		}
		SharedPreferences.Editor ed = prefs.edit();
		// The automatic-capital preference is written on every start, false for Hebrew and true
		// for other languages; loadSettings later reads this stored value.
		if (Languages[curLanguage].toString().toLowerCase().startsWith("iw")
				|| Languages[curLanguage].toString().toLowerCase().startsWith("he")) {
			mAutoCapFirstWord = false;
			ed.putBoolean(PREF_AUTO_CAP_FIRST_WORD, false);
			ed.commit();
		} else {
			ed.putBoolean(PREF_AUTO_CAP_FIRST_WORD, true);
			ed.commit();
		}

		// A new CandidateWord and a new deletions stack are made for each input session.
		// onFinishInput clears both, so it expects onStartInput to have run first.
		candidateWord = new CandidateWord();
		candidateWord.init();
		numOfTaps = 0;

		deletions = new ArrayDeque<String>();

		// Slot 1 is loaded before slot 0, each into the dictionary position of its index.
		for (int i = 1; i >= 0; i--) {
			if (Languages[i] != null) {
				FKDict.LoadFKLanguage(Languages[i].toString(), i);
			}
		}
		super.onStartInput(attribute, restarting);
		doNotStart = false;

		// The replaced-word map is reloaded from the database only when empty. Rows whose column 1
		// is non-empty are added, at most 10, with column 1 as key and column 2 as value. Any
		// exception is printed, and the field starts without the map.
		if (replacedWordList.size() <= 0) {
			Cursor cur = null;
			try {
				DataBase db = new DataBase(this);
				db.open();
				cur = db.fetchAll(DataBase.ReplacedWordsTable, DataBase.ReplacedWordInt);
				if (cur != null && cur.getCount() > 0) {
					cur.moveToFirst();
					do {
						if (cur.getString(1).length() > 0
								&& replacedWordList.size() < 10)
							replacedWordList.put(cur.getString(1),
									cur.getString(2));
					} while (cur.moveToNext());
				}
				if (cur != null) cur.close();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	private void setCandidatesViewShownInternal(boolean shown,
			boolean needsInputViewShown) {
		// onEvaluateInputViewShown always returns true here, so the body always runs.
		if (onEvaluateInputViewShown()) {
			// Or if it's not okay to hide the candidates view when the input
			// view is hidden
			// and needsInputViewShown is true
			shown = shown
					&& (mInputView != null && (!needsInputViewShown || mInputView
							.isShown()));
			// The strip is shown only when it is asked for, the keyboard view exists, and, when
			// needsInputViewShown is set, that view is on screen.
			super.setCandidatesViewShown(shown);
			// Android gives the window's candidates area the strip's visibility only when it
			// first applies the fullscreen mode; a change of the extract view's value applies it
			// again, so the word bar shows above the keys.
			if (shown && !isFullscreenMode()) {
				setExtractViewShown(false);
				setExtractViewShown(true);
			}
		}
	}


	@Override
	public void setCandidatesViewShown(boolean shown) {
		// Every call from this class and from the framework goes through the internal version with
		// needsInputViewShown true.
		setCandidatesViewShownInternal(shown, true);
	}


	@Override
	public void onFinishInputView(boolean finishingInput) {
		super.onFinishInputView(finishingInput);

		// The cursor is saved for the next onUpdateSelection. curLanguage goes back to slot 0, so
		// every new input view starts in the first language.
		cursorPositionLast = cursorPosition;

		mPredictionOn = false;

		clearCandidate();

		curLanguage = 0;

	}


	@Override
	public void onFinishInput() {

		super.onFinishInput();
		// candidateWord and deletions are created in onStartInput, so this assumes that method ran
		// first for this session.
		candidateWord.clear();
		deletions.clear();

		isTradeMarkVisible = false;
		mComposing.setLength(0);
		suggestionWord.setLength(0);
		mPredictionOn = false;
		clearCandidate();
		updateCandidates();
		hideCandidate();
		// With the trademark and prediction off at this point, the strip stays shown only if
		// completions are on.
		setCandidatesViewShownInternal(
				isCandidateStripVisible() || mCompletionOn, false);
		mCurKeyboard = mQwertyKeyboard;

		for (int i = 0; i < inputViewIds.length; i++) {
			if (mInputKeyboardView[i] != null)
				mInputKeyboardView[i].closing();
		}


		// Emptied so the next onStartInput reloads the pairs from the database.
		replacedWordList.clear();
	}

	
	
	@Override
	public void onStartInputView(EditorInfo attribute, boolean restarting) {
		super.onStartInputView(attribute, restarting);

		// The voice trigger updates its state, and the voice button is refreshed for every new
		// view.
		if (mVoiceRecognitionTrigger != null) {
            mVoiceRecognitionTrigger.onStartInputView();
            updateVoiceImeStatus();
        }
		
		if(prefs==null)
		{
			prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		}
		
		if (Languages[0].length() == 0) {
			Languages[0].append(prefs.getString("locale0",
					Locale.getDefault().toString()));
		}
		
		// Only "iw" is checked here; loadSettings later checks both "iw" and "he" and reads the
		// stored setting.
		if(Languages[curLanguage].toString().toLowerCase().startsWith("iw"))
		{
		
			mAutoCapFirstWord = false;
		}
		
		// Metrics are read again so a rotation or the popup clamp takes effect.
		initKBDisplayMetrics();

		int version = android.os.Build.VERSION.SDK_INT;
		
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// The theme is stored as a string, default "6". Each keyboard view, the word bar and the
		// watch send button get the theme's backgrounds; the send button first gets the
		// action_gry_wht default, which themes 5, 6 and 7 replace.
		keyTheme = Integer.valueOf(sharedPref.getString("pickTheme", "6"));

for (int j = 0; j < inputViewIds.length; j++) {
		if (mInputKeyboardView[j] != null) {
			View bar = wordBar;
			if(sendMsg!=null)
			{
				if(Round)
					sendMsg.setBackgroundResource(R.drawable.action_gry_wht_round);
				else
					sendMsg.setBackgroundResource(R.drawable.action_gry_wht_aw);
			}
			switch (keyTheme) {

			case 1:
				mInputKeyboardView[j]
						.setBackgroundResource(R.drawable.black_background_pink_flower);
				if (bar != null) {
					bar.setBackgroundResource(R.drawable.suggestion_bar_strip_pink);

				}
				break;

			case 2:
				mInputKeyboardView[j]
						.setBackgroundResource(R.drawable.black_background);
				if (bar != null) {
					bar.setBackgroundResource(R.drawable.suggestion_bar_strip_wood_yel_border);

				}
				break;

			case 3:
				mInputKeyboardView[j]
						.setBackgroundResource(R.drawable.black_background);
				if (bar != null) {
					bar.setBackgroundResource(R.drawable.suggestion_bar_strip_flat_grey_yel);

				}
				break;

			case 4:
				mInputKeyboardView[j].setBackgroundColor(Color.GRAY);
				if (bar != null) {
					bar.setBackgroundResource(R.drawable.suggestion_bar_strip_blk_leather);

				}
				break;
				
			case 5:
				mInputKeyboardView[j].setBackgroundColor(Color.DKGRAY);
				if (bar != null) {
					bar.setBackgroundResource(R.drawable.suggestion_bar_strip_flat_grey_cyan);

				}
				if(sendMsg!=null)
				{
					if(Round)
						sendMsg.setBackgroundResource(R.drawable.action_cyan_wht_round);
					else
						sendMsg.setBackgroundResource(R.drawable.action_cyan_wht);
				}
				break;
				
			case 6:
				mInputKeyboardView[j]
						.setBackgroundResource(R.drawable.black_background);
				if (bar != null) {
					bar.setBackgroundResource(R.drawable.suggestion_bar_strip_gry_texture);

				}
				if(sendMsg!=null)
				{
					if(Round)
						sendMsg.setBackgroundResource(R.drawable.action_red_wht_round);
					else
						sendMsg.setBackgroundResource(R.drawable.action_red_wht);
				}
				break;
				
			case 7:
				mInputKeyboardView[j].setBackgroundColor(Color.GRAY);
				if (bar != null) {
					bar.setBackgroundResource(R.drawable.suggestion_bar_strip_flat_grey_cyan_for_wear2);

				}
				if(sendMsg!=null)
				{
					if(Round)
						sendMsg.setBackgroundResource(R.drawable.action_cyan_wht_round);
					else
						sendMsg.setBackgroundResource(R.drawable.action_cyan_wht);
				}
				break;

			default:
				mInputKeyboardView[j]
						.setBackgroundResource(R.drawable.black_background);
				if (bar != null) {
					bar.setBackgroundResource(R.drawable.suggestion_bar_strip);

				}
				break;
			}
		}
}
		
		
		// checkDate runs on phones and tablets only, refreshing the stored day count before the
		// trial test below.
		if (!Smartwatch) {
			checkDate();
		}
		
		
		// installDate of 0 or below ends the trial. A static purchased flag is saved first. Unless
		// the stored "purchased" is true, and on API 8 or above, the keys are hidden, the window
		// is closed, and AlertActivity opens once per process, guarded by alertShown.
		if (installDate <= 0) {
			SharedPreferences.Editor editor = prefs.edit();
			if (purchased) {
				editor.putBoolean("purchased", true);
			}
			editor.commit();
			if (!prefs.getBoolean("purchased", false) && version >= 8 && !alertShown) {
				
				for (int j = 0; j < inputViewIds.length; j++)
				{
					if (mInputKeyboardView[j] != null) {
						mInputKeyboardView[j].setVisibility(View.GONE);
					}
				}
				
				if (!alertShown) {
					requestHideSelf(0);
					mInputView.closing();
					alertShown = true;

					Intent i = new Intent(getBaseContext(),
							com.drarelin.DrareLinWatch.flickey.AlertActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplication().startActivity(i);
				}
			} else {
				for (int j = 0; j < inputViewIds.length; j++)
				{
					if (mInputKeyboardView[j] != null) {
						mInputKeyboardView[j].setVisibility(View.VISIBLE);
					}
				}
			}
		}
		// The locale is reloaded when the "locale" preference differs from "lastLocale" (a toggle
		// just happened) or from the active slot. Resources, dictionary, keyboards and key maps
		// are then rebuilt for the new language, as KEYCODE_TOGGLE_LANGUAGE does.
		if (!prefs.getString("locale", Locale.getDefault().toString())
				.equalsIgnoreCase(prefs.getString("lastLocale", Locale.getDefault().toString())) || !prefs.getString("locale",Locale.getDefault().toString()).equalsIgnoreCase(Languages[curLanguage].toString())) {

			
			Locale locale;
			
			if (Build.VERSION.SDK_INT < 21) {
				locale = new Locale(Languages[curLanguage].toString().substring(0, 2));
			} else {
				locale = Locale.forLanguageTag(Languages[curLanguage].toString().replace('_', '-'));}
			
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());

			// The dictionary's primary language is reloaded only when it differs from the active
			// slot.
			if(!Languages[curLanguage].toString().contentEquals(FKDict.getPrimaryLanguage()))
			{
				FKDict.LoadFKLanguage(Languages[curLanguage].toString(),0);
			}

			onInitializeInterface();
			new ResourceParserActivity(getResources(), SoftKeyboard.this);


		}




		// Keys are reloaded on every start, so a new keyLayout or new locale resources take
		// effect.
		loadKeys();
		
		sentenceEnd = true;
		
		
		// Hardware meta state is kept across a restart of the same field.
		if (!restarting) {
			// Clear shift states.
			mMetaState = 0;
		}

		mPredictionOn = false;
		mCompletionOn = false;

		capCharacters=false;
		capWords = false;
		capSentences = false;
		
		
		// ime_action and search come from the action bits of imeOptions.
		ime_action = (attribute.imeOptions & EditorInfo.IME_MASK_ACTION);
		if ((attribute.imeOptions & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_SEARCH) {
			search = true;
		} else {
			search = false;
		}
		
		// ACOffForWord and the three capital flags are reset for each field before the input type
		// sets them again.
		ACOffForWord = false;
		switch (attribute.inputType & EditorInfo.TYPE_MASK_CLASS) {
		case EditorInfo.TYPE_CLASS_NUMBER:
		case EditorInfo.TYPE_CLASS_DATETIME:
			// Numbers and dates default to the symbols keyboard, with
			// no extra features.
			mCurKeyboard = mSymbolsKeyboard;
			break;

		case EditorInfo.TYPE_CLASS_PHONE:
			// Phones will also default to the symbols keyboard, though
			// often you will want to have a dedicated phone keyboard.
			mCurKeyboard = mSymbolsKeyboard;
			break;

		case EditorInfo.TYPE_CLASS_TEXT:
			// This is general text editing. We will default to the
			// normal alphabetic keyboard, and assume that we should
			// be doing predictive text (showing candidates as the
			// user types).
			mCurKeyboard = mQwertyKeyboard;
			// Prediction starts on for plain text, and the variation checks below then turn it off
			// or on in order, so a later check overrides an earlier one.
			mPredictionOn = true;

			// We now look for a few special variations of text that will
			// modify our behavior.
			int variation = attribute.inputType & EditorInfo.TYPE_MASK_VARIATION;
			if (variation == EditorInfo.TYPE_TEXT_VARIATION_PASSWORD
					|| variation == EditorInfo.TYPE_TEXT_VARIATION_WEB_PASSWORD
					|| variation == EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
				// Do not display predictions / what the user is typing
				// when they are entering a password
				mPredictionOn = false;
			}

			if (variation == EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
					|| variation == EditorInfo.TYPE_TEXT_VARIATION_URI
					|| variation == EditorInfo.TYPE_TEXT_VARIATION_FILTER
					|| variation == EditorInfo.TYPE_TEXT_VARIATION_PHONETIC
					|| variation == EditorInfo.TYPE_TEXT_VARIATION_POSTAL_ADDRESS) {
				// No predictions for addresses, URIs, filters and phonetic text
				mPredictionOn = false;
			}

			if (variation == EditorInfo.TYPE_TEXT_VARIATION_SHORT_MESSAGE
					|| variation == EditorInfo.TYPE_TEXT_VARIATION_LONG_MESSAGE) {
				// Messages always get predictions
				mPredictionOn = true;
			}
			
			
			int inputFlags = attribute.inputType & EditorInfo.TYPE_MASK_FLAGS;
			//auto complete setting
			if ((inputFlags & EditorInfo.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
				mPredictionOn = false;
				mCompletionOn = isFullscreenMode();
			}
			
			// These flags steer handleShift: caps characters locks upper case, and caps words
			// re-shifts after each separator.
			if ((inputFlags & EditorInfo.TYPE_TEXT_FLAG_CAP_CHARACTERS) == EditorInfo.TYPE_TEXT_FLAG_CAP_CHARACTERS) {
				capCharacters = true;
			}

			// Person names are capitalized word by word
			if ((inputFlags & EditorInfo.TYPE_TEXT_FLAG_CAP_WORDS) == EditorInfo.TYPE_TEXT_FLAG_CAP_WORDS || variation == EditorInfo.TYPE_TEXT_VARIATION_PERSON_NAME) {
				capWords = true;
			}

			if ((inputFlags & EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES) == EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES) {
				capSentences = true;
			}
			

			// If NO_SUGGESTIONS is set, don't do prediction or completion.
			if ((inputFlags & EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS) == EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS) {
				mPredictionOn = false;
				mCompletionOn = false;
			}

			break;

		default:
			mCurKeyboard = mQwertyKeyboard;
			break;
		}
		// Settings are loaded after the input type checks, so suggestions turned off in settings
		// override the field's wish for prediction.
		loadSettings();
		
		if (!mShowSuggestions)
			mPredictionOn = false;

		// The first time prediction is on in a session, the strip shows the trademark label
		// instead of suggestions, and onPress swaps the suggestions back in on the next key press.
		// An open dictionary alert keeps the label away; a finished one is reset so the next field
		// shows it.
		if (tradeMark != null && !isTradeMarkVisible && mPredictionOn) {

			if (dictionaryAlertStatus == DICTIONARY_ALERT_DOES_NOT_EXIST) {
				tradeMark.setVisibility(View.VISIBLE);
				mCandidateView.setVisibility(View.GONE);
				
				if (isLargeScreen) {
					tradeMark1.setVisibility(View.VISIBLE);
					mCandidateView1.setVisibility(View.GONE);
				}
				
			
				
				isTradeMarkVisible = true;
			} else if (dictionaryAlertStatus == DICTIONARY_ALERT_DESTROYED) {
				dictionaryAlertStatus = DICTIONARY_ALERT_DOES_NOT_EXIST;
			}
		}

		mCurKeyboard.setImeOptions(getResources(), attribute.imeOptions);
		mComposing.setLength(0);
		suggestionWord.setLength(0);
		// getText refreshes cursorPosition, and copying it to cursorPositionLast keeps the first
		// onUpdateSelection from counting as a jump.
		getText();
		cursorPositionLast = cursorPosition;

		

		// Strip visibility is recomputed from the flags set above before the first candidates
		// update.
		setCandidatesViewShownInternal(isCandidateStripVisible()
				|| mCompletionOn, false);
		updateCandidates();

		// closing() dismisses any popup left on each view from the previous field.
		for (int i = 0; i < inputViewIds.length; i++)
		{
		if (mInputKeyboardView[i] != null) {
			mInputKeyboardView[i].setKeyboard(mCurKeyboard);
			mInputKeyboardView[i].closing();
		}
		}
		// With the cursor at 0, the field starts shifted when prediction and automatic capitals
		// are on.
		if (cursorPosition == 0 && mPredictionOn && mAutoCapFirstWord) {
			handleShift();
		}
	}

	
	private boolean isPredictionOn() {
		return mPredictionOn;
	}


	private boolean isCandidateStripVisible() {
		return (isPredictionOn() && mShowSuggestions) || isTradeMarkVisible;
	}


	@Override
	public void onComputeInsets(Insets outInsets) {
		super.onComputeInsets(outInsets);
		// Outside full screen the content inset is moved up to the visible top, so the app resizes
		// to leave room for the keys and the strip.
		if (!isFullscreenMode()) {
			outInsets.contentTopInsets = outInsets.visibleTopInsets;
		}
	}


	@Override
	public void onUpdateSelection(int oldSelStart, int oldSelEnd,
			int newSelStart, int newSelEnd, int candidatesStart,int candidatesEnd) {

		super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,candidatesStart, candidatesEnd);

		// Detect if cursor (either the start or oldStart etc) has moved.
		// so we can assume that user has moved cursor by other means, complete
		// or cancel autocorrect as necessary.
		if (mComposing.length() > 0
				&& (newSelStart != candidatesEnd || newSelEnd != candidatesEnd)) {
			// The cursor left the composing region, so the user moved it by other means;
			// suggestions are refreshed, then the composing text is left in the field as ordinary
			// text.
			updateCandidates();

			mComposing.setLength(0);
			InputConnection ic = getCurrentInputConnection();
			if (ic != null) {
				ic.finishComposingText();
			}
		}
		
		 // getText also refreshes cursorPosition, which every check below reads.
		 String text = getText();
		 
		 
			
		// After a jump to a position past 1, shift turns on when the text before the cursor ends a
		// line or a sentence; any other jump turns a one-shot shift, or a caps lock while
		// automatic capitals are on, back off. In "Hi. |" the cursor is 4, text[3] is a space and
		// text[2] is '.', so shift comes on. cursorPosition > 1 keeps both look-backs inside the
		// text.
		if (cursorPosition != (cursorPositionLast + 1) && cursorPosition > 1) {
			if (text.charAt(cursorPosition - 1) == '\n' ||
					(text.charAt(cursorPosition - 1) == ' ' &&
					(text.charAt(cursorPosition - 2) =='.' ||
					text.charAt(cursorPosition - 2) =='?' ||
					text.charAt(cursorPosition - 2) =='!' ||
					text.charAt(cursorPosition - 2) ==')' ||
					text.charAt(cursorPosition - 2) =='\n'
					
					))) {
				
				if (mInputView != null && (!mInputView.isShifted() && !mCapsLock && mAutoCapFirstWord)) {
					handleShift();
				}
				
			} else {
				if ((mInputView != null && mInputView.isShifted()) || (mCapsLock && mAutoCapFirstWord)) {
					handleShift();
				}
			}
		} else if (cursorPosition == 0 && cursorPosition == newSelStart) {
			
			// A cursor at 0 that matches the new selection start also starts shifted.
			if (mInputView != null && (!mInputView.isShifted() && !mCapsLock && mAutoCapFirstWord)) {
				handleShift();
			}
		
		} else {
			// A jump to position 1 turns shift off again.
			if (cursorPosition != (cursorPositionLast + 1) && cursorPosition == 1) {
				if ((mInputView != null && mInputView.isShifted()) || (mCapsLock && mAutoCapFirstWord)) {
					handleShift();
				}
			}
		}
	
		// On any move other than one step forward, suggestionWord is rebuilt from the word before
		// the cursor. candidateWord is rebuilt too, letter by letter without alternatives, unless
		// the cursor moved back one (a backspace) or did not move; those cases keep the recorded
		// alternatives.
		if (cursorPosition != cursorPositionLast + 1) {
			suggestionWord.setLength(0);
			suggestionWord.append(getFormingWord(text, cursorPosition)
					.trim());
			if (cursorPosition == (cursorPositionLast - 1)
					|| cursorPosition == (cursorPositionLast)) {
			} else {
				candidateWord.clear();

				if (suggestionWord != null) {
					for (int i = 0; i < suggestionWord.length(); i++) {
						candidateWord.add((int) suggestionWord.charAt(i), null,
								null, null, null, null, null, null, null);
					}
				}
			}

		}
		
		// Suggestions are refreshed after a backward move, no move, or a jump forward of more than
		// one; a plain one-step advance is left to the typing path.
		if (cursorPosition <= (cursorPositionLast) || cursorPosition > cursorPositionLast + 1) {
			
			// A strictly backward move turns autocorrect off for the word being edited.
			if (!(cursorPosition == (cursorPositionLast)) && (cursorPosition <= (cursorPositionLast))) {
						ACOffForWord = true;
			}
			
			if (mShowSuggestions) { 
				
				if (mPredictionOn) {
					try {
						autoCorrectState = true;
						
						selStart = cursorPosition;
						// Only the text before the cursor is passed, and only when it does not
						// match the regex_aplha resource pattern; any exception is printed and
						// ignored.
						String tempText = text.substring(0, selStart);
						if (!Utility.match(tempText, getResources()
								.getString(R.string.regex_aplha))) {
							if (mDefaultDictionary && Build.VERSION.SDK_INT >= 14) {
								callSuggestions(tempText, 0,selStart);
							} else {
								if (FKDict != null) {
									callSuggestions(tempText, 0,selStart);
								}
							}
						}
					} catch (Exception exp) {
						exp.printStackTrace();
					}
				
				}
		
			}
		} 
		cursorPositionLast = cursorPosition;
		
	}


	public boolean beginOfSentence(String text, int cursorPosition) {
		boolean ret = false;
		// With null text, the live field text and cursor are read, and an unreadable field counts
		// as a sentence start.
		if (text == null) {
			text = getText();
			cursorPosition = SoftKeyboard.cursorPosition;
			if (text == null) {
				return true;
			}
		}
		if (text.length() <= 0)
			return true;
		if (cursorPosition <= 0)
			return true;

		// Three backward passes follow: over the letters of the current word (an apostrophe stops
		// it), then over spaces, then the first other character decides. For "Hi. yo|" the passes
		// stop at 4 and 3, text[2] is '.', and the result is true. For "Hi yo|" the deciding
		// character is 'i' and the result is false. Reaching the start of the text gives true.
		if (cursorPosition > text.length())
			cursorPosition = text.length();

		// go stright back till any start of word
		for (int i = cursorPosition - 1; i >= 0; i--) {
			if (!isAlphabet(text.charAt(i)) || text.charAt(i) =='\'') {
				break;
			}
			cursorPosition--;
		}
		// go stright back till any punctuations
		for (int i = cursorPosition - 1; i >= 0; i--) {
			if (text.charAt(i) != ' ') {
				break;
			}
			cursorPosition--;
		}

		// do the checking all potential startings
		for (int i = cursorPosition - 1; i >= 0; i--) {
			if (text.charAt(i) != ' ') {
				if (!isAlphabet(text.charAt(i))) {
					ret = true;
					break;
				}
				ret = false;
				break;

			}
			ret = false;

		}
		// reached the start of the text
		if (cursorPosition <= 0) {
			ret = true;
		}
		return ret;
	}


	private String getFormingWord(String text, int cursorPosition) {
		if (text == null)
			return "";
		if (text.length() <= 0)
			return "";
		if (cursorPosition <= 0)
			return "";

		if (cursorPosition > text.length())
			cursorPosition = text.length();

		// The word is the run of letters and apostrophes just before the cursor. In "it's ok|"
		// (cursor 7) the last separator is the space at 4, so the result is "ok"; the apostrophe
		// in "it's" does not split. A separator right before the cursor gives "", and text with no
		// separator is returned whole up to the cursor.
		String leftText = text.substring(0, cursorPosition);
		int startPos = -1;
		for (int i = 0; i < cursorPosition; i++) {
			if ((!isAlphabet(leftText.charAt(i))) && leftText.charAt(i)!='\'') {
				startPos = i + 1;

			}
		}

		if (startPos > 0 && startPos < cursorPosition + 1) {
			return leftText.substring(startPos, cursorPosition);
		} else {
			return leftText.substring(0, cursorPosition);
		}

	}


	/**
	 * Returns the last two words before the cursor. "a big dog|" has separators at 1 and 5, so
	 * firstStartPos is 2 and the result is "big dog". With fewer than two separators, the whole
	 * prefix is returned.
	 */
	private String get2FormingWords(String text, int cursorPosition) {
		if (text == null)
			return "";
		if (text.length() <= 0)
			return "";
		if (cursorPosition <= 0)
			return "";
		if (cursorPosition > text.length())
			cursorPosition = text.length();

		String leftText = text.substring(0, cursorPosition);
		int startPos = -1, firstStartPos = -1;
		for (int i = 0; i < cursorPosition; i++) {
			if ((!isAlphabet(leftText.charAt(i))) && leftText.charAt(i)!='\'') {
				// Each separator moves the window by one word, so firstStartPos points at the
				// start of the second-last word. A trailing separator counts too: "a big |" has
				// separators at 1 and 5 and returns "big ".
				firstStartPos = startPos;
				startPos = i + 1;
			}
		}

		if (firstStartPos > 0 && firstStartPos < cursorPosition + 1) {
			return leftText.substring(firstStartPos, cursorPosition);
		} else {
			return leftText.substring(0, cursorPosition);
		}

	}


	private String getFormingWordRight(StringBuilder text, int cursorPosition) {
		if (text == null)
			return "";
		if (text.length() <= 0)
			return "";
		if (cursorPosition < 0)
			return "";

		// The backward loop keeps the lowest separator index, so the result runs from the cursor
		// to the first separator on the right: "hello world" with the cursor at 2 gives "llo". A
		// cursor on a separator gives "", and with no separator the rest of the text is returned.
		if (cursorPosition < text.length()) {
			String rightText = text.substring(cursorPosition,
					text.length());
			int endPos = rightText.length();
			for (int i = rightText.length() - 1; i >= 0; i--) {
				if ((!isAlphabet(rightText.charAt(i))) && rightText.charAt(i)!='\'') {
					endPos = i;
				}
			}

			if (endPos > rightText.length() || endPos <= 0) {

				return "";
			} else {
				return rightText.substring(0, endPos);
			}
		} else {
			return "";
		}

	}


	@Override
	public void onDisplayCompletions(CompletionInfo[] completions) {
		// Completions are taken only when onStartInputView enabled them. Each non-null entry gets
		// weight 1, and a null array clears the strip.
		if (mCompletionOn) {
			mCompletions = completions;
			if (completions == null) {
				setSuggestions(null, null, false, false);
				return;
			}

			List<String> stringList = new ArrayList<String>();
			List<Integer> scoreList = new ArrayList<Integer>();

			for (int i = 0; i < (completions != null ? completions.length : 0); i++) {
				CompletionInfo ci = completions[i];
				if (ci != null) {
					stringList.add(ci.getText().toString());
					scoreList.add(1);
				}
			}

			setSuggestions(stringList, scoreList, true, true);
		}
	}


	private boolean translateKeyDown(int keyCode, KeyEvent event) {
		// Meta keys such as Shift and Alt are tracked across events, and this key's character is
		// resolved with them. A result of 0 means the key has no character, and the key is left to
		// the system.
		mMetaState = MetaKeyKeyListener
				.handleKeyDown(mMetaState, keyCode, event);
		int c = event.getUnicodeChar(MetaKeyKeyListener.getMetaState(mMetaState));
		mMetaState = MetaKeyKeyListener.adjustMetaAfterKeypress(mMetaState);

		InputConnection ic = getCurrentInputConnection();
		if (c == 0 || ic == null) {
			return false;
		}

		// A dead key carries the combining-accent bit; the bit is stripped so the accent itself
		// can wait in mComposing.
		boolean dead = (c & KeyCharacterMap.COMBINING_ACCENT) != 0;
		if (dead) 
		{
			c = c & KeyCharacterMap.COMBINING_ACCENT_MASK;
		}

		// A pending accent at the end of mComposing is combined with this key through
		// KeyEvent.getDeadChar, so a dead acute followed by 'e' gives 'é'. The accent is replaced
		// by the result.
		if (mComposing.length() > 0) {
			char accent = mComposing.charAt(mComposing.length() - 1);
			int composed = KeyEvent.getDeadChar(accent, c);

			if (composed != 0) {
				c = composed;
				mComposing.setLength(mComposing.length() - 1);
			}
		}
		
		// onKey only saves the key codes; the text itself is written below.
		onKey(c, null);
		// The character goes to the field; a dead accent waits there to combine with the next key.
		mComposing.append((char) c);
		if (dead) {
			ic.setComposingText(mComposing, 1);
		} else {
			ic.commitText(mComposing, 1);
			mComposing.setLength(0);
		}

		return true;
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key is consumed while the add-to-dictionary activity is pending.
			if (mAddToDictionary) {
				return true;
			}
			// The InputMethodService already takes care of the back
			// key for us, to dismiss the input method if it is shown.
			// However, our keyboard could be showing a pop-up window
			// that back should dismiss, so we first allow it to do that.
			if (event.getRepeatCount() == 0 && mInputView != null) {
				if (mInputView.handleBack()) {
					return true;
				}
			}
			break;

		case KeyEvent.KEYCODE_DEL:
			// Special handling of the delete key: if we currently are
			// composing text for the user, we want to modify that instead
			// of let the application to the delete itself.
			if (mComposing.length() > 0) {
				// The edit goes through the keyboard's own delete handling.
				handleBackspace();
				return true;
			}
			break;
			
		case KeyEvent.KEYCODE_ENTER:
			// Let the application handle the enter key.
			return false;

		default:
			// Alt+space types the word "android"
			if (keyCode == KeyEvent.KEYCODE_SPACE
					&& (event.getMetaState() & KeyEvent.META_ALT_ON) != 0) {

				InputConnection ic = getCurrentInputConnection();
				if (ic != null) {
					ic.clearMetaKeyStates(KeyEvent.META_ALT_ON);
					keyDownUp(KeyEvent.KEYCODE_A);
					keyDownUp(KeyEvent.KEYCODE_N);
					keyDownUp(KeyEvent.KEYCODE_D);
					keyDownUp(KeyEvent.KEYCODE_R);
					keyDownUp(KeyEvent.KEYCODE_O);
					keyDownUp(KeyEvent.KEYCODE_I);
					keyDownUp(KeyEvent.KEYCODE_D);
					return true;
				}
			}

			// Other keys go through translateKeyDown only while prediction is on; otherwise the
			// system handles them.
			if (mPredictionOn && translateKeyDown(keyCode, event)) {
				return true;
			}
			break;
		}

		return super.onKeyDown(keyCode, event);
	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Meta state is tracked only while prediction is on, matching translateKeyDown.
		if (mPredictionOn) {
			mMetaState = MetaKeyKeyListener.handleKeyUp(mMetaState, keyCode,
					event);
		}
		return super.onKeyUp(keyCode, event);
	}


	private void commitTyped(InputConnection inputConnection) {
		if (mComposing.length() > 0) {
			// In the flick scheme, accent mode ends here and every view is set again to view 0's
			// current keyboard, so all halves redraw. A multi-letter composition also clears the
			// suggestion word and the strip.
			if (LatinKeyboardView.popUpTextEntryScheme) {
				if (mComposing.length() > 1) {
					suggestionWord.setLength(0);
					clearCandidate();
				}

				if (isAccentOn)
					isAccentOn = false;

				Keyboard keyBoard = mInputKeyboardView[0] == null ? null : mInputKeyboardView[0].getKeyboard();

				for (int i = 0; i < inputViewIds.length; i++) {
					if (mInputKeyboardView[i] != null)
						mInputKeyboardView[i].setKeyboard(keyBoard);
				}
			}

			shiftFlag = false;
		} else if (LatinKeyboardView.popUpTextEntryScheme) {
			if (isAccentOn)
				isAccentOn = false;

			Keyboard keyBoard = mInputKeyboardView[0] == null ? null : mInputKeyboardView[0].getKeyboard();

			for (int i = 0; i < inputViewIds.length; i++) {
				if (mInputKeyboardView[i] != null)
					mInputKeyboardView[i].setKeyboard(keyBoard);
			}
		}

		if (mComposing.length() > 0) {
			// Pending text is committed and the buffer emptied; callers must pass a live
			// connection when text is pending.
			inputConnection.commitText(mComposing, mComposing.length());
		}
		mComposing.setLength(0);
	}


    private boolean isAlphabet(int code) {
        // Uses Character.isLetter on the code, so digits, apostrophes, spaces and surrogate halves
        // are not letters.
        if (Character.isLetter(code)) {
            return true;
        }
        return false;
    }


    private void keyDownUp(int keyEventCode) {
        // Both events go straight to the current connection, which must not be null.
        getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
        getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
    }


    private void sendKey(int keyCode) {
        // Enter goes through sendDownUpKeyEvents so the editor can treat it as an action. Digits
        // '0' to '9' are sent as KEYCODE_0 plus their offset, so '7' becomes KEYCODE_7. Everything
        // else is committed as one character.
        if (keyCode != '\n') {
            if (keyCode >= '0' && keyCode <= '9') {
                keyDownUp(keyCode - '0' + KeyEvent.KEYCODE_0);
            } else {
                getCurrentInputConnection().commitText(String.valueOf((char) keyCode), 1);
            }
        } else {
            sendDownUpKeyEvents(KeyEvent.KEYCODE_ENTER);
        }
    }


    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        // Only saved for onRelease, which passes the last saved array to handleCharacter.
        keyCodesSave = keyCodes;
    }

    /*
     * This Function gets the correct Char From Key
     */
    static int getCharFromKey (int primaryCode, int keypos, Keyboard current) {

        // keypos is the direction index 0 to 8; outside that range, and for any code not listed,
        // the code comes back unchanged. Letter keys read their direction's letter, so 'e' with
        // keypos 3 gives alphaKey1.charAt(3). Delete, space and mode change read the symbol tables
        // on the symbols layouts and the alpha tables otherwise. loadKeys must have run to fill
        // the tables.
        if(keypos >= 0 && keypos <=8){

            if (primaryCode == Keyboard.KEYCODE_DELETE) {
                if (mSymbolsKeyboard == current) {
                    primaryCode = numKey4[keypos];
                } else if (mSymbolsShiftedKeyboard == current) {
                    primaryCode = numKey4[keypos];
                } else {
                    primaryCode = alphaKey4[keypos];
                }
            }
            else if (primaryCode == 'i') {
                primaryCode = alphaKey3.charAt(keypos);
            }
            else if (primaryCode == 't') {
                primaryCode = alphaKey2.charAt(keypos);
            }
            else if (primaryCode == 'e') {
                primaryCode = alphaKey1.charAt(keypos);
            }
            else if (primaryCode == '$') {
                // Every branch here reads numKey1, whatever the layout.
                if (mSymbolsKeyboard == current) {
                    primaryCode = numKey1[keypos];
                } else if (mSymbolsShiftedKeyboard == current) {
                    primaryCode = numKey1[keypos];
                } else {
                    if(mSymbolsKeyboardUpperCase == current) {
                        primaryCode = numKey1[keypos];
                    } else {
                        primaryCode = numKey1[keypos];
                    }
                }
            }
            else if (primaryCode == '5') {
                primaryCode = numKey2[keypos];
            }
            else if (primaryCode == '0') {
                primaryCode = numKey3[keypos];
            }
            else if (primaryCode == ' ') {
                if (mSymbolsKeyboard == current) {
                    primaryCode = numKey5[keypos];
                } else if (mSymbolsShiftedKeyboard == current) {
                    primaryCode = numKey5[keypos];
                } else {
                    primaryCode = alphaKey5[keypos];
                }
            }
            else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
                if (mSymbolsKeyboard == current) {
                    primaryCode = numKey6[keypos];
                } else if (mSymbolsShiftedKeyboard == current) {
                    primaryCode = numKey6[keypos];
                } else {
                    primaryCode = alphaKey6[keypos];
                }
            }
            /*
             *  LONG PRESS € CHARACTER
             */
            else if (primaryCode == 8364 && keypos > 0) {
                // keypos 0 is excluded, so a center press on '€' keeps the '€' itself.
                if (mSymbolsKeyboard == current) {
                    primaryCode = numKey1[keypos];
                } else if (mSymbolsShiftedKeyboard == current) {
                    primaryCode = numKey1[keypos];
                } else {
                    if(mSymbolsKeyboardUpperCase == current) {
                        primaryCode = numKey1[keypos];
                    } else {
                        primaryCode = numKey1[keypos];
                    }
                }
            }
            else if (primaryCode == 1) {
                // The nine emoji codes share three tables: 1, 4 and 7 read emojiKey1; 2, 5 and 8
                // read emojiKey2; 3, 6 and 9 read emojiKey3.
                primaryCode = emojiKey1[keypos];
            }
            else if (primaryCode == 2) {
                primaryCode = emojiKey2[keypos];
            }
            else if (primaryCode == 3) {
                primaryCode = emojiKey3[keypos];
            }
            else if (primaryCode == 4) {
                primaryCode = emojiKey1[keypos];
            }
            else if (primaryCode == 5) {
                primaryCode = emojiKey2[keypos];
            }
            else if (primaryCode == 6) {
                primaryCode = emojiKey3[keypos];
            }
            else if (primaryCode == 7) {
                primaryCode = emojiKey1[keypos];
            }
            else if (primaryCode == 8) {
                primaryCode = emojiKey2[keypos];
            }
            else if (primaryCode == 9) {
                primaryCode = emojiKey3[keypos];
            }
        }
        return primaryCode;
    }


    @Override
    public void onText(CharSequence text) {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) return;
        // The batch edit makes the commit of pending text and the new text reach the editor as one
        // change.
        ic.beginBatchEdit();
        if (mComposing.length() > 0) {
            commitTyped(ic);
        }
        // A new cursor position of 1 puts the cursor just after the inserted text.
        ic.commitText(text, 1);
        ic.endBatchEdit();
    }


    private void updateCandidates() {
        try {
            // Pending composing text is added to suggestionWord and inserted into a copy of the
            // field text at the cursor, moving the shared cursorPosition. For "ab|cd" with "x"
            // pending, the text becomes "abxcd" and the cursor 3. At or beyond the end the text is
            // appended and the cursor placed at the end; the next getText resets the cursor from
            // the field.
            if (mComposing.length() > 0) {
                suggestionWord.append(mComposing);
            }
            if (!mCompletionOn && mComposing.length() > 0 && mShowSuggestions) {
                String text = getText();
                // insert the composing text at the cursor before asking for suggestions
                if (mComposing.length() > 0) {
                    if (cursorPosition >= 0 && cursorPosition < text.length()) {
                        text = text.substring(0, cursorPosition) + mComposing
                                + text.substring(cursorPosition, text.length());
                        cursorPosition += mComposing.length();
                    } else {
                        text = text + mComposing;
                        cursorPosition = text.length();
                    }
                }
                callSuggestions(text, text.length(), cursorPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void loadPopupKeyValues(String wrd) {
        // The accented key maps are used while accent mode is on. A space looks up "/sp-ac" and
        // other words their lower-case form. Entries 1 to 8 of the list fill keyData[1] to
        // keyData[8], with "" where the list is shorter; keyData[0] is never changed, and a null
        // word leaves keyData as it was.
        Map<String, ArrayList<String>> map = null;
        if (wrd != null) {
            if (!isAccentOn)
                map = ResourceParserActivity.keyMaps;
            else
                map = ResourceParserActivity.accentedKeyMaps;

            if (wrd.equals(" "))
                PopUpView.valuesForKey = map.get("/sp-ac");
            else
                PopUpView.valuesForKey = map.get(wrd.toLowerCase());

            for (int i = 1; i < 9; i++) {
                if ((PopUpView.valuesForKey != null)
                        && (i < PopUpView.valuesForKey.size()))
                    PopUpView.keyData[i] = PopUpView.valuesForKey.get(i);
                else
                    PopUpView.keyData[i] = "";
            }
        }
    }


    private void mergeSuggestions() {
        // Adds words built from candidateWord's alternative letters to the list the engine
        // callbacks just built. Each candidate is ranked by its dictionary frequency letter, and a
        // strong one can become the autocorrect target.
        boolean highestFKFlag = false;

        if (candidateWord.size() > 0) {
            ArrayList<String> list = candidateWord.candidateWordList();
            char FKFrequency = 0;
            char FKmaxFrequency = 0;
            if(list != null && list.size() > 0) {
                if (FKDict != null) {
                    // The typed word's own frequency letter is the bar the candidates are measured
                    // against.
                    FKDict.search(candidateWord.typedWord());
                    FKmaxFrequency = FKDict.retSearchFrequency();
                }

                // Candidates are visited from last to first, and most are inserted at index 1, so
                // the earliest candidate ends up in front. Duplicates after the current index are
                // removed before it is ranked, and reaching index 0 with a word shorter than two
                // letters ends the merge.
                for (int i = list.size() - 1; i >= 0; i--) {
                    String listCandidate = list.get(i);
                    for(int x = i+1; x < list.size(); x++){
                         if(listCandidate.contentEquals(list.get(x))) {
                             list.remove(x);
                         }
                    }
                    if(i == 0 && listCandidate.length() < 2) {
                        return;
                    }
                    int rank;
                    if(FKDict != null) {
                        // Frequency letters are compared by code. A candidate's letter, weighted
                        // by 0.5 plus its distance, is set against the typed word's, weighted by
                        // 1.5 minus that distance. With distance 0.5, a candidate at 'T' (36 above
                        // '0') beats a typed word at 'A' (17 above '0') and gets rank 1. A
                        // candidate not in the dictionary counts as '0'.
                        int retCode = FKDict.search(listCandidate);
                        if ((retCode & 2) > 0) {
                            FKFrequency = FKDict.retSearchFrequency();
                        } else {
                            FKFrequency = '0';
                        }
                        //candidate word with the FK Highest Frequency should get considered
                        if ((FKFrequency - '0') * (0.5 + candidateWord.getCandidateCharDistance(i)) >
                                (FKmaxFrequency - '0') * (1.5 - candidateWord.getCandidateCharDistance(i)))
                            highestFKFlag = true;

                        // With a dictionary, rank is only 1, 2, 4 or 0, and 0 drops the candidate.
                        // The rank > 4 branch below can only be reached through isWordInPopupData
                        // when FKDict is null.
                        if(highestFKFlag || FKFrequency >= 'N') {
                            rank = 1;
                        } else if (FKFrequency >= 'F') {
                            rank = 2;
                        } else if (FKFrequency >= 'A') {
                            rank = 4;
                        } else {
                            rank = 0;
                        }
                    } else {
                        // Without a dictionary the rank comes from the popup key data instead.
                        rank = PopUpView.isWordInPopupData(listCandidate);
                        FKFrequency = '0';
                    }
                    String candidate = listCandidate;
                    if (candidate != null && rank > 0) {
                        int curRank = Integer.MAX_VALUE;

                        if (autoCorrWrd != null)
                            curRank = PopUpView.isWordInPopupData(autoCorrWrd);

                        if (rank > 4 && rank >= curRank && (suggestionsList == null || suggestionsList.size() <= 0 || autoCorrWrd.length() == suggestionsList.get(0).length())) {
                            if (suggestionsList != null && suggestionsList.size() > 1) {
                                if (suggestionType != null && suggestionType.size() > 0 && suggestionType.get(0) > 0) {
                                    if (!suggestionsList.contains(candidate)) {
                                        if (suggestionType.size() > 1) {
                                            suggestionsList.add(2, candidate);
                                            suggestionType.add(2, 1);

                                        }
                                    } else {
                                        int indx = suggestionsList.indexOf(candidate);
                                        if (indx > 0) {
                                            suggestionsList.remove(indx);
                                            if (suggestionType.size() > 0 && indx < suggestionType.size())
                                                suggestionType.remove(indx);
                                        }
                                        suggestionsList.add(2, candidate);
                                        suggestionType.add(2, 1);
                                    }
                                } else {
                                    if (!suggestionsList.contains(candidate)) {
                                        if (suggestionType.size() > 1) {
                                            suggestionsList.add(2, candidate);
                                            suggestionType.add(2, 1);
                                        }
                                    } else {
                                        int indx = suggestionsList.indexOf(candidate);
                                        if (indx > 1) {
                                            suggestionsList.remove(indx);
                                            if (suggestionType.size() > 1 && indx < suggestionType.size())
                                                suggestionType.remove(indx);
                                        }
                                        suggestionsList.add(2, candidate);
                                        suggestionType.add(2, 1);
                                    }
                                }
                            }

                        } else if (suggestionsList != null && suggestionsList.size() > 0) {

                            // The entry at index 1 loses any autocorrect mark first. A candidate
                            // then goes in at index 1 as a plain suggestion while the typed word
                            // is known and the candidate was not the strong one, and as the
                            // autocorrect target otherwise. A candidate already in the list is
                            // moved rather than added twice.
                            if (suggestionsList.size() > 1 && suggestionType.size() > 1)
                                suggestionType.set(1, 1);

                            if (suggestionType != null && suggestionType.size() > 0 && suggestionType.get(0) > 0 && !highestFKFlag) {
                                if (!suggestionsList.contains(candidate)) {
                                    if (suggestionType.size() > 0) {
                                        suggestionsList.add(1, candidate);
                                        suggestionType.add(1, 1);
                                    }
                                } else {
                                    int indx = suggestionsList.indexOf(candidate);
                                    if (indx > 0) {
                                        suggestionsList.remove(indx);
                                        if (suggestionType.size() > 0 && indx < suggestionType.size())
                                            suggestionType.remove(indx);
                                    }
                                    suggestionsList.add(1, candidate);
                                    suggestionType.add(1, 1);
                                }
                            } else {
                                if (!suggestionsList.contains(candidate)) {
                                    if (suggestionType.size() > 0) {
                                        char maxFK = '0';

                                        if(suggestionsList.size() > 1) {
                                            FKDict.search(suggestionsList.get(1));
                                            maxFK = FKDict.retSearchFrequency();
                                        }
                                        int indx = 1;
                                        // This compares raw character codes, not digit weights.
                                        // For FKFrequency '5' (code 53), maxFK must exceed 106 to push the
                                        // candidate to slot 2.
                                        if(maxFK > FKFrequency * 2)
                                            indx = 2;
                                        suggestionsList.add(indx, candidate);
                                        suggestionType.add(1, 3);
                                    }
                                    // The entry now at index 1 becomes the word replaceWord will
                                    // commit.
                                    autoCorrWrd = suggestionsList.get(1);
                                }
                                else {
                                    int indx = suggestionsList.indexOf(candidate);
                                    if (indx > 0) {
                                        suggestionsList.remove(indx);
                                        if (suggestionType.size() > 0 && indx < suggestionType.size())
                                            suggestionType.remove(indx);
                                    }
                                    suggestionsList.add(1, candidate);
                                    suggestionType.add(1, 3);
                                    autoCorrWrd = candidate;
                                }
                            }

                        }
                    }
                    // reset for the next candidate
                    highestFKFlag = false;
                }
            }
        }
    }


    public void handleGetSuggestions( final SuggestionsInfo siInfo, int suggestionsLength, String typedWord, String scIdEtc) {
        // The typed word, placed at index 0 by the caller, gets kind 0 (unknown) only when the
        // checker returned nothing and did not find it in its dictionary. A one-letter word is
        // always kind 1.
        if(suggestionsLength == 0 && (siInfo.getSuggestionsAttributes() & SuggestionsInfo.RESULT_ATTR_IN_THE_DICTIONARY) == 0)
            suggestionType.add(0); //first word may not be properly spelled and hence marked in different color
        else
            suggestionType.add(1); // if first word is correct then mark in the normal color

        if (typedWord != null && typedWord.trim().length() == 1)
            suggestionType.set(0, 1);

        autoCorrWrd = "";

        final int suggestionsCount = siInfo.getSuggestionsCount();
        // The caller's word carries a leading space, which is trimmed here unless the word is a
        // single character.
        if (typedWord.length() > 1)
            typedWord = typedWord.trim();

        // A single character other than "i" is served from the popup key data and ends the call;
        // no checker suggestions are used for it.
        if (typedWord.length() == 1 && !typedWord.contentEquals("i")) {
            SoftKeyboard.loadPopupKeyValues(typedWord);
            if ((Character.isLetter(typedWord.charAt(0)) || typedWord.equals(" ")) && PopUpView.valuesForKey != null
                    && (PopUpView.keyData[suggestionsLength] != null)
                    && (PopUpView.keyData[suggestionsLength] != "")) {
                suggestionsList.add(PopUpView.keyData[suggestionsLength]);
                suggestionType.add(1);
            }
            autoCorrWrd = "";
            setSuggestions(suggestionsList, suggestionType, true, true);
            return;
        }

        // A lone "i" with an English checker locale gets "I", marked as the autocorrect target
        // unless autocorrect is off for this word.
        if (suggestionsCount < 1 &&
                typedWord
                        .length() == 1 && typedWord
                        .contentEquals("i") && scIdEtc.contains("en")) {
            suggestionsList.add("I");
            if (!ACOffForWord)
                suggestionType.add(3);
            else
                suggestionType.add(1);
            if (mAutoComplete)
                autoCorrWrd = "I";
        }

        // Suggestions equal to the typed word, or a bare space, are skipped. The first two may
        // become the autocorrect target (kind 3) when the checker flags a typo or the word is not
        // in its dictionary, the second only if the first did not; a word found in the dictionary
        // clears the target, and later entries are plain. With auto complete off the kind is still
        // 3, but autoCorrWrd stays "".
        for (int i = 0; i < suggestionsCount; ++i) {
            if (!siInfo.getSuggestionAt(i).trim()
                    .equalsIgnoreCase(typedWord) && !siInfo.getSuggestionAt(i).equalsIgnoreCase(" ")) {
                suggestionsList.add(siInfo.getSuggestionAt(i));
                if (i > 1) {
                    suggestionType.add(1);
                } else {
                    if ((siInfo.getSuggestionsAttributes() & SuggestionsInfo.RESULT_ATTR_LOOKS_LIKE_TYPO) > 0) {
                        if ((i == 0)) {
                            suggestionType.add(3);
                            if (mAutoComplete)
                                autoCorrWrd = siInfo.getSuggestionAt(i);
                        }
                        else if (i == 1 && autoCorrWrd.equals("")) {
                            suggestionType.add(3);
                            if (mAutoComplete)
                                autoCorrWrd = siInfo.getSuggestionAt(i);
                        } else {
                            suggestionType.add(1);
                        }
                    }
                    else if ((siInfo.getSuggestionsAttributes() & SuggestionsInfo.RESULT_ATTR_IN_THE_DICTIONARY) == 0) {
                        if ((i == 0)) {
                            suggestionType.add(3);
                            if (mAutoComplete)
                                autoCorrWrd = siInfo.getSuggestionAt(i);
                        }
                        else if (i == 1 && autoCorrWrd.equals("")) {
                            suggestionType.add(3);
                            if (mAutoComplete)
                                autoCorrWrd = siInfo.getSuggestionAt(i);
                        } else {
                            suggestionType.add(1);
                        }
                    } else {
                        if (i == 0)
                            autoCorrWrd = "";
                        suggestionType.add(1);
                    }
                }

            }
        }
    }


    public void handleFKGetSuggestions( final List<FKSuggestion> siInfo, String typedWord, String scIdEtc) {


        int UserData = 0;

        // UserData is the dictionary's result for the typed word. Below, bit 2 with a value under
        // 10 counts as known, and values 6 or 7 also add a capitalized form.
        if(FKDict != null)
            UserData = FKDict.search(typedWord);

        char topFrequency = '0';

        if(UserData > 0)
            topFrequency = FKDict.retSearchFrequency();


        int suggestionsLength = 0;
        // The lists are rebuilt from scratch on every call.
        suggestionsList.clear();
        suggestionType.clear();
        if(typedWord == null || typedWord.length() < 1 )
            return;

        autoCorrWrd = "";

        final int suggestionsCount = siInfo != null ? siInfo.size() : 0;
        if (typedWord.length() > 1)
            typedWord = typedWord.trim();

        // A word ending in a non-letter, as when the caller passes only the separator after "ok,",
        // puts " " at index 0 and counts as known.
        if(typedWord.length() > 0 && !isAlphabet(typedWord.charAt(typedWord.length()-1))) {
            suggestionsList.add(0, " ");
            UserData = 2;
        }
        else
            suggestionsList.add(0,typedWord);

        // Index 0 is plain when the word is known or shorter than two characters, and kind 0
        // (offer to add) otherwise. && binds first, so this reads (known and under 10) or short.
        if ((UserData & 2) > 0 && UserData < 10 || typedWord.length() < 2 ) {
            suggestionType.add(1);
        }
        else {
            suggestionType.add(0);
        }

        if (suggestionsCount < 1 &&
                typedWord
                        .length() == 1 && typedWord
                        .contentEquals("i") && SoftKeyboard.Languages[SoftKeyboard.curLanguage].toString().startsWith("en")) {
            suggestionsLength = 1;
            suggestionsList.add("I");
            if (!ACOffForWord)
                suggestionType.add(3);
            else
                suggestionType.add(1);
            if (mAutoComplete)
                autoCorrWrd = "I";
        }

            // Single letters end here. If the letter is unknown, the first one-letter alternative
            // in candidateWord that the dictionary knows with frequency 'B' or higher becomes the
            // autocorrect target, upper-cased when the typed letter is. The popup entries 1 to 8
            // follow, matched to the typed case, and the list is shown.
            if (typedWord.length() == 1 && Character.isLetter(typedWord.charAt(0))) {
                if (!autoCorrWrd.contentEquals("I"))
                    autoCorrWrd = "";

                if((UserData & 2) <= 0 && candidateWord != null && candidateWord.size() > 0) {
                    //if UserData is less then 2 means the word doesn't exist and hence after deleting one letter re enter the letter
                    ArrayList<String> cwList = candidateWord.candidateWordList();
                    int cwLength = cwList != null ? cwList.size() : 0;
                    for (int z = 0; z < cwLength; z++) {
                        if (autoCorrWrd == "") {
                            String candidate = candidateWord.candidateWordList().get(z).toString();
                            if (candidate.length() == 1
                                    && ((FKDict.search(candidate) & 2) > 0)
                                    && FKDict.retSearchFrequency() >= 'B') {
                                if (!typedWord.contentEquals(typedWord.toLowerCase(Locale.getDefault())))
                                    candidate = candidate.toUpperCase();

                                suggestionsList.add(candidate);
                                suggestionType.add(3);
                                autoCorrWrd = candidate;
                            }
                        }
                    }
                }

                SoftKeyboard.loadPopupKeyValues(typedWord);
                if ((Character.isLetter(typedWord.charAt(0)) || typedWord.equals(" ")) && PopUpView.valuesForKey != null) {
                    for (int k = 1; k < 9; k++) {
                        if (PopUpView.keyData[k] != null && !PopUpView.keyData[k].equals("")) {
                            String popupWord = PopUpView.keyData[k];
                            if (Character.isUpperCase(typedWord.charAt(0))) {
                                if (popupWord.toUpperCase().equals(typedWord))
                                    suggestionsList.add(popupWord.toUpperCase(Locale.getDefault()));
                                else
                                    suggestionsList.add(WordUtils.capitalize(popupWord));
                            }
                            else
                                suggestionsList.add(popupWord);

                            suggestionType.add(1);
                        }
                    }
                }

                setSuggestions(suggestionsList, suggestionType, true, true);
                return;
            }
            else if(UserData > 5 && UserData < 8 && typedWord.length() > 1 && Character.isLowerCase(typedWord.charAt(0))) {
                //add a capitalized version of the typed word
                suggestionsList.add(Character.toUpperCase(typedWord.charAt(0)) + typedWord.substring(1));
                suggestionType.add(1);
                autoCorrWrd = "";
            }

        // A dictionary suggestion is kept when it differs from the typed word ignoring case, or
        // equals it while the typed word is all lower case, so "Paris" can be offered for "paris".
        // Kept words take the typed word's case: all capitals upper-case the suggestion, and a
        // capital first letter capitalizes each word.
        for (int i = 0; i < suggestionsCount; i++) {
            if    ( ((typedWord.toLowerCase().contentEquals(typedWord) && siInfo.get(i).mSuggestionString.trim().equalsIgnoreCase(typedWord)) ||
                    (!siInfo.get(i).mSuggestionString.trim().equalsIgnoreCase(typedWord)))
                    && !siInfo.get(i).mSuggestionString.equalsIgnoreCase(" ")) {

                if(Character.isUpperCase(typedWord.charAt(0))) {
                    if(typedWord.toUpperCase().equals(typedWord))
                        siInfo.get(i).setsuggestionString(siInfo.get(i).mSuggestionString.toUpperCase());
                    else
                        siInfo.get(i).setsuggestionString(WordUtils.capitalize(siInfo.get(i).mSuggestionString));
                }
                suggestionsList.add(siInfo.get(i).mSuggestionString);
                suggestionsLength++;

                // Only the first two kept suggestions can become the autocorrect target. For a
                // known word (result 2 to 9) neither does, and the first clears the target. For
                // result 1, or an unknown word, the first does, and the second does when the first
                // did not; && binds tighter than ||.
                if (suggestionsLength > 2) {
                    suggestionType.add(1);
                } else {
                    if (UserData >= 1 && UserData < 10) {
                        if(UserData < 2) {
                            if (suggestionsLength == 1 || suggestionsLength == 2 && autoCorrWrd.equals("")) {
                                if (mAutoComplete)
                                    autoCorrWrd = siInfo.get(i).mSuggestionString;
                                suggestionType.add(3);
                            }
                            else {
                                suggestionType.add(1);
                            }
                        }
                        else {
                            if (suggestionsLength < 2) {
                                if (suggestionsLength == 1)
                                    autoCorrWrd = "";
                            }
                            suggestionType.add(1);
                        }
                    }
                    else {
                        if (suggestionsLength == 1) {
                            suggestionType.add(3);
                            if (mAutoComplete)
                                autoCorrWrd = siInfo.get(i).mSuggestionString;
                        }

                        else if (suggestionsLength == 2 && autoCorrWrd.equals("")) {
                            suggestionType.add(3);
                            if (mAutoComplete)
                                autoCorrWrd = siInfo.get(i).mSuggestionString;
                        } else {
                            suggestionType.add(1);
                        }
                    }
                }
            }
        }
    }

	
	protected void callSuggestions(final String etText, int typedSpaceRemoved, int pos) {
		try {
			if (mShowSuggestions) {
				int selStart = pos;
				String etextLocalText = etText;
				// only the last 50 characters before the cursor are looked at
				if (etText.length() > 50 && pos < etText.length()) {
					if (pos < 50) {
						if (pos < 0)
							selStart = 0;
						etextLocalText = etText.substring(0, selStart);
					}
					else {
						etextLocalText = etText.substring(pos-50, pos);
						selStart=50;
					}
				}
				final String formingText = etextLocalText;
				final int formingPos = selStart;
				if (Build.VERSION.SDK_INT >= 14 && mDefaultDictionary) {
					try {
						// The spell checker answers asynchronously on its listener, which rebuilds
						// the lists: the current word with a leading space at index 0, then the
						// checker's words, then mergeSuggestions, then the strip. The query is
						// suggestionWord, not the field text, and asks for up to 15 suggestions;
						// from API 16 the sentence form is used.
						TextServicesManager tsm = (TextServicesManager) getSystemService(
								TEXT_SERVICES_MANAGER_SERVICE);
						// One session is kept: the previous one is closed before a new one opens.
						if (mScs != null) mScs.close();
						if (tsm != null)
							mScs = tsm.newSpellCheckerSession(
									null,
									Locale.getDefault(),
									new SpellCheckerSession.SpellCheckerSessionListener() {
										@Override
										public void onGetSuggestions(SuggestionsInfo[] sugg) {
											suggestionsList.clear();
											suggestionType.clear();
											String selected = " " + getFormingWord(formingText, formingPos);
											suggestionsList.add(0, selected);
											String str = SoftKeyboard.this.getResources().getConfiguration().locale.toString();
											for (int i=0;i<sugg.length;++i) {
												handleGetSuggestions(sugg[i], i, selected, str);
											}
											mergeSuggestions();
											setSuggestions(suggestionsList,suggestionType, true, true);
										}

										@Override
										public void onGetSentenceSuggestions(
												SentenceSuggestionsInfo[] sugg) {
											suggestionsList.clear();
											suggestionType.clear();
											String selected = " " + getFormingWord(formingText, formingPos);
											suggestionsList.add(0, selected);
											String str = SoftKeyboard.this.getResources().getConfiguration().locale.toString();
											for (int i = 0; i < sugg.length; ++i) {
												SentenceSuggestionsInfo ss = sugg[i];
												// A null entry ends the callback without showing
												// anything.
												if (ss == null)
													return;
												// only the last suggestions info of each sentence is used
												int max = ss.getSuggestionsCount();
												for (int j = max-1 ; j < max ; ++j) {
													SuggestionsInfo  ssi = ss.getSuggestionsInfoAt(j);
													handleGetSuggestions(ssi, j, selected, str);
												}
											}
											mergeSuggestions();
											setSuggestions(suggestionsList,suggestionType, true, true);
										}
									}, true);
						else
							mScs = null;
						// With no session, and for a language the keyboard's own dictionary
						// covers, the platform dictionary setting is turned off and saved, so
						// later calls use FKDict.
						if (mScs != null) {
							String thisText = suggestionWord.toString();
							if (suggestionWord.length() > 0) {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
									mScs.getSentenceSuggestions(new TextInfo[] {new TextInfo(thisText)} , 15);
								else
									mScs.getSuggestions(new TextInfo(thisText) , 15);
							}
						} else if (Languages[curLanguage].toString().toLowerCase().startsWith("en") || 
								Languages[curLanguage].toString().toLowerCase().startsWith("de") || 
								Languages[curLanguage].toString().toLowerCase().startsWith("es") || 
								Languages[curLanguage].toString().toLowerCase().startsWith("fr") || 
								Languages[curLanguage].toString().toLowerCase().startsWith("it") || 
								Languages[curLanguage].toString().toLowerCase().startsWith("iw") || 
								Languages[curLanguage].toString().toLowerCase().startsWith("nb") || 
								Languages[curLanguage].toString().toLowerCase().startsWith("pt") || 
								Languages[curLanguage].toString().toLowerCase().startsWith("ru") || 
								Languages[curLanguage].toString().toLowerCase().startsWith("sv")) {
							mDefaultDictionary = false;
							SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
							SharedPreferences.Editor spe = sp.edit();
							spe.putBoolean(PREF_DEFAULT_DICTIONARY, false);
							spe.commit();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (FKDict != null && mPredictionOn) {
					// a non-letter right before the cursor is appended to the forming word
					Character prevChar = null;
					String formingWord = null;
					// For "hello," with the cursor at 6, the comma is prevChar and the word is
					// "hello,"; only the comma then goes to handleFKGetSuggestions, which puts " "
					// first. Dictionary suggestions, looked up with the last two words, are
					// fetched only for words longer than one character. The word is lower-cased at
					// a sentence start only for that length check.
					if (etextLocalText.length()>0 && selStart>0 && selStart<=etextLocalText.length()) {
						if (!isAlphabet(etextLocalText.charAt(selStart-1))) {
							prevChar = etextLocalText.charAt(selStart-1);
							formingWord = getFormingWord(etextLocalText, selStart-1);
							formingWord += prevChar;
						}
						else {
							formingWord = getFormingWord(etextLocalText, selStart);
						}
					}
					else {
						formingWord = getFormingWord(etextLocalText, selStart);
					}
					String checkedWord = beginOfSentence(etextLocalText, selStart) ? formingWord.toLowerCase() : formingWord;
					List<FKSuggestion> suggestions;
					if (checkedWord.length() > 1) 
						suggestions = FKDict.getSuggestions(get2FormingWords(etextLocalText, selStart));
					else
						suggestions = null;
					if (prevChar != null)
						handleFKGetSuggestions(suggestions, prevChar.toString(), FKDict.getPriorityLanguage());
					else
						handleFKGetSuggestions(suggestions, formingWord, FKDict.getPriorityLanguage());
					mergeSuggestions();
					setSuggestions(suggestionsList,suggestionType, true, true);
				}
			} else {
				// With suggestions off the strip is just cleared; exceptions anywhere are printed
				// and dropped.
				clearCandidate();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public void setSuggestions(List<String> suggestions, List<Integer> priorities, boolean completions,
		boolean typedWordValid) {
		// The strip is requested when there are suggestions or the extract view is shown. The last
		// line recomputes it, so it hides again when prediction, the trademark and completions are
		// all off.
		if (suggestions != null && suggestions.size() > 0) {
			setCandidatesViewShown(true);
		} else if (isExtractViewShown()) {
			setCandidatesViewShown(true);
		}
		if (mCandidateView != null && priorities != null) {
			// While autocorrect is off for the word, the entry at index 1 loses its autocorrect
			// mark, which changes the caller's list. Both strips get the same list.
			if (ACOffForWord && priorities.size()>1) {
				priorities.set(1, 1);
			}
			if (suggestions != null && suggestions.size()>0) {
				mCandidateView.setVisibility(View.VISIBLE);
				mCandidateView.setSuggestions(suggestions, priorities, completions, typedWordValid);
			}
			if (mCandidateView1 != null && priorities != null && suggestions != null && suggestions.size()>0) {
				mCandidateView1.setVisibility(View.VISIBLE);
				mCandidateView1.setSuggestions(suggestions, priorities, completions, typedWordValid);
			}
		}
		
		setCandidatesViewShown(isCandidateStripVisible() || mCompletionOn);
	}


	private void handleBackspace() {
		try {
			// The last recorded letter and its alternatives are dropped first.
			candidateWord.delChar();
			String text = getText();
			// A deleted separator, a space, or the start of the text cancels the pending
			// autocorrection.
			if (text.length() > 0 && cursorPosition <= text.length() && cursorPosition > 0) {
				if (!isAlphabet(text.charAt(cursorPosition - 1)) || text.charAt(cursorPosition - 1) == ' ') {
					autoCorrWrd = "";
				}
			} else if (cursorPosition == 0) {
				autoCorrWrd = "";
			}
			// cursorPosition is moved back by hand so the code below and later calls see the
			// cursor after the deletion; it never goes below 0.
			cursorPositionLast = cursorPosition;
			if (cursorPosition > 0) {
				cursorPosition--;
			}
			int composingLength = mComposing.length();
			// With more than one composing character, the last one is dropped, the rest is re-set
			// as composing text, and the buffer is then emptied. The word loses that character
			// here, unless the platform dictionary's block below trims it.
			if (composingLength > 1) {
				int lastIndex = composingLength - 1;
				if (mComposing.charAt(lastIndex) > '\0') {
					deletions.push(Character.toString(mComposing.charAt(lastIndex)));
				}
				mComposing.delete(lastIndex, composingLength);
				if (suggestionWord.length() > 0 && !mDefaultDictionary) {
					suggestionWord.deleteCharAt(suggestionWord.length() - 1);
				}
				getCurrentInputConnection().setComposingText(mComposing, 1);
				mComposing.delete(0, mComposing.length());
			} else if (composingLength > 0) {
				if (mComposing.charAt(0) > '\0') {
					deletions.push(Character.toString(mComposing.charAt(0)));
				}
				mComposing.setLength(0);
				getCurrentInputConnection().commitText("", 0);
				if (suggestionWord.length() > 0 && !mDefaultDictionary) {
					suggestionWord.delete(suggestionWord.length() - 1, suggestionWord.length());
				}
			} else {
				// a surrogate pair is deleted with one extra delete
				if (text.length() > 1 && cursorPosition > 0 && cursorPosition < text.length()
						&& text.charAt(cursorPosition - 1) >= '\ud800' && text.charAt(cursorPosition - 1) <= '\udbff'
						&& text.charAt(cursorPosition) >= '\udc00' && text.charAt(cursorPosition) <= '\udfff') {
					// With an emoji at indices 3 and 4 and the cursor first at 5, the cursor is
					// now 4, text[3] is a high surrogate and text[4] a low one. This delete and
					// the one below remove both halves.
					deletions.push(text.substring(cursorPosition - 1, cursorPosition));
					getCurrentInputConnection().deleteSurroundingText(1, 0);
					if (cursorPosition > 0) {
						cursorPosition--;
					}
				} else if (text.length() > 0 && cursorPosition >= 0 && cursorPosition < text.length()
						&& text.charAt(cursorPosition) > '\0' && !isFKCode(text.charAt(cursorPosition))) {
					deletions.push(Character.toString(text.charAt(cursorPosition)));
				}
				getCurrentInputConnection().deleteSurroundingText(1, 0);
			}
			// Empty text clears the strip; otherwise suggestions are refreshed for the new cursor.
			if (text.length() <= 0) {
				clearCandidate();
				cursorPositionLast = cursorPosition;
			} else {
				callSuggestions(text, 0, cursorPosition);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// With the platform dictionary, the suggestion word loses its last letter here, and an
			// emptied word clears the strip. With FKDict, the strip is cleared when the text holds
			// no space after index 0 and refreshed otherwise.
			if (Build.VERSION.SDK_INT >= 14 && mDefaultDictionary) {
				if (suggestionWord.length() > 0) {
					suggestionWord.deleteCharAt(suggestionWord.length() - 1);
				}
				if (suggestionWord.length() <= 0) {
					clearCandidate();
				}
			} else {
				etText = getText();
				if (etText.length() > 0) {
					if (etText.lastIndexOf(' ') <= 0) {
						clearCandidate();
					} else {
						callSuggestions(etText, 0, cursorPosition);
					}
				} else {
					clearCandidate();
				}
			}
			// A backspace always ends the flick entry state.
			if (LatinKeyboardView.popUpTextEntryScheme) {
				LatinKeyboardView.popUpTextEntryScheme = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void handleShift() {
		// Nothing happens until every view exists.
		for (int i = 0; i < inputViewIds.length; i++) {
			if (mInputKeyboardView[i] == null) {
				return;
			}
		}
		Keyboard currentKeyboard = mInputKeyboardView[0].getKeyboard();
		// Shift is a state machine over the layouts. Caps-character fields always go to the caps
		// layout, and caps-word fields to the shifted one, whatever is showing. Otherwise base and
		// shifted swap, caps goes back to base and ends caps lock, and symbols and shifted symbols
		// swap; the emoji layouts are left as they are.
		if (capCharacters) {
			for (int i = 0; i < inputViewIds.length; i++) {
				mInputKeyboardView[i].setKeyboard(mQwertyKeyboardUpperCase);
			}
			mQwertyKeyboardUpperCase.setShifted(true);
			shiftFlag = true;
			mCapsLock = true;
		} else if (capWords) {
			for (int i = 0; i < inputViewIds.length; i++) {
				mInputKeyboardView[i].setKeyboard(mQwertyKeyboardShiftedCase);
			}
			mQwertyKeyboardShiftedCase.setShifted(true);
			shiftFlag = true;
			mCapsLock = false;
		} else if (mQwertyKeyboard == currentKeyboard) {
			for (int i = 0; i < inputViewIds.length; i++) {
				mInputKeyboardView[i].setKeyboard(mQwertyKeyboardShiftedCase);
			}
			mQwertyKeyboardShiftedCase.setShifted(true);
			shiftFlag = true;
		} else if (currentKeyboard == mQwertyKeyboardShiftedCase) {
			mQwertyKeyboardShiftedCase.setShifted(true);
			for (int i = 0; i < inputViewIds.length; i++) {
				mInputKeyboardView[i].setKeyboard(mQwertyKeyboard);
			}
			mQwertyKeyboard.setShifted(false);
			shiftFlag = false;
		} else if (currentKeyboard == mQwertyKeyboardUpperCase) {
			mQwertyKeyboardShiftedCase.setShifted(true);
			for (int i = 0; i < inputViewIds.length; i++) {
				mInputKeyboardView[i].setKeyboard(mQwertyKeyboard);
			}
			mQwertyKeyboard.setShifted(false);
			mCapsLock = false;
			shiftFlag = false;
		} else if (currentKeyboard == mSymbolsKeyboard) {
			mSymbolsShiftedKeyboard.setShifted(true);
			for (int i = 0; i < inputViewIds.length; i++) {
				mInputKeyboardView[i].setKeyboard(mSymbolsShiftedKeyboard);
			}
			mSymbolsKeyboard.setShifted(false);
			shiftFlag = true;
			mCapsLock = false;
		} else if (currentKeyboard == mSymbolsShiftedKeyboard) {
			// Whichever qwerty layout is set first, the views end on the base symbols layout.
			if (mCapsLock) {
				for (int i = 0; i < inputViewIds.length; i++) {
					mInputKeyboardView[i].setKeyboard(mQwertyKeyboardUpperCase);
				}
				mQwertyKeyboardUpperCase.setShifted(true);
			} else {
				for (int i = 0; i < inputViewIds.length; i++) {
					mInputKeyboardView[i].setKeyboard(mQwertyKeyboardShiftedCase);
				}
				mQwertyKeyboardShiftedCase.setShifted(true);
			}
			for (int i = 0; i < inputViewIds.length; i++) {
				mInputKeyboardView[i].setKeyboard(mSymbolsKeyboard);
			}
			mSymbolsKeyboard.setShifted(false);
			shiftFlag = false;
		}
	}


	private void handleCapsLock() {
		// Caps lock toggles: base or shifted qwerty go to the caps layout, caps goes back to base,
		// and symbols and shifted symbols swap, with mCapsLock following. The first test reads
		// mInputView and the others view 0; emoji layouts are left unchanged.
		Keyboard currentKeyboard = mInputView.getKeyboard();
		if (currentKeyboard == mQwertyKeyboard) {
			for (int i = 0; i < inputViewIds.length; i++) {
				mInputKeyboardView[i].setKeyboard(mQwertyKeyboardUpperCase);
			}
			mQwertyKeyboardUpperCase.setShifted(true);
			mCapsLock = true;
		} else if (mInputKeyboardView[0].getKeyboard() == mQwertyKeyboardUpperCase) {
			mQwertyKeyboard.setShifted(false);
			for (int i = 0; i < inputViewIds.length; i++) {
				mInputKeyboardView[i].setKeyboard(mQwertyKeyboard);
			}
			mCapsLock = false;
		} else if (mInputKeyboardView[0].getKeyboard() == mQwertyKeyboardShiftedCase) {
			for (int i = 0; i < inputViewIds.length; i++) {
				mInputKeyboardView[i].setKeyboard(mQwertyKeyboardUpperCase);
			}
			mQwertyKeyboardUpperCase.setShifted(true);
			mCapsLock = true;
		} else if (mInputKeyboardView[0].getKeyboard() == mSymbolsKeyboard) {
			for (int i = 0; i < inputViewIds.length; i++) {
				mInputKeyboardView[i].setKeyboard(mSymbolsShiftedKeyboard);
			}
			mSymbolsShiftedKeyboard.setShifted(true);
			mCapsLock = true;
		} else if (mInputKeyboardView[0].getKeyboard() == mSymbolsShiftedKeyboard) {
			mSymbolsKeyboard.setShifted(false);
			for (int i = 0; i < inputViewIds.length; i++) {
				mInputKeyboardView[i].setKeyboard(mSymbolsKeyboard);
			}
			mCapsLock = false;
		}
	}


	private static int determineMoreFrequentCharacter(int unicode1, int unicode2, String curString) {
		Map<String, ArrayList<String>> map = ResourceParserActivity.keyMaps;
		// Chooses between the flicked character and its neighbour by how often each follows the
		// last letter of the current word. keyMaps entries under "--" + last letter + character
		// hold the weight at index 1; without one, the entry after a space ("-- " + character) is
		// used. Each entry must hold at least two items, and any missing or unreadable value keeps
		// unicode1.
		if (unicode1<1 || unicode2<1 || curString.length()<1 || map == null) return unicode1;

		char nativeCode1 = new String(Character.toChars(unicode1)).toLowerCase(Locale.getDefault()).charAt(0);
		char nativeCode2 = new String(Character.toChars(unicode2)).toLowerCase(Locale.getDefault()).charAt(0);

		String lastChar = curString.toLowerCase().substring(curString.length()-1, curString.length());

		ArrayList<String> notePad1 = map.get("--" + lastChar.substring(0,1)  + nativeCode1);
		ArrayList<String> notePad2 = map.get("--" + lastChar.substring(0,1) + nativeCode2);
		if (notePad1==null) {
			notePad1 = map.get("-- " + nativeCode1);
			if (notePad1==null) return unicode1;
		}

		if (notePad2==null) {
			notePad2 = map.get("-- " + nativeCode2);
			if (notePad2 == null) return unicode1;
		}

		String threshold1 = notePad1.get(1);
		String threshold2 = notePad2.get(1);

		if (threshold1==null || threshold1.equals("") || threshold2==null || threshold2.equals("")) 
			return unicode1;
		else {
			double val1=0, val2=0;
			try {
				if (threshold1.length()>=1) 
					val1 = Double.parseDouble(threshold1);
			} catch (NumberFormatException e) {
				return unicode1;
			}
			try {
				if (threshold2.length()>=1) 
					val2 = Double.parseDouble(threshold2);
			} catch (NumberFormatException e) {
				return unicode1;
			}
			// The neighbour wins only when its weight is larger and the two differ by more than a
			// quarter of their sum. 0.2 against 0.6 gives 0.4 / 0.8 = 0.5, so unicode2 is
			// returned; 0.4 against 0.5 gives 0.1 / 0.9 ≈ 0.11, so unicode1 stays. Near-zero
			// weights keep unicode1.
			if (Math.abs(val1)+Math.abs(val2)<0.01 || Math.abs(val1)>=Math.abs(val2)) return unicode1; 
			else {
				if (Math.abs(val1-val2)/(Math.abs(val1)+Math.abs(val2)) <= 0.25) return unicode1;
				else {  // ratio>0.25
					// The result follows the case of unicode1: a lower-case unicode1 returns
					// unicode2 as it is, otherwise unicode2 is upper-cased.
					if (unicode1==nativeCode1) return unicode2;
					else return new String(Character.toChars(unicode2)).toUpperCase(Locale.getDefault()).charAt(0);
				}
			}
		}

	}

	
	private void handleCharacter(int primaryCode, int[] keyCodes) 
    {
        boolean separatorThenSpace = false;
        if (LatinKeyboardView.popUpTextEntryScheme) //This if block will work while user is entering text by flick style
        {
        	// Text of at least three characters with two colons, like ":smile:", is lower-cased
        	// and passed through EmojiParser.parseToUnicode, so an alias becomes its emoji before
        	// it is written.
        	if(mComposing.length() > 2)
        	{
        		// if emoji
            	if(mComposing.indexOf(":") > -1 && mComposing.indexOf(":") < mComposing.lastIndexOf(":"))
            	{
            		mComposing.replace(0, mComposing.length(), EmojiParser.parseToUnicode(mComposing.toString().toLowerCase()));
            	}
        	}
            
            String current_word_separator = getResources().getString(R.string.word_separators);
            // A separator followed by a space, as in ". ", sets separatorThenSpace. The next flick then
            // starts on the shifted keyboard.
            if(mComposing.length() > 1 && mComposing.charAt(mComposing.length() - 1) == ' ' && current_word_separator.contains(String.valueOf(mComposing.charAt(mComposing.length() - 2))))
            {
            	separatorThenSpace = true;
            }

            // The text is first set as composing and then committed below, so the field ends with
            // the whole composition as plain text.
            getCurrentInputConnection().setComposingText(mComposing, 1);
            
            if(mComposing.length() > 1) // more than one symbol in marker text
            {
            	// A multi-character composition moves cursorPositionLast forward by all but one
            	// character, so the selection update after the commit looks like a one-step
            	// advance. For "the " (4 characters) it grows by 3, the commit moves the cursor 4,
            	// and onUpdateSelection treats it as typing.
            	int dif = mComposing.length()-1;
            	cursorPositionLast += dif;
            	suggestionWord.setLength(0);
                clearCandidate();
                suggestionWord.delete(0, suggestionWord.length());
                suggestionWord.append(" ");
                callSuggestions(getText(), 0, cursorPosition);
            }

            Keyboard current = mInputKeyboardView[0].getKeyboard();
            for (int i = 0; i < inputViewIds.length; i++) {
                mInputKeyboardView[i].setKeyboard(current);
            }
            
            //shift stays on only while words are capitalised
            if (!capWords) {
                shiftFlag = false; 
            } else {
                shiftFlag = true;
            }
            
            getCurrentInputConnection().commitText(mComposing, 1);
            if(mComposing.length() > 1)
            {
            	mComposing.setLength(0);
            }
            // updateCandidates sees a single composed character still in mComposing and adds it to
            // suggestionWord; the buffer is emptied afterwards in either case.
            updateCandidates();
            mComposing.setLength(0);
            ACOffForWord = false;
        } 
        else
		//This if block will work while user enters text without makers. means user will be entering text through touch on the tiles. 
        {
		    // The tap path runs only while the keys are on screen. A shifted keyboard upper-cases
		    // the character. Letters and apostrophes (39) sit in mComposing just long enough for
		    // updateCandidates to add them to suggestionWord, and the character itself is
		    // committed directly.
		    if (isInputViewShown()) 
		    {
		        if (mInputView != null && mInputView.isShifted()) 
		        {
		            primaryCode = Character.toUpperCase(primaryCode);
		            lastCharShifted = true;
		        }
		        if (isAlphabet(primaryCode) || primaryCode == 39) 
		        {
		            mComposing.append((char) primaryCode);
		        }
		        if (primaryCode == 61441) // commits the alternate text for "th" as a whole word
		        {																															
		        	mComposing.setLength(0);																														  
		        	// The first letter of the replacement is upper-cased when shift is on, and the
		        	// second too under caps lock; chars[1] needs a replacement of at least two
		        	// characters.
		        	String alternateForTh = getResources().getString(R.string.alternate_for_th);
		        				
		        	mComposing.append(alternateForTh);
		        	updateCandidates();
	                mComposing.setLength(0);
                    if (mInputView.isShifted()) {
                    	char[] chars = alternateForTh.toCharArray();
                    	chars[0] = Character.toUpperCase(chars[0]);
                    	if (mCapsLock && alternateForTh.length() > 0) {
                    		chars[1] = Character.toUpperCase(chars[1]);
                    	}
                    	alternateForTh = new String(chars);
                    }
					getCurrentInputConnection().commitText(alternateForTh, 1);
		        } 
		        else { 
	            	updateCandidates();
	            	mComposing.setLength(0);
	                getCurrentInputConnection().commitText(String.valueOf((char) primaryCode), 1);
	            }
		        shiftFlag = false;
		    }
        }
        // After any character, accent mode ends, a one-shot shift returns to the base layout, and
        // caps lock is cleared if the base layout is showing; shifted symbols go back to base
        // symbols unless caps lock is on.
        if (isAccentOn) { 
            isAccentOn = false;
            Keyboard current = mInputKeyboardView[0].getKeyboard();
            for (int i = 0; i < inputViewIds.length; i++) {
                mInputKeyboardView[i].setKeyboard(current);
            }
        }
        if ((!mCapsLock && mInputKeyboardView[0].getKeyboard() == mQwertyKeyboardUpperCase)
        		|| (!mCapsLock && mInputKeyboardView[0].getKeyboard() == mQwertyKeyboardShiftedCase)) {
            for (int i = 0; i < inputViewIds.length; i++) {
                mInputKeyboardView[i].setKeyboard(mQwertyKeyboard);
            }
            mQwertyKeyboard.setShifted(false);
        }
        if (mInputKeyboardView[0].getKeyboard() == mQwertyKeyboard && mCapsLock) {
            mCapsLock = false;
        }
        if (!mCapsLock && mInputKeyboardView[0].getKeyboard() == mSymbolsShiftedKeyboard) {
            for (int i = 0; i < inputViewIds.length; i++) {
                mInputKeyboardView[i].setKeyboard(mSymbolsKeyboard);
            }
            mSymbolsKeyboard.setShifted(false);
        }
        if (mInputKeyboardView[0].getKeyboard() == mSymbolsKeyboard && mCapsLock) {
            mCapsLock = false;
        }
        // In the flick scheme, caps-word fields and a separator followed by a space start the next
        // letter on the shifted layout.
        if ((capWords || separatorThenSpace) && LatinKeyboardView.popUpTextEntryScheme)
        {
        	for (int i = 0; i < inputViewIds.length; i++) 
        	{
                mInputKeyboardView[i].setKeyboard(mQwertyKeyboardShiftedCase);
            }
        	mQwertyKeyboardShiftedCase.setShifted(true);
        	shiftFlag = true;
        }
        LatinKeyboardView.popUpTextEntryScheme = false;
        
        // A composed single space clears the autocorrect state.
        if(mComposing.toString().equals(" "))
        {
        	autoCorrectList.clear();
        	autoCorrWrd = "";
        }
    }


    private boolean backspaceIfSpaceLeft()
    {
    	// Drops a space right before the cursor so punctuation attaches to the word: "word |"
    	// followed by '.' gives "word.". Returns true only when a space was removed; while
    	// samsungBug is set it does nothing, since the cursor then comes from a different reading.
    	String data = getText();
    	if (samsungBug) {
    		return false;
    	}
    	if(data.length() > 0 && cursorPosition <= data.length() && cursorPosition > 0)
    	{
    		if(data.charAt(cursorPosition-1) == ' ')
    		{
                handleBackspace();
                ACOffForWord = false;
               return true;
    		}
    	}
    	return false;
    }


    private void deleteLastWord(){
        // Any composing text first loses its last character and is finished, so the rest works on
        // committed text only.
        candidateWord.clear();
        int length = mComposing.length();
        if (length > 1) {
            if (mComposing.charAt(length - 1) > 0) {
            	deletions.push(Character.toString(mComposing.charAt(length - 1)));
            }
            mComposing.delete(length - 1, length);
            getCurrentInputConnection().setComposingText(mComposing, 1);
            updateCandidates();
        } else if (length > 0) {
            if (mComposing.charAt(0) > 0) {
            	deletions.push(Character.toString(mComposing.charAt(0)));
            }
            mComposing.setLength(0);
            getCurrentInputConnection().commitText("", 0);
            updateCandidates();
        }

        if(length>0) {
            if(getCurrentInputConnection()!=null) {
        	    getCurrentInputConnection().finishComposingText();
            }
        }

        String data = getText();
        int tempCursor = cursorPosition;
        
    	// Text shorter than two characters gets a single backspace instead.
    	if(data.length() < 2)
    	{
            handleBackspace();
    		return;
        }

        int forward =0;
        // With the cursor inside a word, forward counts the word's characters to the right of the
        // cursor up to the next separator, so the whole word goes.
        if(cursorPosition >0 && data.length() >cursorPosition && data.charAt(cursorPosition-1) != ' ' 
        		&& data.charAt(cursorPosition-1) != '\n'
        		&& data.charAt(cursorPosition-1) != '\t')
        {
            int i = 0;
            while( data.length() > cursorPosition + i
            		&& data.charAt(cursorPosition+i) != ' '
            		&& data.charAt(cursorPosition+i) != '.'
            		&& data.charAt(cursorPosition+i) != ';'
            		&& data.charAt(cursorPosition+i) != ':'
            		&& data.charAt(cursorPosition+i) != '-'
            		&& data.charAt(cursorPosition+i) != '_'
            		&& data.charAt(cursorPosition+i) != '?'
            		&& data.charAt(cursorPosition+i) != '!'
            		&& data.charAt(cursorPosition+i) != '('
            		&& data.charAt(cursorPosition+i) != ')'
            		&& data.charAt(cursorPosition+i) != '['
            		&& data.charAt(cursorPosition+i) != ']'
            		&& data.charAt(cursorPosition+i) != '{'
            		&& data.charAt(cursorPosition+i) != '}'
            		&& data.charAt(cursorPosition+i) != '@'
            		&& data.charAt(cursorPosition+i) != '\n'
            		&& data.charAt(cursorPosition+i) != '\t')
            {
            	i++;
            }
            forward = i;
        }

        // The cursor then walks back over separators and over the word before them, with j
        // counting both. "foo bar.|" skips '.' and "bar", j is 4, and "foo " is left. "fo|o bar"
        // has forward 1 and j 2, which removes "foo".
        int j=0;

        //skip the separators right before the cursor
        while(data.length()!=0 && cursorPosition!=0 &&
                (data.charAt(cursorPosition-1) == ' ' || data.charAt(cursorPosition-1) == '.' || data.charAt(cursorPosition-1) == ';'
                || data.charAt(cursorPosition-1) == ':' || data.charAt(cursorPosition-1) == '-' || data.charAt(cursorPosition-1) == '_'
                || data.charAt(cursorPosition-1) == '?' || data.charAt(cursorPosition-1) == '!' || data.charAt(cursorPosition-1) == ')'
        		|| data.charAt(cursorPosition-1) == '(' || data.charAt(cursorPosition-1) == ']' || data.charAt(cursorPosition-1) == '}'
        		|| data.charAt(cursorPosition-1) == '[' || data.charAt(cursorPosition-1) == '{'
        		|| data.charAt(cursorPosition-1) == '@' || data.charAt(cursorPosition-1) == '\n'|| data.charAt(cursorPosition-1) == '\t'))
        {
        	cursorPosition--;
            j++;
        }

        while(data.length()!=0 && cursorPosition!=0 &&
                data.charAt(cursorPosition-1) != ' ' && data.charAt(cursorPosition-1) != '.' && data.charAt(cursorPosition-1) != ';'
                && data.charAt(cursorPosition-1) != ':' && data.charAt(cursorPosition-1) != '-' && data.charAt(cursorPosition-1) != '_'
                && data.charAt(cursorPosition-1) != '?' && data.charAt(cursorPosition-1) != '!' && data.charAt(cursorPosition-1) != '('
                && data.charAt(cursorPosition-1) != ')' && data.charAt(cursorPosition-1) != '[' && data.charAt(cursorPosition-1) != ']'
        		&& data.charAt(cursorPosition-1) != '{' && data.charAt(cursorPosition-1) != '}' && data.charAt(cursorPosition-1) != '@'
				&& data.charAt(cursorPosition-1) != '\n' && data.charAt(cursorPosition-1) != '\t')
        {
        	cursorPosition--;
            j++;
        }
        //now pushing the removed word to the stack
        try {
            // The removed text is pushed for undo; a range error skips the push, but the deletion
            // below still runs.
            char[] a = new char[j + forward];
            data.getChars(tempCursor - j, tempCursor + forward, a, 0);
            String word = String.valueOf(a);
            deletions.push(word);

        } catch (IndexOutOfBoundsException e) {
        
        }

        //now delete the surrounding text
        getCurrentInputConnection().deleteSurroundingText(j, forward);

    }


    private String getText() 
    {
        StringBuilder sb = new StringBuilder("");

        try 
        {
            InputConnection connection = this.getCurrentInputConnection();
            ExtractedTextRequest etr =
                    new ExtractedTextRequest();

            // Up to 100000 characters are read, or 10000 while samsungBug is set.
            etr.hintMaxChars = samsungBug ? 10000 : 100000;
            etr.hintMaxLines = 10000;
            etr.flags = 0;
            etr.token = 1;
            sb.append(connection.getExtractedText(etr, 0).text.toString());

            // The cursor is computed two ways: the length of the text before it, and the total
            // minus the text after it. For "abcdef" with "abc" before and "def" after, both give
            // 3. If they disagree, for example 1 and 3, the after-text value wins and samsungBug
            // stays set until a later read agrees.
            int cursorAfter =  sb.length()  - connection.getTextAfterCursor(sb.length(), 0).length();
            cursorPosition = connection.getTextBeforeCursor(sb.length(), 0).length();
			if ((cursorPosition != cursorAfter) && (cursorAfter > 0) && (cursorAfter <= sb.length())) {
    			samsungBug = true;
				if (cursorAfter!=0) {
					cursorPosition = cursorAfter;
				}
			} else {
    			samsungBug = false;
			}
			if (cursorPosition > etr.hintMaxChars) {
    			cursorPosition = etr.hintMaxChars;
			}
        } catch (Throwable t) {
        	// Any failure, including a missing connection, returns "" with the cursor at 0.
        	cursorPosition = 0;
            return ""; 
        }
        
        if (cursorPosition > sb.length()){
        	cursorPosition = sb.length();
        }

        return sb.toString();
    }


    public void handleClose() { 
        // Pending text is committed before hiding; every view in mInputKeyboardView must exist.
        commitTyped(getCurrentInputConnection());
        requestHideSelf(0);
        for (int i = 0; i < inputViewIds.length; i++) {
            mInputKeyboardView[i].closing();
        }
    }


    private String getWordSeparators() {
        return mWordSeparators;
    }

    
    public boolean isWordSeparator(int code) {
        String separators = getWordSeparators();
        // A code counts as a separator when its character appears in the word_separators resource.
        return separators.contains(String.valueOf((char)code));
    }


    public void setVoiceSuggestion(String word) {
		// The recognised word is committed, the keys are made visible, and the right input view is
		// put back, each view detached from its old parent before setInputView takes it. A large
		// screen gets the two-view container, a watch its refreshed full-screen layout, and a
		// phone the keyboard plus the word bar as candidates view.
		getCurrentInputConnection().deleteSurroundingText(0, 0);
		getCurrentInputConnection().commitText(word, 2);
        mInputKeyboardView[0].setVisibility(View.VISIBLE);
        mInputView.setVisibility(View.VISIBLE);
		if (isLargeScreen){
            if (mCurrentInputView.getParent() != null
                    && mCurrentInputView.getParent() != mCurrentInputView) {
                ((ViewGroup) mCurrentInputView.getParent()).removeView(mCurrentInputView);
            }
            setInputView(mCurrentInputView);
        } else if (Smartwatch){
    		updateFullscreenMode();
            if (mFullscreenView != null) {
                if (mInputView.getParent() != null
                        && mInputView.getParent() != mInputView) {
                    ((ViewGroup) mInputView.getParent()).removeView(mInputView);
                }
                setInputView(mInputView);
                updateInputViewShown();
            }
        } else {
            if (mInputView.getParent() != null
                    && mInputView.getParent() != mInputView) {
                ((ViewGroup) mInputView.getParent()).removeView(mInputView);
            }
            setInputView(mInputView);
            if (wordBar.getParent() != null) {
            	 ((ViewGroup) wordBar.getParent()).removeView(wordBar);
            }
            setCandidatesView(wordBar);
            wordBar.setVisibility(View.VISIBLE);
        }
        setCandidatesViewShown(true);
    }

    
    public void pickSuggestionManually(int index){
        // A completion that the app offered goes back to the app as it was given.
        if (mCompletionOn && mCompletions != null && index < mCompletions.length) {
            getCurrentInputConnection().commitCompletion(mCompletions[index]);
            return;
        }

    	try{
            // With the dictionary on there are three cases. Tapping the typed word while it is
            // marked unknown (kind 0 or 2) opens DictionaryAlert with it. A first tap on an
            // autocorrect target at index 1 only clears its mark, cancelling the correction; a
            // second tap falls through and inserts it. Any other tap replaces the word at the
            // cursor and refreshes suggestions.
            if (mDictionaryOn)
            {
                // refreshes cursorPosition
                getText();
                if ((index == 0) && ((suggestionType.get(0) == 0) || (suggestionType.get(0) == 2)))
                {
                    mAddToDictionary=true;
                    Intent dictionaryalertintent = new Intent(getApplicationContext(), DictionaryAlert.class);
                    dictionaryalertintent.putExtra("wrongWord", suggestionsList.get(index));
                    dictionaryalertintent.putExtra("suggestionword", suggestionWord.toString());
                    dictionaryalertintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    dictionaryAlertStatus = DICTIONARY_ALERT_CREATED;
                    startActivity(dictionaryalertintent);
                }
                else if ((index == 1) && autoCorrectState && (suggestionType.get(1) == 3))
                {
                    suggestionType.remove(1);
                    suggestionType.add(1, 1);
                    setSuggestions(suggestionsList, suggestionType, true, true);
                    mCandidateView.invalidate();
                    autoCorrectState = false;

                }
                else
                {
                    autoCorrectState = true;
                    String pickedWord = suggestionsList.get(index);
                    replaceWordAtIndex(new StringBuilder().append(pickedWord));

                    suggestionWord.setLength(0);
                    suggestionWord.append(" ");
                    clearCandidate();
                    callSuggestions(getText(), 0, cursorPosition);
                    mComposing.setLength(0);
                    pickSuggestion = true;
                }
            }
            else
            {
                // With the dictionary off, the picked word gets a trailing space before it
                // replaces the word at the cursor.
                String pickedWord = suggestionsList.get(index);
                suggestionWord.setLength(0);
                clearCandidate();
                pickedWord += " ";
                replaceWordAtIndex(new StringBuilder().append(pickedWord));
                etText = getText();
                callSuggestions(etText, etText.length(), 0);
                mComposing.setLength(0);
                pickSuggestion = true;
            }
        } catch(Exception e){
            e.printStackTrace();
        }
	    ACOffForWord = false;
	}


    public int spaceBeforeCurs(String myData) 
    {
    	// Returns the index of the last space anywhere in the string, or -1 when there is none.
    	int cursorpos = -1;
    	for(int i = myData.length() - 1; i>= 0; i--){
    		if(myData.charAt(i) == ' '){
    			cursorpos = i;
    			break;
    		}
    	}
    	return cursorpos;
    }


    @Override
    public void onPress(int primaryCode) {
        // The trademark label gives way to the suggestion strips on the first press.
        if (isTradeMarkVisible) {
            if (isLargeScreen){
                tradeMark1.setVisibility(View.GONE);
                mCandidateView1.setVisibility(View.VISIBLE);
            }
            tradeMark.setVisibility(View.GONE);
            mCandidateView.setVisibility(View.VISIBLE);
            isTradeMarkVisible = false;
        }
        // Everything below runs only for the shift code, -1, which LatinKeyboardView reports
        // for every press; the base view's own calls with a key's code stop here. The trademark
        // swap above runs on every press.
        if (primaryCode != Keyboard.KEYCODE_SHIFT) {
            return;
        }
        // Any timer from an earlier press is stopped before a new one starts.
        int pressCode = pressedCode;
        if(RepeatBSTimer != null)
        {
            RepeatBSTimer.cancel();
            RepeatBSTimer = null;
        }
        if (pressCode == Keyboard.KEYCODE_DELETE || pressCode == 32) {
            // Delete and space keys repeat while held; the timer runs up to 1500000 ms and ticks
            // every 75 ms. A plain delete repeats every tick, while delete-word and
            // candidate-select act only when millisUntilFinished % 150 is under 75, about every
            // other tick. The action comes from the key's table at the current direction, so a
            // space key repeats only if its direction yields one of these codes.
            RepeatBSTimer = new CountDownTimer(1500000, 75) {
                @Override
                public void onTick(long millisUntilFinished) {
                    int code = 0;

                    // code stays 0 during the first 500 ms unless a long press was detected,
                    // and while a long press rests on a key holding more than one character
                    if ((LatinKeyboardView.longPressedKey || (1500000 - millisUntilFinished) > 500) && (!LatinKeyboardView.longPressedKey || !(PopUpView.keyData[LatinKeyboardView.direction].length()>1)))
                    {
                        code = getCharFromKey(pressCode, LatinKeyboardView.directionToPop, mInputView.getKeyboard());
                    }

                    if (code == Keyboard.KEYCODE_DELETE) {
                        repeating = true;
                        handleBackspace();
                    } else if (code == KEYCODE_DELETEWORD) {
                        if(millisUntilFinished%150 < 75 ) {
                            repeating = true;
                            deleteLastWord();
                        }
                    }
                    else if (code == KEYCODE_SEL_CANDIDATE) {
                        // Candidate-select looks one step further: the character at the candidate
                        // direction decides, and only a delete-word there deletes.
                        if (millisUntilFinished % 150 < 75) {
                            int tempDirection = LatinKeyboardView.directionCandidate > 0
                                    ? LatinKeyboardView.directionCandidate : 0;
                            int c = getCharFromKey(pressCode,
                                    tempDirection,
                                    mInputView.getKeyboard());

                            if (c == KEYCODE_DELETEWORD) {
                                repeating = true;
                                deleteLastWord();
                            }
                        }
                    }

                    // Once a repeat has acted, the long-press flag is cleared, so later ticks take
                    // the time-based path.
                    if (code == Keyboard.KEYCODE_DELETE || code == KEYCODE_DELETEWORD || code == KEYCODE_SEL_CANDIDATE)
                        LatinKeyboardView.longPressedKey = false;
                }
                @Override
                public void onFinish() {

                }
            };
            RepeatBSTimer.start();
        }

        // Previews stay off on every view for each press.
        if (mSoundOn) {
            SoundManager.playSound(1, 1.0f);
        } 
        for (int i = 0; i < inputViewIds.length; i++) {
            mInputKeyboardView[i].setPreviewEnabled(false);
        }
    }


    @Override
    public void onRelease(int primaryCode) {

        if (primaryCode != Keyboard.KEYCODE_SHIFT) {
            return;
        }

        int code = pressedCode;

        if (!LatinKeyboardView.popUpTextEntryScheme) {
            // Without flick text, a direction character from 127744 up to 128766 is written as an
            // entity such as "&#127744;", which EmojiParser.parseToUnicode converts, and the flick
            // scheme is switched on so the emoji goes out as composed text. The second
            // getCharFromKey call gets a code none of its cases match, so it returns it unchanged.
            int emojiCode = getCharFromKey(pressedCode, LatinKeyboardView.direction, mInputView.getKeyboard());
            if (emojiCode >= 127744 && emojiCode < 128767) {
                String emoji = "&#" + Integer.toString(getCharFromKey(emojiCode, LatinKeyboardView.direction, mInputView.getKeyboard())) + ";";

                mComposing.append(EmojiParser.parseToUnicode(emoji));

                LatinKeyboardView.popUpTextEntryScheme = true;
            }
        }
        lastCharShifted = false;

        Integer alt1 = -1;
        Integer alt2 = -1;
        Integer alt3 = -1;
        Integer alt4 = -1;
        Double alt1Dist = -1.0;
        Double alt2Dist = -1.0;
        Double alt3Dist = -1.0;
        Double alt4Dist = -1.0;

        // A press counts as a plain tap only when it is a center tap on a letter key. Flicks,
        // multi-character or non-letter compositions, and center taps on codes below 33 or on
        // command codes reset the count.
        if (!(LatinKeyboardView.popUpTextEntryScheme && mComposing.length() != 1) && !(!LatinKeyboardView.popUpTextEntryScheme && LatinKeyboardView.direction != 0) && !(LatinKeyboardView.popUpTextEntryScheme && (mComposing.length() == 1) && !isAlphabet(mComposing.charAt(0))) && !((LatinKeyboardView.direction == 0) && ((pressedCode < 33) || isFKCode((char) pressedCode)))) {
            numOfTaps++;
        } else {
            numOfTaps = 0;
        }

        // After six plain taps in a row, and only in the first three days after install, a toast
        // suggests sliding.
        if (numOfTaps > 5) {

            long now = new Date().getTime();
            long days = (now - dateOfInstall) / (1000 * 60 * 60 * 24);

            // Hint about sliding only during the first days after install
            if (days < 3) {
                Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.slide_help), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            numOfTaps = 0;
        }

        // First branch: flick text that is not a single negative, command or space character. A
        // single letter or apostrophe only records its alternatives in candidateWord here; the
        // text itself is written further down.
        if ((LatinKeyboardView.popUpTextEntryScheme && (mComposing.length() != 1 || !LatinKeyboardView.popUpTextEntryScheme || ((mComposing.charAt(0) >= 0) && !isFKCode(mComposing.charAt(0)) && (mComposing.charAt(0) != ' '))))) {
            if ((mComposing.length() == 1) && LatinKeyboardView.popUpTextEntryScheme && (isAlphabet(mComposing.charAt(0)) || (mComposing.charAt(0) == '\''))) {
                if ((LatinKeyboardView.directionCandidate > -1) && (isAlphabet(mComposing.charAt(0)) || (mComposing.charAt(0) == '\''))) {
                    // alt1 is the letter at the second-nearest direction, with its angle distance,
                    // and alt2 the letter at the center, with the motion threshold distance. alt3
                    // is the letter on the nearest other key in the last direction, with the
                    // distance to its edge, and alt4 is that key's letter in the second-nearest
                    // direction.
                    alt1 = getCharFromKey(pressedCode, LatinKeyboardView.directionCandidate, mInputView.getKeyboard());
                    alt1Dist = LatinKeyboardView.angleDistance;
                }
                if (LatinKeyboardView.directionCandidateCenter > -1) {
                    alt2Dist = 0.0;
                    if (isAlphabet(mComposing.charAt(0)) || (mComposing.charAt(0) == '\'')) {
                        alt2 = getCharFromKey(pressedCode, LatinKeyboardView.directionCandidateCenter, mInputView.getKeyboard());
                        alt2Dist = LatinKeyboardView.motionThresholdDistance;
                    }
                }
                if (LatinKeyboardView.getcandidateButton() > -1) {
                    if (isAlphabet(mComposing.charAt(0)) || (mComposing.charAt(0) == '\'')) {
                        alt3 = getCharFromKey(LatinKeyboardView.getcandidateButton(), LatinKeyboardView.lastDirection, mInputView.getKeyboard());
                        alt3Dist = LatinKeyboardView.getDistToEdge(LatinKeyboardView.getcandidateButton());
                        if (alt1 > 0) {
                            alt4 = getCharFromKey(LatinKeyboardView.getcandidateButton(), LatinKeyboardView.directionCandidate, mInputView.getKeyboard());
                            alt4Dist = Math.abs(LatinKeyboardView.getDistToEdge(LatinKeyboardView.getcandidateButton()) - LatinKeyboardView.angleDistance);
                        }
                    }
                }


                // The letter is recorded only while candidateWord holds exactly as many letters as
                // the trimmed suggestionWord, which keeps the two aligned; otherwise this letter
                // gets no alternatives.
                if ((candidateWord.size() == suggestionWord.toString().trim().length())) {
                    int key = mComposing.charAt(0);

                    if (mInputView != null && mInputView.isShifted()) {
                        key = Character.toUpperCase(key);
                    }

                    // An upper-case letter makes every alternative upper case too.
                    if (Character.isUpperCase(key)) {
                        if (alt1 > 0) {
                            alt1 = Character.toUpperCase(alt1);
                        }
                        if (alt2 > 0) {
                            alt2 = Character.toUpperCase(alt2);
                        }
                        if (alt3 > 0) {
                            alt3 = Character.toUpperCase(alt3);
                        }
                        if (alt4 > 0) {
                            alt4 = Character.toUpperCase(alt4);
                        }
                    }
                    candidateWord.add(key, alt1, alt1Dist, alt2, alt2Dist, alt3, alt3Dist, alt4, alt4Dist);
                }

                // This press uses up the candidate directions.
                LatinKeyboardView.directionCandidate = -1;
                LatinKeyboardView.directionCandidateCenter = -1;
            }

        } else {
            boolean committedComposing = false;

            // A single command character from the flick becomes the code to dispatch.
            if ((mComposing.length() == 1 && LatinKeyboardView.popUpTextEntryScheme) && ((mComposing.charAt(0) < 0) || (isFKCode(mComposing.charAt(0)) || (mComposing.charAt(0) == ' ')))) {

                code = mComposing.charAt(0);

                if (code == KEYCODE_REPLACEWORD) {
                    mComposing.delete(0, 1);
                }

                // On a watch, a center tap on space opens the input method picker and ends the
                // release.
                if (Smartwatch && code == ' ' && LatinKeyboardView.lastDirection == 0) {
                    ((InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showInputMethodPicker();

                    mComposing.delete(0, 1);

                    LatinKeyboardView.popUpTextEntryScheme = false;
                    return;
                }
                // The space is removed from the buffer and stays only in code, so it is handled
                // once as a key and not again as composed text. The checks read code, since the
                // undo code has already left the buffer.
                if (code == ' ') {
                    mComposing.delete(0, 1);
                }

                LatinKeyboardView.popUpTextEntryScheme = false;
                committedComposing = true;
            } else {

                // Without flick text, the code comes from the key and its final direction. When a
                // second-nearest direction was recorded, the choice between the two is refined
                // below.
                int directionChar = getCharFromKey(pressedCode, LatinKeyboardView.direction, mInputView.getKeyboard());

                int frequentChar;

                if (LatinKeyboardView.directionCandidate > -1) {
                    code = getCharFromKey(pressedCode, LatinKeyboardView.directionCandidate, mInputView.getKeyboard());
                    int chosen;

                    // A non-letter at the direction is kept, except the candidate-select code,
                    // which takes the character at the second-nearest direction instead.
                    if (!(isAlphabet(directionChar) || (directionChar == '\''))) {
                        if (directionChar == KEYCODE_SEL_CANDIDATE && LatinKeyboardView.directionCandidate > -1) {
                            chosen = getCharFromKey(pressedCode, LatinKeyboardView.directionCandidate, mInputView.getKeyboard());
                            LatinKeyboardView.directionCandidate = -1;
                        } else {
                            chosen = directionChar;
                        }
                        frequentChar = -1;
                    } else {
                        alt1 = code;
                        alt1Dist = LatinKeyboardView.angleDistance;
                        // frequentChar is the more frequent of the two characters after the current word, or
                        // -1 when it was not computed.
                        frequentChar = determineMoreFrequentCharacter(directionChar, code, suggestionWord.toString());
                        chosen = directionChar;
                    }

                    // A delete-word or period candidate wins unless the flick itself was a delete or space
                    if ((code != KEYCODE_DELETEWORD || chosen == Keyboard.KEYCODE_DELETE || chosen == 32) && (code != KEYCODE_FULL_STOP_AND_SPACE || chosen == 32)) {
                        // A flick that ended within 0.25 of the boundary becomes the more frequent
                        // character, and the flicked one is kept as alt1 with its distance set to
                        // 0.5 (0.2 + (0.5 − 0.2)). If the outer test fails, the second-nearest
                        // direction's delete-word or full-stop code stays as the code.
                        if (frequentChar != -1 && chosen != frequentChar && alt1Dist <= 0.25) {
                            alt1 = chosen;
                            alt1Dist = alt1Dist + (0.5 - alt1Dist);
                            code = frequentChar;
                        } else {
                            code = chosen;
                        }
                    }
                } else {
                    code = directionChar;
                    frequentChar = -1;
                }
                // With a center candidate, a letter code gets the center letter as alt2 at the
                // motion threshold distance, or 0.5 when the center has no character.
                if ((LatinKeyboardView.directionCandidateCenter > -1)) {
                    alt2Dist = 0.0;
                    int centerChar = getCharFromKey(pressedCode, LatinKeyboardView.directionCandidateCenter, mInputView.getKeyboard());
                    if (!(isAlphabet(code) || (code == '\''))) {
                        if (frequentChar != -1 && code != frequentChar) {
                            if (alt1Dist <= 0.25) {
                                alt2 = code;
                                code = frequentChar;
                            }
                        }
                    } else {
                        alt2 = centerChar;
                        if (alt2 > 0) {
                            alt2Dist = LatinKeyboardView.motionThresholdDistance;
                        } else {
                            Double angle = LatinKeyboardView.angleDistance;
                            alt2Dist = angle + (0.5 - angle);
                        }
                        determineMoreFrequentCharacter(code, centerChar, suggestionWord.toString());
                    }
                }

                if (LatinKeyboardView.getcandidateButton() > -1) {
                    if ((isAlphabet(code) || (code == '\''))) {
                        alt3 = getCharFromKey(LatinKeyboardView.getcandidateButton(), LatinKeyboardView.direction, mInputView.getKeyboard());
                        alt3Dist = LatinKeyboardView.getDistToEdge(LatinKeyboardView.getcandidateButton());
                        if (alt1 > 0) {
                            alt4 = getCharFromKey(LatinKeyboardView.getcandidateButton(), LatinKeyboardView.directionCandidate, mInputView.getKeyboard());
                            alt4Dist = Math.abs(LatinKeyboardView.getDistToEdge(LatinKeyboardView.getcandidateButton()) - LatinKeyboardView.angleDistance);
                        }
                    }
                }

                // The letter is recorded when candidateWord's size lies within two of the trimmed
                // suggestionWord's length, for example sizes 2 to 6 for a length of 4. key is the
                // flicked character, not a substituted frequent one.
                if (((candidateWord.size() + 1) >= (suggestionWord.toString().trim().length() - 1)) && (candidateWord.size() - 1 <= (suggestionWord.toString().trim().length() + 1)) && (isAlphabet(code) || (code == '\''))) {

                    int key = directionChar;

                    if (mInputView != null && mInputView.isShifted()) {
                        key = Character.toUpperCase(key);
                    }

                    if (Character.isUpperCase(key)) {
                        if (alt1 > 0) {
                            alt1 = Character.toUpperCase(alt1);
                        }
                        if (alt2 > 0) {
                            alt2 = Character.toUpperCase(alt2);
                        }
                        if (alt3 > 0) {
                            alt3 = Character.toUpperCase(alt3);
                        }
                        if (alt4 > 0) {
                            alt4 = Character.toUpperCase(alt4);
                        }
                    }

                    candidateWord.add(key, alt1, alt1Dist, alt2, alt2Dist, alt3, alt3Dist, alt4, alt4Dist);
                }

                LatinKeyboardView.directionCandidate = -1;
                LatinKeyboardView.directionCandidateCenter = -1;
            }

            // Delete acts here only when the repeat timer did not already delete. lastSpaceTime is
            // shared with the space timing below.
            if (code == Keyboard.KEYCODE_DELETE && !repeating) {


                long curTime = new Date().getTime();

                long sinceLast = Math.abs(curTime - lastSpaceTime);

                lastSpaceTime = curTime;


                // Backspace on an empty field may switch to the next input method
                if (sinceLast > spaceTimeThreshold * 2 && getCursorPosition() == 0 && offerSwitchingToNextIME()) {

                    // Switching needs more than 1000 ms since the last delete or space, the cursor
                    // at 0, and the framework offering a switch; otherwise this is a normal
                    // backspace.
                    IBinder token = mInstance.getWindow().getWindow().getAttributes().token;

                    ((InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)).switchToNextInputMethod(token, false);
                } else {
                    handleBackspace();
                }
            }

            // Delete-word acts once here unless the timer repeated it; a repeated delete-word only
            // ends the flick scheme.
            if (code == KEYCODE_DELETEWORD && !repeating) {

                deleteLastWord();
            } else if (code == KEYCODE_DELETEWORD && LatinKeyboardView.popUpTextEntryScheme) {
                LatinKeyboardView.popUpTextEntryScheme = false;
            }
            // A flicked space, or a space that arrived as flick text, turns autocorrect off for
            // the current word and says so in a toast.
            if (code == 32 && (LatinKeyboardView.direction != 0 || committedComposing)) {
                ACOffForWord = true;
                Toast.makeText(this, getResources().getString(R.string.cancel) + " Autocorrect", Toast.LENGTH_SHORT).show();
            }


        }


        // A release always ends any repeat.
        repeating = false;
        if (RepeatBSTimer != null) {
            RepeatBSTimer.cancel();
            RepeatBSTimer = null;
        }

        int[] keyCodes = keyCodesSave;


        // A quick double space turns into a sentence end
        if ((code == 32) && (LatinKeyboardView.direction == 0)) {

            // Only a center tap on space is checked, and three spaces already before the cursor
            // skip the check. Otherwise a space within 500 ms of the last one, right after a
            // space, becomes KEYCODE_FULL_STOP_AND_SPACE: "word |" turns into "word. " once the
            // handler removes the space. With two spaces before the cursor, one is removed here
            // first.
            String text = getText();
            boolean tripleSpaceBug = !samsungBug && (text.length() > 2) && (cursorPosition <= text.length()) && (cursorPosition > 2) && ((text.charAt(cursorPosition - 1) == ' ') && (text.charAt(cursorPosition - 2) == ' ') && (text.charAt(cursorPosition - 3) == ' '));
            if (!tripleSpaceBug) {
                long curTime = new Date().getTime();

                long sinceLast = Math.abs(curTime - lastSpaceTime);

                lastSpaceTime = curTime;


                if (sinceLast < spaceTimeThreshold && (text.length() > 0) && (cursorPosition <= text.length()) && (cursorPosition > 0) && (text.charAt(cursorPosition - 1) == ' ')) {
                    if (!samsungBug && (text.length() > 2) && (cursorPosition <= text.length()) && (cursorPosition > 2) && ((text.charAt(cursorPosition - 1) == ' ') && (text.charAt(cursorPosition - 2) == ' ') && (text.charAt(cursorPosition - 3) != ' '))) {
                        backspaceIfSpaceLeft();
                    }
                    code = KEYCODE_FULL_STOP_AND_SPACE;
                }
            }
        }

        if (code == 32 || code == 13 || code == 9 || code == KEYCODE_FULL_STOP_AND_SPACE) {
            // A space, Enter, tab or full stop closes the undo entry for a deleted word: the top
            // of deletions is dropped unless it is a single non-space character.
            if (deletions.size() > 0) {
                String s = deletions.pop();
                if ((s.length() == 1) && !s.equals(" ")) {
                    deletions.push(s);
                }
            }

        }

        // Enter, typed or composed, sends the editor action and closes the keyboard in send
        // fields; the code is still dispatched below.
        if (code == 10 || (LatinKeyboardView.popUpTextEntryScheme && (mComposing.length() == 1 && mComposing.charAt(0) == '\n'))) {
            if (ime_action == ime_action_send) {
                sendDefaultEditorAction(false);
                handleClose();
            }
        }

        // Space, carriage return and tab finish the word first, which may apply autocorrection,
        // before the code itself is written.
        wordComposer(code);

        // Accent mode ends on any code except the accent key itself, or on the accent key when it
        // arrived with flick text.
        if ((code != KEYCODE_ACCENT_SHIFT || (mComposing.length() > 0 && LatinKeyboardView.popUpTextEntryScheme)) && isAccentOn) {
            isAccentOn = false;
            Log.e(SoftKeyboard.tag, "onRelease set isAccentOn off! " + code);

            Keyboard current = mInputKeyboardView[0].getKeyboard();
            for (int i = 0; i < inputViewIds.length; i++) {
                mInputKeyboardView[i].setKeyboard(current);
            }
        }
        // A single composed character is unpacked into code and handled like a tap below.
        if (LatinKeyboardView.direction != -1 && mComposing.length() == 1 && LatinKeyboardView.popUpTextEntryScheme) {
            code = mComposing.charAt(0);

            LatinKeyboardView.popUpTextEntryScheme = false;
            mComposing.setLength(0);
        }
        // Longer flick text is written whole by handleCharacter.
        if (mComposing.length() > 1 && LatinKeyboardView.popUpTextEntryScheme) {
            handleCharacter(code, keyCodes);
        } else {
            char c;
            // For separators other than closing punctuation, flick text goes through
            // handleCharacter, while a tap commits pending text or sends the key; caps-word fields
            // then re-shift.
            if (isWordSeparator(code) && (c = (char) code) != '.' && c != '!' && c != '?' && c != ')' && c != ']' && c != '}') {
                if (LatinKeyboardView.popUpTextEntryScheme) {
                    handleCharacter(code, keyCodes);
                    if (capWords && mAutoCapFirstWord) {
                        handleShift();
                    }
                } else {
                    if (mComposing.length() > 0) {
                        commitTyped(getCurrentInputConnection());
                    } else {
                        sendKey(code);
                    }
                    if (capWords && mAutoCapFirstWord) {
                        handleShift();
                    }
                }
            } else if (code != ']' && code != '}' && code != ')') {
                if (code != Keyboard.KEYCODE_DELETE) {
                    if (code != Keyboard.KEYCODE_SHIFT) {
                        // The accent key toggles accent mode, and the current keyboard is set
                        // again so the views redraw with it.
                        if (code == KEYCODE_ACCENT_SHIFT) {
                            if (isAccentOn) {
                                isAccentOn = false;
                            } else {
                                isAccentOn = true;
                            }
                            Keyboard current = mInputKeyboardView[0].getKeyboard();
                            for (int i = 0; i < inputViewIds.length; i++) {
                                mInputKeyboardView[i].setKeyboard(current);
                            }
                            if (LatinKeyboardView.popUpTextEntryScheme) {
                                handleCharacter(code, keyCodes);
                            }
                        } else {
                            // Cancel closes the keyboard and returns at once, skipping the final
                            // cleanup.
                            if (code == Keyboard.KEYCODE_CANCEL) {
                                handleClose();
                                return;
                            }
                            if (code != KEYCODE_ESCAPE) {
                                if (code == KEYCODE_TOGGLE_LANGUAGE) {
                                    // The next non-empty slot is chosen, wrapping to 0: from slot
                                    // 0 with "fr" in slot 1 it goes to 1, and from 1 back to 0.
                                    // The old and new locale are saved so onStartInputView sees
                                    // the change. The locale, keyboards, key maps, key tables and
                                    // dictionary are then rebuilt, and the base layout shown.
                                    int i = curLanguage + 1;
                                    if (i >= maxLanguages || Languages[i].toString().length() < 1) {
                                        i = 0;
                                    }
                                    if (Languages[i] != null && Languages[i].toString().length() > 0) {
                                        curLanguage = i;

                                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                                        SharedPreferences.Editor prefsEdit = prefs.edit();
                                        prefsEdit.putString("lastLocale", prefs.getString("locale", Locale.getDefault().toString()));
                                        prefsEdit.putString("locale", Languages[curLanguage].toString());
                                        prefsEdit.commit();

                                        Locale loc = null;
                                        if (Build.VERSION.SDK_INT < 21) {
                                            loc = new Locale(Languages[curLanguage].toString().substring(0, 2));
                                        } else {
                                            loc = Locale.forLanguageTag(Languages[curLanguage].toString().replace('_', '-'));
                                        }
                                        Locale.setDefault(loc);
                                        Configuration config = new Configuration();
                                        config.locale = loc;
                                        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

                                        onInitializeInterface();

                                        new ResourceParserActivity(getResources(), this);

                                        loadKeys();

                                        LatinKeyboard current = mQwertyKeyboard;
                                        for (int j = 0; j < inputViewIds.length; j++) {
                                            mInputKeyboardView[j].setKeyboard(current);
                                        }
                                        if (current == mSymbolsKeyboard || current == mQwertyKeyboard || current == mEmojiKeyboard) {
                                            current.setShifted(false);
                                        }

                                        if (!Languages[curLanguage].toString().contentEquals(FKDict.getPrimaryLanguage())) {
                                            FKDict.LoadFKLanguage(Languages[curLanguage].toString(), 0);
                                        }
                                    }
                                } else if (code == Keyboard.KEYCODE_MODE_CHANGE && mInputView != null) {
                                    // Mode change cycles base qwerty → symbols → emoji → qwerty,
                                    // and shifted or caps qwerty → shifted symbols → shifted or
                                    // caps emoji (by mCapsLock) → qwerty. Pending text is finished
                                    // before each switch, and any other layout stays.
                                    Keyboard current = mInputKeyboardView[0].getKeyboard();
                                    if (current == mSymbolsKeyboard) {
                                        getCurrentInputConnection().finishComposingText();
                                        current = mEmojiKeyboard;
                                    } else if (current == mSymbolsShiftedKeyboard && mCapsLock) {
                                        getCurrentInputConnection().finishComposingText();
                                        current = mEmojiKeyboardUpperCase;
                                    } else if (current == mSymbolsShiftedKeyboard && !mCapsLock) {
                                        getCurrentInputConnection().finishComposingText();
                                        current = mEmojiShiftedKeyboard;
                                    } else if (current == mQwertyKeyboard) {
                                        getCurrentInputConnection().finishComposingText();
                                        current = mSymbolsKeyboard;
                                    } else if (current == mQwertyKeyboardShiftedCase || current == mQwertyKeyboardUpperCase) {
                                        getCurrentInputConnection().finishComposingText();
                                        current = mSymbolsShiftedKeyboard;
                                    } else if (current == mEmojiKeyboard || current == mEmojiShiftedKeyboard || current == mEmojiKeyboardUpperCase) {
                                        getCurrentInputConnection().finishComposingText();
                                        current = mQwertyKeyboard;
                                    }
                                    for (int i = 0; i < inputViewIds.length; i++) {
                                        mInputKeyboardView[i].setKeyboard(current);
                                    }
                                    if (current == mSymbolsKeyboard || current == mQwertyKeyboard || current == mEmojiKeyboard) {
                                        current.setShifted(false);
                                    }
                                } else if (code == KEYCODE_CAPSLOCK) {
                                    handleCapsLock();
                                } else if (code != KEYCODE_DELETEWORD) {
                                    if (code == KEYCODE_REPLACEWORD) {
                                        // Undo the last correction or take the alternative suggestion
                                        try {
                                            // The top deletion is typed back, with trailing
                                            // non-letters split off: "bar." gives word "bar" and
                                            // tail ".". If the word was an automatic replacement,
                                            // the originally typed word goes back with the tail;
                                            // otherwise the deleted text itself does. When the
                                            // result differs from what was deleted, the strip
                                            // offers it as kind 0, next to the deleted text.
                                            if (deletions.size() > 0 && mComposing != null) {
                                                String pop = deletions.pop();

                                                String word = pop;
                                                StringBuilder sb = new StringBuilder();
                                                if (pop != null && pop.length() > 0) {
                                                    for (int i = pop.length() - 1; i >= 0 && !isAlphabet(pop.charAt(i)); i--) {
                                                        sb.insert(0, pop.charAt(i));
                                                        if (i >= 0) {
                                                            word = pop.substring(0, i);
                                                        }
                                                    }
                                                }
                                                LatinKeyboardView.popUpTextEntryScheme = true;
                                                mComposing.delete(0, mComposing.length());
                                                if (pop != null && pop.length() > 0) {
                                                    if (replacedWordList == null || !replacedWordList.containsKey(word)) {
                                                        StringBuilder w = new StringBuilder();
                                                        if (word != null && word.length() > 0) {
                                                            w.append(word);
                                                        }
                                                        if (sb != null && sb.length() > 0) {
                                                            w.append(sb);
                                                        }
                                                        if (w != null && w.length() > 0) {
                                                            mComposing.append(w);
                                                        }
                                                    } else {
                                                        String replacement = replacedWordList.get(word);
                                                        if (replacement != null) {
                                                            mComposing.append(replacement + sb);
                                                        }
                                                    }
                                                    suggestionsList.clear();
                                                    suggestionType.clear();
                                                    suggestionWord.delete(0, suggestionWord.length());
                                                    String correction = mComposing.toString();
                                                    if (mComposing.length() > 0) {
                                                        handleCharacter(0, null);
                                                    }
                                                    if (!correction.equalsIgnoreCase(pop)) {
                                                        suggestionsList.add(0, correction);
                                                        suggestionType.add(0, 0);
                                                        suggestionsList.add(1, pop);
                                                        suggestionType.add(1, 1);
                                                        setSuggestions(suggestionsList, suggestionType, true, true);
                                                    }
                                                }
                                            } else if (suggestionsList.size() > 1) {
                                                // With nothing to undo, the second suggestion is
                                                // written, followed by a space.
                                                if (mComposing != null) {
                                                    LatinKeyboardView.popUpTextEntryScheme = true;
                                                    if (suggestionsList.size() != 0) {
                                                        mComposing.append(suggestionsList.get(1) + " ");
                                                    }
                                                    handleCharacter(0, null);
                                                }
                                                suggestionWord.delete(0, suggestionWord.length());
                                                suggestionWord.append(suggestionsList.get(1));
                                                suggestionsList.clear();
                                                suggestionType.clear();
                                            }
                                        } catch (Exception e) {
                                            mComposing.delete(0, mComposing.length());
                                        }
                                        LatinKeyboardView.popUpTextEntryScheme = false;
                                        mComposing.delete(0, mComposing.length());
                                    } else if (code == KEYCODE_FULL_STOP_AND_SPACE) {
                                        // For '.', either the space before the cursor is removed
                                        // or the word is autocorrected; && binds first, so this
                                        // reads (no space removed and prediction on) or
                                        // completions on. Then '.' and, with prediction or
                                        // completions, a space are written, a new sentence starts,
                                        // and shift comes on.
                                        if (!backspaceIfSpaceLeft() && mPredictionOn || mCompletionOn) {
                                            getCurrentInputConnection().finishComposingText();
                                            replaceWord();
                                        }
                                        suggestionWord.delete(0, suggestionWord.length());
                                        clearCandidate();
                                        handleCharacter(46, keyCodes);
                                        if (mPredictionOn || mCompletionOn) {
                                            handleCharacter(32, keyCodes);
                                        }
                                        this.sentenceEnd = true;
                                        if ((mPredictionOn || mCompletionOn || capSentences) && mAutoCapFirstWord) {
                                            handleShift();
                                        }
                                    } else if (code == KEYCODE_EXCLAMATION) {
                                        // '!' and '?' follow the same steps as the full stop.
                                        if (!backspaceIfSpaceLeft() && mPredictionOn || mCompletionOn) {
                                            getCurrentInputConnection().finishComposingText();
                                            replaceWord();
                                        }
                                        suggestionWord.delete(0, suggestionWord.length());
                                        handleCharacter(33, keyCodes);
                                        if (mPredictionOn || mCompletionOn) {
                                            handleCharacter(32, keyCodes);
                                        }
                                        this.sentenceEnd = true;
                                        if ((this.mPredictionOn || this.mCompletionOn || capSentences) && this.mAutoCapFirstWord) {
                                            handleShift();
                                        }
                                    } else if (code == KEYCODE_QUESTION_MARK) {
                                        if (!backspaceIfSpaceLeft() && mPredictionOn || mCompletionOn) {
                                            getCurrentInputConnection().finishComposingText();
                                            replaceWord();
                                        }
                                        suggestionWord.delete(0, suggestionWord.length());
                                        handleCharacter(63, keyCodes);
                                        if (mPredictionOn || mCompletionOn) {
                                            handleCharacter(32, keyCodes);
                                        }
                                        this.sentenceEnd = true;

                                        if ((mPredictionOn || mCompletionOn || capSentences) && mAutoCapFirstWord) {
                                            handleShift();
                                        }

                                    } else if (code == KEYCODE_COMMA) {
                                        // Comma and colon do the same without starting a sentence,
                                        // and shift comes back only in caps-word fields; semicolon
                                        // never re-shifts.
                                        if (!backspaceIfSpaceLeft() && mPredictionOn || mCompletionOn) {
                                            getCurrentInputConnection().finishComposingText();
                                            replaceWord();
                                        }
                                        suggestionWord.delete(0, suggestionWord.length());
                                        handleCharacter(44, keyCodes);
                                        if (mPredictionOn || mCompletionOn) {
                                            handleCharacter(32, keyCodes);
                                        }
                                        if (capWords && mAutoCapFirstWord) {
                                            handleShift();
                                        }
                                    } else if (code == KEYCODE_COLON) {
                                        if (!backspaceIfSpaceLeft() && mPredictionOn || mCompletionOn) {
                                            getCurrentInputConnection().finishComposingText();
                                            replaceWord();
                                        }
                                        suggestionWord.delete(0, suggestionWord.length());
                                        handleCharacter(58, keyCodes);
                                        if (mPredictionOn || mCompletionOn) {
                                            handleCharacter(32, keyCodes);
                                        }
                                        if (capWords && mAutoCapFirstWord) {
                                            handleShift();
                                        }
                                    } else if (code == KEYCODE_SEMICOLON) {
                                        if (!backspaceIfSpaceLeft() && mPredictionOn || mCompletionOn) {
                                            getCurrentInputConnection().finishComposingText();
                                            replaceWord();
                                        }
                                        suggestionWord.delete(0, suggestionWord.length());
                                        handleCharacter(59, keyCodes);
                                        if (mPredictionOn || mCompletionOn) {
                                            handleCharacter(32, keyCodes);
                                        }
                                    } else {
                                        // Any other code is written as a character.
                                        handleCharacter(code, keyCodes);
                                    }
                                }
                            }
                        }
                    } else if (LatinKeyboardView.popUpTextEntryScheme) {
                        // A shift arriving with flick text only ends the flick scheme.
                        LatinKeyboardView.popUpTextEntryScheme = false;
                    } else {

                        long curTime = new Date().getTime();

                        long sinceLast = Math.abs(curTime - lastShiftTime);

                        lastShiftTime = curTime;

                        // A quick double shift toggles caps lock
                        if (sinceLast < spaceTimeThreshold * 1.5) {
                            handleCapsLock();
                        } else {
                            handleShift();
                        }
                    }
                }
            } else {
                // Closing brackets finish pending text and either drop a space before the cursor
                // or, for taps only, autocorrect the word. The bracket is then written, followed
                // by a space when prediction or completions are on.
                getCurrentInputConnection().finishComposingText();
                if (!backspaceIfSpaceLeft() && mPredictionOn) {
                    if (!LatinKeyboardView.popUpTextEntryScheme) {
                        replaceWord();
                    }
                }
                handleCharacter(code, keyCodes);
                if (mPredictionOn || mCompletionOn) {
                    handleCharacter(32, keyCodes);
                }
                if (capWords && mAutoCapFirstWord) {
                    handleShift();
                }
            }
        }

        // The composition is always emptied, and candidateWord is cleared whenever it no longer
        // matches the suggestion word letter for letter.
        mComposing.delete(0, mComposing.length());
        if (candidateWord.size() != suggestionWord.toString().trim().length()) {
            candidateWord.clear();
        }
    }


	public static void addToList() {
	}


	public void swipeLeft() {

	}


	public void swipeRight() {

	}


	public void swipeUp() {

	}


	public void swipeDown() {

	}


	public boolean onShowInputRequested(int flags, boolean configChange) {

		// Always true, so the keyboard shows even for implicit requests.
		return true;
	}


	private void replaceWord() {

		// Corrects the word before the cursor when a word ends. It needs autoCorrectState on and a
		// target in autoCorrWrd; a typed word matching regex_aplha only clears the suggestion
		// state.
		if (autoCorrectState && autoCorrWrd != "") {
			String text = getText();
			String typedWord = getFormingWord(text, cursorPosition).trim();

			if (!Utility.match(typedWord,
					getResources().getString(R.string.regex_aplha))) {
				try {
					String replaced = autoCorrWrd;

					autoCorrectList.clear();
					// The target replaces the typed word only when auto complete is on,
					// autocorrect is not off for this word, there are suggestions, and the target
					// differs from the typed word.
					if (mAutoComplete && !ACOffForWord && suggestionsList
							.size() > 0 && replaced.length() > 0 && !(typedWord
							.equals(autoCorrWrd))) {
						boolean isPreSpace = false;
						// isPreSpace is true at the very start of the text, or when the three
						// characters before the word match regex_aplha; && binds first, so this
						// reads start OR the three-character test.
						if ((cursorPosition - typedWord.length()) < 1
								|| (cursorPosition - typedWord.length()) > 3
								&& text.length()
								> (typedWord.length() + 3)
								&& Utility.match(text.substring(
								cursorPosition - typedWord.length() - 3,
								cursorPosition - typedWord.length()),
								getResources().getString(R.string.regex_aplha)))
							isPreSpace = true;
						else
							isPreSpace = false;

						// A typed word with a capital first letter is corrected only if it is one
						// letter or starts a sentence, and not when isPreSpace is true. Other
						// words are always corrected, and a lone English "i" becomes "I". Each
						// correction is recorded for undo.
						if (Character.isUpperCase(typedWord.trim().charAt(0))
								&& !isPreSpace) {
							if (!(typedWord.equals(" ")) && (
									typedWord.length()
											== 1
											|| sentenceEnd)) {
								setCorrectWord(replaced);

								if (replaced.length() > 0)
									replacedWordList.put(replaced, typedWord);
							}
						} else {
							// a lone "i" becomes "I" in English
							if (typedWord.length() == 1
									&& (typedWord.contentEquals("i"))
									&& Languages[curLanguage].toString()
									.startsWith("en")) {
								replaced = "I";
							}

							setCorrectWord(replaced);
							if (replaced.length() > 0)
								replacedWordList.put(replaced, typedWord);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// sentenceEnd ends here, and suggestions are requested as if the coming space were
				// already typed, unless a pick just inserted its own space.
				sentenceEnd = false;
				String text1 = getText();
				if (pickSuggestion) {
					callSuggestions(text1, 1, cursorPosition);
					pickSuggestion = false;
				} else
					callSuggestions(text1 + " ", 1, cursorPosition + 1);

				// With the platform dictionary, the composing text, suggestion word and strip are
				// cleared.
				if (Build.VERSION.SDK_INT >= 14 && mDefaultDictionary) {
					mComposing.setLength(0);
					suggestionWord.setLength(0);
					suggestionsList.clear();
					clearCandidate();
				}
			} else {
				mComposing.setLength(0);
				suggestionWord.setLength(0);
				suggestionsList.clear();
				clearCandidate();
			}

		} else {
			// Without a target, the next word's suggestions are prepared and autoCorrectState is
			// restored, so a cancelled correction skips only one word.
			sentenceEnd = false;
			String text = getText() + " ";
			callSuggestions(text, 1, cursorPosition + 1);
			autoCorrectState = true;
		}
		ACOffForWord = false;

	}


	private void setCorrectWord(String replaced) {
		// suggestionWord becomes the replacement.
		suggestionWord.delete(0, suggestionWord.length());

		StringBuilder mTextBuffer = new StringBuilder();
		mTextBuffer.append(getText());

		StringBuilder mWord = new StringBuilder();
		mWord.append(replaced);

		suggestionWord.append(mWord);

		String word = getFormingWord(getText(), cursorPosition);
		// When a space follows the cursor and the replacement is longer than one character, the
		// replacement loses any trailing space and the space in the field is deleted instead.
		if (cursorPosition >= 0 && cursorPosition < mTextBuffer.length()
				&& mTextBuffer.charAt(cursorPosition)
				== ' ' && mWord.length() - 1
				> 0) {
			if (mWord.charAt(mWord.length() - 1) == ' ')
				mWord.deleteCharAt(mWord.length() - 1);
			mTextBuffer.deleteCharAt(cursorPosition);
			getCurrentInputConnection().deleteSurroundingText(0, 1);

		}

		// "teh|" with target "the" deletes 3 characters and commits "the"; shift is turned off
		// first unless the field wants capitals.
		getCurrentInputConnection().deleteSurroundingText(word.length(), 0);

		if (mInputView.isShifted() && !(capCharacters || capWords)) {
			handleShift();
		}
		getCurrentInputConnection().commitText(mWord, 1);
	}


	private void replaceWordAtIndex(StringBuilder mWord) {

		StringBuilder mTextBuffer = new StringBuilder();
		mTextBuffer.append(getText());
		String rightWord = "";
		boolean tempShift;
		// Replaces the whole word around the cursor. For "hel|lo world" and "help", 3 characters
		// before and 2 after are deleted and "help" committed. A space is added when the cursor
		// was at the end of the text or the word is followed by something other than a space; a
		// trailing space is dropped when a space already follows.
		if (!mWord.equals("") && mWord.length() > 0) {
			tempShift = mInputView.isShifted();
			int tempCursPos = cursorPosition;
			String word = getFormingWord(getText(), cursorPosition);
			rightWord = getFormingWordRight(mTextBuffer, cursorPosition);

			getCurrentInputConnection().deleteSurroundingText(word.length(),
					rightWord.length());

			// If the word started the text and shift came on during the deletion, shift is toggled
			// back when automatic capitals are on.
			if (tempCursPos == word.length() && !tempShift
					&& mInputView.isShifted()) {
				if (mAutoCapFirstWord)
					handleShift();
			}

			if (cursorPosition
					== mTextBuffer.length()) { // Cursor will be at last. Then
				// add space to word
				if (mWord.charAt(mWord.length() - 1) != ' ')
					mWord.append(' ');
			} else if (cursorPosition + rightWord.length() < mTextBuffer
					.length() && mTextBuffer
					.charAt(cursorPosition + rightWord.length()) != ' ') {
				mWord.append(' ');
			} else if (mWord.length() - 1 > 0 && mWord
					.charAt(mWord.length() - 1) == ' ') {
				mWord.deleteCharAt(mWord.length() - 1);
			}
			getCurrentInputConnection().commitText(mWord, 1);

			if (mInputView.isShifted() && !(capWords || capCharacters)) {
				handleShift();
			}
		}

	}


	private void wordComposer(int primaryCode) {

		// Acts only while a word is being tracked and suggestions are shown. Delete-word, '@' (64)
		// and Enter (10) drop the word and the strip. Space, carriage return and tab let
		// replaceWord correct it when prediction is on, then drop it.
		if (suggestionWord.length() > 0 && mShowSuggestions) {
			switch (primaryCode) {
				case KEYCODE_DELETEWORD:
					suggestionWord
							.delete(0, suggestionWord.length() - 1);
					mComposing.setLength(0);
					suggestionWord.setLength(0);
					suggestionsList.clear();
					clearCandidate();
					break;
				case 64:
				case 10:
					suggestionWord.delete(0, suggestionWord.length());
					clearCandidate();
					break;

				// space, carriage return and tab finish the word
				case 32:
				case 13:
				case 9:
					if (mPredictionOn) {
						replaceWord();
					}
					suggestionWord.delete(0, suggestionWord.length());
					break;
				default:
					break;
			}
		}

	}


	private void clearCandidate() {
		// Both strips are emptied; hideCandidate instead makes them invisible while keeping their
		// space.
		if (mCandidateView != null) {
			mCandidateView.clear();

		}
		if (mCandidateView1 != null) {
			mCandidateView1.clear();
		}

	}


	private void hideCandidate() {
		if (mCandidateView != null) {
			mCandidateView.setVisibility(View.INVISIBLE);

		}
		if (mCandidateView1 != null) {
			mCandidateView1.setVisibility(View.INVISIBLE);

		}
	}


	public static SoftKeyboard getInstance() {
		return mInstance;
	}


	public static boolean isFKCode(char ch) {
		// Command codes lie between 0xF000 and 0xF8FF, both ends excluded, inside the Unicode
		// private use area; KEYCODE_REPLACEWORD and its two neighbours fall in this range.
		if (ch > 0xF000 && ch < 0xF8FF)
			return true;
		else
			return false;

	}


	@Override
	public void onVoiceResults(List<String> candidates,
							   Map<String, List<CharSequence>> alternatives) {
		// Only the first result is used, so the list must not be empty.
		setVoiceSuggestion(candidates.get(0));
	}


	@Override
	public void onCancelVoice() {
		// The keys come back, and the right input view is reattached after being detached from any
		// old parent.
		mInputView.setVisibility(View.VISIBLE);
		if (isLargeScreen) {

			if (mCurrentInputView.getParent() != null && mCurrentInputView
					.getParent()
					!= mCurrentInputView)
				((ViewGroup) mCurrentInputView.getParent()).removeView(
						mCurrentInputView);
			setInputView(mCurrentInputView);

		} else {
			if (mInputView.getParent() != null && mInputView.getParent() != mInputView)
				((ViewGroup) mInputView.getParent()).removeView(mInputView);
			setInputView(mInputView);
		}

	}


	private void switchToRecognitionStatusView() {
		// mConfigurationChanging is read now, and the swap runs later on the main thread. There
		// the strip is hidden, the voice view is detached from any parent and becomes the input
		// view, and the voice input is told of a configuration change if one was in progress.
		final boolean configChanged = mConfigurationChanging;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				setCandidatesViewShown(false);
				View v = mVoiceInput.getView();
				ViewParent p = v.getParent();
				if (p != null && p instanceof ViewGroup) {
					((ViewGroup) v.getParent()).removeView(v);
				}
				setInputView(v);
				suggestionsList.clear();
				updateInputViewShown();
				if (configChanged) {
					mVoiceInput.onConfigurationChanged();
				}
			}
		});
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// On rotation, pending text is committed and composing finished before the views are
		// rebuilt. The flag is true only while the framework handles the change, and key maps are
		// rebuilt for the new resources.
		if (newConfig.orientation != mOrientation) {
			InputConnection ic = getCurrentInputConnection();
			commitTyped(ic);
			if (ic != null)
				ic.finishComposingText();
			mOrientation = newConfig.orientation;
		}
		mConfigurationChanging = true;
		super.onConfigurationChanged(newConfig);
		mConfigurationChanging = false;

		new ResourceParserActivity(getResources(), this);
	}


	@Override
	public void onDestroy() {
		// The spell-checker session is closed before super, and the sounds after it.
		if (mVoiceRecognitionTrigger != null) {
			mVoiceRecognitionTrigger.unregister(this);
		}
		if (mScs != null) mScs.close();
		super.onDestroy();
		SoundManager.cleanup();
	}


	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

		// Only keyLayout is applied at once; other settings take effect at the next
		// onStartInputView through loadSettings.
		if ("keyLayout".equals(key))
			loadKeys();

	}


	@Override
	public void onViewClicked(boolean focusChanged) {
		super.onViewClicked(focusChanged);
	}
}
