/*
 * Presents a bookshelf of BookInfo rows, each showing a book's subscription or download state.
 * getBookprice() chooses the branch: "1" shows a not-subscribed label with the buy icon, while
 * "-1" and "0" hand over to DownStatus, which reads the downloaded size and status from
 * DownListDBOpera. Each bind first clears both labels and hides the progress bar and both icons,
 * so a recycled row does not keep another book's state. setInfos only replaces the list reference,
 * and the list redraws only after notifyDataSetChanged, which this class does not call.
 */
package com.lorribex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorribex.database.DownListDBOpera;
import com.lorribex.gdxq.activity.R;
import com.lorribex.mr.data.BookInfo;
import com.loopj.android.image.SmartImageView;

import java.text.DecimalFormat;
import java.util.List;

public class ShuJiaAdapter extends BaseAdapter {

	Context context;
	List<BookInfo> infos;
	/**
	 * Created once per adapter and queried on each bind of a row whose mode is "-1" or "0".
	 */
	private DownListDBOpera db;
	LayoutInflater inflater;
	private int currentPage;

	public ShuJiaAdapter(Context context, List<BookInfo> info, int currentPage) {
		this.context = context;
		db = new DownListDBOpera(context);
		this.infos = info;
		this.inflater = LayoutInflater.from(context);
		this.currentPage = currentPage;
	}
	
	public List<BookInfo> getInfos() {
		return infos;
	}

	public void setInfos(List<BookInfo> infos) {
		this.infos = infos;
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final BookInfo info = infos.get(position);
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.shujia_item, null);
			// Because the row is inflated without a parent, it gets explicit params here: full
			// width and content height.
			view.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			holder = new ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.shujia_item_name);
			holder.icon = (SmartImageView) view
					.findViewById(R.id.shujia_item_icon);
			holder.mode = (TextView) view.findViewById(R.id.shujia_item_mode);
			holder.size = (TextView) view.findViewById(R.id.shujia_item_size);
			holder.pd = (ProgressBar) view.findViewById(R.id.download_item_pb);
			holder.buy = (ImageView) view.findViewById(R.id.shujia_item_buy);
			holder.download = (ImageView) view
					.findViewById(R.id.shujia_item_download);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		String imgurl = info.getBookimageurl();
		holder.icon.setImageUrl(imgurl, null, R.drawable.touming, 1);
		holder.name.setText(info.getBookname());
		// The mode must be non-null. Values other than "1", "-1" and "0" leave the row in the
		// reset state below, with empty labels and nothing visible.
		String mode = info.getBookprice();
		holder.mode.setText("");
		holder.size.setText("");
		holder.pd.setVisibility(View.INVISIBLE);
		holder.buy.setVisibility(View.INVISIBLE);
		holder.download.setVisibility(View.INVISIBLE);
		if (mode.equals("1")) {
			holder.mode.setText("未订阅");
			holder.pd.setVisibility(View.INVISIBLE);
			holder.buy.setVisibility(View.VISIBLE);
			holder.download.setVisibility(View.INVISIBLE);
		} else {
			if (mode.equals("-1")) {
				DownStatus(holder, info);
			} else if (mode.equals("0")) {
				DownStatus(holder, info);
			}
		}

		return view;
	}

	private void DownStatus(ViewHolder holder, BookInfo info) {
		String bookid = info.getBookid();
		// A size above zero counts as downloaded, whatever the stored status says.
		double size = db.downListSize(bookid);
		if (size > 0) {
			DecimalFormat df = new DecimalFormat("#.00");
			String str = df.format(size);
			// The "#.00" pattern drops a zero integer part, so 0.5 formats as ".50" and gets the
			// "0" prefix to become "0.50MB". 3.1 formats as "3.10MB".
			if (size < 1) {
				str = "0" + str;
			}
			holder.mode.setText("已下载");
			holder.size.setVisibility(View.VISIBLE);
			// The size text takes the mode label's colors so that both read alike.
			holder.size.setTextColor(holder.mode.getTextColors());
			holder.size.setText(str + "MB");
			holder.buy.setVisibility(View.INVISIBLE);
			holder.download.setVisibility(View.INVISIBLE);
			holder.pd.setVisibility(View.INVISIBLE);
		} else {
			// When nothing is downloaded yet, the stored status decides the row: "-1" shows the
			// not-downloaded label and the download icon, and "1" shows a progress bar and
			// percentage from getDownValue(). The result must be non-null.
			String result = db.getDownListStatus(bookid);
			if (result.equals("-1")) {
				holder.buy.setVisibility(View.INVISIBLE);
				holder.mode.setText("未下载");
				holder.size.setText("");
				holder.pd.setVisibility(View.INVISIBLE);
				holder.buy.setVisibility(View.INVISIBLE);
				holder.download.setVisibility(View.VISIBLE);
			} else {
				holder.buy.setVisibility(View.INVISIBLE);
				holder.download.setVisibility(View.INVISIBLE);
				// For any other status the mode text stays empty from the reset in getView, and
				// all icons stay hidden.
				if (result.equals("1")) {
					holder.mode.setText("");
					holder.size.setText(info.getDownValue() + "%");
					holder.pd.setVisibility(View.VISIBLE);
					holder.pd.setProgress(info.getDownValue());
					holder.buy.setVisibility(View.INVISIBLE);
					holder.download.setVisibility(View.INVISIBLE);
				}
			}
		}
		
	}

	class ViewHolder {
		SmartImageView icon;
		TextView name;
		TextView mode;
		TextView size;
		ProgressBar pd;
		ImageView buy;
		ImageView download;
	}
}
