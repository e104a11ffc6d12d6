/*
 * Carries a purchase result as text plus the list yiBuy, with plain accessors; the list is stored
 * and returned by reference, and toString prints it through List.toString.
 */
package com.lorribex.mr.data;

import java.util.List;

public class BuyBookResultBean {
	private String kantype;
	private String result;
	private List<String> yiBuy;

	public String getKantype() {
		return kantype;
	}

	public void setKantype(String kantype) {
		this.kantype = kantype;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public List<String> getYiBuy() {
		return yiBuy;
	}

	public void setYiBuy(List<String> yiBuy) {
		this.yiBuy = yiBuy;
	}

	@Override
	public String toString() {
		return "BuyBookResultBean [result=" + result + ", yiBuy=" + yiBuy + ", kantype=" + kantype + "]";
	}
}
