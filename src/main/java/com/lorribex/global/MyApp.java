/*
 * Holds process-wide static state that activities read and write: the logged-in user and name,
 * points, the last day-info model, cache directories and the download task list. onCreate restores
 * a saved login and its points, reloads finished download tasks, and starts the download service
 * before any activity is created.
 */
package com.lorribex.global;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.lorribex.gdxq.activity.BindLoginActivity;
import com.lorribex.mr.data.MyPreference;
import com.lorribex.mr.data.User;
import com.lorribex.pointsdk.PointSDKManager;
import com.lorribex.pointsdk.UIHandler;
import com.lorribex.pointsdk.model.AppOpenModel;
import com.lorribex.services.DownLoadServer;
import com.lorribex.services.UpdateService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局共享状态
 */
public class MyApp extends Application {

	/**
	 * Never null: it starts as an empty User and is replaced on registration, so login checks test
	 * uid rather than the object.
	 */
	public static User user = new User();
	/**
	 * null until a user has logged in
	 */
	public static String username;
	/**
	 * Last known points total. It is 0 until a day-info call succeeds, and screens redraw from it.
	 */
	public static int points;
	public static AppOpenModel appModel;
	public static Map<Integer, Boolean> binds = new HashMap<Integer, Boolean>();
	/**
	 * Set by WelcomeThread.
	 */
	public static File CACHE_BOOK;
	public static File CACHE_PICTURE;
	public static List<UpdateService.DownloadUpdateFilesTask> allDownTasks = new ArrayList<UpdateService.DownloadUpdateFilesTask>();
	public static List<String> urls = new ArrayList<String>();

	@Override
	public void onCreate() {
		super.onCreate();
		// 恢复登陆时保存的用户
		MyPreference mf = new MyPreference(this);
		String uid = mf.readString("uid", "");
		if (!TextUtils.isEmpty(uid)) {
			// Only uid and username are restored; other User fields keep their defaults.
			user.uid = uid;
			user.username = mf.readString("username", "");
			username = user.username;
			// 积分信息同登陆后一样取回
			PointSDKManager.getPointSDKManager(this).getdayInfo("12", "2", uid, "2", new UIHandler<AppOpenModel>() {
				@Override
				public void onSuccess(AppOpenModel model) {
					appModel = model;
					points = model.upoint;
				}
			});
		}
		// DownManagerActivity 把下载完成的任务存为 "taskfinished"，又由 allDownTasks 重建该列表：启动时放回
		Object finished = mf.get("taskfinished");
		if (finished != null) {
			// Unchecked cast of the stored object, which must be the task list saved under that
			// key.
			allDownTasks.addAll((List<UpdateService.DownloadUpdateFilesTask>) finished);
		}
		startService(new Intent(this, DownLoadServer.class));
	}

	public static File getCachePath(Context context) {
		// The external cache dir is null when shared storage is unavailable; the internal cache
		// dir is used instead.
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return dir;
	}

	public static void AlertLogin(final Context context) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage("您还没有登陆，请先登陆")
				.setPositiveButton("登陆", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(context, BindLoginActivity.class));
					}
				}).setNegativeButton("取消", null).show();
	}
}
