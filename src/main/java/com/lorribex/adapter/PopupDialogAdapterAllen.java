/*
 * Adds no behaviour of its own: the constructor hands the context, book list and row layout
 * unchanged to PopupDialogAdapter.
 */
package com.lorribex.adapter;

import android.content.Context;

import com.lorribex.mr.data.BookInfo;

import java.util.List;

/**
 * 期刊选择列表（购买页下拉框），行布局同 PopupDialogAdapter：封面 bookstore_iv 和名称 bookstore_tv_time
 */
public class PopupDialogAdapterAllen extends PopupDialogAdapter {

	public PopupDialogAdapterAllen(Context context, List<BookInfo> infos, int layout) {
		super(context, infos, layout);
	}
}
