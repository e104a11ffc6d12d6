/*
 * Runs a magazine subscription screen. The user picks an issue from a dropdown popup, then either
 * buys a bundle of issues or redeems points. Every background thread reports back through one
 * Handler, keyed by message code. A purchase starts in buyActivityClick, which sets buyNum,
 * subject, body, price and payway; buyBook then posts a check. When BUY_BOOK_CHECK comes back, the
 * handler either submits an order to the pay server and passes the reply to AlipayUtil, or calls
 * PointSDKManager for a points purchase. All request builders read selectBook and buyNum, so the
 * issue list must be loaded before any purchase path runs.
 */
package com.lorribex.gdxq.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allen.view.MyToast;
import com.allen.view.TitleBar;
import com.epub.runbao.des.Des;
import com.lorribex.adapter.PopupDialogAdapterAllen;
import com.lorribex.global.MyApp;
import com.lorribex.mr.data.AllBookTabBean;
import com.lorribex.mr.data.BookInfo;
import com.lorribex.mr.data.BuyBookResultBean;
import com.lorribex.mr.data.MyPreference;
import com.lorribex.pointsdk.PointSDKManager;
import com.lorribex.pointsdk.UIHandler;
import com.lorribex.reader.thread.BooksThread;
import com.lorribex.reader.thread.BuyBookCheckThread;
import com.lorribex.reader.thread.BuyRecordThreadNew;
import com.lorribex.reader.thread.PayServerThread;
import com.teltetra.util.AlipayUtil;
import com.teltetra.util.PhoneUtil;
import com.teltetra.util.ThreadPoolUtil;
import com.teltetra.view.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BuyActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Handler case for a purchase result; any result other than "faild" starts BuyRecordThreadNew
	 * to fetch the purchased records.
	 */
	public static final int BUY_BOOK_RESULE = 257;
	public static final int BUY_BOOK_CHECK = 513;
	// DES 加密密钥
	private static final String DES_KEY = "DES_KEY_PLACEHOLDER";
	private LayoutInflater inflater;
	private View layout;
	private ListView qikan_buy_list;
	private TextView qikan_list;
	private LinearLayout sipnner_buy;
	private ImageView jiantou;
	private PopupWindow menu = null;
	/**
	 * Stays -1 until sipnner_buy has been laid out; after that it holds half of that view's
	 * measured width.
	 */
	private int popupWidth = -1;
	/**
	 * Issue whose year, month and kanhao go into every purchase request; null until the book list
	 * has arrived.
	 */
	private BookInfo selectBook = null;
	/**
	 * Issue count for the current order, sent as "num"; -1 until a buy button sets it.
	 */
	private int buyNum = -1;
	private List<BookInfo> books;
	private PopupDialogAdapterAllen adapter;
	private TitleBar titlebar;
	private BuyBookResultBean result = null;
	private ProgressDialog mProgress = null;
	/**
	 * subject, body and price are filled by a buy button; the alipay branch submits an order only
	 * when all three are non-null.
	 */
	private String subject = null;
	private String body = null;
	private String price = null;
	public static final int MAIN1_ACTIVIT = 8196;
	public static final int SHUJIA_ACTIVITY = 8195;
	/**
	 * Intent extra naming the launching screen; any value other than MAIN1_ACTIVIT or
	 * SHUJIA_ACTIVITY leaves books unloaded.
	 */
	private int from_to_buy = -1;
	private int current_pos = -1;
	public static final int GET_SHUJIA_LIST = 8197;
	private List<BookInfo> all;
	private List<AllBookTabBean> allTabs;
	String pointprice="";
	public static final int PAY_RESULT_SUCCESS = 8194;
	private RelativeLayout buy_point;
	/**
	 * Either "alipay" or "point"; every buy button resets it, and it decides which branch
	 * BUY_BOOK_CHECK takes.
	 */
	String payway="alipay";
	private TextView tv_point;
	private RelativeLayout layout_earn;
	public static final int BUY_RECORD_RESULT_CHECK = 514;
	public static final int PAY_SERVER_RESULT = 8198;
	/**
	 * Loads the issue list in one of two ways. From MAIN1_ACTIVIT it fetches the list and builds
	 * the menu in GET_SHUJIA_LIST, selecting position 0. From SHUJIA_ACTIVITY it reads the list
	 * and position from the intent and builds the menu after layout, because popupWidth needs a
	 * measured view.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy);
		init();
		Intent intent = getIntent();
		from_to_buy = intent.getIntExtra("from_to_buy", -1);
		if (from_to_buy == MAIN1_ACTIVIT) {
			current_pos = 0;
			showProgressDialog("获取订阅信息...");
			ThreadPoolUtil.executor(new BooksThread(BuyActivity.this,
					GET_SHUJIA_LIST, handler, "http://www.magazine-shop.example/kefu/apidz/books", getShuJiaParams()));
		} else if (from_to_buy == SHUJIA_ACTIVITY) {
			current_pos = intent.getIntExtra("current_pos", -1);
			books = (List<BookInfo>) intent.getSerializableExtra("buy_list");
			selectBook = books.get(current_pos);
			qikan_list.setText(selectBook.getBookname());
			ViewTreeObserver vto = sipnner_buy.getViewTreeObserver();
			// The listener is never removed, so initMenu runs again on each global layout pass and
			// replaces menu.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Example: a 600 px wide row gives a popup 300 px wide.
					popupWidth = sipnner_buy.getMeasuredWidth() / 2;
					initMenu();
				}
			});
		}
	}

	/**
	 * Sets up the title bar and finds the views, and shows a notice dialog each time the activity
	 * is created.
	 */
	private void init() {
		titlebar = new TitleBar(this, true, true, true);
		titlebar.init(this);
		titlebar.setIcon(R.drawable.order_icon);
		titlebar.setRightIcon(R.drawable.accountbt);
		titlebar.setTitle("订阅");
		titlebar.setRightText("积分:" + MyApp.points);
		titlebar.setRightIcon(R.drawable.point_right_btn);
		// The guide dialog appears only while "order_pull" is 0; writing 1 right after keeps it
		// from showing on later launches.
		if (new MyPreference(this).readInt("order_pull", 0) == 0) {
			int[] guideImages = new int[]{R.drawable.order_guid, R.drawable.order_pull_guid};
			new CustomDialog(this, guideImages).show();
			new MyPreference(this).write("order_pull", 1);
		}
		all = new ArrayList<BookInfo>();
		qikan_list = (TextView) findViewById(R.id.account_user);
		jiantou = (ImageView) findViewById(R.id.imageView1);
		sipnner_buy = (LinearLayout) findViewById(R.id.sipnner_buy);
		ViewTreeObserver vto = sipnner_buy.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				popupWidth = sipnner_buy.getMeasuredWidth() / 2;
			}
		});
		//积分兑换
		buy_point=(RelativeLayout) findViewById(R.id.buy_point);

		tv_point= (TextView) findViewById(R.id.tv_point);
		layout_earn = (RelativeLayout)findViewById(R.id.buy_earn);
		layout_earn.setOnClickListener(this);
		if(MyApp.appModel !=null)
			tv_point.setText(MyApp.appModel.mpoints+"积分");
		// Saves the current point balance as a string under "point".
		mf.write("point",""+MyApp.points);
		new AlertDialog.Builder(context).setTitle("请注意").setMessage("本刊暂时停止发布新刊内容,请在下载订阅时注意,不要订阅2014年5月份及之后的期刊,若您已误付费请及时与我们客服联系！").setPositiveButton("确定",null).show();
	}

	/**
	 * Needs a logged-in user; without one it only shows the login prompt and sends nothing. The
	 * check result arrives as BUY_BOOK_CHECK.
	 */
	private void buyBook() {
		if (MyApp.username == null) {
			MyApp.AlertLogin(BuyActivity.this);
		} else {
			showProgressDialog("检查是否可订阅...");
			ThreadPoolUtil.executor(new BuyBookCheckThread(
					BuyActivity.this, BUY_BOOK_CHECK, handler,
					getAndroidParams()));
		}
	}
	/**
	 * 订阅请求的加密参数
	 * 
	 * @return
	 */
	private Map<String, String> getAndroidParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("devtype", "1");
		try {
			 params.put("devid",
					 URLEncoder.encode(Des.encryptDES(PhoneUtil.getPhoneId(this),
					 DES_KEY)));
			 params.put("uid", URLEncoder.encode(Des.encryptDES(MyApp.user.uid,
					 DES_KEY)));
			 params.put("qikanid",URLEncoder.encode(Des.encryptDES("17",
			 DES_KEY)));
			 params.put("appid", URLEncoder.encode(Des.encryptDES("12",
			 DES_KEY)));
			 params.put("year",
			 URLEncoder.encode(Des.encryptDES(selectBook.getYear(),
			 DES_KEY)));
			 params.put("month",
			 URLEncoder.encode(Des.encryptDES(selectBook.getMooth(),
			 DES_KEY)));
			 params.put("kanhao",
			 URLEncoder.encode(Des.encryptDES(selectBook.getKantypeindex(),
			 DES_KEY)));
			 params.put("num",
			 URLEncoder.encode(Des.encryptDES(buyNum + "", DES_KEY)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Plaintext counterpart of getAndroidParams, with username in place of uid.
	 */
	private Map<String, String> getParams_2() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", "12");
		params.put("qikanid", "17");
		params.put("username", MyApp.username);
		params.put("devid", PhoneUtil.getPhoneId(this));
		params.put("year", selectBook.getYear());
		params.put("month", selectBook.getMooth());
		params.put("kanhao", selectBook.getKantypeindex());
		params.put("num", buyNum + "");
		return params;
	}
	/**
	 * 客商户服务器传参数
	 * @param subject
	 * @param body
	 * @param price
	 * @return
	 */
	private Map<String, String> getPayServerParams(String subject,String body,String price) {
		Map<String, String> params = new HashMap<String, String>();
		//alipay_params
		params.put("subject", subject);
		params.put("body", "sys_point");
		params.put("total_fee", price);
		params.put("UserID", MyApp.user.uid);
		params.put("UserName", MyApp.user.username);
		params.put("app_key", "12");
		params.put("params", urlCat(getAndroidParams()));
		return params;
	}
	/**
	 * 获取书架上所有的杂志数据
	 * 
	 * @return
	 */
	private Map<String, String> getShuJiaParams() {
		Map<String, String> params = new HashMap<String, String>();
		try {
			params.put("qkid", Des.encryptDES("17",
					DES_KEY));
			params.put("devtype", "1");
			if (!TextUtils.isEmpty(MyApp.user.uid)) {
				params.put("uid", Des.encryptDES(MyApp.user.uid,
						DES_KEY));
			}
			params.put("devid", Des.encryptDES(PhoneUtil.getPhoneId(this),
					DES_KEY));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}
	
	/**
	 * Same encryption rules as getShuJiaParams; this is the request body BuyRecordThreadNew sends
	 * after a purchase.
	 */
	private Map<String, String> getBuyParams() {
		Map<String, String> map=new HashMap<String, String>();
		try {
			map.put("devid", Des.encryptDES(PhoneUtil.getPhoneId(this),
					DES_KEY));
			if (!TextUtils.isEmpty(MyApp.user.uid)) {
				map.put("uid", Des.encryptDES(MyApp.user.uid,
						DES_KEY));
			}
			map.put("devtype", "1");
			map.put("qikanid", Des.encryptDES("17", DES_KEY));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * Popup position last picked, defaulting to 0; the opening current_pos does not update it.
	 * Point redemption is checked against it.
	 */
	int selectedItem = 0;
	/**
	 * Runs on the main thread. Every message first hides the progress dialog, so each step that
	 * starts another thread shows a new one.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgressDialog();
			switch (msg.what) {
			// Codes 0, 4097 and 4096 only show the network, timeout and parse-error toasts.
			case 0:
				tu.showDefultToast(getString(R.string.network_yic));
				break;
			case 4097:
				tu.showDefultToast("请求超时");
				break;
			case 4096:
				tu.showDefultToast("数据解析错误");
				break;
			case BUY_BOOK_RESULE:
				result = (BuyBookResultBean) msg.obj;
				String resultStatus = result.getResult();
				if (resultStatus.equals("faild")) {
					tu.showDefultToast("订阅失败:" + catResultStr(result));
					return;
				}
				showProgressDialog("订阅成功,处理中...");
				ThreadPoolUtil.executor(new BuyRecordThreadNew(
						BuyActivity.this, BUY_RECORD_RESULT_CHECK, handler,
						getBuyParams()));
				break;
			case BUY_BOOK_CHECK:
				result = (BuyBookResultBean) msg.obj;
				String buyCheckFlag = result.getResult();
				// Here "faild" means the selected issues are already subscribed; catResultStr
				// lists them.
				if (buyCheckFlag.equals("faild")) {
					tu.showDefultToast("已经订阅,不能重复订阅"
							+ catResultStr(result));
					return;
				}
				if(payway.equals("alipay")){
					// If no bundle text has been set, the check passes silently with no order
					// submitted.
					if (subject != null && body != null && price != null) {
						showProgressDialog("提交订单...");
						ThreadPoolUtil.executor(new PayServerThread(BuyActivity.this,PAY_SERVER_RESULT, handler,"http://www.magazine-shop.example/chinapay/AliSecurity/trade.php",
								getPayServerParams(subject, body, price)));
					}
				}else {
					// 积分订阅
					showLoadingDialog("正在订阅...");
					// When "stats" is "true", the returned "upoint" replaces the balance in
					// MyApp.points and the title bar. The server's "log" text is shown either way.
					// An error only closes the loading dialog.
					PointSDKManager.getPointSDKManager(BuyActivity.this).pointBuy(MyApp.appModel.uid, MyApp.appModel.mid,
							selectBook.getYear(), selectBook.getMooth(),selectBook.getBookname(),selectBook.getKantypeindex(), PhoneUtil.getPhoneId(BuyActivity.this), MyApp.username,
							new UIHandler<JSONObject>(){
								@Override
								public void onSuccess(JSONObject t) {
									if(t.optString("stats").equals("true")){
										MyApp.points = t.optInt("upoint");
										titlebar.setRightText("积分:" + MyApp.points);
									}
									MyToast.show(BuyActivity.this, t.optString("log"),1);
									hideLoadingDialog();
								}
								@Override
								public void onError(Exception error) {
									hideLoadingDialog();
								}
							});
				}
				break;
			// Stores the purchased books locally and closes the screen; database exceptions are
			// printed and finish still runs.
			case BUY_RECORD_RESULT_CHECK:
				 List<BookInfo> objs = (List<BookInfo>) msg.obj;
				 try {
				 db.buyInsert(objs);
				 } catch (SQLException e) {
				 e.printStackTrace();
				 } catch (Exception e) {
				 e.printStackTrace();
				 }
				finish();
				break;
			case PAY_SERVER_RESULT:
				String info=(String)msg.obj;
				// The handler is passed along so AlipayUtil can post its outcome back here.
				new AlipayUtil(BuyActivity.this, handler).pay(info);
				break;
			case PAY_RESULT_SUCCESS:
				// The dialog cannot be cancelled. Choosing refresh opens BuyRecordActivity, or
				// asks for login if no user is set.
				AlertDialog alertDialog = new AlertDialog.Builder(BuyActivity.this).setMessage("支付成功，网络有可能延迟，请刷新订阅记录，以便及时查看！").setCancelable(false)
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setPositiveButton("立即刷新订阅记录", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (MyApp.username != null) {
							Intent intent = new Intent(BuyActivity.this,BuyRecordActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						} else {
							MyApp.AlertLogin(BuyActivity.this);
						}
					}
				}).create();// 创建对话框
				alertDialog.show();
				break;
			case GET_SHUJIA_LIST:
				// Flattens every tab except the one named "-1". Example: tabs A with 3 books, "-1"
				// with 2 and B with 4 give 7 books. books then aliases all, so a later all.clear()
				// empties books too.
				allTabs = (List<AllBookTabBean>) msg.obj;
				all.clear();
				for(AllBookTabBean item : allTabs ){
					if(!item.getTabName().equals("-1"))
						all.addAll(item.getAll());
				}
				books = all;
				selectBook = books.get(current_pos);
				qikan_list.setText(selectBook.getBookname());
				initMenu();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Reads getYiBuy in steps of three and uses the first two entries of each step as year and
	 * issue. Example: ["Y","N","z"] gives "您已订阅\tY年第N期".
	 */
	private String catResultStr(BuyBookResultBean bean) {
		List<String> lists = bean.getYiBuy();
		StringBuilder buf = new StringBuilder("您已订阅");
		int n = lists.size();
		for (int i = 0; i < n; i += 3) {
			buf.append("\t" + lists.get(i) + "年第");
			buf.append(lists.get(i + 1) + "期");
		}
		return buf.toString();
	}

	// 菜单
	private void initMenu() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.popup_dialog, null);
		qikan_buy_list = (ListView) layout.findViewById(R.id.qikan_buy_list);
		adapter = new PopupDialogAdapterAllen(this, books,
				R.layout.popup_dialog_item);

		qikan_buy_list.setAdapter(adapter);

		qikan_buy_list.setSelection(current_pos);
		qikan_buy_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectBook = books.get(position);
				qikan_list.setText(selectBook.getBookname());
				selectedItem = position;
				if(MyApp.appModel!=null &&position>=MyApp.appModel.unchange)
					buy_point.setEnabled(true);
				menu.dismiss();
			}
		});

		// sipnner_buy is the initial content view and is replaced on the next line; the height is
		// fixed at 300 px.
		menu = new PopupWindow(sipnner_buy, popupWidth, 300);
		menu.setContentView(layout);
		menu.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.buy_popup_bg));
		// Focusable, so taps go to the list and a tap outside closes the popup.
		menu.setFocusable(true);
	}

	/**
	 * Does nothing until initMenu has run. The x offset is popupWidth / 2 - 30; for a popup 300 px
	 * wide, that shifts it 120 px right.
	 */
	private void show() {
		if (menu != null) {
			menu.showAsDropDown(sipnner_buy, popupWidth / 2 - 30, 0);
		}
	}

	// 订阅
	public void buyActivityClick(View v) {
		switch (v.getId()) {
		case R.id.sipnner_buy:
			show();
			break;
		case R.id.buy_one:
			buyNum = 1;
			subject = "订阅" + context.getResources().getString(R.string.app_name) + "1期";
			body =  "订阅" + context.getResources().getString(R.string.app_name) + "1期";
			price= "10.00";
			payway="alipay";
			buyBook();
			break;
		case R.id.buy_two:
			buyNum = 3;
			subject = "订阅" + context.getResources().getString(R.string.app_name) + "3期";
			body =  "订阅" + context.getResources().getString(R.string.app_name) + "3期";
			price= "28.00";
			payway="alipay";
			buyBook();
			break;
		case R.id.buy_three:
			buyNum = 6;
			subject = "订阅" + context.getResources().getString(R.string.app_name) + "6期";
			body =  "订阅" + context.getResources().getString(R.string.app_name) + "6期";
			price= "50.00";
			payway="alipay";
			buyBook();
			break;
		case R.id.buy_four:
			buyNum = 12;
			subject = "订阅" + context.getResources().getString(R.string.app_name) + "12期";
			body =  "订阅" + context.getResources().getString(R.string.app_name) + "12期";
			price= "98.00";
			payway="alipay";
			buyBook();
			break;
		// Checks run in order: login data present, selectedItem not among the newest unchange
		// issues, then enough points. Example: with unchange 2, picking position 1 is refused.
		// buyBook runs only when the confirm dialog is accepted.
		case R.id.buy_point:// 积分兑换
			if (MyApp.appModel == null) {// 积分信息在登陆后才有
				MyApp.AlertLogin(BuyActivity.this);
				break;
			}
			if(selectedItem<MyApp.appModel.unchange){
			MyToast.show(context, "抱歉:积分暂不支持兑换最新的"+MyApp.appModel.unchange+"期杂志!", 1);
			break;
			}
			// appModel.mpoints is the per-issue point cost shown on tv_point; it is compared with
			// the balance in MyApp.points.
			if(MyApp.appModel.mpoints>MyApp.points){
				MyToast.show(context, "抱歉，您的积分不足!", 1);
				break;
				}
			buyNum = 1;
			subject = "订阅" + context.getResources().getString(R.string.app_name) + "1期";
			body =  "订阅" + context.getResources().getString(R.string.app_name) + "1期";
			price= "3.00";
			pointprice=""+MyApp.appModel.mpoints;
			payway="point";
			final AlertDialog alertPoint = new AlertDialog.Builder(this).setMessage("确定使用"+pointprice+"积分订阅本期杂志?").setCancelable(false)
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setPositiveButton("立即订阅", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					buyBook();
				}
			}).create();// 创建对话框
			alertPoint.show();
			break;
		case R.id.buy_jilu:
			if (MyApp.username == null) {
				MyApp.AlertLogin(BuyActivity.this);
			} else {
				Intent intent = new Intent(BuyActivity.this,
						BuyRecordActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			break;
		}

	}

	/**
	 * Measures with UNSPECIFIED specs, so it returns the view's natural size as width then height,
	 * with no parent limit.
	 */
	public static Point getImageViewWidth(View imageView) {
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		imageView.measure(w, h);
		int height = imageView.getMeasuredHeight();
		int width = imageView.getMeasuredWidth();
		Point point = new Point(width, height);
		return point;
	}

	/**
	 * Joins the entries as UTF-8 encoded "key=value&" pairs and keeps the trailing "&". Order
	 * follows the map's iteration. A null map gives an empty string, and an encoding failure
	 * returns null. Example: {a:"1"} gives "a=1&".
	 */
	protected String urlCat(Map<String, String> params) {
		StringBuilder buf = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				try {
					buf.append(URLEncoder.encode(key, "UTF-8") + "="
							+ URLEncoder.encode(value, "UTF-8") + "&");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		return buf.toString();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
			if (v.getId() == R.id.buy_earn) {
				intent.setClass(this, PointActivity.class);
				startActivity(intent);
			
		}
		
	}
	
}
