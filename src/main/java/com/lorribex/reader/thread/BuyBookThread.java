/*
 * Sends a GET to a fixed booking endpoint and parses the reply with BaseThread's
 * parseBuyBookCheckInfo. The reply must therefore carry message, kantype and a data array of
 * arrays. The bean goes out in msg.obj, or code 4096 on a JSON error.
 */
package com.lorribex.reader.thread;

import android.content.Context;
import android.os.Handler;

import com.lorribex.mr.data.BuyBookResultBean;

import java.util.Map;

import org.json.JSONException;

public class BuyBookThread extends BaseThread{
	
	public BuyBookThread(Context context, int operaKey,Handler handler, Map<String, String> params) {
		super(context, operaKey, handler,"http://www.reader-service.example/duzhe/api/yuding_duzhe.php",params);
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
	
}
