/*
 * Registers a new account. onClick checks the form, register encrypts the fields and posts them on
 * a pool thread, and handleMessage reads the JSON reply. On success the user is saved to MyApp,
 * then getPoint loads the daily points, opens the account screen and finishes this one.
 */
package com.lorribex.gdxq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.allen.utils.GsonUtils;
import com.allen.utils.Utils;
import com.allen.view.TitleBar;
import com.epub.runbao.des.Des;
import com.lorribex.global.MyApp;
import com.lorribex.mr.data.Constants;
import com.lorribex.mr.data.User;
import com.lorribex.pointsdk.PointSDKManager;
import com.lorribex.pointsdk.UIHandler;
import com.lorribex.pointsdk.model.AppOpenModel;
import com.lorribex.reader.thread.BindLoginThread;
import com.teltetra.util.PhoneUtil;
import com.teltetra.util.ThreadPoolUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册：成功后和登陆一样保存用户、取每日积分并进入账户页
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	static final int REGISTER = 257;
	private EditText UserName, UserPassWord, UserPassWordAgain;

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == REGISTER) {
			try {
				JSONObject obj = new JSONObject(msg.obj.toString());
				JSONObject data = obj.optJSONObject("data");
				// Success needs both the outer status and data.status to be "ok"; for example,
				// {"status":"ok","data":{"status":"fail"}} counts as a failure. A reply with no
				// outer status makes getValue throw, and the exception is caught below.
				if ("ok".equals(Utils.getValue("status", obj)) && data != null
						&& "ok".equals(data.optString("status"))) {
					Toast.makeText(this, "注册成功！", Toast.LENGTH_LONG).show();
					// The data object is parsed as a User, so its keys must match User's fields;
					// uid and username are used next.
					MyApp.user = GsonUtils.getModelfromJson(data.toString(), User.class);
					mf.write("uid", MyApp.user.uid);
					MyApp.username = MyApp.user.username;
					mf.write("username", MyApp.user.username);
					// 加载框留到 getPoint 结束
					getPoint(MyApp.user.uid);
					// Returning true skips the base class's handling of this message.
					return true;
				}
				// Reached when either status is not ok; the exception path below shows no toast.
				Toast.makeText(this, "注册失败！", Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return super.handleMessage(msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		TitleBar titlebar = new TitleBar(this, true, false, true);
		titlebar.init(this);
		titlebar.setTitle("注册");
		titlebar.setIcon(R.drawable.account_icon);
		UserName = (EditText) findViewById(R.id.account_user);
		UserPassWord = (EditText) findViewById(R.id.account_pwd);
		UserPassWordAgain = (EditText) findViewById(R.id.account_pwd_again);
		findViewById(R.id.btn_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String name = UserName.getText().toString();
		String pwd = UserPassWord.getText().toString();
		// Checks run in order (empty name, empty password, mismatched passwords), and only the
		// first failure is reported. Text made only of spaces counts as filled in.
		if (name.equals("")) {
			Toast.makeText(this, "用户名为空", Toast.LENGTH_SHORT).show();
		} else if (pwd.equals("")) {
			Toast.makeText(this, "密码为空", Toast.LENGTH_SHORT).show();
		} else if (!pwd.equals(UserPassWordAgain.getText().toString())) {
			Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
		} else {
			register(name, pwd);
		}
	}

	void register(String name, String pwd) {
		// On success, the loading dialog shown here is hidden by getPoint's callbacks.
		showLoadingDialog();
		Map<String, String> params = new HashMap<String, String>();
		// Every field except devtype is sent encrypted. If any encryption throws, the error is
		// printed and the request still goes out with the fields added so far.
		try {
			params.put("username", Des.encryptDES(name, "DES_KEY_"));
			params.put("password", Des.encryptDES(pwd, "DES_KEY_"));
			params.put("apptype", Des.encryptDES("GK", "DES_KEY_"));
			params.put("appid", Des.encryptDES("12", "DES_KEY_"));
			params.put("devtype", "1");
			params.put("devid", Des.encryptDES(PhoneUtil.getPhoneId(this), "DES_KEY_"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The reply comes back to baseHandler under REGISTER and is handled in handleMessage.
		ThreadPoolUtil.executor(new BindLoginThread(this, REGISTER, baseHandler, Constants.URL_reg, params));
	}

	/**
	 * 与 BindLoginActivity.getPoint 相同：取每日积分后进入账户页
	 */
	void getPoint(String uid) {
		// The day's model and points are stored in MyApp before this screen leaves, so the account
		// screen can read them.
		PointSDKManager.getPointSDKManager(getApplicationContext()).getdayInfo(
				"12", "2", uid, "2", new UIHandler<AppOpenModel>() {
					@Override
					public void onSuccess(AppOpenModel model) {
						MyApp.appModel = model;
						MyApp.points = model.upoint;
						hideLoadingDialog();
						Intent intent = new Intent(RegisterActivity.this, AccountActivity.class);
						intent.putExtra("flag", true);
						// AccountActivity receives flag set to true, and finish removes
						// registration from the back stack.
						startActivity(intent);
						finish();
					}

					@Override
					public void onError(Exception error) {
						hideLoadingDialog();
					}
				});
	}
}
