/*
 * Checks that a one-click order message is built and read under the DES key held in AppConfig.
 * GetOrderMessageRequest puts command 3 and the token in a plain Header and encrypts its Body with
 * desKey. GetOrderMessageResponse decrypts a reply's Body with the same key, and only accepts the
 * reply when its CommandID is 0x8003.
 */
package com.fentenix.fastpay.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.fentenix.fastpay.config.AppConfig;
import com.fentenix.fastpay.protocol.request.GetOrderMessageRequest;
import com.fentenix.fastpay.response.GetOrderMessageResponse;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OneClickMessageTest {

	/**
	 * AppConfig holds the session in static fields, so clearing them keeps this test's token and
	 * key from reaching other tests.
	 */
	@After
	public void endSession() {
		AppConfig.tokenId = null;
		AppConfig.desKey = null;
	}

	/** The order request and its reply are both read under the session's key; a reply to another command is refused. */
	@Test
	public void orderRequestAndReplyUseTheSessionKey() throws Exception {
		AppConfig.tokenId = "T1";
		AppConfig.desKey = "clientKey123serverKey456";
		JSONObject request = new JSONObject(new GetOrderMessageRequest("order-1").toJsonString());
		assertEquals(3, request.getJSONObject("Header").getInt("CommandID"));
		assertEquals("T1", request.getJSONObject("Header").getString("TokenID"));
		String body = DesProxy.decrypt(request.getString("Body"), AppConfig.desKey);
		assertEquals("order-1", new JSONObject(body).getString("OrderID"));

		// 0x8003 is command 3 with bit 0x8000 set, the reply code the parser accepts before
		// exposing Status and Amount.
		JSONObject reply = new JSONObject()
				.put("Header", new JSONObject().put("CommandID", 0x8003).put("RetCode", 0))
				.put("Body", DesProxy.encrypt("{\"OrderID\":\"order-1\",\"Status\":\"W\",\"Amount\":100}", AppConfig.desKey));
		GetOrderMessageResponse response = new GetOrderMessageResponse();
		response.parseJson(reply);
		assertEquals("W", response.status);
		assertEquals(100, response.amount.intValue());

		// With the command changed to 0x8004, parseJson must throw JSONException; fail is reached
		// only if it returns normally.
		reply.getJSONObject("Header").put("CommandID", 0x8004);
		try {
			new GetOrderMessageResponse().parseJson(reply);
			fail("a reply to another command was accepted");
		} catch (JSONException expected) {
		}
	}
}
