/*
 * Maps server picture paths to files under image/ on external storage and reads them back as
 * Bitmaps. Callers turn a path into a file name with converPathToName, check it with isFileExist,
 * write through the File that createSdFile returns with its directories made, and load it with
 * getImageSd.
 */
package com.cyvarel.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The picture cache on the SD card: the picture of the server's path /a/b.png is kept as
 * image/_a_b.png.
 */
public class FileUtils {

	private static File sdFile(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	public static String converPathToName(String path) {
		// Only slashes change, so two paths that differ only by / against _ share one file.
		return path.replace('/', '_');
	}

	public static boolean isFileExist(String path) {
		// Uses isFile, so a directory of that name counts as absent.
		return sdFile(path).isFile();
	}

	public static File createSdFile(String path) throws IOException {
		File file = sdFile(path);
		// Only the parent directories are made; the file itself comes into being when the caller
		// opens it for writing. A false result from mkdirs is ignored.
		file.getParentFile().mkdirs();
		return file;
	}

	public static Bitmap getImageSd(String name) throws IOException {
		FileInputStream in = new FileInputStream(sdFile("image/" + name));
		try {
			Bitmap bm;
			try {
				bm = BitmapFactory.decodeStream(in);
			} catch (RuntimeException e) {
				// a picture still being written: Android's decoder gives null, Robolectric's throws
				bm = null;
			}
			// An empty or half-written file decodes to nothing, and the IOException groups it with
			// a missing file for callers.
			if (bm == null) {
				throw new IOException("not a picture: " + name);
			}
			return bm;
		} finally {
			in.close();
		}
	}
}
