package com.zalmerix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picked images: copied to a local file whole (so their EXIF stays readable), scaled down and
 * compressed to JPEG for upload, or read back for thumbnails.
 */
public class FileUtil {
	private static final int PHOTO_MAX_SIDE = 1280;
	private static final int AVATAR_MAX_SIDE = 320;
	private static final int THUMBNAIL_MAX_SIDE = 480;

	/** Copies the picked content to the app's cache folder; returns its path, or null. */
	public static String copyFile(Uri uri, Context context) {
		File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap getCompressBitmap(String srcPath, File dest) {
		return compress(srcPath, dest, PHOTO_MAX_SIDE);
	}

	public static Bitmap getCompressBitmapForAvatar(String srcPath, File dest) {
		return compress(srcPath, dest, AVATAR_MAX_SIDE);
	}

	/** A scaled-down bitmap of a local file, or null when there is none to decode. */
	public static Bitmap getBitmap(String path) {
		return decode(path, THUMBNAIL_MAX_SIDE);
	}

	private static Bitmap compress(String srcPath, File dest, int maxSide) {
		Bitmap bitmap = decode(srcPath, maxSide);
		if (bitmap == null) {
			return null;
		}
		try {
			OutputStream out = new FileOutputStream(dest);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			} finally {
				out.close();
			}
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Bitmap decode(String path, int maxSide) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSide) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
