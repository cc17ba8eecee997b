/*
 * Lets the user pick the language for one keyboard slot from the device's available locales that
 * also appear in SoftKeyboard.availableLocaleForPopUpKeys. onCreate picks a layout from
 * HelpActivity.Smartwatch and then calls loadInstalledDic. That method reads the slot index
 * ("Priority"), the current language ("Language") and a preference key ("LocalStr") from the
 * launching intent, builds parallel lists of display names and locale codes, and pre-checks the
 * current entry. A click writes the chosen code into SoftKeyboard.Languages at that slot and into
 * shared preferences under the passed key. For slot 0, a click also saves the previous locale and
 * may switch the process default locale and resources.
 */
package com.drarelin.DrareLinWatch.flickey.info;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.drarelin.DrareLinWatch.R;
import com.drarelin.DrareLinWatch.flickey.LanguageAddonAdapter;
import com.drarelin.DrareLinWatch.flickey.SoftKeyboard;
import com.drarelin.DrareLinWatch.flickey.tutorial.HelpActivity;

import java.util.ArrayList;
import java.util.Locale;

public class LaguageAddon extends Activity {

    ListView languageList;
    String localStr;
    ArrayList<String> dictionaryList;

    String[] dictLangList, dictVarList, dictionaryCodeList;

    /**
     * Index in the displayed list of the entry to pre-check; it stays -1 when no listed locale
     * matches, and then no row is checked.
     */
    int sel = -1;
    /**
     * Slot index into SoftKeyboard.Languages taken from the intent; slot 0 also takes the
     * locale-switch path in the click handler.
     */
    int priority;
    SharedPreferences settings;

