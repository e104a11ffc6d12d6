/*
 * Requests a fixed check endpoint and sends a BuyBookResultBean in msg.obj, or code 4096 when the
 * JSON does not parse. Its parser replaces BaseThread's version: it reads status instead of
 * message, sets no kantype, and expects data to hold strings rather than nested arrays.
 */
package com.lorribex.reader.thread;

import android.content.Context;
import android.os.Handler;

import com.lorribex.mr.data.BuyBookResultBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyBookCheckThread extends PostBaseThread {
	
	public BuyBookCheckThread(Context context, int operaKey,
			Handler handler, Map<String, String> params) {
		super(context, operaKey, handler, "http://www.reader-service.example/kefu/apidz/ydcheck", params);
	}

	@Override
	public void run() {
		super.run();
		if (response!=null) {
			try {
				BuyBookResultBean bean = parseBuyBookCheckInfo(response);
				msg.obj = bean;
				handler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(4096);
			}
		}
	}
	
	protected BuyBookResultBean parseBuyBookCheckInfo(String value)throws JSONException{
		
		JSONObject ob = new JSONObject(value);
		BuyBookResultBean bean = new BuyBookResultBean();
		List<String> yiBuy = new ArrayList<String>();
		bean.setResult(ob.getString("status"));
		JSONArray data = ob.getJSONArray("data");
		// 每项为用"-"连接的编号
		for(int i=0,length=data.length();i<length;i++){
			String sub = data.getString(i);
			// "12-13-14" yields 12, 13 and 14, and a string without a dash stays one item.
			// String.split drops trailing empty pieces.
			String[] str = sub.split("-");
			for(String s:str){
				yiBuy.add(s);
			}
		}
		bean.setYiBuy(yiBuy);
		return bean;
	}

}
