/*
 * Manages app downloads in two tabs that share one ListView. The first radio button lists the
 * tasks in MyApp.allDownTasks whose progress is below 100, and the second lists those at exactly
 * 100. Each adapter rebuilds its list from that shared list every time getCount runs and rewrites
 * its radio label with the count, so any notifyDataSetChanged also refreshes the labels.
 * UpdateService is given this activity's handler, which refreshes both adapters on each
 * DOWN_UPDATE message, and the handler is detached again in onDestroy. The title bar's edit button
 * switches the row buttons between their normal actions and delete.
 */
package com.lorribex.gdxq.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.allen.utils.ViewHolder;
import com.allen.view.TitleBar;
import com.android.volley.toolbox.ImageLoader;
import com.lorribex.global.MyApp;
import com.lorribex.services.UpdateService;
import com.loopj.android.image.VolleyImageCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownManagerActivity extends BaseActivity {

	RadioGroup rg;
	ListView lv;
	MyAdapter adapter1;
	MyAdapter2 adapter2;
	RadioButton rb1;
	RadioButton rb2;
	private TitleBar titlebar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downmanager);
		showLoadingDialog();
		
		titlebar=new TitleBar(this, true, true, false);
		titlebar.init(this);
		titlebar.setTitle("下载管理");
		// Each adapter's flag is flipped on its own, so the two stay in the same mode because both
		// start as false.
		titlebar.setRight("编辑", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(adapter1.isEdit){
					adapter1.setEdit(false);
				}else{
					adapter1.setEdit(true);
				}
				if(adapter2.isEdit){
					adapter2.setEdit(false);
				}else{
					adapter2.setEdit(true);
				}
			}
		});
		rg=(RadioGroup) findViewById(R.id.rg);
		// The tabs are found by child index, with child 0 as the in-progress tab and child 1 as
		// the finished tab. The checked-change listener below tells them apart by comparing
		// against child 0's id.
		rb1=(RadioButton) rg.getChildAt(0);
		rb1.setChecked(true);
		rb2=(RadioButton) rg.getChildAt(1);
		lv=(ListView) findViewById(R.id.listview);
		// mloader must exist before any row is bound, because both adapters' getView use it to
		// fetch each task's icon.
		mloader=new ImageLoader(request, VolleyImageCache.getInstance(this));
		adapter1=new MyAdapter();
		// MyAdapter2's constructor sets rb2's label, so rb2 has to be assigned before this point.
		adapter2=new MyAdapter2();
		UpdateService.setHandler(handler);
		lv.setAdapter(adapter1);
		hideLoadingDialog();
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(group.getChildAt(0).getId()==checkedId){
					lv.setAdapter(adapter1);
				}else{
					lv.setAdapter(adapter2);
				}
			}
		});
		// getCount fills taskin and also recounts adapter2, because adapter2 is set by now. For
		// example, with tasks at 40, 100 and 100 percent, rb1 reads 正在下载(1) and rb2 reads 下载完成(2).
		rb1.setText("正在下载("+adapter1.getCount()+")");
	}

	
	ImageLoader mloader;
	class MyAdapter extends BaseAdapter{

		boolean isEdit=false;
		ArrayList<UpdateService.DownloadUpdateFilesTask> taskin=new ArrayList<UpdateService.DownloadUpdateFilesTask>();
		public MyAdapter() {
			
		}
		public boolean isEdit() {
			return isEdit;
		}

		public void setEdit(boolean isEdit) {
			this.isEdit = isEdit;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// taskin is rebuilt on every count, so getView positions refer to the list as of the
			// latest getCount.
			taskin.clear();
			for(UpdateService.DownloadUpdateFilesTask task :MyApp.allDownTasks){
				if(task.getProgress()<100){
					taskin.add(task);
				}
			}
			rb1.setText("正在下载("+taskin.size()+")");
			// The finished tab is recounted here so its label stays current while it is not the
			// visible adapter. adapter2 is null only while onCreate has not yet created it.
			if(adapter2!=null){
				adapter2.getCount();
			}
			return taskin.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView=getLayoutInflater().inflate(R.layout.down_manager_item, null);
			}
			final UpdateService.DownloadUpdateFilesTask taskInfo=taskin.get(position);
			ImageView icon=ViewHolder.get(convertView, R.id.icon);
			TextView tv=ViewHolder.get(convertView, R.id.tv);
			final TextView tv2=ViewHolder.get(convertView, R.id.tv2);
			final Button btn=ViewHolder.get(convertView, R.id.btn);
			mloader.get(taskInfo.getIcon(), ImageLoader.getImageListener(icon, 0, 0));
			ProgressBar pb=ViewHolder.get(convertView, R.id.progress);
			pb.setProgress(taskInfo.getProgress());
			tv.setText(taskInfo.getApkName());
			// state is read once per bind, and the click listener below uses this captured value.
			// A click therefore toggles relative to the state the row was drawn with.
			final int state=taskInfo.getState();
			// 0.正常 1.暂停
			if(!isEdit){		
				if (state == 0) {// 处理下载任务正在执行时，按钮和进度条显示
					tv2.setText(taskInfo.getProgress()+"%");
					btn.setBackgroundResource(R.drawable.huianniu);
					btn.setText("暂停");
					btn.setTextColor(getResources().getColor(R.color.Black));
				} else if (state == 1) {// 处理下载任务暂停时的UI
					tv2.setText("已暂停");
					btn.setBackgroundResource(R.drawable.jixu);
					btn.setText("继续");
					btn.setTextColor(getResources().getColor(R.color.White));
				}
				btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}else{
				btn.setBackgroundResource(R.drawable.huianniu);
				btn.setText("删除");
				btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.guanbi, 0, 0, 0);
				btn.setTextColor(getResources().getColor(R.color.Black));
			}
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In edit mode the task is cancelled, and the first entry in
					// MyApp.allDownTasks with the same apk name is removed.
					if(isEdit){
						taskInfo.cancel(true);
						for(int i=0;i<MyApp.allDownTasks.size();i++){
							if(MyApp.allDownTasks.get(i).getApkName().equals(taskInfo.getApkName())){
								MyApp.allDownTasks.remove(i);
								break;
							}
						}
					}else{
						// Outside edit mode the stored state flips between 0 and 1.
						// notifyDataSetChanged then redraws the row with the matching label.
						if (state == 0) {// 正在下载时暂停
							taskInfo.setState(1);
						} else if (state == 1) {// 暂停时继续下载
							taskInfo.setState(0);
						}
					}
					notifyDataSetChanged();
				}
			});
			return convertView;
		}	
	}

	/**
	 * Lists finished downloads and checks the installed packages so that each row can show whether
	 * its app is already installed.
	 */
	class MyAdapter2 extends BaseAdapter{
		boolean isEdit=false;
		ArrayList<UpdateService.DownloadUpdateFilesTask> taskfinished=new ArrayList<UpdateService.DownloadUpdateFilesTask>();
		public MyAdapter2() {
			// taskfinished is seeded from the object returned for key "taskfinished" when it is
			// non-null, which gives rb2 a count before the first recount.
			Object obj=mf.get("taskfinished");
			if(obj!=null){
				taskfinished.addAll((ArrayList)obj);		
			}
			rb2.setText("下载完成("+taskfinished.size()+")");
		}
		public boolean isEdit() {
			return isEdit;
		}

		public void setEdit(boolean isEdit) {
			this.isEdit = isEdit;
			notifyDataSetChanged();
		}
		List<PackageInfo> packages;
		@Override
		public int getCount() {
			// The installed-package list is reloaded on every count, and getView reuses it for the
			// installed check.
			packages=getPackageManager().getInstalledPackages(0);
			taskfinished.clear();
			for(UpdateService.DownloadUpdateFilesTask item:MyApp.allDownTasks){
				if(item.getProgress()==100){
					taskfinished.add(item);
				}
			}
			// After each recount the rebuilt list is passed to mf.write under the same key the
			// constructor reads.
			mf.write("taskfinished", taskfinished);
			int size=taskfinished.size();
			rb2.setText("下载完成("+size+")");
			return size;
		}

		@Override
		public Object getItem(int position) {	
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView=getLayoutInflater().inflate(R.layout.down_manager_item, null);
			}
			final UpdateService.DownloadUpdateFilesTask taskInfo=taskfinished.get(position);
			ImageView icon=ViewHolder.get(convertView, R.id.icon);
			final TextView tv=ViewHolder.get(convertView, R.id.tv);
			TextView tv2=ViewHolder.get(convertView, R.id.tv2);
			final Button btn=ViewHolder.get(convertView, R.id.btn);
			mloader.get(taskInfo.getIcon(), ImageLoader.getImageListener(icon, 0, 0));
			ProgressBar pb=ViewHolder.get(convertView, R.id.progress);
			pb.setVisibility(View.GONE);		
			tv.setText(taskInfo.getApkName());
			tv2.setText("已下载(100%)");
			if(isEdit){
				btn.setBackgroundResource(R.drawable.huianniu);
				btn.setText("删除");
				btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.guanbi, 0, 0, 0);
				btn.setTextColor(getResources().getColor(R.color.Black));
			}else{
				btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				btn.setBackgroundResource(R.drawable.huianniu);
				btn.setText("安装");
				btn.setTag(0);//0未安装1己安装
				btn.setTextColor(getResources().getColor(R.color.Black));
			}
			// Installed apps are matched by comparing their label with the apk name, stopping at
			// the first match. Outside edit mode a match turns the button into 已安装 with tag 1, and
			// the click handler then does nothing.
			for(PackageInfo ele:packages){
				if(ele.applicationInfo.loadLabel(getPackageManager()).equals(taskInfo.getApkName())){
					if(isEdit){
						btn.setBackgroundResource(R.drawable.huianniu);
						btn.setText("删除");
						btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.guanbi, 0, 0, 0);
						btn.setTextColor(getResources().getColor(R.color.Black));
					}else{
						btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						btn.setText("已安装");	
						btn.setBackgroundResource(R.drawable.yianzhuang);
						btn.setTextColor(getResources().getColor(R.color.White));
						btn.setTag(1);//0未安装1己安装
					}
					break;
				}
			}
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("-----click--------");
					Object tag=v.getTag();
					// A missing tag is read as 0, which allows the install path.
					int res=tag==null?0:(Integer) tag;
					if(isEdit){
						taskInfo.cancel(true);
						for(int i=0;i<MyApp.allDownTasks.size();i++){
							if(MyApp.allDownTasks.get(i).getApkName().equals(taskInfo.getApkName())){
								MyApp.allDownTasks.remove(i);
								break;
							}
						}
						notifyDataSetChanged();
					}else{
						if(res==0){
							// Installation runs only when getApkPath returns a file. That file is
							// opened with an ACTION_VIEW intent carrying the APK MIME type.
							// FLAG_ACTIVITY_NEW_TASK starts the installer in its own task.
							File result = taskInfo.getApkPath();
							if (result != null) {
								// 如果文件下载好了，直接安装
								Uri uri = Uri.fromFile(result);
								Intent installIntent = new Intent(Intent.ACTION_VIEW);
								installIntent.setDataAndType(uri,
										"application/vnd.android.package-archive");
								installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(installIntent);
							}
						}						
					}
				}
			});
			return convertView;
		}	
	}
	@Override
	protected void onResume() {
		super.onResume();
		showLoadingDialog();
		// Returning to this screen recounts both lists, and because getCount reloads the package
		// list, apps installed in the meantime show as installed.
		adapter1.notifyDataSetChanged();
		adapter2.notifyDataSetChanged();
		hideLoadingDialog();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This clears the handler that onCreate gave to UpdateService.
		UpdateService.setHandler(null);
	}
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Both adapters are notified because a task reaching 100 percent moves from the first
			// tab's list to the second's.
			case UpdateService.DOWN_UPDATE:
				adapter1.notifyDataSetChanged();
				adapter2.notifyDataSetChanged();
			}
			
			
		};
	};
}
