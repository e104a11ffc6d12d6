/*
 * Builds and shows a ShareSDK one-key share dialog for a link, a description and an image. If the
 * image argument contains "http", a bundled drawable is copied into the app cache and used as the
 * local image path, while the original URL is still passed as the image URL.
 */
package com.teltetra.util;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OneKeyShareCallback;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeDemo;

import com.lorribex.gdxq.activity.R;
import com.lorribex.global.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 分享函数
 * */
public class ShareUtil{


	private Context context;
	public static File file = null;
	public ShareUtil(Context c){
		this.context = c;
	}

	public  void getShare(String sharelink, String sharedes, String imglnk) {

		// The SDK is initialised again on every share, before the dialog is built.
		ShareSDK.initSDK(context);

		OnekeyShare oks = new OnekeyShare();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.cover_launcher, context
				.getString(R.string.app_name));
		// title标题
		oks.setTitle(context.getString(R.string.share));
		// titleUrl是标题的网络链接
		oks.setTitleUrl(sharelink);

		oks.setText(sharedes);
		// Matches "http" anywhere in the string, not only as a prefix.
		if (imglnk.indexOf("http") != -1) {
			oks.setImagePath(copyToSD());// 使用复制到缓存目录的本地分享图
		} else {
			oks.setImagePath(imglnk);
		}
		oks.setImageUrl(imglnk);
		oks.setUrl(sharelink);
		oks.setComment(context.getString(R.string.share));
		// site是分享此内容的网站名称
		oks.setSite(context.getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(sharelink);

		// 启动分享GUI
		oks.setSilent(false);
		oks.setCallback(new OneKeyShareCallback());
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		oks.show(context);
	}

	/**
	 * Copies the bundled covershare drawable to <cache>/screenshot/readerImage.png, overwriting it
	 * each time, and keeps the file in the static field. Any exception during the copy is
	 * swallowed, so the path is returned even when the file is incomplete.
	 */
	public  String copyToSD() {

		String fileName = "readerImage";
		InputStream is = null;
		FileOutputStream fos = null;
		String path = null;
		try {

			path = MyApp.getCachePath(context)
					+ "/screenshot";
			SDCardUtil.createFolder(path);
			path = path + "/" + fileName + ".png";
			file = new File(path);
			if (!file.exists()) {
				file.createNewFile();
			}
			is = context.getResources().openRawResource(R.drawable.covershare);
			fos = new FileOutputStream(file);
			// The loop reads until read returns 0 or -1, and each chunk is written up to its
			// length.
			byte[] buffer = new byte[444416];
			int len;
			while ((len = is.read(buffer)) > 0) {
				fos.write(buffer, 0, len);
			}
		} catch (Exception e) {
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return path;
	}
}
