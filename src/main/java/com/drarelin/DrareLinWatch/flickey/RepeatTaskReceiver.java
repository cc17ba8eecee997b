/*
 * Counts a stored InstallDate value down by one on each broadcast whose synchData extra is true;
 * other broadcasts change nothing.
 */
package com.drarelin.DrareLinWatch.flickey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class RepeatTaskReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean value = intent.getBooleanExtra("synchData", false);

        if (value) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Defaults to 0 when unset, so the first decrement stores -1 and later ones leave it
            // alone; commit writes synchronously.
            int installDate = prefs.getInt("InstallDate", 0);
            if (installDate >= 0) {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putInt("InstallDate", --installDate);
                edit.commit();
            }
        }
    }
}
