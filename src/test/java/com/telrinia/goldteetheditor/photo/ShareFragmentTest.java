/*
 * Robolectric tests of the editor and share screens, run on the local file server from
 * StubServerTest. Each test sets Globale.bitmap and drives MainActivity from the editor to
 * Share_fragment by the next button, then checks the save, share, link and back buttons and how
 * the share screen fills its three ad slots from ads.json. The promo dialog check is shared with
 * StartActivityTest by passing shareController.
 */
package com.telrinia.goldteetheditor.photo;

import static com.telrinia.goldteetheditor.photo.StartActivityTest.nextLink;
import static com.telrinia.goldteetheditor.photo.StartActivityTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.telrinia.goldteetheditor.photo.fragment.Main_fragment;
import com.telrinia.goldteetheditor.photo.fragment.Share_fragment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShareFragmentTest extends StubServerTest {

	/**
	 * The fragment now in the frame container, that is, which screen is showing.
	 */
	static Fragment shown(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
	}

	/**
	 * Unchecked casts: the view must be an ImageView showing a BitmapDrawable, or the test fails
	 * with an exception.
	 */
	static Bitmap image(MainActivity activity, int id) {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
	}

	/** Opens the editor on a picked photo and goes on to the share screen by its button. */
	static MainActivity openShare() {
		return shareController().get();
	}

	static ActivityController<MainActivity> shareController() {
		// Set before setup, since the editor reads it when its view is created.
		Globale.bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.get().findViewById(R.id.btn_next).performClick();
		// The fragment replacement commits asynchronously; idling the main looper runs it, so the
		// share screen shows on return.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	@Test
	public void editorShowsThePickedPhotoAndGoesOnToShare() {
		Globale.bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(shown(activity) instanceof Main_fragment);
		assertSame(Globale.bitmap, image(activity, R.id.main_image));

		activity.findViewById(R.id.btn_next).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(activity) instanceof Share_fragment);
		Bitmap shared = image(activity, R.id.imageshare);
		// The share screen's image is the layout snapshot, so its size follows relativeLayout.
		assertEquals(Main_fragment.relativeLayout.getWidth(), shared.getWidth());
		assertEquals(Main_fragment.relativeLayout.getHeight(), shared.getHeight());
	}

	@Test
	public void saveWritesTheLayoutToTheGalleryAndShowsTheSpinner() throws Exception {
		// Registered so the gallery insert made on save has a provider under the media authority.
		GalleryProvider.register(null);
		MainActivity activity = openShare();
		activity.findViewById(R.id.btnsave).performClick();

		File[] saved = new File(Environment.getExternalStorageDirectory(), "GoldTeethPhotoEditor").listFiles();
		assertEquals(1, saved.length);
		// The name must be the prefix, exactly 14 digits and .jpg, and the file non-empty.
		assertTrue(saved[0].getName().matches("GoldTeethPhotoEditor_\\d{14}\\.jpg"));
		assertTrue(saved[0].length() > 0);
		ShadowContentResolver.InsertStatement row = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
		ContentValues values = row.getContentValues();
		assertEquals(saved[0].getAbsolutePath(), values.getAsString("_data"));
		assertEquals("image save", ShadowToast.getTextOfLatestToast());
		// Save also opens a spinner, the latest dialog, which must still be showing.
		ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		assertEquals("Ads Loading please wait...", shadowOf(spinner).getMessage().toString());
	}

	@Test
	public void shareWritesTheImageAndStartsAChooser() {
		MainActivity activity = openShare();
		activity.findViewById(R.id.btnshare).performClick();

		// Share writes the image to a fixed file in external storage before starting the chooser.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "temporary_file.jpg").length() > 0);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The send intent carries that fixed file as a file: URI.
		assertEquals(Uri.parse("file:///sdcard/temporary_file.jpg"), share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Look my photo"));
	}

	@Test
	public void backFacebookAndRateButtons() {
		MainActivity activity = openShare();
		activity.findViewById(R.id.share_face_btn).performClick();
		assertEquals("https://www.facebook.com/sample.studio/", nextLink(activity));
		activity.findViewById(R.id.share_rate_btn).performClick();
		// Rate opens the market: scheme followed by the app's own strUriApp00 string.
		assertEquals("market://" + activity.getString(R.string.strUriApp00), nextLink(activity));

		Fragment share = shown(activity);
		activity.findViewById(R.id.share_back_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(activity) instanceof Main_fragment);
		// An editor must show again, and the frame must no longer hold the share fragment.
		assertNotSame(share, shown(activity));
	}

	@Test
	public void adsKeepRowsInPositionAndFillTheThreeSlots() throws Exception {
		// Positions 1, 2 and 3 fill slots txt7, txt8 and txt9 in order; waiting on app09's image
		// means the last slot has loaded.
		serveAds(1, 2, 3);
		final MainActivity filled = openShare();
		waitFor(() -> ((ImageView) filled.findViewById(R.id.app09)).getDrawable() != null);
		assertArrayEquals(new String[] {"App 1", "App 2", "App 3"},
				new String[] {text(filled, R.id.txt7), text(filled, R.id.txt8), text(filled, R.id.txt9)});

		// A row at position 4, which this screen has no slot for, makes it show the not-found
		// toast once.
		serveAds(1, 2, 4);
		openShare();
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("Ads List Not Founds", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void slotsOpenTheirAdOrTheMoreAppsPage() throws Exception {
		serveAds(1, 2, 3);
		final MainActivity filled = openShare();
		waitFor(() -> "App 2".equals(text(filled, R.id.txt8)));
		// app08 is the second slot; it opens market: followed by its row's url.
		filled.findViewById(R.id.app08).performClick();
		assertEquals("market://details?id=app.2", nextLink(filled));

		// Without ads.json the server answers 404; the slots fall back to More Apps, and app07
		// opens the strUriApp01 page.
		Files.delete(folder.resolve("ads.json"));
		final MainActivity failed = openShare();
		waitFor(() -> "More Apps".equals(text(failed, R.id.txt9)));
		failed.findViewById(R.id.app07).performClick();
		assertEquals("market://" + failed.getString(R.string.strUriApp01), nextLink(failed));
	}

	@Test
	public void promoDialogShowsTheLastFeedRow() throws Exception {
		// shareController is passed so each call opens a fresh share screen.
		StartActivityTest.assertPromoDialog(ShareFragmentTest::shareController);
	}
}
