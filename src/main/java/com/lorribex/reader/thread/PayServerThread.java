/*
 * Posts through PostBaseThread, then pulls the payment text out of the XML reply and sends it as
 * msg.obj, whose what the base run set to operaKey. A failed post leaves response null, so only
 * the base class's 4097 message goes out.
 */
package com.lorribex.reader.thread;

import android.content.Context;
import android.os.Handler;

import com.allen.utils.MyLogUtil;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PayServerThread extends PostBaseThread
{
	
	public PayServerThread(Context context , int operaKey , Handler handler , String url ,
	                       Map<String , String> params)
	{
		super(context , operaKey , handler , url , params);
	}
	
	@Override
	public void run()
	{
		super.run();
		if (response != null)
		{
			msg.obj = parseXml_PayInfo(response);
			
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Collects the text of every content tag and publishes it when the closing result tag arrives;
	 * a result holding content "ab" then content "cd" returns "abcd". With no closing result tag,
	 * or on any exception, null is returned.
	 */
	public String parseXml_PayInfo(String xml)
	{
		String info = null;
		StringBuffer sb = null;
		try
		{
			XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = pullFactory.newPullParser();
			parser.setInput(StringToInputStream(xml) , "utf-8");
			int event = parser.getEventType();
			
			while (event != XmlPullParser.END_DOCUMENT)
			{
				
				switch (event)
				{
					case XmlPullParser.START_DOCUMENT:
						
						sb = new StringBuffer();
						
						break;
					case XmlPullParser.START_TAG:
						
						if (!parser.getName().equals("result"))
						{
							if (parser.getName().equals("is_success"))
							{
								
								// Stepping onto the text event lets getText read the element body;
								// the loop's own next then moves past it.
								event = parser.next();
								
								String t = parser.getText();
								if (t.equalsIgnoreCase("T"))
								{
									MyLogUtil.out("等于T");
									
								}
								else
								{
									info = null;
								}
								
							}
							else if (parser.getName().equals("content"))
							{
								event = parser.next();
								String content = parser.getText();
								sb.append(content);
								
							}
						}
						
						break;
					case XmlPullParser.END_TAG:
						
						if (parser.getName().equals("result"))
						{
							
							info = sb.toString();
							sb = null;
							
						}
						break;
					default:
						break;
				}
				
				event = parser.next();
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			info = null;
		}
		
		return info;
	}
	
}
