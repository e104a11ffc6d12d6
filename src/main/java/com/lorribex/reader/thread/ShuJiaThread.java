/*
 * Fetches the bookshelf through the base run, parses the XML reply into books grouped by year,
 * sends the groups as msg.obj and then stores them through DBOpera. Parse errors send the empty
 * message 4096; database errors are only printed, after the list was already sent, so the receiver
 * gets the data whether or not the insert succeeds.
 */
package com.lorribex.reader.thread;

import android.content.Context;
import android.database.SQLException;
import android.os.Handler;
import android.util.Xml;

import com.lorribex.database.DBOpera;
import com.lorribex.mr.data.AllBookTabBean;
import com.lorribex.mr.data.BookInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ShuJiaThread extends BaseThread
{
	/**
	 * Built in the constructor from the same context, so each instance has its own DBOpera.
	 */
	private DBOpera db;
	
	public ShuJiaThread(Context context , int operaKey , Handler handler , String url ,
	                    Map<String , String> params)
	{
		super(context , operaKey , handler , url , params);
		db = new DBOpera(context);
	}
	
	@Override
	public void run()
	{
		super.run();
		
		if (response != null)
		{
			try
			{
				
				List<AllBookTabBean> allbooks = parseShuJiaInfo(response);
				msg.obj = allbooks;
				handler.sendMessage(msg);
				
				try
				{
					
					db.shuJiaListInsert(allbooks);
					
				}
				catch (SQLException e)
				{
					e.printStackTrace();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
			}
			catch (XmlPullParserException e)
			{
				e.printStackTrace();
				handler.sendEmptyMessage(4096);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				handler.sendEmptyMessage(4096);
			}
		}
		
	}
	
	/**
	 * Works in two passes: first every book start tag becomes a BookInfo from its attributes, in
	 * document order, ignoring nesting, text and unknown attributes; then the books are grouped
	 * into tabs and the tabs are sorted.
	 */
	private List<AllBookTabBean> parseShuJiaInfo(String value)
			throws XmlPullParserException , IOException
	{
		XmlPullParser parser = Xml.newPullParser();
		
		List<AllBookTabBean> allTabs = new ArrayList<AllBookTabBean>();
		List<BookInfo> all = new ArrayList<BookInfo>();
		
		parser.setInput(StringToInputStream(value) , "utf-8");
		int event = parser.getEventType();
		BookInfo info = null;
		AllBookTabBean tabBean = null;
		while (event != XmlPullParser.END_DOCUMENT)
		{
			
			switch (event)
			{
				case XmlPullParser.START_TAG:
					
					if (parser.getName().equals("book"))
					{
						info = new BookInfo();
						for (int i = 0 ; i < parser.getAttributeCount() ; i++)
						{
							String attrName = parser.getAttributeName(i);
							
							if (attrName.equals("kantypeindex"))
							{
								info.setKantypeindex(parser.getAttributeValue(i));
								
							}
							else if (attrName.equals("kantype"))
							{
								info.setBooktype(parser.getAttributeValue(i));
								
							}
							else if (attrName.equals("logo"))
							{
								info.setBookimageurl(parser.getAttributeValue(i));
								
							}
							else if (attrName.equals("month"))
							{
								info.setMooth(parser.getAttributeValue(i));
								
							}
							else if (attrName.equals("id"))
							{
								info.setBookid(parser.getAttributeValue(i));
								
							}
							else if (attrName.equals("name"))
							{
								info.setBookname(parser.getAttributeValue(i));
								
							}
							else if (attrName.equals("price"))
							{
								info.setBookprice(parser.getAttributeValue(i));
								
							}
							else if (attrName.equals("bookno"))
							{
								info.setBookno(parser.getAttributeValue(i));
								
							}
							else if (attrName.equals("year"))
							{
								info.setYear(parser.getAttributeValue(i));
								
							}
							
						}
						
						all.add(info);
						
					}
					break;
				
				default:
					break;
			}
			
			event = parser.next();
			
		}
		for (BookInfo bean : all)
		{
			
			// Free books, priced exactly "0", share one tab named "-1" with year -1; other books
			// go into a tab named by their year string, whose integer year is parsed only when the
			// tab is created, so a priced book with year "-1" joins the free tab.
			if (bean.getBookprice().equals("0"))
			{
				
				AllBookTabBean is = isYearExist("-1" , allTabs);
				
				if (null != is)
				{
					
					is.getAll().add(bean);
				}
				else
				{
					tabBean = new AllBookTabBean();
					
					tabBean.setTabName("-1");
					tabBean.setYear(-1);
					tabBean.setAll(new ArrayList<BookInfo>());
					tabBean.getAll().add(bean);
					allTabs.add(tabBean);
				}
				
			}
			else
			{
				
				AllBookTabBean is = isYearExist(bean.getYear() , allTabs);
				if (null != is)
				{
					
					is.getAll().add(bean);
					
				}
				else
				{
					
					tabBean = new AllBookTabBean();
					tabBean.setTabName(bean.getYear());
					tabBean.setYear(Integer.parseInt(bean.getYear()));
					tabBean.setAll(new ArrayList<BookInfo>());
					tabBean.getAll().add(bean);
					allTabs.add(tabBean);
				}
				
			}
		}
		
		// Sorts tabs by year descending, so the -1 tab follows tabs with non-negative years, and
		// since Collections.sort is stable, equal years keep first-seen order. Prices 0, 5 in
		// 2012, 3 in 2013 and 2 in 2012 give tabs 2013 (one book), 2012 (two books), then -1 (one
		// book).
		Collections.sort(allTabs , new Comparator<AllBookTabBean>()
		{
			@Override
			public int compare(AllBookTabBean lhs , AllBookTabBean rhs)
			{
				return (lhs.getYear() > rhs.getYear() ? -1 : lhs.getYear() < rhs.getYear() ? 1 : 0);
			}
		});
		return allTabs;
	}
	
	/**
	 * Linear search by exact tab name returning the first match or null; names stay unique because
	 * a new tab is added only when this returns null.
	 */
	private AllBookTabBean isYearExist(String year , List<AllBookTabBean> alls)
	{
		for (AllBookTabBean bean : alls)
		{
			if (bean.getTabName().equals(year))
			{
				return bean;
			}
		}
		return null;
	}
}
