package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.HashMap;
import java.util.UUID;

/**
 * Stand-in for the ShareSDK platform class (cn.sharesdk.framework.Platform): one third-party
 * sign-in platform. No outside service is reached: showUser signs in a stand-in account of this
 * platform, whose user id is derived from the platform name and the device (so the same device
 * gets the same id again), and answers through the listener's onComplete, posted to the main
 * thread as the SDK's callbacks arrive. removeAccount forgets the account.
 */
public abstract class Platform {
	/** Action code of showUser ("ACTION_USER_INFOR" in the callers' actionToString). */
	public static final int ACTION_USER_INFOR = 8;

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final String device;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	protected Platform(Context context) {
		device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public abstract String getName();

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void removeAccount() {
		db.userId = null;
	}

	/**
	 * Signs in when no account is held, then reports the user's info. The callers pass null (the
	 * signed-in user), the only user the stand-in knows. The listener is read when the posted
	 * answer runs, so it may be set right after this call, as the callers do.
	 */
	public void showUser(String account) {
		// Unlike ShareSDK, which opens the platform's authorization when no valid account is held,
		// the account here is made on the spot with no user step.
		if (db.userId == null) {
			db.userId = UUID.nameUUIDFromBytes((getName() + ":" + device).getBytes())
					.toString().replace("-", "");
		}
		final HashMap<String, Object> res = userInfo();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
				}
			}
		});
	}

	/** The user's info under the keys each platform's callers read. */
	private HashMap<String, Object> userInfo() {
		String nickname = getName() + "_" + db.userId.substring(0, 6);
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("nickname", nickname);
		res.put("name", nickname);
		res.put("gender", "m");
		res.put("sex", 1);
		res.put("figureurl_qq_2", "");
		res.put("profile_image_url", "");
		res.put("head", "");
		res.put("avatar", "");
		return res;
	}
}
