package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ShareSDK entry class (cn.sharesdk.framework.ShareSDK): hands out one platform
 * instance per name for the life of the process. initSDK and stopSDK have nothing to set up.
 */
public class ShareSDK {
	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	/** Returns null for a name that is none of the four platforms. */
	public static synchronized Platform getPlatform(Context context, String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			if (QZone.NAME.equals(name)) {
				platform = new QZone(context);
			} else if (SinaWeibo.NAME.equals(name)) {
				platform = new SinaWeibo(context);
			} else if (TencentWeibo.NAME.equals(name)) {
				platform = new TencentWeibo(context);
			} else if (Douban.NAME.equals(name)) {
				platform = new Douban(context);
			}
			if (platform != null) {
				platforms.put(name, platform);
			}
		}
		return platform;
	}
}
