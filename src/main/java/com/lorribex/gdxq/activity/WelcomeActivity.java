/*
 * Starts WelcomeThread with a handler created on the main thread. When that thread sends a message
 * with what 1, the contents screen opens and this screen finishes.
 */
package com.lorribex.gdxq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lorribex.reader.thread.WelcomeThread;

/**
 * 启动页：建好缓存目录，3秒后进入目录页
 */
public class WelcomeActivity extends BaseActivity {

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				startActivity(new Intent(WelcomeActivity.this, MainActivity1.class));
				// Finishing here keeps Back on the contents screen from returning to this screen.
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		new Thread(new WelcomeThread(this, handler)).start();
	}
}
