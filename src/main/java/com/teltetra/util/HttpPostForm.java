/*
 * Builds a multipart body by hand. Each text parameter comes first, then each file streamed from
 * disk, all separated by a boundary made from the current time. The body ends with the closing
 * boundary line before readBody reads the answer.
 */
package com.teltetra.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * multipart/form-data 表单提交（文本参数UTF-8，可带文件）
 */
public class HttpPostForm {

	public static String post(String url, Map<String, String> params, Map<String, File> files) throws IOException {
		String boundary = "----FormBoundary" + System.currentTimeMillis();
		HttpURLConnection conn = HttpConnent.open(url, 8 * 1000);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"\r\n\r\n" + entry.getValue() + "\r\n");
			}
		}
		if (files != null) {
			for (Map.Entry<String, File> entry : files.entrySet()) {
				// The part header ends with a blank line (\r\n\r\n), followed by the raw file
				// bytes and then the \r\n that precedes the next boundary.
				write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"; filename=\"" + entry.getValue().getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
				InputStream in = new FileInputStream(entry.getValue());
				try {
					HttpConnent.copy(in, out);
				} finally {
					in.close();
				}
				write(out, "\r\n");
			}
		}
		// The trailing -- marks this as the last boundary of the body.
		write(out, "--" + boundary + "--\r\n");
		out.close();
		return HttpConnent.readBody(conn);
	}

	private static void write(OutputStream out, String s) throws IOException {
		out.write(s.getBytes("UTF-8"));
	}
}
