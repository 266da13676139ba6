/*
 * Inflates a login form with name and password fields, plus an extra row with show-password and
 * agreement check boxes. The extra row appears only when mode is not 0. Both fields accept only
 * digits and lowercase ASCII letters through one shared key listener. Accessors let
 * LoginController read and write the fields and attach listeners. The agreement text is loaded
 * from an asset file for RegisterClickListener's dialog.
 */
package com.fentenix.ui.dialog;

import android.content.Context;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.NumberKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentenix.pay.mobile.iapppaysecservice.utils.DebugLogger;
import com.fentenix.pay.mobile.iapppaysecservice.utils.ReportTracker;
import com.fentenix.fastpay.resource.ResourceHelper;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

/**
 * 登录 view，用于 Dialog content
 * 
 */
public class LoginView extends RelativeLayout {
	
	private static final String TAG = LoginView.class.getSimpleName();

	/**
	 * 0 hides the extra check box row; any other value shows it.
	 */
	private int mode = 0;
	/**
	 * Package-private so RegisterClickListener can build its dialog with this context.
	 */
	Context context;

	private EditText nameEdit;

	private EditText passwordEdit;

	private RelativeLayout extraLayout;
	
	private CheckedTextView showPwdCheck,protocolCheck;
	
	private TextView protocolText;
	
	public LoginView(Context context, int mode) {
		super(context, null);

		this.context = context;
		this.mode = mode;

		// Inflating with this view as root attaches the layout's children directly under it, so
		// mainView is this view.
		View mainView = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "aipay_login_register_layout"), this);

		nameEdit = (EditText) mainView.findViewById(ResourceHelper.getId(context, "aiapy_name_et"));
		passwordEdit = (EditText) mainView.findViewById(ResourceHelper.getId(context, "aiapy_password_et"));

		extraLayout = (RelativeLayout) mainView.findViewById(ResourceHelper.getId(context, "aipay_extra_checkbox"));
		
		showPwdCheck = (CheckedTextView) mainView.findViewById(ResourceHelper.getId(context, "aipay_showpwd_ctv"));
		protocolText = (TextView) mainView.findViewById(ResourceHelper.getId(context, "aipay_protol_tv"));
		protocolCheck = (CheckedTextView) mainView.findViewById(ResourceHelper.getId(context, "aipay_protol_cb"));
		
		// keyListener is a field initializer, so it is assigned before this constructor body runs
		// even though it is declared below.
		nameEdit.setKeyListener(keyListener);
		passwordEdit.setKeyListener(keyListener);

		if (this.mode == 0) {
			extraLayout.setVisibility(View.GONE);
		} else {
			extraLayout.setVisibility(View.VISIBLE);

		}
		
		showPwdCheck.setChecked(false);
		showPwdCheck.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                ReportTracker.report("24111",null);
				// The check box is toggled first, then read. When checked, the password shows as
				// plain text; when unchecked, it is masked.
				showPwdCheck.toggle();
				DebugLogger.log(showPwdCheck.isChecked()+ "");
				if (showPwdCheck.isChecked()) {
					passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
		
		protocolText.setOnClickListener(new RegisterClickListener(this));
		
		protocolCheck.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                ReportTracker.report("24112",null);
				protocolCheck.toggle();
			}
		});
		
	}

	/**
	 * NumberKeyListener drops any character not in getAcceptedChars, so uppercase letters, symbols
	 * and spaces cannot be typed. TYPE_CLASS_TEXT keeps a text keyboard.
	 */
	private NumberKeyListener keyListener = new NumberKeyListener() {

		@Override
		public int getInputType() {
			return android.text.InputType.TYPE_CLASS_TEXT;
		}

		@Override
		protected char[] getAcceptedChars() {
			return new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p',
					'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', };
		}
	};

	public boolean isProtocolChecked(){
		return protocolCheck.isChecked();
	}
	
	public void addNameTextWatcher(TextWatcher watcher) {
		if (watcher != null) {
			nameEdit.addTextChangedListener(watcher);
		}
	}

	/**
	 * Places the cursor after the last character, so "abc123" leaves it at 6; a null name throws
	 * at name.length().
	 */
	public void setName(String name) {
		nameEdit.setText(name);
		// set cursor position
		nameEdit.setSelection(name.length());
	}

	public String getName() {
		return nameEdit.getText().toString();
	}

	public void setPassword(String pwd) {
		// setText fires any TextWatcher on the password field but not the name watcher.
		passwordEdit.setText(pwd);
	}
	
	public void setOnPasswordTouchListener(OnTouchListener l){
		if(l != null){
			passwordEdit.setOnTouchListener(l);
		}
	}

	public String getPassword() {
		return passwordEdit.getText().toString();
	}
	
	
	
	/**   
     * 功能：载入文件内容
     */
    final String loadAgreement() {
        // Reads a fixed asset file from the app's assets.
        return loadAgreement("aibei.txt");
    }

    private String loadAgreement(String fileName) {
        String res = "";
        // Reads the stream into one buffer sized by available() and decodes it as UTF-8. Any
        // failure prints the exception and returns "". The try-with-resources block closes the
        // stream.
        try (InputStream in = context.getResources().getAssets().open(fileName)) {
            //获取文件的字节数
            int lenght = in.available();
            //创建byte数组
            byte[] buffer = new byte[lenght];
            //将文件中的数据读到byte数组中
            in.read(buffer);
            res = EncodingUtils.getString(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

}
