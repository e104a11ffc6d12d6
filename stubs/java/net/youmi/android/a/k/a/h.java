package net.youmi.android.a.k.a;

/**
 * Stand-in for a class of the Youmi ad SDK (obfuscated name net.youmi.android.a.k.a.h): only named
 * as the listener type WebViewHelper takes, so it declares nothing.
 */
public interface h {
}
