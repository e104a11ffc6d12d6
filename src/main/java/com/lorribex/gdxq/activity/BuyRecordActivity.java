/*
 * Shows the user's subscription purchase records in a grid. onCreate builds the views, shows a
 * progress dialog and hands a BuyRecordThreadNew job to the thread pool, passing DES-encrypted
 * request parameters and this activity's handler. The worker answers through that handler. A
 * BUY_RECORD_RESULT message carries a list that replaces the contents of the shared books list the
 * adapter draws from, while a message with what 4096 only shows a toast. Tapping a grid item opens
 * MainActivity1 with the whole list and the tapped position.
 */
package com.lorribex.gdxq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.allen.view.TitleBar;
import com.epub.runbao.des.Des;
import com.lorribex.adapter.PopupDialogAdapter;
import com.lorribex.global.MyApp;
import com.lorribex.mr.data.BookInfo;
import com.lorribex.reader.thread.BuyRecordThreadNew;
import com.teltetra.util.PhoneUtil;
import com.teltetra.util.ThreadPoolUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuyRecordActivity extends BaseActivity{
	private TitleBar titlebar;
	public static final int BUY_RECORD_RESULT=0x1120;
	private TextView tv_size;
	private GridView buy_record_list;
	private List<BookInfo>books;
	private PopupDialogAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_record);
		// init must run before the job is queued, because the handler writes into books, adapter
		// and tv_size, which init creates.
		init();

		showProgressDialog("获取购买记录...");
		ThreadPoolUtil.executor(new BuyRecordThreadNew(BuyRecordActivity.this, BUY_RECORD_RESULT, handler,getParams_2()));
	}
	
	private void init() {
		titlebar=new TitleBar(this, true, false, false);
		titlebar.init(this);
		titlebar.setTitle("订阅记录");
		tv_size=(TextView) findViewById(R.id.tv_size);
		buy_record_list=(GridView) findViewById(R.id.buy_record_list);
				
		books=new ArrayList<BookInfo>();
		// The adapter holds this same books list, so the handler clears and refills it in place
		// rather than assigning a new list, then calls notifyDataSetChanged.
		adapter=new PopupDialogAdapter(BuyRecordActivity.this, books, R.layout.popup_dialog_item_allen);
		buy_record_list.setAdapter(adapter);
		buy_record_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Intent intent=new Intent(BuyRecordActivity.this, MainActivity1.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("from_to_main", 4098);
				// The cast to Serializable works because books is the ArrayList created above.
				intent.putExtra("year", (Serializable)books);
				intent.putExtra("pos", position);
				startActivity(intent);
				
			}
		});
	}
	
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgressDialog();
			switch(msg.what){
			case BUY_RECORD_RESULT:
				books.clear();
				books.addAll((List<BookInfo>)msg.obj);
				if(books.size()!=0){
					tv_size.setText(Html.fromHtml("<h2>"+"您已订阅"+"<font color='red' size='20'>"+books.size()+"</font>"+"本杂志"+"</h2>"));
				}else{
					tv_size.setText(Html.fromHtml("您没有订阅记录!"));
				}
				adapter.notifyDataSetChanged();	
				break;
			case 4096:				
				tu.showDefultToast("解析数据异常");				
				break;				
			}
		}
		};
		
		/**
		 * devid and qikanid are always encrypted and devtype is sent plain as "1". uid is added
		 * only when MyApp.user.uid is non-empty. If encryption throws, the exception is printed
		 * and the map is returned with whatever entries were put before the failure.
		 */
		private Map<String,String>getParams_2(){
		    Map<String,String> params=new HashMap<String, String>();
		    try {
		    	params.put("devid", Des.encryptDES(PhoneUtil.getPhoneId(BuyRecordActivity.this), "YOUR_DES_KEY"));
		    	if(!TextUtils.isEmpty(MyApp.user.uid)){
					params.put("uid", Des.encryptDES(MyApp.user.uid, "YOUR_DES_KEY"));
				}
				params.put("devtype", "1");
				params.put("qikanid", Des.encryptDES("17", "YOUR_DES_KEY"));
		    } catch (Exception e) {
				e.printStackTrace();
			}
		    return params;
		}
}
