/*
 * Hosts the editor: inflates activity_main and puts the editor fragment into the frame container.
 */
package com.telrinia.goldteetheditor.photo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.telrinia.goldteetheditor.photo.fragment.Main_fragment;

public class MainActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Skipped on recreation, when the fragment manager restores the shown fragment itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.frame, new Main_fragment()).commit();
		}
	}
}
