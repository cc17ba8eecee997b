/*
 * Asks the user whether to add a word to the dictionaries and, on yes, adds it in the background
 * before closing. The word and a suggestion arrive as intent extras. The yes button starts
 * AddToDic, which writes the word to the keyboard's own dictionary and to the Android user
 * dictionary, while no simply closes. Results go back to SoftKeyboard through its static fields:
 * mAddToDictionary is cleared on pause, on no and after the background add, and onDestroy appends
 * the suggestion and marks the alert as destroyed.
 */
package com.drarelin.DrareLinWatch.flickey;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.UserDictionary;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.drarelin.DrareLinWatch.R;

import java.util.ArrayList;

public class DictionaryAlert extends Activity {

    private Button alertYes, alertNo;
    /**
     * doInBackground compares its size before and after refilling it through addToList.
     */
    private ArrayList<String> wordsList = new ArrayList<String>();
    private String wrongWord;
    private String suggestionWord;
    private boolean mDefaultDictionary;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dictionary_warning);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Keys are case-sensitive, and the suggestion arrives under "suggestionword"; without
            // extras, both fields stay null.
            wrongWord = extras.getString("wrongWord");
            suggestionWord = extras.getString("suggestionword");
        }

        SharedPreferences prs = PreferenceManager.getDefaultSharedPreferences(this);
        mDefaultDictionary = prs.getBoolean(SoftKeyboard.PREF_DEFAULT_DICTIONARY, false);

        addToList();

        alertYes = (Button) findViewById(R.id.alert_button_yes);
        alertNo = (Button) findViewById(R.id.alert_button_no);

        alertYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // A new task for each tap, since an AsyncTask instance can run only once.
                    new AddToDic().execute();
                } catch (Exception e) {
                }
            }
        });

        alertNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SoftKeyboard.mAddToDictionary = false;
                finish();
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Runs whenever the activity leaves the foreground, not only on finish, so the flag is
        // cleared even when the user switches away without answering.
        SoftKeyboard.mAddToDictionary = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs whether the user chose yes or no, handing the suggestion back to the keyboard and
        // marking the dialog as gone. A dialog destroyed to be made again for a new configuration
        // leaves both to the new one.
        if (isChangingConfigurations()) return;
        SoftKeyboard.suggestionWord.append(suggestionWord);
        SoftKeyboard.dictionaryAlertStatus = SoftKeyboard.DICTIONARY_ALERT_DESTROYED;
    }

    public void addToList() {
    }

    /**************************************************************************************************************************************
     Class Name		       :	AddToDic
     Purpose 			   : 	To add the word to the keyboard dictionary and the android user dictionary in background
     ***************************************************************************************************************************************/
    private class AddToDic extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(DictionaryAlert.this);
                progressDialog.setMessage(getResources().getString(R.string.progress_adding_word));
                // Not cancelable, so the user cannot dismiss it while the word is being written.
                progressDialog.setCancelable(false);
                progressDialog.show();
                progressDialog.setProgress(10);

            } catch (Exception e) {
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Runs on a worker thread; any exception, including one from a null wrongWord, is
                // caught below and yields false.
                SoftKeyboard.getInstance().addToFKDict(wrongWord);
                // Below API 16 the overload taking a locale-type constant is used; from 16 on, the
                // word is stored with no shortcut and the current configuration locale, with
                // frequency 1 either way.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    UserDictionary.Words.addWord(DictionaryAlert.this, wrongWord.trim(), 1, UserDictionary.Words.LOCALE_TYPE_CURRENT);
                } else {
                    UserDictionary.Words.addWord(DictionaryAlert.this, wrongWord.trim(), 1, null, getResources().getConfiguration().locale);
                }
                int previous = wordsList.size();
                wordsList.clear();
                addToList();

                // True when the refilled list changed size, or when the trimmed word is a single
                // character even though it did not; otherwise false.
                if (previous == wordsList.size()) {
                    if (wrongWord.trim().length() == 1) {
                        return true;
                    }
                    return false;
                } else {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Finishes whatever the result was. The window of a destroyed dialog is gone with it.
            super.onPostExecute(result);
            if (!isDestroyed()) progressDialog.dismiss();
            SoftKeyboard.mAddToDictionary = false;
            finish();
        }

    }


}
