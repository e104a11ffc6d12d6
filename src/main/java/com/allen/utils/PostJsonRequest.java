/*
 * Volley request that POSTs a string map as form parameters and delivers the response body as a
 * JSONObject. Volley calls getParams to build the body and parseNetworkResponse on a worker
 * thread. A successful parse then reaches the listener through deliverResponse.
 */
package com.allen.utils;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * post请求方式
 *
 */
public class PostJsonRequest extends Request<JSONObject>{
	
	Map<String,String> map;

	Response.Listener<JSONObject> listener;
	
	/**
	 * @param url 请求的网络地址
	 * @param map 请求的参数
	 * @param listener 请求成功的返回事件
	 */
	public PostJsonRequest(String url,Map<String,String> map,Response.Listener<JSONObject> listener) {
		// Passes no error listener, so failures reach no callback from this request.
		super(Method.POST, url, null);
		this.map= map;
		this.listener = listener;
	}
	
	/**
	 * @param url 请求的网络地址
	 * @param map 请求的参数
	 * @param listener 请求成功的返回事件
	 * @param errorListener 请求失败的事件
	 */
	public PostJsonRequest(String url,Map<String,String> map, Response.Listener<JSONObject> listener,Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.map= map;
		// Logs the map, so this constructor needs a non-null map.
		Log.v("post", map.toString());
		Log.v("url",url);
		this.listener = listener;
	}
	
	@Override
	protected void deliverResponse(JSONObject response) {
		listener.onResponse(response);
	}
	
	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		Response<JSONObject> volleyResponse = null;
		try {
			// Decodes with the charset named in the Content-Type header; HttpHeaderParser falls
			// back to ISO-8859-1 when none is given.
			String jsonString = new String(
					response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// The cache entry is built from the response headers, so Volley's cache follows the
			// server's caching directives.
			volleyResponse = Response.success(
					new JSONObject(jsonString), //返回JSON对象
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Charset and JSON failures both become a ParseError, which reaches the error
			// listener, if one was given, instead of the success listener.
			volleyResponse = Response.error(new ParseError(e));
		} catch (JSONException je) {
			volleyResponse = Response.error(new ParseError(je));
		}
		return volleyResponse;
	}
	
	@Override 
    protected Map<String, String> getParams() throws AuthFailureError { 
    	// Volley form-encodes this map as the POST body.
    	return map;
    }

}
