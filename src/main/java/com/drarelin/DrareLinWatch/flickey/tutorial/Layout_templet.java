/*
 * Shows the keyboard layout picture, untitled on watches, and closes when okClicked runs; Tutorial
 * starts it with request code 101, so finishing it makes Tutorial open DrareLin_Vs_Swipe next.
 */
package com.drarelin.DrareLinWatch.flickey.tutorial;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.drarelin.DrareLinWatch.R;

public class Layout_templet extends Activity

{
	Button btn_ok;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (Tutorial.Smartwatch || HelpActivity.Smartwatch)
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.keyboard_layout_aw);
		}
		else
			setContentView(R.layout.keyboard_layout);
		
		btn_ok = (Button) findViewById(R.id.btn_ok);
	
	}
	public void okClicked (View v)
	{
		// Dismisses the Popup
		finish();
		
	}
}
