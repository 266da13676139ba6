/*
 * Holds the session's token id and random key in one process-wide instance. Both stay null until
 * they are set, and a later set replaces the earlier value.
 */
package com.fentenix.openid.http;

/**
 * 会话信息: the token id and the random key the session handshake gives
 */
public final class OpenIdManager {

	private static final OpenIdManager instance = new OpenIdManager();

	private String tokenId;

	private String randomKey;

	private OpenIdManager() {
	}

	public static OpenIdManager getInstance() {
		return instance;
	}

	public String getTOKEN_ID() {
		return tokenId;
	}

	public void setTOKEN_ID(String tokenId) {
		this.tokenId = tokenId;
	}

	public String getRANDOM_KEY() {
		return randomKey;
	}

	public void setRANDOM_KEY(String randomKey) {
		this.randomKey = randomKey;
	}
}
