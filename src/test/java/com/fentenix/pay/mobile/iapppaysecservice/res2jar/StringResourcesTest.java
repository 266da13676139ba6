/*
 * Checks that StringResources fills placeholders in the order of its arguments, including amounts
 * formatted by PriceFormatter.
 */
package com.fentenix.pay.mobile.iapppaysecservice.res2jar;

import static org.junit.Assert.assertEquals;

import com.fentenix.pay.mobile.iapppaysecservice.utils.PriceFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StringResourcesTest {

	@Test
	public void placeholdersAreFilledInOrderAndUnknownKeysGiveEmptyText() {
		StringResources res = StringResources.getInstance(RuntimeEnvironment.getApplication());
		// formatPrice(1250, "") gives 12.50, which fills the one placeholder of pay_push.
		assertEquals("您已成功支付12.50元", res.getString("pay_push", PriceFormatter.formatPrice(1250, "")));
		// The four arguments fill four places in order, the third being an empty string; 1050,
		// 1000 and 50 format as 10.50, 10.00 and 0.50.
		assertEquals("本次需支付10.50元（商品金额10.00元，手续费0.50元），是否继续？",
				StringResources.getString("pay_charge_rate_msg", PriceFormatter.format(1050, ""),
						PriceFormatter.format(1000, ""), "", PriceFormatter.format(50, "")));
		assertEquals("确定", StringResources.getString("pay_Ensure"));
		// An unknown key gives empty text, not null or an exception.
		assertEquals("", StringResources.getString("no_such_key"));
	}

	@Test
	public void aParamWithADollarSignIsFilledInAsItIs() {
		// A dollar sign in an argument appears in the text unchanged.
		assertEquals("您已成功支付US$12.50元", StringResources.getString("pay_push", "US$12.50"));
	}
}
