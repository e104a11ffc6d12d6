/*
 * Plain bean for one recommended app: five string fields, each with a getter and setter that store
 * and return the value unchanged. There is no validation and no default, so unset fields stay
 * null.
 */
package com.lorribex.mr.data;

/**
 * 推荐应用
 */
public class RecommendInfo {

	private String app_name;
	private String app_about;
	private String app_flag;
	private String ima_url;
	private String down_url;

	public String getApp_name() {
		return app_name;
	}
	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}
	public String getApp_about() {
		return app_about;
	}
	public void setApp_about(String app_about) {
		this.app_about = app_about;
	}
	public String getApp_flag() {
		return app_flag;
	}
	public void setApp_flag(String app_flag) {
		this.app_flag = app_flag;
	}
	public String getIma_url() {
		return ima_url;
	}
	public void setIma_url(String ima_url) {
		this.ima_url = ima_url;
	}
	public String getDown_url() {
		return down_url;
	}
	public void setDown_url(String down_url) {
		this.down_url = down_url;
	}
}
