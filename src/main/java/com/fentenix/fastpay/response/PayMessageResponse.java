/*
 * Decrypts the 0x8004 payment response with the shared AppConfig.desKey and works out whether an
 * SMS check code is needed, and if so the phone number, the countdown and the code sources.
 * needCodeVerify is decided first from the unknown card list, and it gates the rest of the parse.
 * Unlike the other responses, this one tests keys with has, so a key holding JSON null makes the
 * array getters throw JSONException. An empty body throws EmptyResponseException, a failed or
 * empty decryption throws DecryptException, and all other errors propagate unchanged via rethrow.
 */
package com.fentenix.fastpay.response;

import android.text.TextUtils;

import com.fentenix.fastpay.exception.DecryptException;
import com.fentenix.fastpay.exception.EmptyResponseException;
import com.fentenix.fastpay.protocol.base.BaseResponse;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 支付应答对象
 */
public final class PayMessageResponse extends BaseResponse
{
    public String phoneNum;
    /**
     * Stays 0 when no code check is needed or when no entry carries SmsCheckCodeCountDown.
     */
    public int smsCheckCodeCountDown = 0;
    // 以";"分割的列表
    public String[] smsCheckCodeSources = {""};
    public boolean needCodeVerify = false;

    public PayMessageResponse()
    {
        super(0x8004);
    }
    
    @Override
    public void parseBody(String body)
    {
        try
        {
            if (TextUtils.isEmpty(body))
            {
                throw new EmptyResponseException("PayMessageResponse server return null.");
            }
            
            String data = null;
            try{
                data = DesProxy.decrypt(body, com.fentenix.fastpay.config.AppConfig.desKey);
            }catch(Exception e){
                throw new DecryptException("PayMessageResponse 3Des body error.");
            }
            if (TextUtils.isEmpty(data)){   	
                throw new DecryptException("PayMessageResponse 3Des body error.");  
            }
            JSONObject decJson = (JSONObject) new JSONTokener(data).nextValue();
            if (decJson == null){
                return;
            }
            if(decJson.has("Unknown_BankCard_CheckList")){
                JSONArray jArray = decJson.getJSONArray("Unknown_BankCard_CheckList");
                for (int i = 0, j = jArray.length(); i < j; i++)
                {
                    String bankcard = jArray.getString(i);
                    // Stops at the first entry that equals SmsCheckCodeGet ignoring case, for
                    // example "smscheckcodeget". Every entry must be readable as a string.
                    if ("SmsCheckCodeGet".equalsIgnoreCase(bankcard))
                    {
                        this.needCodeVerify = true;
                        break;
                    }
                }
            }
            
            // All three conditions must hold. Otherwise phoneNum stays null, the countdown stays 0
            // and the sources stay {""}.
            if (this.needCodeVerify
                    && decJson.has("Known_BankCard_CheckList")
                    && decJson.has("PayParams"))
            {
                JSONArray jArray = decJson.getJSONArray("Known_BankCard_CheckList");
                for (int i = 0, j = jArray.length(); i < j; i++)
                {
                    // Each element must be a JSON object. When several elements carry the same
                    // key, the last one wins.
                    JSONObject jObject = jArray.getJSONObject(i);
                    if (jObject.has("SmsCheckCodeCountDown"))
                    {
                        // The value is read as text and then parsed, so "60" gives 60, while a
                        // non-integer such as "60s" throws NumberFormatException.
                        this.smsCheckCodeCountDown = Integer.parseInt(jObject.getString("SmsCheckCodeCountDown"));
                    }
                    if (jObject.has("PhoneNum"))
                    {
                        this.phoneNum = jObject.getString("PhoneNum");
                    }
                }
                // PayParams
                jArray = decJson.getJSONArray("PayParams");
                for (int i = 0, j = jArray.length(); i < j; i++)
                {
                    JSONObject jObject = jArray.getJSONObject(i);
                    if (jObject.has("SmsCheckCodeSrc"))
                    {
                        String SmsCheckCodeSrc = jObject.getString("SmsCheckCodeSrc");
                        if (!TextUtils.isEmpty(SmsCheckCodeSrc))
                        {
                            // An empty SmsCheckCodeSrc keeps the previous value. split drops
                            // trailing empty strings, so "a;b;" gives [a, b].
                            this.smsCheckCodeSources = SmsCheckCodeSrc.split(";");
                        }
                    }
                }
            }
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }
    @Override
    public String toString()
    {
        return "PayMessageResponse [CommandID=" + this.commandId + ", MsgID=" + this.msgId + ", Version=" + this.version + ", TokenID="
            + this.tokenId + ", RetCode=" + this.retCode + ", ErrorMsg=" + this.errorMsg + ", KeySeq=" + this.keySeq + ", mNeedCodeVerify="
            + this.needCodeVerify + "]";
    }

    // 不声明受检异常而原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
