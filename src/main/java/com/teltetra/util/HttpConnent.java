/*
 * Small HTTP client over HttpURLConnection, also used by HttpPostForm, HttpRequestUtils, ZipUtil
 * and PointConnent. open sets both timeouts, and body turns any non-2xx status into an
 * IOException. readBody reads the body as UTF-8 text and always disconnects, and copy moves bytes
 * in 8 KB chunks. GET, form POST and download all go through these helpers, so a failed status
 * behaves the same everywhere.
 */
package com.teltetra.util;

import com.allen.utils.Toolkit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求：GET、表单POST、文件下载
 */
public class HttpConnent {

	public static String doHttpGet(String url, int timeout) throws IOException {
		return readBody(open(url, timeout));
	}

	/**
	 * 参数以UTF-8表单(x-www-form-urlencoded)提交；带文件时改用HttpPostForm
	 */
	public static String post(String url, Map<String, String> params, Map<String, File> files) throws IOException {
		// Any non-null files map, even an empty one, switches the whole request to multipart.
		if (files != null) {
			return HttpPostForm.post(url, params, files);
		}
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Key and value are percent-encoded, so an '&' or '=' inside a value cannot split
				// a pair; URLEncoder throws on a null key or value.
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection conn = open(url, 8 * 1000);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(sb.toString().getBytes("UTF-8"));
		out.close();
		return readBody(conn);
	}

	/**
	 * @return 1 保存成功，-1 失败（不完整的文件被删除）
	 */
	public static int download(String url, File file) {
		try {
			HttpURLConnection conn = open(url, 8 * 1000);
			try {
				InputStream in = body(conn);
				OutputStream out = new FileOutputStream(file);
				try {
					copy(in, out);
				} finally {
					out.close();
					in.close();
				}
			} finally {
				conn.disconnect();
			}
			// Reached only when the whole body was copied and both streams closed; any exception,
			// including a non-2xx status from body, goes to the catch below.
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
			return -1;
		}
	}

	static HttpURLConnection open(String url, int timeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		return conn;
	}

	/**
	 * 响应体；非2xx应答抛出IOException
	 */
	static InputStream body(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		if (code < 200 || code > 299) {
			throw new IOException("HTTP " + code + " " + conn.getURL());
		}
		return conn.getInputStream();
	}

	static String readBody(HttpURLConnection conn) throws IOException {
		try {
			return Toolkit.streamToString(body(conn), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
	}
}
