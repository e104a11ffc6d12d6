package com.lorribex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorribex.gdxq.activity.R;
import com.lorribex.mr.data.BookInfo;

import java.util.List;

/**
 * 期刊选择列表：每行只显示期刊名称（TextView bookstore_tv_time）
 */
public class PopupDialogAdapterAllen extends BaseAdapter {
	private LayoutInflater inflater;
	private List<BookInfo> books;
	private int layout;

	public PopupDialogAdapterAllen(Context context, List<BookInfo> infos, int layout) {
		inflater = LayoutInflater.from(context);
		this.books = infos;
		this.layout = layout;
	}

	public int getCount() {
		return books.size();
	}

	public Object getItem(int position) {
		return books.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		if (convertView == null) {
			convertView = inflater.inflate(layout, parent, false);
			tv = (TextView) convertView.findViewById(R.id.bookstore_tv_time);
			convertView.setTag(tv);
		} else {
			tv = (TextView) convertView.getTag();
		}
		tv.setText(books.get(position).getBookname());
		return convertView;
	}

}
