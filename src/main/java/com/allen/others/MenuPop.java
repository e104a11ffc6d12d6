/*
 * Shows a bottom popup that lists the user's saved favorites from DBOpera, with one button that
 * adds or removes the favorite currently being read. show() reloads the list for MyApp.username,
 * sets the button label from the database, calls MenuPopListener.onShow and opens the window;
 * dismissing the window calls onHide. Tapping a row finishes the hosting activity and restarts
 * SCReadingActivity with the whole list and the tapped position. Long-pressing a row deletes that
 * favorite after the user confirms. The infos list is shared by the adapter and every handler.
 * Both listeners must be set before show() or a button click, because they are called without null
 * checks.
 */
package com.allen.others;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.allen.view.MyToast;
import com.lorribex.adapter.FavoriteAdapter;
import com.lorribex.database.DBOpera;
import com.lorribex.gdxq.activity.R;
import com.lorribex.gdxq.activity.SCReadingActivity;
import com.lorribex.global.MyApp;
import com.lorribex.mr.data.FavoriteBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <br>基本功能
 * 包含书签列表，以及收藏和取消收藏按钮<br>
 */
public class MenuPop implements View.OnClickListener {
	/**
	 * Must be an Activity, because item clicks cast it to Activity in order to finish it.
	 */
	Context context;
	ListView lv;
	private List<FavoriteBean> infos;
	bookMarkAdapter adapter;
	PopupWindow window;
	private MenuPopListener listener;
	Button btn;
	View contentView;
	final DBOpera dbo;
	/**
	 * The favorite being read, assigned by each show() call; it stays null until show() runs.
	 */
	FavoriteBean favorite;
	Button currentBtn;

