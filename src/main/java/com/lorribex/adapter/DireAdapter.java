/*
 * Binds a list of DireInInfo items to list rows, each showing a name, an optional thumbnail and
 * optional info text. Thumbnails are fetched through Volley's ImageLoader, capped at a 75dp
 * square. A ViewHolder kept as the row's tag caches the child views, so recycled rows skip the
 * view lookups. The request queue is static and shared by every instance, while each adapter
 * builds its own ImageLoader over the shared cache.
 */
package com.lorribex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.lorribex.gdxq.activity.R;
import com.lorribex.mr.data.DireInInfo;
import com.loopj.android.image.SmartImageView;
import com.loopj.android.image.VolleyImageCache;
import com.teltetra.util.DensityUtil;

import java.util.ArrayList;

public class DireAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private ArrayList<DireInInfo> infos;
	Context context;
	/**
	 * Built from the application context, so this shared queue holds no reference to the context
	 * passed to any one adapter.
	 */
	private static RequestQueue mQueue;
    private ImageLoader mImageLoader;
	/**
	 * All adapters share one Volley request queue, made once; each builds an ImageLoader backed by
	 * the shared VolleyImageCache instance.
	 */
	public DireAdapter(Context context,
			ArrayList<DireInInfo> infos) {
		this.infos = infos;
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		// The first adapter constructed creates the queue, and later adapters reuse it.
		if (mQueue == null)
			mQueue = Volley.newRequestQueue(context.getApplicationContext());
		mImageLoader = new ImageLoader(mQueue, VolleyImageCache.getInstance(context));
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	/**
	 * Rows are not looked up by item or id here, so every position yields null and 0.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DireInInfo info = infos.get(position);
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, so the list does not apply the layout root's own layout_*
			// attributes.
			convertView = layoutInflater.inflate(R.layout.main_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.main_tv_title);
			holder.icon = (SmartImageView) convertView
					.findViewById(R.id.main_item_iv);
			holder.content  = (TextView) convertView
					.findViewById(R.id.main_tv_info);
			holder.viewhide = convertView
					.findViewById(R.id.viewhide);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(info.getName());
		// The icon is made visible again here because a recycled row may have left it GONE.
		if(info.getThumb()!=null){
			holder.icon.setVisibility(View.VISIBLE);
			// A final copy is needed so the anonymous listener can reach this row's image view.
			final SmartImageView iv = holder.icon;
			ImageLoader.ImageListener l = new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					iv.setVisibility(View.GONE);
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer arg0, boolean arg1) {
					// On a cache miss, Volley's ImageLoader first calls onResponse at once with a
					// null bitmap and calls again once loading finishes, so null must be skipped.
					if(arg0.getBitmap()!=null){
						iv.setImageBitmap(arg0.getBitmap());
					}
				}
			};
			// The 75dp bounds are converted to pixels and passed as the maximum width and height;
			// Volley scales the decoded bitmap to fit them and includes them in the cache key.
			mImageLoader.get(info.getThumb(), l, DensityUtil.dip2px(context, 75), DensityUtil.dip2px(context, 75));
		}else{
			holder.icon.setVisibility(View.GONE);
		}
		if(info.getInfo()!=null){
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(info.getInfo());
		}else{
			holder.content.setVisibility(View.GONE);
		}
		// The viewhide area disappears only when there is neither a thumbnail nor info text, for
		// example when getThumb() and getInfo() are both null.
		if(holder.icon.getVisibility()==View.GONE&&holder.content.getVisibility() == View.GONE){
			holder.viewhide.setVisibility(View.GONE);
		}else{
			holder.viewhide.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView content;
		View viewhide;
		SmartImageView icon;
	}
}
