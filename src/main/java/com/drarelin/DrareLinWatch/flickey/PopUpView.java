/*
 * Picks up to nine words for a popup, one at the center and eight around it, and draws them.
 * callSuggestions fills the static suggestionsList with the typed text and candidates, either from
 * a spell checker session whose listener fills it later or from FKDict. loadpopupValues chooses a
 * search string, looks it up in ResourceParserActivity's key maps, falls back to those
 * suggestions, and writes the words into the static keyData slots. onDraw reads keyData, sizes
 * each word with updatePaint and places it at a fixed offset from the center. Constructing a
 * PopUpView sets up the endings table and the saved context that the static methods use.
 */
package com.drarelin.DrareLinWatch.flickey;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextInfo;
import android.view.textservice.TextServicesManager;

import com.drarelin.DrareLinWatch.R;
import com.drarelin.DrareLinWatch.flickey.FKDict.FKSuggestion;
import com.drarelin.DrareLinWatch.util.Utility;
import com.vdurmont.emoji.EmojiParser;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;

class PopUpView extends View {

    private static String TAG = "PopUpView";
    private static final boolean log = false;

    /**
     * One Paint serves every word; updatePaint changes its text size for each word, so text must
     * be measured only after that call.
     */
    private Paint mPaint;
    /**
     * Draws onto mBitmap, so anything painted through it changes the background that onDraw
     * copies.
     */
    public Canvas pcanvas;
    /**
     * Copied once from SoftKeyboard at construction; it multiplies every dp offset and text size
     * below.
     */
    private float scaledDensity;
    public Bitmap mBitmap;
    /**
     * Theme background at its resource size, before it is scaled to the popup.
     */
    private Bitmap bottomImage;
    /**
     * Popup size in pixels, taken from SoftKeyboard and truncated to int.
     */
    private int height, width;
    /**
     * Center of the popup, the anchor for every text offset in onDraw.
     */
    private int x, y;
    /**
     * Nine display slots, placed by onDraw as 0 center, 1 left, 2 above, 3 right, 4 below, 5 lower
     * right, 6 lower left, 7 upper left and 8 upper right; loadpopupValues writes them and onDraw
     * reads them.
     */
    public static String[] keyData;
    /**
     * Set to the center word on each draw; loadpopupValues clears it when there is no center
     * entry.
     */
    public static String LastSwipedWord;
    /**
     * Words for the current popup in list order, before getPosition maps them to slots; after a
     * map lookup this is the map's own list object.
     */
    public static ArrayList<String> valuesForKey = new ArrayList<String>();
    /**
     * Entry 0 is the typed text with a leading space added, and the candidates follow it.
     */
    public static ArrayList<String> suggestionsList = new ArrayList<String>(0);
    /**
     * Stored by init; callSuggestions uses it for the text services manager and loadpopupValues
     * for string resources.
     */
    private static Context savedContext;
    String formattedWord = null;
    /**
     * Parallel to endingsArray: the list index, 1 to 8 when used, where a suggestion ending in
     * that suffix is placed.
     */
    private static int dirEndingsArray[];
    /**
     * Suffixes parsed from the common_endings array; both arrays are null if any entry fails to
     * parse.
     */
    private static String[] endingsArray;
    private static String[] stringArray;


