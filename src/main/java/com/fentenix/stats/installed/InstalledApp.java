/*
 * A plain holder for one installed app's name, package, version and kind.
 */
package com.fentenix.stats.installed;

/**
 * 已安装软件
 * 
 */
public final class InstalledApp {

	public String appName;

	public String packageName;

	public String versionName;

	/**
	 * 0是系统应用，1是普通应用
	 */
	public int type;
}
