/*
 * Version-update record: name, display name, version and download URL, each stored as given by its
 * setter.
 */
package com.teltetra.util;

/**
 * 版本更新信息
 */
public class UpdataInfo {
	private String name;
	private String showName;
	private String version;
	private String url;

	public void setName(String name) {
		this.name = name;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
