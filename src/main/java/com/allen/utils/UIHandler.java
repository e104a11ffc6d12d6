package com.allen.utils;

import org.json.JSONObject;

/**
 * 网络请求回调接口
 *
 */
public abstract class UIHandler {
	/**
	 * 请求成功回调
	 * @param json 返回的json数据
	 */
	public abstract void onSuccess(JSONObject json);
	
	/**
	 * 请求失败回调
	 */
	public void onFail(){};
	
	/**
	 * 请求错误回调
	 */
	public void onError(){};

}
