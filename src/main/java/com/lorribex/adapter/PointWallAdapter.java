/*
 * Shows an array of strings, one per row, each with a numbered icon picked by the row's position.
 * A ViewHolder is kept as the row's tag so recycled rows reuse their child views. Both the text
 * and the icon are set or cleared on every bind.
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

public class PointWallAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Its length sets the row count; a null array throws in getCount.
     */
    private String[] infos;
	Context context;
    public PointWallAdapter(Context context, String[] infos) {
        inflater = LayoutInflater.from(context);
        this.infos = infos;
        this.context = context;
    }
    public int getCount() {
        return infos.length;
    }
    /**
     * Position serves as the id; both methods expect a position from 0 to length minus 1.
     */
    public Object getItem(int position) {
        return infos[position];
    }
    public long getItemId(int position) {
        return position;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
       ViewHolder v;
         if (convertView == null) {
            // Inflated with the parent but not attached, so the root's layout attributes take
            // effect and the list adds the row itself.
            convertView = inflater.inflate(R.layout.point_item2, parent, false);
            v = new ViewHolder();
            v.point_item_name = (TextView) convertView.findViewById(R.id.point_item_name);
            v.point_icon = (ImageView)convertView.findViewById(R.id.point_icon);
            convertView.setTag(v);
        } else {
            v = (ViewHolder) convertView.getTag();
        }
        // The array entry itself is the row's label.
        String bean = infos[position];
		v.point_item_name.setText(bean);
		// Only positions 0 to 9 have an icon, point0 to point9. Position 10 and later shows none,
		// also in a row recycled from an earlier position.
		switch (position) {
		case 0:
			v.point_icon.setImageResource(R.drawable.point0);
			break;
		case 1:
			v.point_icon.setImageResource(R.drawable.point1);
			break;
		case 2:
			v.point_icon.setImageResource(R.drawable.point2);
			break;
		case 3:
			v.point_icon.setImageResource(R.drawable.point3);
			break;
		case 4:
			v.point_icon.setImageResource(R.drawable.point4);
			break;
		case 5:
			v.point_icon.setImageResource(R.drawable.point5);
			break;
		case 6:
			v.point_icon.setImageResource(R.drawable.point6);
			break;
		case 7:
			v.point_icon.setImageResource(R.drawable.point7);
			break;
		case 8:
			v.point_icon.setImageResource(R.drawable.point8);
			break;
		case 9:
			v.point_icon.setImageResource(R.drawable.point9);
			break;
		default:
			v.point_icon.setImageDrawable(null);
			break;
		}
		
        return convertView;
    }

    private class ViewHolder {
    	TextView point_item_name;
    	ImageView point_icon;
    }
	 
}
