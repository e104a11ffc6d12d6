/*
 * Lists the current user's favourite pages and opens the reader at the tapped one. onResume
 * reloads the list for the current user name and replaces the adapter. This keeps the list and the
 * positions used in onItemClick always from the same load.
 */
package com.lorribex.gdxq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.allen.view.TitleBar;
import com.lorribex.adapter.FavoriteAdapter;
import com.lorribex.global.MyApp;
import com.lorribex.mr.data.FavoriteBean;

import java.io.Serializable;
import java.util.List;

/**
 * 收藏：当前用户收藏的页面，点击打开阅读
 */
public class ScActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView listView_sc;
	private List<FavoriteBean> favorites;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc);
		TitleBar titlebar = new TitleBar(this, true, false, false);
		titlebar.init(this);
		titlebar.setTitle("收藏");
		listView_sc = (ListView) findViewById(R.id.listView_sc);
		listView_sc.setEmptyView(findViewById(R.id.show_text));
		listView_sc.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 阅读页里可能增删了收藏，每次回来都重新读取
		favorites = db.getFavoriteList(MyApp.username == null ? "" : MyApp.username);
		listView_sc.setAdapter(new FavoriteAdapter(this, favorites));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// FavoriteAdapter 已把 favorites 排好序，position 对应同一个列表
		Intent intent = new Intent(this, SCReadingActivity.class);
		// With CLEAR_TOP, if a reader is already in the task, the activities above it are closed
		// and the intent goes to it, instead of another reader being stacked on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("favorite", (Serializable) favorites);
		intent.putExtra("favorite_pos", position);
		startActivity(intent);
	}
}
