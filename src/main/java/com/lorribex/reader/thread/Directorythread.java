/*
 * Fetches a book's table of contents as markup and parses it with Jsoup into DireInfo sections,
 * each holding DireInInfo pages. It sends the list to the handler, then stores it through
 * DireDBOpera. The constructor reads bookId from params, so params must be non-null here even
 * though urlCat accepts null.
 */
package com.lorribex.reader.thread;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.lorribex.database.DireDBOpera;
import com.lorribex.mr.data.DireInInfo;
import com.lorribex.mr.data.DireInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class Directorythread extends BaseThread {
	private DireDBOpera db;
	private String bookid;

	public Directorythread(Context context, int operaKey, Handler handler,
			String url, Map<String, String> params) {
		super(context, operaKey, handler, url, params);
		bookid = params.get("bookId");
		db = new DireDBOpera(context);
	}

	@Override
	public void run() {
		super.run();
		if (response != null) {
			// The list is sent before Dire1Insert runs, so the handler and the database call share
			// the same objects.
			List<DireInfo> dires = parseDireInfo(response);
			msg.obj = dires;
			handler.sendMessage(msg);
			db.Dire1Insert(dires);
		}
	}

	/**
	 * Each dict4 element becomes a section named by its name2 text, with its index as id. Each
	 * dict2 inside it becomes a page whose name, file, page index, thumbnail and info come from
	 * child tags.
	 */
	public List<DireInfo> parseDireInfo(String html) {
		Document doc = Jsoup.parse(html, "utf-8");

		int size = doc.select("dict4").size();
		List<DireInfo> dires = new ArrayList<DireInfo>();
		int num = 0;
		for (int i = 0; i < size; i++) {
			DireInfo info = new DireInfo();
			ArrayList<DireInInfo> ininfo = new ArrayList<DireInInfo>();
			Elements div = doc.select("dict4").eq(i);
			// 类型
			String wainame = div.select("name2").text();
			info.setName(wainame);
			info.setId(String.valueOf(i));
			info.setBookid(bookid);
			int insize = div.select("dict2").size();
			for (int j = 0; j < insize; j++) {
				DireInInfo dd = new DireInInfo();
				Elements indiv = div.select("dict2").eq(j);
				dd.setName(indiv.select("name3").text());
				// 连接地址，指向哪个图片的
				String url = indiv.select("downloadURL").text();
				// The file name is appended to a fixed upload base, so an empty downloadURL still
				// yields the base alone.
				dd.setDownloadURL("http://www.reader-service.example/duzhe/upload/books/" + url);
				// 页码数
				dd.setPageindex(indiv.select("pageindex").text());
				dd.setBookId(bookid);
				dd.setParentDir(info);
				// 缩略图片
				if (!TextUtils.isEmpty(indiv.select("thumb").text())) {
					dd.setThumb("http://www.reader-service.example/duzhe/"
							+ indiv.select("thumb").text());
				}
				if (!TextUtils.isEmpty(indiv.select("info").text())) {
					dd.setInfo(indiv.select("info").text());
				}
				// 全书连续编号
				int id = num + j;
				dd.setPageid(String.valueOf(id));
				ininfo.add(dd);
			}
			num += insize;
			info.setDire_infos(ininfo);
			dires.add(info);
		}
		return dires;
	}

}
