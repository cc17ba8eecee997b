/*
 * Offers a practice text field with a clear button, choosing a phone, watch or round layout from
 * the static screen flags set by HelpActivity, Tutorial and SoftKeyboard.
 */
package com.drarelin.DrareLinWatch.flickey.tutorial;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.drarelin.DrareLinWatch.R;

public class practice_edittext extends Activity

{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		/*
		 * Practice screen with an edit text and a clear button.
		 */

		super.onCreate(savedInstanceState);

		if (HelpActivity.Smartwatch)
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The round layout is used if either Tutorial or SoftKeyboard reports a round screen;
		// other watches get the square layout.
		if (HelpActivity.Smartwatch)
		{
			if (Tutorial.Round || com.drarelin.DrareLinWatch.flickey.SoftKeyboard.Round)
				setContentView(R.layout.practice_edittext_round);
			else
				setContentView(R.layout.practice_edittext_sw);
		}
		else
			setContentView(R.layout.practice_edittext);
        
        final Button btnDel = findViewById(R.id.ClearPlainTextInput);
        // On M and later the button shows a Unicode symbol literal, on older versions a string
        // resource.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            btnDel.setText("\u232b");
        }
        else
            btnDel.setText(R.string.delete_symbol);
		
		try
		{
			final EditText editTextPlainTextInput = (EditText) findViewById(R.id.editTextPlainTextInput);
			// Padding depends only on SoftKeyboard.Round, so a screen that only Tutorial marked
			// round keeps the layout's own padding.
			if( com.drarelin.DrareLinWatch.flickey.SoftKeyboard.Round )
            {
                // Round screens get centred text with padding of scaledDensity×20 on the sides,
                // ×10 on top and 0 at the bottom, so a density of 1.5 gives 30 px sides.
                editTextPlainTextInput.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                editTextPlainTextInput.setPadding((int) (com.drarelin.DrareLinWatch.flickey.SoftKeyboard.scaledDensity*20),(int) (com.drarelin.DrareLinWatch.flickey.SoftKeyboard.scaledDensity*10),(int) (com.drarelin.DrareLinWatch.flickey.SoftKeyboard.scaledDensity*20),0);
            }
			View.OnClickListener btnListener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The listener is attached only to the clear button, and it empties the field
					// captured from the enclosing scope.
					switch (v.getId()) {
                        case R.id.ClearPlainTextInput:
                        editTextPlainTextInput.setText("");
                        break;
                    }

				}
			};

			findViewById(R.id.ClearPlainTextInput).setOnClickListener(btnListener);
		}
		catch (NullPointerException NPE)
		{
			// Exceptions during setup, such as a null view from findViewById, are printed and the
			// activity keeps running with whatever was set up before the failure.
			NPE.printStackTrace();
		} catch (Exception ex)
        {
            ex.printStackTrace();
        }
	}
}
