/*
 * Checks for an app update without BaseThread's GET. run sends the already built url through
 * HttpRequestUtils.sendRequestParam, joins the stream into one string and parses it into an
 * UpdataInfo. A null stream sends code 4097, and a read or parse error sends 4096.
 */
package com.lorribex.reader.thread;

import android.content.Context;
import android.os.Handler;

import com.allen.utils.MyLogUtil;
import com.teltetra.util.HttpRequestUtils;
import com.teltetra.util.UpdataInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersionThread extends BaseThread {

	public CheckVersionThread(Context context, int operaKey,
			Handler handler, Map<String, String> params) {
		super(context, operaKey, handler,"http://www.update-service.example/sucess_android_sanlian.php?action=getversion",params);
	}
	
	@Override
	public void run() {
		HttpRequestUtils requestUtils = new HttpRequestUtils();
		InputStream inputstream = requestUtils.sendRequestParam(url);
		if (inputstream==null) {
			handler.sendEmptyMessage(4097);
		}else {
			try {
				String result = getJsonString(inputstream);
				MyLogUtil.out("result-->"+result);
				UpdataInfo info=parseVersion(result);
				// A fresh Message is taken here in place of the one from the constructor, so what
				// must be set again on it.
				msg = handler.obtainMessage();
				msg.what = operaKey;
				msg.obj = info;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(4096);
			}
			
		}
	}

	/**
	 * getString throws when any of the four keys is missing, so a partial reply ends as code 4096
	 * rather than an UpdataInfo with gaps.
	 */
	private UpdataInfo parseVersion(String value)throws JSONException{
		JSONObject ob = new JSONObject(value);
		UpdataInfo info = new UpdataInfo();
		info.setName(ob.getString("name"));
		info.setShowName(ob.getString("showname"));
		info.setVersion(ob.getString("version"));
		info.setUrl(ob.getString("downloadurl"));
		return info;
	}

	/**
	 * Joins the lines without their line breaks and closes the stream in finally even when a read
	 * fails.
	 */
	private String getJsonString(InputStream inputstream) throws Exception {
		BufferedReader xreader = new BufferedReader(new InputStreamReader(inputstream));
		StringBuilder sb = new StringBuilder();
		try {
			String line = xreader.readLine();
			while (line != null) {
				sb.append(line);
				line = xreader.readLine();
			}
		} finally {
			inputstream.close();
		}
		return  sb.toString();
	}
}
