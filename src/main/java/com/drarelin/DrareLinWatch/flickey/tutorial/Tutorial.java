/*
 * Runs the first-launch flow: it measures the screen to decide whether it is on a watch, chains
 * child screens through request codes and finally hands over to HelpActivity. On other devices it
 * opens Layout_templet (101), whose result opens DrareLin_Vs_Swipe (102), and every resume
 * rechecks whether Eula must be shown; devices with the watch feature only run the Eula check, and
 * only on M or later. Screen flags and the context are kept in static fields that other screens
 * read, and the preferences "done", "show" and "version" decide when the flow ends.
 */
package com.drarelin.DrareLinWatch.flickey.tutorial;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.List;

import com.drarelin.DrareLinWatch.R;

public class Tutorial extends Activity

{
	static boolean AndroidWear = false;
	public static float xDPI, yDPI;
    public static int absScrnWidth;
    public static int absScrnHeight;
	public static boolean Smartwatch;
	public static boolean Round;
	public static Context context;
	public static final int SPEECH_REQUEST_CODE = 200;
	public static String spokenText = "";
	private static Tutorial mInstance;
	private final boolean log = false;

	public static Tutorial getInstance()
	{
		return mInstance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		context = this;
		mInstance = this;
		super.onCreate(savedInstanceState);
        PackageManager pm = getPackageManager();
        if(pm.hasSystemFeature(PackageManager.FEATURE_WATCH))
		{
			AndroidWear = true;
		}
		else
			AndroidWear = false;
		WindowManager windowmanager = (WindowManager) getSystemService(WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		windowmanager.getDefaultDisplay().getMetrics(metrics);
		xDPI = metrics.xdpi;
		yDPI = metrics.ydpi;
        absScrnHeight = metrics.heightPixels;
        absScrnWidth = metrics.widthPixels;
		// A screen counts as a watch when both sides are under 2.5 inches or the device reports
		// the watch feature; for example, 320 px at 240 dpi is 1.33 inches. The title bar has to
		// be dropped here, before any setContentView.
		if (((absScrnHeight / (yDPI)) < 2.5) && ((absScrnWidth / (xDPI)) < 2.5) || AndroidWear)
		{
			Smartwatch = true;
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		else
			Smartwatch = false;
		
		// Round is set only by the size test: a square screen such as 320 by 320 counts as round,
		// and a watch-feature device with a larger screen keeps Round's previous value.
		if (((absScrnHeight / (yDPI)) < 2.5) && ((absScrnWidth / (xDPI)) < 2.5))
		{
			Smartwatch = true;
			if( absScrnHeight == absScrnWidth )
				Round = true;
			else
				Round = false;	
		}

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (!AndroidWear)
			startActivityForResult(new Intent(Tutorial.this, Layout_templet.class), 101);
		else if (AndroidWear)
		{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				showEULA();
			}
			// Watch-feature devices stop here, so the layout branches below run only on other
			// devices, where the !AndroidWear test is always true.
			return;
		}

		// From JELLY_BEAN_MR2 on, no content view is set; the tutorial is marked done and the
		// screen is left to the child activities.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			SharedPreferences.Editor e = prefs.edit();
			e.putBoolean("done", true);
			e.commit();
		}
		else if (!AndroidWear && Build.VERSION.SDK_INT > 8)
		{
			setContentView(R.layout.main);
			final WebView webview = (WebView) findViewById(R.id.webview);
			// The page reaches clickOnAndroid and clickOnDoneAndroid through the JavaScript object
			// named demo; the asset file name comes from the htmlLang resource.
			webview.addJavascriptInterface(new MyJavaScriptInterface(), "demo");
			webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.loadUrl("file:///android_asset/" + getResources().getString(R.string.htmlLang) + ".html");
		}
		else
		{
			setContentView(R.layout.main1);
			Spanned htmlfromStringXML = Html.fromHtml(getString(R.string.main_body));
			TextView scrn = findViewById(R.id.main_description);
			scrn.setMovementMethod(LinkMovementMethod.getInstance());
			scrn.setText(htmlfromStringXML, TextView.BufferType.SPANNABLE);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Below ECLAIR the framework does not call onBackPressed, so the first back key press
		// calls it here.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onBackPressed()
	{
		// Leaving always opens HelpActivity and finishes this activity.
		Intent i = new Intent();

		i.setClass(Tutorial.this, HelpActivity.class);
		startActivity(i);
		finish();
	}
	SharedPreferences prefs;

	private void showEULA()
	{
		PackageInfo versionInfo = getPackageInfo();

		boolean show = prefs.getBoolean("show", false);
		// A missing "version" defaults to the installed versionCode, so the Eula is forced only
		// when a stored version differs from it.
		int curVersion = prefs.getInt("version", versionInfo.versionCode);
		// On watch-feature devices below N_MR1 both checks are forced to pass, so they go straight
		// to HelpActivity.
		if (AndroidWear && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1)
		{
			curVersion = versionInfo.versionCode;
			show = true;
		}
		// show the Eula screen if "show" is not set yet
		// or the stored version differs from the installed one
		if (!show)
		{
			startActivityForResult(new Intent(Tutorial.this, Eula.class), 102);
		}
		else if (curVersion != versionInfo.versionCode)
		{
			startActivityForResult(new Intent(Tutorial.this, Eula.class), 102);

		}
		else
		{
			onBackPressed();
		}
	}
	final class MyJavaScriptInterface
	{

		@JavascriptInterface
		public void clickOnAndroid()
		{
			onBackPressed();
		}

		@JavascriptInterface
		public void clickOnDoneAndroid()
		{
			SharedPreferences.Editor e = prefs.edit();
			e.putBoolean("done", true);
			e.commit();

			onBackPressed();
		}
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		if (!AndroidWear)

			showEULA();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request 101 chains to DrareLin_Vs_Swipe whatever its result code, so cancelling
		// Layout_templet does not end the flow.
		if (requestCode == 101)
			startActivityForResult(new Intent(Tutorial.this, DrareLin_Vs_Swipe.class), 102);
		else if (resultCode == RESULT_OK && requestCode == 102)
		{
			// After Eula or DrareLin_Vs_Swipe returns OK, the flow ends only if "done" or "show"
			// is already true; otherwise this screen stays open.
			boolean usageExperience = prefs.getBoolean("done", false);
			boolean showfirstScreen = prefs.getBoolean("show", false);
			if (usageExperience || showfirstScreen)
				onBackPressed();
		}
		else if (requestCode == SPEECH_REQUEST_CODE && resultCode == RESULT_OK)
		{
			List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			spokenText = results.get(0);

		}
		else if (resultCode == RESULT_CANCELED)
		{
			finish();
		}
	}
	final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 1;
	public void displaySpeechRecognizer()
	{
		// checkSelfPermission returns a negative value when RECORD_AUDIO is not granted; below N
		// no check is made and recognition starts at once.
		boolean failedPermission = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && checkSelfPermission(Manifest.permission.RECORD_AUDIO) < 0;
		if (failedPermission)
		{
		    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
		        requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO },
                    MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
            }
		}
		else
		{
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			startActivityForResult(intent, SPEECH_REQUEST_CODE);
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
		case MY_PERMISSIONS_REQUEST_RECORD_AUDIO:
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				// Once the grant arrives, this starts the same free-form recognizer as
				// displaySpeechRecognizer; a refusal does nothing.
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				startActivityForResult(intent, SPEECH_REQUEST_CODE);
			}
			break;
		}
	}
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	private PackageInfo getPackageInfo()
	{
		// Returns null if the package lookup fails.
		PackageInfo pi = null;
		try
		{
			pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();

		}

		return pi;
	}

}
