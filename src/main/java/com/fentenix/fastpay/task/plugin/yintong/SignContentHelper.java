/*
 * Collects nine order fields, skips those that are null or empty, and joins the rest as key=value
 * with '&' between them.
 */
package com.fentenix.fastpay.task.plugin.yintong;

import com.yintong.pay.sdk.model.PayOrder;

/**
 * 连连订单待签名串: the order's non-empty fields as key=value, sorted by key, joined with '&'.
 */
public final class SignContentHelper {

	public static String build(PayOrder order) {
		// The table is already in ascending key order, so the output comes out sorted with no sort
		// step; a new field must be placed in order.
		String[][] fields = { { "busi_partner", order.getBusi_partner() }, { "dt_order", order.getDt_order() },
				{ "money_order", order.getMoney_order() }, { "name_goods", order.getName_goods() },
				{ "no_order", order.getNo_order() }, { "notify_url", order.getNotify_url() },
				{ "oid_partner", order.getOid_partner() }, { "sign_type", order.getSign_type() },
				{ "user_id", order.getUser_id() } };
		StringBuilder content = new StringBuilder();
		for (String[] field : fields) {
			if (field[1] != null && field[1].length() > 0) {
				// The separator goes only before the second and later entries: money_order 0.01
				// and no_order A1 alone give money_order=0.01&no_order=A1.
				if (content.length() > 0) {
					content.append('&');
				}
				content.append(field[0]).append('=').append(field[1]);
			}
		}
		return content.toString();
	}
}
