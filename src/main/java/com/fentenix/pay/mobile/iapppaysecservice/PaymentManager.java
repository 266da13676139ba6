/*
 * Stamps each outgoing request with the current session token and a fresh message id, bundles it
 * with a service name, an empty response object of the right subtype and the caller's callback
 * into a PayRequest, and runs it on an AsyncTask. The task checks connectivity on the UI thread,
 * then in the background serialises the request to JSON, computes a Body-Sign header by one of
 * three schemes picked by command id, and sends it through a new HttpConnector. It then parses the
 * reply into the response object and verifies the reply's signature. The singleton keeps the route
 * that first worked in tryMode, which every later task reads and the first successful one writes.
 * Every outcome, whether parsed data or an error code of -2, -99, -1 or 996, reaches the callback
 * on the UI thread.
 */
package com.fentenix.pay.mobile.iapppaysecservice;

import android.content.Context;
import android.os.AsyncTask;

import com.fentenix.conn.proxy.route.ConnectMode;
import com.fentenix.conn.proxy.route.HostRoute;
import com.fentenix.net.util.NetworkChecker;
import com.fentenix.openid.http.OpenIdManager;
import com.fentenix.openid.http.SessionRequest;
import com.fentenix.pay.mobile.iapppaysecservice.callback.PayCallback;
import com.fentenix.pay.mobile.iapppaysecservice.http.HttpConnector;
import com.fentenix.pay.mobile.iapppaysecservice.http.PayResponse;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DebugLogger;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.fentenix.pay.mobile.iapppaysecservice.utils.KeyConfig;
import com.fentenix.pay.mobile.iapppaysecservice.utils.NetworkUtil;
import com.fentenix.pay.mobile.iapppaysecservice.utils.PrefsHelper;
import com.fentenix.pay.mobile.protocol.request.BaseRequest;
import com.fentenix.pay.mobile.protocol.request.OrderRequest;
import com.fentenix.pay.mobile.protocol.request.PricingMessageRequest;
import com.fentenix.pay.mobile.protocol.request.QueryResultRequest;
import com.fentenix.pay.mobile.protocol.response.BaseResponse;
import com.fentenix.pay.mobile.protocol.response.OrderResponse;
import com.fentenix.pay.mobile.protocol.response.PricingMessageResponse;
import com.fentenix.pay.mobile.protocol.response.QueryResultResponse;

import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 支付业务管理类
 * 
 * 
 */
public class PaymentManager {

	/**
	 * tag
	 */
	private static final String	TAG					= PaymentManager.class
															.getSimpleName();

	/**
	 * singleton instance
	 */
	private static PaymentManager	instance			= new PaymentManager();

	/**
	 * 通信消息id
	 */
	private static AtomicInteger	msgIdCounter	= new AtomicInteger(1);

	/**
	 * Starts at NeverTry and is changed only by a NeverTry task that gets a reply: Direct if the
	 * plain send worked, ViaProxy if only the proxy send did. Nothing here sets it back, so once a
	 * route is fixed, later failures on it are not re-probed.
	 */
	private ConnectMode	tryMode				= ConnectMode.NeverTry;
	
	/**
	 * Created lazily from the first session request's Context during signing and kept for the
	 * manager's lifetime.
	 */
	private PrefsHelper			cipherHelper		= null;

	private PaymentManager()
	{

	}

	/**
	 * Hands out ids 1 to 10000 in order. A counter above 10000, or at zero or below, is reset to 1
	 * before getAndIncrement. For example, after 10000 is returned the counter is 10001, so the
	 * next call resets it and returns 1. Class-level synchronized keeps the check, reset and
	 * increment together across threads.
	 */
	private synchronized static int nextMsgId()
	{
		if (PaymentManager.msgIdCounter.get() > 10000
				|| PaymentManager.msgIdCounter.get() <= 0)
		{
			PaymentManager.msgIdCounter.set(1);
		}

		return PaymentManager.msgIdCounter.getAndIncrement();
	}

	/**
	 * The instance is created eagerly at class load, so this only returns it.
	 */
	public synchronized static PaymentManager getInstance()
	{
		return PaymentManager.instance;
	}

	/**
	 * 支付业务
	 * 
	 * @param context
	 *            上下文
	 * @param request
	 *            业务请求
	 * @param callback
	 *            应答回调
	 */
	public final void submitPayment(Context context, OrderRequest request,
			PayCallback callback)
	{
		// Token and message id are written into the caller's own request object, so reusing that
		// object overwrites its earlier id.
		request.setTokenId(OpenIdManager.getInstance().getTOKEN_ID());// 设置tokenid
		request.setMsgId(nextMsgId());// 设置消息id
		// Only this entry point sets the type; the others leave whatever the caller put there.
		request.setType("0");
		PayRequest payRequest = new PayRequest(context, "payment", request,
				new OrderResponse(), callback);
		RequestTask task = new RequestTask(payRequest);
		// Returns at once; the result arrives only through callback.onPayFinished on the UI
		// thread.
		task.execute();
	}

