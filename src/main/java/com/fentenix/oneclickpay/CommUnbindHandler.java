/*
 * Drives the common unbind-card screen from the messages its pay task posts: arg1 2 shows dialog
 * 3, 0 moves on to CallWaitingActivity, and any other value shows an error dialog.
 */
package com.fentenix.oneclickpay;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

 final class CommUnbindHandler extends Handler {
	final CommUnbindCardActivity activity;
	CommUnbindHandler(CommUnbindCardActivity commUnbindCardActivity) {
		this.activity = commUnbindCardActivity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			if (msg.arg1 == 2)
				try {
					this.activity.showDialog(3);
				} catch (Throwable localThrowable1) {
				}
			else if (msg.arg1 == 0) {
				try {
					this.activity.dismissDialog(3);
				} catch (Throwable localThrowable3) {
				}
				// On success the order id is handed to CallWaitingActivity under the "order" key,
				// so payTask.orderInfo must be set before submitting; this screen then finishes.
				Intent localIntent = new Intent(
						this.activity,
						CallWaitingActivity.class);
				localIntent.putExtra("order", this.activity.payTask.orderInfo.orderId);
				this.activity.startActivity(localIntent);
				
				this.activity.finish();
			} else {
				try {
					this.activity.dismissDialog(3);
				} catch (Throwable localThrowable4) {
				}
				// Failures from PayRequestCallback carry the text in msg.obj and the error code in
				// arg2, which this branch does not read.
				String str2 = (String) msg.obj;
				AlertDialog.Builder builder = new AlertDialog.Builder(
						this.activity);
				builder.setTitle("提示");
				builder.setMessage(str2);
				builder.setCancelable(false);
				builder.setPositiveButton("确定",
						new CommErrorDialogListener(this, str2));
				builder.show();
			}
			break;
	}
		
	}

}
