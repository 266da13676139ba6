package com.fentenix.pay.mobile.iapppaysecservice.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Saving and retrieving shared preferences.
 */
final public class PrefsHelper {

	private SharedPreferences prefs;
	private Editor editor;
	private Context context = null;

	/**
	 * Leaves prefs and editor null, so every other method on such an instance throws
	 * NullPointerException.
	 */
	public PrefsHelper() {

	}

	public PrefsHelper(Context context) {
		this.context = context;
		// All instances share the app-private "pay_default" file.
		prefs = context.getSharedPreferences("pay_default", Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	/**
	 * Put a boolean into shared preferences
	 */
	public final void putBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
		// commit() writes synchronously, so each put is persisted before returning.
		editor.commit();
	}

	/**
	 * Get a boolean from shared preferences
	 */
	public final boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	/**
	 * Put a integer into shared preferences
	 */
	public final void putInt(String key, int value) {
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * Get a integer from shared preferences
	 */
	public final int getInt(String key) {
		return prefs.getInt(key, 0);
	}

	/**
	 * Put a String into shared preferences
	 */
	public final void putString(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * Stores every entry in a single commit. A null map throws.
	 */
	public final void putAll(Map<String, String> map) {
		Iterator<Entry<String, String>> entries = map.entrySet().iterator();
		while (entries.hasNext()) {
		    Map.Entry<String, String> entry = entries.next();
		    editor.putString(entry.getKey(), entry.getValue());
		}
		editor.commit();
	}

	/**
	 * Get a String from shared preferences
	 */
	public final String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public final void remove(String key) {
		// use the encrypted form of the key when a key sequence is set
		int keySeq = KeyConfig.getInstance().getKeySeq();
		if (keySeq != -1) {
			// Falls back to the plain key when encryption returns empty. With a sequence set, an
			// entry stored under the plain name is left in place.
			String encryptedKey = DesProxy.encrypt(key, keySeq);
			if (!StringUtils.isEmpty(encryptedKey)) {
				key = encryptedKey;
			}
		}
		editor.remove(key);
		editor.commit();
	}

}
