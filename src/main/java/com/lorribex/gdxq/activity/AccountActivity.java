/*
 * Shows the account screen. It labels the user from the global MyApp state and may pop a points
 * dialog when started with a true "flag" extra. Button taps go to binding, to login, or to a
 * logout that clears third-party sessions and saved credentials before it opens the login screen.
 */
package com.lorribex.gdxq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.allen.view.PointDialog;
import com.allen.view.TitleBar;
import com.lorribex.global.MyApp;

public class AccountActivity extends BaseActivity {
	private TitleBar titlebar;
	private TextView tv_id,user;
	Button btn_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);
		init();
	}

	private void init() {
		titlebar = new TitleBar(this, true, false, true);
		titlebar.init(this);
		titlebar.setIcon(R.drawable.account_icon);
		titlebar.setTitle("账户");
		
		tv_id = (TextView) findViewById(R.id.account_id);
		user=(TextView) findViewById(R.id.account_user);
		btn_login = (Button) findViewById(R.id.btn_login);
		
		
		// A stored username wins. Otherwise the first third-party login's nickname is shown and
		// the button becomes logout. With neither, a not-logged-in label is shown.
		if (!TextUtils.isEmpty(MyApp.username))
			user.setText(MyApp.username);
		else if (MyApp.user != null&&MyApp.user.threeLogin!=null&&MyApp.user.threeLogin.size()>0) {
			user.setText("已登录:"+MyApp.user.threeLogin.get(0).necheng);
			btn_login.setText("注销");
		} else 
			user.setText("未登陆");
		
		tv_id.setText("客服支持号：" + (MyApp.user == null ? "" : MyApp.user.uid));
		
		boolean flag = getIntent().getBooleanExtra("flag", false);
		// When the day's point is already "1", the method returns here, so the login-label check
		// below does not run. A null appModel counts as not taken and shows the dialog.
		if (flag) {
			if (MyApp.appModel != null
					&& MyApp.appModel.todaypoint.equals("1")) {
				return;
			} else {
				PointDialog dialog = new PointDialog(context);
				dialog.show();
			}
		}
		
		// A missing user or an empty uid forces the button back to a login label, overriding the
		// logout text set above.
		if(MyApp.user==null||TextUtils.isEmpty(MyApp.user.uid)){
			btn_login.setText("登陆");
		}
	}

	public void accountClick(View view) {

		if(view.getId()==R.id.btn_bind){
			startActivity(new Intent(this, BindActivity.class));
		}else if (view.getId()==R.id.btn_login) {
			if(MyApp.user==null||TextUtils.isEmpty(MyApp.user.uid)){
				startActivity(new Intent(this, BindLoginActivity.class));
				finish();
				return;
			}else {
				// On logout, ShareSDK is initialised before the QZone, Sina Weibo, Tencent Weibo
				// and Douban accounts are removed. Then the app-wide fields and the stored
				// username and uid are reset, so later screens see no session.
				ShareSDK.initSDK(AccountActivity.this);
				ShareSDK.getPlatform(AccountActivity.this, QZone.NAME).removeAccount();
				ShareSDK.getPlatform(AccountActivity.this, SinaWeibo.NAME).removeAccount();
				ShareSDK.getPlatform(AccountActivity.this, TencentWeibo.NAME).removeAccount();
				ShareSDK.getPlatform(AccountActivity.this, Douban.NAME).removeAccount();
				MyApp.username=null;
				MyApp.appModel=null;
				MyApp.user.clear();
				MyApp.binds.clear();
				MyApp.points=0;
				mf.write("username", "");
				mf.write("uid","");
				startActivity(new Intent(this, BindLoginActivity.class));
			}
		}
		// The bind path and the logout path both reach this finish; the login path finishes
		// earlier and returns.
		finish();
	}
}
