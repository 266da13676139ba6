/*
 * Shows the service agreement. The title and text come from string resources, and the text sits in
 * a ScrollView so all of it can be read on a small screen.
 */
package com.fentenix.oneclickpay;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentenix.pay.mobile.iapppaysecservice.R;

/**
 * 一键支付服务协议.
 */
public class AgreementActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.ocp_agreement_title);
		TextView text = new TextView(this);
		text.setText(R.string.ocp_agreement);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}
}