	/**
	 * 生成预付单(自定义金额)
	 * 
	 * @param context
	 *            上下文
	 * @param request
	 *            预付单请求
	 * @param callback
	 *            应答回调
	 */
	public final void submitCharge(Context context,
			PricingMessageRequest request, PayCallback callback)
	{
		// The only path that uses the "charge" service and a PricingMessageResponse. If the
		// request's commandId equals PricingMessageRequest.COMMAND_ID, the background step signs
		// with the request's rootKey.
		request.setTokenId(OpenIdManager.getInstance().getTOKEN_ID());// 设置tokenid
		request.setMsgId(nextMsgId());// 设置消息id
		PayRequest payRequest = new PayRequest(context, "charge", request,
				new PricingMessageResponse(), callback);
		RequestTask task = new RequestTask(payRequest);
		task.execute();
	}

	/**
	 * 奖券商品(话费)下单
	 * 
	 * @param context
	 *            上下文
	 * @param request
	 *            奖券商品请求
	 * @param callback
	 *            应答回调
	 */
	public final void submitOrder(Context context, OrderRequest request,
			PayCallback callback)
	{
		// Logs only whether a token exists, never its value.
		DebugLogger.log("tokenid: " + (OpenIdManager.getInstance().getTOKEN_ID() != null ? "***" : null));
		request.setTokenId(OpenIdManager.getInstance().getTOKEN_ID());// 设置tokenid
		request.setMsgId(nextMsgId());// 设置消息id
		PayRequest payRequest = new PayRequest(context, "payment", request,
				new OrderResponse(), callback);
		RequestTask task = new RequestTask(payRequest);
		task.execute();
	}

	/**
	 * 话费SDK动态签名
	 * 
	 * @param context
	 *            上下文
	 * @param request
	 *            动态签名请求
	 * @param callback
	 *            应答回调
	 */
	public final void submitSign(Context context,
			OrderRequest request, PayCallback callback)
	{
		// Same flow as submitPrepay: "payment" service with an OrderResponse to fill.
		request.setTokenId(OpenIdManager.getInstance().getTOKEN_ID());// 设置tokenid
		request.setMsgId(nextMsgId());// 设置消息id
		PayRequest payRequest = new PayRequest(context, "payment", request,
				new OrderResponse(),
				callback);
		RequestTask task = new RequestTask(payRequest);
		task.execute();
	}

	/**
	 * 话费充值
	 * 
	 * @param context
	 *            上下文
	 * @param request
	 *            话费充值请求
	 * @param callback
	 *            应答回调
	 */
	public final void submitRecharge(Context context,
			QueryResultRequest request, PayCallback callback)
	{
		// The reply is parsed into a QueryResultResponse, so the callback receives that subtype
		// when the call succeeds.
		request.setTokenId(OpenIdManager.getInstance().getTOKEN_ID());// 设置tokenid
		request.setMsgId(nextMsgId());// 设置消息id
		PayRequest payRequest = new PayRequest(context, "payment", request,
				new QueryResultResponse(), callback);
		RequestTask task = new RequestTask(payRequest);
		task.execute();
	}

	/**
	 * 生成预付单
	 * 
	 * @param context
	 *            上下文
	 * @param request
	 *            预付单请求
	 * @param callback
	 *            应答回调
	 */
	public final void submitPrepay(Context context, OrderRequest request,
			PayCallback callback)
	{
		request.setTokenId(OpenIdManager.getInstance().getTOKEN_ID());// 设置tokenid
		request.setMsgId(nextMsgId());// 设置消息id
		PayRequest payRequest = new PayRequest(context, "payment", request,
				new OrderResponse(),
				callback);
		RequestTask task = new RequestTask(payRequest);
		task.execute();
	}

	/**
	 * 账户请求(登录、注册、结束会话)
	 * 
	 * @param service
	 *            服务名, openid/<action>
	 * @param response
	 *            响应包
	 */
	public final void submitAccount(Context context, String service, BaseRequest request,
			BaseResponse response, PayCallback callback)
	{
		// Caller supplies the service name and response object, so account calls share the same
		// signing, routing and error codes. A request whose commandId is SessionRequest.SESSION is
		// signed with the client key pair instead of the random key.
		request.setTokenId(OpenIdManager.getInstance().getTOKEN_ID());// 设置tokenid
		request.setMsgId(nextMsgId());// 设置消息id
		new RequestTask(new PayRequest(context, service, request, response, callback)).execute();
	}

