/*
 * Public static text fields that are read by field name, so renaming a field changes its lookup
 * key. The numbered %1$s placeholders are filled by position: pay_charge_rate_msg takes four
 * arguments and pay_push takes one.
 */
package com.fentenix.pay.mobile.iapppaysecservice.res2jar;

/**
 * 文字资源，StringResources.getString 按字段名反射读取，%1$s 等为占位符
 */
public final class String_List {

	public static String pay_paying = "正在支付，请稍候...";
	public static String pay_shenzhoufu_charging = "正在充值，请稍候...";
	public static String pay_shenzhoufu_paying = "正在使用充值卡支付，请稍候...";
	/**
	 * Arguments in order: the total to pay, the goods amount, a suffix placed right after it, and
	 * the fee.
	 */
	public static String pay_charge_rate_msg = "本次需支付%1$s元（商品金额%2$s元%3$s，手续费%4$s元），是否继续？";
	public static String pay_remote_call_failed = "调用支付服务失败，请稍后重试";
	public static String pay_network_unconnent = "网络连接失败，请检查网络后重试";
	public static String pay_check_sign_failed = "支付结果验签失败";
	public static String pay_Ensure = "确定";
	public static String pay_tenpay_loading = "正在加载，请稍候...";
	public static String pay_tenpay_err_data = "支付数据有误，请重试";
	public static String pay_querying_chargeresult = "正在查询充值结果，请稍候...";
	public static String pay_querying_payresult = "正在查询支付结果，请稍候...";
	public static String pay_query_payresult_time_out = "暂未查询到支付结果，请稍后查看";
	public static String pay_query_chargeresult_time_out = "暂未查询到充值结果，请稍后查看";
	public static String pay_push = "您已成功支付%1$s元";
}
