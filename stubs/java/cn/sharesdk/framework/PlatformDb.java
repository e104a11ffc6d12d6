package cn.sharesdk.framework;

/**
 * Stand-in for the ShareSDK account store of one platform (cn.sharesdk.framework.PlatformDb):
 * holds the signed-in user's id, null when no account is held.
 */
public class PlatformDb {
	/**
	 * Only the id is kept; ShareSDK's PlatformDb also holds the token, user name and icon.
	 */
	String userId;

	public String getUserId() {
		return userId;
	}
}
