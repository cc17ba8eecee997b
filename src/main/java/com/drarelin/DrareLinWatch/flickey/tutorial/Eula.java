/*
 * Displays licence text assembled from string resources, under a title made of the app name and
 * the package's version name. Accept stores "show" as true and the package versionCode under
 * "version" in default shared preferences, then returns RESULT_OK. Cancel returns RESULT_CANCELED
 * and writes no preferences.
 */
package com.drarelin.DrareLinWatch.flickey.tutorial;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.drarelin.DrareLinWatch.R;

public class Eula extends Activity implements View.OnClickListener{

    TextView lbl_head;
    TextView lbl_eulaText;
    Button accept;
    Button cancel;
    public PackageInfo versionInfo;

    /**
     * These fields hold empty strings until onCreate fills each from its string resource.
     */
    private String message = "";
    private String condition_one = "";
    private String condition_two = "";
    private String condition_three = "";
    private String condition_four = "";
    private String condition_five = "";
    private String condition_six = "";
    private String condition_seven = "";

    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.show_eula);

        message = getResources().getString(R.string.message);
        condition_one = getResources().getString(R.string.condition_one);
        condition_two = getResources().getString(R.string.condition_two);
        condition_three = getResources().getString(R.string.condition_three);
        condition_four = getResources().getString(R.string.condition_four);
        condition_five = getResources().getString(R.string.condition_five);
        condition_six = getResources().getString(R.string.condition_six);
        condition_seven = getResources().getString(R.string.condition_seven);

        // Sections are separated by blank lines, and the newline prepended next adds space above
        // the first section.
        String eulaText = message + "\n\n" + condition_one + "\n\n"
                + condition_two + "\n\n" + condition_three + "\n\n"
                + condition_four+ "\n\n" + condition_five + "\n\n"
                + condition_six + "\n\n" + condition_seven;

        eulaText="\n"+eulaText;

        prefs= PreferenceManager.getDefaultSharedPreferences(this);

        lbl_head= (TextView) findViewById(R.id.lbl_head);
        lbl_eulaText=(TextView) findViewById(R.id.txt_eula);
        accept= (Button) findViewById(R.id.btn_accept);
        cancel= (Button) findViewById(R.id.btn_cancel);

        // Looked up for this app's own package; it feeds the title here and the versionCode stored
        // on accept.
        versionInfo=getPackageInfo();

        String title=getString(R.string.app_name)+ " " + versionInfo.versionName;

        lbl_head.setText(title);
        lbl_eulaText.setText(eulaText);

        accept.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.btn_accept){
            SharedPreferences.Editor editor=prefs.edit();
            editor.putBoolean("show", true);
            // Both values go into the same commit, so the flag and the version are written
            // together.
            editor.putInt("version",versionInfo.versionCode);
            editor.commit();
            setResult(RESULT_OK);
            finish();
        }
        else if(v.getId()==R.id.btn_cancel){
            setResult(RESULT_CANCELED);
            finish();
        }

    }

    /**
     * Returns this package's info, or null after printing the stack trace when the package manager
     * cannot find the name.
     */
    private PackageInfo getPackageInfo() {
        PackageInfo pi=null;
        try {
            pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }
}