    /**
     * Reads the theme, device type, density and popup size from SoftKeyboard statics, so these
     * must be set before the view is built. The chosen background is scaled once, and the endings
     * table is parsed into static arrays that loadpopupValues uses later.
     */
    public PopUpView(Context context) {
        super(context);
        setFocusable(true);
        mPaint = new Paint();
        scaledDensity = SoftKeyboard.scaledDensity;

        // Watch and phone each have their own background set; themes 2 and 3 share one image, as
        // do 5 and 7, and an unknown theme gets the same image as 2 and 3.
        if(SoftKeyboard.Smartwatch) {
            switch ( SoftKeyboard.keyTheme) {
                case 1:
                    bottomImage = BitmapFactory.decodeResource(getResources(), R.drawable.popup_key_background_gry_pink_aw);
                    break;
                case 2:
                    bottomImage = BitmapFactory.decodeResource(getResources(), R.drawable.popup_key_background_blk_yellow_aw);

                    break;
                case 3:
                    bottomImage = BitmapFactory.decodeResource(getResources(), R.drawable.popup_key_background_blk_yellow_aw);
                    break;
                case 4:
                    bottomImage = BitmapFactory.decodeResource(getResources(), R.drawable.popup_key_background_blk_gry_aw);
                    break;
                case 5:
                    bottomImage = BitmapFactory.decodeResource(getResources(), R.drawable.popup_key_background_gry_cyan_aw);
                    break;
                case 6:
                    bottomImage = BitmapFactory.decodeResource(getResources(), R.drawable.popup_key_background_blk_red_aw);
                    break;
                case 7:
                    bottomImage = BitmapFactory.decodeResource(getResources(), R.drawable.popup_key_background_gry_cyan_aw);
                    break;
                default:
                    bottomImage = BitmapFactory.decodeResource(getResources(), R.drawable.popup_key_background_blk_yellow_aw);
            }

        } else {
            switch ( SoftKeyboard.keyTheme) {
                case 1:
                    bottomImage = BitmapFactory.decodeResource(getResources(), R.drawable.popup_key_background_gry_pink);
                    break;
                case 2:
                    bottomImage = BitmapFactory.decodeResource(getResources(), R.drawable.suggestions_5);
                    break;
                case 3:
                    bottomImage = BitmapFactory.decodeResource(getResources(), R.drawable.suggestions_5);
                    break;
                case 4:
                    bottomImage = BitmapFactory.decodeResource(getResources(), R.drawable.popup_key_background_blk_gry);
                    break;
                case 5:
                    bottomImage = BitmapFactory.decodeResource(getResources(), R.drawable.popup_key_background_gry_cyan);
                    break;
                case 6:
                    bottomImage = BitmapFactory.decodeResource(getResources(), R.drawable.popup_key_background_blk_red);
                    break;
                case 7:
                    bottomImage = BitmapFactory.decodeResource(getResources(), R.drawable.popup_key_background_gry_cyan);
                    break;
                default:
                    bottomImage = BitmapFactory.decodeResource(getResources(), R.drawable.suggestions_5);
            }
        }
        // Sizes are truncated before halving: a 301.7 by 150 popup gives width 301, x 150, y 75.
        width = (int) SoftKeyboard.popUpWidth;
        height = (int) SoftKeyboard.popUpHeight;
        x = width / 2;
        y = height / 2;
        // Scaled with filtering to exactly the view size, so drawing it at 0,0 fills the popup.
        mBitmap = Bitmap.createScaledBitmap(bottomImage, width, height, true);
        pcanvas = new Canvas(mBitmap);


        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        // Starting size only; updatePaint sets the real size before each word is drawn.
        mPaint.setTextSize(scaledDensity * 16);
        mPaint.setStrokeWidth(0);
        // keyData is static, so building a view clears the slots for every user of the class.
        keyData = new String[9];
        // Runs before the endings are parsed so the key maps and context are ready for the static
        // methods.
        init(context);
        try {
            stringArray = getResources().getStringArray(R.array.common_endings);
            endingsArray = new String[stringArray.length];
            dirEndingsArray = new int[stringArray.length];
            for (int i = 0; i < stringArray.length; i++) {
                // Each entry is "suffix|index", split at the first bar only; for example "xyz|3"
                // gives suffix "xyz" and index 3. An entry with no bar, or with an index that is
                // not a number, throws, and the catch then sets both arrays to null.
                String[] parts = stringArray[i].split("\\|", 2);
                endingsArray[i] = parts[0];
                dirEndingsArray[i] = Integer.valueOf(parts[1]);
            }
        } catch (Exception ex) {
            endingsArray = null;
            dirEndingsArray = null;
        }
    }

