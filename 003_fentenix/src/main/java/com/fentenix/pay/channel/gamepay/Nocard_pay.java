package com.fentenix.pay.channel.gamepay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.OnOrder;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.utils.SpacedTextFormatter;

/**
 * 无卡支付页: the card's number and password (grouped in fours); pay places the order with the
 * card and hands the OrderMsgResponse to the handler, then the screen closes.
 */
public class Nocard_pay extends LinearLayout {

	final EditText cardNoInput;
	final EditText cardPwdInput;
	final Button payButton;

	public Nocard_pay(final Activity activity, final OrderBean orderBean, final Handler handler) {
		super(activity);
		setOrientation(VERTICAL);
		TextView title = new TextView(activity);
		title.setText(orderBean.getPayChannel().PayType == 1 ? "手机充值卡支付" : "游戏点卡支付");
		addView(title);
		cardNoInput = addInput(activity, "请输入卡号");
		cardPwdInput = addInput(activity, "请输入卡密码");
		payButton = new Button(activity);
		payButton.setText("确认支付");
		payButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String cardNo = SpacedTextFormatter.getDigits(cardNoInput);
				String cardPwd = SpacedTextFormatter.getDigits(cardPwdInput);
				if (cardNo.length() == 0 || cardPwd.length() == 0) {
					return;
				}
				payButton.setEnabled(false);
				orderBean.setCard(cardNo, cardPwd);
				new OnOrder().onOrder(activity, orderBean, new AbstractAsyncTask.Callback() {
					public void onCallback(Object back) {
						handler.sendMessage(Message.obtain(handler, 0, back));
						activity.finish();
					}
				});
			}
		});
		addView(payButton);
	}

	private EditText addInput(Activity activity, String hint) {
		EditText input = new EditText(activity);
		input.setHint(hint);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		new SpacedTextFormatter(input);
		addView(input);
		return input;
	}
}
