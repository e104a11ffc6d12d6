/*
 * Mutable holder with public fields and no logic: callers assign and read the fields directly, and
 * toString prints most of them for logging.
 */
package com.lorribex.pointsdk.model;

import java.util.ArrayList;
import java.util.List;

public class AppOpenModel {

	public int changepoints;
	public String continueday;
	public String log;
	public String mid;
	public String mname;
	public int mpoints;
	public String omfrom;
	public String omid;
	public String oufrom;
	public String ouid;
	public String uid;
	public String umoney;
	public int unchange;
	public int upoint;
	
	public String todaypoint;
	public String clickurl;
	public String imageurl;
	public boolean bannerstate;
	
	/**
	 * Starts as an empty list, so DayModel entries can be added without a null check unless a
	 * caller replaces the list.
	 */
	public List<DayModel> days = new ArrayList<>();

	@Override
	public String toString() {
		// clickurl, imageurl and bannerstate are left out of this string.
		return "AppOpenModel [changepoints=" + changepoints + ", continueday="
				+ continueday + ", log=" + log + ", mid=" + mid + ", mname="
				+ mname + ", mpoints=" + mpoints + ", omfrom=" + omfrom
				+ ", omid=" + omid + ", oufrom=" + oufrom + ", ouid=" + ouid
				+ ", uid=" + uid + ", umoney=" + umoney + ", unchange="
				+ unchange + ", upoint=" + upoint + ", todaypoint="
				+ todaypoint + ", days=" + days + "]";
	}
	
}
