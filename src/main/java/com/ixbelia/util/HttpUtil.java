/*
 * Runs each request on a new thread with HttpURLConnection and hands the body text to the callback
 * on the main thread. post URL-encodes the pairs into a form body and request sends no body. Any
 * IOException becomes an empty response, which callers that decrypt then replace with FAILED.
 */
package com.ixbelia.util;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * 接口请求: 在子线程中访问网络, 结果回到主线程交给回调
 */
public class HttpUtil {

	/** 应答无法解密时(网络出错、空应答、错误页)调用方改用的失败应答 */
	public static final String FAILED = "{\"nResul\":0,\"sMessage\":\"网络错误\"}";

	public interface HttpCallback {
		/** @param response 响应正文; 网络出错时为 "" */
		void onRequestComplete(String response);
	}

	/** 表单 POST(UTF-8 编码) */
	public static void post(String url, List<? extends NameValuePair> params, HttpCallback callback) {
		// The pairs become a=b&c=d text with UTF-8 percent-encoding.
		send(url, URLEncodedUtils.format(params, "UTF-8"), callback);
	}

	/** GET */
	public static void request(String url, HttpCallback callback) {
		send(url, null, callback);
	}

	private static void send(final String url, final String form, final HttpCallback callback) {
		new Thread() {
			@Override
			public void run() {
				String response;
				try {
					response = execute(url, form);
				} catch (IOException e) {
					e.printStackTrace();
					// An empty string signals failure, and the callback still runs.
					response = "";
				}
				final String result = response;
				// Posting to the main looper lets callbacks touch views.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onRequestComplete(result);
					}
				});
			}
		}.start();
	}

	private static String execute(String url, String form) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (form != null) {
				// setDoOutput switches the request to POST; without a form the request stays GET.
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			// A status of 400 or higher makes this throw IOException, so error pages also reach
			// the callback as an empty string.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
