/*
 * Serializable bean for a saved item, identified by its title and content text. equals and
 * hashCode both use title and content, so they stay consistent. compareTo reads the digits in
 * content through parseStr and orders beans newest first, by year and then by number. Sorting
 * therefore needs every content to hold at least five digits.
 */
package com.lorribex.mr.data;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FavoriteBean implements Serializable , Comparable<FavoriteBean>{

	private static final long serialVersionUID = 5493107903796100211L;
	private String userName;
	private String title;
	private String content;
	private String downloadURL;
	private String pageindex;
	private String pageid;
	private String cachePath;
	private String thumb;
	private String info;
	/**
	 * Defaults to "0", so an index is present before setIndex runs.
	 */
	private String index = "0";
	private String parentName;
	public String getParentName() {
		return parentName;
	}
	public void setParentName(String parentName) {
		this.parentName = parentName;
	}
	public String getIndex() {
		return index;
	}
	public void setIndex(String index) {
		this.index = index;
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
	public String getCachePath() {
		return cachePath;
	}
	public void setCachePath(String cachePath) {
		this.cachePath = cachePath;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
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
		return "FavoriteBean [userName=" + userName + ", title=" + title + ", content=" + content + ", downloadURL=" + downloadURL + ", pageindex=" + pageindex + ", pageid=" + pageid + ", cachePath=" + cachePath + "]";
	}
	
	/** Collects all digits of str: the first four as the year, the rest as the issue number. */
	public int[] parseStr(String str){
		// Example: "Vol 3, 2015 no 7" yields the digits "320157", giving year 3201 and number 57;
		// the first four digits are taken wherever they appear.
		String res = "";
		Pattern p = Pattern.compile("\\d");
		Matcher m = p.matcher(str);
		while (m.find()) {
			res+= m.group();
		}
		// Fewer than four digits throws StringIndexOutOfBoundsException. Exactly four leaves an
		// empty rest, and the next parseInt throws NumberFormatException, as it does for a rest
		// too long for an int. A null str throws from matcher.
		int year = Integer.parseInt(res.substring(0, 4));
		int num = Integer.parseInt(res.substring(4));
		return new int[]{year,num};
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) 
	{
         if (o != this)
         {
                 if (o instanceof FavoriteBean) 
                 {
                         FavoriteBean favoriteBean = (FavoriteBean) o;              
                         // Throws NullPointerException when this bean's title or content is null;
                         // a null on the other bean just gives false.
                         if (getTitle().equals(favoriteBean.getTitle()) && getContent().equals(favoriteBean.getContent()))
                         {
                           return true;
                         }
                 }
                 return false;
         }
        return true;

	}

	@Override
	public int hashCode() {
		// Concatenation turns null into the text "null", so this never throws, and beans that are
		// equal always get equal hashes.
		return (getTitle() + getContent()).hashCode();
	}
	
	@Override
	public int compareTo(FavoriteBean another) {
		int i = -1;
		int[] this_time = parseStr(content);
		int[] time = parseStr(another.content);
		// Example: content "2016 1" against "2015 12": 2016 > 2015 gives -1, so the 2016 item
		// sorts first. Equal year and number give 0.
		if(this_time[0]>time[0]){
			i = -1;
		}else if(this_time[0]==time[0]){
			if(this_time[1]>time[1]){
				i = -1;
			}else if(this_time[1]==time[1]){
				i = 0;
			}else{
				i = 1;
			}
		}else{
			i = 1;
		}
		return i;
	}
}
