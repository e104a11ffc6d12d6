/*
 * Runnable base for POST requests: run posts params to url, keeps the reply in response and sets
 * msg.what to operaKey without sending, so subclasses fill msg.obj and send it after super.run. On
 * a transport error response is null and the empty message 4097 is sent.
 */
package com.lorribex.reader.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.allen.utils.MyLogUtil;
import com.teltetra.util.HttpConnent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

public class PostBaseThread implements Runnable
{
	protected Context context;
	protected String url;
	protected Map<String , String> params;
	protected Handler handler = null;
	protected int operaKey;
	/**
	 * Obtained once in the constructor, so handler must be non-null at construction and each
	 * instance carries a single Message.
	 */
	protected Message msg = null;
	protected String response = null;
	
	public PostBaseThread(Context context , int operaKey , Handler handler , String url ,
	                      Map<String , String> params)
	{
		this.context = context;
		this.operaKey = operaKey;
		this.handler = handler;
		this.url = url;
		this.params = params;
		msg = this.handler.obtainMessage();
	}
	
	@Override
	public void run()
	{
		
		try
		{
			response = HttpConnent.post(url , params , null);
			MyLogUtil.out("----PostBaseThread---url---" + urlCat(url , params) + "------------------return-----------------"
					+ response);
			msg.what = operaKey;
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
			response = null;
			handler.sendEmptyMessage(4097);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			response = null;
			handler.sendEmptyMessage(4097);
		}
		
	}
	
	protected InputStream StringToInputStream(String str)
	{
		ByteArrayInputStream stream = new ByteArrayInputStream(str.getBytes());
		
		return stream;
		
	}
	
	/**
	 * Builds url?key=value& with each key and value URL-encoded, leaving the trailing &; url "u"
	 * with {a: "1 2"} gives "u?a=1+2&". Null params return url unchanged, and an encoding failure
	 * returns null.
	 */
	protected String urlCat(String url , Map<String , String> params)
	{
		StringBuilder sb = new StringBuilder(url);
		String urlStr = null;
		if (params != null)
		{
			
			sb.append("?");
			for (Map.Entry<String , String> entry : params.entrySet())
			{
				
				String key = entry.getKey();
				
				String value = entry.getValue();
				MyLogUtil.out("key=" + key + "-----value:" + value);
				try
				{
					
					sb.append(URLEncoder.encode(key , "UTF-8") + "=" + URLEncoder.encode(value , "UTF-8") + "&");
					
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
					return urlStr;
				}
			}
			
		}
		
		urlStr = sb.toString();
		
		return urlStr;
	}
}
