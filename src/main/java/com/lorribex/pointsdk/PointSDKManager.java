/*
 * Process-wide client for the points service. A single instance, created lazily from the first
 * Context passed in, owns one Volley request queue. Each public call DES-encrypts and URL-encodes
 * its parameters, formats them into a Constants template, and queues a JSON GET request. Calls
 * that parse a model check the "stats" field. If it is "true" they map fields into the model and
 * call onSuccess. They call onFail when stats is missing or any other value, and onError on
 * network errors or exceptions. initBindCent, submitCent and pointBuy pass the raw JSONObject to
 * onSuccess with no stats check.
 */
package com.lorribex.pointsdk;

import android.content.Context;
import com.allen.utils.MyLogUtil;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.epub.runbao.des.Des;
import com.lorribex.pointsdk.model.AppOpenModel;
import com.lorribex.pointsdk.model.BindModel;
import com.lorribex.pointsdk.model.DayModel;
import com.lorribex.pointsdk.model.OrderModel;
import com.lorribex.pointsdk.model.SharedModel;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功德SDK管理类
 */
public class PointSDKManager {

	private final String TAG = "PointSDKManager";

	/**
	 * volatile, so the double-checked locking in getPointSDKManager publishes a fully constructed
	 * instance to other threads.
	 */
	private static volatile PointSDKManager sdk;
	private static final Object lock = new Object();
	private RequestQueue request;
	private Context context;

	private PointSDKManager(Context con) {
		context = con;
		request = Volley.newRequestQueue(con);
	}

	/**
	 * 获取SDK管理者
	 */
	public static PointSDKManager getPointSDKManager(Context con) {

		// The outer check skips locking once the instance exists. The inner check under the lock
		// stops two threads that both saw null from each creating a queue. Context arguments
		// passed after the first are ignored.
		if (sdk == null) {
			synchronized (lock) {
				if (sdk == null) {
					sdk = new PointSDKManager(con);
				}
			}
		}
		return sdk;
	}

