/*
 * Shows the user's points and three ways to earn more. The points text is always drawn from the
 * shared MyApp.points, which loadPoints refreshes asynchronously. A tap on the first row either
 * asks the user to log in, or reloads the points and then offers the daily sign-in dialog.
 * layoutId lets a subclass reuse all of this with a different layout.
 */
package com.lorribex.gdxq.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.allen.view.PointDialog;
import com.allen.view.TitleBar;
import com.lorribex.adapter.PointWallAdapter;
import com.lorribex.global.MyApp;
import com.lorribex.pointsdk.PointSDKManager;
import com.lorribex.pointsdk.UIHandler;
import com.lorribex.pointsdk.model.AppOpenModel;

/**
 * 我的积分：当前积分和赚积分的途径（每日签到、绑定账号、下载应用）
 */
public class MyCentActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * onItemClick matches rows by position: 0 is sign-in, 1 is account binding and 2 is app
	 * downloads, so reordering this array requires changing the switch too.
	 */
	static final String[] WAYS = { "每日签到领积分", "绑定账号送积分", "下载应用送积分" };
	private TextView tv_cent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout comes from layoutId so subclasses can swap it, but it must still contain
		// tv_cent and listview.
		setContentView(layoutId());
		TitleBar titlebar = new TitleBar(this, true, false, false);
		titlebar.init(this);
		titlebar.setTitle("积分");
		tv_cent = (TextView) findViewById(R.id.tv_cent);
		ListView list = (ListView) findViewById(R.id.listview);
		list.setAdapter(new PointWallAdapter(this, WAYS));
		list.setOnItemClickListener(this);
		// Without a uid nothing is loaded, and whatever MyApp.points already holds is shown.
		if (!TextUtils.isEmpty(MyApp.user.uid)) {
			loadPoints(false);
		}
	}

	protected int layoutId() {
		return R.layout.mycent;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The text is redrawn on every return, so points changed while this screen was hidden show
		// up without a reload.
		showPoints();
	}

	void showPoints() {
		tv_cent.setText("我的积分：" + MyApp.points);
	}

	/**
	 * 取每日积分信息（积分总数、今天是否已签到），signIn 时再弹出签到框
	 */
	void loadPoints(final boolean signIn) {
		// The request is asynchronous. Results are written to the shared MyApp fields first, so
		// every screen that reads them later sees the new total.
		PointSDKManager.getPointSDKManager(getApplicationContext()).getdayInfo("12", "2", MyApp.user.uid, "2",
				new UIHandler<AppOpenModel>() {
					@Override
					public void onSuccess(AppOpenModel model) {
						MyApp.appModel = model;
						MyApp.points = model.upoint;
						// Every outcome hides the loading dialog, which the first row shows before
						// calling; the load started in onCreate shows no dialog.
						hideLoadingDialog();
						showPoints();
						if (!signIn) {
							return;
						}
						// A todaypoint of "1" gets the already-claimed toast; any other value
						// opens the sign-in dialog.
						if (model.todaypoint.equals("1")) {
							tu.showDefultToast("今天的积分已经领取");
						} else {
							PointDialog dialog = new PointDialog(context);
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface d) {
									// Redraws after the dialog closes, so the screen shows
									// MyApp.points as it stands at that moment.
									showPoints();
								}
							});
							dialog.show();
						}
					}

					@Override
					public void onFail() {
						hideLoadingDialog();
					}

					@Override
					public void onError(Exception error) {
						hideLoadingDialog();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case 0:
			if (TextUtils.isEmpty(MyApp.user.uid)) {
				MyApp.AlertLogin(this);
			} else {
				showLoadingDialog();
				loadPoints(true);
			}
			break;
		case 1:
			startActivity(new Intent(this, BindActivity.class));
			break;
		case 2:
			startActivity(new Intent(this, GridItemActivity.class));
			break;
		}
	}
}
