/*
 * Response for command code 0x8005, whose body is never read. parseBody does nothing, so the
 * header fields inherited from BaseResponse are the only data, and toString prints only those.
 */
package com.fentenix.fastpay.response;

import com.fentenix.fastpay.protocol.base.BaseResponse;

/**
 * 获取验证码应答
 */
public final class GetCheckCodeAckMessageResponse extends BaseResponse
{
    public GetCheckCodeAckMessageResponse()
    {
        super(0x8005);
    }

    @Override
    public void parseBody(String body)
    {
    }
    @Override
    public String toString()
    {
        return "GetCheckCodeMessageResponse [CommandID=" + this.commandId + ", MsgID=" + this.msgId + ", Version=" + this.version
            + ", TokenID=" + this.tokenId + ", RetCode=" + this.retCode + ", ErrorMsg=" + this.errorMsg + ", KeySeq="
            + this.keySeq + "]";
    }

}