	public MenuPop(final Context context, final DBOpera dbopera) {
		this.context = context;
		dbo = dbopera;
		contentView = LayoutInflater.from(context).inflate(R.layout.pop_bookmark, null);
		lv = (ListView) contentView.findViewById(R.id.booklist);
		btn = (Button) contentView.findViewById(R.id.btn_bookmark);
		btn.setOnClickListener(this);
		infos = new ArrayList<FavoriteBean>();
		adapter = new bookMarkAdapter(context);
		lv.setAdapter(adapter);
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
				new AlertDialog.Builder(context)
					.setMessage("是否删除？")
					.setNegativeButton("否", null)
					.setPositiveButton("是", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The bean is taken from the row's ViewHolder, which getView filled
							// in, rather than looked up by position.
							FavoriteBean bean = ((ViewHolder)view.getTag()).bean;
							if(bean!= null){
								dbo.favoriteDelete(bean);
								infos.remove(bean);
								adapter.notifyDataSetChanged();
								// The button label is re-checked only when the deleted row is the
								// current favorite, so that it stays in step with the database.
								if(bean.equals(favorite)){
									if(dbo.favoriteIsExsite(favorite)){
										btn.setText("取消收藏");
									}else{
										btn.setText("添加收藏");
									}
								}
								MyToast.show(context, "删除成功", Toast.LENGTH_LONG);
							}
						}
						
					}).create().show();

				// consume the long press so the item click is not also fired
				return true;
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismisses the popup before the activity is finished.
				window.dismiss();
				((Activity) context).finish();
				Intent intent = new Intent(context, SCReadingActivity.class);
				// If SCReadingActivity is already in the task, CLEAR_TOP removes the activities
				// above it instead of stacking a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The ArrayList itself is put as the extra, so every FavoriteBean in it must be
				// serializable. favorite_pos indexes the list in the sorted order that getCount
				// produces.
				intent.putExtra("favorite", (Serializable) infos);
				intent.putExtra("favorite_pos", position);
				context.startActivity(intent);
			}
		});
		
		window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// A background drawable, here fully transparent, is what lets an outside-touchable
		// PopupWindow close on taps outside it. Focusable lets the popup take the back key.
		ColorDrawable dw = new ColorDrawable(0);
		window.setBackgroundDrawable(dw);
		window.setFocusable(true);
		window.setOutsideTouchable(true);

	}
	
	public void setMenuPopLisener(MenuPopListener listener) {
		this.listener = listener;
		// window is always created in the constructor, so the dismiss hook is always installed;
		// onHide uses whatever listener is stored when the dismiss happens.
		if (window != null) {
			window.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					MenuPop.this.listener.onHide();
				}
			});
		}
	}

	public void show(View parent,FavoriteBean favorite) {
		infos.clear();
		// A null username is replaced by "" so the query always receives a string.
		infos.addAll(dbo.getFavoriteList(MyApp.username==null?"":MyApp.username));
		refresh();
		this.favorite = favorite;
		// With Gravity.BOTTOM a positive y offset lifts the popup, so a parent 120px tall puts the
		// popup's bottom 120px above the screen bottom.
		int y = parent.getMeasuredHeight();
		if (window != null) {
			if(dbo.favoriteIsExsite(favorite)){
				btn.setText("取消收藏");
			}else{
				btn.setText("添加收藏");
			}
			listener.onShow();
			window.showAtLocation(parent, Gravity.BOTTOM, 0, y);
		}
	}

	public void hide() {
		window.dismiss();
	}

	public void refresh() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	public interface MenuPopListener {
		public void onHide();

		public void onShow();
	}

	@Override
	public void onClick(View v) {
		// The database, not the label, decides which way the toggle goes. infos is then patched by
		// equals, so the open list matches without a reload.
		if(dbo.favoriteIsExsite(favorite)){
			dbo.favoriteDelete(favorite);
			infos.remove(favorite);
			btn.setText("添加收藏");
			MyToast.show(context, "取消收藏", Toast.LENGTH_LONG);
			booklistener.onCancel();
		}else{
			dbo.favoriteInsert(favorite);
			infos.add(favorite);
			btn.setText("取消收藏");
			MyToast.show(context, "收藏成功", Toast.LENGTH_LONG);
			booklistener.onAdd();
		}
		refresh();

	}
	private BookMarkListener booklistener;
	public  interface BookMarkListener{
		public void onAdd();
		public void onCancel();
	}
	
	public void setBookMarkListener(BookMarkListener bookMarkListener){
		this.booklistener = bookMarkListener;
	}
	/**
	 * Caches the row's views and the bean last bound to them, which the long-press handler reads.
	 */
	private class ViewHolder {
		TextView title;
		TextView time_split;
		FavoriteBean bean;
	}

	class bookMarkAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		int colors[];
		/**
		 * The last group index computed, held across getView calls.
		 */
		int i = 0;

		public bookMarkAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			colors = context.getResources().getIntArray(R.array.item_colors);
		}

		@Override
		public int getCount() {
			// Sorts infos in place every time the list asks for its size. Positions in getItem,
			// getView and the click handlers therefore always follow the bean's natural order.
			Collections.sort(infos);
			return infos.size();
		}

		@Override
		public Object getItem(int postion) {
			return infos.get(postion);
		}

		@Override
		public long getItemId(int postion) {
			return postion;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.menupop_list_item, parent, false);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.main_tv_title);
				holder.time_split = (TextView) convertView.findViewById(R.id.tv_time_split);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			FavoriteBean bean = infos.get(position);
			holder.title.setText(bean.getTitle());
			holder.time_split.setText(bean.getContent());
			holder.bean = bean;
			// Rows are grouped by content: the header shows only where content differs from the
			// previous row, and the first row always shows it in colors[0].
			if (position -1 >=0) {
				FavoriteBean prebean = infos.get(position - 1);
				if (bean.getContent().equals(prebean.getContent())) {
					holder.time_split.setVisibility(View.GONE);
				} else {
					i = FavoriteAdapter.groupIndex(infos, position);
					holder.time_split.setVisibility(View.VISIBLE);
					// Colors cycle through the group index: with 5 colors, group 7 uses colors[7 %
					// 5] = colors[2]. Both branches give the same color whenever i <
					// colors.length.
					if (i < colors.length) {
						holder.time_split.setBackgroundColor(colors[i]);
					} else {
						holder.time_split.setBackgroundColor(colors[i % colors.length]);
					}
				}
			} else {
				holder.time_split.setVisibility(View.VISIBLE);
				holder.time_split.setBackgroundColor(colors[0]);
			}
			return convertView;
		}

	}

}
