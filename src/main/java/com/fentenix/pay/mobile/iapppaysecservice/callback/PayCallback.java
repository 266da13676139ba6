/*
 * A single callback that receives whatever BaseResponse the business call produced.
 */
package com.fentenix.pay.mobile.iapppaysecservice.callback;

import com.fentenix.pay.mobile.protocol.response.BaseResponse;

/**
 * 支付业务应答回调
 */
public interface PayCallback {

	void onPayFinished(BaseResponse response);
}
