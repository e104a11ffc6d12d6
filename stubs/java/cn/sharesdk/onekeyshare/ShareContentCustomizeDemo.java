package cn.sharesdk.onekeyshare;

/**
 * Stand-in for the ShareSDK sample content customizer
 * (cn.sharesdk.onekeyshare.ShareContentCustomizeDemo): leaves the content as it is.
 */
public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {
}
