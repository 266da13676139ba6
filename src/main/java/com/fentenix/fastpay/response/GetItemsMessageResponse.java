/*
 * Decrypts the body of the 0x8006 response with the shared AppConfig.desKey, reads it as a JSON
 * object and copies the open status, pay channel type and three check or parameter lists into
 * public fields. Each field is filled only when its key is present and not JSON null, so missing
 * keys leave the field null. The known card list and PayParams go through the inherited
 * parseParamList, and the unknown card list goes through toStringArray. Decryption problems become
 * DecryptException, and any other Throwable, checked or not, leaves parseBody unchanged via
 * rethrow.
 */
package com.fentenix.fastpay.response;

import com.fentenix.fastpay.exception.DecryptException;
import com.fentenix.fastpay.protocol.base.BaseResponse;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.fentenix.pay.mobile.iapppaysecservice.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class GetItemsMessageResponse  extends BaseResponse
{
    public Integer payChannelType;
    public Integer openStatus;
    public String[] unknownBankCardCheckList;

    public ArrayList knownBankCardCheckList;

    public ArrayList payParams;
    
    
    public GetItemsMessageResponse()
    {
        super(0x8006);
    }
    @Override
    public void parseBody(String body)
    {
        try
        {
            String data = null;
            try{
                // Any exception from decryption, whatever its type, is replaced by a
                // DecryptException carrying only this fixed message.
                data = DesProxy.decrypt(body, com.fentenix.fastpay.config.AppConfig.desKey);
            }catch(Exception e){
                throw new DecryptException("GetItemsMessageResponse 3Des body error.");
            }

            // An empty plain text is treated the same as a failed decryption.
            if (StringUtils.isEmpty(data)){
                throw new DecryptException("GetItemsMessageResponse 3Des body error.");  
            }
            JSONObject dncryptJson = (JSONObject) new JSONTokener(data).nextValue();
            if (dncryptJson == null){
                throw new JSONException("GetItemsMessageResponse dncryptJson error.");
            }

            if (!dncryptJson.isNull("OpenStatus")){
                // getInt also accepts a numeric string such as "3", but a non-numeric value throws
                // JSONException and aborts the rest of the parse, leaving the earlier fields set.
                this.openStatus = dncryptJson.getInt("OpenStatus");
            }
            if (!dncryptJson.isNull("PayChannelType")){
                this.payChannelType = dncryptJson.getInt("PayChannelType");
            }
            if (!dncryptJson.isNull("Known_BankCard_CheckList")){
                // getJSONArray throws JSONException if the value is present but is not an array.
                JSONArray array  = dncryptJson.getJSONArray("Known_BankCard_CheckList");
                if(array != null){
                	this.knownBankCardCheckList = parseParamList(array);
                }
            }
            if (!dncryptJson.isNull("Unknown_BankCard_CheckList")){
                JSONArray array  = dncryptJson.getJSONArray("Unknown_BankCard_CheckList");
                if(array != null){
                	this.unknownBankCardCheckList = toStringArray(array);
                }
            }
            if (!dncryptJson.isNull("PayParams")){
                JSONArray array  = dncryptJson.getJSONArray("PayParams");
                if(array != null){
                	this.payParams = parseParamList(array);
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
        return "GetItemsMessageResponse [PayChannelType=" + this.payChannelType + ", OpenStatus=" + this.openStatus + ", Unknown_BankCard_CheckList="
            + Arrays.toString(this.unknownBankCardCheckList) + ", PayParams=" + this.payParams + ", Known_BankCard_CheckList="
            + this.knownBankCardCheckList + ", CommandID=" + this.commandId + ", MsgID=" + this.msgId + ", Version=" + this.version + ", TokenID="
            + this.tokenId + ", RetCode=" + this.retCode + ", ErrorMsg=" + this.errorMsg + ", KeySeq=" + this.keySeq + "]";
    }

    // 不声明受检异常而原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // T is inferred as RuntimeException at the call site, so the compiler lets checked
        // exceptions such as JSONException be rethrown unchanged. The declared return type only
        // lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
