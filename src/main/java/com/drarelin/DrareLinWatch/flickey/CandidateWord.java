/*
 * Keeps, for each typed key, the typed code point plus up to four alternative characters with a
 * score each, in nine parallel lists that add and delChar grow and shrink together.
 * candidateWordList ranks every alternative across all keys by score and takes the best four. It
 * builds words by swapping one of those characters, or the best two together, into the typed word,
 * and records each word's score in candidateCharDistanceList for getCandidateCharDistance. init
 * must run before add or delChar, since those use the lists without null checks. expandedString
 * turns a code list into text, both for the typed word and for the candidates.
 */
package com.drarelin.DrareLinWatch.flickey;

import com.drarelin.DrareLinWatch.R;

import java.util.ArrayList;

public class CandidateWord {
    /**
     * One entry per typed key; the candidate and distance lists below share its index, so entry i
     * of every list belongs to the same key.
     */
    private ArrayList<Integer> typedChar;
    private ArrayList<Integer> candidateChar0;
    /**
     * Scores for candidateChar0, and likewise for the other three pairs; add stores -1.0 in place
     * of a null or negative score, so -1.0 means no usable score.
     */
    private ArrayList<Double> distance0;
    private ArrayList<Integer> candidateChar1;
    private ArrayList<Double> distance1;
    private ArrayList<Integer> candidateChar2;
    private ArrayList<Double> distance2;
    private ArrayList<Integer> candidateChar3;
    private ArrayList<Double> distance3;
    /**
     * Replaced with a new list by each candidateWordList call that passes its size check, then
     * filled in the same order as the returned words, so index i is the score of word i.
     */
    ArrayList<Double> candidateCharDistanceList;
    private final boolean log = false;

    public CandidateWord() {
    }

    /**
     * クラスの初期化
     */
    public void init() {
        // Creates each list on the first call and empties it on later calls, so one instance can
        // be reused word after word.
        if (null == typedChar) {
            typedChar = new ArrayList<Integer>();
        } else {
            typedChar.clear();
        }
        if (null == candidateChar0) {
            candidateChar0 = new ArrayList<Integer>();
        } else {
            candidateChar0.clear();
        }
        if (null == distance0) {
            distance0 = new ArrayList<Double>();
        } else {
            distance0.clear();
        }
        if (null == candidateChar1) {
            candidateChar1 = new ArrayList<Integer>();
        } else {
            candidateChar1.clear();
        }
        if (null == distance1) {
            distance1 = new ArrayList<Double>();
        } else {
            distance1.clear();
        }
        if (null == candidateChar2) {
            candidateChar2 = new ArrayList<Integer>();
        } else {
            candidateChar2.clear();
        }
        if (null == distance2) {
            distance2 = new ArrayList<Double>();
        } else {
            distance2.clear();
        }
        if (null == candidateChar3) {
            candidateChar3 = new ArrayList<Integer>();
        } else {
            candidateChar3.clear();
        }
        if (null == distance3) {
            distance3 = new ArrayList<Double>();
        } else {
            distance3.clear();
        }
    }

    /**
     * 配列の追加処理
     *
     * @param typedKeyCode ユーザーの入力文字
     * @param candidate0
     * @param distance0
     * @param candidate1
     * @param distance1
     * @param candidate2
     * @param distance2
     * @param candidate3
     * @param distance3
     */
    public void add(Integer typedKeyCode, Integer candidate0, Double distance0, Integer candidate1, Double distance1, Integer candidate2, Double distance2,
                    Integer candidate3, Double distance3) {
        // Each call appends exactly one entry to all nine lists, keeping them the same length;
        // candidate codes are stored as given, even null or non-positive ones, which
        // candidateWordList later skips.
        typedChar.add(typedKeyCode);
        candidateChar0.add(candidate0);
        // A null or negative score becomes -1.0 while zero is kept: 0.4 is stored as 0.4, while
        // -0.2 and null are both stored as -1.0.
        if (null != distance0 && !(distance0 < 0)) {
            this.distance0.add(distance0);
        } else {
            this.distance0.add(-1.0);
        }
        candidateChar1.add(candidate1);
        if (null != distance1 && !(distance1 < 0)) {
            this.distance1.add(distance1);
        } else {
            this.distance1.add(-1.0);
        }
        candidateChar2.add(candidate2);
        if (null != distance2 && !(distance2 < 0)) {
            this.distance2.add(distance2);
        } else {
            this.distance2.add(-1.0);
        }
        candidateChar3.add(candidate3);
        if (null != distance3 && !(distance3 < 0)) {
            this.distance3.add(distance3);
        } else {
            this.distance3.add(-1.0);
        }
    }

