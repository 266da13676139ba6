/*
 * Response for command code 0x8002, whose body carries no data. parseBody ignores its input, so
 * only the header fields inherited from BaseResponse are meaningful, and toString prints only
 * those.
 */
package com.fentenix.fastpay.response;

import com.fentenix.fastpay.protocol.base.BaseResponse;

public final class EndSessionMessageResponse extends BaseResponse
{
    public EndSessionMessageResponse()
    {
        super(0x8002);
    }

    @Override
    public void parseBody(String body)
    {
    	 // 返回body为空
    }
    @Override
    public String toString()
    {
        return "EndSessionMessageResponse [CommandID=" + this.commandId + ", MsgID=" + this.msgId + ", Version=" + this.version
            + ", TokenID=" + this.tokenId + ", RetCode=" + this.retCode + ", ErrorMsg=" + this.errorMsg + ", KeySeq="
            + this.keySeq + "]";
    }

}
