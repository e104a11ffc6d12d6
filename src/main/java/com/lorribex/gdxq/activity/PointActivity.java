/*
 * The same points screen as MyCentActivity, drawn with the mypoint layout.
 */
package com.lorribex.gdxq.activity;

/**
 * 订阅页的“赚积分”：与我的积分相同的积分和赚积分途径
 */
public class PointActivity extends MyCentActivity {

	@Override
	protected int layoutId() {
		return R.layout.mypoint;
	}
}
