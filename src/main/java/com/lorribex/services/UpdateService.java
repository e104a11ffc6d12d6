/*
 * Downloads apk files in the background, one task per start intent. onStartCommand builds a
 * DownloadUpdateFilesTask for the cache file apkName.apk, adds it to MyApp.allDownTasks, posts a
 * notification and runs the task on the shared thread pool. The task streams the body to the file
 * and keeps a percent and a pause flag, which other threads read and set through its getters. It
 * sends DOWN_UPDATE to the single static handler on each progress step and at the end, so a screen
 * can refresh by reading the tasks again.
 */
package com.lorribex.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.lorribex.gdxq.activity.DownManagerActivity;
import com.lorribex.gdxq.activity.R;
import com.lorribex.global.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用(apk)下载service：每个启动意图开始一个下载任务
 */
public class UpdateService extends Service {

	public static final int DOWN_UPDATE = 256;
	/**
	 * Shared by every task; the last setHandler call wins, and null silences updates.
	 */
	private static Handler handler = null;

	public static void setHandler(Handler h) {
		handler = h;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			DownloadUpdateFilesTask task = new DownloadUpdateFilesTask(intent.getStringExtra("apkUrl"),
					intent.getStringExtra("apkName"), intent.getStringExtra("icon"),
					new File(MyApp.getCachePath(this), intent.getStringExtra("apkName") + ".apk"));
			MyApp.allDownTasks.add(task);
			notifyStarted(task.getApkName());
			// 各任务并行，暂停的任务不挡住其它任务
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		// The system does not restart the service after killing it, so unfinished downloads are
		// not resumed.
		return START_NOT_STICKY;
	}

	/**
	 * 通知栏显示下载，点击打开下载管理
	 */
	private void notifyStarted(String apkName) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(this).setSmallIcon(R.drawable.cover_launcher)
				.setContentTitle(apkName).setContentText("点击打开下载管理").setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, DownManagerActivity.class),
						PendingIntent.FLAG_IMMUTABLE));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel("down", "下载", NotificationManager.IMPORTANCE_LOW));
			builder.setChannelId("down");
		}
		// The id comes from the apk name, so a second download with the same name replaces its
		// notification.
		nm.notify(apkName.hashCode(), builder.build());
	}

	private static void sendUpdate() {
		if (handler != null) {
			handler.sendEmptyMessage(DOWN_UPDATE);
		}
	}

	/**
	 * One apk download. Finished tasks are kept in preferences by Java serialisation: only the
	 * fields below are written, the AsyncTask state is not.
	 */
	public static class DownloadUpdateFilesTask extends AsyncTask<Void, Void, Void> implements Serializable {

		private static final long serialVersionUID = 1L;
		private String apkUrl;
		private String apkName;
		private String icon;
		private File file;
		/**
		 * Percent 0 to 100, written by the worker thread and read from the UI thread, hence
		 * volatile; it becomes 100 only after the whole body was written.
		 */
		private volatile int progress = 0;
		// 0.正常 1.暂停
		private volatile int state = 0;

		public DownloadUpdateFilesTask(String apkUrl, String apkName, String icon, File file) {
			this.apkUrl = apkUrl;
			this.apkName = apkName;
			this.icon = icon;
			this.file = file;
		}

		@Override
		protected Void doInBackground(Void... params) {
			InputStream in = null;
			OutputStream out = null;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(30000);
				long length = conn.getContentLength();
				in = conn.getInputStream();
				out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				long done = 0;
				int len;
				while (!isCancelled() && (len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
					done += len;
					// Example: 4096 of 81920 bytes gives 409600/81920 = 5. done*100 is a long, so
					// large files do not overflow. Without a content length the result stays 0.
					int p = length > 0 ? (int) (done * 100 / length) : 0;
					// At most 99 is published here; 100 is reserved for a complete file, which is
					// what getApkPath checks.
					if (p != progress && p < 100) {
						progress = p;
						publishProgress();
					}
					// 暂停：停止读取，等待继续
					while (state == 1 && !isCancelled()) {
						// Polls the flag every half second; cancel(true) interrupts the sleep and
						// ends the task through the InterruptedException branch.
						Thread.sleep(500);
					}
				}
				if (!isCancelled()) {
					out.close();
					progress = 100;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				// cancel(true)
			} finally {
				try {
					if (in != null)
						in.close();
					if (out != null)
						out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			// Runs on the UI thread and carries no data; the handler reads the task's getters
			// itself.
			sendUpdate();
		}

		@Override
		protected void onPostExecute(Void result) {
			sendUpdate();
		}

		public String getApkName() {
			return apkName;
		}

		/**
		 * null until the download is complete
		 */
		public File getApkPath() {
			return progress == 100 ? file : null;
		}

		public String getIcon() {
			return icon;
		}

		public int getProgress() {
			return progress;
		}

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}
	}
}