    /**
     * Builds the key maps through ResourceParserActivity's constructor only while they are not
     * loaded, so later views reuse them. The context is kept statically because callSuggestions
     * and loadpopupValues are static.
     */
    public void init(Context ctx) {
        if (ResourceParserActivity.keyMaps == null) {
            new ResourceParserActivity(getResources(), ctx);
        }
        savedContext = ctx;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no center word nothing is drawn, not even the background.
        if (keyData[0] == null || keyData[0] == "") return;
        // On a watch, horizontal offsets shrink to 60% and vertical ones to 83%. For example, with
        // scaledDensity 2 the left word sits 106*0.6*2+0.5 = 127.7 px left of center, against
        // 212.5 px on a phone.
        float wX=1.0f , wY=1.0f;
        if(SoftKeyboard.Smartwatch) {
            wX=0.6f;
            wY=0.83f;
        }

        // The background is drawn first so the words land on top of it.
        canvas.drawBitmap(mBitmap, 0, 0, mPaint);
        float width;

        // Each word is centered on its anchor by subtracting half its measured width. The watch
        // branch uses 5 dp and 26 dp vertical offsets for the middle row and the lower diagonals,
        // where the phone branch uses 3 dp and 24 dp.
        if(SoftKeyboard.Smartwatch) {
            if (keyData[0] != null) {
                // updatePaint must come before measureText because it sets the text size that the
                // measurement uses.
                formattedWord = updatePaint(keyData[0]);
                width = mPaint.measureText(formattedWord, 0, formattedWord.length());
                canvas.drawText(formattedWord, x - (width / 2 + 0.5f) + (1 * scaledDensity + 0.5f), y + (5 * scaledDensity + 0.5f)*wY
                        , mPaint);
            }

            if (keyData[1] != null) {
                formattedWord = updatePaint(keyData[1]);
                width = mPaint.measureText(formattedWord, 0, formattedWord.length());
                canvas.drawText(formattedWord,x - (width / 2 + 0.5f) - ((106)*wX * scaledDensity + 0.5f), y + (5 * scaledDensity + 0.5f)*wY
                        , mPaint);
            }

            if (keyData[2] != null) {
                formattedWord = updatePaint(keyData[2]);
                width = mPaint.measureText(formattedWord, 0, formattedWord.length());
                canvas.drawText(formattedWord,
                        x - (width / 2 + 0.5f) - (1 * scaledDensity + 0.5f), y - (39 * scaledDensity
                                + 0.5f)*wY, mPaint);
            }

            if (keyData[3] != null) {
                formattedWord = updatePaint(keyData[3]);
                width = mPaint.measureText(formattedWord, 0, formattedWord.length());
                canvas.drawText(formattedWord,
                        x - (width / 2 + 0.5f) + ((109)*wX * scaledDensity + 0.5f), y +
                                (5 * scaledDensity + 0.5f)*wY, mPaint);
            }

            if (keyData[4] != null) {
                formattedWord = updatePaint(keyData[4]);
                width = mPaint.measureText(formattedWord, 0, formattedWord.length());
                canvas.drawText(formattedWord, x - (width / 2 + 0.5f) + (3 * scaledDensity + 0.5f), y + (47 * scaledDensity + 0.5f)*wY
                        , mPaint);
            }

            if (keyData[5] != null) {
                formattedWord = updatePaint(keyData[5]);
                width = mPaint.measureText(formattedWord, 0, formattedWord.length());
                canvas.drawText(formattedWord, x - (width / 2 + 0.5f) + ((53)*wX * scaledDensity + 0.5f), y + (26 * scaledDensity + 0.5f)*wY
                        , mPaint);
            }

            if (keyData[6] != null) {
                formattedWord = updatePaint(keyData[6]);
                width = mPaint.measureText(formattedWord, 0, formattedWord.length());
                canvas.drawText(formattedWord, x - (width / 2 + 0.5f) - ((53)*wX * scaledDensity + 0.5f), y + (26 * scaledDensity + 0.5f)*wY
                        , mPaint);
            }

            if (keyData[7] != null) {
                formattedWord = updatePaint(keyData[7]);
                width = mPaint.measureText(formattedWord, 0, formattedWord.length());
                canvas.drawText(formattedWord, x - (width / 2 + 0.5f) - ((56)*wX * scaledDensity + 0.5f), y - (17 * scaledDensity + 0.5f)*wY
                        , mPaint);
            }

            if (keyData[8] != null) {
                formattedWord = updatePaint(keyData[8]);
                width = mPaint.measureText(formattedWord, 0, formattedWord.length());
                canvas.drawText(formattedWord, x - (width / 2 + 0.5f) + ((53)*wX * scaledDensity + 0.5f), y - (17 * scaledDensity + 0.5f)*wY
                        , mPaint);
            }

        } else {

            if (keyData[0] != null) {
                formattedWord = updatePaint(keyData[0]);
                width = mPaint.measureText(formattedWord, 0, formattedWord.length());
                canvas.drawText(formattedWord, x - (width / 2 + 0.5f) + (1 * scaledDensity + 0.5f), y + (3 * scaledDensity + 0.5f)*wY
                        , mPaint);
            }

            if (keyData[1] != null) {
                formattedWord = updatePaint(keyData[1]);
                width = mPaint.measureText(formattedWord, 0, formattedWord.length());
                canvas.drawText(formattedWord,x - (width / 2 + 0.5f) - ((106)*wX * scaledDensity + 0.5f), y + (3 * scaledDensity + 0.5f)*wY
                        , mPaint);
            }

            if (keyData[2] != null) {
                formattedWord = updatePaint(keyData[2]);
                width = mPaint.measureText(formattedWord, 0, formattedWord.length());
                canvas.drawText(formattedWord,
                        x - (width / 2 + 0.5f) - (1 * scaledDensity + 0.5f), y - (39 * scaledDensity
                                + 0.5f)*wY, mPaint);
            }

            if (keyData[3] != null) {
                formattedWord = updatePaint(keyData[3]);
                width = mPaint.measureText(formattedWord, 0, formattedWord.length());
                canvas.drawText(formattedWord,
                        x - (width / 2 + 0.5f) + ((109)*wX * scaledDensity + 0.5f), y +
                                (3 * scaledDensity + 0.5f)*wY, mPaint);
            }

            if (keyData[4] != null) {
                formattedWord = updatePaint(keyData[4]);
                width = mPaint.measureText(formattedWord, 0, formattedWord.length());
                canvas.drawText(formattedWord, x - (width / 2 + 0.5f) + (3 * scaledDensity + 0.5f), y + (47 * scaledDensity + 0.5f)*wY
                        , mPaint);
            }

            if (keyData[5] != null) {
                formattedWord = updatePaint(keyData[5]);
                width = mPaint.measureText(formattedWord, 0, formattedWord.length());
                canvas.drawText(formattedWord, x - (width / 2 + 0.5f) + ((53)*wX * scaledDensity + 0.5f), y + (24 * scaledDensity + 0.5f)*wY
                        , mPaint);
            }

            if (keyData[6] != null) {
                formattedWord = updatePaint(keyData[6]);
                width = mPaint.measureText(formattedWord, 0, formattedWord.length());
                canvas.drawText(formattedWord, x - (width / 2 + 0.5f) - ((53)*wX * scaledDensity + 0.5f), y + (24 * scaledDensity + 0.5f)*wY
                        , mPaint);
            }

            if (keyData[7] != null) {
                formattedWord = updatePaint(keyData[7]);
                width = mPaint.measureText(formattedWord, 0, formattedWord.length());
                canvas.drawText(formattedWord, x - (width / 2 + 0.5f) - ((56)*wX * scaledDensity + 0.5f), y - (17 * scaledDensity + 0.5f)*wY
                        , mPaint);
            }

            if (keyData[8] != null) {
                formattedWord = updatePaint(keyData[8]);
                width = mPaint.measureText(formattedWord, 0, formattedWord.length());
                canvas.drawText(formattedWord, x - (width / 2 + 0.5f) + ((53)*wX * scaledDensity + 0.5f), y - (17 * scaledDensity + 0.5f)*wY
                        , mPaint);
            }
        }

        // invalidate schedules another onDraw, so the popup keeps redrawing for as long as it has
        // a center word.
        if (keyData[0] != null && keyData[0] != "") {
            LastSwipedWord = keyData[0];
            invalidate();
        }
    }

