/*
 * Drives a login dialog built around a LoginView and reports the outcome through LoginCallback
 * with a type code. Type 0 is a login attempt with name and password, type 1 comes from the
 * negative button, and type 2 from the back or home key. The constructor builds and shows the
 * dialog, then fills in the first cached account. While dcSaved is true, the password field shows
 * a mask and the value sent is userDc. Editing the name or touching the password clears the field
 * and the flag. The callback is checked at click time, so it should be set right after
 * construction.
 */
package com.fentenix.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.fentenix.openid.AccountBean;
import com.fentenix.openid.AccountCacheHelper;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DebugLogger;
import com.fentenix.pay.mobile.iapppaysecservice.utils.ReportTracker;

import java.util.ArrayList;

/**
 * 登录控制器
 * 
 */
public class LoginController {
	private static final String TAG = LoginController.class.getSimpleName();

	private Context context;

	private CustomDialog dialog;

	private LoginView loginView;

	public boolean enabled = true;

	/**
	 * True while the password to send is the cached userDc rather than the field's text; it is
	 * passed to the callback as isCache.
	 */
	public boolean dcSaved = false;

	public String userDc;

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Changing the name empties the password and stops using the cached one, so userDc is
			// never sent under a different name.
			loginView.setPassword("");
			dcSaved = false;
		}
	};
	
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Touching the password field empties it so the user types a new one. Returning false
			// lets the field handle the touch as usual.
			loginView.setPassword("");
			dcSaved = false;
			return false;
		}
	};

	public LoginController(Context context, final boolean cancelable) {
		this.context = context;
		final CustomDialog.Builder builder = new CustomDialog.Builder(context);

		loginView = new LoginView(context, 0);
		loginView.addNameTextWatcher(textWatcher);
		loginView.setOnPasswordTouchListener(touchListener);
		
		// The dialog's cancelable flag is the negation of the argument, so passing true stops the
		// back key from closing it. create also shows the dialog at once.
		dialog = builder.setTitle("悦付登录").setView(loginView)
				.setCancelable(!cancelable).setNegativeButton(" 注册", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        ReportTracker.report("24105",null);
						// The soft keyboard is hidden before the callback runs.
						InputMethodManager imm = (InputMethodManager) LoginController.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
						View currentFocus;
						if((currentFocus = LoginController.this.dialog.getCurrentFocus()) != null){
							imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
						}
						if (null != callback) {
							callback.login(1, null, null,dcSaved);
						}
					}
				}).setPositiveButton("登录",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
                                ReportTracker.report("24101",null);
								InputMethodManager imm = (InputMethodManager) LoginController.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
								View currentFocus;
								if((currentFocus = LoginController.this.dialog.getCurrentFocus()) != null){
									imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
								}
									String userName = loginView.getName();
									// When dcSaved is true, the cached userDc is sent; otherwise
									// the typed text is sent. Both the name and the password must
									// have at least 6 characters. A 5-letter name shows a toast
									// and reaches no callback.
									String userPwd = dcSaved ? LoginController.this.userDc : loginView.getPassword();
									boolean tooShort = false;
									if (userName.length() < 6 || userPwd.length() < 6) {
										Toast.makeText(LoginController.this.context, "用户名或密码至少6位，请重新输入", Toast.LENGTH_SHORT).show();
										tooShort = true;
									}
									if (!tooShort) {
										if (null != callback) {
											callback.login(0, userName, userPwd,dcSaved);
										}
									}
							}
						})
				.create();

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Reports type 2 for back or home but returns false, so default key handling still
				// runs; with cancelable off, the dialog stays open.
				if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) && null != callback) {
					callback.login(2, null, null,dcSaved);
				}

				return false;
			}

		});
		
		/*
		 * setup last account info!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
		 */
		accounts = AccountCacheHelper.getInstance().getAccountList(this.context);
		if(accounts != null && accounts.size()>0){
			String userName = accounts.get(0).getUsername();
			String userDc = accounts.get(0).getUserDc();
			if(userDc != null){
				// setName fires the name watcher, which clears the password and dcSaved, so the
				// password and flag must be set after this line.
				loginView.setName(userName);
				loginView.setPassword("************");
				dcSaved = true;
				this.userDc = userDc;
			}else{
				loginView.setName(userName);
				loginView.setPassword("");
				dcSaved = false;
			}
			DebugLogger.log("userName:"+userName+"===dc saved:"+(userDc != null));

		}
		
		
	}
	
	ArrayList<AccountBean> accounts;

	public void dismiss() {
		// Does nothing when there is no dialog or it is not showing.
		if (null != dialog && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private LoginCallback callback = null;

	public void setCallback(LoginCallback callback) {
		this.callback = callback;
	}

	public void clearCallback() {
		// After this call, buttons and keys report nothing.
		this.callback = null;
	}

	public static interface LoginCallback {
		void login(int type, String username, String userpwd, boolean isCache);
	}
}
