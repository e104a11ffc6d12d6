/*
 * Runs the account login screen, either with a typed username and password or with a third-party
 * account picked from four icons. Both paths DES-encrypt their request fields and run a
 * BindLoginThread, which reports back to the shared handler under the bind_login code. When the
 * server reply holds an "ok" data object, that object becomes MyApp.user, its uid and username are
 * saved through mf, and getPoint loads the daily point info before AccountActivity is opened and
 * this screen finishes. The type field links bind, which records which platform was chosen, to
 * onComplete, which sends that same number to the server.
 */
package com.lorribex.gdxq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.allen.utils.GsonUtils;
import com.allen.utils.MyLogUtil;
import com.allen.utils.UIHandler;
import com.allen.utils.Utils;
import com.allen.view.MyToast;
import com.allen.view.TitleBar;
import com.epub.runbao.des.Des;
import com.lorribex.global.MyApp;
import com.lorribex.mr.data.User;
import com.lorribex.pointsdk.PointSDKManager;
import com.lorribex.pointsdk.model.AppOpenModel;
import com.lorribex.reader.thread.BindLoginThread;
import com.teltetra.util.PhoneUtil;
import com.teltetra.util.ThreadPoolUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindLoginActivity extends BaseActivity implements
		View.OnClickListener, PlatformActionListener {

	private Button btn_login;
	private TitleBar mTitlebar;
	private ImageView iv_douban, iv_sina, iv_tencent, iv_tencentweibo;

	/**
	 * Public constant with a value distinct from bind_login.
	 */
	public static final int BIND_LOGIN = 263;
	/**
	 * The what code that the login threads are given, so the handler can tell their replies apart
	 * from the platform error and cancel messages.
	 */
	static final int bind_login = 256;

	/**
	 * The last chosen platform number, kept as a string; onComplete passes it to bindLogin as
	 * uutype.
	 */
	String type = "1";

	/**
	 * Handles two kinds of message. onError and onCancel set arg1 to 2 or 3 and leave what at 0,
	 * so for them only the loading dialog is hidden. A what of bind_login carries the server's
	 * JSON text in obj.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case 2: {
				hideLoadingDialog();
			}
				break;
			case 3: {
				hideLoadingDialog();
			}
				break;
			}
			if (msg.what == bind_login) {
				MyLogUtil.out("服务器返回结果：" + msg.obj);
				hideLoadingDialog();
				try {
					// Three checks are needed: a top-level status of "ok", a top-level uid above
					// zero, and a nested data object whose own status is "ok". For example, status
					// "ok" with uid "0" shows the no-user toast.
					String statue = Utils.getValue("status", new JSONObject(
							msg.obj.toString()));
					JSONObject data = new JSONObject(msg.obj.toString())
							.optJSONObject("data");
					if ("ok".equals(statue)) {
						int uid = Integer.parseInt(Utils.getValue("uid",
								new JSONObject(msg.obj.toString())));
						if (uid > 0) {
							Toast.makeText(BindLoginActivity.this, "登陆成功！",
									Toast.LENGTH_LONG).show();
							// A null data object gives only the success toast, with no user stored
							// and no move on to the account screen.
							if (data != null) {
								String res = data.optString("status");
								if (res != null && res.equals("ok")) {
									MyApp.user = GsonUtils.getModelfromJson(
											data.toString(), User.class);
									// The uid and username are kept both in MyApp and in mf, so
									// the login is stored as well as held in memory.
									mf.write("uid", MyApp.user.uid);
									MyApp.username = MyApp.user.username;
									mf.write("username", MyApp.user.username);
									// getPoint does the screen change, so the loading dialog stays
									// up only on the typed-login path, where the handler has
									// already hidden it above.
									getPoint(MyApp.user.uid);
								} else {
									MyToast.show(BindLoginActivity.this,
											"用户异常，请用自己设备登陆", 0);
								}
							}
						} else {
							Toast.makeText(BindLoginActivity.this, "无此用户！",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(BindLoginActivity.this, "用户名或密码错误！",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					tu.showDefultToast("解析异常");
				}
			}
		};
	};
	private EditText UserName;
	private EditText UserPassWord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		ShareSDK.initSDK(this);
		init();
	}

	private void init() {
		mTitlebar = new TitleBar(this, false, false, true);
		mTitlebar.init(this);
		mTitlebar.setTitle("账户");
		mTitlebar.setIcon(R.drawable.account_icon);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		UserName = (EditText) findViewById(R.id.account_user);
		UserPassWord = (EditText) findViewById(R.id.account_pwd);
		// 绑定登陆 第三方
		iv_douban = (ImageView) findViewById(R.id.iv_douban);
		iv_sina = (ImageView) findViewById(R.id.iv_sina);
		iv_tencent = (ImageView) findViewById(R.id.iv_tencent);
		iv_tencentweibo = (ImageView) findViewById(R.id.iv_tencentweibo);
		iv_douban.setOnClickListener(this);
		iv_sina.setOnClickListener(this);
		iv_tencentweibo.setOnClickListener(this);
		iv_tencent.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While no user with a non-empty uid is stored, the back key is consumed, so the screen
		// cannot be left without logging in.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (MyApp.user == null|| TextUtils.isEmpty(MyApp.user.uid)) {
				return true;
			} 
		} 
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Built with a flag but never started; every branch starts its own work.
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		switch (v.getId()) {
		// Empty-field checks run in order, so only the first missing field is reported and login
		// runs only when both are filled.
		case R.id.btn_login:
			if (UserName.getText().toString().equals("")) {
				Toast.makeText(this, "用户名为空", Toast.LENGTH_SHORT).show();
			} else {
				if (UserPassWord.getText().toString().equals("")) {
					Toast.makeText(this, "密码为空", Toast.LENGTH_SHORT).show();
				} else {
					login();
				}
			}
			break;
		case R.id.iv_tencentweibo:
			showLogin(1);
			break;
		case R.id.iv_douban:
			showLogin(2);
			break;
		case R.id.iv_sina:
			showLogin(3);
			break;
		case R.id.iv_tencent:
			showLogin(4);
			break;
		}
	}

	/**
	 * Every field except devtype is DES-encrypted with the same key. If encryption throws, the map
	 * may be left partly filled, and the request is still sent.
	 */
	void login() {
		showLoadingDialog();
		Map<String, String> params = new HashMap<String, String>();
		try {
			params.put("username", Des.encryptDES(UserName.getText().toString(),
					"DES_KEY_"));
			params.put("password", Des.encryptDES(UserPassWord.getText()
					.toString(), "DES_KEY_"));
			params.put("apptype", Des.encryptDES("GK", "DES_KEY_"));
			params.put("appid", Des.encryptDES("12", "DES_KEY_"));
			params.put("devtype", "1");
			params.put("devid",
					Des.encryptDES(PhoneUtil.getPhoneId(this), "DES_KEY_"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		ThreadPoolUtil.executor(new BindLoginThread(this, bind_login, handler,
				"http://api.bookstore.example/kefu/apituser/usrlogin", params));
	}

	/**
	 * The loading dialog shown here is hidden by the handler on platform error or cancel, or by
	 * getPoint once the server login has finished.
	 */
	public void showLogin(int type) {
		showLoadingDialog();
		bind(type);
	}

	/**
	 * Numbers map as 1 TencentWeibo, 2 Douban, 3 SinaWeibo and 4 QZone. Any other number leaves
	 * platform at its previous value, which may be null.
	 */
	public void bind(int type) {
		this.type = type + "";
		switch (type) {
		case 1:
			platform = ShareSDK.getPlatform(this, TencentWeibo.NAME);
			break;
		case 2:
			platform = ShareSDK.getPlatform(this, Douban.NAME);
			break;
		case 3:
			platform = ShareSDK.getPlatform(this, SinaWeibo.NAME);
			break;
		case 4:
			platform = ShareSDK.getPlatform(this, QZone.NAME);
			break;
		}
		if (platform != null) {
			// Passing null to showUser asks for the user's own profile. The result comes back
			// through onComplete, onError or onCancel on this activity.
			platform.showUser(null);
			platform.setPlatformActionListener(this);
		}
	}

	/**
	 * 第三方登陆接口
	 * 
	 * @param uuid
	 * @param type
	 */
	void bindLogin(String uuid, String type) {
		Map<String, String> params = new HashMap<String, String>();
		try {
			params.put("uuid", Des.encryptDES(uuid, "DES_KEY_"));
			params.put("uutype", Des.encryptDES(type + "", "DES_KEY_"));
			params.put("apptype", Des.encryptDES("GK", "DES_KEY_"));
			params.put("appid", Des.encryptDES("12", "DES_KEY_"));
			params.put("devtype", "1");
			params.put("devid",
					Des.encryptDES(PhoneUtil.getPhoneId(this), "DES_KEY_"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		ThreadPoolUtil.executor(new BindLoginThread(this, bind_login, handler,
				"http://api.bookstore.example/kefu/apituser/login", params));
	}

	// 用户信息请求参数
	Map<String, String> getParam(String uid) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			map.put("devid",
					Des.encryptDES(PhoneUtil.getPhoneId(this), "DES_KEY_"));
			if (uid != null) {
				map.put("uid", Des.encryptDES(uid, "DES_KEY_"));
			}
			map.put("devtype", "1");
			map.put("apptype", Des.encryptDES("GK", "DES_KEY_"));
			map.put("appid", Des.encryptDES("12", "DES_KEY_"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	void getUserInfo(String uid) {
		request("http://api.bookstore.example/kefu/apituser/userinfo",
				getParam(uid), new UIHandler() {
					@Override
					public void onSuccess(JSONObject obj) {
						// The user is taken from the reply's data object and stored the same way
						// as in the handler. After that the same getPoint step runs.
						MyApp.user = GsonUtils.getModelfromJson(obj
								.optJSONObject("data").toString(), User.class);
						mf.write("uid", MyApp.user.uid);
						MyApp.username = MyApp.user.username;
						mf.write("username", MyApp.user.username);
						MyLogUtil.out("------登陆用户信息------" + MyApp.user);
						getPoint(MyApp.user.uid);
					}
				});
	}

	/**
	 * 积分接口
	 * 
	 * @param uid
	 */
	void getPoint(String uid) {
		// On success the point model and its upoint are stored globally, and AccountActivity is
		// opened with flag true before this activity finishes. On error only the dialog is hidden,
		// so the user stays on the login screen.
		PointSDKManager.getPointSDKManager(getApplicationContext()).getdayInfo(
				"12", "2", uid, "2", new com.lorribex.pointsdk.UIHandler<AppOpenModel>() {
					@Override
					public void onSuccess(AppOpenModel model) {
						MyApp.appModel = model;
						MyApp.points = model.upoint;
						hideLoadingDialog();
						Intent intent2 = new Intent(BindLoginActivity.this,
								AccountActivity.class);
						intent2.putExtra("flag", true);
						startActivity(intent2);
						finish();
					}

					@Override
					public void onError(Exception error) {
						hideLoadingDialog();
					}
				});
	}

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		String name = plat.getName();
		// The platform's stored user id is what is sent as uuid. The profile fields read below
		// differ per platform, and the login request does not use them.
		String uid = plat.getDb().getUserId();
		if (name.equals(QZone.NAME)) {
			// QQ空间
			String n = (String) res.get("nickname");// 用户名称
			String s = (String) res.get("gender");// 用户性别
			String icon = (String) res.get("figureurl_qq_2"); // 用户头像
			String account = uid + "@qq";
		} else if (name.equals(SinaWeibo.NAME)) {
			// 新浪微博
			String n = (String) res.get("name");// 用户名称
			String s = (String) res.get("gender");// 用户性别
			String icon = (String) res.get("profile_image_url"); // 用户头像
			String account = uid + "@sinaweibo";

		} else if (name.equals(TencentWeibo.NAME)) {
			// 腾讯微博
			String n = (String) res.get("name");// 用户名称
			String s = String.valueOf(res.get("sex"));
			String icon = (String) res.get("head"); // 用户头像
			String account = uid + "@tencentweibo";

		} else if (name.equals(Douban.NAME)) {
			// 豆瓣网
			String n = (String) res.get("name");// 用户名称
			String s = (String) res.get("avatar");// 用户头像
			String account = uid + "@douban";
		}
		// Runs for every platform name, including ones matched by none of the branches above.
		bindLogin(uid, type);
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		t.printStackTrace();
		// arg1 is the flag the handler switches on; arg2 and obj carry the action and platform
		// along with it.
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = plat;
		handler.sendMessage(msg);
	}

	@Override
	public void onCancel(Platform plat, int action) {
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = plat;
		handler.sendMessage(msg);
	}

	/**
	 * Turns a platform action code into a readable name, with any code it does not know giving
	 * "UNKNOWN".
	 */
	public String actionToString(int action) {
		switch (action) {
		case 1:
			return "ACTION_AUTHORIZING";
		case 2:
			return "ACTION_GETTING_FRIEND_LIST";
		case 6:
			return "ACTION_FOLLOWING_USER";
		case 5:
			return "ACTION_SENDING_DIRECT_MESSAGE";
		case 7:
			return "ACTION_TIMELINE";
		case 8:
			return "ACTION_USER_INFOR";
		case 9:
			return "ACTION_SHARE";
		default: {
			return "UNKNOWN";
		}
		}
	}

	/**
	 * An overload of bind taking a View, which opens BindActivity with an int flag of 1.
	 */
	public void bind(View view) {
		Intent intent = new Intent(this, BindActivity.class);
		intent.putExtra("flag", 1);
		startActivity(intent);
	}

	/**
	 * Set by bind(int) and kept between calls, so a later unmatched type reuses the earlier
	 * platform.
	 */
	private Platform platform;

	@Override
	protected void onDestroy() {
		// Stopped before the superclass call, pairing with the initSDK call in onCreate.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

}
