/*
 * Shows a custom toast with a message and a success or failure icon, using one static view and one
 * static Toast for all calls. The first call inflates the layout with the given context and builds
 * the Toast. Later calls only change the text and icon and show the same Toast again.
 */
package com.allen.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorribex.gdxq.activity.R;

public class MyToast {

	private static Toast mToast; // 提示框
	private static View mView; // 提示框的视图
	private static ImageView iv;
	private static TextView tv;

	/**
	 * 成功
	 */
	public static final int TOAST_SUCCESS = 1;
	/** 失败 */
	public static final int TOAST_FAILD = 0;

	/**
	 * 显示消息提示框
	 * 
	 * @param message
	 *            显示内容
	 * @param type
	 *            提示类型（成功或失败）
	 */
	public static void show(Context context, String message, int type) {

		if (mView == null) { // 为空表示第一次调用，则初始化View，Toast
			mView = LayoutInflater.from(context).inflate(R.layout.toastview,
					null);
		}
		tv = (TextView) mView.findViewById(R.id.toast_tv); // 获取提示框中的TextView
		iv = (ImageView) mView.findViewById(R.id.iv_indicator); // 获取提示框中的ImageView
		if (mToast == null) {
			mToast = new Toast(context);
			mToast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 80); // 设置该Toast出现的位置
			mToast.setDuration(Toast.LENGTH_SHORT); // 设置Toast显示时间
			mToast.setView(mView); // 把已经加载出文本信息的视图设置给当前的Toast
			mToast.show();
		}
		// A null or empty message is replaced by a fixed placeholder text.
		tv.setText(TextUtils.isEmpty(message) ? "还在开发中..." : message);
		// A type other than the two constants keeps the icon from the previous call.
		if (type == TOAST_FAILD) {
			iv.setImageResource(R.drawable.toast_sad);
		} else if (type == TOAST_SUCCESS) {
			iv.setImageResource(R.drawable.toast_smile);
		}
		
		mToast.show(); // 显示该Toast
	}

}
