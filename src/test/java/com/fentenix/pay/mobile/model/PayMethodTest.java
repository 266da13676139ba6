/*
 * Checks PayMethod.parseJson and PayMethod.filterAccounts. parseJson is given one JSON object per
 * pay type; keys that are present fill fields, absent keys leave the defaults, and null input
 * fails with PayException. filterAccounts is run against an order held in the MyApplication
 * singleton (500 fen, one item) and a card limit stored in SharedPreferences. The test checks
 * which types are kept and in what order.
 */
package com.fentenix.pay.mobile.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.fentenix.fastpay.exception.PayException;
import com.fentenix.pay.mobile.protocol.response.PricingMessageResponse;
import com.fentenix.plat.MyApplication;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayMethodTest {

	/**
	 * Builds one pay type from JSON text. Malformed text fails in the JSONObject constructor with
	 * JSONException, before PayMethod is reached.
	 */
	private static PayMethod method(String json) throws Exception {
		return new PayMethod().parseJson(new JSONObject(json));
	}

	@Test
	public void parseJsonReadsPresentKeysAndKeepsDefaultsForAbsentOnes() throws Exception {
		PayMethod m = method("{\"PayAccount\":22,\"PayAccountDesc\":\"银联\",\"Minpayfee\":1000,\"RechrRate\":5}");
		assertEquals(22, m.accountType);
		assertEquals("银联", m.accountDesc);
		assertEquals(1000, m.minPayFee);
		// RechrRate arrives as the number 5 but is kept as the text "5".
		assertEquals("5", m.rechargeRate);
		// Discount and IfSplit are absent from the JSON, so these are the values a new PayMethod
		// starts with.
		assertEquals(100, m.discount);
		assertEquals(1, m.ifSplit);
		try {
			new PayMethod().parseJson(null);
			fail();
		} catch (PayException expected) {
		}
	}

	@Test
	public void filterAccountsKeepsTypesWithinTheirAmountLimitsAndDropsUnknownTypes() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Stores "300#500" under shenzhoufu_pay_szx in the pay_default preferences. The test
		// expects 500 fen for type 2 to be kept and 600 fen to be dropped, so the 500 acts as an
		// inclusive maximum.
		context.getSharedPreferences("pay_default", Context.MODE_PRIVATE).edit()
				.putString("shenzhoufu_pay_szx", "300#500").commit();
		MyApplication app = MyApplication.getInstance();
		// The filter works from the order held on the application: 500 fen for a quantity of 1. A
		// Discount of 120 turns this into the 600 fen the inline comment names (500 × 120 / 100).
		app.price = 500;
		app.Quantity = 1;
		app.mPricingMessageResponse = new PricingMessageResponse();
		app.mPricingMessageResponse.setCurrentPriceInfo(new PriceInfo("p1", 0, 0));
		ArrayList<PayMethod> methods = new ArrayList<PayMethod>();
		for (String json : new String[] {
				"{\"PayAccount\":1,\"PayAccountDesc\":\"支付宝\"}", // app not installed: 20 takes its place
				"{\"PayAccount\":20}",
				"{\"PayAccount\":8}", // 5 yuan, within 1 to 1000
				"{\"PayAccount\":2}", // 500 fen, at the card maximum
				"{\"PayAccount\":2,\"Discount\":120}", // 600 fen, above the card maximum
				"{\"PayAccount\":22,\"Minpayfee\":1000}", // below its minimum
				"{\"PayAccount\":15,\"Minpayfee\":500}",
				"{\"PayAccount\":7}",
				"{\"PayAccount\":99}" }) {
			methods.add(method(json));
		}
		ArrayList<PayMethod> kept = PayMethod.filterAccounts(context, methods);
		StringBuilder types = new StringBuilder();
		for (PayMethod m : kept) {
			types.append(m.accountType).append(' ');
		}
		// Dropped: type 1 (replaced by 20), the second type 2 (over the card maximum), 22 (below
		// its 1000 minimum) and 99 (unknown). The survivors keep their input order.
		assertEquals("20 8 2 15 7 ", types.toString());
		// The kept type 20 carries the description of type 1, the type it took the place of.
		assertEquals("支付宝", kept.get(0).accountDesc);
		assertTrue(app.isSupportWallet);
	}
}
