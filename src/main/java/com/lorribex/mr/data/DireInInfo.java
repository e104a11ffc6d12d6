/*
 * Serializable bean for one downloadable entry, carrying its names, URLs, page progress and a link
 * to its parent DireInfo. Equality and hashing use only cacheDownUrl and downloadURL. Two entries
 * with the same URLs therefore count as one in sets and maps, even if their names or progress
 * differ. Changing either URL while the object is in a HashSet or is a HashMap key leaves it filed
 * under its old hash.
 */
package com.lorribex.mr.data;

import java.io.Serializable;

public class DireInInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String bookId;
	private String cacheDownUrl;
	private String name;
	private String downloadURL;
	private String pageindex;
	private String down_page;
	private String down_sum;
	private String pageid;
	/**
	 * Starts as "0" instead of null, so a freshly built entry has a status before any setter runs.
	 */
	private String downStatus = "0";
	private String thumb;
	private String info;
	/**
	 * Serialized along with this object, so a non-null parent must itself be serializable or
	 * writeObject fails.
	 */
	private DireInfo parentDir;
	
	public DireInfo getParentDir() {
		return parentDir;
	}
	public void setParentDir(DireInfo parentDir) {
		this.parentDir = parentDir;
	}
	public String getThumb() {
		return thumb;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public String getDownStatus() {
		return downStatus;
	}
	public void setDownStatus(String downStatus) {
		this.downStatus = downStatus;
	}
	public String getDown_page() {
		return down_page;
	}
	public void setDown_page(String down_page) {
		this.down_page = down_page;
	}
	public String getDown_sum() {
		return down_sum;
	}
	public void setDown_sum(String down_sum) {
		this.down_sum = down_sum;
	}
	public String getBookId() {
		return bookId;
	}
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
	public String getCacheDownUrl() {
		return cacheDownUrl;
	}
	public void setCacheDownUrl(String cacheDownUrl) {
		this.cacheDownUrl = cacheDownUrl;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDownloadURL() {
		return downloadURL;
	}
	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}
	public String getPageindex() {
		return pageindex;
	}
	public void setPageindex(String pageindex) {
		this.pageindex = pageindex;
	}
	public String getPageid() {
		return pageid;
	}
	public void setPageid(String pageid) {
		this.pageid = pageid;
	}
	@Override
	public String toString() {
		return "DireInInfo [name=" + name + ", downloadURL=" + downloadURL + ", pageindex=" + pageindex + ", pageid=" + pageid + "]";
	}

	@Override
	public int hashCode() {
		// Example: with both URLs null, the result is 31 * (31 * 1 + 0) + 0 = 961.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((cacheDownUrl == null) ? 0 : cacheDownUrl.hashCode());
		result = prime * result + ((downloadURL == null) ? 0 : downloadURL.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact classes, so an instance of a subclass never equals a DireInInfo.
		if (getClass() != obj.getClass())
			return false;
		DireInInfo other = (DireInInfo) obj;
		// Two null URLs match each other; a null and a non-null URL never do.
		if (cacheDownUrl == null) {
			if (other.cacheDownUrl != null)
				return false;
		} else if (!cacheDownUrl.equals(other.cacheDownUrl))
			return false;
		if (downloadURL == null) {
			if (other.downloadURL != null)
				return false;
		} else if (!downloadURL.equals(other.downloadURL))
			return false;
		return true;
	}
}
