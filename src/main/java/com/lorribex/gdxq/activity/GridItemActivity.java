/*
 * Shows a downloadable app list as a two-column grid under one featured (promoted) app, with the
 * user's points total. onCreate binds the views, starts DownTuijianThread on a pool and shows a
 * loading dialog; the thread's reply reaches the handler, which fills the grid and the featured
 * panel. Tapping an entry whose path lacks ".apk" opens it as a link; otherwise a confirm dialog
 * starts UpdateService with the entry's URL, name, icon and points. A package add/remove receiver
 * lives from onCreate to onDestroy, and onResume redraws the install state.
 */
package com.lorribex.gdxq.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.allen.utils.MyInstalledReceiver;
import com.allen.utils.ViewHolder;
import com.android.volley.toolbox.ImageLoader;
import com.lorribex.global.MyApp;
import com.lorribex.mr.data.DownItem;
import com.lorribex.reader.thread.DownTuijianThread;
import com.lorribex.services.UpdateService;
import com.loopj.android.image.VolleyImageCache;
import com.teltetra.util.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载和退出
 *
 */
public class GridItemActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * The message code the download thread is given in onCreate and that the handler checks before
	 * treating msg.obj as the list reply.
	 */
	public static final int GET_TUIJIAN_LIST=769;
	
	List alllist;
	List tuiguang;
	GridView gv;
	ArrayList<DownItem>infos;
	DownItem tuiguangitem=null;
	TextView tui_tv;
	TextView tui_desc;
	Button tui_btn;
	ImageView tui_icon;
	ScrollView scrollview;
	ImageLoader mLoader;
	private  TextView sys_btn_point;
	MyInstalledReceiver installedReceiver=null;
	
	/**
	 * Runs on the main thread, so the reply cannot arrive before onCreate has shown the loading
	 * dialog that this hides.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what==GET_TUIJIAN_LIST){
				scrollview.scrollTo(0, 0);
				hideLoadingDialog();
				infos=(ArrayList<DownItem>)msg.obj;
				// msg.obj must hold two lists: index 0 is the featured list, index 1 the grid
				// entries.
				tuiguang=(List) infos.get(0);
				alllist=(List) infos.get(1);
				gv.setAdapter(new GvAdapter(GridItemActivity.this, alllist));
				gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						if(position==alllist.size()){// 补齐的空白格
							return;
						}
						final DownItem info=(DownItem) alllist.get(position);
						if(info.getApkpath().indexOf(".apk")==-1){
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(info.getApkpath()));
							startActivity(intent);
						}else{
							AlertDialog alertDialog = new AlertDialog.Builder(
									GridItemActivity.this)
					                .setMessage("下载"+info.getAppname()+",将获取"+info.getPoint()+"积分")
					                .setCancelable(false)
									 .setNegativeButton("取消", new DialogInterface.OnClickListener() {
								            @Override
								            public void onClick(DialogInterface dialog, int which) {
								               
								            }
								        })
								     .setPositiveButton("开始下载", new DialogInterface.OnClickListener() {
								            @Override
								            public void onClick(DialogInterface dialog, int which) {
								            	// Passes the same four extras as the featured
								            	// button's dialog in onClick, so UpdateService
								            	// receives one format from both places.
								            	Intent intent = new Intent(context, UpdateService.class);
								    			intent.putExtra("apkUrl", info.getApkpath());
								    			intent.putExtra("apkName", info.getAppname());
								    			intent.putExtra("icon",info.getPic());
								    			intent.putExtra("point", info.getPoint());
								    			context.startService(intent);
								            }
								        })
							        .create();
							alertDialog.show();
						}
					}
				});
				// Needs at least one featured item, since tuiGuang reads index 0 with no size
				// check.
				tuiGuang();
				sys_btn_point.setText("积分:"+MyApp.points);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mLoader must exist before any adapter or tuiGuang calls loadBitmap.
		setContentView(R.layout.griditem);
		mLoader = new ImageLoader(request,
				VolleyImageCache.getInstance(this));
		// Runs before the thread starts because the handler writes to the views and lists that
		// init sets up.
		init();
		ThreadPoolUtil.executor(new DownTuijianThread(this, GET_TUIJIAN_LIST, handler, getParams_2()));
		showLoadingDialog();
		
		installedReceiver = new MyInstalledReceiver();//创建监听对象
        IntentFilter filter = new IntentFilter();  
        // The "package" data scheme is added because these broadcasts carry a package: URI and
        // would not match the filter without it.
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        filter.addDataScheme("package");  
        registerReceiver(installedReceiver, filter);//注册监听函数
        
        
	}
	
	private void init() {
		gv=(GridView) findViewById(R.id.list);
		// Empty lists rather than null let onResume call size() safely before the reply arrives.
		infos=new ArrayList<DownItem>();
		alllist=new ArrayList();
		tuiguang=new ArrayList();
		scrollview=(ScrollView) findViewById(R.id.scrollviewid);
		tui_icon=(ImageView) findViewById(R.id.tui_icon);
		tui_tv=(TextView) findViewById(R.id.tui_tv);
		tui_desc=(TextView) findViewById(R.id.tui_desc);
		tui_btn=(Button) findViewById(R.id.tui_btn);
		sys_btn_point=(TextView)findViewById(R.id.sys_btn_point);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(alllist.size()!=0){
			gv.setAdapter(new GvAdapter(GridItemActivity.this, alllist));
			sys_btn_point.setText("积分:"+MyApp.points);
		}
		if(tuiguang.size()!=0){
			tuiguangitem=(DownItem) tuiguang.get(0);
			// Disables the featured button once its package is present, the same test tuiGuang
			// makes when the list first loads.
			boolean isinstall=checkApkExist(context,tuiguangitem.getPackageName());
			if(isinstall){
				tui_btn.setText("已赚取");
				tui_btn.setClickable(false);
		    	tui_btn.setFocusable(false);
		    	tui_btn.setFocusableInTouchMode(false);
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only if onCreate got as far as creating the receiver.
		if(installedReceiver!=null){
			unregisterReceiver(installedReceiver);
		}
		MyApp.urls.clear();
		System.gc();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	
	/**
	 * Fills the featured panel from the first featured item and keeps it in tuiguangitem, which
	 * onClick later reads.
	 */
	private void tuiGuang() {
		tuiguangitem=(DownItem) tuiguang.get(0);
		tui_tv.setText(tuiguangitem.getAppname());
		tui_desc.setText(tuiguangitem.getDescription());
		loadBitmap(tui_icon, tuiguangitem.getPic());
		boolean isinstall=checkApkExist(context,tuiguangitem.getPackageName());
		if(isinstall){
			tui_btn.setText("已赚取");
			tui_btn.setBackgroundResource(R.drawable.down_gay_btn);
			tui_btn.setClickable(false);
	    	tui_btn.setFocusable(false);
	    	tui_btn.setFocusableInTouchMode(false);
		}else{
			tui_btn.setText("下载获得"+tuiguangitem.getPoint()+"积分");
		}
		// The listener is attached in both branches; the installed branch relies on
		// setClickable(false) to block taps.
		tui_btn.setOnClickListener(this);
	}


	/**
	 * Feeds the grid from the list given in its constructor; the list is not copied, so the
	 * adapter reads the activity's alllist.
	 */
	class GvAdapter extends BaseAdapter {

		Context context;
		private LayoutInflater mInflater;
		private List<DownItem> list = null;


		public GvAdapter(Context context, List<DownItem> list) {
			this.list = list;
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Pads an odd count up to even so the last row is full: 5 items give 6 cells, and
			// position 5 equals list.size(), which getView draws blank and the click listener
			// ignores.
			return (list.size()%2==0)?list.size():(list.size()+1);
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				// Recycled views are reused as they are, so every branch below resets visibility,
				// text and background it may have changed.
				convertView=getLayoutInflater().inflate(R.layout.down_item, null);
			}
			ImageView icon=ViewHolder.get(convertView, R.id.icon);
			TextView tv=ViewHolder.get(convertView, R.id.tv);
			Button btn=ViewHolder.get(convertView, R.id.btn);
			
			// an odd-sized list gets one blank cell at the end
			if(list.size()%2!=0 && list.size()==position){
				icon.setVisibility(View.INVISIBLE);
				tv.setVisibility(View.INVISIBLE);
				btn.setVisibility(View.INVISIBLE);
			}else{
				final DownItem item=list.get(position);
				icon.setVisibility(View.VISIBLE);
				tv.setVisibility(View.VISIBLE);
				btn.setVisibility(View.VISIBLE);
				tv.setText(item.getAppname());
				btn.setText("送"+item.getPoint()+"积分");
				// The green background is reset each time because a recycled cell may still show
				// the grey installed style.
				btn.setBackgroundResource(R.drawable.down_green_btn);
				loadBitmap(icon, item.getPic());
				boolean isinstall=checkApkExist(context,item.getPackageName());
				if(isinstall){
					btn.setText("已赚取");
					btn.setBackgroundResource(R.drawable.down_gay_btn);
					btn.setClickable(true);
					btn.setFocusable(true);
					btn.setFocusableInTouchMode(true);
				}
			}	
			return convertView;
		}
		
		
	}
	
	
	/**
	 * Handles the back control by closing the activity; other view ids fall through and do
	 * nothing.
	 */
	public void accountClick(View v) {
		switch (v.getId()) {
		case R.id.sys_back:
			finish();
			break;
		}
	}
	
	 /**
	  * Request parameters for the list thread: a fixed "qikanId" of "17" and the current user's
	  * uid from MyApp.user.
	  */
	 private Map<String, String> getParams_2() {
	        Map<String, String> params = new HashMap<String, String>();
	        params.put("qikanId", "17");
	        params.put("userName", MyApp.user.uid);
	        return params;
	    }
	 
	 /**
	  * Zero for both resource ids tells Volley's listener to show no placeholder or error image,
	  * so the view is only set when the bitmap arrives.
	  */
	 private void loadBitmap(ImageView logIconImage, String thispicuri) {
        mLoader.get(thispicuri,
                ImageLoader.getImageListener(logIconImage, 0, 0));
    }
	 
	 /**
	  * Returns false for a null or empty name without querying; otherwise true when the package
	  * manager knows the package and false when it throws NameNotFoundException.
	  */
	 public boolean checkApkExist(Context context, String packageName) {
		    if (packageName == null || "".equals(packageName)) {
		    	return false;
		    }
		    boolean flag = true;
	        try {
	        	 context.getPackageManager().getApplicationInfo(packageName,
	    	        		PackageManager.GET_UNINSTALLED_PACKAGES);
			} catch (PackageManager.NameNotFoundException e) {
				flag =false;
			}
	        return flag;
		}

	@Override
	public void onClick(View v) {
		// Only the featured button is handled here; grid cells use the item click listener set in
		// the handler.
		switch (v.getId()) {
		case R.id.tui_btn:
			// Same rule as grid taps: no ".apk" in the path means the path is opened with
			// ACTION_VIEW instead of being downloaded.
			if(tuiguangitem.getApkpath().indexOf(".apk")==-1){
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(tuiguangitem.getApkpath()));
				startActivity(intent);
			}else{
				AlertDialog alertDialog = new AlertDialog.Builder(
						GridItemActivity.this)
		                .setMessage("下载"+tuiguangitem.getAppname()+",将获取"+tuiguangitem.getPoint()+"积分")
		                .setCancelable(false)
						 .setNegativeButton("取消", new DialogInterface.OnClickListener() {
					            @Override
					            public void onClick(DialogInterface dialog, int which) {
					               
					            }
					        })
					     .setPositiveButton("开始下载", new DialogInterface.OnClickListener() {
					            @Override
					            public void onClick(DialogInterface dialog, int which) {
					            	Intent intent = new Intent(context, UpdateService.class);
					    			intent.putExtra("apkUrl", tuiguangitem.getApkpath());
					    			intent.putExtra("apkName", tuiguangitem.getAppname());
					    			intent.putExtra("icon", tuiguangitem.getPic());
					    			intent.putExtra("point", tuiguangitem.getPoint());
					    			context.startService(intent);
					            }
					        })
				        .create();
				alertDialog.show();
			}
			break;
		}
	}

	
}
