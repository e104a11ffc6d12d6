/*
 * Has exactly the fields of BindModel and SharedModel with no shared base type, so each is filled
 * separately.
 */
package com.lorribex.pointsdk.model;

public class OrderModel {

	public int changepoints;
	public String log;
	public String mid;
	public String uid;
	public int upoint;

	@Override
	public String toString() {
		return "OrderModel [changepoints=" + changepoints + ", log=" + log
				+ ", mid=" + mid + ", uid=" + uid + ", upoint=" + upoint + "]";
	}
	
}
