/*
 * Draws one keyboard key whose label lists up to nine comma-separated entries, placing each entry
 * in a cell of a three-by-three grid over the key: slot 0 in the centre, 7, 2 and 8 along the top,
 * 1 and 3 at middle left and right, and 6, 4 and 5 along the bottom. draw splits the label and,
 * for key layout 1, swaps some letters. drawKeyboard then chooses an icon map for the watch mode
 * and theme and walks the slots in a fixed order. For each slot, getLetter turns keywords into
 * icon names, and the entry is drawn either as a bitmap decoded from a drawable resource or as
 * text through one static Paint. Theme, layout, watch shape, search mode, IME action and cursor
 * position are read from SoftKeyboard static fields on every draw, so the next redraw reflects any
 * change to them.
 */
package com.drarelin.DrareLinWatch.flickey;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;

import com.drarelin.DrareLinWatch.R;
import com.vdurmont.emoji.EmojiParser;

import java.util.HashMap;
import java.util.Map;

public class FancyLabelDraw extends Drawable {
	/**
	 * Shared by every instance, so drawing one key changes the paint for all of them; drawKeyboard
	 * therefore sets text size, colour, typeface and alignment at the start of each call.
	 */
	static Paint mPaint;	
	private int drawable;
	private Bitmap iconBitmap;
	/**
	 * Icon name to drawable id for phones with the default themes; the keys are the names
	 * getLetter returns or the label holds, and drawKeyboard rewrites the shift and caps entries
	 * on every draw.
	 */
	static Map<String,Integer> icons1 = new HashMap<String,Integer>();
	/**
	 * Grey icon set, chosen on phones when keyTheme is 7; drawKeyboard never rewrites it.
	 */
	static Map<String,Integer> icons2;
	/**
	 * Watch icon set for themes other than 7; its shift and caps entries are rewritten per theme
	 * on each draw.
	 */
	static Map<String,Integer> icons1AW;
	/**
	 * Watch icon set for theme 7; drawKeyboard never rewrites it.
	 */
	static Map<String,Integer> icons2AW;
	/**
	 * The map selected by the latest drawKeyboard call; every icon lookup later in that call reads
	 * from it.
	 */
	static Map<String,Integer> icons;
	int width;
	int height;
	static float horizontalPadding = 0.9f;
	static float verticalPadding = 0.9f;
	/**
	 * Scratch rectangle filled by onBoundsChange and overwritten by each getTextBounds call; draw
	 * positions come from the key's width and height, not from this rectangle.
	 */
	Rect bounds;
	/**
	 * One-element holder for the entry of the slot currently being drawn; it is static, so all
	 * instances share it.
	 */
	static String[] letter;
	/**
	 * Entries from splitting the label on commas, replaced on each draw; index n is grid slot n.
	 */
	String[] letters = new String[9];
	/**
	 * Multiplier for every pixel offset in drawKeyboard, re-read from SoftKeyboard.scaledDensity
	 * at the start of each drawKeyboard call so that offsets follow the current text density.
	 */
	private float scaleFactor;
	private float densityDisplay;
	private Resources res;
	
