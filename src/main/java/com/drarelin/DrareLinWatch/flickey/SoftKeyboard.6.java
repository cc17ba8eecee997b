package com.drarelin.DrareLinWatch.flickey;

import android.content.Intent;
import android.content.SharedPreferences;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarelin.DrareLinWatch.R;
import com.drarelin.DrareLinWatch.flickey.voice.VoiceInput;
import com.drarelin.DrareLinWatch.util.SoundManager;
import com.vdurmont.emoji.EmojiParser;
import java.util.ArrayList;
import java.util.Deque;

public class SoftKeyboard extends InputMethodService 
        implements KeyboardView.OnKeyboardActionListener, VoiceInput.UiListener, SharedPreferences.OnSharedPreferenceChangeListener{

    public static StringBuilder mComposing = new StringBuilder();
    public static StringBuilder suggestionWord = new StringBuilder();
    public static ArrayList<String> suggestionsList = new ArrayList<String>(0);
    private CountDownTimer RepeatBSTimer;
    public KeyboardView mInputView;
    public CandidateView mCandidateView1;
    public TextView tradeMark1;
    public CandidateView mCandidateView;
    public TextView tradeMark;
    private boolean isTradeMarkVisible;
    public int[] inputViewIds;
    private ArrayList<Integer> suggestionType;
    public KeyboardView[] mInputKeyboardView;
    private LatinKeyboard mQwertyKeyboard;
    private LatinKeyboard mQwertyKeyboardUpperCase;
    private LatinKeyboard mQwertyKeyboardShiftedCase;
    public static LatinKeyboard mSymbolsKeyboard;
    public static LatinKeyboard mSymbolsShiftedKeyboard;
    public static boolean capWords = false;
    public static boolean shiftFlag = false;
    private Deque<String> deletions;
    public static boolean isAccentOn = false; 
    protected String etText;
    private boolean autoCorrectState;
    public static boolean Smartwatch = false;
    public static boolean mCapsLock = false;
    private boolean mDictionaryOn;
    public static boolean lastCharShifted = false;
    private String mWordSeparators;
    public static boolean isLargeScreen = false;
    private LinearLayout mCurrentInputView;
    private boolean repeating = false;
    private boolean mSoundOn;
    private String autoCorrWrd;
    private static ArrayList<String> autoCorrectList = new ArrayList<String>(0);
    private boolean ACOffForWord = false;
    public static boolean mAddToDictionary = false;
    View wordBar;
    CandidateWord candidateWord;
    private static int cursorPosition = 0;
    private View mFullscreenView;
    private boolean pickSuggestion;
    public static int dictionaryAlertStatus = SoftKeyboard.DICTIONARY_ALERT_DOES_NOT_EXIST;
	public static int DICTIONARY_ALERT_CREATED = 1;
	public static int pressedCode;
	private static boolean samsungBug;
	private static int cursorPositionLast = 0;
	
	private void handleCharacter(int primaryCode, int[] keyCodes) 
    {
        Boolean sentser = false;
        if (LatinKeyboardView.popUpTextEntryScheme) //This if block will work while user is entering text by flick style
        {
        	if(mComposing.length() > 2)
        	{
        		// if emoji
            	if(mComposing.indexOf(":") > -1 && mComposing.indexOf(":") < (mComposing.lastIndexOf(":") + 1))
            	{
            		// Text with colons is lowercased and run through EmojiParser, so alias text
            		// becomes the emoji before it is shown.
            		mComposing.replace(0, mComposing.length(), EmojiParser.parseToUnicode(mComposing.toString().toLowerCase()));
            	}
        	}
            
            String current_word_separator = getResources().getString(R.string.word_separators);
            // A separator followed by a space, as in ". ", sets sentser. The next flick then
            // starts on the shifted keyboard.
            if(mComposing.length() > 2 && mComposing.charAt(mComposing.length() - 1) == ' ' && current_word_separator.contains(String.valueOf(mComposing.charAt(mComposing.length() - 2))))
            {
            	sentser = true;
            }

            getCurrentInputConnection().setComposingText(mComposing, 1);
            
            if(mComposing.length() > 1) // more than one symbol in marker text
            {
            	int dif = mComposing.length()-1;
            	cursorPositionLast += dif;
            	suggestionWord.setLength(0);
                cleareCandidate();
                suggestionWord.delete(0, suggestionWord.length());
                suggestionWord.append(" ");
                callSuggestions(getText(), 0, cursorPosition);
            }

            // Puts view 0's keyboard back on every view so all input views stay in step.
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
            
            // Commits the flicked text, then clears mComposing so the next flick starts empty.
            getCurrentInputConnection().commitText(mComposing, 1);
            if(mComposing.length() > 1)
            {
            	mComposing.setLength(0);
            }
            updateCandidates();
            mComposing.setLength(0);
            ACOffForWord = false;
        } 
        else
		//This if block will work while user enters text without makers. means user will be entering text through touch on the tiles. 
        {
		    if (isInputViewShown()) 
		    {
		        if (mInputView != null && mInputView.isShifted()) 
		        {
		            primaryCode = Character.toUpperCase(primaryCode);
		            lastCharShifted = true;
		        }
		        // Only letters and the apostrophe (39) are kept in mComposing. Everything else is
		        // committed as a single char below.
		        if (isAlphabet(primaryCode) || primaryCode == 39) 
		        {
		            mComposing.append((char) primaryCode);
		        }
		        if (primaryCode == 61441) // commits the alternate text for "th" as a whole word
		        {																															
		        	mComposing.setLength(0);																														  
		        	String thoughtFix = getResources().getString(R.string.alternate_for_th);
		        				
		        	mComposing.append(thoughtFix);
		        	// Candidates are refreshed before mComposing is cleared, so they still see the
		        	// typed text.
		        	updateCandidates();
	                mComposing.setLength(0);
                    // Under shift the first char is uppercased. With caps lock the second one is
                    // too.
                    if (mInputView.isShifted()) {
                    	char[] chars = thoughtFix.toCharArray();
                    	chars[0] = Character.toUpperCase(chars[0]);
                    	if (mCapsLock && thoughtFix.length() > 0) {
                    		chars[1] = Character.toUpperCase(chars[1]);
                    	}
                    	thoughtFix = new String(chars);
                    }
					getCurrentInputConnection().commitText(thoughtFix, 1);
		        } 
		        else { 
	            	updateCandidates();
	            	mComposing.setLength(0);
	                getCurrentInputConnection().commitText(String.valueOf((char) primaryCode), 1);
	            }
		        shiftFlag = false;
		    }
        }
        if (isAccentOn) { 
            isAccentOn = false;
            Keyboard current = mInputKeyboardView[0].getKeyboard();
            for (int i = 0; i < inputViewIds.length; i++) {
                mInputKeyboardView[i].setKeyboard(current);
            }
        }
        // The one-shot upper and shifted layouts drop back to lowercase after one character unless
        // caps lock is on.
        if ((!mCapsLock && mInputKeyboardView[0].getKeyboard() == mQwertyKeyboardUpperCase)
        		|| (!mCapsLock && mInputKeyboardView[0].getKeyboard() == mQwertyKeyboardShiftedCase)) {
            for (int i = 0; i < inputViewIds.length; i++) {
                mInputKeyboardView[i].setKeyboard(mQwertyKeyboard);
            }
            mQwertyKeyboard.setShifted(false);
        }
        // Caps lock does not survive a return to the lowercase or plain symbol layout.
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
        if ((capWords || sentser) && LatinKeyboardView.popUpTextEntryScheme)
        {
        	for (int i = 0; i < inputViewIds.length; i++) 
        	{
                mInputKeyboardView[i].setKeyboard(mQwertyKeyboardShiftedCase);
            }
        	mQwertyKeyboardShiftedCase.setShifted(true);
        	shiftFlag = true;
        }
        // The flick flag covers only one call and is reset here for every path.
        LatinKeyboardView.popUpTextEntryScheme = false;
        
        if(mComposing.equals(" "))
        {
        	autoCorrectList.clear();
        	autoCorrWrd = "";
        }
    }

    /**
     * Deletes one char only when the char before the cursor is a space, and reports whether it
     * did. getText() refreshes cursorPosition before the check.
     */
    private boolean backspaceIfSpaceLeft()
    {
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

    /**
     * Deletes the word around the cursor and pushes the removed text onto deletions. Pending
     * composing text is dropped one char at a time first.
     */
    private void deleteLastWord(){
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
        
    	// Fields shorter than 2 chars fall back to a single-character backspace.
    	if(data.length() < 2)
    	{
            handleBackspace();
    		return;
        }

        int forward =0;
        // When the cursor sits inside a word, forward counts the chars after it up to the next
        // separator. For "foo ba|r", forward = 1 and j = 2, so "bar" is removed.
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

        int j=0;

        //skip the separators right before the cursor
        while(data.length()!=0 && cursorPosition!=0 &&
                (data.charAt(cursorPosition-1) == ' ' || data.charAt(cursorPosition-1) == '.' || data.charAt(cursorPosition-1) == ';'
                || data.charAt(cursorPosition-1) == ':' || data.charAt(cursorPosition-1) == '-' || data.charAt(cursorPosition-1) == '_'
                || data.charAt(cursorPosition-1) == '?' || data.charAt(cursorPosition-1) == '!' || data.charAt(cursorPosition-1) == ')'
        		|| data.charAt(cursorPosition-1) == '(' || data.charAt(cursorPosition-1) == ']' || data.charAt(cursorPosition-1) == '}'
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
            // A failed copy only loses the undo entry; the delete below still runs.
            char[] a = new char[j + forward];
            data.getChars(tempCursor - j, tempCursor + forward, a, 0);
            String word = String.valueOf(a);
            deletions.push(word);

        } catch (IndexOutOfBoundsException e) {
        
        }

        //now delete the surrounding text
        getCurrentInputConnection().deleteSurroundingText(j, forward);

    }

    /**
     * Reads the whole field through extracted text and, as a side effect, refreshes the static
     * cursorPosition. On any failure it returns "" with cursorPosition 0, so callers must handle
     * an empty string.
     */
    private String getText() 
    {
        StringBuilder sb = new StringBuilder("");

        try 
        {
            InputConnection connection = this.getCurrentInputConnection();
            ExtractedTextRequest etr =
                    new ExtractedTextRequest();

            etr.hintMaxChars = samsungBug ? 10000 : 100000;
            etr.hintMaxLines = 10000;
            etr.flags = 0;
            etr.token = 1;
            sb.append(connection.getExtractedText(etr, 0).text.toString());

            // Derives the cursor from the text after it. For "hello world" with "world" after the
            // cursor, cursorAfter = 11 - 5 = 6, which matches a before-cursor length of 6, so
            // samsungBug is cleared.
            int cursorAfter =  sb.length()  - connection.getTextAfterCursor(sb.length(), 0).length();
            cursorPosition = connection.getTextBeforeCursor(sb.length(), 0).length();
			// When the before-cursor and after-cursor readings disagree, samsungBug is set and the
			// after-cursor figure wins. The flag also shrinks the next request to 10000 chars and
			// turns off backspaceIfSpaceLeft.
			if ((cursorPosition != cursorAfter) && (cursorAfter > 0) && (cursorAfter <= sb.length())) {
    			samsungBug = true;
				if (cursorAfter!=0) {
					cursorPosition = cursorAfter;
				}
			} else {
    			samsungBug = false;
			}
			// Keeps cursorPosition within the requested size and, below, within the returned text,
			// so charAt(cursorPosition - 1) in callers stays in range.
			if (cursorPosition > etr.hintMaxChars) {
    			cursorPosition = etr.hintMaxChars;
			}
        } catch (Throwable t) {
        	cursorPosition = 0;
            return ""; 
        }
        
        if (cursorPosition > sb.length()){
        	cursorPosition = sb.length();
        }

        return sb.toString();
    }

    /**
     * Pending text is committed before the window hides so typed text is not lost.
     */
    public void handleClose() { 
        commitTyped(getCurrentInputConnection());
        requestHideSelf(0);
        for (int i = 0; i < inputViewIds.length; i++) {
            mInputKeyboardView[i].closing();
        }
    }

    private String getWordSeparators() {
        return mWordSeparators;
    }
    
    /**
     * The code is narrowed to a char before the lookup, so values above 0xFFFF are not matched as
     * themselves.
     */
    public boolean isWordSeparator(int code) {
        String separators = getWordSeparators();
        return separators.contains(String.valueOf((char)code));
    }

    public void setVoiceSuggestion(String word) {
		getCurrentInputConnection().deleteSurroundingText(0, 0);
		// A position of 2 places the cursor one char past the end of the committed word.
		getCurrentInputConnection().commitText(word, 2);
        mInputKeyboardView[0].setVisibility(View.VISIBLE);
        mInputView.setVisibility(View.VISIBLE);
		if (isLargeScreen){
            // A view must be detached from its old parent before setInputView can attach it again.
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
    
    /**
     * Index 0 with type 0 or 2 opens the dictionary prompt. Index 1 with type 3 turns autocorrect
     * off and marks it as type 1. Any other pick replaces the current word. Exceptions are
     * printed, and ACOffForWord is reset either way.
     */
    public void pickSuggestionManually(int index){

    	try{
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
                    // A new-task flag is needed because the activity is started from the service,
                    // not from an activity.
                    dictionaryalertintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    dictionaryAlertStatus = DICTIONARY_ALERT_CREATED;
                    startActivity(dictionaryalertintent);
                }
                else if ((index == 1) && (autoCorrectState == true) && (suggestionType.get(1) == 3))
                {
                    suggestionType.remove(1);
                    // Swaps the type at index 1 in place, so the list keeps its length and order.
                    suggestionType.add(1, 1);
                    setSuggestions(suggestionsList, suggestionType, true, true);
                    mCandidateView.invalidate();
                    autoCorrectState = false;

                }
                else
                {
                    autoCorrectState = true;
                    String wordSepa = suggestionsList.get(index);
                    replaceWordAtIndex(new StringBuilder().append(wordSepa));

                    suggestionWord.setLength(0);
                    suggestionWord.delete(0, suggestionWord.length());
                    suggestionWord.append(" ");
                    cleareCandidate();
                    callSuggestions(getText(), 0, cursorPosition);
                    mComposing.setLength(0);
                    pickSuggestion = true;
                }
            }
            else
            {
                String wordSepa = suggestionsList.get(index);
                suggestionWord.setLength(0);
                cleareCandidate();
                wordSepa += " ";
                callSuggestions(etText, etText.length(), 0);
                mComposing.setLength(0);
                pickSuggestion = true;
            }
        } catch(Exception e){
            e.printStackTrace();
        }
	    ACOffForWord = false;
	}

    /**
     * Returns the index of the last space, or -1 if none. For "ab cd" it returns 2.
     */
    public int spaceBeforeCurs(String myData) 
    {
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
        if (isTradeMarkVisible) {
            if (isLargeScreen){
                tradeMark1.setVisibility(View.GONE);
                mCandidateView1.setVisibility(View.VISIBLE);
            }
            tradeMark.setVisibility(View.GONE);
            mCandidateView.setVisibility(View.VISIBLE);
            isTradeMarkVisible = false;
        }
        // Everything below runs only for the shift code. The trademark swap above runs on every
        // press.
        if (primaryCode != Keyboard.KEYCODE_SHIFT) {
            return;
        }
        // Copies the static pressedCode so the timer keeps the key that started it even if
        // pressedCode changes later.
        int pressCode = pressedCode;
        if(RepeatBSTimer != null)
        {
            RepeatBSTimer.cancel();
            RepeatBSTimer = null;
        }
        if (pressCode == Keyboard.KEYCODE_DELETE || pressCode == 32) {
            // Repeats deletes every 75 ms for up to 1,500,000 ms while the key is held. Any
            // earlier timer is cancelled above so only one repeats at a time.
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
                    } else if (code == -98) {
                        // The modulo check lets word deletion act on about every other tick,
                        // roughly every 150 ms, while single-char delete acts on every tick.
                        if(millisUntilFinished%150 < 75 ) {
                            repeating = true;
                            deleteLastWord();
                        }
                    }
                    else if (code == 63234) {
                        if (millisUntilFinished % 150 < 75) {
                            int tempDirection = LatinKeyboardView.directionCandidate > 0
                                    ? LatinKeyboardView.directionCandidate : 0;
                            // For this code the candidate direction, or 0 if negative, is resolved
                            // again. A word is deleted only if that gives -98.
                            int c = getCharFromKey(pressedCode,
                                    tempDirection,
                                    mInputView.getKeyboard());

                            if (c == -98) {
                                repeating = true;
                                deleteLastWord();
                            }
                        }
                    }

                    // Clears the long-press flag once a delete has run, so the next tick falls
                    // back to the 500 ms rule.
                    if (code == Keyboard.KEYCODE_DELETE || code == -98 || code == 63234)
                        LatinKeyboardView.longPressedKey = false;
                }
                @Override
                public void onFinish() {

                }
            };
            RepeatBSTimer.start();
        }

        if (mSoundOn) {
            SoundManager.playSound(1, 1.0f);
        } 
        for (int i = 0; i < inputViewIds.length; i++) {
            mInputKeyboardView[i].setPreviewEnabled(false);
        }
    }
}
