package cn.sharesdk.onekeyshare;

import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

/**
 * Stand-in for the ShareSDK one-key share sample callback
 * (cn.sharesdk.onekeyshare.OneKeyShareCallback): logs the outcome of a share.
 */
public class OneKeyShareCallback implements PlatformActionListener {
	private static final String TAG = "OneKeyShareCallback";

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		Log.i(TAG, "share complete");
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		Log.w(TAG, "share failed", t);
	}

	@Override
	public void onCancel(Platform plat, int action) {
		Log.i(TAG, "share cancelled");
	}
}
