/*
 * Shows the user's bookshelf as a row of tab titles above a ViewPager, with one grid of books per
 * tab. onResume fills allTabs from the local database when there is no network, or through
 * BooksThread when there is, and the handler then rebuilds every page with createActionBar.
 * Tapping a book opens purchase, opens the reader when chapters are stored, or fetches the chapter
 * list and queues a download with DownLoadServer. Download progress comes back to the same handler
 * while the activity is resumed. pageViews, adapters, top_texts and allTabs are filled in the same
 * order, so one page index selects the matching entry in all four.
 */
package com.lorribex.gdxq.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allen.view.MyGridView;
import com.allen.view.MyToast;
import com.allen.view.TitleBar;
import com.epub.runbao.des.Des;
import com.lorribex.adapter.ShuJiaAdapterAllen;
import com.lorribex.database.DireDBOpera;
import com.lorribex.database.DownListDBOpera;
import com.lorribex.global.MyApp;
import com.lorribex.mr.data.AllBookTabBean;
import com.lorribex.mr.data.BookInfo;
import com.lorribex.mr.data.DireInInfo;
import com.lorribex.mr.data.DireInfo;
import com.lorribex.mr.data.ShuJiaProgressBean;
import com.lorribex.reader.thread.BooksThread;
import com.lorribex.reader.thread.Directorythread;
import com.lorribex.services.DownLoadServer;
import com.teltetra.util.MoveBgUtil;
import com.teltetra.util.NetWorkUtil;
import com.teltetra.util.PhoneUtil;
import com.teltetra.util.ThreadPoolUtil;
import com.teltetra.view.CustomDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShuJiaActivity extends BaseActivity implements View.OnClickListener{
	private Context This_Context = this;
	private ViewPager vp;
	private ArrayList<GridView> pageViews;
	private List<TextView> top_texts;
	/**
	 * Message codes that the worker threads use to tell the handler which result they are
	 * delivering.
	 */
	public static final int GET_DIRECENT_LIST = 0x100;
	public static final int DELETE_CACHE_BOOK = 0x300;
	public static final int GET_SHUJIA_LIST = 0x301;
	private List<ShuJiaAdapterAllen> adapters;
	private DownListDBOpera downlist_db;
	private List<DireInfo> dires;
	private ArrayList<DireInInfo> book_infos;
	private DireDBOpera dire_db;
	private LinearLayout hscroll_linear;
	private HorizontalScrollView hscroll;
	private ImageView img1;
	private ImageView line;//线
	private List<AllBookTabBean> allTabs;
	private LayoutInflater inflater;
	private TitleBar titlebar;
	private int avg_width;
	private int startX = 0;
	private int currentPage = 0;
	/**
	 * Holds the last ViewPager scroll state and starts at a value that matches none of ViewPager's
	 * states, so no drag is assumed before the first scroll.
	 */
	private int scrollState = -100;
	/**
	 * Created on the UI thread, so every branch may touch views, and every branch ends with
	 * hideProgressDialog. Results arrive here from BooksThread, Directorythread, deleteBookThread
	 * and DownLoadServer.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == GET_SHUJIA_LIST){
				// A null list means the fetch gave nothing, so only the loading dialog is hidden
				// and the old pages stay.
				allTabs = (List<AllBookTabBean>) msg.obj;
				hideLoadingDialog();
				if (allTabs == null){
					return;
				}
				// Resets to the first tab because createActionBar rebuilds every page and
				// highlights top_texts.get(currentPage).
				currentPage = 0;
				try {
					createActionBar();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == DownLoadServer.DOWN_LOAD_SUCCESS) {// 改变当前进度
				int value = msg.arg1;
				String bookid = (String) msg.obj;
				// A bean carrying only the book id serves as a lookup key, because findViewWithTag
				// compares tags with equals.
				ShuJiaProgressBean tag = new ShuJiaProgressBean(bookid, 0, 0);
				if (pageViews.size() == 0){
					return;
				}
				// Only the visible page is searched, so a book shown on another page is not
				// updated here.
				TextView tv_progress = (TextView) pageViews.get(currentPage).findViewWithTag(tag);
				if (tv_progress != null){
					ShuJiaProgressBean v = (ShuJiaProgressBean) tv_progress.getTag();
					// Stores the value on the BookInfo at the bean's position as well as on the
					// view.
					allTabs.get(currentPage).getAll().get(v.getCurrentPos()).setDownValue(value);
					setDownValue(v, value);
				}
				
			} else if (msg.what == DownLoadServer.SDCARD_NO_SPEC) {
				int value = msg.arg1;
				String bookid = (String) msg.obj;
				ShuJiaProgressBean tag = new ShuJiaProgressBean(bookid, 0, 0);
				// Looks up the view only when pages exist, and yields null otherwise.
				TextView tv_progress = pageViews.size() == 0 ? null : (TextView) pageViews.get(currentPage).findViewWithTag(tag);

				if (tv_progress != null){
					ShuJiaProgressBean v = (ShuJiaProgressBean) tv_progress.getTag();
					allTabs.get(currentPage).getAll().get(v.getCurrentPos()).setDownValue(value);
					setSdcardError(v, value);
				}
				hideLoadingDialog();
			} else if (msg.what == DELETE_CACHE_BOOK) {
				String bookid = (String) msg.obj;
				ShuJiaProgressBean tag = new ShuJiaProgressBean(bookid, 0, 0);
				TextView tv_progress = (TextView) pageViews.get(currentPage).findViewWithTag(tag);
				if (tv_progress != null){
					ShuJiaProgressBean v = (ShuJiaProgressBean) tv_progress.getTag();
					deleteBookListView(v);
				}
				MyToast.show(ShuJiaActivity.this, "删除成功", Toast.LENGTH_LONG);
				
				// After a deletion, the current page leaves edit mode and the title button goes
				// back to 编辑.
				ShuJiaAdapterAllen adapter = adapters.get(vp.getCurrentItem());
				adapter.hideEdit();
				titlebar.setRightText("编辑");
				hideLoadingDialog();
			} else if (msg.what == 2184) {// 删除缓存
				deleteBookCache((String) msg.obj);
				hideLoadingDialog();
			} else if (msg.what == GET_DIRECENT_LIST) {
				dires = (List<DireInfo>) msg.obj;
				// Flattens the chapter entries of every directory into book_infos, which
				// getDirecList cleared beforehand. They are then queued under the book id saved by
				// the item click.
				for (DireInfo item : dires) {
					book_infos.addAll(item.getDire_infos());
				}
				/**
				 * 加入下载，
				 */
				DownLoadServer.addDownLoadTask(bookid, book_infos);
			} else {
				// Any other code, failure codes included, shows the network error toast.
				tu.showDefultToast(getString(R.string.network_yic));
				hideLoadingDialog();
			}
			hideProgressDialog();
			super.handleMessage(msg);
		}
	};

	/**
	 * Puts a book cell back into the not-downloaded state: the progress overlay is hidden, the
	 * label reads 未下载 and the time badge turns red.
	 */
	private void deleteBookListView(ShuJiaProgressBean v) {
		v.getLoad_view().setVisibility(View.INVISIBLE);
		v.getTv_price().setText("未下载");
		v.getTv_time().setBackgroundResource(R.drawable.booktime_bg_red);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each tab title and the highlight image take one third of the screen width, so three tabs
		// fit across, e.g. 720 px gives 240.
		avg_width = screenWidth/3;
		setContentView(R.layout.shujia);
		try {
			// init only builds the title bar and empty containers; the pages are built later, once
			// onResume has the tab list.
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the bookshelf request on the thread pool with encrypted parameters, and the reply
	 * comes back as GET_SHUJIA_LIST. uid is added only when the user id is non-empty. If
	 * encryption throws, the request still goes out with whatever parameters were put before the
	 * failure.
	 */
	private void load(){
		Map<String, String> params = new HashMap<String, String>();
		try {
			params.put("qkid", Des.encryptDES("17", "YOUR_DES_KEY"));
			params.put("devtype", "1");
			if(!TextUtils.isEmpty(MyApp.user.uid)){
				params.put("uid", Des.encryptDES(MyApp.user.uid, "YOUR_DES_KEY"));
			}
			params.put("devid", Des.encryptDES(PhoneUtil.getPhoneId(this), "YOUR_DES_KEY"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		ThreadPoolUtil.executor(new BooksThread(this,GET_SHUJIA_LIST, handler,"http://api.bookstore.example/kefu/apidz/books",params));
	}
	
	private void init() {
		titlebar = new TitleBar(this, true, true, true);
		titlebar.init(this);
		titlebar.setIcon(R.drawable.bookmark_icon);
		titlebar.setTitle("书城");
		// Toggles edit mode on the current page's adapter and switches the label between 编辑 and
		// 完成.
		titlebar.setRight("编辑", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShuJiaAdapterAllen adapter = adapters.get(vp.getCurrentItem());
				if (!adapter.isEdit()){
					adapter.setEdit();
					titlebar.setRightText("完成");
				} else {
					adapter.hideEdit();
					titlebar.setRightText("编辑");
				}
			}
		});
		// The guide pages show only while the stored flag is 0, and the flag is written right
		// away, so they appear once.
		if (mf.readInt("book_store",0) == 0){
			new CustomDialog(this, new int[]{R.drawable.guid_bookstore_1,R.drawable.guid_bookstore_2}).show();
			mf.write("book_store", 1);
		}

		hscroll_linear = (LinearLayout) findViewById(R.id.hscroll_linear);
		hscroll = (HorizontalScrollView) findViewById(R.id.hscroll);
		
		pageViews = new ArrayList<GridView>();
		top_texts = new ArrayList<TextView>();
		adapters = new ArrayList<ShuJiaAdapterAllen>();
		
		downlist_db = new DownListDBOpera(this);
		book_infos = new ArrayList<DireInInfo>();
		
		dire_db = new DireDBOpera(this);
	}

	protected void onResume() {
		super.onResume();
		// When offline, the cached list is read synchronously and the pages are built at once.
		// When online, the loading dialog waits for the handler to receive GET_SHUJIA_LIST.
		if(!NetWorkUtil.hasNetWork(this)){
			try {
				allTabs = db.getshuJiaList();
				currentPage = 0;
				createActionBar();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			showLoadingDialog();
			load();
		}
		// Registered on every resume and cleared in onPause, so download updates reach only a
		// visible activity.
		DownLoadServer.setHandler(handler);
	};
	
	private Map<String, String> getParams_2(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("qikanId", "17");
		// A null username is sent as an empty string.
		params.put("userName", MyApp.username == null?"":MyApp.username);
		return params;
	}
	
	protected void onPause() {
		DownLoadServer.setHandler(null);
		super.onPause();
	}

	/**
	 * Shows the failed state: the label reads 下载失败 in gray, and the delete icon and progress
	 * overlay are hidden.
	 */
	private void setSdcardError(ShuJiaProgressBean v, int value) {
		v.getIv_del().setVisibility(View.INVISIBLE);
		v.getTv_price().setText("下载失败");
		v.getTv_price().setTextColor(getResources().getColor(R.color.fontGray));
		v.getLoad_view().setVisibility(View.INVISIBLE);
		v.getTv_time().setBackgroundResource(R.drawable.booktime_bg_red);
	}

	private void setDownValue(ShuJiaProgressBean v, int value) {
		// 100 means the download is complete, e.g. 100 shows 已下载 with the overlay hidden, while 42
		// shows 下载中, a gray badge and "42%".
		if (value == 100) {
			v.getTv_price().setText("已下载");
			v.getTv_price().setTextColor(getResources().getColor(R.color.White));
			v.getTv_price().setBackgroundResource(R.drawable.shujia_down);
			v.getLoad_view().setVisibility(View.INVISIBLE);
			v.getTv_time().setBackgroundResource(R.drawable.booktime_bg_red);
			v.getIv_del().setVisibility(View.INVISIBLE);
		} else {
			v.getTv_price().setText("下载中");
			hideLoadingDialog();
			v.getTv_price().setTextColor(getResources().getColor(R.color.White));
			v.getTv_price().setBackgroundResource(R.drawable.shujia_down);
			v.getLoad_view().setVisibility(View.VISIBLE);
			v.getTv_time().setBackgroundResource(R.drawable.booktime_bg_gray);
			v.getTv_progress().setText(value + "%");
			v.getIv_del().setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Clears the three lists first so that their indices line up again with allTabs.
	 */
	private void createActionBar(){
		hscroll_linear.removeAllViews();
		inflater = LayoutInflater.from(this);
		img1= (ImageView) findViewById(R.id.img1);
		line = (ImageView) findViewById(R.id.line);
		
		pageViews.clear();
		top_texts.clear();
		adapters.clear();
		
		int page = 0;
		for (AllBookTabBean bean:allTabs){
			createActionTitle(bean.getTabName(),page);
			List<BookInfo> infos = bean.getAll();
			LinearLayout view1= (LinearLayout) inflater.inflate(R.layout.list_shujia, null);
			MyGridView list = (MyGridView)view1.findViewById(R.id.shujia_list);
			
			// Narrow screens get two columns, others three. setNumber receives the row count,
			// rounded up with a minimum of 1, e.g. 5 books in 2 columns give 5/2+1 = 3 rows, and 0
			// or 1 book gives 1.
			if(screenWidth<800){

				list.setNumColumns(2);
                if(infos.size()<2){
                	list.setNumber(1);
                }else{
                	list.setNumber(infos.size()%2==0?infos.size()/2:infos.size()/2+1);
            	}

			}else if(screenWidth>=800 || screenWidth<1000){
				list.setNumColumns(3);
				
				if(infos.size()<3){
                	list.setNumber(1);
                }else{
                	list.setNumber(infos.size()%3==0?infos.size()/3:infos.size()/3+1);
            	}
			}
			
			// Detaches the grid from the inflated wrapper, because a view that still has a parent
			// cannot be added to the ViewPager.
			view1.removeAllViews();
			list.setTag(page);
			ShuJiaAdapterAllen adapter = new ShuJiaAdapterAllen(this,infos,page,handler);
			list.setAdapter(adapter);
			adapters.add(adapter);
			pageViews.add(list);
			page++;
		}
		// The underline spans all tabs and is 1 px tall, e.g. 4 tabs of 240 px give 960 px.
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(avg_width * page, 1);
		llp.addRule(RelativeLayout.BELOW, R.id.hscroll_linear);
		line.setLayoutParams(llp);
		
		initViewPage();
		
		// Relies on allTabs holding at least one tab, since top_texts must have an entry at
		// currentPage.
		top_texts.get(currentPage).setTextColor(getResources().getColor(R.color.White));
		// The highlight image needs the strip's measured height, which is known only after layout.
		// The listener removes itself, so it runs once per rebuild.
		hscroll_linear.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

			@Override
			public void onGlobalLayout() {
				hscroll_linear.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				int h = hscroll_linear.getMeasuredHeight();
				RelativeLayout.LayoutParams llp1 = new RelativeLayout.LayoutParams(avg_width, h);
				img1.setLayoutParams(llp1);
			}});
	}
	
	private void createActionTitle(String name,int position){
		View view = inflater.inflate(R.layout.hscroll_text_item, null);
		TextView tv = (TextView) view.findViewById(R.id.hscroll_text);
		tv.setLayoutParams(new LinearLayout.LayoutParams(avg_width,LinearLayout.LayoutParams.WRAP_CONTENT,1.0f));
		// A tab named "-1" is shown as 免费.
		if(name.equals("-1")){
			tv.setText("免费");
		}else{
			tv.setText(name);
		}
		hscroll_linear.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1));
		top_texts.add(tv);
		// The tag is the page index that onClick uses to switch pages.
		view.setTag(position);
		view.setOnClickListener(this);
	}

	private void initViewPage(){
		vp = (ViewPager) findViewById(R.id.viewpager_shujia);
		// Keeps two pages on each side of the current one attached, so their grids are not
		// recreated while swiping nearby.
		vp.setOffscreenPageLimit(2);
		vp.setAdapter(new ViewPageAdapter());
		vp.setOnPageChangeListener(new ViewPageChangeListener());
		vp.setCurrentItem(currentPage);
	}

	class ViewPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// Keeps currentPage in step with the pager and slides the highlight under the selected
			// tab.
			currentPage = position;
			int offset = position * avg_width;
			moveImageBg(offset);
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			scrollState = state;
		}

		@Override
		public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
			// The cast makes positionOffset 0 below one page, so the activity closes when a drag
			// on the first page reports no pixel offset, i.e. a swipe beyond the first tab.
			if((int) positionOffset + positionOffsetPixels == 0 && scrollState == ViewPager.SCROLL_STATE_DRAGGING && index == 0){
				finish();
			}
		}
		
	}

	/**
	 * The pages are the prebuilt grids from pageViews. instantiateItem attaches click listeners
	 * bound to that page index each time a grid is attached.
	 */
	class ViewPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			pageViews.get(position).setOnItemClickListener(new ShuJiaItemListener(position));
			pageViews.get(position).setOnItemLongClickListener(new ShuJiaItemLongListener(position));
			return pageViews.get(position);
		}
		
		/**
		 * No pager state is kept, because the pages are rebuilt on every resume.
		 */
		@Override
		public void restoreState(Parcelable arg0,	ClassLoader arg1) {
		}
		
		@Override
		public Parcelable saveState() {
			return null;
		}
		
		@Override
		public void startUpdate(View arg0) {
		}
		
		@Override
		public void finishUpdate(View arg0) {
		}
	}

	
	/**
	 * 长按删除
	 */
	class ShuJiaItemLongListener implements AdapterView.OnItemLongClickListener {
		private int page;

		public ShuJiaItemLongListener(int page) {
			this.page = page;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
			// A long press asks to delete the book, and deleteBookCache does nothing unless the
			// book is already downloaded.
			BookInfo info = allTabs.get(page).getAll().get(position);
			deleteBookCache(info.getBookid());
			return true;
		}
	}

	class ShuJiaItemListener implements AdapterView.OnItemClickListener {
		private int page;

		public ShuJiaItemListener(int page) {
			this.page = page;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			List<BookInfo> infos = allTabs.get(page).getAll();
			BookInfo info = infos.get(position);
			// A price of "1" opens the purchase screen with the whole tab list.
			if (info.getBookprice().equals("1")) {
				toBuy(infos,position);
			} else {
				// When stored chapters exist the book opens for reading, unless the page is in
				// edit mode. Otherwise the chapter list is fetched and a download is queued.
				if (downlist_db.downListSize(info.getBookid()) > 0){
					ShuJiaAdapterAllen adapter = adapters.get(currentPage);
					if (adapter.isEdit()){
						return;
					} 
					toRead(info, infos,position);
				} else {
					DownLoadServer.setHandler(handler);
					// Saved in the field so the GET_DIRECENT_LIST branch knows which book to
					// queue.
					bookid = info.getBookid();
					getDirecList(bookid);
				}
			}
		}
	}

	/**
	 * Shared between the click listener and the handler's GET_DIRECENT_LIST branch.
	 */
	String bookid = null;

	/**
	 * Deletion runs on the pool after the user confirms, and the handler then resets the cell
	 * through DELETE_CACHE_BOOK.
	 */
	public void deleteBookCache(String bookid) {
		boolean result = downlist_db.downListIsDownLoaded(bookid);
		if (result) {
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setMessage("确定删除?");
			ab.setNegativeButton("否", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.dismiss();
				}
			});
			ab.setPositiveButton("是", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.cancel();
					showProgressDialog("处理中...");
					ThreadPoolUtil.executor(new deleteBookThread(bookid));
				}
			});
			ab.create().show();
		}
	}

	class deleteBookThread implements Runnable {
		String bookid;

		public deleteBookThread(String bookid) {
			this.bookid = bookid;
		}

		/**
		 * Removes the book's database rows and its entries in both download maps, then notifies
		 * the handler on the UI thread.
		 */
		public void run() {
			downlist_db.downListDeleteItem1(bookid);
			downlist_db.downListDeleteItem(bookid);
			if (DownLoadServer.down_item.containsKey(bookid)) {
				DownLoadServer.down_item.remove(bookid);
				DownLoadServer.down_sum.remove(bookid);
			}
			Message msg = handler.obtainMessage();
			msg.what = DELETE_CACHE_BOOK;
			msg.obj = bookid;
			handler.sendMessage(msg);
		}
	}

	/**
	 * A directory already stored for the book is queued at once. Otherwise Directorythread fetches
	 * it and the handler queues it. book_infos is cleared first so chapters from an earlier book
	 * are not queued again.
	 */
	private void getDirecList(String bookid) {
		showLoadingDialog();
		book_infos.clear();
		dires = dire_db.getDiresList(bookid);
		//下载目录没有
		if (dires.size() == 0) {
			ThreadPoolUtil.executor(new Directorythread(this, GET_DIRECENT_LIST, handler, "http://api.bookstore.example/duzhe/api/book_mulu_android_new.php", getDiresParams(bookid)));
		} else {//下载目录存储
			for (DireInfo item : dires) {
				book_infos.addAll(item.getDire_infos());
			}
			DownLoadServer.addDownLoadTask(bookid, book_infos);
			hideLoadingDialog();
		}
	}

	private Map<String, String> getDiresParams(String bookid){
		Map<String, String> params = new HashMap<String, String>();
		params.put("bookId", bookid);
		return params;
	}
	
	/**
	 * Builds the list of books whose price is not "1" and finds the tapped book's index within
	 * that filtered list. E.g. for [A priced "1", B, C], tapping C gives reads [B, C] and pos 1.
	 */
	private void toRead(BookInfo info,List<BookInfo> infos, int position) {
		String id = info.getBookid();
		String name = info.getBookname();

		int i = 0;
		int pos = 0;
		List<BookInfo> reads = new ArrayList<BookInfo>();
		for (BookInfo item : infos) {
			if (!item.getBookprice().equals("1")) {
				reads.add(item);
				if (item.getBookid().equals(id)){
					pos = i;
				}
				i++;
			}
		}
		Intent intent = new Intent(This_Context, MainActivity1.class);
		intent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("from_to_main", 4096);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		intent.putExtra("year", (Serializable) reads);
		intent.putExtra("pos", pos);
		startActivity(intent);
		
	}

	/**
	 * Unlike toRead, the full list and the unfiltered position are passed.
	 */
	private void toBuy(List<BookInfo> infos,int pos) {
		Intent intent = new Intent(this, BuyActivity.class);
		intent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("from_to_buy", BuyActivity.SHUJIA_ACTIVITY);
		intent.putExtra("buy_list", (Serializable) infos);
		intent.putExtra("current_pos", pos);
		startActivity(intent);
	};
	
	@Override
	public void onClick(View v) {
		// The tag is the page index set in createActionTitle.
		int pos = (Integer) v.getTag();
		vp.setCurrentItem(pos);
		
		int offset = pos * avg_width;
		moveImageBg(offset);
	}
	
	private void clearTextColor(){
		for (TextView tv:top_texts){
			tv.setTextColor(getResources().getColor(R.color.Black));
		}
	}
	
	/**
	 * The current tab's cell gets the progress background color and all other cells get white.
	 */
	private void clearLineBackground(){
		for (int i=0;i<hscroll_linear.getChildCount();i++){
			if (i == currentPage){
				hscroll_linear.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.download_progress_bg_color));
			} else {
				hscroll_linear.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.White));
			}
		}
	}
	
	/**
	 * Scrolls the strip so the selected tab sits one tab width from its left edge, e.g. offset 480
	 * with a width of 240 scrolls to 240. The highlight then animates from startX to offset, and
	 * startX is kept as the start of the next move.
	 */
	private void moveImageBg(final int offset){
		hscroll.post(new Runnable() {
			@Override
			public void run() {
				// Posted so the scroll runs after any pending layout of the strip.
				hscroll.scrollTo(offset-avg_width, 0);
			}});
		MoveBgUtil.moveFrontBg(img1, startX, offset, 0, 0);
		clearTextColor();
		top_texts.get(currentPage).setTextColor(getResources().getColor(R.color.White));
		
		startX = offset;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	
	
}
