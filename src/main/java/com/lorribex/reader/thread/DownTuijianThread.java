/*
 * Sends a GET to a fixed product list and sends msg.obj as a raw List of two DownItem lists: first
 * the items whose tuiguang is "1", then all others, each in server order. A JSON error sends code
 * 4096.
 */
package com.lorribex.reader.thread;

import android.content.Context;
import android.os.Handler;

import com.allen.utils.GsonUtils;
import com.lorribex.mr.data.DownItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class DownTuijianThread extends BaseThread{
	
	public DownTuijianThread(Context context, int operaKey, Handler handler,
			Map<String, String> params) {
		super(context, operaKey, handler, "http://www.reader-service.example/integralwall/API/SysProductList.php", params);
	}
	
	@Override
	public void run() {
		super.run();
		if (response!=null) {
			try {
				msg.obj =  parseSe_list(response);
				handler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(4096);
			}
		}
	}

	// 返回两个列表：推广项和其余项
	private List<DownItem> parseSe_list(String json)throws JSONException{
		// The declared type is List<DownItem>, but the returned raw list holds two lists, so the
		// receiver must cast each element to a List, not to DownItem.
		List<DownItem> infos = new ArrayList<DownItem>();
		List<DownItem> one = new ArrayList<DownItem>();
		List alllist = new ArrayList();
		JSONArray oa = new JSONArray(json);
		for(int i=0;i<oa.length();i++){
			DownItem item = GsonUtils.getModelfromJson(oa.getJSONObject(i).toString(), DownItem.class);
			if(item.getTuiguang().equals("1"))
				one.add(item);
			else
				infos.add(item);
		}
		alllist.add(one);
		alllist.add(infos);
		return alllist;
	}
	
}
