/*
 * Holds one process-wide set of key material: a key sequence number (-1 when unset) and four
 * strings. They are stored as a Base64-encoded JSON object. load picks the store through
 * NetworkUtil.isFileStoreAvailable and reads from it; delete and save reuse that choice, so call
 * load first. Setters change memory only until save writes it back.
 */
package com.fentenix.pay.mobile.iapppaysecservice.utils;

import android.content.Context;
import android.text.TextUtils;

import it.sauronsoftware.base64.Base64;

import org.json.JSONObject;

public final class KeyConfig {
	
	private int keySeq = -1;
	private String serverPublicKey;
	private String serverModulus;
	private String clientPrivateKey;
	private String clientModulus;
	private static KeyConfig instance = null;
	/**
	 * Records which store load() chose, so delete() and save() use the same one. Before the first
	 * load it defaults to the file store.
	 */
	private boolean useFileStore = true;
	
	public static synchronized KeyConfig getInstance() {
		if (instance == null) {
			instance = new KeyConfig();
		}
		return instance;
	}
	
	private KeyConfig() {
		
	}
	
	public final void clear() {
		keySeq = -1;
		serverPublicKey = null;
		serverModulus = null;
		clientPrivateKey = null;
		clientModulus = null;
	}
	
	/**
	 * A non-empty stored string sets only fields present and non-null in the JSON. The other
	 * fields keep their current values, so load doesn't reset earlier state; an empty string
	 * clears everything.
	 */
	public final void load(Context context) { 
		String encodedKey = "";
		useFileStore = NetworkUtil.isFileStoreAvailable();
		if(useFileStore) {
			encodedKey = NetworkUtil.loadKey();
		} else {
			encodedKey = NetworkUtil.loadKey(context);
		}
		if(!TextUtils.isEmpty(encodedKey)) {
			try {
				// If decoding or parsing throws, the error is logged, and fields read before the
				// failure stay set.
				String keyStr = Base64.decode(encodedKey);
				JSONObject json = new JSONObject(keyStr);
				if (!json.isNull("key_seq")) {
					keySeq = json.getInt("key_seq");
				}
				if (!json.isNull("serv_publickey")) {
					serverPublicKey = json.getString("serv_publickey");
				}
				if (!json.isNull("serv_modulekey")) {
					serverModulus = json.getString("serv_modulekey");
				}
				if (!json.isNull("client_privatekey")) {
					clientPrivateKey = json.getString("client_privatekey");
				}
				if (!json.isNull("client_modulekey")) {
					clientModulus = json.getString("client_modulekey");
				}
			} catch (Exception e) {
				DebugLogger.log("InitKeyHelper", "parseJson()", e.toString());
			}
		} else {
			clear();
		}
	}
	
	public final void delete(Context context) {
		if(useFileStore) {
			NetworkUtil.deleteKey();
		} else {
			NetworkUtil.deleteKey(context);
		}
	}
	
	/**
	 * Writes under the JSON names load reads, so a round trip restores every set value; an unset
	 * field is left out, not written as null. Any exception is logged and nothing is stored.
	 */
	public final void save(Context context) {
		try {
			JSONObject json = new JSONObject();
			// A negative keySeq is left out, so a later load into a new instance keeps -1.
			if(keySeq>=0) {
				json.put("key_seq", keySeq);
			}
			if (!TextUtils.isEmpty(serverPublicKey)) {
				json.put("serv_publickey", serverPublicKey);
			}
			if (!TextUtils.isEmpty(serverModulus)) {
				json.put("serv_modulekey", serverModulus);
			}
			if (!TextUtils.isEmpty(clientPrivateKey)) {
				json.put("client_privatekey", clientPrivateKey);
			}
			if (!TextUtils.isEmpty(clientModulus)) {
				json.put("client_modulekey", clientModulus);
			}
			if (json.toString() != null) {
				String encodedKey = Base64.encode(json.toString());
				if(useFileStore) {
					NetworkUtil.saveKey(encodedKey);
				} else {
					NetworkUtil.saveKey(encodedKey, context);
				}
			}
		} catch (Exception e) {
			DebugLogger.log("InitKeyHelper", "save()", e.toString());
		}
	}
	
	public final int getKeySeq() {
		return keySeq;
	}
	public final void setKeySeq(int keySeq) {
		this.keySeq = keySeq;
	}
	public final String getServerPublicKey() {
		return serverPublicKey;
	}
	public final void setServerPublicKey(String serverPublicKey) {
		this.serverPublicKey = serverPublicKey;
	}
	public final String getServerModulus() {
		return serverModulus;
	}
	public final void setServerModulus(String serverModulus) {
		this.serverModulus = serverModulus;
	}
	public final String getClientPrivateKey() {
		return clientPrivateKey;
	}
	public final void setClientPrivateKey(String clientPrivateKey) {
		this.clientPrivateKey = clientPrivateKey;
	}
	public final String getClientModulus() {
		return clientModulus;
	}
	public final void setClientModulus(String clientModulus) {
		this.clientModulus = clientModulus;
	}
}
