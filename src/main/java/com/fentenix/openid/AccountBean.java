/*
 * An immutable pair; getUserDc returns null when the cached entry had no dc, as AccountCacheHelper
 * builds it.
 */
package com.fentenix.openid;

/**
 * An account remembered on this device: the user name and, when kept, the credential (userDc)
 * that a later login sends in place of the password.
 */
public final class AccountBean {
	private final String username;
	private final String userDc;

	public AccountBean(String username, String userDc) {
		this.username = username;
		this.userDc = userDc;
	}

	public String getUsername() {
		return username;
	}

	public String getUserDc() {
		return userDc;
	}
}
