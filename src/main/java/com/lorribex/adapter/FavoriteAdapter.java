/*
 * Shows a list of FavoriteBean rows grouped under time-split headers. Each row has a title, an
 * optional thumbnail and optional info text, plus a header labelled with getContent() that appears
 * only on the first row of each run of equal values. Header colors come from the item_colors
 * resource array and cycle by group number, which groupIndex counts from the top of the list.
 * setSelectedPosition marks one row, whose title takes the first palette color while the others
 * are a fixed gray.
 */
package com.lorribex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorribex.gdxq.activity.R;
import com.lorribex.mr.data.FavoriteBean;
import com.loopj.android.image.SmartImageView;

import java.util.Collections;
import java.util.List;

public class FavoriteAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<FavoriteBean> infos;
    /**
     * The value -1 matches no position, so no title is highlighted until setSelectedPosition is
     * called.
     */
    private int selectedPosition = -1;// 选中的位置
	/**
	 * Overwritten on each header bind with the group number used to pick that header's color.
	 */
	int i=0;
    int colors[];
    public FavoriteAdapter(Context context, List<FavoriteBean> infos) {
       	inflater = LayoutInflater.from(context);
        this.infos = infos;
        colors = context.getResources().getIntArray(R.array.item_colors);

    }

    public int getCount() {
    	// Sorts the caller's list in place by FavoriteBean's natural order each time the count is
    	// asked for. Header grouping compares each row only with the row above, so a group stays
    	// together only when equal getContent() values end up next to each other.
    	Collections.sort(infos);
        return infos.size();
    }

    public Object getItem(int position) {
        return infos.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public void setSelectedPosition(int position) {
		selectedPosition = position;
	}
    public View getView(int position, View convertView, ViewGroup parent) {
       ViewHolder v;
         if (convertView == null) {
            convertView = inflater.inflate(R.layout.sc_list_item_allen, parent, false);
            v = new ViewHolder();
            v.title = (TextView) convertView.findViewById(R.id.main_tv_title);
    		v.content  = (TextView) convertView.findViewById(R.id.main_tv_info);
            v.iv = (SmartImageView) convertView.findViewById(R.id.main_item_iv);
            v.time_split = (TextView) convertView.findViewById(R.id.tv_time_split);
            convertView.setTag(v);
        } else {
            v = (ViewHolder) convertView.getTag();
        }

        FavoriteBean bean = infos.get(position);
        v.title.setText(bean.getTitle());
		if(bean.getThumb()!=null){
			v.iv.setVisibility(View.VISIBLE);
			v.iv.setImageUrl(bean.getThumb(), R.drawable.main_item_default, R.drawable.touming,0);
			
		}else{
			v.iv.setVisibility(View.GONE);
		}
		if(bean.getInfo()!=null){
			v.content.setVisibility(View.VISIBLE);
			v.content.setText(bean.getInfo());
		}else{
			v.content.setVisibility(View.GONE);
		}
		v.time_split.setText(bean.getContent());
		if(position - 1 >= 0){
			FavoriteBean preBean = infos.get(position -1);
			// getContent() must be non-null for every row, or equals throws.
			if(bean.getContent().equals(preBean.getContent())){
				v.time_split.setVisibility(View.GONE);
			}else{
				// Example: with contents A, A, B, C, row 2 gets index 1 and row 3 gets index 2.
				// The count walks every row above, so the cost grows with the position.
				i = groupIndex(infos, position);
				v.time_split.setVisibility(View.VISIBLE);
				// The modulo gives i itself when i is below the length, so both branches pick the
				// same color. With 5 colors, group 7 gets colors[2]. The array must not be empty.
				if(i<colors.length){
					v.time_split.setBackgroundColor(colors[i]);
				}else{
					v.time_split.setBackgroundColor(colors[i%colors.length]);
				}
			}
		}else{
			// Row 0 always starts group 0 and shows its header in the first color.
			v.time_split.setVisibility(View.VISIBLE);
			v.time_split.setBackgroundColor(colors[0]);
		}
		// The title color is set on every bind because a recycled row keeps whatever color it last
		// had.
		if(selectedPosition == position){
			v.title.setTextColor(colors[0]);
		}else{
			v.title.setTextColor(Color.parseColor("#646566"));	
		}
        return convertView;
    }

    /** The number of group changes (getContent() differing from the row above) up to the row. */
    public static int groupIndex(List<FavoriteBean> infos, int position) {
        // The loop starts at 1 because row 0 opens group 0, so position 0 returns 0; the same
        // non-null rule for getContent() applies here.
        int index = 0;
        for (int k = 1; k <= position; k++) {
            if (!infos.get(k).getContent().equals(infos.get(k - 1).getContent())) {
                index++;
            }
        }
        return index;
    }

    private class ViewHolder {
        TextView title;
        TextView time_split;
        TextView content;
        SmartImageView iv;
    }
}
