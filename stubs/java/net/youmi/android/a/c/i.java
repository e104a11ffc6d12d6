package net.youmi.android.a.c;

import android.webkit.WebChromeClient;

/**
 * Stand-in for a class of the Youmi ad SDK (obfuscated name net.youmi.android.a.c.i),
 * called by WebViewHelper.createChromeClient.
 * No ad service is rebuilt: it gives a plain WebChromeClient.
 */
public class i {
	public static WebChromeClient c(net.youmi.android.a.k.a.b listener) {
		return new WebChromeClient();
	}
}
