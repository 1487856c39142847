/*
 * Keeps a Context so callers can show a short toast with one call.
 */
package com.telrinia.goldteetheditor.photo.utils;

import android.content.Context;
import android.widget.Toast;

public class ProjectUtils {
	private Context context;

	public ProjectUtils(Context context) {
		this.context = context;
	}

	public void showtoast(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
