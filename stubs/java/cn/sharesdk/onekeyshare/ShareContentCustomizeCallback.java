package cn.sharesdk.onekeyshare;

/**
 * Stand-in for the ShareSDK hook that adjusts shared content per platform
 * (cn.sharesdk.onekeyshare.ShareContentCustomizeCallback). The code only passes one to
 * OnekeyShare, whose share intent has no per-platform content, so it declares nothing.
 */
public interface ShareContentCustomizeCallback {
}
