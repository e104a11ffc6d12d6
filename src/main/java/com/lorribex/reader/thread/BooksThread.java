/*
 * Fetches a JSON book list, groups the books into year tabs and sends the sorted tab list to the
 * handler before storing it through DBOpera. Any parse exception sends code 4096 instead, and
 * nothing is stored. A database failure after the send is only logged. Books priced "0" share one
 * tab named "-1" with year -1, which the descending sort places after every real year.
 */
package com.lorribex.reader.thread;

import android.content.Context;
import android.database.SQLException;
import android.os.Handler;

import com.lorribex.database.DBOpera;
import com.lorribex.mr.data.AllBookTabBean;
import com.lorribex.mr.data.BookInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BooksThread extends PostBaseThread {

	// Book 操作类
	private DBOpera db;

	public BooksThread(Context context, int operaKey, Handler handler,
			String url, Map<String, String> params) {
		super(context, operaKey, handler, url, params);
		db = new DBOpera(context);
	}

	@Override
	public void run() {
		super.run();
		if (response != null) {
			try {
				List<AllBookTabBean> allbooks = parseShuJiaInfo(response);
				msg.obj = allbooks;
				// The list is sent before the insert, so the handler gets it even if storing
				// fails. Both the handler and the insert then hold the same list object.
				handler.sendMessage(msg);
				try {
					db.shuJiaListInsert(allbooks);
				} catch (SQLException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(4096);
			}
		}
	}
	
	/**
	 * Works in two passes. First each array element becomes a BookInfo through optString, so a
	 * missing key gives an empty string. Then each book joins the tab named after its year, and
	 * that tab is created the first time the year is seen. A JSON syntax error is rethrown as
	 * IllegalArgumentException, which run catches.
	 */
	private List<AllBookTabBean> parseShuJiaInfo(String value){
		List<AllBookTabBean> allTabs = new ArrayList<AllBookTabBean>();
		List<BookInfo> all = new ArrayList<BookInfo>();
		JSONArray arr;
		try {
			arr = new JSONArray(value);
			for(int i=0;i<arr.length();++i){
				JSONObject ob = arr.optJSONObject(i);
				BookInfo info = new BookInfo();
				info.setKantypeindex(ob.optString("kanTypeIndex"));
				info.setBooktype(ob.optString("kanType"));
				info.setBookimageurl(ob.optString("logo"));
				info.setMooth(ob.optString("month"));
				info.setBookid(ob.optString("id"));
				info.setBookname(ob.optString("name"));
				info.setBookprice(ob.optString("price"));
				info.setBookno(ob.optString("bookno"));
				info.setYear(ob.optString("year"));
				all.add(info);
			}
		}catch (JSONException e) {
			e.printStackTrace();
			throw new IllegalArgumentException(e);
		}
		for(BookInfo bean:all){
			// Price is compared as the exact string "0", so "0.00" goes into a year tab.
			if(bean.getBookprice().equals("0")){	//免费
				AllBookTabBean is = isYearExist("-1", allTabs);
				if(is!=null){
					is.getAll().add(bean);
				}else{
					AllBookTabBean tab = new AllBookTabBean();
					tab.setTabName("-1");
					tab.setYear(-1);
					tab.setAll(new ArrayList<BookInfo>());
					tab.getAll().add(bean);
					allTabs.add(tab);
				}
			}else{
				AllBookTabBean is = isYearExist(bean.getYear(), allTabs);
				if(is!=null){
					is.getAll().add(bean);
				}else{
					AllBookTabBean tab = new AllBookTabBean();
					tab.setTabName(bean.getYear());
					// A paid book's year must be an integer string. An empty or non-numeric year
					// throws NumberFormatException, which run turns into code 4096.
					tab.setYear(Integer.parseInt(bean.getYear()));
					tab.setAll(new ArrayList<BookInfo>());
					tab.getAll().add(bean);
					allTabs.add(tab);
				}
			}
		}
		// Orders tabs by year, highest first: tabs for years 3 and 9 plus the free tab -1 come out
		// as 9, 3, -1. Equal years keep their order because Collections.sort is stable.
		Collections.sort(allTabs, new Comparator<AllBookTabBean>() {
			@Override
			public int compare(AllBookTabBean lhs, AllBookTabBean rhs) {
				if(lhs.getYear()>rhs.getYear()){
					return -1;
				}else{
					return lhs.getYear()<rhs.getYear() ? 1 : 0;
				}
			}
		});
		return allTabs;
	}
	
	/**
	 * Searches linearly by tab name, not by the int year, so the year string must match the name
	 * exactly. Returns null when no tab matches.
	 */
	private AllBookTabBean isYearExist(String year,List<AllBookTabBean> alls){
		Iterator<AllBookTabBean> iterator = alls.iterator();
		while(iterator.hasNext()){
			AllBookTabBean bean = iterator.next();
			if(bean.getTabName().equals(year)){
				return bean;
			}
		}
		return null;
	}

}
