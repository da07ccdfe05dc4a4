/*
 * Turns a picked image Uri into a file and decodes that file at a reduced size; both steps throw
 * IOException instead of returning null, so a caller handles one failure path.
 */
package com.zalnotor.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

public class ImageUtils {

	/**
	 * The file behind a file or content Uri. A content Uri is looked up in the MediaStore data
	 * column. Throws when no file can be found, so the caller keeps its old background.
	 */
	public static File convertImageUriToFile(Uri imageUri, Context context) throws IOException {
		if (imageUri == null) {
			throw new IOException("No image uri");
		}
		if (ContentResolver.SCHEME_FILE.equals(imageUri.getScheme())) {
			// A file Uri is used as is; whether the file exists is not checked.
			return new File(imageUri.getPath());
		}
		Cursor cursor = null;
		try {
			String[] projection = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(imageUri, projection, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				if (path != null) {
					return new File(path);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		throw new IOException("No file for " + imageUri);
	}

	/**
	 * Decodes the file scaled down by a power of two while it stays at least width x height. A
	 * width or height of 0 or less decodes it at full size. Throws when the file is no image.
	 */
	public static Bitmap decodeFile(File file, int width, int height) throws IOException {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// With inJustDecodeBounds only outWidth and outHeight are filled; no pixels are loaded.
		BitmapFactory.decodeFile(file.getPath(), bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			throw new IOException("Not an image: " + file);
		}

		int scale = 1;
		if (width > 0 && height > 0) {
			// Example: a 4000x3000 file for 1000x700 accepts 2 (2000x1500) and 4 (1000x750), stops
			// at 8 (500 < 1000), and decodes with scale 4.
			while (bounds.outWidth / (scale * 2) >= width && bounds.outHeight / (scale * 2) >= height) {
				scale *= 2;
			}
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		// Reading the bounds can succeed while the full decode fails, so both results are checked.
		if (bitmap == null) {
			throw new IOException("Not an image: " + file);
		}
		return bitmap;
	}
}
