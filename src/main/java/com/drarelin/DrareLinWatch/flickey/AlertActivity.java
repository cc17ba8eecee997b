/*
 * Builds a title-less prompt from layout alert_activity and fills its title and first button's
 * text in code. The first button opens a fixed address with a view intent and closes the prompt;
 * the second only closes it.
 */
package com.drarelin.DrareLinWatch.flickey;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.drarelin.DrareLinWatch.R;

/**
 * Shown once the trial has ended: buy opens the app's store page, no closes.
 */
public class AlertActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because the platform throws if a
		// window feature is requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert_activity);
		((TextView) findViewById(R.id.alert_title)).setText(R.string.trial_period_expired);
		Button yes = (Button) findViewById(R.id.alert_button_yes);
		yes.setText(R.string.buy);
		yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.drarelin.DrareLinWatch"));
				// finish() follows startActivity, so the prompt is gone from the back stack once
				// the viewer opens.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		});
		findViewById(R.id.alert_button_no).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
