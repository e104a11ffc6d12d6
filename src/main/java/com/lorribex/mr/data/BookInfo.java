/*
 * Holds one book's descriptive, pricing and purchase fields as a serializable bean. Every field is
 * private and is reached only through its plain getter and setter, with no checks or conversion.
 * Most values, including counts and prices, are kept as text, so callers must parse them. The int
 * fields (bookpricemode, mode, downValue, status) stay 0 until set. toString reports only the id,
 * year and price.
 */
package com.lorribex.mr.data;

import java.io.Serializable;

public class BookInfo implements Serializable{
	/**
	 * Keeping this number fixed lets serialized BookInfo streams stay readable after compatible
	 * field changes; changing it makes older streams fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 6347228670843490543L;
	
	private String buyTime;
	private String bookStatus;
	private String bookid;
	private String booktype;
	private String bookname;
	private String bookauthor;
	private String bookclick;
	private String bookimageurl;
	private String bookintroduction;
	private String bookcategory;
	@Override
	public String toString() {
		// Only three fields appear, so two books that differ only in name or author print the
		// same, and any unset field prints as "null".
		return "BookInfo [bookid=" + bookid + ", year=" + year + ", bookprice=" + bookprice + "]";
	}
	public void setBuyTime(String buyTime) {
		this.buyTime = buyTime;
	}
	public int getDownValue() {
		return downValue;
	}
	public void setDownValue(int downValue) {
		this.downValue = downValue;
	}
	public String getKantypeindex() {
		return kantypeindex;
	}
	public void setKantypeindex(String kantypeindex) {
		this.kantypeindex = kantypeindex;
	}
	public String getBookno() {
		return bookno;
	}
	public void setBookno(String bookno) {
		this.bookno = bookno;
	}
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public String getMooth() {
		return mooth;
	}
	public void setMooth(String mooth) {
		this.mooth = mooth;
	}
	public String getBuyTime() {
		return buyTime;
	}
	
	private String bookmode;
	/**
	 * The price is kept as a String, so any arithmetic needs parsing by the caller; bookpricenum
	 * and bookpricemode are separate fields and are not derived from it.
	 */
	private String bookprice;
	private String bookpricenum;
	private int bookpricemode;

	private String bookchapnum;
	private String bookWordNum;
	private int mode;
	private int downValue;
	private String kantypeindex;
	private String bookno;
	private String year;
	private String mooth;
	public String getBookpricenum() {
		return bookpricenum;
	}
	public void setBookpricenum(String bookpricenum) {
		this.bookpricenum = bookpricenum;
	}
	public int getBookpricemode() {
		return bookpricemode;
	}
	public void setBookpricemode(int bookpricemode) {
		this.bookpricemode = bookpricemode;
	}
	public String getBookchapnum() {
		return bookchapnum;
	}
	public void setBookchapnum(String bookchapnum) {
		this.bookchapnum = bookchapnum;
	}
	public String getBookWordNum() {
		return bookWordNum;
	}
	public void setBookWordNum(String bookWordNum) {
		this.bookWordNum = bookWordNum;
	}
	public int getMode() {
		return mode;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	public String getBookauthor() {
		return bookauthor;
	}
	public void setBookauthor(String bookauthor) {
		this.bookauthor = bookauthor;
	}
	public String getBookclick() {
		return bookclick;
	}
	public void setBookclick(String bookclick) {
		this.bookclick = bookclick;
	}
	private String bookcategoryid;
	
	public String getBookcategoryid() {
		return bookcategoryid;
	}
	public void setBookcategoryid(String bookcategoryid) {
		this.bookcategoryid = bookcategoryid;
	}
	public String getBookprice() {
		return bookprice;
	}
	public void setBookprice(String bookprice) {
		this.bookprice = bookprice;
	}
	public String getBookStatus() {
		return bookStatus;
	}
	public void setBookStatus(String bookStatus) {
		this.bookStatus = bookStatus;
	}
	public String getBookname() {
		return bookname;
	}
	public void setBookname(String bookname) {
		this.bookname = bookname;
	}
	public String getBookid() {
		return bookid;
	}
	public void setBookid(String bookid) {
		this.bookid = bookid;
	}
	public String getBookimageurl() {
		return bookimageurl;
	}
	public void setBookimageurl(String bookimageurl) {
		this.bookimageurl = bookimageurl;
	}
	public String getBookintroduction() {
		return bookintroduction;
	}
	public void setBookintroduction(String bookintroduction) {
		this.bookintroduction = bookintroduction;
	}
	public String getBooktype() {
		return booktype;
	}
	public void setBooktype(String booktype) {
		this.booktype = booktype;
	}
	public String getBookmode() {
		return bookmode;
	}
	public void setBookmode(String bookmode) {
		this.bookmode = bookmode;
	}
	public String getBookcategory() {
		return bookcategory;
	}
	public void setBookcategory(String bookcategory) {
		this.bookcategory = bookcategory;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	/**
	 * Declared last but behaves like the other int fields: it starts at 0 and changes only through
	 * setStatus, independently of the String bookStatus.
	 */
	private int status;

}
