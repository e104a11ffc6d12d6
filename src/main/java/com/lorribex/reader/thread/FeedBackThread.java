/*
 * Posts the feedback form to url with HttpPostForm and hands the reply string to the handler under
 * operaKey, or sends the empty message 4096 when the post throws IOException; the base run is
 * called afterwards.
 */
package com.lorribex.reader.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.teltetra.util.HttpPostForm;

import java.io.IOException;
import java.util.Map;

public class FeedBackThread extends BaseThread
{
	public FeedBackThread(Context context , int operaKey , Handler handler , String url ,
	                      Map<String , String> params)
	{
		super(context , operaKey , handler , url , params);
	}
	
	@Override
	public void run()
	{
		try
		{
			String value = HttpPostForm.post(url , params , null);
			Message msg = handler.obtainMessage();
			msg.what = operaKey;
			msg.obj = value;
			handler.sendMessage(msg);
		}
		catch (IOException e)
		{
			handler.sendEmptyMessage(4096);
		}
		super.run();
	}
	
}
