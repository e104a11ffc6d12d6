/*
 * Binds RecommendInfo entries to list rows, each showing an app icon loaded from a URL, a name, a
 * description and a corner marker chosen from the entry's flag string. Child views are cached in a
 * ViewHolder stored as the row's tag.
 */
package com.lorribex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorribex.gdxq.activity.R;
import com.lorribex.mr.data.RecommendInfo;
import com.loopj.android.image.SmartImageView;

import java.util.List;

public class RecommendAdapter  extends BaseAdapter {
	
	private List<RecommendInfo> list;
	private LayoutInflater mInflater;
	public RecommendAdapter(Context context,List<RecommendInfo> list) {
		super();
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		// A ViewHolder keeps references to the children views to avoid unneccessary calls to findViewById() on each row.
		RecommendInfo rec = list.get(position);
		ViewHolder v;
		if(convertView==null){
			// Inflated without a parent, so the root's layout_* attributes are not applied by the
			// list.
			convertView = mInflater.inflate(R.layout.list_rec_item, null);
			v = new ViewHolder();
			v.name = (TextView) convertView.findViewById(R.id.item_name);
			v.about = (TextView) convertView.findViewById(R.id.item_about);
			v.img = (SmartImageView) convertView.findViewById(R.id.item_image);
			convertView.setTag(v);
			// Assigned after setTag, which is still correct because the tag holds this same holder
			// object.
			v.iv_indicator = (ImageView)convertView.findViewById(R.id.comment_top);
		}else{
			v = (ViewHolder) convertView.getTag();
		}
		// The icon request runs on every bind, so a recycled row loads the current entry's icon.
		v.img.setImageUrl(rec.getIma_url(), null, R.drawable.iconloading,0);
		v.name.setText(rec.getApp_name());
		v.about.setText(rec.getApp_about());
		// getApp_flag() must not be null. "0" hides the marker, "1" shows the top marker and "2"
		// the new marker. Any other value leaves the indicator's image untouched.
		v.iv_indicator.setVisibility(View.VISIBLE);
		if(rec.getApp_flag().equals("0")){
			v.iv_indicator.setVisibility(View.GONE);
		}else if(rec.getApp_flag().equals("1")){
			v.iv_indicator.setImageResource(R.drawable.comment_item_top);
		}else if(rec.getApp_flag().equals("2")){
			v.iv_indicator.setImageResource(R.drawable.comment_item_new);
		}
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView about;
		SmartImageView img;
		ImageView iv_indicator;
	}

}
