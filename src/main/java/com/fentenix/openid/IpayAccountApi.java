/*
 * An eager singleton keeps the signed-in user in public fields, which login, register and the
 * session handshake write before they call back. Login and register hash the password with
 * DesProxy.md5 (login keeps a cached digest as it is) and send it through OpenIdSTask; on success
 * signedIn records the user and caches the account. The handshake first makes sure KeyConfig has a
 * legal key sequence, fetching, decrypting and saving the keys if not. It then sends the session
 * request and takes the token id, random key, settings and user from the answer.
 */
package com.fentenix.openid;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.fentenix.mpay.ifmgr.IAccountCallback;
import com.fentenix.mpay.ifmgr.IAccountExCallback;
import com.fentenix.openid.http.AccountResponse;
import com.fentenix.openid.http.OpenIdManager;
import com.fentenix.openid.http.SessionRequest;
import com.fentenix.openid.http.SessionResponse;
import com.fentenix.pay.mobile.iapppaysecservice.PaymentManager;
import com.fentenix.pay.mobile.iapppaysecservice.callback.BasePayDialog;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DebugLogger;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.fentenix.pay.mobile.iapppaysecservice.utils.KeyConfig;
import com.fentenix.pay.mobile.iapppaysecservice.utils.KeySeqChecker;
import com.fentenix.pay.mobile.iapppaysecservice.utils.NetworkUtil;
import com.fentenix.pay.mobile.iapppaysecservice.utils.PrefsHelper;
import com.fentenix.pay.mobile.protocol.response.BaseResponse;
import com.fentenix.ui.dialog.LoginController;
import com.fentenix.plat.MyApplication;
import com.fentenix.ui.dialog.RegisterDialog;

import org.json.JSONObject;

/**
 * The signed-in user of the cashier and the account screens: the login dialog, the register
 * dialog, and what the account server answers (user id, name, balance, active).
 */
public final class IpayAccountApi {
	private static final IpayAccountApi instance = new IpayAccountApi();

	/** Balance in fen. */
	public int mBalance;
	/** True once the user logged in or registered with a name and password. */
	public boolean mIsActive;
	/**
	 * Null until a session answer or a successful login or register sets it.
	 */
	public String mUserName;
	/**
	 * 0 until then; the failure and cancel paths of the login dialog pass 0 rather than this
	 * field.
	 */
	public long mUserID;

	private IpayAccountApi() {
	}

	public static IpayAccountApi getInstance() {
		return instance;
	}

	/**
	 * The login dialog (back cancels it). The callback gets 0 with the user name and id, 2 on
	 * cancel, or the server's code when the login fails; the register button leads to RegisterUI.
	 */
	public void loginUIInPayHub(final Activity activity, final IAccountExCallback callback) {
		final LoginController controller = new LoginController(activity, false);
		controller.setCallback(new LoginController.LoginCallback() {
			@Override
			public void login(int type, String username, String userpwd, boolean isCache) {
				// Cleared first, whichever choice the dialog reported.
				controller.clearCallback();
				if (type == 0) {
					// The cached credential is already the digest that the server keeps.
					final String dc = isCache ? userpwd : DesProxy.md5(userpwd);
					// The login dialog stays open while the request runs and is dismissed only
					// when the answer arrives.
					OpenIdSTask.getInstance().send(activity, "login", username, dc,
							new BasePayDialog(activity, "正在登录，请稍候...") {
						@Override
						public void onPayFinished(BaseResponse rsp) {
							super.onPayFinished(rsp);
							controller.dismiss();
							if (rsp.getRetCode() == 0) {
								// signedIn runs before the callback, so mUserName and mUserID
								// already hold the new user when it fires; mBalance comes from the
								// login answer.
								signedIn(activity, (AccountResponse) rsp, dc);
								mBalance = ((AccountResponse) rsp).balance;
								callback.onCallBack(0, mUserName, mUserID);
							} else {
								// On failure the user fields keep their old values, and the id
								// passed is 0.
								callback.onCallBack(rsp.getRetCode(), rsp.errorMsg, 0);
							}
						}
					});
					// Returning here stops the dismiss below from closing the dialog before the
					// answer arrives.
					return;
				}
				controller.dismiss();
				if (type == 1) {
					// Opens register with back allowed and no transfer; its code and message are
					// passed on with the current mUserID.
					RegisterUI(activity, new IAccountCallback() {
						@Override
						public void onCallBack(int code, String msg) {
							callback.onCallBack(code, msg, mUserID);
						}
					}, false, false);
				} else {
					// Any type other than 0 or 1 counts as cancel.
					callback.onCallBack(2, "取消登录", 0);
				}
			}
		});
	}