	/**
	 * 请求事务
	 * 
	 * 
	 * 
	 */
	static final class PayRequest {

		/**
		 * 请求包
		 */
		public BaseRequest		request		= null;

		/**
		 * 响应包
		 */
		public BaseResponse		response	= null;

		/**
		 * service name
		 */
		public String								serviceName	= null;

		/**
		 * 上下文
		 */
		public Context								context		= null;

		/**
		 * 响应包回调接口
		 */
		public PayCallback			callback	= null;

		/**
		 * 延迟毫秒数
		 */
		public int									delayMillis	= 0;

		/**
		 * 带参数构造器
		 * 
		 * @param context
		 *            上下文
		 * @param serviceName
		 *            服务名
		 * @param request
		 *            请求包
		 * @param response
		 *            响应包
		 * @param callback
		 *            响应回调
		 */
		public PayRequest(Context context, String serviceName,
				BaseRequest request,
				BaseResponse response,
				PayCallback callback)
		{
			// The response object is created by the caller so parse fills the right subtype. Any
			// failure replaces it with a bare BaseResponse carrying only a retCode.
			this.context = context;
			this.serviceName = serviceName;
			this.request = request;
			this.response = response;
			this.callback = callback;
		}

	} // end of PayRequest

	/**
	 * Inner, non-static class so that it can read and update the manager's tryMode and
	 * cipherHelper.
	 */
	final class RequestTask extends AsyncTask<Void, Void, Void> {

		private boolean	netConnected	= false;

		private PayRequest	payRequest		= null;
		
		private String		randomKey		= null;

