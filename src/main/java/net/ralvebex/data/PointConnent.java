/*
 * Point requests are sent exactly as HttpConnent.post sends them: a url-encoded form without
 * files, multipart when a files map is given.
 */
package net.ralvebex.data;

import com.teltetra.util.HttpConnent;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * 积分接口请求：表单POST，返回响应内容
 */
public class PointConnent {

	public static String post(String url, Map<String, String> params, Map<String, File> files) throws IOException {
		return HttpConnent.post(url, params, files);
	}
}
