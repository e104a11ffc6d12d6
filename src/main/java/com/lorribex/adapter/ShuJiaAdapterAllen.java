/*
 * Binds a list of BookInfo entries to bookshelf rows, showing subscription state taken from each
 * book's price field and download state read from DownListDBOpera. getView reuses inflated rows
 * through ViewHolder, fills the cover and name, then picks the badge and download label from the
 * price value. In edit mode a delete icon appears only for downloaded books, and tapping it posts
 * the book id to the Handler given at construction. Each row's progress TextView is tagged with a
 * ShuJiaProgressBean carrying the book id, page, position and the row's views, so outside code can
 * locate and update a row. setEdit and hideEdit flip the mode and rebind every visible row.
 */
package com.lorribex.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorribex.database.DownListDBOpera;
import com.lorribex.gdxq.activity.R;
import com.lorribex.mr.data.BookInfo;
import com.lorribex.mr.data.ShuJiaProgressBean;
import com.loopj.android.image.SmartImageView;

import java.util.List;

public class ShuJiaAdapterAllen extends BaseAdapter {
    Context context;
    List<BookInfo> infos;
    LayoutInflater inflater;
    Handler handler;
    /**
     * Not used for display; only copied into each row's progress tag.
     */
    private int currentPage;
    boolean isEdit = false;
    /**
     * Queried on each bind of a book priced "0" or "-1", and again in edit mode.
     */
    private DownListDBOpera db;

    /**
     * The list is kept by reference, so later changes to it show up after notifyDataSetChanged; it
     * must not be null because getCount calls size() on it.
     */
    public ShuJiaAdapterAllen(Context context, List<BookInfo> infos,
            int currentPage, Handler handler) {
        super();
        this.context = context;
        this.db = new DownListDBOpera(context);
        this.infos = infos;
        this.inflater = LayoutInflater.from(context);
        this.currentPage = currentPage;
        this.handler = handler;
    }

    public void setEdit() {
        this.isEdit = true;
        notifyDataSetChanged();
    }

    public void hideEdit() {
        this.isEdit = false;
        notifyDataSetChanged();
    }

    public boolean isEdit() {
        return isEdit;
    }

