/*
 * Static helpers for the crop code: closing streams quietly, reading an image file's EXIF
 * orientation as degrees, copying that tag between files, and resolving a file or content Uri to a
 * File. Failures are logged or swallowed and turned into 0, false or null, so callers check
 * results instead of catching exceptions.
 */
package com.jalbevik.acs.common.crop;

import android.content.ContentResolver;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.Closeable;
import java.io.File;

import app.touch.CropLog;

/**
 * 裁剪用的文件工具：关闭流、读写图片文件的EXIF旋转角度、由Uri取得文件。
 */
public class IoUtils {

	public static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			// Throwable is caught, so even errors thrown by close are swallowed.
			c.close();
		} catch (Throwable t) {
			// 忽略
		}
	}

	// 图片文件的EXIF旋转角度，未知时为0
	public static int getExifRotation(File imageFile) {
		if (imageFile == null) {
			return 0;
		}
		try {
			ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
			// Only the three pure rotation values map to degrees; flipped or transposed
			// orientations and a missing tag give 0.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			CropLog.logError("Error getting Exif data", e);
			return 0;
		}
	}

	public static boolean copyExifRotation(File sourceFile, File destFile) {
		if (sourceFile == null || destFile == null) {
			return false;
		}
		try {
			ExifInterface exifSource = new ExifInterface(sourceFile.getAbsolutePath());
			ExifInterface exifDest = new ExifInterface(destFile.getAbsolutePath());
			// Only the orientation tag is copied, and saveAttributes writes it into the
			// destination file.
			exifDest.setAttribute(ExifInterface.TAG_ORIENTATION, exifSource.getAttribute(ExifInterface.TAG_ORIENTATION));
			exifDest.saveAttributes();
			return true;
		} catch (Exception e) {
			CropLog.logError("Error copying Exif data", e);
			return false;
		}
	}

	// file:的Uri直接取路径，content:的Uri查询媒体库的路径；其他为null
	public static File getFileFromUri(ContentResolver resolver, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			// A file Uri needs no lookup; its path is used as is, without checking that the file
			// exists.
			return new File(uri.getPath());
		}
		if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			return null;
		}
		Cursor cursor = null;
		try {
			// Asks only for the DATA column. A provider without it gives a negative index, and so
			// null.
			cursor = resolver.query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				String path = index < 0 ? null : cursor.getString(index);
				if (path != null) {
					return new File(path);
				}
			}
		} catch (Exception e) {
			// 非媒体库的Uri（如FileProvider）没有路径
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
