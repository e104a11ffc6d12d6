/*
 * Chooses and builds WebView helpers according to the integer from c.a(), which defaults to 1
 * whenever that call throws. createChromeClient, createWebViewClient, init and configureSettings
 * each pick a branch by comparing that value against fixed thresholds. Every failure inside a
 * branch is swallowed, so the factory methods may return null and the others may do nothing.
 */
package net.youmi.android.a.c;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

/**
 * WebView的辅助工具类
 */
public class WebViewHelper {
    /**
     * 获取系统SDK版本号，获取失败时返回1
     */
    public static int sdkVersion() {
        int v = 1;
        try {
            v = c.a();
        } catch (Throwable e) {
        }
        return v;
    }

    /**
     * 获取一个WebChrome Client
     */
    public static WebChromeClient createChromeClient(Context context, net.youmi.android.a.k.a.b parmsListener) {
        // Repeats the sdkVersion logic inline, giving the same value.
        int v = 1;
        try {
            v = c.a();
        } catch (Throwable e) {
        }

        WebChromeClient client = null;

        try {
            // Values up to 4 use d, 5 and 6 use e, and 7 or more use i; for example, a value of 6
            // selects e.b.
            if (v <= 4) {
                client = d.a(parmsListener);
            } else if (v < 7) { // 2.0版本
                client = e.b(parmsListener);
            } else {
                client = i.c(parmsListener);
            }
        } catch (Throwable e) {
        }

        return client;

    }

    public static WebViewClient createWebViewClient(net.youmi.android.a.k.a.h parmsListener) {

        WebViewClient client = null;
        try {
            if (sdkVersion() >= 8) {// 2.2或以上版本
                client = k.a(parmsListener);
            } else {// 2.2以下版本
                client = j.a(parmsListener);
            }
        } catch (Throwable e) {

        }

        return client;

    }

    public static void init(Context context) {

        try {
            if (sdkVersion() >= 5)
            {
                b.a(context);
            }
        } catch (Throwable e) {
        }

    }

    public static void configureSettings(Context context, WebSettings settings) {

        int sdkVersion = 1;

        try {
            sdkVersion = sdkVersion();
        } catch (Throwable e) {
        }

        // Values up to 4 leave the settings untouched. Values of 5 and 6 run only l.a, and 7 or
        // more run l.a then m_2.a, each in its own try so a throw in the first does not stop the
        // second.
        if (sdkVersion <= 4) // android1.6及以下，不调整
        {
            return;

        } else if (sdkVersion >= 5)// 从2.0开始
        {

            try {
                l.a(context, settings);
            } catch (Throwable e) {

            }

            if (sdkVersion >= 7)// 从2.1开始
            {

                try {

                    m_2.a(context, settings);

                } catch (Throwable e) {

                }

            }
        }
    }

}
