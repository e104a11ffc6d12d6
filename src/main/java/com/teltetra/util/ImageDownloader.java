/*
 * Loads images by URL through three layers: a map of weak references in memory, a file in the
 * picture cache named by the MD5 of the URL, and a network download into that file. imageDownload
 * shows a bitmap from memory on the view at once; otherwise an AsyncTask loads it off the UI
 * thread and passes the result to the listener, which then has to display it.
 */
package com.teltetra.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.lorribex.global.MyApp;
import com.lorribex.mr.listener.OnImageDownload;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImageDownloader{
	
	/**
	 * 图片弱引用缓存
	 * */
	private Map<String, WeakReference<Bitmap>> imageCaches = Collections.synchronizedMap(new HashMap<String, WeakReference<Bitmap>>());
	
	/**
	 * @param url 图片下载路径
	 * @param mImageView 图片控件
	 * @param c 上下文
	 * @param download listener
	 * @param mode 下载模式
	 * @param zoom 图片尺寸参数
	 * */
	public void imageDownload(String url, ImageView mImageView, Context c,
			OnImageDownload download,final int mode,final int zoom) {
		// Weak references let the garbage collector drop bitmaps, so an entry may return null and
		// the image is loaded again.
		WeakReference<Bitmap> currBitmap = imageCaches.get(url);
		Bitmap bitmap = null;
		if(currBitmap != null)
	     bitmap = currBitmap.get();
		if (currBitmap != null && bitmap != null) {
			mImageView.setImageBitmap(bitmap);
		} else {
			// The view is not passed to the task; only the listener receives the loaded bitmap.
			MyAsyncTask mt = new MyAsyncTask(url,mode,c,download,zoom);
			mt.execute();
		}
	}
	
	/**
	 * @param context 上下文
	 * @param url 图片url
	 * @param mode 下载模式
	 * @param zoom 图片尺寸参数
	 * */
	public static Bitmap loadImageFromUrl(Context context, String url,int mode,int zoom) {
		Bitmap bitmap = null;
		// A null or empty URL returns null without touching disk or network.
		if(url != null&&!url.equals("")){
			String fileName = MD5Encoder.EncoderByMd5(url);
			File mediaFile = new File(MyApp.CACHE_PICTURE, fileName);
	        bitmap = BitmapUtil.readBitmapForBig(mediaFile.getPath(),zoom);
	        if (bitmap != null)
	          return bitmap;
	
	        //Load image from web, update cache
	        HttpConnent.download(url, mediaFile);
	        bitmap = BitmapUtil.readBitmapForBig(mediaFile.toString(),zoom);
		}
       
      return bitmap;
    }

	private class MyAsyncTask extends AsyncTask<String, Void, Bitmap> {
		private String url;
		private OnImageDownload download;
		private int mode;
		private int size;
		private Context c;
		public MyAsyncTask(String url,int mode,Context c,
				OnImageDownload download,int size) {
			this.url = url;
			this.mode = mode;
			this.c = c;
			this.download = download;
			this.size = size;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = ImageDownloader.loadImageFromUrl(c, url, mode,size);
			if (bitmap != null) {
				// Only successful loads are cached, so a failed URL is retried on the next
				// request.
				imageCaches.put(url, new WeakReference<Bitmap>(bitmap));
			}
			return bitmap;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				// Runs on the UI thread; a failed load produces no callback at all.
				download.onDownloadSucc(result, url);
			}
			super.onPostExecute(result);
		}

	}

}
