/*
 * Decrypts the body of the 0x8003 order response with the shared AppConfig.desKey and logs the
 * plain text. It then reads the order details, the pay channel settings and three check or
 * parameter lists from the JSON object into public fields. Every field is set only when its key
 * exists and is not JSON null, so a missing key leaves that field null rather than zero or empty.
 * Fields are read in a fixed order, and the first malformed value throws, leaving the earlier
 * fields filled and the rest untouched. Decryption problems surface as DecryptException, and JSON
 * and other errors propagate unchanged through rethrow.
 */
package com.fentenix.fastpay.response;

import com.fentenix.fastpay.exception.DecryptException;
import com.fentenix.fastpay.log.Logger;
import com.fentenix.fastpay.protocol.base.BaseResponse;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.fentenix.pay.mobile.iapppaysecservice.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class GetOrderMessageResponse extends BaseResponse
{
    public String orderId;
    public String orderTime;
    public String waresName;
    public String waresInfo;
    /**
     * Boxed Integer so that an absent CPID stays null instead of reading as 0.
     */
    public Integer cpId;
    public String cpName;
    /**
     * Read with getInt, so a fractional JSON number is truncated; for example, 12.9 gives 12.
     */
    public Integer amount;
    public String status;
    public String bindId;

    public Integer payChannelType;
    public Integer openStatus;

    public String[] unknownBankCardCheckList;

    public ArrayList knownBankCardCheckList;

    public ArrayList payParams;
     

    public GetOrderMessageResponse()
    {
        super(0x8003);
    }
	@Override
    public void parseBody(String body)
    {
        try
        {
            String data = null;
            try{
                // A decryption failure of any type is replaced by a DecryptException with a fixed
                // message.
                data = DesProxy.decrypt(body, com.fentenix.fastpay.config.AppConfig.desKey);
            }catch(Exception e){
                throw new DecryptException("GetOrderMessageResponse 3Des body error.");
            }
            if (StringUtils.isEmpty(data)){
                throw new DecryptException("GetOrderMessageResponse 3Des body error.");  
            }
    		// Logs the whole decrypted text at debug level under the oneclickpay tag before
    		// parsing, so text that fails to parse below is still recorded.
    		Logger.debug("oneclickpay", "GetOrderMessageResponse:"+data);  

            // Text that is valid JSON but not an object throws ClassCastException here.
            JSONObject dncryptJson = (JSONObject) new JSONTokener(data).nextValue();
            if (dncryptJson == null)
            {
                throw new JSONException("GetOrderMessageResponse dncryptJson error.");
            }

            if (!dncryptJson.isNull("OrderID")){
                this.orderId = dncryptJson.getString("OrderID");
            }
            if (!dncryptJson.isNull("OrderTime")){
                this.orderTime = dncryptJson.getString("OrderTime");
            }
            if (!dncryptJson.isNull("WaresName")){
                this.waresName = dncryptJson.getString("WaresName");
            }
            if (!dncryptJson.isNull("WaresInfo")){
                this.waresInfo = dncryptJson.getString("WaresInfo");
            }                
            if (!dncryptJson.isNull("CPID")){
                this.cpId = dncryptJson.getInt("CPID");
            }
            if (!dncryptJson.isNull("CPName")){
                this.cpName = dncryptJson.getString("CPName");
            }
            if (!dncryptJson.isNull("Amount")){
                this.amount = dncryptJson.getInt("Amount");
            }
            if (!dncryptJson.isNull("Status")){
                this.status = dncryptJson.getString("Status");
            }
            if (!dncryptJson.isNull("BindID")){
                this.bindId = dncryptJson.getString("BindID");
            }
            if (!dncryptJson.isNull("PayChannelType")){
                this.payChannelType = dncryptJson.getInt("PayChannelType");
            }
            if (!dncryptJson.isNull("OpenStatus")){
                this.openStatus = dncryptJson.getInt("OpenStatus");
            }
            
            // The unknown list is a flat array converted by the inherited toStringArray, while the
            // known list and PayParams both go through parseParamList.
            if (!dncryptJson.isNull("Unknown_BankCard_CheckList")){
                JSONArray array  = dncryptJson.getJSONArray("Unknown_BankCard_CheckList");
                if(array != null){
                    this.unknownBankCardCheckList = toStringArray(array);
                }
            }
            if (!dncryptJson.isNull("Known_BankCard_CheckList")){
                JSONArray array  = dncryptJson.getJSONArray("Known_BankCard_CheckList");
                if(array != null){
                    this.knownBankCardCheckList = parseParamList(array);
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
        // Arrays.toString prints the elements of the unknown list, or "null" when that list was
        // never set.
        return "GetOrderMessageResponse [OrderID=" + this.orderId + ", OrderTime=" + this.orderTime + "," + "WaresName=" + this.waresName + ","
        + "WaresInfo=" + this.waresInfo + ", CPID=" + this.cpId + ", CPName=" + this.cpName + ", Amount=" + this.amount + ", Status="
            + this.status + ", BindID=" + this.bindId + ", PayChannelType=" + this.payChannelType + ", OpenStatus=" + this.openStatus + ", Unknown_BankCard_CheckList="
            + Arrays.toString(this.unknownBankCardCheckList) + ", Known_BankCard_CheckList=" + this.knownBankCardCheckList + ", PayParams=" + this.payParams 
            + ", CommandID=" + this.commandId + ", MsgID=" + this.msgId + ", Version=" + this.version + ", TokenID=" + this.tokenId + ", RetCode="
            + this.retCode + ", ErrorMsg=" + this.errorMsg + ", KeySeq=" + this.keySeq + "]";
    }

    // 不声明受检异常而原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // T is inferred as RuntimeException at the call site, so checked exceptions such as
        // JSONException are rethrown unchanged without a throws clause. The return type only lets
        // callers write throw rethrow(...).
        throw (T) thrown;
    }
}