	/**
	 * The register dialog for the current user (its balance stays). The callback gets 0 once the
	 * account is registered, 2 on cancel; a refused name keeps the dialog open with the reason.
	 */
	public void RegisterUI(final Context context, final IAccountCallback callback, boolean forbidBack,
			boolean isTransfer) {
		final RegisterDialog dialog = new RegisterDialog(context, forbidBack, isTransfer);
		dialog.setCallback(new RegisterDialog.RegisterCallback() {
			@Override
			public void register(boolean doRegister, final String name, String pwd) {
				// On cancel, the callback is cleared and the dialog dismissed before 2 is
				// reported.
				if (!doRegister) {
					dialog.clearCallback();
					dialog.dismiss();
					callback.onCallBack(2, "取消注册");
					return;
				}
				final String dc = DesProxy.md5(pwd);
				// context is cast to Activity when register is pressed, so RegisterUI needs an
				// Activity or it throws ClassCastException.
				OpenIdSTask.getInstance().send(context, "register", name, dc,
						new BasePayDialog((Activity) context, "正在注册，请稍候...") {
					@Override
					public void onPayFinished(BaseResponse rsp) {
						super.onPayFinished(rsp);
						if (rsp.getRetCode() == 0) {
							dialog.clearCallback();
							dialog.dismiss();
							signedIn(context, (AccountResponse) rsp, dc);
							callback.onCallBack(0, mUserName);
						} else {
							// The register dialog stays open and the callback is not called, so
							// the user can try another name; a null server message gets the
							// fallback text.
							Toast.makeText(context, rsp.errorMsg != null ? rsp.errorMsg : "注册失败，请重试", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}

	/**
	 * The cashier's session handshake, with a progress dialog: the callback gets 0 once the token
	 * id, the random key, the settings, the balance and the user are set, or the server's code.
	 */
	public void Login4PayHub(Activity activity, IAccountCallback callback) {
		openSession(activity, "正在连接，请稍候...", callback);
	}

	/**
	 * The same handshake ahead of the cashier (SDKApi.preGettingData), with no dialog.
	 */
	public void Login4PreGettingData(Activity activity, IAccountCallback callback) {
		openSession(activity, null, callback);
	}

	/**
	 * A terminal without a legal key sequence first asks for its keys (KeyConfig, saved); the
	 * session request is then signed with the client key.
	 */
	private void openSession(final Activity activity, final String tip, final IAccountCallback callback) {
		// sendSession reads this same KeyConfig instance.
		final KeyConfig keys = KeyConfig.getInstance();
		keys.load(activity);
		// With a stored legal sequence, the key fetch is skipped.
		if (KeySeqChecker.isLegalKeySeq()) {
			sendSession(activity, tip, callback);
			return;
		}
		// The key request carries a new sequence from DesProxy.getKeySeq(), not the stored one;
		// see newSessionRequest.
		SessionRequest request = newSessionRequest(activity, SessionRequest.KEYS);
		PaymentManager.getInstance().submitAccount(activity, "openid/session", request,
				new SessionResponse(), new BasePayDialog(tip == null ? null : activity, tip) {
			@Override
			public void onPayFinished(BaseResponse rsp) {
				super.onPayFinished(rsp);
				if (rsp.getRetCode() != 0) {
					callback.onCallBack(rsp.getRetCode(), rsp.errorMsg);
					return;
				}
				SessionResponse r = (SessionResponse) rsp;
				try {
					// The keys field is decrypted with the sequence sent back and must be JSON
					// holding all four key strings. Any failure, such as a bad text or a missing
					// field, reports -1 and skips save, though setters that ran before it keep
					// their values in memory.
					JSONObject json = new JSONObject(DesProxy.decrypt(r.keys, r.keySeq));
					keys.setKeySeq(r.keySeq);
					keys.setServerPublicKey(json.getString("serv_publickey"));
					keys.setServerModulus(json.getString("serv_modulekey"));
					keys.setClientPrivateKey(json.getString("client_privatekey"));
					keys.setClientModulus(json.getString("client_modulekey"));
				} catch (Exception e) {
					DebugLogger.log("IpayAccountApi", "openSession()", e.toString());
					callback.onCallBack(-1, "密钥错误");
					return;
				}
				// Saved before sendSession, which then sends the keySeq set here.
				keys.save(activity);
				sendSession(activity, tip, callback);
			}
		});
	}

	private void sendSession(final Activity activity, String tip, final IAccountCallback callback) {
		SessionRequest request = newSessionRequest(activity, SessionRequest.SESSION);
		PaymentManager.getInstance().submitAccount(activity, "openid/session", request,
				new SessionResponse(), new BasePayDialog(tip == null ? null : activity, tip) {
			@Override
			public void onPayFinished(BaseResponse rsp) {
				super.onPayFinished(rsp);
				if (rsp.getRetCode() != 0) {
					callback.onCallBack(rsp.getRetCode(), rsp.errorMsg);
					return;
				}
				SessionResponse r = (SessionResponse) rsp;
				KeyConfig keys = KeyConfig.getInstance();
				OpenIdManager.getInstance().setTOKEN_ID(r.tokenId);
				// Decrypted with the client private key and modulus, so the keys from openSession
				// must already be in place.
				OpenIdManager.getInstance().setRANDOM_KEY(DesProxy.decryptSign(r.randomKey,
						keys.getClientPrivateKey(), keys.getClientModulus()));
				// Every setting in the answer is written to prefs.
				new PrefsHelper(activity).putAll(r.settings);
				mBalance = r.balance;
				mUserID = r.userId;
				mUserName = r.userName;
				// Unlike signedIn, active comes from the server here, and the account cache is not
				// touched.
				mIsActive = r.isActive;
				callback.onCallBack(0, mUserName);
			}
		});
	}

	private static SessionRequest newSessionRequest(Activity activity, int command) {
		SessionRequest request = new SessionRequest(command);
		request.terminalId = NetworkUtil.getTerminalId(activity);
		// KEYS asks with a new sequence from DesProxy; SESSION uses the stored one.
		request.keySeq = command == SessionRequest.KEYS ? DesProxy.getKeySeq() : KeyConfig.getInstance().getKeySeq();
		request.appId = MyApplication.getInstance().AppId;
		// Every session request carries the saved account name, if there is one.
		request.userName = NetworkUtil.getSavedAccount(activity);
		return request;
	}

	private void signedIn(Context context, AccountResponse rsp, String dc) {
		mUserID = rsp.userId;
		mUserName = rsp.userName;
		// Always set to true here, whereas sendSession takes the value from the server.
		mIsActive = true;
		// Puts this account first in the device cache, with the digest used for this sign-in.
		AccountCacheHelper.getInstance().saveAccount(context, mUserName, dc);
		// The last account that signed in; pricing sends it as the user token.
		new PrefsHelper(context).putString("saved_account", mUserName);
	}
}
