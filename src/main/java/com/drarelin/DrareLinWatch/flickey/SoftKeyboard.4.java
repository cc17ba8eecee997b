package com.drarelin.DrareLinWatch.flickey;
import android.content.SharedPreferences;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;
import android.view.textservice.SuggestionsInfo;
import com.drarelin.DrareLinWatch.flickey.FKDict.FKDictionary;
import com.drarelin.DrareLinWatch.flickey.FKDict.FKSuggestion;
import com.drarelin.DrareLinWatch.flickey.voice.VoiceInput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;

public class SoftKeyboard extends InputMethodService
        implements KeyboardView.OnKeyboardActionListener, VoiceInput.UiListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Each table is indexed by the position chosen on a key, 0 to 8, as read by getCharFromKey.
     */
    static CharSequence alphaKey1;static CharSequence alphaKey2;static CharSequence alphaKey3;static int[] alphaKey4;static int[] alphaKey5;static int[] alphaKey6;
    static int[] numKey1; static int[] numKey2; static int[] numKey3;
    static int[] numKey4;
    static int[] numKey5; static int[] numKey6;
    static int[] emojiKey1; static int[] emojiKey2; static int[] emojiKey3;
    static int[] keyCodesSave;
    public static LatinKeyboard mSymbolsKeyboard;
    public static LatinKeyboard mSymbolsKeyboardUpperCase;
    public static LatinKeyboard mSymbolsShiftedKeyboard;
    public static int curLanguage;
    public static StringBuilder mComposing = new StringBuilder();
    private boolean mAutoComplete;
    private boolean ACOffForWord;
    private boolean mCompletionOn;
    private boolean mShowSuggestions;
    public static StringBuilder suggestionWord = new StringBuilder();
    public static ArrayList<String> suggestionsList = new ArrayList<String>(0);
    private String autoCorrWrd;
    private static int cursorPosition;
    public static boolean isAccentOn;
    FKDictionary FKDict;
    /**
     * One entry per suggestionsList entry. 0 marks a typed word that may be misspelled, 1 a normal
     * entry, and 3 the autocorrect pick.
     */
    private ArrayList<Integer> suggestionType;
    /**
     * Sized 2, so curLanguage must stay 0 or 1.
     */
    public static StringBuilder[] Languages = new StringBuilder[2];
    CandidateWord candidateWord;

    private boolean isAlphabet(int code) {
        if (Character.isLetter(code)) {
            return true;
        }
        return false;
    }

    private void keyDownUp(int keyEventCode) {
        // Sending both a down and an up event makes the editor see one complete key press.
        getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
        getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
    }

    private void sendKey(int keyCode) {
        // Newline goes out as an Enter key event and digits as their KEYCODE_0..KEYCODE_9 events.
        // Anything else is committed as text, and the char cast keeps only the low 16 bits of the
        // code.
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
        // Only remembers the alternate codes of the last key. No text is produced here.
        keyCodesSave = keyCodes;
    }
    /*
     * This Function gets the correct Char From Key
     */
    static int getCharFromKey (int primarycode, int keypos, Keyboard current) {

        // Positions outside 0..8 return the code unchanged. Each table read below needs at least
        // keypos + 1 entries.
        if(keypos >= 0 && keypos <=8){

            if (primarycode == -5) {
                if (mSymbolsKeyboard == current) {
                    primarycode = numKey4[keypos];
                } else if (mSymbolsShiftedKeyboard == current) {
                    primarycode = numKey4[keypos];
                } else {
                    primarycode = alphaKey4[keypos];
                }
            }
            else if (primarycode == 'i') {
                primarycode = alphaKey3.charAt(keypos);
            }
            else if (primarycode == 't') {
                primarycode = alphaKey2.charAt(keypos);
            }
            else if (primarycode == 'e') {
                primarycode = alphaKey1.charAt(keypos);
            }
            else if (primarycode == '$') {
                if (mSymbolsKeyboard == current) {
                    primarycode = numKey1[keypos];
                } else if (mSymbolsShiftedKeyboard == current) {
                    primarycode = numKey1[keypos];
                } else {
                    if(mSymbolsKeyboardUpperCase == current) {
                        primarycode = numKey1[keypos];
                    } else {
                        primarycode = numKey1[keypos];
                    }
                }
            }
            else if (primarycode == '5') {
                primarycode = numKey2[keypos];
            }
            else if (primarycode == '0') {
                primarycode = numKey3[keypos];
            }
            else if (primarycode == ' ') {
                if (mSymbolsKeyboard == current) {
                    primarycode = numKey5[keypos];
                } else if (mSymbolsShiftedKeyboard == current) {
                    primarycode = numKey5[keypos];
                } else {
                    primarycode = alphaKey5[keypos];
                }
            }
            else if (primarycode == -2) {
                if (mSymbolsKeyboard == current) {
                    primarycode = numKey6[keypos];
                } else if (mSymbolsShiftedKeyboard == current) {
                    primarycode = numKey6[keypos];
                } else {
                    primarycode = alphaKey6[keypos];
                }
            }
            /*
             *  LONG PRESS € CHARACTER
             */
            else if (primarycode == 8364 && keypos > 0) {
                if (mSymbolsKeyboard == current) {
                    primarycode = numKey1[keypos];
                } else if (mSymbolsShiftedKeyboard == current) {
                    primarycode = numKey1[keypos];
                } else {
                    if(mSymbolsKeyboardUpperCase == current) {
                        primarycode = numKey1[keypos];
                    } else {
                        primarycode = numKey1[keypos];
                    }
                }
            }
            else if (primarycode == 1) {
                primarycode = emojiKey1[keypos];
            }
            else if (primarycode == 2) {
                primarycode = emojiKey2[keypos];
            }
            else if (primarycode == 3) {
                primarycode = emojiKey3[keypos];
            }
            else if (primarycode == 4) {
                primarycode = emojiKey1[keypos];
            }
            else if (primarycode == 5) {
                primarycode = emojiKey2[keypos];
            }
            else if (primarycode == 6) {
                primarycode = emojiKey3[keypos];
            }
            else if (primarycode == 7) {
                primarycode = emojiKey1[keypos];
            }
            else if (primarycode == 8) {
                primarycode = emojiKey2[keypos];
            }
            else if (primarycode == 9) {
                primarycode = emojiKey3[keypos];
            }
        }
        return primarycode;
    }

    @Override
    public void onText(CharSequence text) {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) return;
        ic.beginBatchEdit();
        // Pending composing text is committed first so it lands before the new text. The batch
        // edit makes the editor apply both as one change.
        if (mComposing.length() > 0) {
            commitTyped(ic);
        }
        // A new cursor position of 0 leaves the cursor just before the inserted text.
        ic.commitText(text, 0);
        ic.endBatchEdit();
    }

    private void updateCandidates() {
        try {
            if (mComposing.length() > 0) {
                suggestionWord.append(mComposing);
            }
            if (!mCompletionOn && mComposing.length() > 0 && mShowSuggestions) {
                String text = getText();
                // insert the composing text at the cursor before asking for suggestions
                if (mComposing.length() > 0) {
                    // Composing text is spliced in at the saved cursor, and the cursor moves past
                    // it. For text "abc", cursor 1 and composing "xy", the text becomes "axybc"
                    // and the cursor 3. An out-of-range cursor appends instead and moves to the
                    // end.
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

    /**
     * Fills PopUpView.keyData slots 1 to 8 from the key map for wrd. Slot 0 is never written,
     * missing entries become "", and a null wrd leaves keyData as it was. A single space is looked
     * up as "/sp-ac", other words in lower case, and isAccentOn picks the accented map.
     */
    public static void loadPopupKeyValues(String wrd) {
        HashMap<String, Integer> popContents = new HashMap<String, Integer>();
        Map<String, ArrayList<String>> map = null;
        if (wrd != null) {
            if (!isAccentOn)
                map = ResourceParserActivity.keyMaps;
            else
                map = ResourceParserActivity.accentedKeyMaps;

            if (wrd.equals(" "))
                PopUpView.valuesForKey = (ArrayList<String>) map.get("/sp-ac");
            else
                PopUpView.valuesForKey = (ArrayList<String>) map.get(wrd.toLowerCase());

            for (int i = 1; i < 9; i++) {
                if ((PopUpView.valuesForKey != null) && (i < 9)
                        && (i < PopUpView.valuesForKey.size()))
                    PopUpView.keyData[i] = (String) PopUpView.valuesForKey.get(i);
                else
                    PopUpView.keyData[i] = "";
            }
        }
    }

    private void mergeSuggestions() {
        boolean HighestFKFlag = false;

        if (candidateWord.size() > 0) {
            ArrayList<String> list = candidateWord.candidateWordList();
            char FKM = 0;
            char FKmaxFrequency = 0;
            if(list != null && list.size() > 0) {
                FKDict.search(candidateWord.typedWord());
                FKmaxFrequency = FKDict.retSearchFrequency();

                // Walking the candidates backwards lets duplicates after index i be removed
                // without shifting the indices still to visit, which are all below i.
                for (int i = list.size() - 1; i >= 0; i--) {
                    String listCandidate = list.get(i);
                    for(int x = i+1; x < list.size(); x++){
                         if(listCandidate.contentEquals(list.get(x))) {
                             list.remove(x);
                         }
                    }
                    // Index 0 is visited last, so this return only skips a single-character first
                    // candidate. Every later candidate has already been merged by then.
                    if(i == 0 && listCandidate.length() < 2) {
                        return;
                    }
                    int RNK;
                    if(FKDict != null) {
                        int retCode = FKDict.search(listCandidate);
                        // The frequency from retSearchFrequency counts only when bit 2 of the
                        // search result is set. Otherwise the candidate weighs as '0'.
                        if ((retCode & 2) > 0) {
                            FKM = FKDict.retSearchFrequency();
                        } else {
                            FKM = '0';
                        }
                        //candidate word with the FK Highest Frequency should get considered
                        if ((FKM - '0') * (0.5 + candidateWord.getCandidateCharDistance(i)) >
                                (FKmaxFrequency - '0') * (1.5 - candidateWord.getCandidateCharDistance(i)))
                            HighestFKFlag = true;

                        // With a dictionary, RNK is only 1, 2, 4 or 0, and 0 drops the candidate.
                        // The RNK > 4 branch below can only be reached through isWordInPopupData
                        // when FKDict is null.
                        if(HighestFKFlag == true || FKM >= 'N') {
                            RNK = 1;
                        } else if (FKM >= 'F') {
                            RNK = 2;
                        } else if (FKM >= 'A') {
                            RNK = 4;
                        } else {
                            RNK = 0;
                        }
                    } else {
                        RNK = PopUpView.isWordInPopupData(listCandidate);
                        FKM = '0';
                    }
                    String candidate = "";

                    candidate = listCandidate;
                    if (candidate != null && RNK > 0) {
                        int curRNK = Integer.MAX_VALUE;

                        if (autoCorrWrd != null)
                            curRNK = PopUpView.isWordInPopupData(autoCorrWrd);

                        if (RNK > 4 && RNK >= curRNK && (suggestionsList == null || suggestionsList.size() <= 0 || autoCorrWrd.length() == suggestionsList.get(0).length())) {
                            // Inserting at index 2 needs at least two entries, and this size check
                            // guarantees them.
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

                            // Sets the second suggestion to type 1 before the candidate is placed.
                            if (suggestionsList.size() > 1 && suggestionType.size() > 1)
                                suggestionType.set(1, 1);

                            if (suggestionType != null && suggestionType.size() > 0 && suggestionType.get(0) > 0 && HighestFKFlag == false) {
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
                                        // For FKM '5' (code 53), maxFK must exceed 106 to push the
                                        // candidate to slot 2.
                                        if(maxFK > FKM * 2)
                                            indx = 2;
                                        suggestionsList.add(indx, candidate);
                                        suggestionType.add(1, 3);
                                    }
                                    // Slot 1 becomes the autocorrect word even when the candidate
                                    // went to slot 2.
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
                    HighestFKFlag = false;
                }
            }
        }
    }

    /**
     * Appends to suggestionsList and suggestionType without clearing them first.
     */
    public void handleGetSuggestions( final SuggestionsInfo siInfo, int suggestionsLength, String typedWord, String scIdEtc) {
        // This first type entry belongs to the typed word. It is 0 when the checker returned
        // nothing and did not find the word in its dictionary.
        if(suggestionsLength == 0 && (siInfo.getSuggestionsAttributes() & SuggestionsInfo.RESULT_ATTR_IN_THE_DICTIONARY) == 0)
            suggestionType.add(0); //first word may not be properly spelled and hence marked in different color
        else
            suggestionType.add(1); // if first word is correct then mark in the normal color

        if (typedWord != null && typedWord.trim().length() == 1)
            suggestionType.set(0, 1);

        autoCorrWrd = "";

        final int suggestionsCount = siInfo.getSuggestionsCount();
        // Trimming only longer words keeps a lone " " intact, so loadPopupKeyValues can map it to
        // the space entry.
        if (typedWord.length() > 1)
            typedWord = typedWord.trim();

        // A single character other than "i" shows only the popup entry at slot suggestionsLength
        // and returns. Checker suggestions are ignored for it.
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

        // A lone "i" in an English locale, with no checker suggestions, offers "I". It is typed as
        // autocorrect unless ACOffForWord is set.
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

        for (int i = 0; i < suggestionsCount; ++i) {
            // Suggestions equal to the typed word (ignoring case) or a single space are skipped.
            // Only the first two can be typed 3.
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
                        if (i == 1 && autoCorrWrd.equals("")) {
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
                        if (i == 1 && autoCorrWrd.equals("")) {
                            suggestionType.add(3);
                            if (mAutoComplete)
                                autoCorrWrd = siInfo.getSuggestionAt(i);
                        } else {
                            suggestionType.add(1);
                        }
                    } else {
                        if (i < 2 && i ==  0)
                            autoCorrWrd = "";
                        suggestionType.add(1);
                    }
                }

            }
        }
    }

    /**
     * Rebuilds both suggestion lists from scratch. Slot 0 always holds the typed word or a space.
     */
    public void handleFKGetSuggestions( final List<FKSuggestion> siInfo, String typedWord, String scIdEtc) {


        int UserData = 0;

        if(FKDict != null)
            UserData = FKDict.search(typedWord);

        char topFrequency = '0';

        if(UserData > 0)
            topFrequency = FKDict.retSearchFrequency();


        int suggestionsLength = 0;
        // Both lists are cleared before the empty check, so a null or empty word leaves no
        // suggestions at all.
        suggestionsList.clear();
        suggestionType.clear();
        if(typedWord == null || typedWord.length() < 1 )
            return;

        autoCorrWrd = "";

        final int suggestionsCount = siInfo != null ? siInfo.size() : 0;
        if (typedWord.length() > 1)
            typedWord = typedWord.trim();

        // A word ending in a non-letter shows " " in slot 0. UserData is forced to 2 so that slot
        // gets type 1.
        if(typedWord.length() > 0 && !isAlphabet(typedWord.charAt(typedWord.length()-1))) {
            suggestionsList.add(0, " ");
            UserData = 2;
        }
        else
            suggestionsList.add(0,typedWord);

        // && binds tighter than ||. Slot 0 is normal when bit 2 is set with UserData below 10, or
        // when the word has fewer than two characters.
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

            // A single letter is handled entirely here and returns, so the siInfo suggestions are
            // never listed for it.
            if (typedWord.length() == 1 && Character.isLetter(typedWord.charAt(0))) {
                if (!autoCorrWrd.contentEquals("I"))
                    autoCorrWrd = "";

                if((UserData & 2) <= 0 && candidateWord != null && candidateWord.size() > 0) {
                    //if UserData is less then 2 means the word doesn't exist and hence after deleting one letter re enter the letter
                    ArrayList<String> cwList = candidateWord.candidateWordList();
                    int cwLength = cwList != null ? cwList.size() : 0;
                    // At most one candidate is added, because once autoCorrWrd holds it, it no
                    // longer refers to the empty literal. The candidate must be a single character
                    // with bit 2 set and a frequency of at least 'B'.
                    for (int z = 0; z < cwLength; z++) {
                        if (autoCorrWrd == "") {
                            String candidate = candidateWord.candidateWordList().get(z).toString();
                            if (candidate.length() == 1
                                    && ((FKDict.search(candidate) & 2) > 0)
                                    && FKDict.retSearchFrequency() >= 'B') {
                                // Upper-cases the candidate when the typed letter is not lower
                                // case.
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
                            // Popup words follow the typed case. They are all caps when the
                            // upper-cased popup word equals the typed letter, otherwise
                            // capitalized.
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

        for (int i = 0; i < suggestionsCount; i++) {
            // Keeps suggestions that differ from the typed word ignoring case, plus case variants
            // when the typed word is all lower case. A single space never passes.
            if    ( ((typedWord.toLowerCase().contentEquals(typedWord) && siInfo.get(i).mSuggestionString.trim().equalsIgnoreCase(typedWord)) ||
                    (!siInfo.get(i).mSuggestionString.trim().equalsIgnoreCase(typedWord)))
                    && !siInfo.get(i).mSuggestionString.equalsIgnoreCase(" ")) {

                // Rewrites the siInfo entry itself. An all-caps typed word upper-cases it, and a
                // capital first letter capitalizes it.
                if(Character.isUpperCase(typedWord.charAt(0))) {
                    if(typedWord.toUpperCase().equals(typedWord))
                        siInfo.get(i).setsuggestionString(siInfo.get(i).mSuggestionString.toUpperCase());
                    else
                        siInfo.get(i).setsuggestionString(WordUtils.capitalize(siInfo.get(i).mSuggestionString));
                }
                suggestionsList.add(siInfo.get(i).mSuggestionString);
                suggestionsLength++;

                // Only the first two accepted suggestions can become the autocorrect pick (type
                // 3).
                if (suggestionsLength > 2) {
                    suggestionType.add(1);
                } else {
                    // Search results 2 to 9 suppress autocorrect and clear autoCorrWrd at the
                    // first suggestion. A result of 1 lets the first or second suggestion be
                    // picked. Results of 0 or 10 and above take the else branch.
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

                        if (suggestionsLength == 2 && autoCorrWrd.equals("")) {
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
}
