/*
 * Callback for the SMS check-code request. It reaches SmsVerifyActivity through the click
 * listener's owner field. Failure re-enables the button, restores its initial label and toasts the
 * server message. Success starts the countdown and toasts a success text.
 */
package com.fentenix.oneclickpay;

import android.widget.Toast;

import com.fentenix.fastpay.resource.ResourceHelper;
import com.fentenix.fastpay.task.callback.ResultCallback;

final class SmsCodeRequestCallback implements ResultCallback {
  SmsCodeRequestCallback(GetSmsCodeClickListener respondToClick) {
      owner=respondToClick;
  }

  final GetSmsCodeClickListener owner;

  @Override
  public void onFailure(int errorCode, String errorMsg) {
      { //按钮还原
          owner.owner.getCodeButton.setEnabled(true);
          owner.owner.getCodeButton.setText(owner.owner.getString(ResourceHelper.getStringId(owner.owner,"init_verify_code")));
          Toast.makeText(owner.owner.getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
      }
  }

  @Override
  public void onSuccess(Object obj) {
      {
          owner.owner.startCountDown();
          Toast.makeText(owner.owner.getApplicationContext(), owner.owner.getString(ResourceHelper.getStringId(owner.owner,"verify_code_success")), Toast.LENGTH_SHORT).show();
      }
  }
}
