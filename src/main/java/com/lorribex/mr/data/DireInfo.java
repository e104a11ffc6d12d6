/*
 * Serializable holder for one contents section: its id, name, owning book id and its pages, which
 * MainActivity1 flattens into one list.
 */
package com.lorribex.mr.data;

import java.io.Serializable;
import java.util.List;

/**
 * 目录中的一个栏目及其页面
 */
public class DireInfo implements Serializable {

	/**
	 * A fixed value, so saved or passed instances stay readable as long as the fields remain
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String bookid;
	private List<DireInInfo> dire_infos;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getBookid() {
		return bookid;
	}
	public void setBookid(String bookid) {
		this.bookid = bookid;
	}
	public List<DireInInfo> getDire_infos() {
		return dire_infos;
	}
	public void setDire_infos(List<DireInInfo> dire_infos) {
		this.dire_infos = dire_infos;
	}
}
