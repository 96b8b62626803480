/*
 * Serves one fixed root, getExternalFilesDir("") named files, and reads no paths XML from the
 * provider's meta-data, unlike androidx's FileProvider, which takes its roots from that resource;
 * it also skips the attachInfo checks that the provider is not exported and grants Uri
 * permissions.
 */
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for androidx's FileProvider (androidx.core, not served as a jar here). It serves the
 * files under the app's external files directory (getExternalFilesDir(""), where the update's
 * load/ and the camera's Temp/ live) as content://<authority>/files/<relative path>, with the
 * query (display name, size) and openFile that reading or writing such a Uri needs.
 */
public class FileProvider extends ContentProvider {
	private static final String ROOT_NAME = "files";

	private static File getRoot(Context context) throws IOException {
		File root = context.getExternalFilesDir("");
		if (root == null) {
			throw new IOException("no external files directory");
		}
		return root.getCanonicalFile();
	}

	/** The content Uri of a file under the root; IllegalArgumentException for any other file. */
	public static Uri getUriForFile(Context context, String authority, File file) {
		try {
			String root = getRoot(context).getPath();
			String path = file.getCanonicalPath();
			if (!path.startsWith(root + File.separator)) {
				throw new IllegalArgumentException("Failed to find configured root that contains " + path);
			}
			return new Uri.Builder().scheme("content").authority(authority)
					.encodedPath(ROOT_NAME + "/" + Uri.encode(path.substring(root.length() + 1), "/")).build();
		} catch (IOException e) {
			throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
		}
	}

	private File getFileForUri(Uri uri) throws FileNotFoundException {
		try {
			String path = uri.getPath();
			String prefix = "/" + ROOT_NAME + "/";
			if (path == null || !path.startsWith(prefix)) {
				// An unknown root or a path outside it gives FileNotFoundException here, so query
				// answers null and delete 0; androidx throws IllegalArgumentException or
				// SecurityException instead.
				throw new FileNotFoundException("Unable to find configured root for " + uri);
			}
			File root = getRoot(getContext());
			File file = new File(root, path.substring(prefix.length())).getCanonicalFile();
			if (!file.getPath().startsWith(root.getPath() + File.separator)) {
				throw new FileNotFoundException("Resolved path jumped beyond configured root");
			}
			return file;
		} catch (IOException e) {
			throw new FileNotFoundException(e.getMessage());
		}
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		File file;
		try {
			file = getFileForUri(uri);
		} catch (FileNotFoundException e) {
			return null;
		}
		if (projection == null) {
			projection = new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };
		}
		// Only the two openable columns are answered; other columns are left out.
		List<String> columns = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		for (String column : projection) {
			if (OpenableColumns.DISPLAY_NAME.equals(column)) {
				columns.add(column);
				values.add(file.getName());
			} else if (OpenableColumns.SIZE.equals(column)) {
				columns.add(column);
				values.add(file.length());
			}
		}
		MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]), 1);
		cursor.addRow(values);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		String path = uri.getPath();
		int dot = path == null ? -1 : path.lastIndexOf('.');
		if (dot >= 0) {
			String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1));
			if (mime != null) {
				return mime;
			}
		}
		return "application/octet-stream";
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = getFileForUri(uri);
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("No external inserts");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("No external updates");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		try {
			return getFileForUri(uri).delete() ? 1 : 0;
		} catch (FileNotFoundException e) {
			return 0;
		}
	}
}
