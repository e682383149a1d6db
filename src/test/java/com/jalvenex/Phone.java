/*
 * Stands in for what a device gives the app for pictures. gallery() mounts external storage,
 * registers MediaImages under MediaStore's authority and writes n real JPEGs to DCIM/Camera. It
 * inserts a row for each, so ids 1 to n match IMG_01 to IMG_0n, and corrupt() spoils one of them.
 * camera() answers the app's capture request by writing a JPEG to the output uri the app gave and
 * returning RESULT_OK.
 */
package com.jalvenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** The host's part in the picture jobs: the SD card, MediaStore's images and the camera app. */
final class Phone {

	/** A mounted SD card whose DCIM/Camera holds n photos that MediaStore knows. */
	static void gallery(int n) throws Exception {
		// Mounted first, so the app sees a card where the photos are written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The provider answers content uris under MediaStore.AUTHORITY for the rest of the test.
		Robolectric.setupContentProvider(MediaImages.class, MediaStore.AUTHORITY);
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dcim.mkdirs();
		for (int i = 1; i <= n; i++) {
			// IMG_0 followed by i: gallery(7) writes IMG_01 to IMG_07.
			File photo = new File(dcim, "IMG_0" + i + ".jpg");
			writeJpeg(photo);
			ContentValues row = new ContentValues();
			row.put(MediaStore.Images.Media.DATA, photo.getPath());
			// The insert gives this row the id i, since MediaImages numbers rows by their count.
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		}
	}

	/** Overwrites photo i (from 1) of the gallery with bytes that are no picture. */
	static void corrupt(int i) throws Exception {
		// Three bytes that no image decoder takes; the MediaImages row still points at the file.
		Files.write(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0" + i + ".jpg").toPath(), new byte[] {1, 2, 3});
	}

	/** Plays the camera app: writes a photo where the request says and hands RESULT_OK back. */
	static void camera(Activity from) throws Exception {
		camera(from, true);
	}

	/** The camera app; without a shot it hands RESULT_OK back and leaves the output file as it was. */
	static void camera(Activity from, boolean shoots) throws Exception {
		App.idle();
		// The request must be a capture; its EXTRA_OUTPUT uri names the file the app will read.
		ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		Uri output = (Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (shoots) {
			writeJpeg(new File(output.getPath()));
		}
		// No data intent: the app finds the shot at its output uri.
		shadowOf(from).receiveResult(request.intent, Activity.RESULT_OK, null);
		App.idle();
	}

	private static void writeJpeg(File file) throws Exception {
		BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		// A random colour so no two photos have the same bytes.
		g.setColor(new Color(new Random().nextInt(0xFFFFFF)));
		g.fillRect(0, 0, 640, 480);
		g.dispose();
		// ImageIO.write returns false when it has no JPEG writer, which would leave the file
		// unwritten.
		assertTrue(ImageIO.write(image, "jpg", file));
	}

	/** MediaStore's images table as a phone's media provider keeps it: one row per picture file. */
	public static class MediaImages extends ContentProvider {
		/**
		 * Paths in insert order; a row's id is its index plus one.
		 */
		private final List<String> paths = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// With no projection, _ID and DATA are returned.
			String[] columns = projection != null ? projection : new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
			MatrixCursor cursor = new MatrixCursor(columns);
			// The uri, selection and order are not applied, so every picture is a row. Every
			// column but DATA holds the 1-based row number, so two paths give (1, path1) and (2,
			// path2).
			for (int i = 0; i < paths.size(); i++) {
				Object[] row = new Object[columns.length];
				for (int c = 0; c < columns.length; c++) {
					row[c] = columns[c].equals(MediaStore.Images.Media.DATA) ? paths.get(i) : (Object) (i + 1);
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			paths.add(values.getAsString(MediaStore.Images.Media.DATA));
			// The id is the new count, so the first insert answers with id 1.
			return ContentUris.withAppendedId(uri, paths.size());
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