	LatinKeyboard.LatinKey key;
	static {		
		// Every name a drawing branch looks up must be present in the selected map, because the
		// Integer value is unboxed into an int resource id before decoding.
		icons1.put("shift", R.drawable.mdkeyboard_shift_key);
		icons1.put("selectedshift", R.drawable.mdkeyboard_selected_shift_key);
		icons1.put("shiftcaps", R.drawable.mdkeyboard_shift_caps_key);
		icons1.put("backspacekey", R.drawable.mdkeyboard_backspace_key);
		icons1.put("backspaceword", R.drawable.mdkeyboard_backspace_key_word); 
		icons1.put("caps", R.drawable.mdkeyboard_caps_key1);
		icons1.put("capsactive", R.drawable.mdkeyboard_selected_caps_key);
		icons1.put("space", R.drawable.mdkeyboard_space_key);  //space
		icons1.put("return", R.drawable.mdkeyboard_return_key);  //return key
		icons1.put("magnifyglass", R.drawable.sym_keyboard_search);
		icons1.put("endsentence", R.drawable.mdkeyboard_end_sentence_key);  //end sentence
		icons1.put("redo", R.drawable.mdkeyboard_redo);	
		icons1.put("send", R.drawable.mdkeyboard_action_key_white);
		icons1.put("globe", R.drawable.globe_icon_wht_32x32);  // globe
		icons1.put("smiley", R.drawable.emoji_icon_wht_48x48);  // smiley
		
		icons2 = new HashMap<String,Integer>();
		icons2.put("shift", R.drawable.mdkeyboard_shift_key_00deeb); //shift key
		icons2.put("selectedshift", R.drawable.mdkeyboard_shift_key_caps_blu); //caps shift key
		icons2.put("shiftcaps", R.drawable.mdkeyboard_caps_key_blue_cyan); //shift caps key
		icons2.put("backspacekey", R.drawable.mdkeyboard_backspace_key_gry);
		icons2.put("backspaceword", R.drawable.mdkeyboard_backspace_key_word_gry); 
		icons2.put("caps", R.drawable.mdkeyboard_caps_key_00deeb);
		icons2.put("capsactive", R.drawable.mdkeyboard_selected_caps_key);
		icons2.put("space", R.drawable.mdkeyboard_space_key_gry);  //space
		icons2.put("return", R.drawable.mdkeyboard_return_key_gry);  //return key
		icons2.put("magnifyglass", R.drawable.sym_keyboard_search_gry);
		icons2.put("endsentence", R.drawable.mdkeyboard_end_sentence_key_gry);  //end sentence
		icons2.put("redo", R.drawable.mdkeyboard_redo_ltgry);		
		icons2.put("send", R.drawable.mdkeyboard_action_key_grey);
		icons2.put("globe", R.drawable.globe_icon_gry_32x32);  // globe
		icons2.put("smiley", R.drawable.emoji_icon_gry_48x48);  // smiley
		
		icons1AW = new HashMap<String,Integer>();
		icons1AW.put("shift", R.drawable.mdkeyboard_shift_key_cyan_aw);
		icons1AW.put("selectedshift", R.drawable.mdkeyboard_selected_shift_key_aw);
		icons1AW.put("shiftcaps", R.drawable.mdkeyboard_caps_key_blue_yel_aw);
		icons1AW.put("backspacekey", R.drawable.mdkeyboard_backspace_key_aw);
		icons1AW.put("backspaceword", R.drawable.mdkeyboard_backspace_key_word_aw); 
		icons1AW.put("caps", R.drawable.mdkeyboard_caps_key_cyan_aw);
		icons1AW.put("capsactive", R.drawable.mdkeyboard_selected_caps_key_aw);
		icons1AW.put("space", R.drawable.mdkeyboard_space_key_aw);  //space
		icons1AW.put("return", R.drawable.mdkeyboard_return_key_aw);  //return key
		icons1AW.put("magnifyglass", R.drawable.sym_keyboard_search_aw);
		icons1AW.put("endsentence", R.drawable.mdkeyboard_end_sentence_key_aw);  //end sentence
		icons1AW.put("redo", R.drawable.mdkeyboard_redo_white_aw_24x24);	
		icons1AW.put("send", R.drawable.mdkeyboard_action_key_white_aw);
		icons1AW.put("globe", R.drawable.globe_icon_wht_aw);  // globe
		icons1AW.put("smiley", R.drawable.emoji_icon_wht_aw);  // smiley
		
		icons2AW = new HashMap<String,Integer>();
		icons2AW.put("shift", R.drawable.mdkeyboard_shift_key_cyan_aw); //shift key
		icons2AW.put("selectedshift", R.drawable.mdkeyboard_selected_shift_key_aw); //caps shift key
		icons2AW.put("shiftcaps", R.drawable.mdkeyboard_caps_key_blue_cyan_aw); //shift caps key
		icons2AW.put("backspacekey", R.drawable.mdkeyboard_backspace_key_gry_aw);
		icons2AW.put("backspaceword", R.drawable.mdkeyboard_backspace_key_word_gry_aw); 
		icons2AW.put("caps", R.drawable.mdkeyboard_caps_key_cyan_aw);
		icons2AW.put("capsactive", R.drawable.mdkeyboard_selected_caps_key_aw);
		icons2AW.put("space", R.drawable.mdkeyboard_space_key_gry_aw);  //space
		icons2AW.put("return", R.drawable.mdkeyboard_return_key_gry_aw);  //return key
		icons2AW.put("magnifyglass", R.drawable.sym_keyboard_search_gry_aw);
		icons2AW.put("endsentence", R.drawable.mdkeyboard_end_sentence_key_gry_aw);  //end sentence
		icons2AW.put("redo", R.drawable.mdkeyboard_redo_gry_aw24_24);	
		icons2AW.put("send", R.drawable.mdkeyboard_action_key_grey_aw);
		icons2AW.put("globe", R.drawable.globe_icon_gry_aw);  // globe
		icons2AW.put("smiley", R.drawable.emoji_icon_gry_aw);  // smiley
		
		letter = new String[1];
		
		// Anti-aliasing smooths both the text glyphs and the bitmaps drawn through this paint.
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
	}
	/**
	 * Only stores its inputs; the densities are copied now, but scaleFactor is refreshed at each
	 * draw while densityDisplay keeps the value it had at construction.
	 */
	public FancyLabelDraw(LatinKeyboard.LatinKey key, Resources res) {
		
		this.key = key;

		bounds = new Rect();
		scaleFactor = SoftKeyboard.scaledDensity;
		densityDisplay = SoftKeyboard.density;
		this.res = res;
	}
	@Override
	public void draw(Canvas canvas) {
		
		// String.split keeps blank middle entries and drops trailing empty ones. For example,
		// "q,w,,e" gives four entries with slot 2 empty, and getLetter's range check turns slots 4
		// to 8 into "".
		letters = key.fancyLabel.toString().split(",");
		// On layout 1, the keys centred on e, t and i trade their centre letter with a corner
		// letter. The e key swaps with slot 8 and the t and i keys swap with slot 2, and both
		// lower and upper case are replaced so the case is kept. For example, an "E" centre with
		// an "S" in slot 8 becomes an "S" centre with an "E" in slot 8.
		if(SoftKeyboard.keyLayout == 1) {
			if (letters[0].equalsIgnoreCase("e")) {
				letters[0] = letters[0].replace("e", "s");
				letters[0] = letters[0].replace("E", "S");
				letters[8] = letters[8].replace("s", "e");
				letters[8] = letters[8].replace("S", "E");
				
			} else {
	    		if (letters[0].equalsIgnoreCase("t")) {
	    			letters[0] = letters[0].replace("t",  "g");
	    			letters[0] = letters[0].replace("T",  "G");
					letters[2] = letters[2].replace("g", "t");
	    			letters[2] = letters[2].replace("G", "T");
	    			
				} else if (letters[0].equalsIgnoreCase("i")) {
						letters[0] = letters[0].replace("i",  "k");
						letters[0] = letters[0].replace("I",  "K");
						letters[2] = letters[2].replace("k", "i");
		    			letters[2] = letters[2].replace("K", "I");	    			
				}
			}
		}				
		// Drawing reads the letters array as just modified, so the swap only affects what is
		// shown.
		drawKeyboard(canvas);
	}
	/**
	 * Maps a slot index to the text or icon name to draw, returning "" for an index outside the
	 * split result.
	 */
	private String getLetter(int position) {
		String theLetter = "";
		if(position >= 0 && position < letters.length) { 
			theLetter = letters[position];
		}
		// A trailing space is trimmed only when the entry does not also start with a space. For
		// example, "x " becomes "x", while a lone " " keeps its length of 1 and is left as it is.
		if(theLetter.length() > 1 && theLetter.endsWith(" ") && !theLetter.startsWith(" ")) {
			theLetter = theLetter.trim();
		}
		// The keyword exists because a literal comma would be taken as the separator when the
		// label is split.
		if (theLetter.equalsIgnoreCase("comma")) theLetter = ",";
		// Search mode takes precedence: a return entry becomes the magnifying-glass icon there,
		// and becomes the send icon only when not searching and the IME action is send.
		if(SoftKeyboard.search && theLetter.equalsIgnoreCase("return")) theLetter = "magnifyglass";
		else if(SoftKeyboard.ime_action == SoftKeyboard.ime_action_send && theLetter.equalsIgnoreCase("return")) theLetter = "send";
		// At cursor position 0 there is no character before the cursor, so when switching to the
		// next IME is offered, the backspace slot shows the globe icon instead.
		if(theLetter.equalsIgnoreCase("backspacekey") && SoftKeyboard.getCursorPosition() == 0) {
			if(SoftKeyboard.offerSwitchingToNextIME()) theLetter = "globe";
		}
		// An entry whose first code point is 0x263a becomes the smiley icon name. Otherwise, an
		// entry of more than two characters wrapped in colons, such as ":smile:", is passed to
		// EmojiParser.parseToUnicode to get emoji characters.
		if(theLetter.length() > 0 && theLetter.codePointAt(0) == 0x263a) { 
			theLetter = "smiley";
		}
		else if (theLetter.length() > 2 && theLetter.startsWith(":") && theLetter.trim().endsWith(":")) { 
			theLetter = EmojiParser.parseToUnicode(theLetter); 
		}
		return theLetter;
	}
	private void drawKeyboard(Canvas canvas) {
		scaleFactor = SoftKeyboard.scaledDensity;
		// The shift and caps entries of the shared static map are rewritten on every draw, because
		// the theme can change between draws and an earlier draw may have left another theme's
		// icons in place.
		if (SoftKeyboard.Smartwatch) {
			if (SoftKeyboard.keyTheme == 6) {
				icons1AW.put("shift", R.drawable.mdkeyboard_shift_key_red_aw);
				icons1AW.put("selectedshift", R.drawable.mdkeyboard_selected_shift_key_red_aw);
				icons1AW.put("shiftcaps", R.drawable.mdkeyboard_caps_key_caps_red_aw);		
				icons1AW.put("caps", R.drawable.mdkeyboard_caps_key_caps_red_aw);
				icons1AW.put("capsactive", R.drawable.mdkeyboard_selected_caps_key_aw);
			} else if (SoftKeyboard.keyTheme == 5) {
				icons1AW.put("shift", R.drawable.mdkeyboard_shift_key_cyan_aw);
				icons1AW.put("selectedshift", R.drawable.mdkeyboard_selected_shift_key_aw);
				icons1AW.put("shiftcaps", R.drawable.mdkeyboard_caps_key_blue_cyan_aw);		
				icons1AW.put("caps", R.drawable.mdkeyboard_caps_key_blue_cyan_aw);
				icons1AW.put("capsactive", R.drawable.mdkeyboard_selected_caps_key_aw);
			} else {
				icons1AW.put("shift", R.drawable.mdkeyboard_shift_key_yellow_aw);
				icons1AW.put("selectedshift", R.drawable.mdkeyboard_selected_shift_key_yel_aw);
				icons1AW.put("shiftcaps", R.drawable.mdkeyboard_sel_caps_key_yel_aw);		
				icons1AW.put("caps", R.drawable.mdkeyboard_caps_key1);
				icons1AW.put("capsactive", R.drawable.mdkeyboard_selected_caps_key);
			}
			// Theme 7 takes the separate grey set untouched; every other theme uses the map just
			// rewritten.
			if (SoftKeyboard.keyTheme == 7) icons = icons2AW;
			else icons = icons1AW;
		} else {
			// Same rewrite for phones: theme 5 gets the cyan shift and caps icons, and all other
			// themes get the default ones.
			if (SoftKeyboard.keyTheme == 5) {
				icons1.put("shift", R.drawable.mdkeyboard_shift_key_caps_cyan);
				icons1.put("selectedshift", R.drawable.mdkeyboard_shift_key_caps_blu);
				icons1.put("shiftcaps", R.drawable.mdkeyboard_caps_key_blue_cyan);		
				icons1.put("caps", R.drawable.mdkeyboard_caps_key_00deeb);
				icons1.put("capsactive", R.drawable.mdkeyboard_selected_caps_key);
			} else {
				icons1.put("shift", R.drawable.mdkeyboard_shift_key);
				icons1.put("selectedshift", R.drawable.mdkeyboard_selected_shift_key);
				icons1.put("shiftcaps", R.drawable.mdkeyboard_shift_caps_key);		
				icons1.put("caps", R.drawable.mdkeyboard_caps_key1);
				icons1.put("capsactive", R.drawable.mdkeyboard_selected_caps_key);
			}
			if (SoftKeyboard.keyTheme == 7) icons = icons2;
			else icons = icons1;
		}

		// Nothing at all is drawn when the key has no fancy label.
		if(key.fancyLabel != null) {
			// The font size starts from the phone dimension, switches to the watch dimension on
			// watches, and is shrunk further on non-round watches. The int cast truncates, so 20
			// becomes 18 (from 18.46).
			int mainlabelfontsize = res.getDimensionPixelSize(R.dimen.font_size);
			if (SoftKeyboard.Smartwatch) mainlabelfontsize = res.getDimensionPixelSize(R.dimen.font_size_sw);
			if(SoftKeyboard.Smartwatch && !SoftKeyboard.Round) mainlabelfontsize = (int)(mainlabelfontsize * 0.9230769230769231d);
							
			mPaint.setTextSize(mainlabelfontsize); 
			int textplaincolor;
			int textPlainDimcolor;
			int textAccentedcolor;
			// Each theme sets three colours: plain, used for long centre labels and for the accent
			// slot; accented, used for the accent slot while the accent is on; and dim, the
			// default for every other text.
			if (SoftKeyboard.keyTheme == 7) {
				textplaincolor = Color.rgb(0, 222, 235);  //label text color cyan
				textAccentedcolor = Color.rgb(29, 122, 218);  //blue
				textPlainDimcolor = Color.GRAY;
			} else if (SoftKeyboard.keyTheme == 5) {
				textplaincolor = Color.rgb(0, 222, 235);  //cyan
				textAccentedcolor = Color.rgb(29, 122, 218);  //blue
				textPlainDimcolor = Color.LTGRAY;
			} else if (SoftKeyboard.keyTheme == 6) {
				textplaincolor = Color.RED;  //red
				textAccentedcolor = Color.rgb(246, 255, 162);  //yellow				
				textPlainDimcolor = Color.LTGRAY;
			} else {
				textplaincolor = Color.rgb(246, 255, 162);  //yellow				
				textAccentedcolor = Color.rgb(29, 122, 218);  //blue
				textPlainDimcolor = Color.LTGRAY;
			}
			mPaint.setColor(textPlainDimcolor);
			mPaint.setTypeface(Typeface.DEFAULT_BOLD);
			// Each icon draw decodes a fresh bitmap, so the bitmap left from the previous draw of
			// this key is recycled first.
			if (iconBitmap != null) iconBitmap.recycle();
			float xShiftPct = 1f;
			float xShiftPx = 0f;
			// On round watches, a slot's x is its grid position times xShiftPct plus xShiftPx. For
			// example, on the delete key with width 100 and scaleFactor 2, the centre slot moves
			// from 50 to 50 × 0.6666667 + 50 ≈ 83.3.
			if(SoftKeyboard.Smartwatch && SoftKeyboard.Round) {
				int code = key.codes[0];
				// round watch faces: shift the labels of some keys horizontally
				switch(code) {
					case Keyboard.KEYCODE_DELETE: xShiftPct = 0.6666667f; xShiftPx = 25.0f * scaleFactor; break;
					case Keyboard.KEYCODE_MODE_CHANGE: xShiftPct = 0.6666667f; xShiftPx = -2.0f * scaleFactor; break;
					case 'i': xShiftPct = .75f; xShiftPx = 5.0f * scaleFactor; break;
					case 'e': xShiftPct = .75f; xShiftPx = 10.0f * scaleFactor; break;
					case '0': xShiftPct = .75f; xShiftPx = 5.0f * scaleFactor; break;
					case '$': xShiftPct = .75f; xShiftPx = 10.0f * scaleFactor; break;
					case '€': xShiftPct = .75f; xShiftPx = 10.0f * scaleFactor; break;
					default: xShiftPct = 1f; xShiftPx = 0f; break;
				}
			} 
			// Slot 7, top left: either the smiley bitmap at a quarter of the width, or text at a
			// fifth of the width and a quarter of the height.
			letter[0] = getLetter(7);
			mPaint.setTextAlign(Paint.Align.CENTER);
			if(letter[0] != null && !letter[0].equals("")) {
				if(letter[0].equalsIgnoreCase("smiley")) {
					drawable = icons.get(letter[0]);
					iconBitmap = BitmapFactory.decodeResource(res, drawable);
					if (SoftKeyboard.Smartwatch) {
						canvas.drawBitmap(iconBitmap, (float)(key.width / 4) * xShiftPct + xShiftPx - iconBitmap.getScaledWidth(canvas) / 2 - 2.0f * scaleFactor, (float)((key.height / 4) - iconBitmap.getScaledHeight(canvas) * 2/3) + 2.0f * scaleFactor + 0, mPaint);
					} else canvas.drawBitmap(iconBitmap, (key.width / 4) - iconBitmap.getScaledWidth(canvas) / 2 - 3 * scaleFactor, (float)(key.height / 4) - iconBitmap.getScaledHeight(canvas) / 2 - (2f * scaleFactor), mPaint);
				} else {
					mPaint.getTextBounds(letter[0], 0, 1, bounds);
					// On watches the smiley character itself is drawn as one char, one scale unit
					// lower than other top-row text.
					if(letter[0].equalsIgnoreCase("\u263a") && SoftKeyboard.Smartwatch) {
						canvas.drawText(letter[0], 0, 1, (key.width / 5) * xShiftPct + xShiftPx - (1.0f * scaleFactor), (float)(key.height / 4) + 1.0f * scaleFactor + 0, mPaint);
					} else canvas.drawText(letter[0], 0, letter[0].length(), (key.width / 5) * xShiftPct + xShiftPx - 1.0f * scaleFactor , (key.height / 4 + 4 * scaleFactor), mPaint);
				}
			}
			// Slot 2, top centre: the three shift states use icons, and every other entry is text.
			letter[0] = getLetter(2);
			if(letter[0] != null && !letter[0].equals("")) {
				if(letter[0].equalsIgnoreCase("shift") || letter[0].equalsIgnoreCase("selectedshift") || letter[0].equalsIgnoreCase("shiftcaps") ) {
					drawable = icons.get(letter[0]);
					iconBitmap = BitmapFactory.decodeResource(res, drawable);
					if (SoftKeyboard.Smartwatch) {
						canvas.drawBitmap(iconBitmap, (float)(key.width / 2) * xShiftPct + xShiftPx + 0f * scaleFactor - iconBitmap.getScaledWidth(canvas) / 2,
								(float)((key.height / 4) - iconBitmap.getScaledHeight(canvas) * 2/3) + 2.0f * scaleFactor + 0, mPaint);
					} else {
						canvas.drawBitmap(iconBitmap, (float)(key.width / 2) + 0f * scaleFactor - iconBitmap.getScaledWidth(canvas) / 2,
							(key.height / 3) - iconBitmap.getScaledHeight(canvas)  - 0f * scaleFactor, mPaint);
					}
				} else { 
					mPaint.getTextBounds(letter[0], 0, 1, bounds);	
					// "@" sits two scale units higher than other text in this slot.
					if(letter[0].equalsIgnoreCase("@")) {
						canvas.drawText(letter[0], 0, 1, (key.width / 2) * xShiftPct + xShiftPx - 0.0f * scaleFactor ,
								(key.height / 4 + 4 * scaleFactor) - 2.0f * scaleFactor, mPaint);
					} else {
						canvas.drawText(letter[0], 0, letter[0].length(), (key.width / 2) * xShiftPct + xShiftPx - 0.0f * scaleFactor ,
								(key.height / 4 + 4 * scaleFactor), mPaint);
					}
				}
			}
			// Slot 8, top right. The endsentence icon is tested before the empty check, which is
			// harmless because getLetter returns "" rather than null for a missing slot.
			letter[0] = getLetter(8);
			if(letter[0].equalsIgnoreCase("endsentence")) {
				drawable = icons.get(letter[0]);
				iconBitmap = BitmapFactory.decodeResource(res, drawable);
				if (SoftKeyboard.Smartwatch) {
					canvas.drawBitmap(iconBitmap, (float)((key.width * 3 / 4)) * xShiftPct + xShiftPx - (float)(iconBitmap.getScaledWidth(canvas) / 3) + 2.0f * scaleFactor,
							(key.height / 4) - iconBitmap.getScaledHeight(canvas) * 2/3 + 1.0f * scaleFactor + 0, mPaint);
				} else { 
					canvas.drawBitmap(iconBitmap, (((key.width * 3 / 4))) * xShiftPct + xShiftPx - iconBitmap.getScaledWidth(canvas) / 2,
							(key.height / 4) - iconBitmap.getScaledHeight(canvas) * 2/3 + 2.0f * scaleFactor + 0, mPaint);
				}
				mPaint.setColor(textPlainDimcolor);
				mPaint.setTextSize(mainlabelfontsize);
			} else if(letter[0] != null && !letter[0].equals("")) {
				// The accentedShift keyword is drawn as the character á, in the accented colour
				// while SoftKeyboard.isAccentOn is set and in the plain colour otherwise.
				if(letter[0].equalsIgnoreCase("accentedShift")) {
					if(SoftKeyboard.isAccentOn) mPaint.setColor(textAccentedcolor);
					else mPaint.setColor(textplaincolor);
					letter[0] = "\u00E1";
					mPaint.getTextBounds(letter[0], 0, 1, bounds);
					canvas.drawText(letter[0], 0, 1, (key.width * 4 / 5) * xShiftPct + xShiftPx + 1.0f * scaleFactor , (key.height / 4 + 2 * scaleFactor), mPaint);
				} else {
					mPaint.setColor(textPlainDimcolor);
					mPaint.getTextBounds(letter[0], 0, 1, bounds);
					canvas.drawText(letter[0], 0, letter[0].length(), (key.width * 4 / 5) * xShiftPct + xShiftPx + 1.0f * scaleFactor, (key.height / 4 + 4 * scaleFactor), mPaint);
				}
				// The colour and size are restored because the paint is shared by the slots drawn
				// after this one.
				mPaint.setColor(textPlainDimcolor);
				mPaint.setTextSize(mainlabelfontsize);
			}
			// Slot 1, middle left: the delete-word icon or text at a fifth of the width and half
			// the height.
			letter[0] = getLetter(1);
			if(letter[0] != null && !letter[0].equals("")) {
				if(letter[0].equalsIgnoreCase("backspaceword")) {
					drawable = icons.get(letter[0]);
					iconBitmap = BitmapFactory.decodeResource(res, drawable);
					if (SoftKeyboard.Smartwatch) {
					canvas.drawBitmap(iconBitmap, (key.width / 4) * xShiftPct + xShiftPx - iconBitmap.getScaledWidth(canvas) / 2 - 0.0f * scaleFactor, (key.height / 2) - iconBitmap.getScaledHeight(canvas) / 2 - (0f * scaleFactor), mPaint);
				} else canvas.drawBitmap(iconBitmap, (key.width / 4) * xShiftPct + xShiftPx - iconBitmap.getScaledWidth(canvas) / 2 - 4 * scaleFactor, (key.height / 2) - iconBitmap.getScaledHeight(canvas) / 2 - (2f * scaleFactor), mPaint);
				} else {
					mPaint.getTextBounds("a", 0, 1, bounds);
					// Multi-char text is shrunk to three quarters of the font on watches, or to 16
					// scaled units on phones. The exception is an entry whose first char is a
					// UTF-16 high surrogate in 0xd800 to 0xdb7f, so a single emoji stored as a
					// surrogate pair keeps full size.
					if(letter[0].length() > 1 && (letter[0].charAt(0) < 0xd800 || letter[0].charAt(0) > 0xdb7f)) {
						if (SoftKeyboard.Smartwatch) mPaint.setTextSize(mainlabelfontsize * 3/4);
						else mPaint.setTextSize(16 * scaleFactor);
						canvas.drawText(letter[0], 0, letter[0].length(), (key.width / 5) * xShiftPct + xShiftPx - (1 * scaleFactor), (key.height / 2 + 3 * scaleFactor), mPaint);
					} else canvas.drawText(letter[0], 0, letter[0].length(), (key.width / 5) * xShiftPct + xShiftPx - (1 * scaleFactor), (key.height / 2 + 5 * scaleFactor), mPaint);
				}
				mPaint.setTextSize(mainlabelfontsize);
			}
			// Slot 0, centre. Space, globe and backspace are icons; an entry longer than two chars
			// is drawn smaller and in the plain colour.
			letter[0] = getLetter(0);
			if(letter[0] != null && !letter[0].equals("")) {
				mPaint.getTextBounds(letter[0], 0, 1, bounds);
				if(letter[0].equalsIgnoreCase("space") || letter[0].equalsIgnoreCase("globe")||letter[0].equalsIgnoreCase("backspacekey")) {
					drawable = icons.get(letter[0]);
					iconBitmap = BitmapFactory.decodeResource(res, drawable);
					if (SoftKeyboard.Smartwatch) {
					canvas.drawBitmap(iconBitmap, (key.width / 2) * xShiftPct + xShiftPx - iconBitmap.getScaledWidth(canvas) / 2, (key.height / 2) - iconBitmap.getScaledHeight(canvas) / 2 - (0f * scaleFactor), mPaint);
				} else canvas.drawBitmap(iconBitmap, (key.width / 2) - iconBitmap.getScaledWidth(canvas) / 2, (key.height / 2) - iconBitmap.getScaledHeight(canvas) / 2 - (2f * scaleFactor), mPaint);
				} else if(letter[0].length() > 2) {
					if (SoftKeyboard.Smartwatch) mPaint.setTextSize(mainlabelfontsize * 3/4);
					else mPaint.setTextSize(16 * scaleFactor);
					mPaint.setColor(textplaincolor);
					canvas.drawText(letter[0], 0,  letter[0].length(), (key.width / 2) * xShiftPct + xShiftPx - 0.0f * scaleFactor , (key.height / 2 + 4 * scaleFactor), mPaint);
				} else if(letter[0].equals("g")) { 
					canvas.drawText(letter[0], 0, letter[0].length(), (key.width / 2) * xShiftPct + xShiftPx - 0.0f * scaleFactor , (key.height / 2 + 4 * scaleFactor), mPaint);
				} else {
					canvas.drawText(letter[0], 0, letter[0].length(), (key.width / 2) * xShiftPct + xShiftPx - 0.0f * scaleFactor , (key.height / 2 + 5 * scaleFactor), mPaint);
				}
				// The size and dim colour are restored here because the long-label branch changed
				// both.
				mPaint.setTextSize(mainlabelfontsize);
				mPaint.setColor(textPlainDimcolor);
			}
			// Slot 3, middle right: endsentence and return icons, the redo icon, or text at four
			// fifths of the width. Multi-char non-surrogate text is shrunk in the same way as in
			// slot 1.
			letter[0] = getLetter(3);
			if(letter[0] != null && !letter[0].equals("")) {
				mPaint.getTextBounds(letter[0], 0, 1, bounds);
				if(letter[0].equalsIgnoreCase("endsentence") || letter[0].equalsIgnoreCase("return")) {
					drawable = icons.get(letter[0]);
					iconBitmap = BitmapFactory.decodeResource(res, drawable);
					if (SoftKeyboard.Smartwatch) {
						canvas.drawBitmap(iconBitmap, (key.width * 3 / 4) * xShiftPct + xShiftPx - 
								iconBitmap.getScaledWidth(canvas) / 3, (key.height / 2) - iconBitmap.getScaledHeight(canvas) * 5/9, mPaint);
					} else { 
						// On phones, the return and endsentence icons are right-aligned near five
						// sixths of the width and bottom-aligned near two thirds of the height,
						// not centred.
						canvas.drawBitmap(iconBitmap, (key.width * 5 / 6) - iconBitmap.getScaledWidth(canvas) + 12 * scaleFactor,
								(key.height * 2/3) - iconBitmap.getScaledHeight(canvas) - 4 * scaleFactor, mPaint);
					}
				} else if(letter[0].equalsIgnoreCase("redo")) {
					drawable = icons.get(letter[0]);
					iconBitmap = BitmapFactory.decodeResource(res, drawable);
					if (SoftKeyboard.Smartwatch) {
						canvas.drawBitmap(iconBitmap, (key.width * 3 / 4) * xShiftPct + xShiftPx - iconBitmap.getScaledWidth(canvas) / 3, 
								(key.height / 2) - iconBitmap.getScaledHeight(canvas) / 2 - (0f * scaleFactor), mPaint);
				} else canvas.drawBitmap(iconBitmap, (key.width * 4 / 5) * xShiftPct + xShiftPx - iconBitmap.getScaledWidth(canvas) / 2 - 1 * scaleFactor, 
							(key.height / 2) - iconBitmap.getScaledHeight(canvas) / 2 - (1f * scaleFactor), mPaint);
				} else if(letter[0].length() > 1 && (letter[0].charAt(0) < 0xd800 || letter[0].charAt(0) > 0xdb7f)) {
					if (SoftKeyboard.Smartwatch) mPaint.setTextSize(mainlabelfontsize * 3/4);
					else mPaint.setTextSize(16 * scaleFactor);
					canvas.drawText(letter[0], 0, letter[0].length(), (key.width * 4 / 5) * xShiftPct + xShiftPx + 1.0f * scaleFactor ,
							(key.height / 2 + 5 * scaleFactor), mPaint);
				} else { 
					canvas.drawText(letter[0], 0, letter[0].length(), (key.width * 4 / 5) * xShiftPct + xShiftPx + 1.0f * scaleFactor ,
							(key.height / 2 + 5 * scaleFactor), mPaint);
				}
				mPaint.setTextSize(mainlabelfontsize);
			}
			// Slot 6, bottom left: text at three quarters of the height. On round watches an
			// opening parenthesis here is not drawn at all.
			letter[0] = getLetter(6);
			if(letter[0] != null && !letter[0].equals("")) {
				if(SoftKeyboard.Round && letter[0].equals("(")) { }
				else {
					mPaint.getTextBounds(letter[0], 0, 1, bounds);
					if(letter[0].length() > 1 && (letter[0].charAt(0) < 0xd800 || letter[0].charAt(0) > 0xdb7f)) {
						if (SoftKeyboard.Smartwatch) mPaint.setTextSize(mainlabelfontsize * 3/4);
						else mPaint.setTextSize(16 * scaleFactor);
						canvas.drawText(letter[0], 0, letter[0].length(), (key.width / 5) * xShiftPct + xShiftPx - (1 * scaleFactor) ,
								(key.height * 3/4 + 6 * scaleFactor), mPaint);
					} else {
						canvas.drawText(letter[0], 0, letter[0].length(), (key.width / 5) * xShiftPct + xShiftPx - (1 * scaleFactor) ,
								(key.height * 3/4 + 6 * scaleFactor), mPaint);
					}
				}
				mPaint.setTextSize(mainlabelfontsize);
			}
			// Slot 4, bottom centre: caps, return, send and search icons centred at three quarters
			// of the height.
			letter[0] = getLetter(4);
			if(letter[0] != null && !letter[0].equals("")) {
				if(letter[0].equalsIgnoreCase("caps") || letter[0].equalsIgnoreCase("return") || letter[0].equalsIgnoreCase("capsactive")||letter[0].equalsIgnoreCase("send")||letter[0].equalsIgnoreCase("magnifyglass")) {
					// On watches the caps icons are left out of this slot, leaving it blank.
					if ((SoftKeyboard.Smartwatch) && (letter[0].equalsIgnoreCase("caps") || letter[0].equalsIgnoreCase("capsactive"))) {
						;
					} else {
						drawable = icons.get(letter[0]);
						iconBitmap = BitmapFactory.decodeResource(res, drawable);
						canvas.drawBitmap(iconBitmap, (key.width / 2) * xShiftPct + xShiftPx - iconBitmap.getScaledWidth(canvas) / 2 - 2.0f * scaleFactor ,
								(key.height * 3 / 4) - iconBitmap.getScaledHeight(canvas) / 2 + 2.0f * scaleFactor, mPaint);
					}
				} else {
					mPaint.getTextBounds(letter[0], 0, 1, bounds);
					// Text longer than one char is shrunk here unless it starts with a high
					// surrogate, and the size is reset after drawing.
					if(letter[0].length() > 1 && (letter[0].charAt(0) < 0xd800 || letter[0].charAt(0) > 0xdb7f)) {
						if (SoftKeyboard.Smartwatch) mPaint.setTextSize(mainlabelfontsize * 3/4);
						else mPaint.setTextSize(16 * scaleFactor);
					}
					canvas.drawText(letter[0], 0, letter[0].length(), (key.width / 2) * xShiftPct + xShiftPx - 0.0f * scaleFactor ,
							(key.height * 3/4 + 6 * scaleFactor), mPaint);
				}
				mPaint.setTextSize(mainlabelfontsize);
			}
			// Slot 5, bottom right. Multi-char text uses the full font on watches and 17 scaled
			// units on phones, and the size is not reset afterwards because the next drawKeyboard
			// call sets it again first.
			letter[0] = getLetter(5);
			if(letter[0] != null && !letter[0].equals("")) {
				mPaint.getTextBounds(letter[0], 0, 1, bounds);
				if(letter[0].length() > 1 && (letter[0].charAt(0) < 0xd800 || letter[0].charAt(0) > 0xdb7f)) {
					if (SoftKeyboard.Smartwatch) mPaint.setTextSize(mainlabelfontsize);
					else mPaint.setTextSize(17 * scaleFactor);
				}
				canvas.drawText(letter[0], 0, letter[0].length(), (key.width * 4 / 5) * xShiftPct + xShiftPx + 1 * scaleFactor ,
						(key.height * 3/4 + 6 * scaleFactor) + 0, mPaint);
			}
		}
	}
	
	/**
	 * The intrinsic size equals the key's size, so a host that honours intrinsic size sizes the
	 * drawable to the key.
	 */
	@Override
	public int getIntrinsicWidth() {
		return key.width;
	}
	@Override
	public int getIntrinsicHeight() {
		return key.height;
	}
	/**
	 * Copies the new bounds into the scratch rectangle, which the next getTextBounds call during
	 * drawing overwrites.
	 */
	@Override
	public void onBoundsChange(Rect bounds) {
		
		this.bounds.set(bounds);
	}
	/**
	 * Alpha values passed in have no effect on drawing.
	 */
	@Override
	public void setAlpha(int alpha) {
		
	}
	/**
	 * Colour filters passed in have no effect on drawing.
	 */
	@Override
	public void setColorFilter(ColorFilter cf) {
		
	}
	@Override
	public int getMinimumWidth() {
		
		return 5;
	}
	@Override
	public int getOpacity() {
		return 0;
	}
	/**
	 * Overriding this overload with an empty body means bounds given as a Rect are not stored and
	 * onBoundsChange is not reached through it; the int overload is not overridden.
	 */
	@Override
	public void setBounds(Rect bounds) {
		
	}
}
