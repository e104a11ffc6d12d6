/*
 * Returns an open GET response stream for the caller to close, or null on any I/O error or non-2xx
 * status.
 */
package com.teltetra.util;

import java.io.IOException;
import java.io.InputStream;

public class HttpRequestUtils {

	/**
	 * GET请求，返回响应流；失败返回null
	 */
	public InputStream sendRequestParam(String url) {
		try {
			return HttpConnent.body(HttpConnent.open(url, 8 * 1000));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
