package net.youmi.android.a.c;

import android.content.Context;

/**
 * Stand-in for a class of the Youmi ad SDK (obfuscated name net.youmi.android.a.c.b),
 * called by WebViewHelper.init.
 * No ad service is rebuilt: it does nothing.
 */
public class b {
	public static void a(Context context) {
	}
}
