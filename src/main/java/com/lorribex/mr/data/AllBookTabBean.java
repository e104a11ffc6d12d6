/*
 * Plain holder for one bookshelf tab: its label, its year and the books listed under it, each
 * exposed through a getter and setter.
 */
package com.lorribex.mr.data;

import java.util.List;

/**
 * 书架上的一个年份标签页（tabName "-1" 为免费）
 */
public class AllBookTabBean {

	private String tabName;
	private int year;
	private List<BookInfo> all;

	public String getTabName() {
		return tabName;
	}
	public void setTabName(String tabName) {
		this.tabName = tabName;
	}
	public int getYear() {
		return year;
	}
	public void setYear(int year) {
		this.year = year;
	}
	public List<BookInfo> getAll() {
		return all;
	}
	public void setAll(List<BookInfo> all) {
		this.all = all;
	}
}
