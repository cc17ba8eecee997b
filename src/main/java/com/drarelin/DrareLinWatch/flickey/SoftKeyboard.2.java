package com.drarelin.DrareLinWatch.flickey;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarelin.DrareLinWatch.R;
import com.drarelin.DrareLinWatch.flickey.FKDict.FKDictionary;
import com.drarelin.DrareLinWatch.flickey.voice.VoiceInput;
import com.drarelin.DrareLinWatch.util.DataBase;
import com.google.android.voiceime.VoiceRecognitionTrigger;
import com.vdurmont.emoji.EmojiParser;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;

public class SoftKeyboard extends InputMethodService implements
		KeyboardView.OnKeyboardActionListener, VoiceInput.UiListener,
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * These stay 0 until assigned. A zero scaledDensity reduces every swipe threshold in the send
	 * button handler to zero.
	 */
	public static int screenWidth = 0;
	public static float scaledDensity = 0;

	static boolean offerSwitchingToNextIME = false;
	public static boolean sendActionDownToLKV = false;
	public static boolean scrolledDown = false;
	public static boolean Smartwatch = false;
	public static boolean Round = false;
	public static boolean round_1_3 = false;
	public static boolean isLargeScreen = false;
	VoiceRecognitionTrigger mVoiceRecognitionTrigger;

	private LatinKeyboard mCurKeyboard;

	CandidateWord candidateWord;
	SharedPreferences prefs;

	private Deque<String> deletions;

	public static StringBuilder mComposing = new StringBuilder();

	public static StringBuilder suggestionWord = new StringBuilder();

	private boolean mPredictionOn;
	private boolean mCompletionOn;
	private boolean mAutoCapFirstWord;

	public static int keyLayout;
	private static LatinKeyboard mEmojiKeyboard, mEmojiKeyboardUpperCase,
			mEmojiShiftedKeyboard;
	public static LatinKeyboard mSymbolsKeyboard, mSymbolsKeyboardUpperCase,
			mSymbolsShiftedKeyboard;
	private LatinKeyboard mQwertyKeyboard;
	private LatinKeyboard mQwertyKeyboardUpperCase;
	private LatinKeyboard mQwertyKeyboardShiftedCase;

	private View mFullscreenView;
	private View mExtractEditText;

	private static HashMap<String, String> replacedWordList = new HashMap<>();

	FKDictionary FKDict;
	/**
	 * Two language slots. onStartInput expects the slot at curLanguage to be non-null.
	 */
	public static StringBuilder[] Languages = new StringBuilder[2];
	public static int curLanguage;

	private static Boolean doNotStart = false;

	static CharSequence alphaKey1, alphaKey2, alphaKey3;
	static int[] alphaKey4, alphaKey5, alphaKey6, numKey1, numKey2, numKey3,
			numKey4, numKey5, numKey6, emojiKey1, emojiKey2, emojiKey3;

	public KeyboardView mInputView;
	private LinearLayout mCurrentInputView;
	public KeyboardView[] mInputKeyboardView;

	public int[] inputViewIds;

	private static int numOfTaps;
	private static int cursorPosition, cursorPositionLast;

	public CandidateView mCandidateView;
	public CandidateView mCandidateView1;
	private static MotionEvent actionDownME;
	private static SoftKeyboard mInstance;
	private int mLastDisplayWidth;
	Button sendMsg;

	private void loadKeys() {
		// The preference is stored as a string, and a non-numeric value makes Integer.valueOf
		// throw.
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
			if (keyLayout == 1 && letters1.length() > 8
					&& letters2.length() > 8 && letters3.length() > 8) {
				if (letters1.charAt(0) == 'e' && letters1.charAt(8) == 's') {
					alphaKey1 = "s" + letters1.subSequence(1, 8) + "e";
				}
				if (letters2.charAt(0) == 't' && letters2.charAt(2) == 'g') {
					alphaKey2 = "g" + letters2.subSequence(1, 2) + "t"
							+ letters2.subSequence(3, 9);
				}
				if (letters3.charAt(0) == 'i' && letters3.charAt(2) == 'k') {
					alphaKey3 = "k" + letters3.subSequence(1, 2) + "i"
							+ letters3.subSequence(3, 9);
				}
			}
		}
		alphaKey4 = getResources().getIntArray(R.array.alphaKey4);
		alphaKey5 = getResources().getIntArray(R.array.alphaKey5);
		alphaKey6 = getResources().getIntArray(R.array.alphaKey6);
		numKey1 = getResources().getIntArray(R.array.numKey1);
		numKey2 = getResources().getIntArray(R.array.numKey2);
		numKey3 = getResources().getIntArray(R.array.numKey3);
		numKey4 = getResources().getIntArray(R.array.numKey4);
		numKey5 = getResources().getIntArray(R.array.numKey5);
		numKey6 = getResources().getIntArray(R.array.numKey6);

		emojiKey1 = new int[9];
		String[] emojis1 = getResources().getString(R.string.emoji_for_1)
				.split(",");
		// Each emoji string must split into at least nine comma-separated entries, and none may be
		// empty, or indexing and codePointAt throw. Only the first code point of each entry is
		// kept.
		for (int i = 0; i < 9; i++) {
			String emoji = emojis1[i];
			// A single space entry is left as is; only entries with text and a trailing space are
			// trimmed.
			if (emoji.length() > 1 && emoji.endsWith(" ")
					&& !emoji.startsWith(" ")) {
				emoji = emoji.trim();
			}
			emojiKey1[i] = EmojiParser.parseToUnicode(emoji).codePointAt(0);
		}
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
		int size = getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		// Math.round makes the width test compare whole inches, so 4.4 in counts as 4 and fails
		// while 4.5 in counts as 5 and passes. The configuration must also report large or xlarge.
		if (!(Math.round(metrics.widthPixels / metrics.xdpi) >= 4.5 && (size == Configuration.SCREENLAYOUT_SIZE_LARGE || size == Configuration.SCREENLAYOUT_SIZE_XLARGE)))
			isLargeScreen = false;
		else
			isLargeScreen = true;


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
			// Round watches flagged round_1_3 use the rectangular watch layouts.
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

			if (Round) {
				if (round_1_3) {
					layoutId = R.layout.main_fk_edit_text_round_1_3;
				} else {
					layoutId = R.layout.main_fk_edit_text_round;
				}
			} else if (round_1_3) {
				layoutId = R.layout.main_fk_edit_text_1_3;
			}

			// The flag is cleared only after it has picked the layout, so a non-round device gets
			// the 1_3 layout on this call and the plain one on later calls.
			if (!Round)
				round_1_3 = false;

			mFullscreenView = getLayoutInflater().inflate(layoutId, null);

			if (mFullscreenView != null) {
				mExtractEditText = mFullscreenView
						.findViewById(R.id.inputExtractEditText);
				// The framework looks up the extract editor by android.R.id.inputExtractEditText,
				// so the custom view takes that id. Returning null falls back to the default
				// extract view.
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
		return null;
	}

	@Override
	public View onCreateInputView() {

		if (doNotStart)
			return null;

		// mInputKeyboardView must be allocated with room for every id, two on large screens,
		// before the first call.
		for (int i = 0; i < inputViewIds.length; i++) {
			if (mInputKeyboardView[i] != null)
				mInputKeyboardView[i].closing();
		}

		// On a watch the keyboard view already lives inside the fullscreen extract layout, so it
		// is reused rather than inflated.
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

		for (int i = 0; i < inputViewIds.length; i++) {

			if (isLargeScreen) {
				mInputView = (LatinKeyboardView) mCurrentInputView
						.findViewById(inputViewIds[i]);
			}
			mInputView.setOnKeyboardActionListener(this);
			mInputView.setKeyboard(mQwertyKeyboard);
			mInputKeyboardView[i] = mInputView;
		}

		// The keyboard is shown through the extract view on a watch, so no separate input view is
		// returned.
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

	View wordBar;
	private int initX;
	private int initY;
	Button voiceCmd;
	public TextView tradeMark;
	private boolean isTradeMarkVisible;
	private View.OnClickListener sendMsgClickListener;

	@Override
	public View onCreateCandidatesView() {

		if (doNotStart)
			return null;

		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// On a watch the word bar from the extract layout is reused; it is inflated only if none
		// exists yet.
		if (Smartwatch && wordBar == null) {
			wordBar = inflater.inflate(R.layout.wordbar_aw, null);
		} else if (!Smartwatch) {
			wordBar = inflater.inflate(R.layout.wordbar, null);
		}
		LinearLayout layout = (LinearLayout) wordBar.findViewById(R.id.words);
		voiceCmd = (Button) wordBar.findViewById(R.id.voiceword);
		voiceCmd = voiceCmd;
		sendMsg = (Button) wordBar.findViewById(R.id.sendMsg);
		tradeMark = (TextView) wordBar.findViewById(R.id.tradeMark);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			tradeMark.setTextColor(getApplicationContext().getResources()
					.getColor(R.color.candidate_white));
		} else {
			tradeMark.setTextColor(getResources().getColor(
					R.color.candidate_white));
		}
		tradeMark.setText(getResources().getString(R.string.trade_mark));


		if (voiceCmd != null) {
			if (mVoiceRecognitionTrigger.isInstalled()) {
				voiceCmd.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mVoiceRecognitionTrigger.startVoiceRecognition(Languages[curLanguage].toString()
								);
					}
				});
				voiceCmd.setVisibility(View.VISIBLE);
			} else {
				voiceCmd.setVisibility(View.GONE);
			}
		}

			if (Smartwatch && sendMsg != null) {
				sendMsg.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent me) {
						int action = me.getAction() & MotionEvent.ACTION_MASK;
						int X = (int) me.getX();
						int Y = (int) me.getY();
						if (action == MotionEvent.ACTION_DOWN) {
							scrolledDown = false;
							actionDownME = me;
							sendActionDownToLKV = true;

							initX = X;
							initY = Y;

						} else if (action == MotionEvent.ACTION_MOVE
								|| action == MotionEvent.ACTION_UP) {
							int deltaX = (X - initX);
							int deltaY = (Y - initY);
							if (sendActionDownToLKV) {
								int minDeltaX = 20;
								// A move counts as a horizontal swipe when the vertical change is
								// at most 0.42 of the horizontal one and the horizontal change
								// passes 20 scaled pixels (40 px at density 2). Nothing is then
								// forwarded to the keyboard.
								if (Math.abs(deltaY) <= Math.abs(deltaX) * 0.42
										&& Math.abs(deltaX) > minDeltaX
												* scaledDensity) {
									sendActionDownToLKV = false;

									scrolledDown = false;
								}
							}
							if (sendActionDownToLKV) {
								// A mainly downward drag of more than 10 scaled pixels hands the
								// gesture over to the keyboard view.
								if (Math.abs(deltaY) > deltaX * 0.42
										&& deltaY > 10 * scaledDensity) {
									scrolledDown = true;
								}
							}
							if (scrolledDown) {
								// Touch coordinates are relative to the button, so adding its left
								// edge moves them into the keyboard view's space. The stored
								// ACTION_DOWN is replayed once before the first forwarded event so
								// the keyboard sees a full gesture.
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
							if (sendActionDownToLKV == false
									&& scrolledDown == false) {
								// A release more than 20 scaled pixels left of the press, in the
								// top three quarters of the button, sends the message. This only
								// happens if the gesture was never handed to the keyboard.
								if (deltaX < -20 * scaledDensity
										&& Y < v.getHeight() * 3.0 / 4.0) {
									sendMsgClickListener.onClick(v);
								}
							}
							actionDownME = null;
							sendActionDownToLKV = false;
							scrolledDown = false;

							// A value of -1 marks that no gesture is in progress.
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
		}
		// The watch word bar is already part of the extract layout, so no candidates view is
		// returned for it.
		if (Smartwatch)
			return null;
		else {
			return wordBar;
		}
	}

	@Override
	public boolean onEvaluateFullscreenMode() {
		// Watches always run fullscreen so the extract view, which holds the keyboard, is
		// displayed.
		if (Smartwatch)
			return true;
		else
			return false;
	}

	@Override
	public boolean onEvaluateInputViewShown() {
		super.onEvaluateInputViewShown();
		// The input view is always shown, whatever the base class decides.
		return true;
	}

	public boolean isLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	@Override
	public void onStartInput(EditorInfo attribute, boolean restarting) {

		// shouldOfferSwitchingToNextInputMethod exists from API 19. mInstance must already be set
		// here.
		if (Build.VERSION.SDK_INT >= 19) {
			IBinder token = mInstance.getWindow().getWindow().getAttributes().token;
			InputMethodManager manager = ((InputMethodManager)getApplicationContext().
					getSystemService(Context.INPUT_METHOD_SERVICE));
			offerSwitchingToNextIME = manager.shouldOfferSwitchingToNextInputMethod(token);
		} else {
			offerSwitchingToNextIME = false;
		}
		SharedPreferences.Editor ed = prefs.edit();
		// Hebrew has no letter case, so auto-capitalisation is turned off. Both "iw" and "he" are
		// checked because Java may report Hebrew under either code.
		if (Languages[curLanguage].toString().toLowerCase().startsWith("iw")
				|| Languages[curLanguage].toString().toLowerCase().startsWith("he")) {
			mAutoCapFirstWord = Boolean.FALSE;
			ed.putBoolean("auto_cap_first_word", false);
			ed.commit();
		} else {
			ed.putBoolean("auto_cap_first_word", true);
			ed.commit();
		}

		candidateWord = new CandidateWord();
		candidateWord.init();
		numOfTaps = 0;

		deletions = new ArrayDeque<String>();

		// Index 1 is loaded before index 0, so the primary language is loaded last.
		for (int i = 1; i >= 0; i--) {
			if (Languages[i] != null) {
				FKDict.LoadFKLanguage(Languages[i].toString(), i);
			}
		}
		super.onStartInput(attribute, restarting);
		doNotStart = false;

		// Replacements are read only while the list is empty. It is capped at ten entries, rows
		// with an empty key are skipped, and column 1 maps to column 2. onFinishInput empties the
		// list, so each input session reloads it.
		if (replacedWordList.size() <= 0) {
			Cursor cur = null;
			try {
				DataBase db = new DataBase(this);
				db.open();
				cur = db.fetchAll("replaced_word", 0);
				if (cur != null && cur.getCount() > 0) {
					cur.moveToFirst();
					do {
						if (cur.getString(1).length() > 0
								&& replacedWordList.size() < 10)
							replacedWordList.put(cur.getString(1),
									cur.getString(2));
					} while (cur.moveToNext());
				}
				cur.close();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void setCandidatesViewShownInternal(boolean shown,
			boolean needsInputViewShown) {
		if (onEvaluateInputViewShown()) {
			// Or if it's not okay to hide the candidates view when the input
			// view is hidden
			// and needsInputViewShown is true
			shown = shown
					&& (mInputView != null && (!needsInputViewShown || mInputView
							.isShown()));
			super.setCandidatesViewShown(shown);
		}
	}

	@Override
	public void setCandidatesViewShown(boolean shown) {
		setCandidatesViewShownInternal(shown, true);
	}

	@Override
	public void onFinishInputView(boolean finishingInput) {
		super.onFinishInputView(finishingInput);

		cursorPositionLast = cursorPosition;

		mPredictionOn = false;

		cleareCandidate();

		// Every time the input view closes, the next view starts in the first language.
		curLanguage = 0;

	}

	@Override
	public void onFinishInput() {

		super.onFinishInput();
		candidateWord.clear();
		deletions.clear();

		isTradeMarkVisible = false;
		mComposing.setLength(0);
		suggestionWord.setLength(0);
		mPredictionOn = false;
		cleareCandidate();
		updateCandidates();
		hideCandidate();
		setCandidatesViewShownInternal(
				isCandidateStripVisible() || mCompletionOn, false);
		mCurKeyboard = mQwertyKeyboard;

		for (int i = 0; i < inputViewIds.length; i++) {
			if (mInputKeyboardView[i] != null)
				mInputKeyboardView[i].closing();
		}


		replacedWordList.clear();
	}
}
