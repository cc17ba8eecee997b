/*
 * Builds a dialog whose OK button closes it and, a quarter second later, opens the system keyboard
 * picker; Cancel just closes the fragment.
 */
package com.drarelin.DrareLinWatch.flickey.tutorial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;

import com.drarelin.DrareLinWatch.R;
import com.drarelin.DrareLinWatch.flickey.SoftKeyboard;

public class InstallDialogStep2 extends DialogFragment

{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.btn_dialog_step2);
		if (SoftKeyboard.Smartwatch)
		{
			builder.setMessage(R.string.press_back_key_aw);
		}
		else
			builder.setMessage(R.string.press_back_key);
		builder.setMessage(R.string.choose_drareLin);
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()

		{
			@Override
			public void onClick(DialogInterface dialog, int which)

			{
				dialog.dismiss();
				// The InputMethodManager is fetched from the activity before the delay, so the
				// delayed task only calls showInputMethodPicker; the Handler on the main looper
				// runs that call on the UI thread 250 ms after dismiss is called.
				final InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						im.showInputMethodPicker();
					}

				}, 250);

			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()

		{
			@Override
			public void onClick(DialogInterface dialog, int which)

			{

				// Dismisses through the fragment rather than through the dialog passed in.
				dismiss();
			}
		});

		return builder.create();
	}
}
