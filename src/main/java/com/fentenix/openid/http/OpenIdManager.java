package com.fentenix.openid.http;

/**
 * 会话信息: the token id and the random key the session handshake gives
 */
public final class OpenIdManager {

	private static final OpenIdManager instance = new OpenIdManager();

	private String TOKEN_ID;

	private String RANDOM_KEY;

	private OpenIdManager() {
	}

	public static OpenIdManager getInstance() {
		return instance;
	}

	public String getTOKEN_ID() {
		return TOKEN_ID;
	}

	public void setTOKEN_ID(String tokenId) {
		TOKEN_ID = tokenId;
	}

	public String getRANDOM_KEY() {
		return RANDOM_KEY;
	}

	public void setRANDOM_KEY(String randomKey) {
		RANDOM_KEY = randomKey;
	}
}
