/*
 * Decrypts the body of a pay-result query response with the shared AppConfig.desKey. It copies the
 * order id, ware info, CP id and name, amount and status from the JSON object into public fields.
 * It passes the same 0x8003 command code as GetOrderMessageResponse. Each field is set only when
 * its key is present and not JSON null, so missing keys leave nulls. Decryption failures become
 * DecryptException, and other errors propagate unchanged through rethrow.
 */
package com.fentenix.fastpay.response;

import com.fentenix.fastpay.exception.DecryptException;
import com.fentenix.fastpay.protocol.base.BaseResponse;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.fentenix.pay.mobile.iapppaysecservice.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class QueryPayResultMessageResponse extends BaseResponse
{
    public String orderId;
    public String waresInfo;
    public Integer cpId;
    public String cpName;
    public Integer amount;
    public String status;
    
    public QueryPayResultMessageResponse()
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
                data = DesProxy.decrypt(body, com.fentenix.fastpay.config.AppConfig.desKey);
            }catch(Exception e){
                throw new DecryptException("GetOrderMessageResponse 3Des body error.");
            }
            if (StringUtils.isEmpty(data)){
                throw new DecryptException("GetOrderMessageResponse 3Des body error.");  
            }
            JSONObject dncryptJson = (JSONObject) new JSONTokener(data).nextValue();
            if (dncryptJson == null)
            {
                throw new JSONException("GetOrderMessageResponse dncryptJson error.");
            }

            if (!dncryptJson.isNull("OrderID")){
                this.orderId = dncryptJson.getString("OrderID");
            }
            if (!dncryptJson.isNull("WaresInfo")){
                this.waresInfo = dncryptJson.getString("WaresInfo");
            }                
            if (!dncryptJson.isNull("CPID")){
                // getInt accepts numbers or numeric strings, and a fractional value is truncated.
                // Anything else throws JSONException, which stops the parse with the earlier
                // fields already set.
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
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }
    @Override
    public String toString()
    {
        // Unlike the other responses, this prints only the body fields and ErrorMsg, not header
        // fields such as CommandID or RetCode.
        return "QueryPayResultMessageResponse [OrderID=" + this.orderId + ", WaresInfo=" + this.waresInfo + ", ErrorMsg=" + this.errorMsg + ","
            + "  CPID=" + this.cpId + ", CPName=" + this.cpName + ", Amount=" + this.amount + ", Status=" + this.status + "]";
    }

    // 不声明受检异常而原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // Rethrows any Throwable unchanged, checked ones included, because T is inferred as
        // RuntimeException.
        throw (T) thrown;
    }
}
