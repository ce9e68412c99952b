/*
 * Robolectric tests of the gallery picker reached through m_ImagePicker. A Gallery content
 * provider registered under the authority gallery stands in for the media store: the picked URI
 * carries the file path as a query parameter and the orientation as its last path segment. pick()
 * lets the activity start its ACTION_PICK intent and then delivers a chosen result back to it, and
 * the tests decode the PNG saved in the external cache dir or check the failure callback.
 */
package com.tordeno.dev.raz0r;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.tordeno.dev.dozer2.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest
{
	/** The gallery: content://gallery/<orientation> names the test's portrait photo, turned that far. */
	public static class Gallery extends ContentProvider
	{
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
		{
			// The cursor has exactly the requested columns; DATA and ORIENTATION are filled from
			// the URI and any other column is left null.
			MatrixCursor cursor = new MatrixCursor(projection);
			Object[] row = new Object[projection.length];
			for (int column = 0; column < projection.length; column++)
			{
				if (projection[column].equals(MediaStore.Images.Media.DATA))
					row[column] = uri.getQueryParameter("path");
				else if (projection[column].equals(MediaStore.Images.ImageColumns.ORIENTATION))
					row[column] = Integer.parseInt(uri.getLastPathSegment());
			}
			cursor.addRow(row);
			return cursor;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return "image/png"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
	}

	private RazorNativeActivity activity;

	@Before
	public void launch()
	{
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The engine asks for a picture; the gallery answers with the given result. */
	private void pick(int resultCode, String path, int orientation) throws Exception
	{
		// avatar is the name of the saved file, avatar.png.
		activity.m_ImagePicker.PickImageFromGallery(activity, "avatar");
		ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		// appendQueryParameter encodes the path, so spaces or percent signs in a file name survive
		// the round trip.
		Uri picked = Uri.parse("content://gallery/" + orientation).buildUpon().appendQueryParameter("path", path).build();
		shadowOf(activity).receiveResult(gallery.intent, resultCode, new Intent().setData(picked));
	}

	private static String photo() throws Exception
	{
		return new File(ImagePickerTest.class.getResource("/portrait.png").toURI()).getPath();
	}

	/** Picks the portrait photo, turned as the gallery says, and reads back what was saved for the engine. */
	private Bitmap pickPhoto(int orientation) throws Exception
	{
		pick(Activity.RESULT_OK, photo(), orientation);
		String saved = activity.RZFile_GetExternalCacheDir() + "/avatar.png";
		Engine.await("PickImageFromGalleryResult(true, " + saved + ")");
		return BitmapFactory.decodeFile(saved);
	}

	@Test
	public void aPickedPhotoIsScaledAndSavedForTheEngine() throws Exception
	{
		Bitmap image = pickPhoto(0);
		// The long side is scaled to 1024 and the 2:3 shape kept: 1024 × 2 / 3 = 682.67, stored as
		// 682.
		assertEquals(682, image.getWidth());
		assertEquals(1024, image.getHeight());
	}

	@Test
	public void thePhotoIsTurnedByItsOrientation() throws Exception
	{
		Bitmap image = pickPhoto(90);
		// A 90 degree orientation swaps the two sides, giving 1024 by 682.
		assertEquals(1024, image.getWidth());
		assertEquals(682, image.getHeight());
	}

	@Test
	public void aCancelledPickOrAnUnreadableFileGivesNoImage() throws Exception
	{
		pick(Activity.RESULT_CANCELED, photo(), 0);
		// A cancelled pick answers at once, so the calls are checked without waiting.
		assertEquals(Arrays.asList("PickImageFromGalleryResult(false, NO IMAGE)"), Engine.calls());
		ShadowLog.clear();

		// An empty file whose name has a space and a percent sign: it is found, yet can't be
		// decoded.
		File notAnImage = File.createTempFile("photo", " 100% own.png");
		notAnImage.deleteOnExit();
		pick(Activity.RESULT_OK, notAnImage.getPath(), 0);
		Engine.await("PickImageFromGalleryResult(false, NO IMAGE)");
	}
}
