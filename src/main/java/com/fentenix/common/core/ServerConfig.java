/*
 * A mutable static base URL, so it can be reassigned at run time.
 */
package com.fentenix.common.core;

/**
 * 服务器地址: the SDK's second server, beside the gateway
 */
public final class ServerConfig {

	public static String serviceUrl = "http://payment.example:9988/";
}
