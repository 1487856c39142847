/*
 * Robolectric tests of Start_Activity on the local file server: the permission request, the six ad
 * slots filled from ads.json or their fallbacks, the popup menu links, the photo pick that opens
 * the editor, and the promo dialog. Its static helpers and view-id tables are shared with
 * ShareFragmentTest and StartApp, and assertPromoDialog takes a screen opener so both screens run
 * the same promo checks.
 */
package com.telrinia.goldteetheditor.photo;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class StartActivityTest extends StubServerTest {
	/**
	 * APPS and TEXTS pair by index: APPS[i] and TEXTS[i] are the image and title of slot i+1.
	 */
	static final int[] APPS = {R.id.app01, R.id.app02, R.id.app03, R.id.app04, R.id.app05, R.id.app06};
	static final int[] TEXTS = {R.id.txt1, R.id.txt2, R.id.txt3, R.id.txt4, R.id.txt5, R.id.txt6};

	static Start_Activity start() {
		return Robolectric.buildActivity(Start_Activity.class).setup().get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Takes the next started intent off the queue and returns its data string; if nothing was
	 * started the call fails the test.
	 */
	static String nextLink(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	@Test
	public void asksForStoragePermissionsAndToastsWhenReadIsDenied() {
		Start_Activity activity = start();
		assertArrayEquals(new String[] {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE},
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);

		// An empty result, as when the request is interrupted, must show no toast.
		activity.onRequestPermissionsResult(100, new String[0], new int[0]);
		assertEquals(0, ShadowToast.shownToastCount());
		// Read denied, even with write granted, is enough for the No Permission toast.
		activity.onRequestPermissionsResult(100, new String[] {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE},
				new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
		assertEquals("No Permission", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void adsFillTheSixSlotsOrToastOrFallBackToTheIcon() throws Exception {
		// Positions 1 to 6 map to slots 1 to 6; all six images must load before the titles are
		// checked.
		serveAds(1, 2, 3, 4, 5, 6);
		final Start_Activity filled = start();
		waitFor(() -> {
			for (int app : APPS) {
				if (((ImageView) filled.findViewById(app)).getDrawable() == null) {
					return false;
				}
			}
			return true;
		});
		for (int i = 0; i < 6; i++) {
			assertEquals("App " + (i + 1), text(filled, TEXTS[i]));
		}

		// Five rows, then an empty list, each give one not-found toast; the count goes 1 then 2
		// because toasts add up within a test.
		serveAds(1, 2, 3, 4, 5);
		start();
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		serve("ads.json", "[]");
		start();
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("Ads List Not Founds", ShadowToast.getTextOfLatestToast());

		// With the file gone the server answers 404, and each of the six slots gets More Apps and
		// the bundled icon drawable.
		Files.delete(folder.resolve("ads.json"));
		final Start_Activity failed = start();
		// txt6 is the last slot, so all six are filled once it reads More Apps.
		waitFor(() -> "More Apps".equals(text(failed, R.id.txt6)));
		for (int i = 0; i < 6; i++) {
			assertEquals("More Apps", text(failed, TEXTS[i]));
			ImageView app = failed.findViewById(APPS[i]);
			assertEquals(R.drawable.icon, shadowOf(app.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void slotsOpenTheirAdOrTheMoreAppsPage() throws Exception {
		serveAds(1, 2, 3, 4, 5, 6);
		final Start_Activity filled = start();
		waitFor(() -> "App 5".equals(text(filled, R.id.txt5)));
		// app05 opens market: followed by its row's url.
		filled.findViewById(R.id.app05).performClick();
		assertEquals("market://details?id=app.5", nextLink(filled));

		Files.delete(folder.resolve("ads.json"));
		final Start_Activity failed = start();
		waitFor(() -> "More Apps".equals(text(failed, R.id.txt2)));
		failed.findViewById(R.id.app02).performClick();
		assertEquals("market://" + failed.getString(R.string.strUriApp01), nextLink(failed));
	}

	@Test
	public void menuOpensFacebookAndRatesTheApp() {
		Start_Activity activity = start();
		activity.findViewById(R.id.btn_menu).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		PopupMenu.OnMenuItemClickListener listener = shadowOf(popup).getOnMenuItemClickListener();

		listener.onMenuItemClick(popup.getMenu().findItem(R.id.item1));
		assertEquals("https://www.facebook.com/sample.studio/", nextLink(activity));
		listener.onMenuItemClick(popup.getMenu().findItem(R.id.item2));
		assertEquals("market://" + activity.getString(R.string.strUriApp00), nextLink(activity));
	}

	@Test
	public void startButtonPicksAPhotoAndOpensTheEditor() throws Exception {
		Start_Activity activity = start();
		activity.findViewById(R.id.btn_start).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

		// Each gallery query now returns the bundled icon's file path, so the picked row decodes
		// to that icon.
		GalleryProvider.register(new File("src/main/res/drawable/icon.png").getAbsolutePath());
		Uri row = Uri.parse("content://media/external/images/media/7");
		// Cleared so the next assert shows that the pick result set it.
		Globale.bitmap = null;
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(row));

		// The decoded bitmap must have the icon's width.
		assertEquals(96, Globale.bitmap.getWidth());
		Intent editor = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(2, editor.getIntExtra("bunId", 0));

		// a cloud photo has no file path: its own stream is read, and nothing readable opens no editor
		GalleryProvider.register(null);
		shadowOf(activity.getContentResolver()).registerInputStream(row, new FileInputStream("src/main/res/drawable/icon.png"));
		Globale.bitmap = null;
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(row));
		assertEquals(96, Globale.bitmap.getWidth());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Cleared so a null next activity shows that the unreadable row 8 started nothing.
		shadowOf(activity).clearNextStartedActivities();
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** The last feed row fills the dialog and its button opens the link; a missing feed or a closed screen shows none. */
	static void assertPromoDialog(Callable<ActivityController<? extends Activity>> open) throws Exception {
		// No 1.json is served yet, so the feed request fails and no dialog may appear.
		open.call();
		waitForAsyncTasks();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		serve("1.json", FEED);
		// A task blocked on this latch holds AsyncTask's serial executor, so tasks queued behind
		// it wait until the next screen is destroyed; their result then reaches a destroyed screen
		// and must show no dialog.
		CountDownLatch held = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				held.await();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		});
		open.call().destroy();
		held.countDown();
		waitForAsyncTasks();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A live screen: waitFor polls until the feed result has shown the dialog.
		Activity activity = open.call().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sale 2", shadowOf(dialog).getTitle().toString());
		assertEquals("Second", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Dialog button clicks are delivered through a main-looper message, so the looper is idled
		// before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https://promo.example/2", nextLink(activity));
	}

	@Test
	public void promoDialogShowsTheLastFeedRow() throws Exception {
		// Builds a fresh Start_Activity on every call.
		assertPromoDialog(() -> Robolectric.buildActivity(Start_Activity.class).setup());
	}
}