    /**
     * Turns a slot value into display text and sets mPaint's text size to fit it; callers measure
     * only after this returns. Text size depends on length and capitals, watch sizes are cut to
     * 80%, and long multi-word text is shortened.
     */
    String updatePaint(String formattedWord) {
        // A lone U+FFFE character marks the language key, which shows the name of the next
        // language.
        if (formattedWord != null && formattedWord.length() == 1 && formattedWord.charAt(0) == 0xfffe) {

            int iLang = SoftKeyboard.curLanguage + 1;
            // The index wraps to the first language past the last one or at an empty entry; for
            // example, curLanguage 2 with maxLanguages 3 gives index 3, which wraps to 0.
            if (iLang >= SoftKeyboard.maxLanguages || SoftKeyboard.Languages[iLang].toString().length() < 1) iLang = 0;

            String language = SoftKeyboard.Languages[iLang].toString();
            // Show the display name of the next language on this key
            Locale locales[] = Locale.getAvailableLocales();
            // The code is replaced by its display name in the default locale only when it matches
            // a locale that the system lists and that availableLocaleForPopUpKeys also holds;
            // otherwise the raw code is shown.
            for (int i = 0; i < locales.length; i++) {
                for (int j = 0; j < SoftKeyboard.availableLocaleForPopUpKeys.size(); j++) {
                    if (locales[i].toString().trim().equalsIgnoreCase(SoftKeyboard.availableLocaleForPopUpKeys.get(j).trim())) {
                        if (language.length() > 0 && language.equalsIgnoreCase(locales[i].toString())) {
                            language = locales[i].getDisplayLanguage(Locale.getDefault());
                        }
                    }
                }
            }
            formattedWord = language;
        } else

        // lets see if it is an emoji and load correct emoji
        if (formattedWord.length() > 2
                && formattedWord.indexOf(":") > -1 // if the formattedWord contains a ":" then we try to parse it as an emoji
                && (formattedWord.indexOf(":") < formattedWord.lastIndexOf(":"))) {
            // Reached only for text with at least two colons, the first before the last, as in an
            // alias between colons; the text is lowercased before EmojiParser turns aliases into
            // Unicode emoji.
            formattedWord = EmojiParser.parseToUnicode(formattedWord.toLowerCase());

        }

        if (formattedWord != null) {
            // Text with capitals gets smaller sizes at a lower length threshold than text without
            // them.
            boolean hasUpperCase = formattedWord.matches(".*[A-Z].*");

            // For example, "Hello World" (11 chars, with capitals) gets 11*scaledDensity on a
            // watch, then 8.8*scaledDensity after the 80% step; on a phone it gets
            // 12*scaledDensity.
            if(SoftKeyboard.Smartwatch ) {
                if (hasUpperCase && formattedWord.length() > 9) mPaint.setTextSize(scaledDensity * 11);
                else if (formattedWord.length() > 11) mPaint.setTextSize(scaledDensity * 12);
                else if (formattedWord.length() > 9) mPaint.setTextSize(scaledDensity * 14);
                else            mPaint.setTextSize(scaledDensity * 15);
            } else {
                if (hasUpperCase && formattedWord.length() > 10) mPaint.setTextSize(scaledDensity * 12);
                else if (formattedWord.length() > 12) mPaint.setTextSize(scaledDensity * 13);
                else if (formattedWord.length() > 10)    mPaint.setTextSize(scaledDensity * 14);
                else            mPaint.setTextSize(scaledDensity * 15);
            }

            if(SoftKeyboard.Smartwatch ) {
                mPaint.setTextSize(mPaint.getTextSize() * 4.0f / (float)5);   // 80% size on watch
            }

            // Text over 12 characters that holds a space keeps only its first and last words: "one
            // two three four" becomes "one...four", with no spaces around the dots, while a
            // two-word phrase is rejoined with one space.
            if (formattedWord.length() > 12 && formattedWord.indexOf(" ") != -1) {
                String tmpArrData[] = formattedWord.split(" ");
                StringBuffer tmpString = new StringBuffer();
                tmpString.append(tmpArrData[0]);
                if (tmpArrData.length == 2 && tmpArrData[1] != null) {
                    tmpString.append(" " + tmpArrData[1]);
                } else if (tmpArrData.length > 2 && tmpArrData[1] != null) {
                    tmpString.append("...");
                    tmpString.append(tmpArrData[tmpArrData.length - 1]);
                }
                formattedWord = tmpString.toString();
            }

        }
        return formattedWord;
    }

