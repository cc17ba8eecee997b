/*
 * Loads word-frequency dictionaries from the app's assets into ternary search trees and sends
 * every lookup, completion, suggestion and insertion to the tree in slot 0 of a three-slot
 * language array. The constructor and LoadFKLanguage create FKLanguage objects, and each one calls
 * loadFKDictionary. That method sizes a tree by language code, returns it at once, and fills it on
 * a background thread, first from the matching asset file and then from the Android user
 * dictionary. Because the tree is handed back before parsing finishes, queries made right after
 * loading see only the words inserted so far.
 */
package com.drarelin.DrareLinWatch.flickey.FKDict;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.UserDictionary;

import com.vdurmont.emoji.EmojiParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FKDictionary {

    private static final boolean log = false;
    /**
     * Android API level, read once. Below 19 the constructor loads only language0, and
     * LoadFKLanguage refuses levels above 0 for languages not already installed.
     */
    int currentapiVersion = Build.VERSION.SDK_INT;
    private final int installedLanguagesSize = 3;
    /**
     * Slot 0 is the primary language, and every query method below reads only
     * installedLanguages[0]. Slots 1 and 2 hold further loaded languages that LoadFKLanguage can
     * swap into slot 0.
     */
    private FKLanguage[] installedLanguages = new FKLanguage[installedLanguagesSize];
    /**
     * Per-language character lists that loadFKDictionary hands to the tree as TSTcharset. The
     * Latin-script lists share the same first 26 letters in the same order and then add the
     * language's own letters; the English list also ends with the apostrophe.
     */
    private final char[] defaultLatinCharset = { 'e', 't', 'a', 'o', 'i', 'n', 's', 'r', 'h', 'd', 'l', 'u', 'c',
            'm', 'f', 'y', 'w', 'g', 'p', 'b', 'v', 'k', 'x', 'q', 'j', 'z', '\'' };
    private final char[] defaultGermanCharset = { 'e', 't', 'a', 'o', 'i', 'n', 's', 'r', 'h', 'd', 'l', 'u',
            'c', 'm', 'f', 'y', 'w', 'g', 'p', 'b', 'v', 'k', 'x', 'q', 'j', 'z', 'ä', 'ö', 'ß', 'ü' };
    private final char[] defaultSpanishCharset = { 'e', 't', 'a', 'o', 'i', 'n', 's', 'r', 'h', 'd', 'l', 'u', 'c',
            'm', 'f', 'y', 'w', 'g', 'p', 'b', 'v', 'k', 'x', 'q', 'j', 'z', 'á', 'é', 'í', 'ñ', 'ú', 'ü' };
    private final char[] defaultFrenchCharset = { 'e', 't', 'a', 'o', 'i', 'n', 's', 'r', 'h', 'd', 'l', 'u', 'c',
            'm', 'f', 'y', 'w', 'g', 'p', 'b', 'v', 'k', 'x', 'q', 'j', 'z', 'à', 'â', 'œ', 'ç', 'è', 'é',
            'ê', 'ë', 'î', 'ï', 'ô', 'ù' };
    private final char[] defaultItalianCharset = { 'e', 't', 'a', 'o', 'i', 'n', 's', 'r', 'h', 'd', 'l', 'u',
            'c', 'm', 'f', 'y', 'w', 'g', 'p', 'b', 'v', 'k', 'x', 'q', 'j', 'z', 'à', 'è', 'é', 'ì',
            'í', 'ò', 'ó', 'ù', 'ú' };
    /**
     * Used for 'iw' codes. Like the German and Russian lists, it goes to a tree whose latin flag
     * is cleared, so its words are added with insert16.
     */
    private final char[] defaultHebrewCharset = { 'ש', 'ר', 'ג', 'ס', 'ב', 'ז', 'ק', 'א', 'ע', 'ﬤ', 'ו', 'י', 'נ',
            'מ', 'ה', 'ט', 'ן', 'ל', 'ח', 'פ', 'ך', 'ת', 'ץ', 'צ', 'ם', 'ף' };
    private final char[] defaultNorwegianCharset = { 'e', 't', 'a', 'o', 'i', 'n', 's', 'r', 'h', 'd', 'l', 'u',
            'c', 'm', 'f', 'y', 'w', 'g', 'p', 'b', 'v', 'k', 'x', 'q', 'j', 'z', 'å', 'æ', 'ø' };
    private final char[] defaultPortugueseCharset = { 'e', 't', 'a', 'o', 'i', 'n', 's', 'r', 'h', 'd', 'l', 'u',
            'c', 'm', 'f', 'y', 'w', 'g', 'p', 'b', 'v', 'k', 'x', 'q', 'j', 'z',
            'â', 'à', 'á', 'ã', 'ç', 'é', 'ê', 'í', 'ô', 'ó', 'ú', 'ü' };
    private final char[] defaultRussianCharset = { 'о', 'е', 'а', 'и', 'н', 'т', 'с', 'л', 'в', 'р', 'к', 'м', 'д', 'п',
            'ы', 'у', 'б', 'я', 'г', 'ь', 'з', 'ч', 'ё', 'ж', 'й', 'ф', 'х', 'ц', 'ш', 'щ', 'ъ', 'э', 'ю' };
    private final char[] defaultSwedishCharset = { 'e', 't', 'a', 'o', 'i', 'n', 's', 'r', 'h', 'd', 'l', 'u', 'c',
            'm', 'f', 'y', 'w', 'g', 'p', 'b', 'v', 'k', 'x', 'q', 'j', 'z', 'å', 'ä', 'ö' };
    /**
     * Context whose assets supply the .dict files and whose content resolver supplies the user
     * dictionary.
     */
    private Context mContext;

    /**
     * Null or empty codes leave their slot unused, and language1 and language2 are ignored below
     * API 19. Loaded languages are packed to the front: with language0 empty and language1 "de" at
     * API 19 or higher, German lands in slot 0 and becomes the primary dictionary.
     */
    public FKDictionary(Context ctx, String language0, String language1, String language2) {

        // Must be assigned before the FKLanguage objects below are built, since each one loads its
        // assets through it.
        mContext = ctx;
        installedLanguages[0] = null;
        installedLanguages[1] = null;
        installedLanguages[2] = null;

        // Each non-null FKLanguage starts its background load here and is stored at once, before
        // its tree is filled.
        FKLanguage lang0 = ((language0 != null) && (0 < language0.length())) ? (new FKLanguage(language0, 0))
                : null;
        FKLanguage lang1 = ((language1 != null) && (0 < language1.length()) && (currentapiVersion >= 19))
                ? (new FKLanguage(language1, 0)) : null;
        FKLanguage lang2 = ((language2 != null) && (0 < language2.length()) && (currentapiVersion >= 19))
                ? (new FKLanguage(language2, 0)) : null;
        // Fill the slots from the front with the loaded languages, keeping their order
        FKLanguage[] loaded = { lang0, lang1, lang2 };
        int slot = 0;
        for (FKLanguage lang : loaded) {
            if (lang != null)
                installedLanguages[slot++] = lang;
        }
    }

    /**
     * Pairs the requested language code, which LoadFKLanguage matches exactly, with the tree that
     * loadFKDictionary returns before that tree has finished filling.
     */
    private class FKLanguage {

        String Language;
        FKTernarySearch dic;

        public FKLanguage(String TargetLanguage, int level) {
            Language = TargetLanguage;
            dic = loadFKDictionary(mContext, TargetLanguage, level);
        }
    }

    private boolean setLanguage(String language0, int level){
        return false;
    }

    /**
     * Makes targetLanguage available at slot level and reports success. A language already in a
     * slot is swapped into level without reloading, and the displaced language moves to its old
     * slot: with slots [en, de, fr], loading "fr" at level 0 gives [fr, de, en]. Otherwise a new
     * tree is loaded into slot level, replacing whatever was there, while a negative level takes
     * an empty slot instead. Levels above 2 are rejected.
     */
    public boolean LoadFKLanguage(String targetLanguage, int level) {

        if ((targetLanguage == null) || (targetLanguage.length() < 1) || (2 < level))
            return false;
        // Find a slot that already holds this language
        int foundMatching = -1;
        // If the code appears in several slots, the highest index wins. The match is exact, so
        // "en" and "en_US" count as different languages.
        for (int i = 0; i < 3; i++) {
            if ((installedLanguages[i] != null) && (targetLanguage.contentEquals(installedLanguages[i].Language)))
                foundMatching = i;
        }
        // Found matching?
        if (-1 < foundMatching) {
            // The range checks keep a negative level from indexing the array. With level -1, a
            // found language stays where it is and true is returned.
            if ((level != foundMatching) && (0 <= level) && (level < 3)) {
                FKLanguage temp = installedLanguages[level];
                installedLanguages[level] = installedLanguages[foundMatching];
                installedLanguages[foundMatching] = temp;
            }
            return true;
        } else if ((0 < level) && (currentapiVersion < 19)) {
            return false; // Only one language can be loaded below API 19.
        } else {
            // Starts the background load before a slot is chosen, and passes 0 whatever level was
            // requested.
            FKLanguage templang = new FKLanguage(targetLanguage, 0);
            if (templang.dic == null)
                return false;
            else if ((0 <= level) && (level < 3)) {
                // Replaces the previous occupant of this slot outright, so its tree is no longer
                // referenced here.
                installedLanguages[level] = templang;
                return true;
            } else {
                // Only reached with a negative level. The loop keeps the last empty index, so
                // slots [en, null, null] put the new language into slot 2, not slot 1. If no slot
                // is empty, the method returns false.
                int foundEmptySlot = -1;
                for (int i = 0; i < 3; i++) {
                    if (installedLanguages[i] == null)
                        foundEmptySlot = i;
                }
                if ((-1) < foundEmptySlot) {
                    installedLanguages[foundEmptySlot] = templang;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the code in slot 0 even while its tree is still loading, or null when slot 0 is
     * empty. getPriorityLanguage returns an empty string instead.
     */
    public String getPrimaryLanguage(){
        if(installedLanguages[0]==null){
            return null;
        }
        return installedLanguages[0].Language;
    }

    /**
     * Copies every word in the Android user dictionary into temp with the top frequency 'A',
     * unless the primary dictionary already knows it. The check goes through search, which looks
     * in slot 0 and not in temp. So while a secondary language loads, a word is skipped whenever
     * the primary language contains it. Returns false only when there is no content resolver or
     * temp is null; a null cursor still counts as success.
     */
    private boolean addUserDicWords(FKTernarySearch temp) {
        final String[] projection = {"_id", "word"};
        ContentResolver cr;
        if (((cr = mContext.getContentResolver()) != null) && (temp != null)) {
            Cursor userdic = cr.query(UserDictionary.Words.CONTENT_URI, projection, null, null, null);
            if (userdic != null) {
                // The column index is looked up by name, so the order of the projection does not
                // matter.
                int wordColumn = userdic.getColumnIndex(UserDictionary.Words.WORD);
                while (userdic.moveToNext()) {
                    String word = userdic.getString(wordColumn);
                    if (search(word) < 1)
                        temp.insert(word, 'A'); // Force add word with highest frequency 'A', if the primary dictionary doesn't know it. (Search returns 0, if word isn't found)
                }
                userdic.close();
            }
            return true;
        } else
            return false;
    }

    /**
     * Picks a tree capacity from the language prefix, creates the tree and returns it immediately;
     * the rest runs on a background thread through AsyncTask.execute. There the prefix chooses the
     * asset file, charset, locale and latin flag, the file is parsed, and user dictionary words
     * are added last. Unknown prefixes get the largest capacity, 1000000, but no asset file, so
     * their tree holds only user dictionary words. Prefixes are matched with startsWith, so
     * "en_GB" loads the en_US file.
     */
    public FKTernarySearch loadFKDictionary(final Context userContext, final String language, final int level) {

        int size;

        if (language.startsWith("en"))
            size = 900000;
        else if (language.startsWith("de") || language.startsWith("es"))
            size = 800000;
        else if (language.startsWith("fr"))
            size = 600000;
        else if (language.startsWith("it"))
            size = 500000;
        else if (language.startsWith("iw"))
            size = 300000;
        else if (language.startsWith("nb"))
            size = 500000;
        else if (language.startsWith("pt"))
            size = 700000;
        else if (language.startsWith("ru"))
            size = 600000;
        else if (language.startsWith("sv"))
            size = 700000;
        else
            size = 1000000;

        // Returned below before the runnable runs, so callers share this object with the loader
        // thread while it is being filled.
        final FKTernarySearch dic = new FKTernarySearch(size);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                BufferedReader buf = null;

                String whichDict = "";
                if (language.startsWith("en")) {
                    whichDict = "en_US.dict";
                    // Charset, locale and latin flag are set inside the task, so for a short time
                    // after return the tree still carries its default values for them.
                    dic.TSTcharset = defaultLatinCharset;
                    dic.locale = Locale.US;
                    dic.latin = true;
                } else if (language.startsWith("de")) {
                    whichDict = "de.dict";
                    dic.TSTcharset = defaultGermanCharset;
                    dic.locale = Locale.GERMAN;
                    dic.latin = false;
                } else if (language.startsWith("es")) {
                    whichDict = "es.dict";
                    dic.TSTcharset = defaultSpanishCharset;
                    dic.locale = Locale.US;
                    dic.latin = true;
                } else if (language.startsWith("fr")) {
                    whichDict = "fr.dict";
                    dic.TSTcharset = defaultFrenchCharset;
                    dic.locale = Locale.FRENCH;
                    dic.latin = true;
                } else if (language.startsWith("it")) {
                    whichDict = "it.dict";
                    dic.TSTcharset = defaultItalianCharset;
                    dic.locale = Locale.ITALIAN;
                    dic.latin = true;
                } else if (language.startsWith("iw")) {
                    whichDict = "iw.dict";
                    dic.TSTcharset = defaultHebrewCharset;
                    dic.locale = Locale.ROOT;
                    dic.latin = false;
                } else if (language.startsWith("nb")) {
                    whichDict = "nb.dict";
                    dic.TSTcharset = defaultNorwegianCharset;
                    dic.locale = Locale.US;
                    dic.latin = true;
                } else if (language.startsWith("pt")) {
                    whichDict = "pt_BR.dict";
                    dic.TSTcharset = defaultPortugueseCharset;
                    dic.locale = Locale.US;
                    dic.latin = true;
                } else if (language.startsWith("ru")) {
                    whichDict = "ru.dict";
                    dic.TSTcharset = defaultRussianCharset;
                    dic.locale = Locale.ROOT;
                    dic.latin = false;
                } else if (language.startsWith("sv")) {
                    whichDict = "sv.dict";
                    dic.TSTcharset = defaultSwedishCharset;
                    dic.locale = Locale.US;
                    dic.latin = true;
                } else {
                    whichDict = "";
                    dic.TSTcharset = defaultLatinCharset;
                    dic.locale = Locale.US;
                    dic.latin = true;
                }

                // A missing asset throws IOException, which is swallowed. buf then stays null and
                // only user dictionary words are added.
                try {
                    if (0 < whichDict.length())
                        buf = new BufferedReader(new InputStreamReader(userContext.getAssets().open(whichDict), "UTF-8"));
                } catch (IOException e) {
                }

                if (buf != null) {
                    // The latin branch adds words with insert and understands '+' continuation
                    // lines. The other branch uses insert16 and has no '+' handling.
                    if (dic.latin) {
                        try {
                            String line = null;
                            // Skip the three header lines, then everything up to the first word entry
                            buf.readLine();
                            buf.readLine();
                            buf.readLine();
                            line = buf.readLine();
                            // The skip stops at end of file, at an empty line, or at the first
                            // line of at most 15 characters ending in an uppercase frequency
                            // letter, such as "theA". Longer lines ending in uppercase are passed
                            // over.
                            while ((line != null) && (0 < line.length()) && !(Character.isUpperCase(line.charAt(line.length() - 1)) && (line.length() <= 15)))
                                line = buf.readLine();
                            boolean readMore = true; // Cleared once the tree overflows; '0' entries are skipped from then on.
                            String lastWord = "";
                            // Each line is a word followed by one marker character: an uppercase
                            // letter, '0' or '>'. For "helloC" the word is "hello" and the marker
                            // is 'C'. Lines of one character or less are ignored, and so are lines
                            // with any other marker, apart from '+' lines, which are handled
                            // whatever their marker.
                            while (line != null) {
                                int lineLength = line.length() - 1;
                                if (lineLength > 0) {
                                    char frequency = line.charAt(lineLength);
                                    String currentword = line.substring(0, lineLength);
                                    // A '+' line reuses the first word of the last stored word:
                                    // after "new yorkB", the line "+jerseyB" becomes "new jersey"
                                    // with marker 'B'. lastWord is updated only by uppercase and
                                    // '0' lines, so a run of '+' lines all build on the same
                                    // entry. If that entry has no space, the line is dropped.
                                    if (currentword.charAt(0) == '+') {
                                        // Continuation entry: prefixed with the first word of the last stored entry
                                        int whitespaceIndex = lastWord.indexOf(" ");
                                        if (whitespaceIndex > 0) {
                                            currentword = lastWord.substring(0, whitespaceIndex) + " " + currentword.substring(1, currentword.length());
                                            try {
                                                dic.insert(currentword, frequency);
                                            } catch (StackOverflowError e) {
                                                readMore = false;
                                            }
                                        }
                                    } else if ((Character.isUpperCase(frequency)) || ((frequency == '0') && readMore)) {
                                        lastWord = currentword;
                                        try {
                                            dic.insert(currentword, frequency);
                                        } catch (StackOverflowError e) {
                                            lastWord = currentword;
                                            readMore = false;
                                        }
                                    } else if (frequency == '>') {
                                        dic.insert(currentword, frequency);
                                        String nextWord = buf.readLine();
                                        if ((nextWord.charAt(nextWord.length() - 1) == '0') || (nextWord.charAt(nextWord.length() - 1) == '>') || Character.isUpperCase(nextWord.charAt(nextWord.length() - 1)))
                                            nextWord = nextWord.substring(0, nextWord.length() - 1);
                                        try {
                                            dic.insert((currentword + ">" + nextWord), '0');
                                        } catch (StackOverflowError e) {
                                            readMore = false;
                                        }
                                    }
                                }

                                line = buf.readLine();
                            }
                        } catch (IOException e) {
                            // Keep whatever was loaded so far
                        } finally {
                            if (buf != null)
                                try {
                                    buf.close();
                                } catch (IOException e2) {
                                }
                        }
                    } else {
                        try {
                            String line = null;
                            // Skip the three header lines, then everything up to the first word entry
                            buf.readLine();
                            buf.readLine();
                            buf.readLine();
                            line = buf.readLine();
                            while ((line != null) && (0 < line.length()) && !(Character.isUpperCase(line.charAt(line.length() - 1)) && (line.length() <= 15)))
                                line = buf.readLine();
                            boolean readMore = true; // Cleared once the tree overflows; '0' entries are skipped from then on.
                            while (line != null) {
                                int lineLength = line.length() - 1;
                                if (lineLength > 0) {
                                    char frequency = line.charAt(lineLength);
                                    String currentword = line.substring(0, lineLength);

                                    // Same marker rules as the latin branch, minus '+'
                                    // continuations, with insert16 in place of insert.
                                    if ((Character.isUpperCase(frequency)) || ((frequency == '0') && readMore)) {
                                        try {
                                            dic.insert16(currentword, frequency);
                                        } catch (StackOverflowError e) {
                                            readMore = false;
                                        }
                                    } else if (frequency == '>') {
                                        dic.insert16(currentword, frequency);
                                        String nextWord = buf.readLine();
                                        if ((nextWord.charAt(nextWord.length() - 1) == '0') || (nextWord.charAt(nextWord.length() - 1) == '>') || Character.isUpperCase(nextWord.charAt(nextWord.length() - 1)))
                                            nextWord = nextWord.substring(0, nextWord.length() - 1);
                                        try {
                                            dic.insert16((currentword + ">" + nextWord), '0');
                                        } catch (StackOverflowError e) {
                                            readMore = false;
                                        }
                                    }
                                }
                                line = buf.readLine();
                            }

                        } catch (IOException e) {
                            // Keep whatever was loaded so far
                        } finally {
                            if (buf != null) {
                                try {
                                    buf.close();
                                } catch (IOException e) {
                                }
                            }
                        }
                    }
                }
                // Runs after the file is closed, or at once when there is no file. User words
                // therefore go in after the asset words, and only if the primary dictionary lacks
                // them.
                addUserDicWords(dic);
                // The result is discarded, so the call matters only for the work the emoji library
                // does on this background thread, such as loading its class the first time.
                EmojiParser.parseToUnicode(" ");
            }
        });
        return dic;
    }

    /**
     * Each query method below reads slot 0 only. When slot 0 or its tree is missing, it returns a
     * neutral value: null, an empty list, 0, '0' or an empty string.
     */
    public String suggestionsToString(String input) {
        if ((installedLanguages == null) || (installedLanguages.length < 1))
            return null;
        else if ((installedLanguages[0] == null) || (installedLanguages[0].dic == null)) {
            return null;
        }
        return installedLanguages[0].dic.suggestionsToString(input);
    }

    public List<FKSuggestion> getCompletions(String input) {
        ArrayList<FKSuggestion> suggestions = new ArrayList<>();
        if ((installedLanguages == null) || (installedLanguages.length < 1))
            return suggestions;
        else if ((installedLanguages[0] == null) || (installedLanguages[0].dic == null)) {
            return suggestions;
        }
        return installedLanguages[0].dic.getCompletions(input);
    }

    public List<FKSuggestion> getSuggestions(String input) {
        ArrayList<FKSuggestion> suggestions = new ArrayList<>();
        if ((installedLanguages == null) || (installedLanguages.length < 1))
            return suggestions;
        else if ((installedLanguages[0] == null) || (installedLanguages[0].dic == null)) {
            return suggestions;
        }
        return installedLanguages[0].dic.getSuggestions(input);
    }

    /**
     * A result of 0 means not found, which addUserDicWords relies on. It is also 0 when there is
     * no primary tree.
     */
    public int search(String input) {
        if ((installedLanguages == null) || (installedLanguages.length < 1))
            return 0;
        else if ((installedLanguages[0] == null) || (installedLanguages[0].dic == null)) {
            return 0;
        }
        return installedLanguages[0].dic.search(input);
    }

    /**
     * Returns '0' when there is no primary tree.
     */
    public char retSearchFrequency() {
        if ((installedLanguages == null) || (installedLanguages.length < 1))
            return '0';
        else if ((installedLanguages[0] == null) || (installedLanguages[0].dic == null)) {
            return '0';
        }
        return installedLanguages[0].dic.retSearchFrequency();
    }

    /**
     * Unlike getPrimaryLanguage, this also requires a tree, and it returns "" rather than null.
     */
    public String getPriorityLanguage() {
        if ((installedLanguages == null) || (installedLanguages.length < 1))
            return "";
        else if ((installedLanguages[0] == null) || (installedLanguages[0].dic == null)) {
            return "";
        }
        return installedLanguages[0].Language;
    }

    /**
     * Inserts input into the primary tree with the top frequency 'A' only if the capacity exceeds
     * the current size plus the word's length. With getMaxSize 900000 and getSize 899990, "hello"
     * gives 899995 and is added, while a 10-letter word gives 900000 and is refused. Returns false
     * when slot 0 has no tree.
     */
    public boolean addWord(String input) {
        if ((installedLanguages == null) || (installedLanguages.length < 1))
            return true;
        else if ((installedLanguages[0] == null) || (installedLanguages[0].dic == null)) {
            return false;
        }
        if (installedLanguages[0].dic.getMaxSize() > (installedLanguages[0].dic.getSize() + input.length())) {
            installedLanguages[0].dic.insert(input, 'A');
            return true;
        }
        return false;
    }

    /**
     * Returns null rather than an empty list when there is no primary tree, unlike getCompletions
     * and getSuggestions.
     */
    public ArrayList<FKSuggestion> getFreqWords(int limit) {
        if ((installedLanguages == null) || (installedLanguages.length < 1))
            return null;
        else if ((installedLanguages[0] == null) || (installedLanguages[0].dic == null)) {
            return null;
        }
        return installedLanguages[0].dic.getFreqWords(limit);
    }
}
