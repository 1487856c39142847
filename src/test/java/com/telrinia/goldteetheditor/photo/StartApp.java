package com.telrinia.goldteetheditor.photo;

import android.app.AlertDialog;
import android.widget.ImageView;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.FileServer;

/**
 * Starts the app the way its host does, on the stand-in servers' sample data, and prints what the
 * start screen shows. Not a test: run it with `mvn -B -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		FileServer server = new FileServer(Paths.get("stubs/server/sample").toAbsolutePath());
		try {
			final Start_Activity activity = Robolectric.buildActivity(Start_Activity.class)
					.create().start().resume().visible().get();
			StubServerTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& ((ImageView) activity.findViewById(R.id.app06)).getDrawable() != null);
			for (int i = 0; i < 6; i++) {
				boolean image = ((ImageView) activity.findViewById(StartActivityTest.APPS[i])).getDrawable() != null;
				System.out.println("slot " + (i + 1) + ": " + StartActivityTest.text(activity, StartActivityTest.TEXTS[i])
						+ (image ? " [image]" : " [no image]"));
			}
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("dialog: " + Shadows.shadowOf(dialog).getTitle() + ": " + Shadows.shadowOf(dialog).getMessage());
		} finally {
			server.stop();
		}
	}
}
