/*
 * Main help menu. onCreate measures the display, sets the static Smartwatch flag and screen-size
 * statics, which LaguageAddon also reads, and fills the list from the help_menu array plus two
 * extra rows, removing four rows on a watch. onListItemClick turns a row position into a menu code
 * and starts the matching screen or a web page; the two language rows open LaguageAddon for slot 0
 * or 1. onResume asks checkKeyFlickeyKeyBoardEnable whether the keyboard is enabled and whether it
 * is the default, and shows one of two install dialog fragments when not. CustomizeDialog starts
 * checkFlickeyStatus, which polls once a second until the default changes.
 */
package com.drarelin.DrareLinWatch.flickey.tutorial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;

import com.drarelin.DrareLinWatch.R;
import com.drarelin.DrareLinWatch.flickey.info.LaguageAddon;
import com.drarelin.DrareLinWatch.util.DrareLinSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class HelpActivity extends ListActivity {

    /**
     * Codes are list positions: the header takes position 0, so items[0] arrives as 1 (ANIMATION)
     * and items[6] arrives as 7 (INSTALLED_LANGUAGES). On a watch, positions are first remapped to
     * these codes.
     */
    private static final int ANIMATION = 1, HOW_TO_USE = 2, TIPS = 3,
            SETTINGS = 4, PRACTICE = 5, INSTALLED_LANGUAGES = 7, INSTALLED_LANGUAGES2 = 12,
            LINK = 6, QA = 8, ABOUT = 9, PRIVACY = 10, PLAYLINK = 11;

    String[] items;

    HelpActivityListAdapter adapter;

    ListView lv;

    Handler mHandler;
    CustomizeDialog customdialog;
    Button btn_step1, btn_step2, btn_cancel;

    SharedPreferences prefs;

    /**
     * Static and rewritten by every onCreate, so other screens read the value measured by the
     * latest HelpActivity.
     */
    public static boolean Smartwatch = false;

    /**
     * Set by checkKeyFlickeyKeyBoardEnable(2): 1 once the default input method matches, 0 when
     * another method is the default; onResume also sets 0 when the keyboard is not enabled.
     */
    public static int viewClickable = 0;
    private static boolean showPickKeyLayout=true;

    public static float xDPI, yDPI;
    public static int absScrnHeight, absScrnWidth;

    InstallDialogStep1 installStep1;
    InstallDialogStep2 installStep2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        xDPI = dm.xdpi;
        yDPI = dm.ydpi;
        absScrnHeight = dm.heightPixels;
        absScrnWidth = dm.widthPixels;

        // Only the pixel height is divided by each density, and both results must be under 2.5
        // inches. For example, 320 px at 240 dpi is about 1.3 in, giving a watch, while 1920 px at
        // 420 dpi is about 4.6 in.
        if (absScrnHeight / yDPI  < 2.5 && absScrnHeight / xDPI  < 2.5)
            Smartwatch = true;
        else
            Smartwatch = false;

        // No Title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.help);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Created once and reused; onResume checks isAdded so a fragment still on screen is not
        // shown a second time.
        installStep1 =new InstallDialogStep1();
        installStep2 = new InstallDialogStep2();

        mHandler=new Handler();

        lv = getListView();

        // Creating a header for ListView
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup header;
        if (Smartwatch) {
            header = (ViewGroup) inflater.inflate(R.layout.header_aw, lv, false);
        } else {
            header = (ViewGroup) inflater.inflate(R.layout.header, lv, false);
        }

        // The header cannot be selected but still takes position 0, which is why menu positions
        // start at 1.
        lv.addHeaderView(header, null, false);

        items = getResources().getStringArray(R.array.help_menu);
        List<String> helpList = new ArrayList<>();
        helpList.addAll(Arrays.asList(items));
        // The extra row reuses the items[6] label with " 2" appended and is followed by an empty
        // row.
        helpList.add(items[6]+" 2");
        helpList.add("");
        if (Smartwatch) {
            // Removal runs from the highest index down so earlier removals do not shift later
            // ones; it drops the rows for positions 11, 10, 6 and 1 (PLAYLINK, PRIVACY, LINK,
            // ANIMATION).
            helpList.remove(10);
            helpList.remove(9);
            helpList.remove(5);
            helpList.remove(0);
        }
        String[] menuItems = helpList.toArray(new String[helpList.size()]);
        adapter = new HelpActivityListAdapter(this, menuItems);
        setListAdapter(adapter);
    }

    /**
     * To perform a action on ListView Item Click
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        if (Smartwatch) {
            // After the removals, watch position 5 shows the row from index 6, so it becomes
            // INSTALLED_LANGUAGES, and position 8 shows the appended row, so it becomes
            // INSTALLED_LANGUAGES2.
            switch (position) {
                case 1: position = HOW_TO_USE; break;
                case 2: position = TIPS; break;
                case 3: position = SETTINGS; break;
                case 4: position = PRACTICE; break;
                case 5: position = INSTALLED_LANGUAGES; break;
                case 6: position = QA; break;
                case 7: position = ABOUT; break;
                case 8: position = INSTALLED_LANGUAGES2; break;
            }
        }
        // ANIMATION starts two activities. Layout_templet starts last and so ends up on top of
        // DrareLin_Vs_Swipe.
        switch (position) {

            case ANIMATION:
                Intent intent = new Intent();
                intent.setClass(HelpActivity.this, DrareLin_Vs_Swipe.class);
                startActivity(intent);
                intent.setClass(HelpActivity.this,Layout_templet.class);
                startActivity(intent);
                break;

            case HOW_TO_USE:
                intent = new Intent(this,HelpContent.class);
                intent.putExtra("HelpOption", HOW_TO_USE);
                startActivity(intent);
                break;

            case TIPS:
                intent = new Intent(this,HelpContent.class);
                intent.putExtra("HelpOption", TIPS);
                startActivity(intent);
                break;

            case SETTINGS:
                intent = new Intent(this,DrareLinSettings.class);
                intent.putExtra("HelpOption", TIPS);
                startActivity(intent);
                break;

            case PRACTICE:
                intent = new Intent(this,practice_edittext.class);
                // FLAG_ACTIVITY_NO_HISTORY keeps the practice screen out of the back stack once
                // the user leaves it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
                break;

            case INSTALLED_LANGUAGES:
                intent = new Intent(this, LaguageAddon.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.putExtra("Priority", 0);
                // Passes the stored "locale0" value as the current language, defaulting to the
                // device locale's code; "LocalStr" is the key LaguageAddon writes the new choice
                // back to.
                intent.putExtra("Language", prefs.getString("locale0", Locale.getDefault().toString()));
                intent.putExtra("LocalStr", "locale0");
                startActivity(intent);
                break;

            case INSTALLED_LANGUAGES2:
                intent = new Intent(this, LaguageAddon.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // Same as the row above, but for slot 1 and the "locale1" key.
                intent.putExtra("Priority", 1);
                intent.putExtra("Language", prefs.getString("locale1", Locale.getDefault().toString()));
                intent.putExtra("LocalStr", "locale1");
                startActivity(intent);
                break;

            case QA:
                intent = new Intent(this,HelpContent.class);
                intent.putExtra("HelpOption", 7);
                startActivity(intent);
                break;

            case ABOUT:
                intent = new Intent(this,HelpContent.class);
                intent.putExtra("HelpOption", 8);
                startActivity(intent);
                break;

            case PRIVACY:
                if (Smartwatch)
                    break;
                intent = new Intent(this,Privacy.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
                break;

            case PLAYLINK:
                if (Smartwatch)
                    break;
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri
                        .parse("https://play.google.com/store/apps/details?id=com.drarelin.DrareLinWatch"));
                // FLAG_ACTIVITY_NEW_TASK opens the viewer in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;

            case LINK:
                // On a watch LINK does nothing; otherwise it falls through to default and opens
                // the web page.
                if (Smartwatch)
                    break;
            // Also catches any position without its own case.
            default:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.keyboard-maker.example/"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
        }
    }

    /**
     * Method to check whether DrareLin keyboard enabled from Settings or not
     */
    public boolean checkKeyFlickeyKeyBoardEnable(int step) {
        // Step 1 returns true when any enabled input method's service name contains
        // "DrareLinWatch". Step 2 looks for the enabled method whose id equals the secure
        // default-input-method setting, and returns true only when that id contains the same text.
        // On success it also sets viewClickable to 1 and refreshes the list. Any other step value
        // returns false.
        InputMethodManager imManager = (InputMethodManager) this
                .getApplicationContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> mInputMethodProperties = imManager
                .getEnabledInputMethodList();

        if (step == 1) {
            for (int index = 0; index < mInputMethodProperties.size(); index++) {
                if (mInputMethodProperties.get(index).getServiceName().contains("DrareLinWatch")) {
                    return true;
                }
            }
        } else if (step == 2) {
            for (int index = 0; index < mInputMethodProperties.size(); index++) {
                if (mInputMethodProperties.get(index).getId().equals
                        (Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD))) {
                    if (mInputMethodProperties.get(index).getId().contains("DrareLinWatch")) {
                        viewClickable = 1;
                        adapter.notifyDataSetChanged();
                        return true;
                    } else {
                        viewClickable = 0;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The checks run only on non-watch devices or on API level 23 and above.
        if (!Smartwatch || (Build.VERSION.SDK_INT > 22)) {
            if (!checkKeyFlickeyKeyBoardEnable(1)) {
                // Keyboard not enabled: show the enable dialog, unless it still shows, and make
                // the rows unclickable.
                if (!installStep1.isAdded()) installStep1.show(getFragmentManager(),"Step1");
                viewClickable = 0;
                adapter.notifyDataSetChanged();
            }
            else if(checkKeyFlickeyKeyBoardEnable(1)) {

                // This branch means the keyboard is enabled; a false result here means another
                // input method is the default.
                if (!checkKeyFlickeyKeyBoardEnable(2)) {
                    // Enabled but not the default: show the picker dialog, unless it still shows.
                    if (!installStep2.isAdded()) installStep2.show(getFragmentManager(),"Step2");
                }
                else {
                    // The flag is static, so once cleared it stays false for later instances in
                    // the same process.
                    if(showPickKeyLayout) {
                        showPickKeyLayout=false;
                    }
                }
            }
        }
        // super.onResume runs after the checks and any dialog show.
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        Log.d("CDA", "onBackPressed Called");
        finish();
    }

    @Override
    protected void onDestroy() {
        //Release the status-check handler.
        if(mHandler != null)
            mHandler=null;

        // Because checkFlickeyStatus reposts only while mHandler is non-null, a run already queued
        // stops after its next pass once the handler is dropped.
        super.onDestroy();
    }

    /**
     * Runnable that keeps checking whether DrareLin has been picked as the default keyboard.
     */
    Runnable checkFlickeyStatus = new Runnable() {
        // Polls every 1000 ms. Once DrareLin is the default input method, it dismisses the dialog
        // and drops the handler, which ends the loop.
        @Override
        public void run() {
            Log.d("Runnable", "check runnable");

            // This call also sets viewClickable and refreshes the list when the keyboard is found
            // to be the default.
            if(checkKeyFlickeyKeyBoardEnable(2)){
                if (customdialog != null && customdialog.isShowing()) {
                    customdialog.dismiss();
                }
                mHandler.removeCallbacks(checkFlickeyStatus);
                mHandler=null;
            }

            if(mHandler!=null)
                mHandler.postDelayed(checkFlickeyStatus, 1000);
        }
    };

    /**
     * Class containing the CustomizeDialog
     */
    public class CustomizeDialog extends Dialog implements View.OnClickListener {

        /**
         * The constructor assigns the outer activity's button fields, so those fields always refer
         * to the most recently built dialog.
         */
        public CustomizeDialog(Context context) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.customdialog);
            btn_step1 = (Button) findViewById(R.id.btn_step1);
            btn_step2 = (Button) findViewById(R.id.btn_step2);
            btn_cancel = (Button) findViewById(R.id.btn_cancel);
            btn_step1.setOnClickListener(this);
            btn_step2.setOnClickListener(this);
            btn_cancel.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_step1) {
                // Step 1 first shows an info alert; only the alert's OK button opens the
                // input-method settings screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(HelpActivity.this);
                builder.setTitle(R.string.title_info);
                builder.setMessage(R.string.press_back_key);
                builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                });
                builder.show();
            }
            else if(v.getId() == R.id.btn_step2){
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Opens the system keyboard picker, then starts a fresh handler that runs
                // checkFlickeyStatus at once and then every second until the default changes.
                imm.showInputMethodPicker();
                mHandler=new Handler();
                mHandler.post(checkFlickeyStatus);
            }
            else if (v.getId() == R.id.btn_cancel) {
                dismiss();
            }
        }

    }

}
