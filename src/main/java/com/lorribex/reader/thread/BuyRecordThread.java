/*
 * Sends a GET to a fixed log endpoint and turns the XML reply into a list of BookInfo sent in
 * msg.obj. Any failure while parsing, including malformed XML, sends code 4096 instead.
 */
package com.lorribex.reader.thread;

import android.content.Context;
import android.os.Handler;
import android.util.Xml;

import com.lorribex.mr.data.BookInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

//我的预订
public class BuyRecordThread extends BaseThread {

	public BuyRecordThread(Context context, int operaKey,
			Handler handler, Map<String, String> params) {
		super(context, operaKey, handler,"http://www.reader-service.example/duzhe/api/buy_log.php",params);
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
	 * Steps through pull-parser events until END_DOCUMENT. Only a START_TAG named book creates a
	 * BookInfo, filled from that tag's attributes; other tags, text and unlisted attributes are
	 * ignored. A book tag with no attributes still adds an empty BookInfo.
	 */
	private List<BookInfo> parseBuyRecord(String value)throws Exception{
		XmlPullParser parser = Xml.newPullParser();
		List<BookInfo> infos = new ArrayList<BookInfo>();
		parser.setInput(StringToInputStream(value), "utf-8");
		int type = parser.getEventType();
		BookInfo info;
		String year = "";
		
		String an;
		while(type != XmlPullParser.END_DOCUMENT){
			switch (type) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if(parser.getName().equals("book")){
					info = new BookInfo();
					for(int i=0;i<parser.getAttributeCount();i++){
						an = parser.getAttributeName(i);
						if(an.equals("kantype")){
							info.setBooktype(parser.getAttributeValue(i));
						}else if(an.equals("logo")){
							info.setBookimageurl(parser.getAttributeValue(i));
						}else if(an.equals("month")){
							info.setMooth(parser.getAttributeValue(i));
						}else if(an.equals("id")){
							info.setBookid(parser.getAttributeValue(i));
						}else if(an.equals("name")){
							info.setBookname(parser.getAttributeValue(i));
						}else if(an.equals("price")){
							// The price attribute's value is never read; any book that has the
							// attribute gets price "-1".
							info.setBookprice("-1");
						}else if(an.equals("year")){
							year = parser.getAttributeValue(i);
							info.setYear(year);
						}else if(an.equals("yuding")){
							String yudingTime = parser.getAttributeValue(i);
							info.setBuyTime(yudingTime);
						}
					}
					infos.add(info);
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			// next() moves to the following event before the loop test, so every event up to
			// END_DOCUMENT passes through the switch.
			type = parser.next();
		}
		return infos;
	}

}
