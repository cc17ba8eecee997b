/*
 * Shows one help page chosen by the integer "HelpOption" intent extra, rendering a string resource
 * as HTML in a text view whose links can be tapped; HelpActivity.Smartwatch selects the untitled
 * round layout.
 */
package com.drarelin.DrareLinWatch.flickey.tutorial;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Window;
import android.widget.TextView;

import com.drarelin.DrareLinWatch.R;

public class HelpContent extends Activity

{

	private String html = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (HelpActivity.Smartwatch)
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.helpcontents_round);
		}
		else
			setContentView(R.layout.helpcontents);

		// Options 2, 3, 7 and 8 map to pages; any other value, including the default 0 when the
		// extra is absent, leaves html empty and shows a blank view.
		int i = this.getIntent().getIntExtra("HelpOption", 0);

		if (i == 2)
			html = getString(R.string.how_to_use);
		else if (i == 3)
			html = getString(R.string.AdvancedTips);
		else if (i == 7)
			html = getString(R.string.qa);
		else if (i == 8)
			html = getString(R.string.about) + getString(R.string.about2);

		if (HelpActivity.Smartwatch)
		{
			html = "\u00a0" + "\n" + html;
		}

		Spanned htmlfromStringXML = Html.fromHtml(html);
		TextView scrn = findViewById(R.id.main_description);
		scrn.setMovementMethod(LinkMovementMethod.getInstance());
		scrn.setText(htmlfromStringXML, TextView.BufferType.SPANNABLE);

	}
}
