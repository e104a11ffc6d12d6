/*
 * Reacts to package-install broadcasts by sending an install record to a server on a pooled
 * thread. The parameters are encrypted with Des.encryptDES. BindInstallThread reports back through
 * hand with what = BIND_INSTALL, and the handler stores the returned value in MyApp.points.
 */
package com.allen.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.epub.runbao.des.Des;
import com.lorribex.global.MyApp;
import com.lorribex.reader.thread.BindInstallThread;
import com.teltetra.util.PhoneUtil;
import com.teltetra.util.ThreadPoolUtil;

import java.util.HashMap;
import java.util.Map;

public class MyInstalledReceiver extends BroadcastReceiver {
	/**
	 * Message code shared with BindInstallThread so that hand can recognise its reply.
	 */
	public static final int BIND_INSTALL = 263;

	/**
	 * Created with the receiver, so it runs on the Looper of the thread that constructs the
	 * receiver.
	 */
	Handler hand = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BIND_INSTALL:
				// A reply of "0" leaves the points unchanged; any other reply must be a decimal
				// integer for parseInt.
				if (!msg.obj.equals("0")) {
					MyApp.points = Integer.parseInt((msg.obj.toString()));
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			// The data string has the form "package:com.x.y", and stripping the prefix leaves
			// "com.x.y".
			String packageName = intent.getDataString().replace("package:", "");
			String phoneID= PhoneUtil.getPhoneId(context);
			Map<String, String> params = new HashMap<String, String>();
			// If an encryption call throws, the failure is only printed, and the request still
			// goes out with the entries put before that call.
			try {
				params.put("appkey", Des.encryptDES("APP_KEY", "KEY_HERE"));
				params.put("machineid", Des.encryptDES(phoneID, "KEY_HERE"));
				params.put("uid", Des.encryptDES(MyApp.appModel.uid, "KEY_HERE"));
				params.put("mid", Des.encryptDES(MyApp.appModel.mid, "KEY_HERE"));
				params.put("packageName", Des.encryptDES(packageName, "KEY_HERE"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			ThreadPoolUtil.executor(new BindInstallThread(context, BIND_INSTALL, hand, "http://api.example/integralwall/API/SysMachineInstall.php", params));
			Toast.makeText(context, "应用已安装！", 1000).show();
		}
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
			String packageName = intent.getDataString();
		}
	}
}
