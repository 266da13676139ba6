/*
 * Builds the end-session request with command 2, which carries only the common header and no body.
 */
package com.fentenix.fastpay.protocol.request;

import com.fentenix.fastpay.protocol.base.BaseMessage;

/**
 * 客户端发送结束会话请求
 */
public final class EndSessionMessageRequest extends BaseMessage {

	public EndSessionMessageRequest() {
		super(2);
	}
	
	@Override
	public final String buildBody() {
		return null;
	}

	@Override
	public final String toString() {
		StringBuilder out = new StringBuilder();

		out.append("EndSessionMessageRequest [");

		out.append("CommandID=").append(commandId).append(", ");
		out.append("MsgID=").append(msgId).append(", ");
		out.append("Version=").append(version).append(", ");
		out.append("TokenID=").append(tokenId).append(", ");
		out.append("RetCode=").append(retCode).append(", ");
		out.append("ErrorMsg=").append(errorMsg).append(", ");
		out.append("KeySeq=").append(keySeq).append("]");

		return out.toString();
	}
}
