/*
 * Lists BookInfo entries as a book name and cover image in a row layout chosen by the caller. That
 * layout must contain the bookstore_tv_time and bookstore_iv views, or the holder fields end up
 * null.
 */
package com.lorribex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorribex.gdxq.activity.R;
import com.lorribex.mr.data.BookInfo;
import com.loopj.android.image.SmartImageView;

import java.util.List;

public class PopupDialogAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<BookInfo> books;
	/**
	 * A layout resource id, so the same adapter can fill differently styled popups.
	 */
	private int layout;

	public PopupDialogAdapter(Context context, List<BookInfo> infos, int layout) {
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
		ViewHolder v;
		if (convertView == null) {
			convertView = inflater.inflate(layout, parent, false);
			v = new ViewHolder();
			v.tv = (TextView) convertView.findViewById(R.id.bookstore_tv_time);
			v.iv = (SmartImageView) convertView
					.findViewById(R.id.bookstore_iv);
			convertView.setTag(v);
		} else {
			v = (ViewHolder) convertView.getTag();
		}

		BookInfo bean = books.get(position);
		// The name goes into the view with the bookstore_tv_time id.
		v.tv.setText(bean.getBookname());

		String imgurl = bean.getBookimageurl();

		// The cover URL is requested again on every bind, so a recycled row switches to the
		// current book's image.
		v.iv.setImageUrl(imgurl, R.drawable.bookstore_default,
				R.drawable.book_bg, 1);

		return convertView;
	}

	private class ViewHolder {
		TextView tv;
		SmartImageView iv;
	}

}
