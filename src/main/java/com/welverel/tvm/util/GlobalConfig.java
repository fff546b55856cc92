/*
 * Shared constants; TokenUtil joins APP_ID, APP_SECRET and BASE_URL into its token request URL.
 */
package com.welverel.tvm.util;

public class GlobalConfig {
	public static final String SHARED_NAME = "welverel";
	public static final String APP_CACHE_DIRNAME = "/webcache";

	//框架
	public static final String APP_ID = "YOUR_APP_ID";
	public static final String APP_SECRET = "YOUR_APP_SECRET";
	public static final String BASE_URL = "http://m.app-host.example";

}