	/**
	 * 打开应用
	 */
	public void openApp(String mid, String mtid, String uid, String utid,
			final UIHandler<AppOpenModel> handler) {

		// The array fills the template's placeholders one to one, so the encrypted uid becomes the
		// first query value and mid the fourth.
		String url = encryptParams(Constants.URL_OPENAPP, new String[] { uid,
				utid, mtid, mid });
		MyLogUtil.i(TAG, "--url-openApp>>" + url);
		JsonObjectRequest jor = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject arg0) {
						try {
							// optString returns an empty string when the key is missing, so an
							// absent stats takes the onFail branch, the same as any value other
							// than "true".
							String stats = arg0.optString("stats");
							if (!TextUtils.isEmpty(stats)) {
								if (stats.equals("true")) {
									AppOpenModel aom = new AppOpenModel();
									// optInt yields 0 and optString yields an empty string for
									// missing fields, so a partial response still produces a model
									// rather than an error.
									aom.changepoints = arg0.optInt("changepoints");
									aom.continueday = arg0.optString("continueday");
									aom.log = arg0.optString("log");
									aom.mid = arg0.optString("mid");
									aom.mname = arg0.optString("mname");
									aom.mpoints = arg0.optInt("mpoints");
									aom.omfrom = arg0.optString("omfrom");
									aom.omid = arg0.optString("omid");
									aom.oufrom = arg0.optString("oufrom");
									aom.ouid = arg0.optString("ouid");
									aom.uid = arg0.optString("uid");
									aom.umoney = arg0.optString("umoney");
									aom.unchange = arg0.optInt("unchange");
									aom.upoint = arg0.optInt("upoint");
									handler.onSuccess(aom);
								} else {
									handler.onFail();
								}
							} else {
								handler.onFail();
							}
						} catch (Exception e) {
							handler.onError(e);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// VolleyError is an Exception, so network failures, timeouts and HTTP
						// error responses reach the same onError as parse failures.
						handler.onError(arg0);
					}
				});
		// The request runs asynchronously, and this method returns before any handler callback
		// fires.
		request.add(jor);
		request.start();

	}

	/**
	 * 获得分享功德
	 */
	public void getShared(String uid, String mid,
			final UIHandler<SharedModel> handler) {

		// Two values fill the template in order: uid for %1$s, mid for %2$s.
		String url = encryptParams(Constants.URL_SHARE, new String[] { uid, mid });
		MyLogUtil.i(TAG, "--url-getShared>>" + url);
		JsonObjectRequest jor = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject arg0) {
						try {
							String stats = arg0.optString("stats");
							if (!TextUtils.isEmpty(stats)) {
								if (stats.equals("true")) {
									SharedModel sm = new SharedModel();

									sm.changepoints = arg0.optInt("changepoints");
									sm.log = arg0.optString("log");
									sm.mid = arg0.optString("mid");
									sm.uid = arg0.optString("uid");
									sm.upoint = arg0.optInt("upoint");
									handler.onSuccess(sm);
								} else {
									handler.onFail();
								}
							} else {
								handler.onFail();
							}
						} catch (Exception e) {
							handler.onError(e);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						handler.onError(arg0);

					}
				});
		request.add(jor);
		request.start();
	}

	/**
	 * 商城抵扣回调
	 */
	public void getShopping(String uid, String mid, String order, String cash,
			final UIHandler<OrderModel> handler) {

		// order and cash fill %3$s and %4$s. cash is sent as the caller formatted it, after
		// encryption.
		String url = encryptParams(Constants.URL_BUY, new String[] { uid, mid,
				order, cash });
		MyLogUtil.i(TAG, "--url-getShopping>>" + url);
		JsonObjectRequest jor = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject arg0) {
						try {
							String stats = arg0.optString("stats");
							if (!TextUtils.isEmpty(stats)) {
								if (stats.equals("true")) {
									OrderModel om = new OrderModel();
									om.changepoints = arg0.optInt("changepoints");
									om.log = arg0.optString("log");
									om.mid = arg0.optString("mid");
									om.uid = arg0.optString("uid");
									om.upoint = arg0.optInt("upoint");
									handler.onSuccess(om);
								} else {
									handler.onFail();
								}
							} else {
								handler.onFail();
							}
						} catch (Exception e) {
							handler.onError(e);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						handler.onError(arg0);

					}
				});
		request.add(jor);
		request.start();
	}

	/**
	 * 三方登录后绑定奖励获取功德
	 */
	public void getBindCent(String uid, String mid, String bindType,
			final UIHandler<BindModel> handler) {

		// bindType fills the third placeholder, after uid and mid.
		String url = encryptParams(Constants.URL_BIND, new String[] { uid, mid,
				bindType });
		MyLogUtil.i(TAG, "--url-getBindCent>>" + url);
		JsonObjectRequest jor = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject arg0) {
						try {
							String stats = arg0.optString("stats");
							if (!TextUtils.isEmpty(stats)) {
								if (stats.equals("true")) {
									BindModel bm = new BindModel();

									bm.changepoints = arg0.optInt("changepoints");
									bm.log = arg0.optString("log");
									bm.mid = arg0.optString("mid");
									bm.uid = arg0.optString("uid");
									bm.upoint = arg0.optInt("upoint");
									handler.onSuccess(bm);
								} else {
									handler.onFail();
								}
							} else {
								handler.onFail();
							}
						} catch (Exception e) {
							handler.onError(e);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						handler.onError(arg0);

					}
				});
		request.add(jor);
		request.start();
	}

	/**
	 * 初始化获得功德
	 */
	public void initBindCent(final UIHandler<JSONObject> handler) {

		MyLogUtil.i(TAG, "--url-initBindCent>>" + Constants.URL_INIT);
		// Nothing is encrypted here; the template URL is requested unchanged.
		JsonObjectRequest jor = new JsonObjectRequest(Constants.URL_INIT,
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject arg0) {
							// The raw response is handed on without a stats check, so the handler
							// must inspect it to tell success from failure.
							handler.onSuccess(arg0);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						handler.onError(arg0);

					}
				});
		request.add(jor);
		request.start();
	}

	/**
	 * 提交功德
	 */
	public void submitCent(String uid, String mid, int point,
			final UIHandler<JSONObject> handler) {

		// point is turned into its decimal string before encryption; for example, 15 becomes "15".
		String url = encryptParams(Constants.URL_SUBMIT, new String[] { uid, mid,
				point + "" });
		MyLogUtil.i(TAG, "--url-submitCent>>" + url);
		JsonObjectRequest jor = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject arg0) {
						handler.onSuccess(arg0);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						handler.onError(arg0);

					}
				});
		request.add(jor);
		request.start();

	}

	/**
	 * 功德币购书
	 */
	public void pointBuy(String uid, String mid, String year, String mounth,
			String kanname, String kanhao, String devid, String username,
			final UIHandler<JSONObject> handler) {

		// Eight values fill %1$s to %8$s in the order listed, after the same encrypt-then-encode
		// steps as the other calls.
		String url = encryptParams2(Constants.URL_POINT, new String[] { uid, mid,
				year, mounth, kanname, kanhao, devid, username });
		MyLogUtil.i(TAG, "--url-pointBuy>>" + url);
		JsonObjectRequest jor = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject arg0) {
						handler.onSuccess(arg0);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						handler.onError(arg0);

					}
				});
		request.add(jor);
		request.start();
	}

	/**
	 * 获取每日功德信息
	 */
	public void getdayInfo(String mid, String mtid, String uid, String utid,
			final UIHandler<AppOpenModel> handler) {

		String url = encryptParams(Constants.URL_INFODAY, new String[] { uid,
				utid, mtid, mid });
		MyLogUtil.i(TAG, "--url-getdayInfo>>" + url);
		JsonObjectRequest jor = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject arg0) {
						try {
							String stats = arg0.optString("stats");
							if (!TextUtils.isEmpty(stats)) {
								if (stats.equals("true")) {
									AppOpenModel aom = new AppOpenModel();
									aom.changepoints = arg0.optInt("changepoints");
									aom.continueday = arg0.optString("continueday");
									aom.log = arg0.optString("log");
									aom.mid = arg0.optString("mid");
									aom.mname = arg0.optString("mname");
									aom.mpoints = arg0.optInt("mpoints");
									aom.omfrom = arg0.optString("omfrom");
									aom.omid = arg0.optString("omid");
									aom.oufrom = arg0.optString("oufrom");
									aom.ouid = arg0.optString("ouid");
									aom.uid = arg0.optString("uid");
									aom.umoney = arg0.optString("umoney");
									aom.unchange = arg0.optInt("unchange");
									aom.upoint = arg0.optInt("upoint");
									// Unlike the opt calls, getString throws when todaypoint is
									// missing, which sends the whole response to onError instead
									// of onSuccess.
									aom.todaypoint = arg0.getString("todaypoint");
									// daylist is optional. When it is absent, no DayModel is added
									// to aom.days.
									JSONArray array = arg0.optJSONArray("daylist");
									if(array != null){
										for (int i = 0; i < array.length(); i++) {
											JSONObject jobj = array.optJSONObject(i);
											DayModel dm = new DayModel();
											dm.daydesc = jobj.optString("daydesc");
											dm.daynum = jobj.optString("daynum");
											dm.daypoint = jobj.optString("daypoint");
											aom.days.add(dm);
										}
									}
									
									// Banner fields are set only when a banner object is present;
									// otherwise the model keeps its initial values.
									JSONObject jobj = arg0.optJSONObject("banner");
									if(jobj != null){
										aom.bannerstate = jobj.optBoolean("bannerstate");
										aom.clickurl = jobj.optString("clickurl");
										aom.imageurl = jobj.optString("imageurl");
									}
									
									handler.onSuccess(aom);
								} else {
									handler.onFail();
								}
							} else {
								handler.onFail();
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.onError(e);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						arg0.printStackTrace();
						handler.onError(arg0);

					}
				});
		request.add(jor);
		request.start();

	}

	/**
	 * 上传功德
	 */
	public void uploadCent(String uid, String mid,
			final UIHandler<BindModel> handler) {

		// URL_submit expects mid first, so the array is {mid, uid}, the reverse of the other
		// calls.
		String url = encryptParams(Constants.URL_submit, new String[] { mid, uid });
		MyLogUtil.i(TAG, "--url-uploadCent>>" + url);
		JsonObjectRequest jor = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject arg0) {
						try {
							String stats = arg0.optString("stats");
							if (!TextUtils.isEmpty(stats)) {
								if (stats.equals("true")) {
									BindModel bm = new BindModel();

									bm.changepoints = arg0.optInt("changepoints");
									bm.log = arg0.optString("log");
									bm.mid = arg0.optString("mid");
									bm.uid = arg0.optString("uid");
									bm.upoint = arg0.optInt("upoint");
									handler.onSuccess(bm);
								} else {
									handler.onFail();
								}
							} else {
								handler.onFail();
							}
						} catch (Exception e) {
							handler.onError(e);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						handler.onError(arg0);

					}
				});
		request.add(jor);
		request.start();
	}

	/**
	 * 对参数加密，统一使用DES
	 */
	private String encryptParams(String url, String[] params) {
		// Each element is replaced in place in the caller's array, first by its DES ciphertext and
		// then by its URL-encoded form, so characters not allowed in a query value are escaped.
		for (int i = 0; i < params.length; i++) {
			try {
				params[i] = Des.encryptDES(params[i], "YOUR_DES_KEY");
				params[i] = URLEncoder.encode(params[i]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The String[] becomes the varargs array, so element i fills placeholder %(i+1)$s. Extra
		// elements are ignored, and a missing one throws MissingFormatArgumentException.
		return String.format(url, params);
	}

	/**
	 * 参数加密通用方法
	 */
	private String encryptParams2(String url, String[] params) {
		// Does the same per-element encryption and encoding as encryptParams, mutating the passed
		// array the same way.
		for (int i = 0; i < params.length; i++) {
			try {
				params[i] = Des.encryptDES(params[i], "YOUR_DES_KEY");
				params[i] = URLEncoder.encode(params[i]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return String.format(url, params);
	}

}