    /**
     * 配列の削除処理
     */
    public void delChar() {
        // Undoes the last add by dropping the last entry of each list; each list is checked on its
        // own, so an empty instance is left as it is.
        if (typedChar.size() > 0) {
            typedChar.remove(typedChar.size() - 1);
        }
        if (candidateChar0.size() > 0) {
            candidateChar0.remove(candidateChar0.size() - 1);
        }
        if (distance0.size() > 0) {
            distance0.remove(distance0.size() - 1);
        }
        if (candidateChar1.size() > 0) {
            candidateChar1.remove(candidateChar1.size() - 1);
        }
        if (distance1.size() > 0) {
            distance1.remove(distance1.size() - 1);
        }
        if (candidateChar2.size() > 0) {
            candidateChar2.remove(candidateChar2.size() - 1);
        }
        if (distance2.size() > 0) {
            distance2.remove(distance2.size() - 1);
        }
        if (candidateChar3.size() > 0) {
            candidateChar3.remove(candidateChar3.size() - 1);
        }
        if (distance3.size() > 0) {
            distance3.remove(distance3.size() - 1);
        }
    }

    /**
     * 配列のクリア処理
     */
    public void clear() {
        // Unlike init, this leaves never-created lists null, so add still needs init before it can
        // be used.
        if (null != typedChar) {
            typedChar.clear();
        }
        if (null != candidateChar0) {
            candidateChar0.clear();
        }
        if (null != distance0) {
            distance0.clear();
        }
        if (null != candidateChar1) {
            candidateChar1.clear();
        }
        if (null != distance1) {
            distance1.clear();
        }
        if (null != candidateChar2) {
            candidateChar2.clear();
        }
        if (null != distance2) {
            distance2.clear();
        }
        if (null != candidateChar3) {
            candidateChar3.clear();
        }
        if (null != distance3) {
            distance3.clear();
        }
    }

    /**
     * 入力された文字列のサイズ
     *
     * @return 文字列のサイズ場返却します
     */
    public int size() {
        // Counts characters of the expanded text, not keys: an entry that expands to the alternate
        // string adds that string's full length, and any code of zero or below empties the whole
        // text, giving 0.
        int size;
        String returnWord = expandedString(typedChar);
        size = returnWord.length();
        return size;
    }

    /**
     * ユーザーが入力した文字列の返却処理
     *
     * @return パース後の文字列を返却します
     */
    public String typedWord() {
        // Before init, or after clear, this yields an empty string without touching the keyboard
        // resources.
        if (null == typedChar || typedChar.size() < 1) {
            return "";
        }
        return expandedString(typedChar);
    }

    /**
     * ユーザー入力変換処理
     *
     * @param charArray ユーザーが入力した文字を返却
     * @return 入力文字をパースして返却
     */
    private String expandedString(ArrayList<Integer> charArray) {
        StringBuilder returnWord = new StringBuilder();

        // A null or empty list, or a null first entry, gives an empty result.
        if (null == charArray || charArray.isEmpty() || null == charArray.get(0)) {
            return "";
        }

        // Looked up through the keyboard's singleton, so that instance has to exist whenever a
        // word is expanded.
        String alternate_for_th = SoftKeyboard.getInstance().getResources().getString(R.string.alternate_for_th);

        for (int i = 0; i < charArray.size(); i++) {
            // Any non-positive code voids the whole word, not just that character: codes [116, 0,
            // 101] give an empty result.
            if (charArray.get(i) <= 0) {
                return "";
            }
            char ch = Character.toChars(charArray.get(i))[0];
            // U+F001 is a placeholder code that expands to the alternate "th" string
            if (ch == '\uf001') {
                returnWord.append(alternate_for_th);
            } else {
                returnWord.append(ch);
            }
        }

        return returnWord.toString();
    }


