/*
 * Holds the web service base URL, ending in a slash, as one shared constant.
 */
package com.ixnonia.xinlife.base;

public class C {
	// 服务器
	public static final String Url = "https://api.example/web_service/";
}
