package com.lorribex.pointsdk.model;

import java.io.Serializable;

/**
 * Serializable holder of three public String fields; with no serialVersionUID declared, Java
 * computes one from the class.
 */
public class DayModel implements Serializable {

	public String daynum;
	public String daydesc;
	public String daypoint;

	@Override
	public String toString() {
		return "DayModel [daynum=" + daynum + ", daydesc=" + daydesc
				+ ", daypoint=" + daypoint + "]";
	}
	
}