		public RequestTask(PayRequest payRequest)
		{
			this.payRequest = payRequest;
			// The random key is read once, on the creating thread. The request signature and the
			// reply check in this task therefore use the same value.
			randomKey = OpenIdManager.getInstance().getRANDOM_KEY();
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// onPreExecute runs on the UI thread before doInBackground, and both later phases use
			// the stored flag.
			this.netConnected = NetworkUtil
					.isNetworkAvailable(this.payRequest.context);
			if (!this.netConnected)
			{
				DebugLogger.log("YeepayManager", "onPreExecute()",
						"Network invalid, return RetCode = -2");
				// Offline: retCode -2 is delivered right here. doInBackground and onPostExecute
				// then see netConnected false and do nothing, so the callback is not called a
				// second time.
				this.payRequest.response = new BaseResponse();
				this.payRequest.response
						.setRetCode(-2);
				this.payRequest.callback.onPayFinished(this.payRequest.response);
				return;
			}
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// 正常联网流程
			if (this.netConnected)
			{
				// 是否需要延迟
				if (this.payRequest.delayMillis > 0)
				{
					// 线程休眠
					try
					{
						// An interrupt during the wait is swallowed and the request still goes
						// out.
						Thread.sleep(this.payRequest.delayMillis);
					}
					catch (Exception e)
					{
						// 处理InterruptedException
					}
				}

				PayResponse resp = null;
				try
				{
					HttpConnector httpConnector = new HttpConnector();

					// 发送头部，json格式的body
					String reqJsonStr = null;
					try
					{
						// A serialisation failure is only logged, and the flow continues with
						// reqJsonStr still null.
						reqJsonStr = this.payRequest.request.toJson();
					}
					catch (Exception e)
					{
						DebugLogger.log("YeepayManager",
								"doInBackground()", e.toString());
					}

					DebugLogger.log("YeepayManager",
							"doInBackground()", "request CommandID = "
									+ this.payRequest.request.commandId
									+ "  and this is response CommandID = "
									+ this.payRequest.response.getCommandId());
					DebugLogger.log("req=" + reqJsonStr);

					try
					{
						// 设置http header
						Hashtable<String, String> reqHeadHashtable = new Hashtable<String, String>();

						String strBodySign = null;
						// The signing scheme depends on commandId. SESSION: digest of the JSON,
						// then encryptSign with the client private key and modulus. Pricing:
						// getRootCipherKey over that digest and the request's rootKey. Otherwise:
						// digest of randomKey+json+randomKey; for example, key "k" and body "{}"
						// give digest("k{}k").
						if (SessionRequest.SESSION == this.payRequest.request.commandId)
						{
							strBodySign = DesProxy.digest(reqJsonStr);
							if (PaymentManager.this.cipherHelper == null)
							{
								PaymentManager.this.cipherHelper = new PrefsHelper(this.payRequest.context);
							}
							strBodySign = DesProxy
									.encryptSign(strBodySign,
											KeyConfig.getInstance().getClientPrivateKey(),
											KeyConfig.getInstance().getClientModulus());
						}
						else if (PricingMessageRequest.COMMAND_ID == this.payRequest.request.commandId)
						{
							PricingMessageRequest pricingRequest = 
									(PricingMessageRequest) payRequest.request;
							strBodySign = DesProxy.getRootCipherKey(
											DesProxy.digest(reqJsonStr),
											pricingRequest.rootKey);
						}
						else
						{
							strBodySign = DesProxy
									.digest(this.randomKey+reqJsonStr+this.randomKey);
						}
						reqHeadHashtable.put("Body-Sign",strBodySign);

						// 发送http请求
						String strServiceName = this.payRequest.serviceName;
						// NeverTry tries a direct send first. On null, and only when
						// NetworkChecker reports a proxy network, it retries through
						// HostRoute.PROXY. If both return null, tryMode stays NeverTry and the
						// next request probes again.
						switch (PaymentManager.this.tryMode)
						{
						case NeverTry:
							resp = httpConnector.sendRequest(strServiceName, reqJsonStr, reqHeadHashtable, null);
							if (resp != null)
								PaymentManager.this.tryMode = ConnectMode.Direct;
							else if (NetworkChecker.isProxyNetwork())
							{
								resp = httpConnector.sendRequest(strServiceName, reqJsonStr,
												reqHeadHashtable, HostRoute.PROXY);
								if (resp != null)
									PaymentManager.this.tryMode = ConnectMode.ViaProxy;
							}
							break;

						case Direct:
							// 直接发送
							resp = httpConnector.sendRequest(strServiceName, reqJsonStr, reqHeadHashtable, null);
							break;

						case ViaProxy:
							// 通过代理发送
							resp = httpConnector.sendRequest(strServiceName, reqJsonStr, reqHeadHashtable,
											HostRoute.PROXY);
							break;
						}
					}
					catch (Exception e)
					{
						DebugLogger.log("YeepayManager",
								"doInBackground()", e.toString());
					}

					// A null resp covers no reply, a non-200 status, an empty body and a missing
					// Body-Sign header; it falls through to the -99 branch below.
					if (null != resp)
					{
						// 解析响应包的body数据
						String bodyRespStr = resp.getBody();
						DebugLogger
								.log("resp=" + bodyRespStr);

						// 设置响应包对象的值
						DebugLogger.log("YeepayManager",
								"doInBackground()", "respones CommandID = "
										+ this.payRequest.response.getCommandId()
										+ "  and this is request CommandID = "
										+ this.payRequest.request.commandId);
						// The reply is parsed into the caller's response object. Its commandId is
						// copied into resp so that checkBodySign picks the matching verification
						// scheme.
						this.payRequest.response.parse(bodyRespStr);
						resp.setResultCode(this.payRequest.response.getCommandId());
						// The signature is checked only for a successful reply (retCode 0) whose
						// command id is not 32785; error replies and that command reach the
						// callback unverified.
						if (32785 == this.payRequest.response.getCommandId()
								|| 0 != this.payRequest.response
										.getRetCode())
						{
							// empty
						}
						else
						{
							if (!resp.checkBodySign(this.randomKey))
							{
								// body-sign check failed
								this.payRequest.response = new BaseResponse();
								this.payRequest.response
										.setRetCode(996);
							}
						}
					}
					else
					{
						/**
						 * http网络请求失败，后台无响应
						 */

						DebugLogger.log("YeepayManager",
								"doInBackground()", "no response!!");
						// No usable reply from any tried route is reported as retCode -99.
						this.payRequest.response = new BaseResponse();
						this.payRequest.response
								.setRetCode(-99);
					}
				}
				catch (Exception e)
				{
					// Any exception escaping the steps above, such as one from parse, is reported
					// as retCode -1.
					this.payRequest.response = new BaseResponse();
					this.payRequest.response
							.setRetCode(-1);

				}
			}

			return null;
		}

		/**
		 * Runs on the UI thread after doInBackground and hands over whatever response the
		 * background step left. Skipped offline because onPreExecute already delivered -2.
		 */
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			DebugLogger.log("netConnect = "
					+ this.netConnected);

			/**
			 * 正常流程
			 */
			if (this.netConnected)
			{
				if (this.payRequest != null)
				{
					if (this.payRequest.callback != null)
						this.payRequest.callback.onPayFinished(this.payRequest.response);
				}
			}

		}

	}// end of RequestTask

}
