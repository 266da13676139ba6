package com.calmeto.safekeyboard;

/**
 * 密码监听回调接口
 */
public interface PasswordListener {

	/**
	 * 密码输入完成回调
	 * 
	 * @param encrypted
	 *            加密后的密码
	 * @param passwordLength
	 *            密码长度
	 */
	void onPasswordEntered(String encrypted, int passwordLength);
}
