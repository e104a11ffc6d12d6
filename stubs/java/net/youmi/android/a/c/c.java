package net.youmi.android.a.c;

import android.os.Build;

/**
 * Stand-in for a class of the Youmi ad SDK (obfuscated name net.youmi.android.a.c.c),
 * called by WebViewHelper.sdkVersion.
 * Gives the system SDK version, as WebViewHelper's comment says.
 */
public class c {
	public static int a() {
		return Build.VERSION.SDK_INT;
	}
}
