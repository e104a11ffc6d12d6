/*
 * Lists recommended apps fetched on a pool thread. The reply arrives in handleMessage, which
 * installs the adapter, and a tap opens the item's download URL with ACTION_VIEW.
 */
package com.lorribex.gdxq.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.allen.view.TitleBar;
import com.lorribex.adapter.RecommendAdapter;
import com.lorribex.mr.data.Constants;
import com.lorribex.mr.data.RecommendInfo;
import com.lorribex.reader.thread.RecommendThread;
import com.teltetra.util.ThreadPoolUtil;

import java.util.List;

/**
 * 推荐应用：点击打开下载地址
 */
public class RecommendActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	public static final int GET_RECOMMEND_LIST = 0x201;
	private ListView list;
	private List<RecommendInfo> infos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend);
		TitleBar titlebar = new TitleBar(this, true, false, false);
		titlebar.init(this);
		titlebar.setTitle("推荐");
		list = (ListView) findViewById(R.id.recommend);
		list.setOnItemClickListener(this);
		showLoadingDialog();
		// No parameters are sent; the result comes back to baseHandler under GET_RECOMMEND_LIST.
		ThreadPoolUtil.executor(new RecommendThread(this, GET_RECOMMEND_LIST, baseHandler, Constants.Url_Recommend, null));
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == GET_RECOMMEND_LIST) {
			infos = (List<RecommendInfo>) msg.obj;
			// The adapter is set only here, so rows, and therefore clicks, exist only after infos
			// has been filled.
			list.setAdapter(new RecommendAdapter(this, infos));
		}
		return super.handleMessage(msg);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ACTION_VIEW lets the system choose an app for the URL; if no app can handle it,
		// startActivity throws ActivityNotFoundException.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(infos.get(position).getDown_url())));
	}
}