    /**
     * At most one session is held, shared by all calls.
     */
    private static SpellCheckerSession mScs;

    /**
     * Refills suggestionsList for etText. With the system dictionary the list is filled later by
     * the listener, so right after this returns it is still empty; with FKDict it is filled before
     * returning and holds at most nine entries. Exceptions are printed and leave the list as far
     * as it got.
     */
    protected static void callSuggestions(final String etText, int start, int end) {

        try {
            // Clearing first means a pending or failed lookup shows up as an empty list, which
            // loadpopupValues reads as no suggestions.
            suggestionsList.clear();
            List<FKSuggestion> suggestions = null;

            // Use the system spell checker when the built-in dictionary setting is on (API 14+)
            if(SoftKeyboard.mDefaultDictionary && Build.VERSION.SDK_INT >= 14){
                try {
                    // savedContext comes from init, so a PopUpView must have been built first.
                    final TextServicesManager tsm = (TextServicesManager) savedContext.getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE);
                    // Only one spell checker session is kept; the previous one is closed before
                    // a new one is opened.
                    if (mScs != null) mScs.close();
                    // Uses the default locale, and the final true makes the session follow the
                    // spell checker's language settings.
                    mScs = tsm.newSpellCheckerSession(null,
                            Locale.getDefault(), new SpellCheckerSession.SpellCheckerSessionListener() {

                                @Override
                                public void onGetSuggestions(final SuggestionsInfo[] results) {

                                    suggestionsList.clear();
                                    // Each reply rebuilds the list from scratch: first the typed
                                    // text with a leading space, then each candidate that does not
                                    // equal the typed text, ignoring case and surrounding spaces.
                                    suggestionsList.add(0, " " + etText);

                                    for (int i = 0; i < results.length; i++) {
                                        final int l = results[i].getSuggestionsCount();
                                        for (int j = 0; j < l; j++) {

                                            if (!results[i].getSuggestionAt(j).trim().equalsIgnoreCase(etText.trim()))
                                                suggestionsList.add(results[i].getSuggestionAt(j));

                                        }
                                    }

                                }

                                @Override
                                public void onGetSentenceSuggestions(
                                        final SentenceSuggestionsInfo[] results) {

                                    suggestionsList.clear();
                                    suggestionsList.add(0, " " + etText);
                                    for (int i = 0; i < results.length; i++) {
                                        final SentenceSuggestionsInfo ssi = results[i];
                                        // A null sentence result ends the loop and keeps what was
                                        // added so far.
                                        if(ssi == null) return;
                                        if(ssi.getSuggestionsCount() == 0) continue;

                                        // Only the last SuggestionsInfo of each sentence result is
                                        // read.
                                        SuggestionsInfo info = ssi.getSuggestionsInfoAt(ssi.getSuggestionsCount() - 1);
                                        final int l = info.getSuggestionsCount();
                                        for (int j = 0; j < l; j++) {
                                            if (!info.getSuggestionAt(j).trim().equalsIgnoreCase(etText.trim()))
                                                suggestionsList.add(info.getSuggestionAt(j));

                                        }

                                    }

                                }

                            }, true);
                    // Empty text sends no request, so the list stays empty. Each request asks for
                    // up to 15 candidates, using the sentence API on Jelly Bean and later.
                    if (mScs != null && etText.length() > 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            mScs.getSentenceSuggestions(new TextInfo[]{new TextInfo(etText)}, 15);
                        } else {
                            mScs.getSuggestions(new TextInfo(etText), 15);
                        }

                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else { // our own Dictionary
                // If the dictionary is not loaded, the list stays empty from the clear above.
                if (SoftKeyboard.getInstance().FKDict == null) return; // make sure it's loaded
                SoftKeyboard fkSessionKeyBoard = SoftKeyboard.getInstance();
                String trimmedEtTxt = etText.trim();
                // At the start of a sentence the lookup uses lowercase text; the case of the
                // results still follows etText's first character below.
                if (fkSessionKeyBoard.beginOfSentence(null, 0)) trimmedEtTxt = trimmedEtTxt.toLowerCase();

                // Text of one character gets no completions, only the typed entry.
                if (trimmedEtTxt.length() > 1) {
                    suggestions = fkSessionKeyBoard.FKDict.getCompletions(trimmedEtTxt);
                }
                suggestionsList.add(0, " " + trimmedEtTxt);
                if (suggestions != null) {
                    String s = null;
                    int listSize = suggestions.size();
                    int itemCount = listSize;
                    // The cap of eight keeps the list to nine entries, one for each popup slot.
                    if (listSize > 8) itemCount = 8;
                    for (int i = 0; i < itemCount; i++) {

                        // The test reads the untrimmed etText, so "Hel" gives capitalized results
                        // such as "Hello", while "hel" or " Hel" gives lowercase ones.
                        // WordUtils.capitalize capitalizes every space-separated word.
                        if (Character.isUpperCase(etText.charAt(0)))
                            s = WordUtils.capitalize(suggestions.get(i).getsuggestionString().toLowerCase());
                        else
                            s = suggestions.get(i).getsuggestionString().toLowerCase();
                        suggestionsList.add(s);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Returns the length of the shortest prefix of wordToCheck whose key-map list holds the whole
     * word among its first nine values, or 0 if no prefix does, the word is null or empty, or the
     * maps are not loaded. Prefixes of up to three characters need an exact-case match; from four
     * characters a case-insensitive match also counts. For example, "Hello" listed under "h"
     * returns 1, while "HELLO" against a list holding "hello" is first accepted at key "hell" and
     * returns 4.
     */
    public static int isWordInPopupData(String wordToCheck) {

        int fndWordLength = 0;

        if (wordToCheck == null || wordToCheck.length() <= 0) return fndWordLength;

        final Map<String, ArrayList<String>> searchMap = ResourceParserActivity.keyMaps;
        if (searchMap == null) return 0;

        for (int position = 0; position < wordToCheck.length(); position++) {

            // This local shadows the static field, so the list of the current popup is not
            // touched.
            ArrayList<String> valuesForKey = new ArrayList<String>();
            if (searchMap != null) {
                // Keys are lowercase prefixes, growing by one character on each pass.
                String key = wordToCheck.substring(0, position + 1).toLowerCase();
                valuesForKey = searchMap.get(key);
            }

            for (int k = 0; k < 9; k++) {
                if (valuesForKey != null && k < valuesForKey.size()) {
                    if (wordToCheck.equals(valuesForKey.get(k))) {
                        fndWordLength = position + 1;
                        return fndWordLength;
                    } else if (position > 2 && wordToCheck.equalsIgnoreCase(valuesForKey.get(k))) {
                        fndWordLength = position + 1;
                        return fndWordLength;
                    }
                }
            }

        }
        return fndWordLength;

    }


    /**
     * Fills keyData for the current popupSearchString. It chooses a search string, takes its word
     * list from the plain or accented key map, and builds a list from suggestionsList and the
     * endings table when the map has none. List entries go to slots through getPosition and are
     * cased for caps lock or shift, and slot 0 finally gets the search string itself.
     */
    public static void loadpopupValues() {

        Map<String, ArrayList<String>> searchMap;
        String suggestionWordLast = SoftKeyboard.suggestionWord.toString();
        // In accent mode the accented map is used and only the last character of the suggestion
        // word serves as context.
        if (!SoftKeyboard.isAccentOn && !LatinKeyboardView.accentPressed) {
            //only do this if there is no accent key pressed
            searchMap = ResourceParserActivity.keyMaps;

        } else {
            searchMap = ResourceParserActivity.accentedKeyMaps;
            if (SoftKeyboard.suggestionWord.length() >= 1) {
                suggestionWordLast = SoftKeyboard.suggestionWord.substring(SoftKeyboard.suggestionWord.length() - 1);
            }

        }

        String finalStr = LatinKeyboardView.popupSearchString;

        if ((SoftKeyboard.isAccentOn || LatinKeyboardView.accentPressed) && LatinKeyboardView.popupSearchString.length() > 0 ) {
            // Decomposes the text and drops combining marks, then maps letters that have no
            // decomposition to a base letter, so "é" becomes "e" and "ø" becomes "o"; the result
            // only shows whether the typed text held such letters.
            String tmpSt = Normalizer.normalize(LatinKeyboardView.popupSearchString, Normalizer.Form.NFD);
            tmpSt = tmpSt.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
            Log.v(TAG, "loadPopupValues() tmpSt>" + tmpSt);
            tmpSt = tmpSt.replaceAll("\u0126", "H");
            tmpSt = tmpSt.replaceAll("\u0127", "h");
            tmpSt = tmpSt.replaceAll("\u00C6", "A"); // Ae
            tmpSt = tmpSt.replaceAll("\u00E6", "a"); // ae
            tmpSt = tmpSt.replaceAll("\u00D0", "D"); // Eth
            tmpSt = tmpSt.replaceAll("\u0111", "d");
            tmpSt = tmpSt.replaceAll("\u0152", "O"); // Oe
            tmpSt = tmpSt.replaceAll("\u0153", "o"); // oe
            tmpSt = tmpSt.replaceAll("\u00D8", "O"); // Slashed O
            tmpSt = tmpSt.replaceAll("\u00F8", "o"); // Slashed o
            tmpSt = tmpSt.replaceAll("\u00FE", "t"); // Thorn
            tmpSt = tmpSt.replaceAll("\u00DE", "T");
            tmpSt = tmpSt.replaceAll("\u0166", "T");
            tmpSt = tmpSt.replaceAll("\u0167", "t");
            Log.v(TAG, "loadPopupValues() tmpSt2>" + tmpSt);
            finalStr = tmpSt;
        }

        String searchStr;
        // A stripped form that differs means the typed text held accented letters, so it is used
        // alone. Otherwise, typed text that extends suggestionWordLast, ignoring case, is already
        // the whole word ("he" then "hel" gives "hel"); typed text whose first character passes
        // Utility.match against the regex_aplha string is used alone; anything else is appended to
        // suggestionWordLast.
        if (finalStr.length() > 0 && !finalStr.contentEquals(LatinKeyboardView.popupSearchString)) {
            searchStr = LatinKeyboardView.popupSearchString;
        } else {
            if (LatinKeyboardView.popupSearchString.length() > suggestionWordLast.length() && suggestionWordLast.equalsIgnoreCase(LatinKeyboardView.popupSearchString.substring(0,suggestionWordLast.length()))) {
                searchStr = LatinKeyboardView.popupSearchString;
            } else {
                if(LatinKeyboardView.popupSearchString.length() >0 && Utility.match(LatinKeyboardView.popupSearchString.substring(0, 1), savedContext.getResources().getString(R.string.regex_aplha))) {
                    searchStr = LatinKeyboardView.popupSearchString;
                } else {
                    searchStr = suggestionWordLast + LatinKeyboardView.popupSearchString;
                }
            }
        }

        if(searchStr != null) {
            // The list found here is the map's own list, not a copy.
            valuesForKey = searchMap.get(searchStr.toLowerCase());
        }

        if (valuesForKey == null) {
            // With no map entry, this waits up to four times 20 ms, about 80 ms, for the spell
            // checker's delayed reply; once the list has entries the remaining rounds skip the
            // sleep.
            int wait = 4;

            do {
                if (suggestionsList.size() == 0) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                wait = wait - 1;
            } while (wait > 0);

            if (suggestionsList.size() > 0 && searchStr != null) {

                // Fallback list: index 0 is the search string and indexes 1 to 8 start as empty
                // fillers.
                valuesForKey = new ArrayList<String>();
                valuesForKey.add(searchStr);
                for (int i = 1; i < 9; i++)
                    valuesForKey.add("");
                // First pass: a suggestion longer than searchStr that starts with it,
                // case-sensitively, is placed at the index of any suffix it ends with, when that
                // index is 1 to 8. The walk goes from last to first, so when two suggestions share
                // an index the higher-ranked one is written last and stays. The typed entry's
                // leading space keeps it out unless searchStr itself starts with a space.
                for (int s = suggestionsList.size() - 1; s >= 0; s--) {
                    String currentSuggestion = suggestionsList.get(s);
                    int ssSize = searchStr.length();
                    if (currentSuggestion.length() > ssSize && currentSuggestion.substring(0, ssSize).equals(searchStr)) {
                        for (int i = 0; i < endingsArray.length; i++) {
                            if (endingsArray[i].length() < currentSuggestion.length()
                                    && endingsArray[i].length() > 0
                                    && endingsArray[i].equalsIgnoreCase( currentSuggestion.substring(currentSuggestion.length() - endingsArray[i].length(), currentSuggestion.length()))
                                    && dirEndingsArray[i] > 0
                                    && dirEndingsArray[i] <= 8) {
                                valuesForKey.set(dirEndingsArray[i], currentSuggestion);
                            }
                        }
                    }
                }


                // Second pass fills the remaining indexes in order. If index keyPos is taken,
                // keyPos moves on and s steps back to retry the same suggestion; a suggestion
                // already placed is skipped without using an index. Example: searchStr "hel" and
                // list [" hel", "hello", "help"] with no suffix match gives "hello" at 1 and
                // "help" at 2.
                int keyPos = 1;
                for (int s = 0; keyPos < 9 && (suggestionsList.size() > s && suggestionsList.get(s) != null); s++) {
                    String currentSuggestion = suggestionsList.get(s);
                    int ssSize = searchStr.length();
                    if (currentSuggestion.length() > ssSize && currentSuggestion.substring(0, ssSize).equals(searchStr)) {

                        boolean alreadyInserted = false;
                        for (int i = 1; i < 9; i++) {
                            if (valuesForKey.get(i).equals(currentSuggestion)) {
                                alreadyInserted = true;
                            }

                        }
                        if ((valuesForKey.get(keyPos) == "") && !alreadyInserted) {
                            valuesForKey.set(keyPos, currentSuggestion);
                            keyPos = keyPos + 1;
                        } else {
                            if (valuesForKey.get(keyPos) != "") {
                                keyPos = keyPos + 1;
                                s = s - 1;
                            }
                        }
                    }


                }

            } else {  // Let's have back what we typed if nothing is found in suggestions
                // Without suggestions the raw typed string is looked up in the map below.
                searchStr = LatinKeyboardView.popupSearchString;
            }
        }

        // A lone space is looked up under "/sp"; other text is tried in exact case first, then in
        // lowercase.
        if (searchStr != null && valuesForKey == null) {
            if (searchStr.equals(" ")) {
                valuesForKey = searchMap.get("/sp");
            } else {
                valuesForKey = searchMap.get(searchStr);
            }
        }

        if (valuesForKey == null && searchStr != null) {
            valuesForKey = searchMap.get(searchStr.toLowerCase());
        }

        ArrayList<String> dictMap = new ArrayList<String>();

        // For a single typed character, its own map list supplies the overrides applied in the
        // loop below.
        if (LatinKeyboardView.popupSearchString.length() == 1) {
            dictMap = searchMap.get(LatinKeyboardView.popupSearchString.toLowerCase());
            // The entries are replaced in a copy, so the map's own list stays as it is.
            if (valuesForKey != null) valuesForKey = new ArrayList<String>(valuesForKey);
        }

        for (int k = 0; k < 9; k++) {

            // One-character entries in that list replace the entries at the same index, so a
            // one-letter key keeps its letters in the popup.
            if (dictMap != null && dictMap.size() > k && dictMap.get(k) != null && dictMap.get(k).length() == 1
                    && valuesForKey != null && valuesForKey.size() > k) {
                valuesForKey.set(k, dictMap.get(k));
            }


            // List index k is moved to its display slot, for example index 1 to slot 2 above.
            int keyPos = getPosition(LatinKeyboardView.directionToPop, k);

            String str = "";
            if (valuesForKey != null && k < valuesForKey.size()) {

                str = valuesForKey.get(k);
            } else {
                // With no center entry and an empty center slot, LastSwipedWord is cleared.
                if (k == 0 && (keyData[0] == null || keyData[0] == "")) {
                    LastSwipedWord = null;
                }
            }
            if (str == null || str.equals("")) {
                str = "";
            }
            if (str.length() >= 1) {
                // Caps lock uppercases both the entry and the search string; shift, or accent mode
                // after a shifted character, capitalizes their first letter. The search string is
                // adjusted only when some entry is non-empty, and repeating the step on each pass
                // gives the same result.
                if (SoftKeyboard.mCapsLock) {
                    searchStr = searchStr.toUpperCase();
                    str = str.toUpperCase();
                } else if (SoftKeyboard.shiftFlag || ((SoftKeyboard.isAccentOn
                        || LatinKeyboardView.accentPressed) && SoftKeyboard.lastCharShifted)) {
                    if (searchStr.length() >= 1) {
                        searchStr = searchStr.substring(0, 1).toUpperCase().concat(searchStr.substring(1, searchStr.length()));
                    }
                    str = str.substring(0, 1).toUpperCase().concat(str.substring(1, str.length()));
                }
            }
            keyData[keyPos] = str;
        }

        // The center slot always shows the search string, replacing whatever list entry 0 put
        // there.
        keyData[0] = searchStr;

    }

    /**
     * Maps a list index to a display slot: 0 stays 0, 1 goes to 2 (above), 2 to 1 (left), 3 to 3
     * (right), 4 to 4 (below), 5 to 7 (upper left), 6 to 8 (upper right), 7 to 6 (lower left), 8
     * to 5 (lower right), and any other index gives 0.
     */
    private static int getPosition(int direction, int index) {
        int pos = index;

        if(index == 1) pos=2;
        else if(index == 2) pos=1;
        else if(index == 3) pos=3;
        else if(index == 4) pos=4;
        else if(index == 5) pos=7;
        else if(index == 6) pos=8;
        else if(index == 7) pos=6;
        else if(index==8) pos=5;
        else pos=0;

        return pos;
    }

}
