/*
 * Shows the about screen with a title bar and a button labelled with the device ID from PhoneUtil;
 * tapping the button copies that ID to the clipboard and confirms with a short toast.
 */
package com.lorribex.gdxq.activity;

import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.allen.view.TitleBar;
import com.teltetra.util.PhoneUtil;

public class AboutActivity extends BaseActivity implements  View.OnClickListener{

	private TitleBar titleBar;
	private Button copy;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
			init();
		
	}

	private void init() {
		titleBar=new TitleBar(this, true, false, true);
		titleBar.init(this);
		titleBar.setTitle("关于我们");
		titleBar.setIcon(R.drawable.about_icon);
		titleBar.setLeft(null,null);
		
		copy=(Button) this.findViewById(R.id.copy);
		copy.setOnClickListener(this);
		// The ID is read here for the label and read again on click, so the copied text comes from
		// a second call.
		copy.setText("设备编号:"+PhoneUtil.getPhoneId(AboutActivity.this)+"(点击复制)");
	}

	/**
	 * The deprecation warning is silenced because the older android.text.ClipboardManager and its
	 * plain setText are used.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.copy:
			ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			cmb.setText(PhoneUtil.getPhoneId(this));
			Toast.makeText(AboutActivity.this, "设备编号已复制", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
		
	}


}
