/*
 * An eager singleton with no fields of its own; each call reads or writes the prefs again.
 * saveAccount rebuilds the whole list from getAccountList and writes it back in one commit.
 */
package com.fentenix.openid;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The accounts that logged in or registered on this device, the last one first, kept in the
 * "openid_accounts" preferences as a JSON list of {name, dc}.
 */
public final class AccountCacheHelper {
	private static final AccountCacheHelper instance = new AccountCacheHelper();

	private AccountCacheHelper() {
	}

	public static AccountCacheHelper getInstance() {
		return instance;
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("openid_accounts", Context.MODE_PRIVATE);
	}

	public ArrayList<AccountBean> getAccountList(Context context) {
		ArrayList<AccountBean> list = new ArrayList<AccountBean>();
		try {
			// When nothing is stored, the default "[]" yields an empty list.
			JSONArray array = new JSONArray(prefs(context).getString("accounts", "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				list.add(new AccountBean(o.getString("name"), o.has("dc") ? o.getString("dc") : null));
			}
		} catch (JSONException e) {
			// Reached on a malformed entry, such as one without a name; the loop stops, and
			// entries read before it are kept.
			e.printStackTrace();
		}
		return list;
	}

	/** Puts the account first, replacing an older entry of the same name. */
	public void saveAccount(Context context, String name, String userDc) {
		try {
			JSONArray array = new JSONArray();
			// A null userDc makes put drop the "dc" key, so getAccountList reads it back as null
			// through has("dc").
			array.put(new JSONObject().put("name", name).put("dc", userDc));
			// Example: with [a, b, c] stored, saving b gives [b, a, c], and b gets its new dc.
			for (AccountBean bean : getAccountList(context)) {
				if (!bean.getUsername().equals(name)) {
					array.put(new JSONObject().put("name", bean.getUsername()).put("dc", bean.getUserDc()));
				}
			}
			prefs(context).edit().putString("accounts", array.toString()).commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
