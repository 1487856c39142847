/*
 * Builds and shows an alert dialog with the given title and message; its positive button starts an
 * ACTION_VIEW intent on the link, and the negative button only dismisses.
 */
package com.telrinia.goldteetheditor.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class HuryUpDialog {

	// promo dialog: the button opens the link, the other one closes it
	public void showDialog(final Activity activity, String title, String message, final String link) {
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("Hurry Up", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
					}
				})
				.setNegativeButton("Close", null)
				.show();
	}
}
