/*
 * JSON version of BuyRecordThread: requests a fixed log endpoint, maps each array element to a
 * BookInfo, and sends the list in msg.obj or code 4096 on any exception.
 */
package com.lorribex.reader.thread;

import android.content.Context;
import android.os.Handler;

import com.lorribex.mr.data.BookInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyRecordThreadNew extends PostBaseThread{

	
	public BuyRecordThreadNew(Context context, int operaKey,
			Handler handler, Map<String, String> params) {
		super(context, operaKey, handler, "http://www.reader-service.example/kefu/apidz/buylog", params);
	}
	
	@Override
	public void run() {
		super.run();
		if (response!=null) {
			try {
				List<BookInfo> books = parseBuyRecord(response);
				msg.obj = books;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(4096);
			}
		}
	}
	
	/**
	 * The mapping does not follow the key names: yuding_hao fills buyTime, kanTitle fills the name
	 * and title fills the year. Every book gets price "-1". optString gives an empty string for a
	 * missing key, but a reply that is not a JSON array throws and becomes code 4096.
	 */
	private List<BookInfo> parseBuyRecord(String value)throws Exception{
		List<BookInfo> infos = new ArrayList<BookInfo>();
		JSONArray array = new JSONArray(value);
		JSONObject ob;
		for(int i=0;i<array.length();i++){
			ob = array.optJSONObject(i);
			BookInfo info = new BookInfo();
			info.setBuyTime(ob.optString("yuding_hao"));
			info.setBooktype(ob.optString("kanType"));
			info.setBookimageurl(ob.optString("logo"));
			info.setMooth(ob.optString("month"));
			info.setBookid(ob.optString("id"));
			info.setBookname(ob.optString("kanTitle"));
			info.setBookprice("-1");
			info.setBookno(ob.optString("book_no"));
			info.setYear(ob.optString("title"));
			infos.add(info);
		}
		return infos;
	}

}
