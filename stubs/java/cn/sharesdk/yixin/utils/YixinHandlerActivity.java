package cn.sharesdk.yixin.utils;

import android.app.Activity;

/**
 * Stand-in for the ShareSDK Yixin entry screen (cn.sharesdk.yixin.utils.YixinHandlerActivity):
 * the Activity the Yixin app calls back; onReceiveMessageFromYX is the hook subclasses override.
 */
public class YixinHandlerActivity extends Activity {
	public void onReceiveMessageFromYX(YXMessage msg) {
	}
}
