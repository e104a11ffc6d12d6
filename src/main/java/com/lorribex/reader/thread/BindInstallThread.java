/*
 * Runs the inherited request, then sends response unparsed as msg.obj only when it is non-null
 * after super.run(); otherwise nothing is sent from here.
 */
package com.lorribex.reader.thread;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

public class BindInstallThread extends PostBaseThread {
	
	public BindInstallThread(Context context, int operaKey,
			Handler handler, String url, Map<String, String> params) {
		super(context, operaKey, handler, url, params);
	}
	
	@Override
	public void run() {
		super.run();
		if (response!=null) {
			msg.obj = response;
			handler.sendMessage(msg);
		}
	}

}
