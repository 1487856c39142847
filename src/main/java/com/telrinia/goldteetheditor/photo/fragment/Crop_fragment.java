package com.telrinia.goldteetheditor.photo.fragment;

import android.app.Activity;

// target of the start screen's image pick callback
public class Crop_fragment extends Activity {
}
