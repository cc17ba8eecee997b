package com.drarelin.DrareLinWatch.util;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.drarelin.DrareLinWatch.R;
import com.drarelin.DrareLinWatch.flickey.tutorial.HelpActivity;

/**
 * The keyboard's settings; SoftKeyboard reads each key as it starts input or as it changes.
 */
public class DrareLinSettings extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(HelpActivity.Smartwatch ? R.xml.prefs_sw : R.xml.prefs);
    }
}
