/*
 * Fetches recommended apps through the base run, parses the XML reply into RecommendInfo objects
 * and sends the list as msg.obj; if parsing fails the empty message 4096 goes out instead. A null
 * response sends nothing from here.
 */
package com.lorribex.reader.thread;

import android.content.Context;
import android.os.Handler;

import com.lorribex.mr.data.RecommendInfo;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RecommendThread extends BaseThread
{
	
	public RecommendThread(Context context , int operaKey , Handler handler , String url ,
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
			List<RecommendInfo> infos = parseXml_RecInfo(response);
			if (null != infos)
			{
				msg.obj = infos;
				handler.sendMessage(msg);
			}
			else
			{
				handler.sendEmptyMessage(4096);
			}
		}
	}
	
	/**
	 * 解析
	 * 
	 * @param xml
	 */
	public List<RecommendInfo> parseXml_RecInfo(String xml)
	{
		// Each app start tag opens a new RecommendInfo and each closing app tag adds it to the
		// list, so child tags fill the current entry; app holding down "d" and flag "1" gives one
		// entry with that down url and flag. A document with no app yields an empty list, which
		// run still sends.
		RecommendInfo info = null;
		List<RecommendInfo> recommends = new ArrayList<RecommendInfo>();
		try
		{
			XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = pullFactory.newPullParser();
			
			StringReader sr = new StringReader(xml);
			
			parser.setInput(sr);
			// This second setInput replaces the reader set just above, so the parser reads the
			// byte stream decoded as utf-8.
			parser.setInput(StringToInputStream(xml) , "utf-8");
			int event = parser.getEventType();
			
			while (event != XmlPullParser.END_DOCUMENT)
			{
				
				switch (event)
				{
					case XmlPullParser.START_DOCUMENT:
						
						break;
					case XmlPullParser.START_TAG:
						
						if (parser.getName().equals("app"))
						{
							
							info = new RecommendInfo();
							
						}
						else if (parser.getName().equals("down"))
						{
							// Advancing to the text event lets getText read the body; a child tag
							// met before any app leaves info null, the exception is caught and the
							// whole result becomes null.
							event = parser.next();
							
							info.setDown_url(parser.getText());
							
						}
						else if (parser.getName().equals("img"))
						{
							
							event = parser.next();
							info.setIma_url(parser.getText());
						}
						else if (parser.getName().equals("contents"))
						{
							
							event = parser.next();
							info.setApp_name(parser.getText());
						}
						
						else if (parser.getName().equals("detail"))
						{
							
							event = parser.next();
							info.setApp_about(parser.getText());
						}
						
						else if (parser.getName().equals("flag"))
						{
							event = parser.next();
							info.setApp_flag(parser.getText());
							
						}
						
						break;
					case XmlPullParser.END_TAG:
						
						if (parser.getName().equals("app"))
						{
							recommends.add(info);
							info = null;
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
			recommends = null;
		}
		
		return recommends;
	}
}
