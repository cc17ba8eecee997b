package com.drarelin.DrareLinWatch.flickey;
import android.content.SharedPreferences;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextInfo;
import android.view.textservice.TextServicesManager;
import com.drarelin.DrareLinWatch.flickey.FKDict.FKDictionary;
import com.drarelin.DrareLinWatch.flickey.FKDict.FKSuggestion;
import com.drarelin.DrareLinWatch.flickey.voice.VoiceInput;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SoftKeyboard extends InputMethodService
implements KeyboardView.OnKeyboardActionListener  ,  
VoiceInput.UiListener  , SharedPreferences.OnSharedPreferenceChangeListener {
	protected String etText;

	/**
	 * The word currently being composed.
	 */
	public static StringBuilder mComposing = new StringBuilder();
	/**
	 * The text handed to the platform spell checker.
	 */
	public static StringBuilder suggestionWord = new StringBuilder();
	
	public KeyboardView mInputView;
	public CandidateView mCandidateView;
	public CandidateView mCandidateView1;

	public KeyboardView[] mInputKeyboardView;
	public int[] inputViewIds;

	public static  boolean  shiftFlag  = false ;
	private LatinKeyboard mQwertyKeyboard;
	public static LatinKeyboard mSymbolsKeyboard;
	public static LatinKeyboard mSymbolsShiftedKeyboard;

	private LatinKeyboard mQwertyKeyboardUpperCase ;
	private LatinKeyboard mQwertyKeyboardShiftedCase ;

	public static boolean mCapsLock;
	public static int curLanguage = 0;
	private Deque<String> deletions; //for handling deleting special characters
	public static boolean capWords = false;
	public static boolean capCharacters = false;
	public static boolean mDefaultDictionary = false;
	private static int cursorPosition = 0, cursorPositionLast = 0;
	private static int selStart=0;

	private boolean mShowSuggestions;
	private boolean mPredictionOn;
	private boolean mCompletionOn;
	private boolean ACOffForWord = false;
	private String autoCorrWrd;
	
	FKDictionary FKDict;
	CandidateWord candidateWord;
	
	public static ArrayList<String> suggestionsList = new ArrayList<String>(0);
	private ArrayList<Integer> suggestionType;

	/**
	 * Indexed by curLanguage, so curLanguage must be 0 or 1.
	 */
	public static StringBuilder[]  Languages = new StringBuilder[2];
	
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
				// Final copies, because the anonymous spell checker listener captures them.
				final String formingText = etextLocalText;
				final int formingPos = selStart;
				// The platform spell checker is used only on API 14 and up with mDefaultDictionary
				// set; otherwise the FK dictionary supplies suggestions.
				if (Build.VERSION.SDK_INT >= 14 && mDefaultDictionary) {
					try {
						TextServicesManager tsm = (TextServicesManager) getSystemService(
								TEXT_SERVICES_MANAGER_SERVICE);
						SpellCheckerSession mScs;
						if (tsm != null)
							mScs = tsm.newSpellCheckerSession(
									null,
									Locale.getDefault(),
									new SpellCheckerSession.SpellCheckerSessionListener() {
										@Override
										public void onGetSuggestions(SuggestionsInfo[] sugg) {
											// Each callback rebuilds the list, with the forming
											// word at index 0 and a leading space, ahead of the
											// checker's suggestions.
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
												// A null sentence entry ends the callback without
												// merging or showing suggestions.
												if (ss == null)
													return;
												int n = ss.getSuggestionsCount();
												for (int j=0;j<n;j++) {
												}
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
						if (mScs != null) {
							String thisText = suggestionWord.toString();
							if (suggestionWord.length() > 0) {
								// API 16 and up asks for sentence suggestions, older versions for
								// word suggestions, at most 15 either way.
								if (Build.VERSION.SDK_INT>=16) // Build.VERSION_CODES.JELLY_BEAN is 16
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
							// When no session can be created for one of these languages, the
							// default dictionary is switched off both here and in the stored
							// preference, so later calls use FKDict.
							mDefaultDictionary = false;
							SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
							SharedPreferences.Editor spe = sp.edit();
							spe.putBoolean("default_dic", false);
							spe.commit();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (FKDict != null && mPredictionOn) {
					// a non-letter right before the cursor is appended to the forming word
					Character prevChar = null;
					String suggCnt = null;
					if (etextLocalText.length()>0 && selStart>0 && selStart<=etextLocalText.length()) {
						if (!isAlphabet(etextLocalText.charAt(selStart-1))) {
							prevChar = etextLocalText.charAt(selStart-1);
							suggCnt = getFormingWord(etextLocalText, selStart-1);
							suggCnt += prevChar;
						}
						else {
							suggCnt = getFormingWord(etextLocalText, selStart);
						}
					}
					else {
						suggCnt = getFormingWord(etextLocalText, selStart);
					}
					// Only at the start of a sentence is the word lower-cased, so capitalization
					// there does not affect the length check.
					String checkedWord = beginOfSentence(etextLocalText, selStart) ? suggCnt.toLowerCase() : suggCnt;
					List<FKSuggestion> suggestions;
					// Single letters do not query the dictionary, and the query takes the last two
					// forming words rather than checkedWord.
					if (checkedWord.length() > 1) 
						suggestions = FKDict.getSuggestions(get2FormingWords(etextLocalText, selStart));
					else
						suggestions = null;
					// After a non-letter only that character is passed as the typed text.
					if (prevChar != null)
						handleFKGetSuggestions(suggestions, prevChar.toString(), FKDict.getPriorityLanguage());
					else
						handleFKGetSuggestions(suggestions, suggCnt, FKDict.getPriorityLanguage());
					mergeSuggestions();
					setSuggestions(suggestionsList,suggestionType, true, true);
				}
			} else {
				cleareCandidate();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setSuggestions(List<String> suggestions, List<Integer> priorities, boolean completions,
		boolean typedWordValid) {
		if (suggestions != null && suggestions.size() > 0) {
			setCandidatesViewShown(true);
		} else if (isExtractViewShown()) {
			setCandidatesViewShown(true);
		}
		if (mCandidateView != null && priorities != null) {
			// When autocorrect is off for this word, the first suggestion after the typed word at
			// index 0 gets priority 1.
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
		
		// The final visibility depends only on the candidate strip or completions, whatever was
		// decided above.
		setCandidatesViewShown(isCandidateStripVisible() || mCompletionOn);
	}

	private void handleBackspace() {
		try {
			candidateWord.delChar();
			String text = getText();
			// A non-letter or space before the cursor, or a cursor at the start, ends the
			// autocorrect word.
			if (text.length() > 0 && cursorPosition <= text.length() && cursorPosition > 0) {
				if (!isAlphabet(text.charAt(cursorPosition - 1)) || text.charAt(cursorPosition - 1) == ' ') {
					autoCorrWrd = "";
				}
			} else if (cursorPosition == 0) {
				autoCorrWrd = "";
			}
			// Kept before the decrement so the previous position stays available.
			cursorPositionLast = cursorPosition;
			// After this decrement, cursorPosition indexes the character being removed, so the
			// branches below read it with charAt(cursorPosition) rather than cursorPosition - 1.
			if (cursorPosition > 0) {
				cursorPosition--;
			}
			int composingLength = mComposing.length();
			// With more than one composing character, the last one is dropped, the rest is re-set
			// as composing text, and the buffer is then emptied.
			if (composingLength > 1) {
				int lastIndex = composingLength - 1;
				if (mComposing.charAt(lastIndex) > '\0') {
					deletions.push(Character.toString(mComposing.charAt(lastIndex)));
				}
				mComposing.delete(lastIndex, composingLength);
				if (mComposing.length() > 0) {
					suggestionWord.append(mComposing);
				}
				getCurrentInputConnection().setComposingText(mComposing, 1);
				mComposing.delete(0, mComposing.length());
			} else if (composingLength > 0) {
				if (mComposing.charAt(0) > '\0') {
					deletions.push(Character.toString(mComposing.charAt(0)));
				}
				mComposing.setLength(0);
				getCurrentInputConnection().commitText("", 0);
				if (suggestionWord.length() > 0) {
					suggestionWord.delete(suggestionWord.length() - 1, suggestionWord.length());
				}
			} else {
				// a surrogate pair is deleted with one extra delete
				if (text.length() > 1 && cursorPosition > 0 && cursorPosition < text.length()
						&& text.charAt(cursorPosition - 1) >= '\ud800' && text.charAt(cursorPosition - 1) <= '\udbff'
						&& text.charAt(cursorPosition) >= '\udc00' && text.charAt(cursorPosition) <= '\udfff') {
					// Only the high surrogate is recorded; the second delete below removes the low
					// one.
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
			// Empty text clears the candidates; otherwise they are refreshed at the new cursor
			// position.
			if (text.length() <= 0) {
				cleareCandidate();
				cursorPositionLast = cursorPosition;
			} else {
				callSuggestions(text, 0, cursorPosition);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (Build.VERSION.SDK_INT >= 14 && mDefaultDictionary) {
				// One character is trimmed from the spell checker's word on every backspace.
				if (suggestionWord.length() > 0) {
					if (suggestionWord.length() % 2 == 0 && suggestionWord.length() > 0) {
						suggestionWord.deleteCharAt(suggestionWord.length() - 1);
					} else {
						suggestionWord.deleteCharAt(suggestionWord.length() - 1);
					}
				}
				if (suggestionWord.length() <= 0) {
					cleareCandidate();
				}
			} else {
				etText = getText();
				if (etText.length() > 0) {
					// Candidates are cleared unless a space occurs somewhere after the first
					// character.
					if (etText.lastIndexOf(' ') <= 0) {
						cleareCandidate();
					} else {
						callSuggestions(etText, 0, cursorPosition);
					}
				} else {
					cleareCandidate();
				}
			}
			if (LatinKeyboardView.popUpTextEntryScheme) {
				LatinKeyboardView.popUpTextEntryScheme = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleShift() {
		// Nothing changes until every keyboard view exists.
		for (int i = 0; i < inputViewIds.length; i++) {
			if (mInputKeyboardView[i] == null) {
				return;
			}
		}
		Keyboard currentKeyboard = mInputKeyboardView[0].getKeyboard();
		// Caps-characters mode locks upper case, and caps-words mode shifts without the lock.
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
			// The letter keyboard chosen by mCapsLock only gets its shift flag set; all views end
			// on the plain symbols keyboard.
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

	/**
	 * Toggles the lock: letters go to upper case and back to plain, and the symbol keyboards
	 * alternate while mCapsLock follows.
	 */
	private void handleCapsLock() {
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

	/**
	 * Picks between two candidate code points using weights from ResourceParserActivity.keyMaps
	 * and falls back to unicode1 on any missing, empty or unparsable data.
	 */
	private static int determineMoreFrequentCharacter(int unicode1, int unicode2, String curString) {
		Map map = ResourceParserActivity.keyMaps;
		if (unicode1<1 || unicode2<1 || curString.length()<1 || map == null) return unicode1;

		char nativeCode1 = new String(Character.toChars(unicode1)).toLowerCase(Locale.getDefault()).charAt(0);
		char nativeCode2 = new String(Character.toChars(unicode2)).toLowerCase(Locale.getDefault()).charAt(0);

		String lastChar = curString.toLowerCase().substring(curString.length()-1, curString.length());

		// Weights are looked up by the previous character plus the lower-cased candidate; when
		// that pair is missing, the key with a space as the previous character is tried.
		ArrayList<String> notePad1 = (ArrayList<String>)map.get("--" + lastChar.substring(0,1)  + (char)nativeCode1);
		ArrayList<String> notePad2 = (ArrayList<String>)map.get("--" + lastChar.substring(0,1) + (char)nativeCode2);
		if (notePad1==null) {
			notePad1 = (ArrayList<String>)map.get("-- " + (char)nativeCode1);
			if (notePad1==null) return unicode1;
		}

		if (notePad2==null) {
			notePad2 = (ArrayList<String>)map.get("-- " + (char)nativeCode2);
			if (notePad2 == null) return unicode1;
		}

		// Index 1 of each entry holds the weight as text.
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
			// A combined weight below 0.01, or a first weight at least as large, keeps unicode1.
			if (Math.abs(val1)+Math.abs(val2)<0.01 || Math.abs(val1)>=Math.abs(val2)) return unicode1; 
			else {
				// The second code wins only when its weight is larger and differs by more than a
				// quarter of the combined weight: 0.2 against 0.4 gives 0.2/0.6 = 0.33 and picks
				// unicode2, while 0.3 against 0.4 gives 0.1/0.7 = 0.14 and keeps unicode1.
				if (Math.abs(val1-val2)/(Math.abs(val1)+Math.abs(val2)) <= 0.25) return unicode1;
				else {  // ratio>0.25
					// The result follows the case of unicode1: if unicode1 is already lower case,
					// unicode2 is returned as given, otherwise it is upper-cased.
					if (unicode1==nativeCode1) return unicode2;
					else return new String(Character.toChars(unicode2)).toUpperCase(Locale.getDefault()).charAt(0);
				}
			}
		}

	}
}
