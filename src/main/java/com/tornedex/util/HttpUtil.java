package com.tornedex.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 异步 HTTP 请求工具：所有界面共用一个 AsyncHttpClient。
 * 设置了系统属性 server.url 时，每个请求都发往该地址（保留路径和参数）。
 */
public class HttpUtil {

	private static AsyncHttpClient client = new AsyncHttpClient();

	static {
		// This 30-second timeout applies to every request in the app.
		client.setTimeout(30 * 1000);
	}

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(url(url), params, responseHandler);
	}

	/**
	 * 按 server.url 改写请求地址：协议和主机换成设置的地址，路径和参数不变；未设置时原样返回。
	 */
	public static String url(String url) {
		String server = System.getProperty("server.url");
		if (server == null || server.isEmpty() || url == null) {
			return url;
		}
		// The pattern replaces scheme, slashes and host up to the first "/" or "?". Trailing
		// slashes are stripped from server so the path keeps a single "/".
		return url.replaceFirst("^[A-Za-z]+:?//[^/?]*", server.replaceAll("/+$", ""));
	}
}