    /**
     * Gates every debug Log call in this class; as a static boolean it starts out false.
     */
    static boolean log;
    String startLocal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or the platform throws.
        if (HelpActivity.Smartwatch) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.select_language_aw);
        } else {
            setContentView(R.layout.select_language);
        }
        languageList = (ListView) findViewById(R.id.language_list);
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Runs after languageList is found, since it sets the adapter and click listener on it.
        loadInstalledDic();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        // Returning false for every key, including back after finishing, reports the event as not
        // consumed.
        return false;
    }

    private void loadInstalledDic() {
        priority = getIntent().getIntExtra("Priority", 0);
        startLocal = getIntent().getStringExtra("Language");
        // Null and empty extras both become "", so the length checks below decide which value
        // identifies the current locale.
        if (startLocal == null || startLocal.length() <= 0)
            startLocal = "";
        localStr = getIntent().getStringExtra("LocalStr");
        if (localStr == null || localStr.length() <= 0)
            localStr = "";
        Locale[] locales = Locale.getAvailableLocales();
        dictionaryList = new ArrayList<>();
        ArrayList<String> dictionaryCodeList = new ArrayList<>();
        // sel takes j before j advances, so it names the index the current locale gets in
        // dictionaryList; if the third matched locale is the current one, sel becomes 2.
        int j = 0;
        for (int i = 0; i < locales.length; i++) {
            //Used to match available locale with Pop up locales
            boolean sameLocale = false;
            for (int k = 0; k < SoftKeyboard.availableLocaleForPopUpKeys.size(); k++) {
                // The match ignores case and trims the pop-up list entry, so an entry "en_us "
                // matches the locale code "en_US".
                if (locales[i].toString().trim().equalsIgnoreCase(SoftKeyboard.availableLocaleForPopUpKeys.get(k).trim())) {
                    if (log) Log.d("TAG", "loadInstalledDic() equalsIgnoreCase: true");
                    sameLocale = true;
                    // A non-empty "Language" extra decides the current locale; only when it is
                    // empty is the "LocalStr" value compared with the locale code.
                    if ((startLocal.length() > 0 && startLocal.equalsIgnoreCase(locales[i].toString()))
                            || (startLocal.length() == 0 && localStr.equalsIgnoreCase(locales[i].toString())) ) {
                        sel = j;
                        if (log) Log.d("TAG", "k= " + j);
                        if (log)
                            Log.d("TAG", "Locale.getDefault().toString(): " + Locale.getDefault().toString()
                                    + ": dictionaryCodeList[k]" + locales[i].toString());
                    }

                    j++;
                }
            }

            // Names are rendered in the current default locale, so with an English default a
            // German-in-Germany locale shows as "German (Germany)".
            String country = locales[i].getDisplayCountry(Locale.getDefault());
            if (sameLocale) {
                String country1 = "(" + country + ")";
                dictionaryList.add(locales[i].getDisplayLanguage(Locale.getDefault())
                        + " " + country1);
                // This local list hides the String[] field of the same name; its indexes line up
                // with dictionaryList, so a clicked position maps straight to a code.
                dictionaryCodeList.add(locales[i].toString());
            }
        }
        // Single-choice rows with CHOICE_MODE_SINGLE act as radio buttons, and setItemChecked
        // moves the one mark.
        languageList.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.select_dialog_singlechoice, dictionaryList));
        languageList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        if (sel >= 0) {
            languageList.setItemChecked(sel, true);
        }

        // The click listener is attached only on API level 14 and above; below that the list only
        // displays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Publishes the clicked position through a static field of
                    // LanguageAddonAdapter.
                    LanguageAddonAdapter.checkPosition = position;
                    // Captured before the slot is overwritten, so it holds the active slot's code
                    // as it stood before this click.
                    final String activeCode = SoftKeyboard.Languages[SoftKeyboard.curLanguage].toString();
                    SharedPreferences.Editor editor = settings.edit();
                    // The slot object is cleared and refilled in place rather than replaced.
                    SoftKeyboard.Languages[priority].delete(0, SoftKeyboard.Languages[priority].length());
                    SoftKeyboard.Languages[priority].append(dictionaryCodeList.get(position));
                    if (log)
                        Log.d("TAG", "loadInstalledDic() Language: "
                                + SoftKeyboard.Languages[priority].toString() + " pos: " + position);
                    editor.putString(localStr, SoftKeyboard.Languages[priority].toString());

                    if (priority == 0) {
                        // Saves the value stored under "locale", or the default locale's code when
                        // unset, as "lastLocale" before "locale" is overwritten below.
                        editor.putString("lastLocale", settings.getString("locale",
                                Locale.getDefault().toString()));

                        // The default locale and resources are switched only when the active
                        // slot's code, as it was before this choice, differs from the chosen code.
                        if (!activeCode.contentEquals(dictionaryCodeList.get(position))) {
                            // A code such as "fr_CA" gives language "fr" and country "CA"; a bare
                            // "fr" gives an empty country, and any part after a second underscore
                            // is dropped.
                            String[] code = dictionaryCodeList.get(position).split("_");
                            Locale locale = new Locale(code[0], code.length > 1 ? code[1] : "");
                            Locale.setDefault(locale);
                            Configuration config = new Configuration();
                            config.locale = locale;
                            // Updates the base context's resources so strings loaded afterwards
                            // use the new locale.
                            getBaseContext().getResources().updateConfiguration(config,
                                    getBaseContext().getResources().getDisplayMetrics());
                        }
                        // Since priority is 0 here, Languages[0] already holds the chosen code.
                        editor.putString("locale", SoftKeyboard.Languages[0].toString());
                    }
                    SoftKeyboard.Languages[priority].delete(0, SoftKeyboard.Languages[priority].length());
                    SoftKeyboard.Languages[priority].append(dictionaryCodeList.get(position));
                    if (log)
                        Log.d("TAG", "loadInstalledDic() Language: "
                                + SoftKeyboard.Languages[priority].toString() + " pos: " + position);
                    editor.putString(localStr, SoftKeyboard.Languages[priority].toString());
                    // commit writes the edits synchronously before the row is marked checked.
                    editor.commit();
                    languageList.setItemChecked(position, true);
                }
            });
        }
    }

}
