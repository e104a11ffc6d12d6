/*
 * Read-only record of one offered app: package, name, description, icon, points, download path and
 * tuiguang. With no setters it is filled only by reflection, so renaming a field breaks that
 * mapping.
 */
package com.lorribex.mr.data;

/**
 * 积分墙上的一个应用，由Gson按服务器的字段名填充
 */
public class DownItem {

	private String apkpath;
	private String appname;
	private String description;
	private String packageName;
	private String pic;
	private String point;
	private String tuiguang;

	public String getApkpath() {
		return apkpath;
	}
	public String getAppname() {
		return appname;
	}
	public String getDescription() {
		return description;
	}
	public String getPackageName() {
		return packageName;
	}
	public String getPic() {
		return pic;
	}
	public String getPoint() {
		return point;
	}
	public String getTuiguang() {
		return tuiguang;
	}
}