    /**
     * 获取书籍列表
     * */
    public List<BookInfo> getInfos() {
        return infos;
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for rows to refresh.
     */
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
        // Ids equal positions, so an item's id changes when entries before it are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BookInfo info = infos.get(position);
        ViewHolder holder;
        // 为ViewHolder初始化布局
        if (convertView == null) {
            // 初始化布局
            convertView = inflater.inflate(R.layout.shujia_item_allen, null);
            holder = new ViewHolder();
            holder.tv_price = (TextView) convertView
                    .findViewById(R.id.bookstore_tv_price);
            holder.icon = (SmartImageView) convertView
                    .findViewById(R.id.bookstore_iv);
            holder.tv_state = (TextView) convertView
                    .findViewById(R.id.bookstore_tv_state);
            holder.load_view = convertView.findViewById(R.id.download_view);
            holder.tv_progress = (TextView) convertView
                    .findViewById(R.id.tv_progress);
            holder.tv_time = (TextView) convertView
                    .findViewById(R.id.bookstore_tv_time);
            holder.iv_del = convertView.findViewById(R.id.iv_del);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String imgurl = info.getBookimageurl();
        holder.icon.setImageUrl(imgurl, R.drawable.book_bg, R.drawable.book_bg,
                1);
        holder.tv_time.setText(info.getBookname());
        // Reset to red on every bind because DownStatus turns it gray for a downloading book, and
        // a recycled row would otherwise keep the gray.
        holder.tv_time.setBackgroundResource(R.drawable.booktime_bg_red);
        // 标注未订阅

        if (info.getBookprice().equals("1")) {
            holder.tv_state.setVisibility(View.VISIBLE);
            holder.tv_state.setText("未订阅");
            holder.tv_state.setBackgroundResource(R.drawable.order_no);
            holder.tv_price.setText("");
            holder.tv_price.setTextColor(context.getResources().getColor(
                    R.color.section_color1));
            holder.tv_price.setBackgroundDrawable(null);
        }
        // 标注下载
        if (info.getBookprice().equals("0")) {
            holder.tv_state.setVisibility(View.INVISIBLE);
            DownStatus(holder, info);
        }
        // 标注已订阅
        if (info.getBookprice().equals("-1")) {
            holder.tv_state.setVisibility(View.VISIBLE);
            holder.tv_state.setText("已订阅");
            holder.tv_state.setBackgroundResource(R.drawable.order_yes);
            DownStatus(holder, info);
        }
        // 标注正在编辑

        if (isEdit) {
            int statu = isLoader(info);
            // 已下载
            if (statu == 1) {
                holder.load_view.setVisibility(View.INVISIBLE);
                holder.iv_del.setVisibility(View.VISIBLE);
            } else if (statu == -1) {
                // 正在下载
                holder.load_view.setVisibility(View.VISIBLE);
                holder.iv_del.setVisibility(View.INVISIBLE);
            } else {
                // 未下载
                holder.load_view.setVisibility(View.INVISIBLE);
                holder.iv_del.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.load_view.setVisibility(View.INVISIBLE);
            holder.iv_del.setVisibility(View.INVISIBLE);
        }
        // Tag is rebuilt on each bind so it always matches the book now shown in this recycled
        // row.
        holder.tv_progress.setTag(new ShuJiaProgressBean(info.getBookid(),
                currentPage, position, holder.tv_price, holder.tv_state,
                holder.tv_progress, holder.load_view, holder.iv_del,
                holder.tv_time));
        // A fresh listener per bind captures this row's info, so a reused row sends the current
        // book's id.
        holder.iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The receiving Handler tells this request apart by the what code.
                Message msg = new Message();
                msg.obj = info.getBookid();
                msg.what = 2184;
                handler.sendMessage(msg);
            }
        });
        return convertView;
    }

    /**
     * Removes only the first entry whose book id matches, compares ids rather than object
     * identity, and breaks at once so the stale len is never used past a removal.
     */
    private void delete(BookInfo info) {
        int len = infos.size();

        for (int i = 0; i < len; i++) {
            if (info.getBookid().equals(infos.get(i).getBookid())) {
                infos.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 判断是否下载
     * 
     * @param info
     * @return 1 已下载，-1 正在下载，0 其他
     */
    private int isLoader(BookInfo info) {
        int i = 0;
        String bookid = info.getBookid();
        if (db.downListSize(bookid) > 0) {
            i = 1;
        } else {
            String result = db.getDownListStatus(bookid);
            if (!result.equals("-1")) {
                if (result.equals("1")) {
                    i = -1;
                }
            }
        }
        return i;
    }

    /**
     * 设置下载状态
     * 
     * @param holder
     * @param info
     */
    private void DownStatus(ViewHolder holder, BookInfo info) {
        String bookid = info.getBookid();
        // 已下载
        if (db.downListSize(bookid) > 0) {
            holder.tv_price.setText("已下载");
            holder.tv_price.setTextColor(context.getResources().getColor(
                    R.color.White));
            holder.tv_price.setBackgroundResource(R.drawable.shujia_down);
            // 取消显示下载进度和删除按钮
            holder.load_view.setVisibility(View.INVISIBLE);
            holder.iv_del.setVisibility(View.INVISIBLE);

        }// 未下载或正在下载
        else {
            String result = db.getDownListStatus(bookid);
            // 未下载
            if (result.equals("-1")) {
                holder.load_view.setVisibility(View.INVISIBLE);
                holder.iv_del.setVisibility(View.INVISIBLE);
                holder.tv_price.setText("未下载");
                holder.tv_price.setBackgroundResource(R.drawable.shujia_nodown);
                holder.tv_price.setTextColor(context.getResources().getColor(
                        R.color.White));
            } else if (result.equals("1")) {
                // 正在下载
                holder.load_view.setVisibility(View.VISIBLE);
                holder.iv_del.setVisibility(View.INVISIBLE);
                holder.tv_time.setBackgroundResource(R.drawable.booktime_bg_gray);
                holder.tv_price.setText("下载中");
                holder.tv_price.setBackgroundResource(R.drawable.shujia_down);
                holder.tv_price.setTextColor(context.getResources().getColor(
                        R.color.White));
                // With a download value of 45 this shows "45%".
                holder.tv_progress.setText(info.getDownValue() + "%");
            }

        }
    }

    /**
     * Caches the row's child views so findViewById runs only once per inflated row.
     */
    class ViewHolder {
        TextView tv_price;
        SmartImageView icon;
        TextView tv_state;
        View load_view;
        TextView tv_progress;
        TextView tv_time;
        View iv_del;

    }

}
