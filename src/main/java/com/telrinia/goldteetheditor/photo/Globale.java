package com.telrinia.goldteetheditor.photo;

import android.graphics.Bitmap;

// the photo picked on the start screen, shown by the editor
public class Globale {
	public static Bitmap bitmap;
}
