package com.fentenix.oneclickpay;

import com.fentenix.fastpay.config.AppConfig;
import com.fentenix.fastpay.response.GetItemsMessageResponse;
import com.fentenix.fastpay.task.callback.ResultCallback;

/**
 * Finishes the card lookup step. Results go to the host's handler as what 0, with arg1 0 for success and
 * 1 for failure.
 */
final class OrderCallback implements ResultCallback {
	final String cardNo;
	final OneClickRequestSender host;
	
	OrderCallback(OneClickRequestSender host, String cardNo) {
		this.host = host;
		this.cardNo = cardNo;
	}
	
	@Override
    public final void onFailure(int statusCode, String responseString) {
		// The server text is carried in obj and shown as the failure toast.
		this.host.handler.sendMessage(this.host.handler.obtainMessage(0, 1, 0, responseString));
    }
	
    @Override
    public final void onSuccess(Object message) {
    	GetItemsMessageResponse payParams = (GetItemsMessageResponse)message;
    	// Card number and params are stored before any message is sent, so the handler sees them
    	// already set.
    	this.host.cardNo = this.cardNo;
    	
    	this.host.payParams = payParams;
    	Integer payChannelType = payParams.payChannelType;
    	// Only channel types 1 to 6 are accepted. Null, 0 or 7 report failure with no text.
    	if (payChannelType != null && payChannelType.intValue() > 0 && payChannelType.intValue() <= 6) {
    		AppConfig.payChannelType = payChannelType;
    		this.host.handler.sendMessage(this.host.handler.obtainMessage(0, 0, payChannelType.intValue()));
        } else {
        	this.host.handler.sendMessage(this.host.handler.obtainMessage(0, 1, 0));
        }
    }
}
