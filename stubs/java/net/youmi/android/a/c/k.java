package net.youmi.android.a.c;

import android.webkit.WebViewClient;

/**
 * Stand-in for a class of the Youmi ad SDK (obfuscated name net.youmi.android.a.c.k),
 * called by WebViewHelper.createWebViewClient.
 * No ad service is rebuilt: it gives a plain WebViewClient.
 */
public class k {
	public static WebViewClient a(net.youmi.android.a.k.a.h listener) {
		return new WebViewClient();
	}
}
