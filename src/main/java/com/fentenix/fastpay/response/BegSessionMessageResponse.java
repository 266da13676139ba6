/*
 * Decrypts the body of the 0x8001 response with the inherited keySeq, parses the plain text as a
 * JSON object and keeps its TempKey. A decryption failure or empty plain text becomes
 * DecryptException, and JSON errors leave parseBody unchanged through rethrow.
 */
package com.fentenix.fastpay.response;

import com.fentenix.fastpay.exception.DecryptException;
import com.fentenix.fastpay.protocol.base.BaseResponse;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.fentenix.pay.mobile.iapppaysecservice.utils.StringUtils;

import org.json.JSONObject;
import org.json.JSONTokener;

public final class BegSessionMessageResponse extends BaseResponse
{
    /**
     * Null when TempKey is absent or JSON null.
     */
    public String tempKey;
    
    public BegSessionMessageResponse()
    {
        super(0x8001);
    }
    
    @Override
    public void parseBody(String body)
    {
        try
        {
            String data = null;
            try{
                // Uses the keySeq held at call time rather than the AppConfig.desKey the other
                // responses use, so keySeq must be set before parseBody runs.
                data = DesProxy.decrypt(body, super.keySeq);
            }catch(Exception e){
                throw new DecryptException("BegSessionMessageResponse rsa body error.");
            }

            if (StringUtils.isEmpty(data)){
                throw new DecryptException("BegSessionMessageResponse rsa body error.");  
            }
            // Text that is valid JSON but not an object throws ClassCastException here.
            JSONObject dncryptJson = (JSONObject) new JSONTokener(data).nextValue();
            if (dncryptJson == null)
            {
                return;
            }
            if (!dncryptJson.isNull("TempKey"))
            {
                this.tempKey = dncryptJson.getString("TempKey");
            }
        }
        catch (Throwable thrown)
        {
            // rethrow lets checked exceptions such as JSONException out unchanged, without a
            // throws clause.
            throw rethrow(thrown);
        }
    }

    @Override
    public String toString()
    {
        return "BegSessionMessageResponse [TempKey=" + this.tempKey + ", CommandID=" + this.commandId + ", MsgID=" + this.msgId + ", Version="
            + this.version + ", TokenID=" + this.tokenId + ", RetCode=" + this.retCode + ", ErrorMsg=" + this.errorMsg + ", KeySeq="
            + this.keySeq + "]";
    }

    // 不声明受检异常而原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
