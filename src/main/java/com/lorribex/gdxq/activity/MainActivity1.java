/*
 * Shows the contents of one issue. onCreate builds the title bar and list, then show picks the
 * issue from the intent or the last-read record. It loads the issue's sections from the local
 * database, or else fetches them on a pool thread whose result comes back through handleMessage.
 * showDires flattens the sections into the pages list the adapter draws. A tap hands every page of
 * the issue to the reader, opened at the tapped position. The book field is set in show and read
 * in onItemClick.
 */
package com.lorribex.gdxq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.allen.view.TitleBar;
import com.lorribex.adapter.DireAdapter;
import com.lorribex.database.DireDBOpera;
import com.lorribex.global.MyApp;
import com.lorribex.mr.data.BookInfo;
import com.lorribex.mr.data.Constants;
import com.lorribex.mr.data.DireInInfo;
import com.lorribex.mr.data.DireInfo;
import com.lorribex.mr.data.FavoriteBean;
import com.lorribex.reader.thread.Directorythread;
import com.teltetra.util.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 目录页：一期杂志各栏目的页面，点击一页进入阅读；“菜单”滑出侧边菜单，“书架”进入书架。
 * from_to_main 4096（书架）/4098（订阅记录）带 "year"(List<BookInfo>) 和 "pos"，其余情况显示最近阅读的一期。
 */
public class MainActivity1 extends BaseActionContentActivity implements AdapterView.OnItemClickListener {
	/**
	 * Message what code for the fetched section list; the fetch thread gets it along with
	 * baseHandler, and the result arrives in handleMessage.
	 */
	public static final int GET_DIRE_LIST = 0x101;
	private TitleBar titlebar;
	private DireAdapter adapter;
	/**
	 * Flat list shared with DireAdapter. It is cleared and refilled in place, so the adapter keeps
	 * the same list object and only needs notifyDataSetChanged.
	 */
	private ArrayList<DireInInfo> pages = new ArrayList<DireInInfo>();
	private BookInfo book;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// BaseActionContentActivity 在 onCreate 里查找菜单视图，布局必须先设置
		setContentView(R.layout.layout_main);
		super.onCreate(savedInstanceState);
		titlebar = new TitleBar(this, true, true, false);
		titlebar.init(this);
		titlebar.setTitle(getString(R.string.app_name));
		titlebar.setLeft("菜单", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewActionsContentView.toggleActions();
			}
		});
		titlebar.setRight("书架", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity1.this, ShuJiaActivity.class));
			}
		});
		adapter = new DireAdapter(this, pages);
		ListView listview = (ListView) findViewById(R.id.listview);
		// The empty view shows whenever pages is empty, for example before any issue has been read
		// or while the fetch is still running.
		listview.setEmptyView(findViewById(R.id.show_text));
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		show(getIntent());
	}

	private void show(Intent intent) {
		int from = intent.getIntExtra("from_to_main", -1);
		List<BookInfo> books = new ArrayList<BookInfo>();
		try {
			// The chosen issue is also stored as last read, so a later plain start reopens it.
			if (from == 4096 || from == 4098) {
				List<BookInfo> year = (List<BookInfo>) intent.getSerializableExtra("year");
				// A missing pos reads index 0. A missing year list or a bad index throws before
				// anything is added, and the catch below leaves books empty.
				books.add(year.get(intent.getIntExtra("pos", 0)));
				db.lastReadInsert(books);
			} else {
				books = db.getLastReadList();
			}
		} catch (Exception e) {
			// Any failure here is only printed; the method continues with whatever books holds.
			e.printStackTrace();
		}
		// 还没有读过：空目录，从书架选一期
		if (books.size() == 0) {
			return;
		}
		// Only the first book in the list is used.
		book = books.get(0);
		titlebar.setTitle(book.getBookname());
		List<DireInfo> dires = new DireDBOpera(this).getDiresList(book.getBookid());
		// No cached sections: a loading dialog is shown and the sections are requested from the
		// server by book id.
		if (dires.size() == 0) {
			showLoadingDialog();
			Map<String, String> params = new HashMap<String, String>();
			params.put("bookId", book.getBookid());
			ThreadPoolUtil.executor(new Directorythread(this, GET_DIRE_LIST, baseHandler, Constants.Url_Dire, params));
		} else {
			showDires(dires);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == GET_DIRE_LIST) {
			// msg.obj is cast without a check, so it must be the List<DireInfo> produced for
			// GET_DIRE_LIST.
			showDires((List<DireInfo>) msg.obj);
		}
		// The base class still receives every message, including this one.
		return super.handleMessage(msg);
	}

	private void showDires(List<DireInfo> dires) {
		pages.clear();
		for (DireInfo item : dires) {
			// Pages keep section order. Sections with 3 and 2 pages give rows 0 to 4, and the
			// second section starts at row 3.
			pages.addAll(item.getDire_infos());
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 订阅记录里的期刊没有期号，用月份代替；FavoriteBean.parseStr 从 content 里读出年份和期号
		String num = TextUtils.isEmpty(book.getKantypeindex()) ? book.getMooth() : book.getKantypeindex();
		// Example: year Y, an empty kantypeindex, month 7 and name N give "Y年第7期 N".
		String content = book.getYear() + "年第" + num + "期 " + book.getBookname();
		ArrayList<FavoriteBean> favorites = new ArrayList<FavoriteBean>();
		// One bean is built per page, not just for the tapped one, so the reader can page through
		// the whole issue. position indexes this list because it mirrors pages one to one.
		for (DireInInfo page : pages) {
			FavoriteBean bean = new FavoriteBean();
			bean.setTitle(page.getName());
			bean.setContent(content);
			bean.setParentName(page.getParentDir().getName());
			bean.setIndex(page.getParentDir().getId());
			bean.setDownloadURL(page.getDownloadURL());
			bean.setThumb(page.getThumb());
			bean.setInfo(page.getInfo());
			// When nobody is logged in, beans get an empty user name rather than null.
			bean.setUserName(MyApp.username == null ? "" : MyApp.username);
			favorites.add(bean);
		}
		Intent intent = new Intent(this, SCReadingActivity.class);
		// ArrayList is Serializable, so the whole list travels through the intent as a single
		// extra.
		intent.putExtra("favorite", favorites);
		intent.putExtra("favorite_pos", position);
		startActivity(intent);
	}
}
