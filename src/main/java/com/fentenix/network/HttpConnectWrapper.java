/*
 * Sends a JSON string as an HTTP POST and returns the response body as text, inflating it by hand
 * when the server answers with gzip. httpPost is the public entry point: it logs the request,
 * delegates to sendRequest and turns an empty result into null. sendRequest builds a fresh client
 * and post for each call. It adds fixed JSON and encoding headers, an optional Host header, a
 * Body-Sign header and a switch-controlled header, then executes synchronously on the calling
 * thread. Any status other than 200 yields a synthetic JSON error body instead of an exception,
 * but network failures still propagate as exceptions.
 */
package com.fentenix.network;

import android.text.TextUtils;

import com.fentenix.fastpay.config.AppConfig;
import com.fentenix.fastpay.log.Logger;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpConnectWrapper {


    private static final String TAG = HttpConnectWrapper.class.getSimpleName();


    /** 未收到响应 */
    public static final int NO_RSP_RETCODE = -1;
    /** 响应无效 */
    public static final int INVIAL_RSP_RETCODE = -2;

    public static final String PROTOCOL_PREFIX = "http://";
    /**
     * Every sendRequest call overwrites these fields, so they only hold the objects of the most
     * recent request made through this instance.
     */
    private HttpClient httpClient = null;
    private HttpPost post = null;
    private HttpResponse response = null;

    /**
     * Http POST 请求
     *
     * @param url    请求的URL
     * @param enc  请求体
     * @param headers Body头指定字段
     * @return 返回请求结果
     * @throws Exception Http请求异常
     */
    public String httpPost(String url, String enc, Hashtable headers, int host_identify) throws Exception {
        Logger.debug(TAG, "请求数据enc：" + enc);

        String result = sendRequest(url, enc, headers, host_identify);
        Logger.debug(TAG, "应答响应enc：" + result);
        // An empty body, or a null result from sendRequest, reaches the caller as null rather than
        // "".
        if (TextUtils.isEmpty(result))
            return null;
        return result;

    }

    // host_identify 为 2 时指定 Host 请求头
    private String sendRequest(String url, String enc, Hashtable headers, int host_identify) throws Exception {
        // 普通请求
        post = new HttpPost(url);
        String result = null;
        HttpParams params = new BasicHttpParams();
        params.setParameter("charset", "UTF-8");
        // The connect timeout is 15 000 ms and the socket read timeout 30 000 ms; a timeout
        // surfaces as an exception thrown out of httpPost.
        HttpConnectionParams.setConnectionTimeout(params, 15000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        httpClient = new DefaultHttpClient(params);
        try {


            // Only host_identify 2 adds an explicit Host header; if building it fails, the failure
            // is logged and the request still goes out without it.
            if (host_identify == 2) {
                String host = new URL("http://gateway.example").getHost();
                post.addHeader("Host", host);
            }

        } catch (Exception e) {
            Logger.info(TAG, "-----******HttpConnectWrapper 获取host失败*******-----");
            Logger.info(TAG, e.toString() + "");
        }

        String contentType = "application/json";

        //默认加上输入输出的utf-8
        post.addHeader("Content-Type", contentType);
        post.addHeader("charset", "UTF-8");

        // gzip is advertised here, which is why the 200 branch below checks Content-Encoding and
        // decompresses the body itself.
        post.setHeader("Accept-Encoding", "gzip, deflate");
        // enc must be non-null, since calling toString on a null body throws before any request is
        // sent.
        post.setEntity(new StringEntity(enc.toString(), "UTF-8"));

        // Each entry's value is written to the same Body-Sign header with setHeader, so with
        // several entries only the last one enumerated is sent. Keys are ignored, and values must
        // be Strings or the cast fails.
        if (headers != null) {//有指定的头字段，则其值设为 Body-Sign 请求头

            Object key;
            for (Enumeration keys = headers.keys(); keys.hasMoreElements(); ) {

                key = keys.nextElement();

                String v = (String) headers.get(key);
                post.setHeader("Body-Sign", v);
            }
        }
        if (AppConfig.noSecret) {//开关打开时附加 fentenix-secret 头
            post.setHeader("fentenix-secret", "no");
        }

        response = httpClient.execute(post);

        Logger.info(TAG, "httpResponse code:" + response.getStatusLine().getStatusCode());

        int i;

        // Only status 200 reads the body; a 500 response, for example, returns the RetCode -2 JSON
        // built by errorResponse.
        if (response.getStatusLine().getStatusCode() == 200) {
            // 检查是否经过gzip压缩
            Header[] headers2 = response.getHeaders("Content-Encoding");

            if (headers2 != null) {
                int num = 0;
                for (i = 0; i < headers2.length; i++) {
                    // Matching is case-insensitive, so "GZIP" also selects decompression, and the
                    // first match is enough.
                    if (headers2[i].getValue().equalsIgnoreCase(
                            "gzip")) {
                        num++;
                        break;
                    }
                }

                if (num > 0) {
                    InputStream instream = response.getEntity().getContent();

                    // gzip 解压
                    Logger.info(TAG, "  .......... gzip  解压 .......... :");
                    GZIPInputStream gzin = new GZIPInputStream(
                            new BufferedInputStream(instream));
                    StringBuffer sb = new StringBuffer();
                    InputStreamReader is = new InputStreamReader(gzin,
                            "UTF-8");
                    // Reads 1024 chars at a time and appends them until the reader returns -1.
                    char[] buf = new char[1024];
                    int rlen = 0;
                    try {
                        while ((rlen = is.read(buf)) != -1) {
                            sb.append(new String(buf, 0, rlen));
                        }
                    } finally {
                        gzin.close();
                        is.close();
                    }
                    result = sb.toString();
                } else {
                    result = EntityUtils.toString(response.getEntity());
                }
            }
        } else {
            result = errorResponse().toString();

        }


        return result;
    }

    /**
     * Builds the fallback error body with RetCode INVIAL_RSP_RETCODE (-2) and a user-facing retry
     * message; if put fails, the partly filled object is returned.
     */
    private static JSONObject errorResponse() {
        JSONObject jObject = null;
        try {
            jObject = new JSONObject();
            jObject.put("RetCode", INVIAL_RSP_RETCODE);
            jObject.put("ErrMsg", "系统异常，请稍后重试。");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObject;
    }

    /**
     * 判断是否是合法的http请求
     */
    public static void isLegalHttpUrl(String url) {
        Logger.debug(TAG, "url : " + url);
        if (url.indexOf("://") == -1)
            throw new IllegalArgumentException(url + " is not an right http url,no '://'");
        if (!url.startsWith("http"))
            throw new IllegalArgumentException(url + " is not an right http url,no \"http\"");
    }
}
