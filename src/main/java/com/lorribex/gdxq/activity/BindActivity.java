/*
 * Lets the user link Tencent Weibo, Douban, Sina Weibo and QZone accounts to their reader account
 * and shows the points each link earns. Each toggle button's Toggle listener calls showLogin,
 * which authorizes through ShareSDK. onComplete then posts the profile to the bind endpoint on a
 * pool thread, and the server reply reaches hand on the main thread. hand updates MyApp.user,
 * MyApp.binds and the toggles, then claims points through getPoint or getPoint2 and submitCent.
 * The type field carries the current platform code (1 Tencent, 2 Douban, 3 Sina, 4 QQ) through
 * this asynchronous chain, so showLogin must set it before any callback reads it.
 */
package com.lorribex.gdxq.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.allen.utils.GsonUtils;
import com.allen.utils.MyLogUtil;
import com.allen.utils.Utils;
import com.allen.view.MyButton;
import com.allen.view.MyToast;
import com.allen.view.PointDialog;
import com.epub.runbao.des.Des;
import com.lorribex.global.MyApp;
import com.lorribex.mr.data.ThreeLogin;
import com.lorribex.mr.data.User;
import com.lorribex.pointsdk.PointSDKManager;
import com.lorribex.pointsdk.UIHandler;
import com.lorribex.pointsdk.model.AppOpenModel;
import com.lorribex.pointsdk.model.BindModel;
import com.lorribex.reader.thread.BindLoginThread;
import com.teltetra.util.PhoneUtil;
import com.teltetra.util.ThreadPoolUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener {
	Button btn_go, btn_login;
	MyButton tb_tencent, tb_douban, tb_sina, tb_qq;
	/**
	 * Set by the last showLogin call and kept so that a "uhad" reply can remove that platform's
	 * stored authorization.
	 */
	private Platform platform;
	TextView tv_account;
	/**
	 * Platform code kept as a string because it is encrypted and sent as the "type" parameter and
	 * used as a preference key; setState parses it back to an int.
	 */
	String type = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind);
		// The receiver lets another screen close this one by broadcasting notify; it is
		// unregistered in onDestroy.
		registerReceiver(MyBroadCast, new IntentFilter(notify));
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// ShareSDK is initialized on every resume, so it is always ready before a toggle can call
		// ShareSDK.getPlatform.
		ShareSDK.initSDK(this);
	}

	void init() {
		btn_go = (Button) findViewById(R.id.btn_go);
		btn_go.setOnClickListener(this);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		tb_tencent = (MyButton) findViewById(R.id.tb_tencent);
		tb_douban = (MyButton) findViewById(R.id.tb_douban);
		tb_sina = (MyButton) findViewById(R.id.tb_sina);
		tb_qq = (MyButton) findViewById(R.id.tb_qq);
		// These codes must match the cases in initState, setState and showLogin.
		tb_douban.setOnStateChangeListener(new Toggle(2));
		tb_tencent.setOnStateChangeListener(new Toggle(1));
		tb_sina.setOnStateChangeListener(new Toggle(3));
		tb_qq.setOnStateChangeListener(new Toggle(4));
		tv_account = (TextView) findViewById(R.id.tv_account);
		// Asks the point server for the reward attached to each bind type; the reply's keys are
		// matched to buttons below.
		PointSDKManager.getPointSDKManager(this).initBindCent(new UIHandler<JSONObject>() {

			@Override
			public void onSuccess(JSONObject model) {
				try {
					Iterator<String> iter = model.keys();
					while (iter.hasNext()) {
						String next = iter.next();
						// optInt gives 0 for a missing or non-numeric value, so such a button
						// would read "+0".
						int cent = model.optInt(next);
						if (next.equals("sinaweibo")) {
							// State 0 shows the button as unbound, with the reward text set on the
							// next line.
							tb_sina.setState(0);
							tb_sina.setText("+" + cent + "积分");
						} else if (next.equals("bindqq")) {
							tb_qq.setState(0);
							tb_qq.setText("+" + cent + "积分");
						} else if (next.equals("binddouban")) {
							tb_douban.setState(0);
							tb_douban.setText("+" + cent + "积分");
						} else if (next.equals("bindqweibo")) {
							tb_tencent.setState(0);
							tb_tencent.setText("+" + cent + "积分");
						} else if (next.equals("bindaccount")) {
							tv_account.setText("+" + cent + "积分");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// initViews runs in finally, and also in onError, so the bound states it
					// applies always overwrite the unbound states set above, even when parsing
					// fails.
					initViews();
				}
			}

			@Override
			public void onError(Exception error) {
				hideLoadingDialog();
				initViews();
			}
		});

	}

	void initViews() {
		// Seeds MyApp.binds from the server's list only while the map is still empty. For example,
		// threeLogin types "3" and "4" mark Sina and QQ bound and leave binds {3:true, 4:true}.
		// After that, the cached map is used instead.
		if (MyApp.user.threeLogin != null && MyApp.user.threeLogin.size() > 0 && MyApp.binds.size() == 0) {
			for (ThreeLogin login : MyApp.user.threeLogin) {
				int type = Integer.parseInt(login.type);
				initState(type);
				MyApp.binds.put(type, true);
			}
		} else {
			// Entries stored as false are skipped, so those buttons keep the unbound reward text.
			for (int bindType : MyApp.binds.keySet()) {
				if (MyApp.binds.get(bindType)) {
					initState(bindType);
				}
			}
		}
		int flag = getIntent().getIntExtra("flag", 0);
		// A user with no uid and no third-party login is treated as anonymous. For them, a flag
		// extra of 1 hides the direct-login button; otherwise the login button and the skip label
		// are shown.
		if (TextUtils.isEmpty(MyApp.user.uid) && (MyApp.user.threeLogin == null || MyApp.user.threeLogin.size() == 0)) {
			if (flag == 1) {
				btn_login.setVisibility(View.GONE);
				btn_go.setText("返回");
			} else {
				btn_login.setVisibility(View.VISIBLE);
				btn_go.setText("绝情的跳过");
			}
		} else {
			btn_login.setVisibility(View.GONE);
			btn_go.setText("返回");
		}
		// Once a username exists, the account row shows the bound background and its reward text
		// is cleared.
		if (!TextUtils.isEmpty(MyApp.user.username)) {
			tv_account.setBackgroundResource(R.drawable.bind_btn_hasbind2);
			tv_account.setText("");
		}
	}

	/**
	 * Only ever marks a button as bound; codes outside 1–4 change nothing.
	 */
	void initState(int type) {
		switch (type) {
		case 1:
			tb_tencent.setState(1);
			break;
		case 2:
			tb_douban.setState(1);
			break;
		case 3:
			tb_sina.setState(1);
			break;
		case 4:
			tb_qq.setState(1);
			break;
		}
	}

	/**
	 * Reads the platform user id that onComplete saved under this type's key, then sends the
	 * encrypted unbind request with message code UNBIND_LOGIN to hand.
	 */
	private void unbind(int type) {
		String uid = mf.readString(type + "", "");
		this.type = type + "";
		Map<String, String> params = new HashMap<String, String>();
		try {
			params.put("uuid", Des.encryptDES(uid, "YOUR_DES_KEY"));
			params.put("type", Des.encryptDES(type + "", "YOUR_DES_KEY"));
			params.put("apptype", Des.encryptDES("GK", "YOUR_DES_KEY"));
			params.put("appid", Des.encryptDES("12", "YOUR_DES_KEY"));
			params.put("devtype", "1");
			params.put("uid", Des.encryptDES(MyApp.user.uid, "YOUR_DES_KEY"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		ThreadPoolUtil.executor(new BindLoginThread(this, UNBIND_LOGIN, hand,
				"http://api.reader.example/kefu/apituser/unbd", params));
	}

	/**
	 * @功能描述：普通账号绑定
	 * */
	public void bind(View view) {
		// Opens registration only when there is no user or no username; otherwise a toast says the
		// user is already registered.
		if (MyApp.user == null || TextUtils.isEmpty(MyApp.user.username)) {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(BindActivity.this, RegisterActivity.class);
			this.startActivity(intent);
		} else {
			MyToast.show(this, "您已经注册过", 1);
		}
	}

	/**
	 * @功能描述：开始第三方认证
	 * */
	public void showLogin(int type) {
		// The loading dialog stays up until hand or handler hides it after the bind reply, failure
		// or cancel.
		showLoadingDialog();
		// Stored before authorization starts, because onComplete, setState and submitCent all read
		// type later.
		this.type = type + "";
		switch (type) {
		case 4:
			platform = ShareSDK.getPlatform(this, QZone.NAME);
			break;
		case 3:
			platform = ShareSDK.getPlatform(this, SinaWeibo.NAME);
			break;
		case 1:
			platform = ShareSDK.getPlatform(this, TencentWeibo.NAME);
			break;
		case 2:
			platform = ShareSDK.getPlatform(this, Douban.NAME);
			break;
		}
		if (platform != null) {
			// The listener's onComplete, onError and onCancel drive the rest of the bind flow.
			platform.showUser(null);
			platform.setPlatformActionListener(this);
		}

	}

	/**
	 * @功能描述：回退
	 * */
	void back() {
		// An anonymous user returns result 100 to the caller. Everyone else is sent to
		// MainActivity1 with extra 4097.
		if (TextUtils.isEmpty(MyApp.user.uid) && (MyApp.user.threeLogin == null || MyApp.user.threeLogin.size() == 0)) {
			setResult(100);
			finish();
		} else {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.setClass(this, MainActivity1.class);
			intent.putExtra("from_to_main", 4097);
			startActivity(intent);
			finish();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login: // 直接登录
			// finish removes this screen, so going back from the login screen does not return
			// here.
			startActivity(new Intent(this, BindLoginActivity.class));
			finish();
			break;
		case R.id.btn_go: // 返回
			back();
			break;
		default:
			break;
		}
	}

	private BroadcastReceiver MyBroadCast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(notify)) {
				finish();
			}
		}
	};

	public static final String notify = "com.allen.notify";

	/**
	 * Receives the bind server's JSON reply as msg.obj. "ok" means a new bind: the user is stored
	 * and getPoint2 claims the bind reward. "had" means the account was already bound: the user is
	 * stored and getPoint loads day info. "uhad" means it is bound elsewhere: the toggle is
	 * reverted and the authorization removed. Any other status shows a parameter-error toast. In
	 * both "ok" and "had", the nested data.status must also be "ok"; otherwise a user-error toast
	 * is shown.
	 */
	private Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == BIND_LOGIN) {
				MyLogUtil.out("服务器返回结果：" + msg.obj);
				try {
					JSONObject data = new JSONObject(msg.obj.toString()).optJSONObject("data");
					String statue = Utils.getValue("status", new JSONObject(msg.obj.toString()));
					if ("ok".equals(statue)) {
						mf.write("username", MyApp.username);
						MyToast.show(BindActivity.this, "绑定成功", 1);
						// Uses the type set in showLogin to mark that platform's button and
						// MyApp.binds entry as bound.
						setState(1);
						if (data != null) {
							String res = data.optString("status");
							if (res != null && res.equals("ok")) {
								MyApp.user = GsonUtils.getModelfromJson(data.toString(), User.class);
								mf.write("uid", MyApp.user.uid);
								MyApp.username = MyApp.user.username;
								mf.write("username", MyApp.user.username);
								getPoint2(MyApp.user.uid);
								initViews();
							} else {
								MyToast.show(BindActivity.this, "用户异常，请用自己设备登陆", 0);
							}

						}
					} else if ("had".equals(statue)) { // 帐号已绑定
						MyToast.show(BindActivity.this, "第三方账号已绑定", 1);
						setState(1);

						if (data != null) {
							String res = data.optString("status");
							if (res != null && res.equals("ok")) {
								MyApp.user = GsonUtils.getModelfromJson(
										new JSONObject(msg.obj.toString()).optJSONObject("data").toString(), User.class);
								mf.write("uid", MyApp.user.uid);
								MyApp.username = MyApp.user.username;
								mf.write("username", MyApp.user.username);
								initViews();
								getPoint(MyApp.user.uid);
							} else {
								MyToast.show(BindActivity.this, "用户异常，请用自己设备登陆", 0);
							}
						}

					} else if ("uhad".equals(statue)) { // 帐号被其他账号绑定
						MyToast.show(BindActivity.this, "请用其他账号绑定", 1);
						setState(0);
						if (platform != null) {
							platform.removeAccount();
						}
					} else {
						MyToast.show(BindActivity.this, "参数错误", 0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Hides the dialog on every reply; point requests started above hide it again
					// in their own callbacks.
					hideLoadingDialog();
				}
			}
		}
	};
	public static final int BIND_LOGIN = 0x107;
	public static final int UNBIND_LOGIN = 0x108;

	/**
	 * Builds the common encrypted parameters, including the device id; uid is left out when null.
	 */
	Map<String, String> getParam(String uid) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			map.put("devid", Des.encryptDES(PhoneUtil.getPhoneId(this), "YOUR_DES_KEY"));
			if (uid != null) {
				map.put("uid", Des.encryptDES(uid, "YOUR_DES_KEY"));
			}
			map.put("devtype", "1");
			map.put("apptype", Des.encryptDES("GK", "YOUR_DES_KEY"));
			map.put("appid", Des.encryptDES("12", "YOUR_DES_KEY"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Replaces MyApp.user from the server's data object, saves uid and username to preferences,
	 * then loads point info.
	 */
	void getUserInfo(String uid) {
		request("http://api.reader.example/kefu/apituser/userinfo", getParam(uid), new com.allen.utils.UIHandler() {
			@Override
			public void onSuccess(JSONObject obj) {
				MyApp.user = GsonUtils.getModelfromJson(obj.optJSONObject("data").toString(), User.class);
				mf.write("uid", MyApp.user.uid);
				MyApp.username = MyApp.user.username;
				mf.write("username", MyApp.user.username);
				getPoint(MyApp.user.uid);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0 returning result 0 switches type to "5"; setState then only records it in
		// MyApp.binds, since no button matches that code.
		if (requestCode == 0 && resultCode == 0) {
			type = "5";
		}
	}

	/**
	 * Claims the bind reward for the current type and needs MyApp.appModel for uid and mid. It
	 * stores the new point total and shows PointDialog unless todaypoint is "1".
	 */
	void submitCent() {
		if (MyApp.appModel != null) {

			PointSDKManager.getPointSDKManager(getApplicationContext()).getBindCent(MyApp.appModel.uid, MyApp.appModel.mid, type,
					new UIHandler<BindModel>() {

						@Override
						public void onSuccess(BindModel model) {
							hideLoadingDialog();
							MyApp.points = model.upoint;
							if (MyApp.appModel != null && MyApp.appModel.todaypoint.equals("1"))
								return;
							PointDialog dialog = new PointDialog(BindActivity.this.context);
							dialog.show();
						}

						@Override
						public void onError(Exception error) {
							hideLoadingDialog();
						}
					});
		}
	}

	/**
	 * State 1 records the type as bound, and state 0 as unbound, resetting the button label to a
	 * fixed +50 text. For example, with type "3" and state 0, binds becomes {3:false} and the Sina
	 * button shows unbound. A non-numeric type throws NumberFormatException.
	 */
	void setState(int state) {// 显示是否可以领取积分
		int i = Integer.parseInt(type);
		if (state == 1) {
			MyApp.binds.put(i, true);
		} else if (state == 0) {
			MyApp.binds.put(i, false);
		}
		switch (i) {
		case 1:
			tb_tencent.setState(state);
			if (state == 0) {
				tb_tencent.setText("+50积分");
			}
			break;
		case 2:
			tb_douban.setState(state);
			if (state == 0) {
				tb_douban.setText("+50积分");
			}
			break;
		case 3:
			tb_sina.setState(state);
			if (state == 0) {
				tb_sina.setText("+50积分");
			}
			break;
		case 4:
			tb_qq.setState(state);
			if (state == 0) {
				tb_qq.setText("+50积分");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches daily info, stores it as MyApp.appModel with the point total, and shows PointDialog
	 * unless todaypoint is "1".
	 */
	void getPoint(String uid) {
		PointSDKManager.getPointSDKManager(context).getdayInfo("12", "2", uid, "2",
				new UIHandler<AppOpenModel>() {

					@Override
					public void onSuccess(AppOpenModel model) {
						MyApp.appModel = model;
						MyApp.points = model.upoint;
						hideLoadingDialog();
						if (MyApp.appModel != null && MyApp.appModel.todaypoint.equals("1"))
							return;
						PointDialog dialog = new PointDialog(BindActivity.this.context);
						dialog.show();
					}

					@Override
					public void onError(Exception error) {
						hideLoadingDialog();
					}
				});
	}

	/**
	 * Makes sure MyApp.appModel exists before submitCent, fetching day info first when it is null,
	 * because submitCent does nothing without it.
	 */
	void getPoint2(String uid) {
		if (MyApp.appModel != null) {
			submitCent();
		} else {
			PointSDKManager.getPointSDKManager(getApplicationContext()).getdayInfo("12", "2", uid, "2",
					new UIHandler<AppOpenModel>() {

						@Override
						public void onSuccess(AppOpenModel model) {
							MyApp.appModel = model;
							MyApp.points = model.upoint;
							submitCent();
						}

						@Override
						public void onError(Exception error) {
							hideLoadingDialog();
						}
					});
		}
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		String name = plat.getName();
		String nickname = "";
		String tel = "";
		String age = "";
		String sex = "";
		String face = "";
		String account = "";
		// The platform's own user id, stored as the bind uuid and saved below for unbind.
		String uid = plat.getDb().getUserId();
		if (name.equals(QZone.NAME)) {
			nickname = (String) res.get("nickname");
			sex = (String) res.get("gender");
			face = (String) res.get("figureurl_qq_2");
			account = uid + "@qq";
		} else if (name.equals(SinaWeibo.NAME)) {
			nickname = (String) res.get("name");
			sex = (String) res.get("gender");
			face = (String) res.get("profile_image_url");
			account = uid + "@sinaweibo";
		} else if (name.equals(TencentWeibo.NAME)) {
			nickname = (String) res.get("name");
			// String.valueOf turns a non-string value into text, and turns a missing one into
			// "null".
			sex = String.valueOf(res.get("sex"));
			face = (String) res.get("head");
			account = uid + "@tencentweibo";
		} else if (name.equals(Douban.NAME)) {
			nickname = (String) res.get("name");
			face = (String) res.get("avatar");
			account = uid + "@douban";
		}
		Map<String, String> params = new HashMap<String, String>();
		try {
			params.put("uuid", Des.encryptDES(uid, "YOUR_DES_KEY"));
			params.put("type", Des.encryptDES(type, "YOUR_DES_KEY"));
			params.put("apptype", Des.encryptDES("GK", "YOUR_DES_KEY"));
			params.put("appid", Des.encryptDES("12", "YOUR_DES_KEY"));
			params.put("devtype", "1");
			// The reader uid is sent only when the user already has one.
			if (!TextUtils.isEmpty(MyApp.user.uid))
				params.put("uid", Des.encryptDES(MyApp.user.uid, "YOUR_DES_KEY"));
			params.put("necheng", nickname);
			params.put("tel", tel);
			params.put("age", age);
			params.put("sex", sex);
			params.put("face", face);
			params.put("devid", Des.encryptDES(PhoneUtil.getPhoneId(this), "YOUR_DES_KEY"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Saves the platform user id under the type key, which unbind reads back later.
		mf.write(type, uid);
		ThreadPoolUtil.executor(new BindLoginThread(this, BIND_LOGIN, hand,
				"http://api.reader.example/kefu/apituser/bding", params));
		// arg1 1 marks success; handler acts only on failure and cancel, since success is handled
		// through hand.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		handler.sendMessage(msg);
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		t.printStackTrace();
		// arg1 2 marks failure, and posting to handler moves the UI reset onto the main thread.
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
	 * Created with the activity, so it runs on the main thread. On failure (2) or cancel (3) it
	 * reverts the current type's toggle and hides the dialog.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Platform plat = (Platform) msg.obj;
			actionToString(msg.arg2);
			switch (msg.arg1) {
			case 2: // 失败
			case 3: // 取消
				setState(0);
				hideLoadingDialog();
				break;
			}
		}
	};

	/**
	 * Maps ShareSDK action codes to names and returns "UNKNOWN" for any other code.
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so only btn_go leaves this screen.
		return keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyDown(keyCode, event);
	}

	/**
	 * Ties a toggle to one platform code. Any state change, in either direction, starts
	 * authorization for that code.
	 */
	private class Toggle implements MyButton.OnStateChangeListener {
		int type = 0;

		public Toggle(int type) {
			this.type = type;
		}

		@Override
		public void onBind(View view, int state) {
			showLogin(type);
		}

	}

	@Override
	protected void onDestroy() {
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(MyBroadCast);
		super.onDestroy();
	}
}
