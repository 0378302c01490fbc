package com.belsazo.sdk.base;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * Key/value file helper. A file is a plain "key=value" list in UTF-8 (the java.util.Properties
 * syntax: '#' comments, backslash escapes). The item keys are kept in file order and returned by
 * getTags(); values are read and written by key.
 *
 * A file opened with setAssetsFilename is read-only (saveProp does nothing for it); a file opened
 * with setFilename is written back by saveProp and emptyFile. The shared instance from
 * getInstance() is used for the downloading-progress file, new instances for the others.
 */
public class PropUtil {

	private static PropUtil instance;

	private String mFilename;
	private boolean bAssets;
	private List<String> mTags = new ArrayList<String>();
	private HashMap<String, String> mValues = new HashMap<String, String>();

	public PropUtil() {
	}

	public static PropUtil getInstance() {
		if (instance == null) {
			instance = new PropUtil();
		}
		return instance;
	}

	/**
	 * Reads a settings file packed in the app's assets, e.g. "belsazo.prop".
	 */
	public synchronized void setAssetsFilename(Context context, String sFilename) {
		// Items are dropped first, so a failed read leaves no items from the previous file.
		clearItems();
		mFilename = sFilename;
		bAssets = true;
		if (context == null || sFilename == null) {
			return;
		}
		InputStream in = null;
		try {
			in = context.getAssets().open(sFilename);
			load(in);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * Opens a file on disk and reads its items; a file that does not exist yet gives no items and
	 * is created by the next saveProp.
	 */
	public synchronized void setFilename(String sFilename) {
		clearItems();
		mFilename = sFilename;
		bAssets = false;
		if (sFilename == null) {
			return;
		}
		File f = new File(sFilename);
		if (!f.exists()) {
			return;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(f);
			load(in);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(in);
		}
	}

	public synchronized String getFilename() {
		return mFilename;
	}

	/**
	 * Returns null when the key is not in the file.
	 */
	public synchronized String getStringValue(String sTag) {
		if (sTag == null) {
			return null;
		}
		return mValues.get(sTag);
	}

	/**
	 * Returns iDefault when the key is missing or its value is not a whole number.
	 */
	public synchronized int getIntValue(String sTag, int iDefault) {
		String sValue = getStringValue(sTag);
		if (sValue == null) {
			return iDefault;
		}
		try {
			return Integer.parseInt(sValue.trim());
		} catch (NumberFormatException e) {
			return iDefault;
		}
	}

	public synchronized void setStringValue(String sTag, String sValue) {
		if (sTag == null) {
			return;
		}
		// A new key goes to the end of getTags(). Setting an existing key keeps its place.
		if (!mTags.contains(sTag)) {
			mTags.add(sTag);
		}
		// A null value is stored as "", so getStringValue returns null only for a key that is
		// missing.
		mValues.put(sTag, sValue == null ? "" : sValue);
	}

	/**
	 * Adds an item with an empty value; an item that is already there keeps its value.
	 */
	public synchronized void addItem(String sTag) {
		if (sTag == null || mTags.contains(sTag)) {
			return;
		}
		mTags.add(sTag);
		mValues.put(sTag, "");
	}

	/**
	 * Removes the item; the items after it move up one place in getTags().
	 */
	public synchronized void removeItem(String sTag) {
		if (sTag == null) {
			return;
		}
		mTags.remove(sTag);
		mValues.remove(sTag);
	}

	/**
	 * The item keys in file order. This is the live list, so removeItem shifts it.
	 */
	public synchronized List<String> getTags() {
		return mTags;
	}

	/**
	 * Drops every item and writes the file back empty.
	 */
	public synchronized void emptyFile() {
		clearItems();
		saveProp();
	}

	/**
	 * Writes all items to the disk file, one "key=value" line each, in getTags() order.
	 */
	public synchronized void saveProp() {
		if (bAssets || mFilename == null || mFilename.isEmpty()) {
			return;
		}
		File f = new File(mFilename);
		File dir = f.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		Writer writer = null;
		try {
			// Opening the stream empties the old file, so an exception while writing leaves only
			// the lines written so far.
			writer = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
			for (int i = 0; i < mTags.size(); i++) {
				String sTag = mTags.get(i);
				String sValue = mValues.get(sTag);
				writer.write(escape(sTag, true));
				writer.write('=');
				writer.write(escape(sValue == null ? "" : sValue, false));
				writer.write('\n');
			}
			writer.flush();
		} catch (Exception e) {
			Log.d(BelsazoConstant.TAG, "saveProp failed:" + mFilename);
			e.printStackTrace();
		} finally {
			closeQuietly(writer);
		}
	}

	/**
	 * Forgets the file and its items.
	 */
	public synchronized void releaseResource() {
		clearItems();
		mFilename = null;
		bAssets = false;
	}

	private void clearItems() {
		// Cleared in place, so a list obtained earlier from getTags() becomes empty too.
		mTags.clear();
		mValues.clear();
	}

	private void load(InputStream in) throws java.io.IOException {
		Reader reader = new InputStreamReader(in, "UTF-8");
		// Properties.load hands each item to put() in file order, which keeps the key order.
		Properties prop = new Properties() {
			private static final long serialVersionUID = 1L;

			@Override
			public synchronized Object put(Object key, Object value) {
				// Properties.load passes each entry to put(). For a repeated key the later value
				// wins, and the key keeps the place of its first line.
				String sTag = (String) key;
				if (!mTags.contains(sTag)) {
					mTags.add(sTag);
				}
				mValues.put(sTag, (String) value);
				return super.put(key, value);
			}
		};
		prop.load(reader);
		// The items now live in mTags and mValues, so the Properties copy is dropped.
		prop.clear();
	}

	/**
	 * Escapes a key or value so that Properties.load reads it back unchanged.
	 */
	private static String escape(String s, boolean bKey) {
		// Characters outside ASCII are written unchanged, since the file is written and read as
		// UTF-8.
		StringBuilder sb = new StringBuilder(s.length() + 8);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			case '\f':
				sb.append("\\f");
				break;
			// '=' and ':' would end a key, and '#' and '!' would start a comment at the start of a
			// line. Escaping them anywhere is read back as the plain character.
			case '=':
			case ':':
			case '#':
			case '!':
				sb.append('\\').append(c);
				break;
			case ' ':
				// load ends a key at a space and drops the spaces at the start of a value. So key
				// "a b" is written "a\ b" and value " x" is written "\ x".
				if (bKey || i == 0) {
					sb.append("\\ ");
				} else {
					sb.append(c);
				}
				break;
			default:
				sb.append(c);
				break;
			}
		}
		return sb.toString();
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
