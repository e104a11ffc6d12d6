package cn.sharesdk.yixin.utils;

/**
 * Stand-in for the ShareSDK Yixin message (cn.sharesdk.yixin.utils.YXMessage): a message the
 * Yixin app sends back. No Yixin app is reached, so none is ever made.
 */
public class YXMessage {
}
