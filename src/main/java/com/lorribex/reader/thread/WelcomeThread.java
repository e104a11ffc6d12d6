/*
 * Creates the picture and book cache folders under the app cache path, stores them in MyApp's
 * static fields, waits three seconds and then sends empty message 1, even if the sleep is
 * interrupted.
 */
package com.lorribex.reader.thread;

import android.content.Context;
import android.os.Handler;

import com.lorribex.global.MyApp;
import com.teltetra.util.SDCardUtil;

public class WelcomeThread implements Runnable
{
	
	private Handler handler = null;
	private Context context = null;
	
	public WelcomeThread(Handler handler)
	{
		this.handler = handler;
	}
	
	public WelcomeThread(Context context , Handler handler)
	{
		this.handler = handler;
		this.context = context;
	}
	
	@Override
	public void run()
	{
		String main = MyApp.getCachePath(context.getApplicationContext()).getPath();
		MyApp.CACHE_PICTURE = SDCardUtil.createFolder(main + "/web_image_cache/");
		MyApp.CACHE_BOOK = SDCardUtil.createFolder(main + "/book/");
		try
		{
			Thread.sleep(3000);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		handler.sendEmptyMessage(1);
	}
}
