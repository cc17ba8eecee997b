package com.drarelin.DrareLinWatch.flickey;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.drarelin.DrareLinWatch.R;
import com.drarelin.DrareLinWatch.flickey.FKDict.FKDictionary;
import com.drarelin.DrareLinWatch.flickey.voice.VoiceInput;
import com.vdurmont.emoji.EmojiParser;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.Locale;

/**
 * Input method service for the flick keyboard: a key press picks a character by flick direction,
 * and onRelease turns the finished gesture into text, candidate letters for correction, or a
 * keyboard command.
 */
public class SoftKeyboard extends InputMethodService
        implements KeyboardView.OnKeyboardActionListener, VoiceInput.UiListener, SharedPreferences.OnSharedPreferenceChangeListener {

    public static boolean Smartwatch;
    public static boolean capSentences;
    public static boolean capWords;
    public static int curLanguage;
    private static int cursorPosition;
    static long dateOfInstall;
    public static int ime_action;
    public static int ime_action_send = EditorInfo.IME_ACTION_SEND;
    public static boolean isAccentOn;
    /**
     * Key codes saved elsewhere and passed to handleCharacter as the keyCodes for the current
     * release.
     */
    static int[] keyCodesSave;
    public static boolean lastCharShifted;
    private static long lastShiftTime;
    /**
     * Shared by the double-space check and the backspace check, so a backspace also restarts the
     * double-space timing.
     */
    private static long lastSpaceTime;
    public static boolean mCapsLock;
    private static LatinKeyboard mEmojiKeyboard;
    private static LatinKeyboard mEmojiKeyboardUpperCase;
    private static LatinKeyboard mEmojiShiftedKeyboard;
    private static SoftKeyboard mInstance;
    public static LatinKeyboard mSymbolsKeyboard;
    public static LatinKeyboard mSymbolsShiftedKeyboard;
    private static int numOfTaps;
    static boolean offerSwitchingToNextIME;
    public static int pressedCode;
    private static boolean samsungBug;
    /**
     * Milliseconds. A second space within 500 makes a sentence end, a double shift within 750
     * turns on caps lock, and a backspace must come more than 1000 after the last one to offer the
     * next input method.
     */
    private static long spaceTimeThreshold = 500;
    public static String tag = "SoftKeyboard";
    public static StringBuilder mComposing = new StringBuilder();
    public static StringBuilder suggestionWord = new StringBuilder();
    public static ArrayList<String> suggestionsList = new ArrayList<>(0);
    /**
     * Looked up by word in the undo branch; when a word has an entry, its value is restored in
     * place of the word.
     */
    private static HashMap<String, String> replacedWordList = new HashMap<>();
    /**
     * Two language slots cycled by code 63233; an empty slot is skipped and the cycle goes back to
     * slot 0.
     */
    public static StringBuilder[] Languages = new StringBuilder[2];
    FKDictionary FKDict;
    CandidateWord candidateWord;
    /**
     * Undo stack: the undo branch of onRelease pops from it, and word-ending keys drop its top
     * entry unless that entry is a single non-space character.
     */
    private Deque<String> deletions;
    public KeyboardView mInputView;
    private LatinKeyboard  mQwertyKeyboard;
    private LatinKeyboard  mQwertyKeyboardShiftedCase;
    private LatinKeyboard  mQwertyKeyboardUpperCase;
    private boolean mPredictionOn;
    private boolean mCompletionOn;
    private boolean ACOffForWord;
    private boolean mAutoCapFirstWord;
    public KeyboardView[] mInputKeyboardView;
    public int[] inputViewIds;
    private ArrayList<Integer> suggestionType;
    private boolean sentanceEnd;
    private CountDownTimer RepeatBSTimer;
    private boolean repeating;

    @Override
    public void onRelease(int primaryCode) {

        // Only a release reported with -1 is handled; the key itself is read from pressedCode,
        // which the press handler saved.
        if (primaryCode != -1) {
            return;
        }

        int code = pressedCode;

        if (LatinKeyboardView.popUpTextEntryScheme == false) {
            int emojiCode = getCharFromKey(pressedCode, LatinKeyboardView.direction, mInputView.getKeyboard());
            // Code points in this range are treated as emoji: written as an HTML numeric entity
            // ("&#N;") so EmojiParser can turn it into the Unicode string, then put in mComposing
            // as popup text.
            if (emojiCode >= 127744 && emojiCode < 128767) {
                String emoji = "&#" + Integer.toString(getCharFromKey(emojiCode, LatinKeyboardView.direction, mInputView.getKeyboard())) + ";";

                mComposing.append(EmojiParser.parseToUnicode(emoji));

                // From here on the emoji is handled like any other popup text in mComposing.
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

        // Counts plain centre taps on letter keys in a row; a flick, a popup that holds no single
        // letter, a control code or an FK code resets the count.
        if (!(LatinKeyboardView.popUpTextEntryScheme && mComposing.length() != 1) && !(!LatinKeyboardView.popUpTextEntryScheme && LatinKeyboardView.direction != 0) && !(LatinKeyboardView.popUpTextEntryScheme && (mComposing.length() == 1) && !isAlphabet(mComposing.charAt(0))) && !((LatinKeyboardView.direction == 0) && ((pressedCode < 33) || isFKCode((char) pressedCode)))) {
            numOfTaps++;
        } else {
            numOfTaps = 0;
        }

        // On the sixth plain tap in a row the slide hint may show, and the count starts over.
        if (numOfTaps > 5) {

            long now = new Date().getTime();
            // Whole days by integer division: 71 hours is 255,600,000 ms, which gives 2 days, so
            // the hint still shows.
            long days = (now - dateOfInstall) / (1000 * 60 * 60 * 24);

            // Hint about sliding only during the first days after install
            if (days < 3) {
                Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.slide_help), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            numOfTaps = 0;
        }

        // Popup text that is a normal character only adds a correction candidate here; space, FK
        // codes and negative codes go to the else branch, which treats them as commands.
        if ((LatinKeyboardView.popUpTextEntryScheme && (mComposing.length() != 1 || !LatinKeyboardView.popUpTextEntryScheme || ((mComposing.charAt(0) >= 0) && !isFKCode(mComposing.charAt(0)) && (mComposing.charAt(0) != ' '))))) {
            if ((mComposing.length() == 1) && LatinKeyboardView.popUpTextEntryScheme && (isAlphabet(mComposing.charAt(0)) || (mComposing.charAt(0) == '\''))) {
                if ((LatinKeyboardView.directionCandidate > -1) && (isAlphabet(mComposing.charAt(0)) || (mComposing.charAt(0) == '\''))) {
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


                // A letter is recorded only while candidateWord has exactly one entry per letter
                // of the trimmed suggestionWord, so candidate positions stay in line with the
                // word.
                if ((candidateWord.size() == suggestionWord.toString().trim().length())) {
                    int key = mComposing.charAt(0);

                    if (mInputView != null && mInputView.isShifted()) {
                        key = Character.toUpperCase(key);
                    }

                    // Alternates are upper-cased to follow the chosen key, so all letters at one
                    // position have the same case.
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
                    // An alternate left at -1 with distance -1.0 means that slot found no
                    // neighbour.
                    candidateWord.add(key, alt1, alt1Dist, alt2, alt2Dist, alt3, alt3Dist, alt4, alt4Dist);
                }

                // Candidate directions belong to this gesture only and must not reach the next
                // key.
                LatinKeyboardView.directionCandidate = -1;
                LatinKeyboardView.directionCandidateCenter = -1;
            }

        } else {
            boolean committedComposing = false;

            if ((mComposing.length() == 1 && LatinKeyboardView.popUpTextEntryScheme) && ((mComposing.charAt(0) < 0) || (isFKCode(mComposing.charAt(0)) || (mComposing.charAt(0) == ' ')))) {

                code = mComposing.charAt(0);

                // This code is removed from the buffer here; the undo branch further down acts on
                // the code itself.
                if (code == 63232) {
                    mComposing.delete(0, 1);
                }

                // On a watch, a centre tap that gives a space opens the input method picker and
                // ends the release early, so none of the text handling below runs.
                if (Smartwatch && mComposing.charAt(0) == ' ' && LatinKeyboardView.lastDirection == 0) {
                    IBinder token = mInstance.getWindow().getWindow().getAttributes().token;
                    ((InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showInputMethodPicker();

                    mComposing.delete(0, 1);

                    LatinKeyboardView.popUpTextEntryScheme = false;
                    return;
                }
                // The space is removed from the buffer and stays only in code, so it is handled
                // once as a key and not again as composed text.
                if (mComposing.charAt(0) == ' ') {
                    mComposing.delete(0, 1);
                }

                LatinKeyboardView.popUpTextEntryScheme = false;
                committedComposing = true;
            } else {

                // The character under the flick direction; the code below may swap it for a more
                // frequent neighbour, but the candidate entry always records this one.
                int directionChar = getCharFromKey(pressedCode, LatinKeyboardView.direction, mInputView.getKeyboard());

                int h;

                if (LatinKeyboardView.directionCandidate > -1) {
                    code = getCharFromKey(pressedCode, LatinKeyboardView.directionCandidate, mInputView.getKeyboard());
                    int chosen;

                    if (!(isAlphabet(directionChar) || (directionChar == '\''))) {
                        // For this direction character, the character of the candidate direction
                        // is used instead, and the candidate is used up.
                        if (directionChar == 63234 && LatinKeyboardView.directionCandidate > -1) {
                            chosen = getCharFromKey(pressedCode, LatinKeyboardView.directionCandidate, mInputView.getKeyboard());
                            LatinKeyboardView.directionCandidate = -1;
                        } else {
                            chosen = directionChar;
                        }
                        h = -1;
                    } else {
                        alt1 = code;
                        alt1Dist = LatinKeyboardView.angleDistance;
                        // h is the more frequent of the two characters after the current word, or
                        // -1 when it was not computed.
                        h = determineMoreFrequentCharacter(directionChar, code, suggestionWord.toString());
                        chosen = directionChar;
                    }

                    // A delete-word or period candidate wins unless the flick itself was a delete or space
                    if ((code != -98 || chosen == -5 || chosen == 32) && (code != -97 || chosen == 32)) {
                        // Swap only when the flick angle was close to the border (alt1Dist at most
                        // 0.25). The flicked character then becomes alt1 with distance 0.5 (0.1 +
                        // 0.4 = 0.5), and the frequent one is typed.
                        if (h != -1 && chosen != h && alt1Dist <= 0.25) {
                            alt1 = chosen;
                            alt1Dist = alt1Dist + (0.5 - alt1Dist);
                            code = h;
                        } else {
                            code = chosen;
                        }
                    }
                } else {
                    code = directionChar;
                    h = -1;
                }
                // A centre candidate always gets a distance, even if no letter is stored for it.
                if ((LatinKeyboardView.directionCandidateCenter > -1)) {
                    alt2Dist = 0.0;
                    int c2 = getCharFromKey(pressedCode, LatinKeyboardView.directionCandidateCenter, mInputView.getKeyboard());
                    if (!(isAlphabet(code) || (code == '\''))) {
                        if (h != -1 && code != h) {
                            if (alt1Dist <= 0.25) {
                                alt2 = code;
                                code = h;
                            }
                        }
                    } else {
                        alt2 = c2;
                        if (alt2 > 0) {
                            alt2Dist = LatinKeyboardView.motionThresholdDistance;
                        } else {
                            Double angle = LatinKeyboardView.angleDistance;
                            // This always comes to 0.5 (for example 0.2 + 0.3), the same weight a
                            // swapped flick gets above.
                            alt2Dist = angle + (0.5 - angle);
                        }
                        determineMoreFrequentCharacter(code, c2, suggestionWord.toString());
                    }
                }

                // The neighbouring key under the same direction becomes alt3; when alt1 exists,
                // the neighbour under the candidate direction becomes alt4, weighted by how far
                // the edge distance is from the angle distance.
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

                // Allows a gap of up to two between the candidate count and the word length: for a
                // 5-letter word, 3 to 7 candidates still take a new letter.
                if (((candidateWord.size() + 1) >= (suggestionWord.toString().trim().length() - 1)) && (candidateWord.size() - 1 <= (suggestionWord.toString().trim().length() + 1)) && (isAlphabet(code) || (code == '\''))) {

                    // The flicked character is recorded, not code, so a frequency swap can still
                    // be undone by correction.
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

            // While the repeat timer runs it does the deleting itself, so a release after a repeat
            // does not delete one more character.
            if (code == Keyboard.KEYCODE_DELETE && !repeating) {


                long curTime = new Date().getTime();

                long sinceLast = Math.abs(curTime - lastSpaceTime);

                lastSpaceTime = curTime;


                // Backspace on an empty field may switch to the next input method
                if (sinceLast > spaceTimeThreshold * 2 && getCursorPosition() == 0 && offerSwitchingToNextIME()) {

                    IBinder token = mInstance.getWindow().getWindow().getAttributes().token;

                    ((InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)).switchToNextInputMethod(token, false);
                } else {
                    handleBackspace();
                }
            }

            // Delete-word runs once per release; after a repeat, only the popup state is cleared.
            if (code == -98 && !repeating) {

                deleteLastWord();
            } else if (code == -98 && LatinKeyboardView.popUpTextEntryScheme) {
                LatinKeyboardView.popUpTextEntryScheme = false;
            }
            // A space from a flick or from the popup turns autocorrect off for the current word
            // and says so in a toast.
            if (code == 32 && (LatinKeyboardView.direction != 0 || committedComposing)) {
                ACOffForWord = true;
                Toast.makeText(this, getResources().getString(R.string.cancel) + " Autocorrect", Toast.LENGTH_SHORT).show();
            }


        }


        // Any release ends backspace repeat, and the timer is dropped so a new one can start.
        repeating = false;
        if (RepeatBSTimer != null) {
            RepeatBSTimer.cancel();
            RepeatBSTimer = null;
        }

        int[] keyCodes = keyCodesSave;


        // A quick double space turns into a sentence end
        if ((code == 32) && (LatinKeyboardView.direction == 0)) {

            String text = getText();
            // With three spaces already before the cursor, the timing is skipped and lastSpaceTime
            // is not updated, so this space cannot make a period.
            boolean tripleSpaceBug = !samsungBug && (text.length() > 2) && (cursorPosition <= text.length()) && (cursorPosition > 2) && ((text.charAt(cursorPosition - 1) == ' ') && (text.charAt(cursorPosition - 2) == ' ') && (text.charAt(cursorPosition - 3) == ' '));
            if (!tripleSpaceBug) {
                long curTime = new Date().getTime();

                long sinceLast = Math.abs(curTime - lastSpaceTime);

                lastSpaceTime = curTime;


                // The second space within 500 ms after a space becomes code -97, which the branch
                // below types as a period and a space.
                if (sinceLast < spaceTimeThreshold && (text.length() > 0) && (cursorPosition <= text.length()) && (cursorPosition > 0) && (text.charAt(cursorPosition - 1) == ' ')) {
                    // Only a single run of exactly two spaces after a non-space gets one space
                    // removed first; the bounds checks keep charAt inside the text.
                    if (!samsungBug && (text.length() > 2) && (cursorPosition <= text.length()) && (cursorPosition > 2) && ((text.charAt(cursorPosition - 1) == ' ') && (text.charAt(cursorPosition - 2) == ' ') && (text.charAt(cursorPosition - 3) != ' '))) {
                        backspaceIfSpaceLeft();
                    }
                    code = -97;
                }
            }
        }

        // Word-ending keys drop the top undo entry unless it is a single non-space character,
        // which stays.
        if (code == 32 || code == 13 || code == 9 || code == -97) {
            if (deletions.size() > 0) {
                String s = deletions.pop().toString();
                if ((s.length() == 1) && !s.equals(" ")) {
                    deletions.push(s);
                }
            }

        }

        // Enter under the send action sends and closes the keyboard, but handling goes on for the
        // same code.
        if (code == 10 || (LatinKeyboardView.popUpTextEntryScheme && (mComposing.length() == 1 && mComposing.charAt(0) == '\n'))) {
            if (ime_action == ime_action_send) {
                sendDefaultEditorAction(false);
                handleClose();
            }
        }

        wordComposer(code);

        // Any key except the accent toggle ends accent mode; a popup that has text ends it even
        // for the toggle.
        if ((code != -96 || (mComposing.length() > 0 && LatinKeyboardView.popUpTextEntryScheme)) && isAccentOn) {
            isAccentOn = false;
            Log.e(SoftKeyboard.tag, "onRelease set isAccentOn off! " + code);

            // The first view's keyboard is set again on every view so they all redraw in the new
            // accent state; mInputKeyboardView must be at least as long as inputViewIds.
            Keyboard consumeKey = mInputKeyboardView[0].getKeyboard();
            for (int i = 0; i < inputViewIds.length; i++) {
                mInputKeyboardView[i].setKeyboard(consumeKey);
            }
        }
        // A single popup character becomes the code and the buffer is emptied, so the code below
        // handles it like a key press.
        if (LatinKeyboardView.direction != -1 && mComposing.length() == 1 && LatinKeyboardView.popUpTextEntryScheme) {
            code = mComposing.charAt(0);

            LatinKeyboardView.popUpTextEntryScheme = false;
            mComposing.setLength(0);
        }
        // Text of more than one character (an emoji or a restored word) skips the code dispatch.
        if (mComposing.length() > 1 && LatinKeyboardView.popUpTextEntryScheme) {
            handleCharacter(code, keyCodes);
        } else {
            char c;
            // Separators that do not end a sentence or close a bracket commit the word as typed;
            // the others take the paths below that may replace the word.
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
                        if (code == -96) {
                            if (isAccentOn) {
                                isAccentOn = false;
                            } else {
                                isAccentOn = true;
                            }
                            Keyboard consumeKey = mInputKeyboardView[0].getKeyboard();
                            for (int i = 0; i < inputViewIds.length; i++) {
                                mInputKeyboardView[i].setKeyboard(consumeKey);
                            }
                            if (LatinKeyboardView.popUpTextEntryScheme) {
                                handleCharacter(code, keyCodes);
                            }
                        } else {
                            if (code == -3) {
                                handleClose();
                                return;
                            }
                            if (code != -100) {
                                if (code == 63233) {
                                    // Slot 1 is taken only when it has a language, otherwise the
                                    // cycle goes back to slot 0.
                                    int i = curLanguage + 1;
                                    if (i >= 2 || Languages[i].toString().length() < 1) {
                                        i = 0;
                                    }
                                    if (Languages[i] != null && Languages[i].toString().length() > 0) {
                                        curLanguage = i;

                                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                                        SharedPreferences.Editor prefsEdit = prefs.edit();
                                        // The old locale is stored as lastLocale before it is
                                        // overwritten.
                                        prefsEdit.putString("lastLocale", prefs.getString("locale", Locale.getDefault().toString()));
                                        prefsEdit.putString("locale", Languages[curLanguage].toString());
                                        prefsEdit.commit();

                                        Locale loc = null;
                                        // Before API 21 only the first two characters give the
                                        // language; later "en_US" becomes the tag "en-US".
                                        if (Build.VERSION.SDK_INT < 21) {
                                            loc = new Locale(Languages[curLanguage].toString().substring(0, 2));
                                        } else {
                                            loc = Locale.forLanguageTag(Languages[curLanguage].toString().replace('_', '-'));
                                        }
                                        // Default locale and configuration change before
                                        // onInitializeInterface, so the keyboards are rebuilt from
                                        // resources in the new language.
                                        Locale.setDefault(loc);
                                        Configuration config = new Configuration();
                                        config.locale = loc;
                                        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

                                        onInitializeInterface();

                                        // Built only for what its constructor does; the instance
                                        // is not kept.
                                        new ResourceParserActivity(getResources(), this);

                                        loadKeys();

                                        LatinKeyboard current = mQwertyKeyboard;
                                        for (int i2 = 0; i2 < inputViewIds.length; i2++) {
                                            mInputKeyboardView[i2].setKeyboard(current);
                                        }
                                        if (current == mSymbolsKeyboard || current == mQwertyKeyboard || current == mEmojiKeyboard) {
                                            current.setShifted(false);
                                        }

                                        // The dictionary is reloaded only when the new language
                                        // differs from its primary one.
                                        if (!Languages[curLanguage].toString().contentEquals(FKDict.getPrimaryLanguage())) {
                                            FKDict.LoadFKLanguage(Languages[curLanguage].toString(), 0);
                                        }
                                    }
                                } else if (code == -2 && mInputView != null) {
                                    // Mode key cycle: letters go to symbols, symbols to emoji,
                                    // emoji back to lower-case letters; shifted symbols go to the
                                    // upper-case or shifted emoji set depending on caps lock.
                                    Keyboard current = mInputKeyboardView[0].getKeyboard();
                                    if (current == mSymbolsKeyboard) {
                                        // Pending composing text is committed before each switch,
                                        // so the new layout does not edit it.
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
                                    for (int i3 = 0; i3 < inputViewIds.length; i3++) {
                                        mInputKeyboardView[i3].setKeyboard(current);
                                    }
                                    // Unshifted layouts are set unshifted on purpose, so a shift
                                    // state carried over from another layout does not remain.
                                    if (current == mSymbolsKeyboard || current == mQwertyKeyboard || current == mEmojiKeyboard) {
                                        current.setShifted(false);
                                    }
                                } else if (code == -99) {
                                    handleCapsLock();
                                } else if (code != -98) {
                                    if (code == 63232) {
                                        // Undo the last correction or take the alternative suggestion
                                        try {
                                            if (deletions.size() > 0 && mComposing != null) {
                                                String pop = deletions.pop().toString();

                                                // The popped text is split into the word and its
                                                // trailing non-letters: "teh, " gives word "teh" and
                                                // sb ", ".
                                                String word = pop;
                                                StringBuilder sb = new StringBuilder();
                                                if (pop != null && pop.length() > 0) {
                                                    for (int i4 = pop.length() - 1; i4 >= 0 && !isAlphabet(pop.charAt(i4)); i4--) {
                                                        sb.insert(0, pop.charAt(i4));
                                                        if (i4 >= 0) {
                                                            word = pop.substring(0, i4);
                                                        }
                                                    }
                                                }
                                                LatinKeyboardView.popUpTextEntryScheme = true;
                                                mComposing.delete(0, mComposing.length());
                                                if (pop != null && pop.length() > 0) {
                                                    // A word that has an entry in replacedWordList is
                                                    // restored to that entry; any other word is restored
                                                    // exactly as it was popped.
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
                                                    // The restored text comes first and the popped text
                                                    // second as suggestions, only when they differ
                                                    // beyond letter case.
                                                    if (!correction.equalsIgnoreCase(pop)) {
                                                        suggestionsList.add(0, correction);
                                                        suggestionType.add(0, 0);
                                                        suggestionsList.add(1, pop);
                                                        suggestionType.add(1, 1);
                                                        setSuggestions(suggestionsList, suggestionType, true, true);
                                                    }
                                                }
                                            } else if (suggestionsList.size() > 1) {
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
                                        // Whatever happened, undo leaves popup mode off and the
                                        // buffer empty.
                                        LatinKeyboardView.popUpTextEntryScheme = false;
                                        mComposing.delete(0, mComposing.length());
                                    } else if (code == -97) {
                                        // Read as (!backspaceIfSpaceLeft() && mPredictionOn) ||
                                        // mCompletionOn: the space is always removed first, and
                                        // the word is replaced when no space was removed and
                                        // prediction is on, or always when completion is on.
                                        if (!backspaceIfSpaceLeft() && mPredictionOn || mCompletionOn) {
                                            getCurrentInputConnection().finishComposingText();
                                            replaceWord();
                                        }
                                        suggestionWord.delete(0, suggestionWord.length());
                                        cleareCandidate();
                                        // Types a period, then a space when prediction or
                                        // completion is on.
                                        handleCharacter(46, keyCodes);
                                        if (mPredictionOn || mCompletionOn) {
                                            handleCharacter(32, keyCodes);
                                        }
                                        this.sentanceEnd = true;
                                        if ((mPredictionOn || mCompletionOn || capSentences) && mAutoCapFirstWord) {
                                            handleShift();
                                        }
                                    } else if (code == 33) {
                                        if (!backspaceIfSpaceLeft() && mPredictionOn || mCompletionOn) {
                                            getCurrentInputConnection().finishComposingText();
                                            replaceWord();
                                        }
                                        suggestionWord.delete(0, suggestionWord.length());
                                        handleCharacter(33, keyCodes);
                                        if (mPredictionOn || mCompletionOn) {
                                            handleCharacter(32, keyCodes);
                                        }
                                        this.sentanceEnd = true;
                                        if ((this.mPredictionOn || this.mCompletionOn || capWords) && this.mAutoCapFirstWord) {
                                            handleShift();
                                        }
                                    } else if (code == 63) {
                                        if (!backspaceIfSpaceLeft() && mPredictionOn || mCompletionOn) {
                                            getCurrentInputConnection().finishComposingText();
                                            replaceWord();
                                        }
                                        suggestionWord.delete(0, suggestionWord.length());
                                        handleCharacter(63, keyCodes);
                                        if (mPredictionOn || mCompletionOn) {
                                            handleCharacter(32, keyCodes);
                                        }
                                        this.sentanceEnd = true;

                                        if ((mPredictionOn || mCompletionOn || capWords) && mAutoCapFirstWord) {
                                            handleShift();
                                        }

                                    } else if (code == -94) {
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
                                    } else if (code == -92) {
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
                                    } else if (code == -93) {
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
                                        handleCharacter(code, keyCodes);
                                    }
                                }
                            }
                        }
                    } else if (LatinKeyboardView.popUpTextEntryScheme) {
                        LatinKeyboardView.popUpTextEntryScheme = false;
                    } else {

                        // Shift shares lastShiftTime only with itself; a second shift within 750
                        // ms turns on caps lock.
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
                // Closing brackets commit composing text first and attach to the word: a space
                // before them is removed, and the word is replaced only outside popup mode.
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

        // Every release that gets this far leaves the buffer empty; candidates that no longer
        // match the word's length are dropped.
        mComposing.delete(0, mComposing.length());
        if (candidateWord.size() != suggestionWord.toString().trim().length()) {
            candidateWord.clear();
        }
    }
}
