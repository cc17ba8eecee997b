package com.drarelin.DrareLinWatch.flickey;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;

import com.drarelin.DrareLinWatch.R;
import com.drarelin.DrareLinWatch.flickey.voice.VoiceInput;
import com.drarelin.DrareLinWatch.util.SoundManager;
import com.drarelin.DrareLinWatch.util.Utility;
import com.google.android.voiceime.VoiceRecognitionTrigger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoftKeyboard extends InputMethodService implements
		KeyboardView.OnKeyboardActionListener, VoiceInput.UiListener,
		SharedPreferences.OnSharedPreferenceChangeListener {

	private static SoftKeyboard mInstance;
	VoiceRecognitionTrigger mVoiceRecognitionTrigger;
	public static StringBuilder mComposing = new StringBuilder();
	public static StringBuilder suggestionWord = new StringBuilder();
	public static ArrayList<String> suggestionsList = new ArrayList<String>(0);
	private static ArrayList<String> autoCorrectList = new ArrayList<String>(0);
	private static HashMap<String, String> replacedWordList = new HashMap<String, String>();

	private boolean autoCorrectState;
	private boolean sentanceEnd;
	private boolean pickSuggestion;
	private String autoCorrWrd;
	private boolean mAutoComplete;
	private boolean ACOffForWord;

	private static int cursorPosition;
	private int mOrientation;
	private boolean mShowSuggestions;
	private boolean mPredictionOn;
	public static boolean mDefaultDictionary;
	public static boolean capWords;
	public static boolean capCharacters;
	public static StringBuilder[] Languages = new StringBuilder[2];
	public static int curLanguage;

	private boolean mConfigurationChanging;
	public KeyboardView mInputView;
	private LinearLayout mCurrentInputView;

	public VoiceInput mVoiceInput;
	private boolean mAutoCapFirstWord;
	public CandidateView mCandidateView;
	public CandidateView mCandidateView1;
	public static boolean isLargeScreen;

	public static void addToList() {
	}

	Handler mHandler;

	public void swipeLeft() {

	}

	public void swipeRight() {

	}

	public void swipeUp() {

	}

	public void swipeDown() {

	}

	public boolean onShowInputRequested(int flags, boolean configChange) {

		// Always accepts the request, whatever the flags.
		return true;
	}

	private void replaceWord() {

		if (autoCorrectState && autoCorrWrd != "") {
			String text = getText();
			String typedWord = getFormingWord(text, cursorPosition).trim();

			// Words matching regex_aplha skip correction; only the pending composing and
			// suggestion state is cleared.
			if (!Utility.match(typedWord,
					getResources().getString(R.string.regex_aplha))) {
				try {
					String replaced = autoCorrWrd;

					autoCorrectList.clear();
					if (mAutoComplete == true && !ACOffForWord && suggestionsList
							.size() > 0 && replaced.length() > 0 && !(typedWord
							.equals(autoCorrWrd))) {
						boolean isPreSpace = false;
						// Precedence makes this "start < 1 || (start > 3 && length check &&
						// match)", where start is cursorPosition minus the word length. With
						// cursor 10 and a 4-char word, start is 6 and the three chars 3..5 are
						// tested against regex_aplha.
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

						// A capitalised word is replaced only if it is one char long or a sentence
						// end was flagged; the flag is cleared after every replacement.
						if (Character.isUpperCase(typedWord.trim().charAt(0))
								&& !isPreSpace) {
							if (!(typedWord.equals(" ")) && (
									typedWord.length()
											== 1
											|| sentanceEnd)) {
								setCorrectWord(replaced);

								// Keyed by the replacement, so a repeated replacement keeps only
								// the latest typed word.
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
				sentanceEnd = false;
				String text1 = getText();
				// A picked suggestion already brought its separator; otherwise one space and one
				// cursor step are added, as if the separator were in the text.
				if (pickSuggestion) {
					callSuggestions(text1, 1, cursorPosition);
					pickSuggestion = false;
				} else
					callSuggestions(text1 + " ", 1, cursorPosition + 1);

				// On API 14 and up with the default dictionary, composing state is wiped after the
				// replacement too.
				if (Build.VERSION.SDK_INT >= 14 && mDefaultDictionary) {
					mComposing.setLength(0);
					suggestionWord.setLength(0);
					suggestionsList.clear();
					cleareCandidate();
				}
			} else {
				mComposing.setLength(0);
				suggestionWord.setLength(0);
				suggestionsList.clear();
				cleareCandidate();
			}

		} else {
			// Turns auto-correct back on, so its being off lasts for one word only.
			sentanceEnd = false;
			String text = getText() + " ";
			callSuggestions(text, 1, cursorPosition + 1);
			autoCorrectState = true;
		}
		// Reset on every call, whichever branch ran.
		ACOffForWord = false;

	}

	private void setCorrectWord(String replaced) {
		suggestionWord.delete(0, suggestionWord.length());

		StringBuilder mTextBuffer = new StringBuilder();
		mTextBuffer.append(getText());

		StringBuilder mWord = new StringBuilder();
		mWord.append(replaced);

		suggestionWord.append(mWord);

		String word = getFormingWord(getText(), cursorPosition);
		// If a space sits at the cursor and the replacement is longer than one char, the
		// replacement's trailing space is dropped and the following space deleted, so the word
		// does not end up with two spaces.
		if (cursorPosition >= 0 && cursorPosition < mTextBuffer.length()
				&& mTextBuffer.charAt(cursorPosition)
				== ' ' && mWord.length() - 1
				> 0) {
			if (mWord.charAt(mWord.length() - 1) == ' ')
				mWord.deleteCharAt(mWord.length() - 1);
			mTextBuffer.deleteCharAt(cursorPosition);
			getCurrentInputConnection().deleteSurroundingText(0, 1);

		}

		// Removes the word being formed left of the cursor before the replacement is committed.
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
		if (!mWord.equals("") && mWord.length() > 0) {
			tempShift = mInputView.isShifted();
			int tempCursPos = cursorPosition;
			String word = getFormingWord(getText(), cursorPosition);
			rightWord = getFormingWordRight(mTextBuffer, cursorPosition);

			// Removes both the left and the right part of the word around the cursor.
			getCurrentInputConnection().deleteSurroundingText(word.length(),
					rightWord.length());

			if (tempCursPos == word.length() && !tempShift
					&& mInputView.isShifted()) {
				if (mAutoCapFirstWord)
					handleShift();
			}

			// Adds a space when the cursor is at the end or the next char after the word is not a
			// space; otherwise trims a trailing space, since one already follows.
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

		// Acts only while a suggestion word is pending and suggestions are shown.
		if (suggestionWord.length() > 0 && mShowSuggestions) {
			switch (primaryCode) {
				case -98:
					suggestionWord
							.delete(0, suggestionWord.length() - 1);
					mComposing.setLength(0);
					suggestionWord.setLength(0);
					suggestionsList.clear();
					cleareCandidate();
					break;
				// These codes end the suggestion without a replacement.
				case 64:
				case 10:
					suggestionWord.delete(0, suggestionWord.length());
					cleareCandidate();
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

	private void cleareCandidate() {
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

	/**
	 * True only for 0xF001 to 0xF8FE; both bounds are excluded.
	 */
	public static boolean isFKCode(char ch) {
		if (ch > 0xF000 && ch < 0xF8FF)
			return true;
		else
			return false;

	}

	@Override
	public void onVoiceResults(List<String> candidates,
							   Map<String, List<CharSequence>> alternatives) {
		setVoiceSuggestion(candidates.get(0));
	}

	@Override
	public void onCancelVoice() {
		mInputView.setVisibility(View.VISIBLE);
		if (isLargeScreen) {

			// Android views accept only one parent, so the view is detached from its old parent
			// before being set again.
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
		// Captured now because the flag is reset as soon as super.onConfigurationChanged returns,
		// before the posted runnable runs.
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
		if (newConfig.orientation != mOrientation) {
			InputConnection ic = getCurrentInputConnection();
			// Typed text is committed before the new orientation is stored.
			commitTyped(ic);
			if (ic != null)
				ic.finishComposingText();
			mOrientation = newConfig.orientation;
		}
		// Kept true only for the duration of the super call, so code running inside it can tell a
		// configuration change is in progress.
		mConfigurationChanging = true;
		super.onConfigurationChanged(newConfig);
		mConfigurationChanging = false;

		new ResourceParserActivity(getResources(), this);
	}

	@Override
	public void onDestroy() {
		// The trigger is unregistered before the service is torn down.
		if (mVoiceRecognitionTrigger != null) {
			mVoiceRecognitionTrigger.unregister(this);
		}
		super.onDestroy();
		SoundManager.cleanup();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

		// Only the key layout preference causes a reload.
		if ("keyLayout".equals(key))
			loadKeys();

	}

	@Override
	public void onViewClicked(boolean focusChanged) {
		super.onViewClicked(focusChanged);
	}

}
