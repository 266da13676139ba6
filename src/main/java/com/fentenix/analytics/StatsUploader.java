package com.fentenix.analytics;

import com.fentenix.pay.mobile.iapppaysecservice.utils.DebugLogger;
import com.fentenix.pay.mobile.iapppaysecservice.utils.NetworkUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 *
 * @Description: 请求上传类
 */
public final class StatsUploader {

	public static final String ANALYSIS_STAT_URL ="http://data.paysdk.example:8082/useractive";
	private static final String UTF8 = "UTF-8";//$NON-NLS-1$

	/**
	 * 提交post请求，不压缩
	 *
	 * @param StatisticsTag 日志标签
	 * @param jo 上报数据
	 * @return HTTP状态码，异常时为-1
	 */
	public static int postJson(String StatisticsTag, JSONObject jo) {
		// 设置如何连接服务器
		HttpParams params = new BasicHttpParams();
		// 设置字符集
		params.setParameter("charset", UTF8);
		HttpPost httpPost = new HttpPost(ANALYSIS_STAT_URL);
		httpPost.addHeader("Content-Type", "application/json");//$NON-NLS-1$ //$NON-NLS-2$
		httpPost.addHeader("charset", "UTF-8");
		int statusCode = -1;
		try {
			DebugLogger.log(StatisticsTag + " " + jo.toString());
			StringEntity se = new StringEntity(jo.toString(), "UTF-8");//$NON-NLS-1$
			se.setContentEncoding(UTF8);
			httpPost.setEntity(se);
			HttpClient httpClient = new DefaultHttpClient(params);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			statusCode = httpResponse.getStatusLine().getStatusCode();
			httpClient.getConnectionManager().shutdown();
			if (statusCode == HttpStatus.SC_OK) {
				DebugLogger.log(StatisticsTag + " success");
			} else {
				DebugLogger.log(StatisticsTag + " fail status: " + statusCode);
			}
		} catch (Exception e) {
			DebugLogger.log(e.toString());
		}
		return statusCode;
	}
	
	/**
	 * 提交post请求，gzip压缩
	 *
	 * @param StatisticsTag 日志标签
	 * @param jo 上报数据
	 * @return HTTP状态码，异常时为-1
	 */
	public static int postGzipJson(String StatisticsTag, JSONObject jo) {
		int statusCode = -1;
		HttpPost httpPost = new HttpPost(ANALYSIS_STAT_URL);
		try {
			String postStr = jo.toString();
			DebugLogger.log(StatisticsTag + ": " + postStr);
			byte[] out = NetworkUtil.gzip(postStr);
			ByteArrayEntity byteArrayEntity = new ByteArrayEntity(out);
			byteArrayEntity.setContentEncoding(UTF8);
			httpPost.setEntity(byteArrayEntity);
			httpPost.addHeader("Content-Encoding", "gzip");
			httpPost.addHeader("Content-Type", "application/x-gzip");
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpPost);
			statusCode = httpResponse.getStatusLine().getStatusCode();
			httpClient.getConnectionManager().shutdown();
			if (statusCode == HttpStatus.SC_OK) {
				DebugLogger.log(StatisticsTag + ":  success");
			} else {
				DebugLogger.log(StatisticsTag + ": fail status: " + statusCode);
			}
		} catch (Exception e) {
			DebugLogger.log(e.toString());
		}
		return statusCode;
	}
}
