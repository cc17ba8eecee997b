package com.drarelin.DrareLinWatch.flickey;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.method.MetaKeyKeyListener;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.TextView;

import com.drarelin.DrareLinWatch.R;
import com.drarelin.DrareLinWatch.flickey.FKDict.FKDictionary;
import com.drarelin.DrareLinWatch.flickey.voice.VoiceInput;
import com.drarelin.DrareLinWatch.util.Utility;
import com.google.android.voiceime.VoiceRecognitionTrigger;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SoftKeyboard extends InputMethodService implements
		KeyboardView.OnKeyboardActionListener, VoiceInput.UiListener,
		SharedPreferences.OnSharedPreferenceChangeListener {

	static int installDate = 60;
	public static StringBuilder mComposing = new StringBuilder();
	
	public static LatinKeyboard mSymbolsKeyboard;	
	public static boolean isLargeScreen = false, Smartwatch = false, Round = false;
	
	public int[] inputViewIds;

	
	public KeyboardView mInputView;

	public KeyboardView[] mInputKeyboardView;
	public CandidateView mCandidateView ;

	
	public static StringBuilder[] Languages = new StringBuilder[2];
	public static int curLanguage=0;
	private boolean mPredictionOn;
	public static boolean mCapsLock;
	public static boolean shiftFlag = false;
	
	private long mMetaState;

	static boolean purchased;

	private LatinKeyboard mQwertyKeyboard;
	private LatinKeyboard mCurKeyboard;
	public static int ime_action;
	static boolean alertShown = false;

	SharedPreferences prefs;		
	public static boolean search = false;
	

	
	public static boolean isAccentOn;
	private boolean autoCorrectState;
	private boolean sentanceEnd;

	public static StringBuilder suggestionWord = new StringBuilder();
	
	private static int selStart;	
	public static int keyTheme;

	private boolean mShowSuggestions;

	private boolean mCompletionOn;

	private boolean ACOffForWord;

	private boolean mAutoCapFirstWord;
	
	public static boolean mAddToDictionary;
	public static boolean mDefaultDictionary;
	
	public static int DICTIONARY_ALERT_DESTROYED = 2;
	public static int DICTIONARY_ALERT_DOES_NOT_EXIST = 3;
	public static int dictionaryAlertStatus = DICTIONARY_ALERT_DOES_NOT_EXIST;
		
	private boolean isTradeMarkVisible;

	private static int cursorPosition;
	private static int cursorPositionLast;
	
	public static boolean capCharacters,capWords,capSentences;
	CandidateWord candidateWord;
	

	FKDictionary FKDict;
	VoiceRecognitionTrigger mVoiceRecognitionTrigger;

	Button sendMsg;
	public TextView tradeMark;
	View wordBar;
	
	
	@Override
	public void onStartInputView(EditorInfo attribute, boolean restarting) {
		super.onStartInputView(attribute, restarting);

		if (mVoiceRecognitionTrigger != null) {
            mVoiceRecognitionTrigger.onStartInputView();
            updateVoiceImeStatus();
        }
		
		if(prefs==null)
		{
			prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		}
		
		// Only the first language slot is filled, and only while it is empty.
		if (Languages[0].length() == 0) {
			Languages[0].append(prefs.getString("locale0",
					Locale.getDefault().toString()));
		}
		
		// Codes starting with "iw" turn off first-word capitalization. Nothing in this method
		// turns it back on.
		if(Languages[curLanguage].toString().toLowerCase().startsWith("iw"))
		{
		
			mAutoCapFirstWord = false;
		}
		
		initKBDisplayMetrics();

		int version = android.os.Build.VERSION.SDK_INT;
		
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// The theme is stored as a string. Text that is not a number throws NumberFormatException
		// here.
		keyTheme = Integer.valueOf(sharedPref.getString("pickTheme", "6"));

// sendMsg first gets the grey background; themes 5, 6 and 7 then override it. Values outside 1 to
// 7 use the default case.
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
		
		
		if (!Smartwatch) {
			checkDate();
		}
		
		
		// The purchase check runs only once installDate has dropped to zero or below. A stored
		// "purchased" is only ever set to true here, never cleared.
		if (installDate <= 0) {
			SharedPreferences.Editor editor = prefs.edit();
			if (purchased) {
				editor.putBoolean("purchased", true);
			}
			editor.commit();
			// alertShown is static, so the alert activity is launched at most once per process,
			// with every keyboard view hidden.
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
					// NEW_TASK is required because the activity is started from a non-activity
					// context.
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
		// Keyboards and the dictionary are reloaded when the stored "locale" differs, ignoring
		// case, from "lastLocale" or from the current language.
		if (!prefs.getString("locale", Locale.getDefault().toString())
				.equalsIgnoreCase(prefs.getString("lastLocale", Locale.getDefault().toString())) || !prefs.getString("locale",Locale.getDefault().toString()).equalsIgnoreCase(Languages[curLanguage].toString())) {

			
			Locale locale;
			
			// Before API 21, Locale.forLanguageTag is unavailable, so only the first two
			// characters are used, e.g. "en_US" becomes "en". This assumes the code has at least
			// two characters.
			if (Build.VERSION.SDK_INT < 21) {
				locale = new Locale(Languages[curLanguage].toString().substring(0, 2));
			} else {
				// forLanguageTag expects hyphens, so "en_US" becomes "en-US".
				locale = Locale.forLanguageTag(Languages[curLanguage].toString().replace('_', '-'));}
			
			// This changes the process-wide default, which the Locale.getDefault() fallbacks above
			// read on later starts.
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());

			if(!Languages[curLanguage].toString().contentEquals(FKDict.getPrimaryLanguage()))
			{
				FKDict.LoadFKLanguage(Languages[curLanguage].toString(),0);
			}

			// ResourceParserActivity is constructed only for its side effects; the instance is not
			// kept.
			onInitializeInterface();
			new ResourceParserActivity(getResources(), SoftKeyboard.this);


		}




		loadKeys();
		
		sentanceEnd = true;
		
		
		// On a restart the meta (shift) state is kept.
		if (!restarting) {
			// Clear shift states.
			mMetaState = 0;
		}

		mPredictionOn = false;
		mCompletionOn = false;

		capCharacters=false;
		capWords = false;
		capSentences = false;
		
		
		ime_action = (attribute.imeOptions & EditorInfo.IME_MASK_ACTION);
		if ((attribute.imeOptions & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_SEARCH) {
			search = true;
		} else {
			search = false;
		}
		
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
			
			
			// Flag checks come after the variation checks, so AUTO_COMPLETE and NO_SUGGESTIONS
			// turn predictions off even for message fields.
			int inputType = attribute.inputType & EditorInfo.TYPE_MASK_FLAGS;
			//auto complete setting
			if ((inputType & EditorInfo.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
				mPredictionOn = false;
				// Completions are used only in fullscreen mode.
				mCompletionOn = isFullscreenMode();
			}
			
			if ((inputType & EditorInfo.TYPE_TEXT_FLAG_CAP_CHARACTERS) == EditorInfo.TYPE_TEXT_FLAG_CAP_CHARACTERS) {
				capCharacters = true;
			}

			// Person names are capitalized word by word
			if ((inputType & EditorInfo.TYPE_TEXT_FLAG_CAP_WORDS) == EditorInfo.TYPE_TEXT_FLAG_CAP_WORDS || variation == EditorInfo.TYPE_TEXT_VARIATION_PERSON_NAME) {
				capWords = true;
			}

			if ((inputType & EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES) == EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES) {
				capSentences = true;
			}
			

			// If NO_SUGGESTIONS is set, don't do prediction or completion.
			if ((inputType & EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS) == EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS) {
				mPredictionOn = false;
				mCompletionOn = false;
			}

			break;

		default:
			mCurKeyboard = mQwertyKeyboard;
			break;
		}
		loadSettings();
		
		if (!mShowSuggestions)
			mPredictionOn = false;

		// The trademark replaces the candidate strip at most once per service instance. A
		// DESTROYED status is reset so that the next start shows it.
		if (tradeMark != null && !isTradeMarkVisible && mPredictionOn) {

			if (dictionaryAlertStatus == DICTIONARY_ALERT_DOES_NOT_EXIST) {
				tradeMark.setVisibility(View.VISIBLE);
				mCandidateView.setVisibility(View.GONE);
				
				if (isLargeScreen) {
					tradeMark.setVisibility(View.VISIBLE);
					mCandidateView.setVisibility(View.GONE);
				}
				
			
				
				isTradeMarkVisible = true;
			} else if (dictionaryAlertStatus == DICTIONARY_ALERT_DESTROYED) {
				dictionaryAlertStatus = DICTIONARY_ALERT_DOES_NOT_EXIST;
			}
		}

		mCurKeyboard.setImeOptions(getResources(), attribute.imeOptions);
		mComposing.setLength(0);
		suggestionWord.setLength(0);
		getText();
		// This syncs the last position so the first onUpdateSelection does not see a jump.
		cursorPositionLast = cursorPosition;

		

		setCandidatesViewShownInternal(isCandidateStripVisible()
				|| mCompletionOn, false);
		updateCandidates();

		for (int i = 0; i < inputViewIds.length; i++)
		{
		if (mInputKeyboardView[i] != null) {
			mInputKeyboardView[i].setKeyboard(mCurKeyboard);
			mInputKeyboardView[i].closing();
		}
		}
		// An empty field at position 0 starts shifted when auto-capitalization applies.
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

	/**
	 * Outside fullscreen, the app's content is laid out above the whole visible keyboard area,
	 * including the candidate strip.
	 */
	@Override
	public void onComputeInsets(Insets outInsets) {
		super.onComputeInsets(outInsets);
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
			updateCandidates();

			mComposing.setLength(0);
			InputConnection ic = getCurrentInputConnection();
			if (ic != null) {
				ic.finishComposingText();
			}
		}
		
		 String text = getText();
		 
		 
			
		// A jump means the cursor did not advance by exactly one typed character. Requiring more
		// than 1 keeps the charAt(cursorPosition - 2) reads in range. For "Hi. |" the cursor is 4,
		// charAt(3) is ' ' and charAt(2) is '.', so shift turns on.
		if (cursorPosition != (cursorPositionLast + 1) && cursorPosition > 1) {
			if (text.charAt((int) cursorPosition - 1) == '\n' ||
					(text.charAt((int) cursorPosition - 1) == ' ' &&
					(text.charAt((int) cursorPosition - 2) =='.' ||
					text.charAt((int) cursorPosition - 2) =='?' ||
					text.charAt((int) cursorPosition - 2) =='!' ||
					text.charAt((int) cursorPosition - 2) ==')' ||
					text.charAt((int) cursorPosition - 2) =='\n'
					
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
			
			if (mInputView != null && (!mInputView.isShifted() && !mCapsLock && mAutoCapFirstWord)) {
				handleShift();
			}
		
		} else {
			if (cursorPosition != (cursorPositionLast + 1) && cursorPosition == 1) {
				if ((mInputView != null && mInputView.isShifted()) || (mCapsLock && mAutoCapFirstWord)) {
					handleShift();
				}
			}
		}
	
		// The word before the cursor is rebuilt into candidateWord, except when the cursor stayed
		// put or moved back by one.
		if (cursorPosition != cursorPositionLast + 1) {
			suggestionWord.setLength(0);
			suggestionWord.append(getFormingWord(text, (int) cursorPosition)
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
		
		// Suggestions are refreshed when the cursor stayed put, moved back, or jumped forward by
		// more than one character. A single forward step is left to the typing path.
		if (cursorPosition <= (cursorPositionLast) || cursorPosition > cursorPositionLast + 1) {
			
			// Moving the cursor backwards disables autocorrect for the current word.
			if (!(cursorPosition == (cursorPositionLast)) && (cursorPosition <= (cursorPositionLast))) {
						ACOffForWord = true;
			}
			
			if (mShowSuggestions) { 
				
				if (mPredictionOn) {
					try {
						autoCorrectState = true;
						
						selStart = cursorPosition;
						String tempText = text.substring(0, selStart);
						// Suggestions are requested only when the text before the cursor does not
						// match R.string.regex_aplha.
						if (!Utility.match(tempText, getResources()
								.getString(R.string.regex_aplha))) {
							int version = android.os.Build.VERSION.SDK_INT;

							// With the default dictionary on API 14 or later, suggestions run even
							// when FKDict is null.
							if (mDefaultDictionary && version >= 14) {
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

	/**
	 * Returns true at the start of the text, or when the first non-space character before the
	 * current word is not a letter. "Hi. wo|" gives true ('.'), "Hi wo|" gives false ('i'). A null
	 * text falls back to the field text and the static cursor position.
	 */
	public boolean beginOfSentence(String text, int cursorPosition) {
		boolean ret = false;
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

		if (cursorPosition > text.length())
			cursorPosition = text.length();

		// go stright back till any start of word
		for (int i = cursorPosition - 1; i >= 0; i--) {
			// An apostrophe also stops the walk back through the word.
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

	/**
	 * Returns the run of letters and apostrophes just before the cursor. "say don't|" gives
	 * "don't"; text without separators gives the whole prefix.
	 */
	private String getFormingWord(String text, int cursorPosition) {
		if (text == null)
			return "";
		if (text.length() <= 0)
			return "";
		if (cursorPosition <= 0)
			return "";

		if (cursorPosition > text.length())
			cursorPosition = text.length();

		String reverseStringLeft = text.substring(0, cursorPosition);
		int startPos = -1;
		for (int i = 0; i < cursorPosition; i++) {
			if ((!isAlphabet(reverseStringLeft.charAt(i))) && reverseStringLeft.charAt(i)!='\'') {
				startPos = i + 1;

			}
		}

		if (startPos > 0 && startPos < cursorPosition + 1) {
			return reverseStringLeft.substring(startPos, cursorPosition);
		} else {
			return reverseStringLeft.substring(0, cursorPosition);
		}

	}

	/**
	 * Returns the last two words before the cursor. "a big dog|" has separators at 1 and 5, so
	 * firstStartPost is 2 and the result is "big dog". With fewer than two separators, the whole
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

		String reverseStringLeft = text.substring(0, cursorPosition);
		int startPos = -1, firstStartPost = -1;
		for (int i = 0; i < cursorPosition; i++) {
			if ((!isAlphabet(reverseStringLeft.charAt(i))) && reverseStringLeft.charAt(i)!='\'') {
				firstStartPost = startPos;
				startPos = i + 1;
			}
		}

		if (firstStartPost > 0 && firstStartPost < cursorPosition + 1) {
			return reverseStringLeft.substring(firstStartPost, cursorPosition);
		} else {
			return reverseStringLeft.substring(0, cursorPosition);
		}

	}

	/**
	 * Returns the letters from the cursor up to the first separator. "hello world" with the cursor
	 * at 2 gives "llo". A cursor on a separator, or at or past the end, gives "".
	 */
	private String getFormingWordRight(StringBuilder text, int cursorPosition) {
		if (text == null)
			return "";
		if (text.length() <= 0)
			return "";
		if (cursorPosition < 0)
			return "";

		if (cursorPosition < text.length()) {
			String reverseStringRight = text.substring(cursorPosition,
					text.length());
			int endPos = reverseStringRight.length();
			// Scanning from the end leaves endPos at the first separator.
			for (int i = reverseStringRight.length() - 1; i >= 0; i--) {
				if ((!isAlphabet(reverseStringRight.charAt(i))) && reverseStringRight.charAt(i)!='\'') {
					endPos = i;
				}
			}

			if (endPos > reverseStringRight.length() || endPos <= 0) {

				return "";
			} else {
				return reverseStringRight.substring(0, endPos);
			}
		} else {
			return "";
		}

	}

	/**
	 * Only shown in completion mode. Null entries are skipped and every completion gets score 1.
	 */
	@Override
	public void onDisplayCompletions(CompletionInfo[] completions) {
		if (mCompletionOn) {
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

	/**
	 * Returns false when the key yields no character or there is no connection, so the event falls
	 * through to the framework.
	 */
	private boolean translateKeyDown(int keyCode, KeyEvent event) {
		mMetaState = MetaKeyKeyListener
				.handleKeyDown(mMetaState, keyCode, event);
		int c = event.getUnicodeChar(MetaKeyKeyListener.getMetaState(mMetaState));
		mMetaState = MetaKeyKeyListener.adjustMetaAfterKeypress(mMetaState);

		InputConnection ic = getCurrentInputConnection();
		if (c == 0 || ic == null) {
			return false;
		}

		if ((c & KeyCharacterMap.COMBINING_ACCENT) != 0) 
		{
			c = c & KeyCharacterMap.COMBINING_ACCENT_MASK;
		}

		// If the last composing character and c form a dead-key pair, the pair is replaced by the
		// composed character.
		if (mComposing.length() > 0) {
			char accent = mComposing.charAt(mComposing.length() - 1);
			int composed = KeyEvent.getDeadChar(accent, c);

			if (composed != 0) {
				c = composed;
				mComposing.setLength(mComposing.length() - 1);
			}
		}
		
		onKey(c, null);

		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key is swallowed while a word is being added to the dictionary.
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
				// -5 is Keyboard.KEYCODE_DELETE, so the edit goes through the keyboard's own
				// delete handling.
				onRelease(-5);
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

			// Hardware keys are translated only while prediction is on.
			if (mPredictionOn && translateKeyDown(keyCode, event)) {
				return true;
			}
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Meta tracking matches translateKeyDown, which runs only while prediction is on.
		if (mPredictionOn) {
			mMetaState = MetaKeyKeyListener.handleKeyUp(mMetaState, keyCode,
					event);
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * With the pop-up entry scheme, the accent state is cleared and every view gets the keyboard
	 * of view 0. The composing buffer is always emptied.
	 */
	private void commitTyped(InputConnection inputConnection) {
		if (mComposing.length() > 0) {
			if (LatinKeyboardView.popUpTextEntryScheme) {
				if (mComposing.length() > 1) {
					suggestionWord.setLength(0);
					cleareCandidate();
				}

				if (isAccentOn)
					isAccentOn = false;

				Keyboard keyBoard = mInputKeyboardView[0].getKeyboard();

				for (int i = 0; i < inputViewIds.length; i++) {
					mInputKeyboardView[i].setKeyboard(keyBoard);
				}
			}

			shiftFlag = false;
		} else if (LatinKeyboardView.popUpTextEntryScheme) {
			if (isAccentOn)
				isAccentOn = false;

			Keyboard keyBoard = mInputKeyboardView[0].getKeyboard();

			for (int i = 0; i < inputViewIds.length; i++) {
				mInputKeyboardView[i].setKeyboard(keyBoard);
			}
		}

		if (mComposing.length() > 0) {
			inputConnection.commitText(mComposing, mComposing.length());
		}
		mComposing.setLength(0);
	}

}
