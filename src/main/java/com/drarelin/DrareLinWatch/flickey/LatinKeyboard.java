package com.drarelin.DrareLinWatch.flickey;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

import com.drarelin.DrareLinWatch.R;

/**
 * A keyboard whose keys carry nine comma-separated slot labels, drawn by FancyLabelDraw.
 */
public class LatinKeyboard extends Keyboard {

	private LatinKey mEnterKey;
	private int mEnterSlot;

	public LatinKeyboard(Context context, int xmlLayoutResId) {
		super(context, xmlLayoutResId);
	}

	@Override
	protected Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
		LatinKey key = new LatinKey(res, parent, x, y, parser);
		if (key.fancyLabel != null) {
			String[] slots = key.fancyLabel.toString().split(",", -1);
			for (int i = 0; i < slots.length; i++) {
				if (slots[i].equalsIgnoreCase("return")) {
					mEnterKey = key;
					mEnterSlot = i;
				}
			}
		}
		return key;
	}

	/**
	 * Puts the word for the field's action in the slot that carries Enter; FancyLabelDraw turns
	 * "return" into the send or search icon itself.
	 */
	void setImeOptions(Resources res, int options) {
		if (mEnterKey == null) {
			return;
		}
		String word;
		switch (options & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
			case EditorInfo.IME_ACTION_GO:
				word = res.getString(R.string.label_go_key);
				break;
			case EditorInfo.IME_ACTION_NEXT:
				word = res.getString(R.string.label_next_key);
				break;
			default:
				word = "return";
				break;
		}
		String[] slots = mEnterKey.fancyLabel.toString().split(",", -1);
		slots[mEnterSlot] = word;
		mEnterKey.fancyLabel = String.join(",", slots);
	}

	static class LatinKey extends Keyboard.Key {

		/** The key's nine slot labels, comma-separated, in slot order. */
		CharSequence fancyLabel;

		public LatinKey(Resources res, Keyboard.Row parent, int x, int y, XmlResourceParser parser) {
			super(res, parent, x, y, parser);
			fancyLabel = label;
			if (label != null) {
				label = null;
				icon = new FancyLabelDraw(this, res);
			}
		}
	}
}
