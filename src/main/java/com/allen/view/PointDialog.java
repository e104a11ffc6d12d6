/*
 * A non-cancelable dialog for a daily points check-in. onCreate binds the views and fills the grid
 * with one cell per entry in MyApp.appModel.days, or seven unfilled cells when there are none. It
 * also loads the banner through a shared Volley queue. Tapping the button shows a loading dialog
 * and calls PointSDKManager.uploadCent with appModel.uid and mid. Each of the success, fail and
 * error callbacks hides the loading dialog, shows a MyToast and dismisses this dialog. On success,
 * the returned upoint is stored in MyApp.points and today's claim is recorded.
 */
package com.allen.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allen.utils.ViewHolder;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.lorribex.gdxq.activity.R;
import com.lorribex.global.MyApp;
import com.lorribex.pointsdk.PointSDKManager;
import com.lorribex.pointsdk.UIHandler;
import com.lorribex.pointsdk.model.BindModel;
import com.lorribex.pointsdk.model.DayModel;
import com.loopj.android.image.VolleyImageCache;
import com.teltetra.util.ToastUtil;

public class PointDialog extends Dialog implements View.OnClickListener {
	GridView gv;
	TextView tv_info;
	Button btn;
	ImageView iv_banner;
	FrameLayout bottom;

	public PointDialog(Context context) {
		super(context, R.style.myDialogTheme);
		toast = new ToastUtil(context);
		// The loading dialog comes from ToastUtil, and each show and hide helper below checks it
		// for null.
		loading = toast.getMyProgressDialog2();
	}

	ToastUtil toast;
	Dialog loading;
	/**
	 * Static, so one Volley queue, built from the application context, is shared by every
	 * PointDialog.
	 */
	static RequestQueue rq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point_dialog);
		gv = (GridView) findViewById(R.id.gv);
		tv_info = (TextView) findViewById(R.id.tv);
		btn = (Button) findViewById(R.id.btn);
		iv_banner = (ImageView) findViewById(R.id.iv_banner);
		btn.setOnClickListener(this);
		bottom = (FrameLayout) findViewById(R.id.bottom);
		ViewTreeObserver obs = bottom.getViewTreeObserver();
		// On every layout the bottom area's height is set to 33% of its width; 600 px wide gives
		// 198 px. Its parent must be a LinearLayout, since LinearLayout params are set. Set only
		// when it differs: setting it asks for another layout, which would never end.
		obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				float width = bottom.getMeasuredWidth();
				if (bottom.getLayoutParams().height != (int) (width * 0.33))
					bottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (width * 0.33)));
			}
		});
		setCancelable(false);
		gv.setAdapter(new GvAdapter());

		if (rq == null)
			rq = Volley.newRequestQueue(getContext().getApplicationContext());
		// Each dialog gets a new ImageLoader on the shared queue. With 0 as both the default and
		// the error image id, the listener sets no image until a bitmap arrives.
		ImageLoader loader = new ImageLoader(rq, VolleyImageCache.getInstance(getContext()));
		// The banner is requested only when appModel and its imageurl are present.
		if (MyApp.appModel != null && !TextUtils.isEmpty(MyApp.appModel.imageurl)) {
			loader.get(MyApp.appModel.imageurl, ImageLoader.getImageListener(iv_banner, 0, 0));
		}
		iv_banner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The banner opens clickurl in whatever app handles ACTION_VIEW, and only when
				// bannerstate is true.
				if (MyApp.appModel.bannerstate) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(MyApp.appModel.clickurl);
					intent.setData(content_url);
					getContext().startActivity(intent);
				}
			}
		});

	}

	protected void showLoadingDialog() {
		if (loading != null) {
			loading.show();
		}
	}

	protected void showLoadingDialog(String msg) {
		if (loading != null) {
			// The loading layout must contain tv_loadingMsg; the message is set before the dialog
			// is shown.
			TextView tv = (TextView) loading.findViewById(R.id.tv_loadingMsg);
			tv.setText(msg);
			loading.show();
		}
	}

	protected void hideLoadingDialog() {
		if (loading != null) {
			// Dismisses only when showing, so each callback can call this without checking first.
			if (loading.isShowing()) {
				loading.dismiss();
			}
		}

	}

	@Override
	public void onClick(View v) {
		// The loading dialog stays up until one of the three callbacks below hides it.
		showLoadingDialog("玩命提交...");
		PointSDKManager sdk = PointSDKManager.getPointSDKManager(getContext().getApplicationContext());
		sdk.uploadCent(MyApp.appModel.uid, MyApp.appModel.mid, new UIHandler<BindModel>() {

			@Override
			public void onSuccess(BindModel response) {
				// upoint becomes the new global total, and todaypoint "1" records that today's
				// points are claimed.
				MyApp.points = response.upoint;
				MyApp.appModel.todaypoint = "1";
				hideLoadingDialog();
				// The amount shown comes from the day at index continueday - 1; for example,
				// continueday "3" reads days.get(2).daypoint. continueday must parse to a number
				// from 1 to days.size().
				MyToast.show(getContext(), "已经领取"
						+ MyApp.appModel.days.get(Integer.parseInt(MyApp.appModel.continueday) - 1).daypoint + "积分",
						MyToast.TOAST_SUCCESS);
				dismiss();
			}

			@Override
			public void onFail() {
				hideLoadingDialog();
				MyToast.show(getContext(), "领取失败", MyToast.TOAST_FAILD);
				dismiss();
			}

			@Override
			public void onError(Exception e) {
				hideLoadingDialog();
				MyToast.show(getContext(), "网络异常", MyToast.TOAST_FAILD);
				dismiss();
			}
		});
	}

	class GvAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Falls back to 7 cells when there is no day data; getView then leaves those cells as
			// inflated.
			return (MyApp.appModel != null && MyApp.appModel.days != null) ? MyApp.appModel.days.size() : 7;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.point_item, null);
			}

			TextView tv_point = ViewHolder.get(convertView, R.id.tv_point);
			TextView tv_date = ViewHolder.get(convertView, R.id.tv_date);
			ImageView iv = ViewHolder.get(convertView, R.id.iv);

			if (MyApp.appModel != null && MyApp.appModel.days != null) {
				DayModel dm = MyApp.appModel.days.get(position);
				tv_point.setText("+" + dm.daypoint);
				// The date label is the first three characters of daydesc, so daydesc needs at
				// least three characters.
				tv_date.setText(dm.daydesc.substring(0, 3));

				// 已连续签到的天数内显示标记
				int day = Integer.parseInt(MyApp.appModel.continueday);
				// The mark shows on each cell whose index is below continueday; for example, 3
				// marks positions 0, 1 and 2. Both branches set visibility, so a recycled cell
				// does not keep an old mark.
				if (day - 1 >= position) {
					iv.setVisibility(View.VISIBLE);
				} else {
					iv.setVisibility(View.INVISIBLE);
				}
			}

			return convertView;
		}

	}
}
