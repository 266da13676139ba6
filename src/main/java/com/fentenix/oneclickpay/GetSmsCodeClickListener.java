/*
 * Click handler for the "get SMS code" button of SmsVerifyActivity. It stops any running
 * countdown, disables the button, clears the code field and disables submit. It then requests a
 * check code, with SmsCodeRequestCallback restoring the button or starting the countdown, and
 * reports a statistics event tagged with the pay channel type.
 */
package com.fentenix.oneclickpay;

import android.view.View;

import com.fentenix.fastpay.config.AppConfig;
import com.fentenix.fastpay.log.Logger;
import com.fentenix.fastpay.protocol.request.GetCheckCodeMessageRequest;
import com.fentenix.fastpay.resource.ResourceHelper;
import com.fentenix.fastpay.task.command.GetCheckCodeCommand;

import java.util.HashMap;

final class GetSmsCodeClickListener implements View.OnClickListener {
  GetSmsCodeClickListener(SmsVerifyActivity activity) {
      owner=activity;
  }

final  SmsVerifyActivity owner;

  @Override
  public void onClick(View v) {
      {
          owner.stopCountDown();
      }
      { //按钮重置
          // Submit stays disabled because the code input was cleared; the callback re-enables only
          // the get-code button on failure.
          owner.getCodeButton.setEnabled(false);
          owner.getCodeButton.setText(owner.getString(ResourceHelper.getStringId(owner,"geting_verify_code")));
          owner.codeInput.setText("");
          owner.submitButton.setEnabled(false);
      }
      { //发送请求
          GetCheckCodeMessageRequest req = new GetCheckCodeMessageRequest();
          GetCheckCodeCommand.getCheckCode(owner.getApplicationContext(), "http://gateway.example:9988/one_click_pay", req, new SmsCodeRequestCallback(this));
          HashMap<String,String> map = new HashMap<String,String>();
          map.put("payChannelType", AppConfig.payChannelType+"");
          StatisticsReporter.reportEvent("22527", map);
          Logger.debug("statistics", "onclickpay " + "-------------> [" + AppConfig.payChannelType + "] clickGetMsCode");
      }
  }
}
