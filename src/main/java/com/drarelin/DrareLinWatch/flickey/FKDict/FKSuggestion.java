/*
 * Holds one candidate word with its probability and type, plus higher and lower references for
 * linking suggestions together.
 */
package com.drarelin.DrareLinWatch.flickey.FKDict;

public class FKSuggestion {

    public String mSuggestionString = "";
    private double mSuggestionProbability = 0.0;
    private int mSuggestionType = 0;
    public FKSuggestion higher = null;
    public FKSuggestion lower = null;

    public void setsuggestionType( int type ){mSuggestionType = type;}
    public void setsuggestionString( String suggestionString ){mSuggestionString = suggestionString;}
    public void setsuggestionProbability( double suggestionProbability ){
        mSuggestionProbability = suggestionProbability;
    }
    public int getsuggestionType( ){ return mSuggestionType; }
    public String getsuggestionString( ){ return mSuggestionString; }
    public double getsuggestionProbability( ){
        return mSuggestionProbability;
    }
    /**
     * Maps a frequency letter to its alphabet position over totalSize: 'A' gives 1, so with
     * totalSize 4 the result is 0.25. Markers below 'A', such as '0' or '>', give 0.
     */
    private double getProbability(char frequency, int totalSize){
        return (frequency >= 'A') ? (((frequency - 64) / (double) totalSize)) : 0.000000;
    }
}
