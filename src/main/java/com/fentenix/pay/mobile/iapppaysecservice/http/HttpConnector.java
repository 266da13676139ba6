/*
 * Posts a JSON body to a fixed gateway base URL with the service name appended. The post goes
 * either straight to the host, using HostResolver's result for it when there is one, or to a proxy
 * route with the real host:port sent in an x-online-host header. The reply text is parsed once as
 * a BaseResponse. Command 32768 comes back with no signature; any other reply is wrapped together
 * with its Body-Sign header. Failures while posting or reading the reply yield null. The client,
 * post and HTTP response live in fields shared between sendRequest and postJson, so one instance
 * handles one call at a time; PaymentManager creates a new one per task.
 */
package com.fentenix.pay.mobile.iapppaysecservice.http;

import android.text.TextUtils;
import android.util.Log;

import com.fentenix.conn.proxy.route.HostRoute;
import com.fentenix.net.HostResolver;
import com.fentenix.pay.mobile.protocol.response.BaseResponse;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * http请求器,负责发送支付请求
 * 
 * 
 */
public final class HttpConnector {

	/**
	 * Holds the result of the latest call; set to null on failure and returned at the end of
	 * sendRequest.
	 */
	private PayResponse lastResponse = null;
	private HttpClient			httpClient	= null;

	private HttpPost			httpPost	= null;

	/**
	 * Set by postJson and read afterwards by sendRequest for the Body-Sign header, so postJson
	 * must run first.
	 */
	private HttpResponse		responsePost= null;

	/**
	 * 空构造器
	 */
	public HttpConnector()
	{

	}

	/**
	 * 发送http请求
	 * 
	 * @param service
	 *            服务名
	 * @param body
	 *            需要发送的数据
	 * @param headers
	 *            HTTP头部
	 * @param route
	 *            路由模式
	 * @return 响应数据
	 */
	public final PayResponse sendRequest(String service, String body,Hashtable<String, String> headers,
			HostRoute route) throws IOException {
		URI url = null;
		try {
			url = new URI("http://gateway.example:9988/");
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return null;
		}

		String destURL = null;
		String authority = null;
		// A null result means the URL's own host name is used.
		String serverHost = HostResolver.getInstance().resolve(url.getHost());

		// 没有使用代理，直接向服务器ip、端口发送请求
		if (route == null)
		{
			if (serverHost != null)
			{
				destURL = "http://" + serverHost + ":" + url.getPort()+url.getPath();
			}
			else
			{
				destURL = "http://" +url.getHost()+ ":" + url.getPort()+url.getPath();
			}
		}
		// 已经设置了代理
		else
		{
			// The request goes to the proxy's host and port. The real target's host:port travels
			// as the authority, which postJson sends in the x-online-host header.
			destURL = "http://" + route.getHostAndPort()+url.getPath();
			if (serverHost != null)
			{
				authority = serverHost + ":" + url.getPort();
			}
			else
			{
				authority = url.getAuthority();
			}
		}
		
		destURL += service;

		Log.i("HttpConnectWrapper", destURL);
		// These throw IllegalArgumentException out of sendRequest instead of returning null.
		if (destURL.indexOf("://") == -1)
		{
			throw new IllegalArgumentException(destURL + " is not an right http url,no '://'");
		}
		if (!destURL.startsWith("http"))
		{
			throw new IllegalArgumentException(destURL + " is not an right http url,no \"http\"");
		}

		try
		{
			String respstr = this.postJson(destURL, body, headers,authority);
			if (TextUtils.isEmpty(respstr))
			{
				return null;
			}
			BaseResponse baseResponse = 
					new BaseResponse();
			baseResponse.parse(respstr);// resp json data
			// Replies with command 32768 are returned before the Body-Sign header is read, with
			// the result code already set so checkBodySign accepts them.
			if (baseResponse.commandId == 32768)
			{
				PayResponse payresponse = new PayResponse(respstr);
				payresponse.setResultCode(32768);
				return payresponse;
			}

			// Takes the first Body-Sign header. If it is absent, the array access throws, the
			// catch below runs, and the method returns null.
			String bodysign = this.responsePost.getHeaders("Body-Sign")[0].getValue();//fetch body-sign
			this.lastResponse = new PayResponse(bodysign,respstr);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			this.lastResponse = null;
		}

		return this.lastResponse;
	}// end of sendRequest

	/**
	 * 请求方式以post的方式请求
	 * 
	 * @param url
	 *            需要的请求url
	 * @param jsonStr
	 *            需要发送的josn格式数据
	 * @param headers
	 *            HTTP头部Hashtable<key,value>
	 * @param authority
	 *            域名:端口号,可为null
	 * @return 返回的数据
	 */
	private String postJson(String url, String jsonStr,Hashtable<String,String> headers ,String authority) {
		// Builds a new client per call with 30-second connect and read timeouts. Any status other
		// than 200 returns null, and any exception is rethrown wrapped in a RuntimeException. The
		// finally block shuts down the connection manager, so the client is never reused.
		this.httpPost = new HttpPost(url);

		BasicHttpParams httpParameters = new BasicHttpParams();
		// 设置连接超时和Socket超时
		httpParameters.setParameter("charset", "UTF-8");
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30 * 1000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);

		this.httpClient = new DefaultHttpClient(httpParameters);

		try {
			if (null != authority && authority.length() > 0)
			{
				// 设置域名:端口号
				this.httpPost.addHeader("x-online-host", authority);
			}
			this.httpPost.addHeader("Content-Type", "application/json");
			this.httpPost.addHeader("charset", "UTF-8");
			this.httpPost.setEntity(new StringEntity(jsonStr, "UTF-8"));

			if (headers != null) {
				Enumeration<String> allheaders = headers.keys();
				while (allheaders.hasMoreElements()) {
					String key = allheaders.nextElement();
					String value = headers.get(key);
					// setHeader replaces a header of the same name, so a caller-supplied header
					// overrides the Content-Type or charset added above.
					this.httpPost.setHeader(key, value);
				}
			}

			this.responsePost = this.httpClient
					.execute(this.httpPost);

			int resultCode = -1;
			String resultText = null;
			resultCode = this.responsePost.getStatusLine().getStatusCode();
			if (resultCode == 200) {// http 返回200才代表服务器有返回
				resultText = EntityUtils.toString(this.responsePost
						.getEntity());
			}
			return resultText;
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			this.httpClient.getConnectionManager().shutdown();
		}
	}// end of postJson
}// end of HttpConnector