    /**
     * 入力文字の確率を返却します
     *
     * @param i 文字番号（何文字目か）
     * @return 文字幾何学的距離
     */
    public Double getCandidateCharDistance(int i) {
        // Stays 0.0 until candidateWordList has built the list; after that, i has to be below the
        // number of words it returned, or get throws.
        Double returnDis = 0.0;
        if (null != candidateCharDistanceList) {
            returnDis = candidateCharDistanceList.get(i);
        }
        return returnDis;
    }

    /**
     * 候補リスト生成処理
     *
     * @return 候補リストを返却します
     */
    public ArrayList<String> candidateWordList() {
        // Return data preparation...
        ArrayList<String> wordList = new ArrayList<String>();
        // Returns null rather than an empty list when the expanded typed text is empty.
        if (this.size() <= 0) {
            return null;
        }
        candidateCharDistanceList = new ArrayList<Double>();

        // Slots for the four best alternatives, in rank order; -1 and -1.0 mean the slot stayed
        // empty.
        int returnPosition1 = -1;
        Double returnDistance1 = -1.0;
        Integer returnCandidateChar1 = null;

        int returnPosition2 = -1;
        Double returnDistance2 = -1.0;
        Integer returnCandidateChar2 = null;

        int returnPosition3 = -1;
        Double returnDistance3 = -1.0;
        Integer returnCandidateChar3 = null;

        int returnPosition4 = -1;
        Double returnDistance4 = -1.0;
        Integer returnCandidateChar4 = null;

        // Copy of the typed codes that every candidate word starts from, so typedChar itself is
        // never changed.
        ArrayList<Integer> keyCharList = new ArrayList<Integer>();
        for (int k = 0; k < typedChar.size(); k++) {
            keyCharList.add(typedChar.get(k));
        }

        ArrayList<Integer> candidatesList = new ArrayList<Integer>();
        ArrayList<Integer> positionList = new ArrayList<Integer>();
        ArrayList<Double> distanceList = new ArrayList<Double>();

        // Flattens the four alternatives of every key into three parallel lists (code, key index,
        // score), skipping null and non-positive codes; entries scored -1.0 are still kept here.
        for (int i = 0; i < typedChar.size(); i++) {
            Integer returnCandidateChar = 0;
            Double returnDistance = 0.0;
            for (int k = 0; k < 4; k++) {
                switch (k) {
                    case 0:
                        returnCandidateChar = candidateChar0.get(i);
                        returnDistance = distance0.get(i);
                        break;
                    case 1:
                        returnCandidateChar = candidateChar1.get(i);
                        returnDistance = distance1.get(i);
                        break;
                    case 2:
                        returnCandidateChar = candidateChar2.get(i);
                        returnDistance = distance2.get(i);
                        break;
                    case 3:
                        returnCandidateChar = candidateChar3.get(i);
                        returnDistance = distance3.get(i);
                        break;
                    default:
                        break;
                }
                if (null != returnCandidateChar) {
                    if (returnCandidateChar > 0) {
                        candidatesList.add(returnCandidateChar);
                        positionList.add(i);
                        distanceList.add(returnDistance);
                    }
                }
            }
        }
        //Sorting Data in Distances

        for (int k = 0; k < 4; k++) {
            // Partial selection sort: pass k scans entries k onward from the end and moves the
            // highest non-negative score to index k, so after four passes the first four entries
            // are the best in descending order. Only a strictly greater score replaces the pick,
            // so on ties the later entry wins. Scores [0.2, 0.9, -1.0, 0.5] become [0.9, 0.2,
            // -1.0, 0.5], then [0.9, 0.5, 0.2, -1.0]; -1.0 entries are never picked.
            Double tempDistance = -1.0;
            Integer moveatPos = -1;
            if (candidatesList.size() > k) {
                for (int j = distanceList.size() - 1; j >= k; j--) {
                    if (distanceList.get(j) >= 0 && distanceList.get(j) > tempDistance) {
                        tempDistance = distanceList.get(j);
                        moveatPos = j;
                    }
                }
                if (moveatPos > -1 && moveatPos < distanceList.size()) {
                    // Inserting at k shifts the picked entry one place right, hence removing
                    // moveatPos + 1; since moveatPos is at least k, this also works when the two
                    // are equal.
                    candidatesList.add(k, candidatesList.get(moveatPos));
                    distanceList.add(k, distanceList.get(moveatPos));
                    positionList.add(k, positionList.get(moveatPos));
                    candidatesList.remove(moveatPos + 1);
                    distanceList.remove(moveatPos + 1);
                    positionList.remove(moveatPos + 1);
                }
            }
        }

        // Slots fill only as far as the list reaches, and a slot can still hold -1.0 when fewer
        // entries had usable scores.
        if (candidatesList.size() > 0) {
            returnPosition1 = positionList.get(0);
            returnDistance1 = distanceList.get(0);
            returnCandidateChar1 = candidatesList.get(0);
        }
        if (candidatesList.size() > 1) {
            returnPosition2 = positionList.get(1);
            returnDistance2 = distanceList.get(1);
            returnCandidateChar2 = candidatesList.get(1);
        }
        if (candidatesList.size() > 2) {
            returnPosition3 = positionList.get(2);
            returnDistance3 = distanceList.get(2);
            returnCandidateChar3 = candidatesList.get(2);
        }
        if (candidatesList.size() > 3) {
            returnPosition4 = positionList.get(3);
            returnDistance4 = distanceList.get(3);
            returnCandidateChar4 = candidatesList.get(3);
        }
        ArrayList<Integer> keyCharList2 = new ArrayList<Integer>();
        for (int k = 0; k < keyCharList.size(); k++) {
            keyCharList2.add(keyCharList.get(k));
        }

        // With no alternatives at all, or when even the best has no usable score, no words are
        // offered.
        if (returnDistance1 == -1.00) {
            return null;
        }
        if (returnPosition1 > -1) {
            keyCharList2.set(returnPosition1, returnCandidateChar1);
        }
        // If the best alternative equals the typed character at its key, the whole method returns
        // null, even when lower-ranked alternatives would change the word.
        if (!keyCharList2.equals(typedChar)) {
            // Words come in this order: the best swap alone, then the second, third and fourth
            // swaps alone, then the best and second together. Typed "tha" with best 'e' at key 2
            // and second 'w' at key 0 gives "the", "wha", then "whe".
            wordList.add(expandedString(keyCharList2));
            candidateCharDistanceList.add(returnDistance1);
            ArrayList<Integer> keyCharList3 = new ArrayList<Integer>();
            for (int k = 0; k < keyCharList.size(); k++) {
                keyCharList3.add(keyCharList.get(k));
            }
            // Each lower-ranked swap starts from a fresh copy of the typed codes and is dropped if
            // it leaves the word unchanged; its score is added only together with its word,
            // keeping both lists aligned.
            if (returnDistance2 != -1.00 && returnPosition2 > -1) {
                keyCharList3.set(returnPosition2, returnCandidateChar2);
                if (!keyCharList3.equals(typedChar)) {
                    wordList.add(expandedString(keyCharList3));
                    candidateCharDistanceList.add(returnDistance2);
                }
            }

            ArrayList<Integer> keyCharList4 = new ArrayList<Integer>();
            for (int k = 0; k < keyCharList.size(); k++) {
                keyCharList4.add(keyCharList.get(k));
            }

            if (returnDistance3 != -1.00 && returnPosition3 > -1) {
                keyCharList4.set(returnPosition3, returnCandidateChar3);
                if (!keyCharList4.equals(typedChar)) {
                    wordList.add(expandedString(keyCharList4));
                    candidateCharDistanceList.add(returnDistance3);
                }
            }

            ArrayList<Integer> keyCharList5 = new ArrayList<Integer>();
            for (int k = 0; k < keyCharList.size(); k++) {
                keyCharList5.add(keyCharList.get(k));
            }

            if (returnDistance4 != -1.00 && returnPosition4 > -1) {
                keyCharList5.set(returnPosition4, returnCandidateChar4);
                if (!keyCharList5.equals(typedChar)) {
                    wordList.add(expandedString(keyCharList5));
                    candidateCharDistanceList.add(returnDistance4);
                }
            }

            // Reuses keyCharList2, which already holds the best swap, to add a two-character
            // change; skipped when both swaps hit the same key, since the second would overwrite
            // the first.
            if (returnDistance2 != -1.00 && returnPosition2 > -1 && returnPosition1 != returnPosition2) {
                keyCharList2.set(returnPosition2, returnCandidateChar2);
                if (!keyCharList2.equals(typedChar)) {
                    wordList.add(expandedString(keyCharList2));
                    candidateCharDistanceList.add(returnDistance2);
                }
            }

        } else {
            return null;
        }

        return wordList;
    }
}
