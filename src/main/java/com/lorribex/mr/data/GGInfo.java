/*
 * Holds one ad's id, name, image URL, target URL, state, type, clickUrl, showUrl and urlClick.
 * Values go in only through setters, each overwriting its field, and no getters are defined here.
 */
package com.lorribex.mr.data;

/**
 * 广告
 */
public class GGInfo {

	private String id;
	private String name;
	private String imgurl;
	private String gourl;
	private String state;
	private String type;
	private String clickUrl;
	private String showUrl;
	private String urlClick;

	public void setId(String id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public void setGourl(String gourl) {
		this.gourl = gourl;
	}
	public void setState(String state) {
		this.state = state;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}
	public void setShowUrl(String showUrl) {
		this.showUrl = showUrl;
	}
	public void setUrlClick(String urlClick) {
		this.urlClick = urlClick;
	}
}
