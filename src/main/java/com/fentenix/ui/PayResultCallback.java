/*
 * Handles the payment plugin's result for a ChargeView. Code 1001 confirms success and then either
 * pops the page or first opens the registration screen. Code 1004 pops the page without a message,
 * and any other code leaves the page in place. It reaches the page stack through the ChargeView's
 * mParent.
 */
package com.fentenix.ui;

import android.widget.Toast;

import com.fentenix.mpay.ifmgr.IAccountCallback;
import com.fentenix.openid.IpayAccountApi;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.PayResultListener;
import com.fentenix.pay.mobile.iapppaysecservice.utils.PrefsHelper;
import com.fentenix.ui.util.ViewUtils;

final class PayResultCallback implements PayResultListener {

	final ChargeView chargeView;

	PayResultCallback(ChargeView chargeview) {
		chargeView = chargeview;
	}

	public final void onPayResult(int resultCode, String resultMsg,
			int payChannel) {
		if (resultCode == 1001) {
			Toast.makeText(chargeView.mContext, "充值成功", Toast.LENGTH_SHORT)
					.show();
			ViewUtils.hideSoftKeyboard(chargeView.mContext);
			// 有余额但账号未激活时引导注册
			if (IpayAccountApi.getInstance().mBalance > 0
					&& !IpayAccountApi.getInstance().mIsActive) {
				// The preference is read as a string that defaults to "true"; "true" in any letter
				// case turns on both registration flags, and anything else turns them off.
				String is_must_lead_reg = new PrefsHelper(chargeView.mContext)
						.getString("is_must_lead_reg", "true");
				boolean isLeadRegister = is_must_lead_reg
						.equalsIgnoreCase("true");
				IpayAccountApi.getInstance().RegisterUI(chargeView.mContext,
						new IAccountCallback() {
							public final void onCallBack(int errCode,
									String errMsg) {
								// The page is popped only for error codes 0 and 2; any other
								// registration outcome keeps the charge page open.
								if (errCode == 0
										|| errCode == 2) {
									chargeView.mParent.pop();
								}
							}
						}, isLeadRegister, isLeadRegister);
				// Returns so the page is not popped before registration reports back.
				return;
			}
			chargeView.mParent.pop();
		} else if (resultCode == 1004) {
			// Code 1004 pops the page without showing a toast.
			ViewUtils.hideSoftKeyboard(chargeView.mContext);
			chargeView.mParent.pop();
		}
	}
}
