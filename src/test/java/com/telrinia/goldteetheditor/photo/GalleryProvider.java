/*
 * Test content provider registered under the media authority through Robolectric's resolver: any
 * gallery query gets one row holding the given path, and inserts return a row URI.
 */
package com.telrinia.goldteetheditor.photo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** The host's gallery in place of Robolectric's, which refuses the _data column: each row holds one file path. */
public class GalleryProvider extends ContentProvider {
	private final String path;

	/**
	 * Private, so instances come only from register, which also attaches provider info.
	 */
	private GalleryProvider(String path) {
		this.path = path;
	}

	static void register(String path) {
		GalleryProvider provider = new GalleryProvider(path);
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		provider.attachInfo(RuntimeEnvironment.getApplication(), info);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, provider);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Ignores the URI, projection and selection; a null path gives a row whose data value is
		// null, the case of a photo with no file path.
		MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
		cursor.addRow(new Object[] {path});
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Nothing is stored; the caller just gets the given URI with "1" appended as the new row.
		return Uri.withAppendedPath(uri, "1");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
