package com.valritix.motivationalquotes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDialogManager {
	/*
	 * Method to display simple Alert Dialog
	 */
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		// The OK button is added only when status is non-null. Its handler is empty, so clicking
		// it just dismisses the dialog.
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		// Setting Dialog Title
		alertDialog.setTitle(title);

		// Setting Dialog Message
		alertDialog.setMessage(message);

		if (status != null)
			// Setting OK Button
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});

		// Showing Alert Message
		alertDialog.show();
	}
}
