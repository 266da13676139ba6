/*
 * Builds a registration dialog around a LoginView form and reports the user's choice through a
 * RegisterCallback. The listeners read the callback field only when they fire, so setCallback may
 * come after construction, and clearCallback stops further reports. Register validates input
 * before calling back with true; cancel, Back and Home call back with false and null credentials.
 */
package com.fentenix.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.view.KeyEvent;
import android.widget.Toast;

import com.fentenix.pay.mobile.iapppaysecservice.utils.ReportTracker;

public class RegisterDialog {
	private final static String TAG = RegisterDialog.class.getSimpleName();
	
	/**
	 * Receives true with the entered name and password after a valid registration, or false with
	 * both strings null on cancel or key dismissal.
	 */
	public interface RegisterCallback {
		void register(boolean doRegister, String name, String pwd);
	}

    private CustomDialog dialog;
    private Context context;
    private LoginView loginInfo;

    private CustomDialog.Builder builder;

    private OnClickListener registerListener = new OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            // 注册信息校验
        	ReportTracker.report("24107", null);
            boolean result = true;
            // Both checks always run, so two toasts can show; for example a five-character name
            // with the protocol unchecked fails both, and the callback is skipped.
            if (loginInfo.getName().length() < 6
                    || loginInfo.getPassword().length() < 6) {
                Toast.makeText(context, "用户名或密码至少6位，请重新输入",
                        Toast.LENGTH_SHORT).show();
                result = false;
            }
            if (!loginInfo.isProtocolChecked()) {
                Toast.makeText(context, "您尚未接受服务协议",
                        Toast.LENGTH_SHORT).show();
                result = false;
            }
            
            if (result && null != callback)
            	callback.register(true, loginInfo.getName(), loginInfo.getPassword());
        }
    };
    
    private OnClickListener cancelListener = new OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        	ReportTracker.report("24106", null);
            if (null != callback)
            	callback.register(false, null, null);
        }
    };
    
    private RegisterCallback callback = null;

    /**
     * forbidBack makes the dialog non-cancelable; isTransfer replaces the register and cancel pair
     * with a single neutral register button, leaving no cancel button.
     */
    public RegisterDialog(Context context, boolean forbidBack, boolean isTransfer) {
        this.context = context;

        loginInfo = new LoginView(context, 1);

        builder = new CustomDialog.Builder(context);
        builder.setTitle("示例注册").setView(loginInfo);
        builder.setCancelable(!forbidBack);

        if (isTransfer) {
            builder.setNeutralButton("注册", registerListener);
        } else {
            builder.setPositiveButton("注册", registerListener);
            builder.setNegativeButton("取消", cancelListener);
        }

        dialog = builder.create();
        dialog.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        || keyCode == KeyEvent.KEYCODE_HOME) {
                	if (null != callback)
                		callback.register(false, null, null);
                }
                // Returning false leaves the key event unconsumed, so the dialog's normal key
                // handling still runs after the callback.
                return false;
            }
        });
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    
    /**
     * Replaces any earlier callback; with null every listener skips the callback.
     */
    public void setCallback(RegisterCallback callback) {
    	this.callback = callback;
    }
    
    public void clearCallback() {
    	this.callback = null;
    }
}
