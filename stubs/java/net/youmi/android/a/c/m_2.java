package net.youmi.android.a.c;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * Stand-in for a class of the Youmi ad SDK (obfuscated name net.youmi.android.a.c.m_2),
 * called by WebViewHelper.configureSettings.
 * No ad service is rebuilt: it leaves the settings as they are.
 */
public class m_2 {
	public static void a(Context context, WebSettings settings) {
	}
}
