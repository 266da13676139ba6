/*
 * Exposes the static entry points a host app calls to use the payment SDK. init checks the screen
 * type and app ID, hands them to PayProxy, then sets up the network layer with a primary and a
 * secondary host and starts it. startPay parses an ampersand-separated key=value string, copies
 * the order fields into the MyApplication singleton, validates them, keeps the caller's callback
 * in a static field, and opens PayManagerActivity. startPay rejects the call if its appid differs
 * from MyApplication's AppId, so that field must already be filled before a payment starts.
 * loginUI and preGettingData forward directly to PayProxy.
 */
package com.fentenix.mpay.ifmgr;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.fentenix.common.core.ServerConfig;
import com.fentenix.network.NetworkManager;
import com.fentenix.network.NetworkState;
import com.fentenix.network.NetworkStateListener;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DebugLogger;
import com.fentenix.pay.mobile.iapppaysecservice.utils.StringUtils;
import com.fentenix.plat.MyApplication;
import com.fentenix.plat.PayProxy;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public class SDKApi{
    
    private static final String TAG = "SDKApi";
    private static final String TAG_EQUALS = "=";
    private static final String TAG_AND = "&";
    
    public final static int LANDSCAPE = 0;
    public final static int PORTRAIT = 1;
    /**
     * Stays PORTRAIT until init accepts a new value; init refuses values above PORTRAIT but does
     * not check for negatives.
     */
    public static int mScreenType = PORTRAIT; //1:竖屏,0:横屏 
    /**
     * Shared by every startPay call; it is replaced only after all validation passes, so a
     * rejected call leaves the previous callback in place.
     */
    public static IPayResultCallback mPayResultCallback = null;
    
    public final static int PAY_SUCCESS=1001;
    public final static int PAY_FAIL=1002;
    public final static int PAY_CANCEL=1003;
    public final static int PAY_HANDLING=1004;

    /**
     * Restarts the network manager only on a change from disconnected to connected; staying
     * connected or going offline does nothing.
     */
    public static NetworkStateListener mNetworkStateListener = new NetworkStateListener() {
        @Override
        public void onNetworkStateChanged(NetworkState oldState, NetworkState newState) {
            if (!oldState.isConnected() && newState.isConnected()) {
                NetworkManager.getInstance().start();
            }
        }
    };

    public static void init(Activity activityContext, int screenType, String appID) {

        DebugLogger.log("开始调用应用init接口!!");

        // On an empty appID or a screenType such as 2, the method shows a toast and returns before
        // PayProxy or the network layer is set up.
        if(TextUtils.isEmpty(appID)||screenType>PORTRAIT) {
            Toast.makeText(activityContext,"please sure appId is not empty or param screenType is 0 or 1", Toast.LENGTH_SHORT).show();
            return;
        }
        mScreenType = screenType;
        
        PayProxy.init(activityContext, appID, mScreenType);
        
        /*
         * 启动网络层
         */
        NetworkManager.init(activityContext);
        // Only the host part of each URI is used, so port and path are dropped. A
        // URISyntaxException on the first URI also skips the secondary host, but start() below
        // still runs.
        try {
            URI uri = new URI("http://gateway.example:9988/");
            NetworkManager.getInstance().setPrimaryHost(uri.getHost());
            URI uri2 = new URI(ServerConfig.serviceUrl);
            NetworkManager.getInstance().setSecondaryHost(uri2.getHost());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        NetworkManager.getInstance().start();
    }
    
    public static void startPay(Activity Context, String paramUrl, IPayResultCallback callback) {
        if(callback==null){
            DebugLogger.log("startPay 回调地址不能为空");
            return;
        }else if(StringUtils.isEmpty(paramUrl)){
            DebugLogger.log("startPay paramUrl 参数不能为空");
            return;
        }
        Map<String,String> map = new HashMap<String,String>();
        // Splitting each piece with limit 2 keeps any later '=' inside the value, so
        // "signvalue=ab=c" stores "ab=c". Pieces with no '=' are dropped, and a repeated key keeps
        // its last value.
        if (paramUrl != null && !"".equals(paramUrl.trim())) {  
            String[] params = paramUrl.split(TAG_AND);  
            int len = params.length;  
            for (int i = 0; i < len; i++) {  
                String p = params[i];  
                if (p != ""&&p!=null) {  
                    String[] pp = p.split(TAG_EQUALS, 2);  
                    if (pp.length == 2)  
                        map.put(pp[0], pp[1]);  
                }  
            }  
        }  
        // Integer.parseInt throws NumberFormatException on a missing (null) or non-numeric value,
        // which aborts here. If only price is bad, WaresId, Quantity and exOrderNo have already
        // been written to the singleton.
        try {
            MyApplication.getInstance().WaresId = Integer.parseInt(map.get("waresid"));
            MyApplication.getInstance().Quantity = Integer.parseInt(map.get("quantity"));
            MyApplication.getInstance().exOrderNo = map.get("exorderno");
            MyApplication.getInstance().price = Integer.parseInt(map.get("price"));
        } catch (NumberFormatException e) {
            DebugLogger.log("lose needness init params!");
            return;
        }
        MyApplication.getInstance().signValue = map.get("signvalue");
        MyApplication.getInstance().cpPrivateInfo = map.get("cpprivateinfo");
        // The comparison ignores case, so "ABC" and "abc" count as the same app ID.
        if(!MyApplication.getInstance().AppId.equalsIgnoreCase(map.get("appid"))){
            DebugLogger.log("appid shoule be the same with init function's...");
            return;
        }
        
        // A price of 0 is rejected with both a log line and a toast, unlike the other checks,
        // which only log.
        if(0==MyApplication.getInstance().price || (Integer.toString(MyApplication.getInstance().price).indexOf(".") >= 0))
        {
            DebugLogger.log("price need to be integer and not to be 0");
            Toast.makeText(Context, "price need to be integer and not to be 0", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // WaresId must be nonzero, Quantity strictly positive, and exOrderNo and signValue
        // non-empty. Any failure returns without calling the callback.
        if (TextUtils.isEmpty(MyApplication.getInstance().AppId) ||
                MyApplication.getInstance().WaresId == 0 ||
                MyApplication.getInstance().Quantity <=0 ||
                TextUtils.isEmpty(MyApplication.getInstance().exOrderNo) ||
                TextUtils.isEmpty(MyApplication.getInstance().signValue)
                ) {
            DebugLogger.log("lose needness init params!");
            return;
        }
        
        // A missing value and the literal text "null" in any letter case are both stored as an
        // empty string, so later code never sees null here.
        if(null == MyApplication.getInstance().cpPrivateInfo || MyApplication.getInstance().cpPrivateInfo.equalsIgnoreCase("null")){  //检验cpprivate
            MyApplication.getInstance().cpPrivateInfo="";
        }
        
        MyApplication.getInstance().mAppUserID=map.get("appuserid");
        if(null == MyApplication.getInstance().mAppUserID || MyApplication.getInstance().mAppUserID.equalsIgnoreCase("null")) //忽略appUserID
        {
            MyApplication.getInstance().mAppUserID="";
        }
        
        MyApplication.getInstance().notifyUrl=map.get("notifyurl");
        if(null == MyApplication.getInstance().notifyUrl || MyApplication.getInstance().notifyUrl.equalsIgnoreCase("null")) //忽略notifyUrl
        {
            MyApplication.getInstance().notifyUrl="";
        }
        DebugLogger.log(TAG,"appid:"+ MyApplication.getInstance().AppId);
        DebugLogger.log(TAG,"waresid:"+ MyApplication.getInstance().WaresId);
        DebugLogger.log(TAG,"quantity:"+ MyApplication.getInstance().Quantity);
        DebugLogger.log(TAG,"exorderno:"+ MyApplication.getInstance().exOrderNo);
        DebugLogger.log(TAG,"price:"+ MyApplication.getInstance().price);
        DebugLogger.log(TAG,"cpPrivateInfo:"+ MyApplication.getInstance().cpPrivateInfo);
        DebugLogger.log(TAG,"notifyUrl:"+ MyApplication.getInstance().notifyUrl);
        // Stored only here, right before the activity starts, so every earlier return leaves the
        // caller without a result callback.
        mPayResultCallback = callback;
        Intent intent = new Intent(Context, PayManagerActivity.class);
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        Context.startActivity(intent);
    }
    
    /**
     * A null callback is logged and ignored; changeUser is passed through unchanged.
     */
    public static void loginUI(Activity activityContext, IAccountExCallback callback, boolean changeUser) {
        if(callback==null){
            DebugLogger.log("loginUI 回调地址不能为空");
            return;
        }
        PayProxy.loginUI(activityContext, callback, changeUser);
    }
    
    public static void preGettingData(Activity activityContext) {
        PayProxy.preGettingData(activityContext);
    }
}
