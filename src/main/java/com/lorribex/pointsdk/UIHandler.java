/*
 * Callback base for PointSDKManager requests: onSuccess must be implemented, while onError and
 * onFail do nothing unless overridden.
 */
package com.lorribex.pointsdk;

/**
 * UI处理接口
 */
public abstract class UIHandler<T> {
	public abstract void onSuccess(T t);

	public void onError(Exception e) {
		return;
	}

	public void onFail() {
		return;
	}
}
