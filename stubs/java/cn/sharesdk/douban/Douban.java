package cn.sharesdk.douban;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for the ShareSDK Douban platform
 * (cn.sharesdk.douban.Douban): a Platform of that name.
 */
public class Douban extends Platform {
	public static final String NAME = "Douban";

	public Douban(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}
}
