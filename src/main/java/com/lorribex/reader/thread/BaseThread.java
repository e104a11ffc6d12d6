/*
 * Base Runnable for the reader's GET requests. The constructor turns params into a query string
 * and takes one Message from the handler. run fetches with an 8 * 1000 timeout into the shared
 * response field and sets msg.what to operaKey. On a protocol or IO error it nulls response and
 * sends code 4097. On success it sends nothing, so each subclass calls super.run(), then parses
 * response and sends msg itself.
 */
package com.lorribex.reader.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.allen.utils.MyLogUtil;
import com.lorribex.mr.data.BuyBookResultBean;
import com.teltetra.util.HttpConnent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//BaseThread 里面有三个标志位
/*
 * operaKey    发送网络请求的方法
 * msg.what    网络请求结果发送
 * urlcat      拼接url
 */
public class BaseThread implements Runnable {
	protected Handler handler = null;
	protected Message msg = null;
	protected Context context;
	protected int operaKey; // 确定发送的请求
	protected String url;
	protected String response = null;
	protected Map<String, String> params;

	public BaseThread(Context context, int operaKey, Handler handler,
			String url, Map<String, String> params) {
		this.context = context;
		this.operaKey = operaKey;
		this.handler = handler;
		this.url = urlCat(url, params);
		this.params = params;
		msg = handler.obtainMessage();
	}

	public void run() {
		try {
			// 直接 get 方式请求 结果为字符串
			response = HttpConnent.doHttpGet(url, 8 * 1000);
			msg.what = operaKey;	//用于更新UI
			MyLogUtil.w(this.getClass().getSimpleName(), "---url-----" + url);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			response=null;
			handler.sendEmptyMessage(4097);
		} catch (IOException e) {
			e.printStackTrace();
			response=null;
			handler.sendEmptyMessage(4097);
		}
		
	}
	
	/**
	 * Expects an object with string keys message and kantype and a data array of arrays, and
	 * flattens every inner string into yiBuy in order: data [["a","b"],["c"]] gives [a, b, c]. A
	 * missing key or a non-array element throws JSONException to the caller.
	 */
	protected BuyBookResultBean parseBuyBookCheckInfo(String value)throws JSONException{		
		JSONObject ob = new JSONObject(value);
		BuyBookResultBean bean = new BuyBookResultBean();
		List<String> yiBuy = new ArrayList<String>();
		bean.setResult(ob.getString("message"));
		bean.setKantype(ob.getString("kantype"));
		JSONArray data = ob.getJSONArray("data");
		for(int i=0,length=data.length();i<length;i++){
			JSONArray sub = data.getJSONArray(i);
			for(int k=0,len=sub.length();k<len;k++){
				yiBuy.add(sub.getString(k));
			}
		}
		bean.setYiBuy(yiBuy);
		return bean;
	}
	
	protected InputStream StringToInputStream(String str) {
		ByteArrayInputStream stream = new ByteArrayInputStream(str.getBytes());

		return stream;

	}

	/**
	 * Builds url?k1=v1&k2=v2& with keys and values UTF-8 encoded, in the map's iteration order,
	 * and leaves the trailing & in place. A null map returns url unchanged, an empty map appends
	 * only ?, and an encoding failure returns null.
	 */
	protected String urlCat(String url, Map<String, String> params) {

		StringBuilder sb = new StringBuilder(url);
		String urlStr = null;

		if (params != null) {
			sb.append("?");
			for (Map.Entry<String, String> entry : params.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				try {
					sb.append(URLEncoder.encode(key, "UTF-8") + "="
							+ URLEncoder.encode(value, "UTF-8") + "&");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return urlStr;
				}
			}
		}
		urlStr = sb.toString();

		return urlStr;
	}

}
