/*
 * Holds a book's reading position (book id, page and position) together with the views that show
 * its price, state, progress, time, loading and delete controls. Equality and hashCode use only
 * bookid. Two beans for the same book are therefore equal whatever their page, position or views,
 * so a hash-based collection keeps at most one entry per book. View fields are stored by reference
 * as passed in. The three-argument constructor leaves them all null.
 */
package com.lorribex.mr.data;

import android.view.View;
import android.widget.TextView;

import java.io.Serializable;

public class ShuJiaProgressBean implements Serializable{

	/**
	 * A fixed serial version lets Java object streams accept stored forms without deriving an id
	 * from the class shape.
	 */
	private static final long serialVersionUID = 5237404377708464183L;
	private String bookid;
	private int currentPage;
	private int currentPos;
	private View iv_del;
	public View getIv_del() {
		return iv_del;
	}

	public void setIv_del(View iv_del) {
		this.iv_del = iv_del;
	}

	public String getBookid() {
		return bookid;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getCurrentPos() {
		return currentPos;
	}

	public void setCurrentPos(int currentPos) {
		this.currentPos = currentPos;
	}

	public TextView getTv_price() {
		return tv_price;
	}

	public void setTv_price(TextView tv_price) {
		this.tv_price = tv_price;
	}

	public TextView getTv_state() {
		return tv_state;
	}

	public void setTv_state(TextView tv_state) {
		this.tv_state = tv_state;
	}

	public TextView getTv_progress() {
		return tv_progress;
	}

	public void setTv_progress(TextView tv_progress) {
		this.tv_progress = tv_progress;
	}

	public View getLoad_view() {
		return load_view;
	}

	public void setLoad_view(View load_view) {
		this.load_view = load_view;
	}

	private TextView tv_price;
	private TextView tv_state;
	private TextView tv_progress;
	private View load_view;
	private TextView tv_time;

	public TextView getTv_time() {
		return tv_time;
	}

	public void setTv_time(TextView tv_time) {
		this.tv_time = tv_time;
	}

	/**
	 * Used when only the position matters; the view getters then return null until setters are
	 * called.
	 */
	public ShuJiaProgressBean(String bookid, int currentPage, int currentPos) {
		super();
		this.bookid = bookid;
		this.currentPage = currentPage;
		this.currentPos = currentPos;
	}

	public ShuJiaProgressBean(String bookid, int currentPage,
			int currentPos, TextView tv_price, TextView tv_state,
			TextView tv_progress, View load_view,View iv_del,TextView tv_time) {
		super();
		this.bookid = bookid;
		this.currentPage = currentPage;
		this.currentPos = currentPos;
		this.tv_price = tv_price;
		this.tv_state = tv_state;
		this.tv_progress = tv_progress;
		this.tv_time = tv_time;
		this.load_view = load_view;
		this.iv_del = iv_del;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Gives 31 + bookid.hashCode(), or 31 when bookid is null. This matches equals, which
		// treats two null ids as equal.
		result = prime * result + ((bookid == null) ? 0 : bookid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact class comparison means a subclass instance never equals a ShuJiaProgressBean,
		// even with the same bookid.
		if (getClass() != obj.getClass())
			return false;
		ShuJiaProgressBean other = (ShuJiaProgressBean) obj;
		if (bookid == null) {
			if (other.bookid != null)
				return false;
		} else if (!bookid.equals(other.bookid))
			return false;
		return true;
	}

	
}
