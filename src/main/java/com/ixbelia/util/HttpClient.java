package com.ixbelia.util;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * eID 相关接口的 GET 请求(OkHttp, 异步, 回调在 OkHttp 的线程)
 */
public class HttpClient {

	private static final OkHttpClient client = new OkHttpClient();

	public static void get(String url, Callback callback) {
		// eID 认证服务的地址; 运行或测试时可用系统属性 eid.host 改指到本机
		url = url.replace("203.0.113.10", System.getProperty("eid.host", "203.0.113.10"));
		client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
	}
}
