/*
 * After the base run, a non-null response is sent unparsed as msg.obj with what set to operaKey; a
 * null response sends nothing from here.
 */
package com.lorribex.reader.thread;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

public class LoginThread extends BaseThread
{
	public LoginThread(Context context , int operaKey , Handler handler , String url ,
	                   Map<String , String> params)
	{
		super(context , operaKey , handler , url , params);
	}
	
	@Override
	public void run()
	{
		super.run();
		if (response != null)
		{
			msg.what = operaKey;
			msg.obj = response;
			handler.sendMessage(msg);
		}
	}
	
}
