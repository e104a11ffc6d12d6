/*
 * Fetches a JSON array from a fixed endpoint through the base run, turns each element into a
 * GGInfo and sends the list to the handler in the inherited msg. A parse failure sends the empty
 * message 4096 instead, and a null response sends nothing from here.
 */
package com.lorribex.reader.thread;

import android.content.Context;
import android.os.Handler;

import com.lorribex.mr.data.GGInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GGThread extends BaseThread
{
	
	public GGThread(Context context , int operaKey , Handler handler ,
	                Map<String , String> params)
	{
		super(context , operaKey , handler , "http://adserver.example/ad3/public/api" , params);
	}
	
	@Override
	public void run()
	{
		super.run();
		if (response != null)
		{
			try
			{
				msg.obj = parseSe_list(response);
				handler.sendMessage(msg);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				handler.sendEmptyMessage(4096);
			}
		}
	}
	
	/**
	 * Every element must carry all nine Advert keys, since getString throws JSONException on any
	 * absent key and the whole list is then dropped; an empty array yields an empty list that run
	 * still sends.
	 */
	private List<GGInfo> parseSe_list(String json) throws JSONException
	{
		List<GGInfo> infos = new ArrayList<GGInfo>();
		JSONArray ja = new JSONArray(json);
		for (int i = 0 ; i < ja.length() ; i++)
		{
			
			GGInfo info = new GGInfo();
			JSONObject obj = ja.getJSONObject(i);
			info.setId(obj.getString("AdvertKey"));
			info.setName(obj.getString("AdvertName"));
			info.setImgurl(obj.getString("AdvertImage"));
			info.setGourl(obj.getString("AdvertLink"));
			
			info.setState(obj.getString("AdvertState"));
			info.setType(obj.getString("AdvertType"));
			info.setClickUrl(obj.getString("AdvertClickURL"));
			info.setShowUrl(obj.getString("AdvertShowURL"));
			info.setUrlClick(obj.getString("AdvertURLCLICK"));
			infos.add(info);
		}
		return infos;
		
	}
}
