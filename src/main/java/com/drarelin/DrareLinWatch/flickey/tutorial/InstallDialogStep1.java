/*
 * Builds an alert whose title and message come from string resources; the negative button closes
 * the fragment without starting anything.
 */
package com.drarelin.DrareLinWatch.flickey.tutorial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.drarelin.DrareLinWatch.R;

/**
 * First install step. OK opens the system's input method settings, where the keyboard is enabled.
 */
public class InstallDialogStep1 extends DialogFragment
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.btn_dialog_step1);
		builder.setMessage(R.string.press_back_key);
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The dialog is dismissed before the settings screen starts, so it is not still
				// showing when the user comes back.
				dialog.dismiss();
				startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Calling dismiss() on the fragment also removes the fragment from its manager,
				// unlike dialog.dismiss() above.
				dismiss();
			}
		});
		return builder.create();
	}
}
