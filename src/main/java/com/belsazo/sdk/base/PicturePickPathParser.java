package com.belsazo.sdk.base;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Finds the file path of a picture picked from the gallery (Intent.ACTION_GET_CONTENT), so it can
 * be read with BitmapFactory.
 */
public class PicturePickPathParser {

	private Activity mActivity;

	public PicturePickPathParser(Activity activity) {
		mActivity = activity;
	}

	/**
	 * A file:// uri gives its own path. A content:// uri is looked up in the media store's DATA
	 * column; a picture handed over by the media documents provider ("image:123") is looked up by
	 * its id. Returns null when no path is known.
	 */
	public String getPath(Uri uri) {
		if (uri == null) {
			return null;
		}

		String scheme = uri.getScheme();
		if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
			return uri.getPath();
		}

		if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
			if (DocumentsContract.isDocumentUri(mActivity, uri)
					&& "com.android.providers.media.documents".equals(uri.getAuthority())) {
				// The document id is "type:id", e.g. "image:123"
				String[] split = DocumentsContract.getDocumentId(uri).split(":");
				if (split.length == 2) {
					// The id is bound to "?" rather than pasted into the selection text.
					return queryData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							MediaStore.Images.Media._ID + "=?", new String[] { split[1] });
				}
				return null;
			}
			// Any other content uri, including documents from other providers, is queried
			// directly. Without a DATA column the index is -1 and the result is null.
			return queryData(uri, null, null);
		}

		return null;
	}

	private String queryData(Uri uri, String selection, String[] selectionArgs) {
		String sPath = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			cursor = mActivity.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index >= 0) {
					sPath = cursor.getString(index);
				}
			}
		} catch (Exception e) {
			// Any failure of the query also yields null.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return sPath;
	}
}
