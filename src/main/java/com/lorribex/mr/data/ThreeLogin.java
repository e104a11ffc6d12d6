/*
 * Serializable record of one linked third-party login (uuid, type, necheng), with a toString that
 * lists all three.
 */
package com.lorribex.mr.data;

import java.io.Serializable;

public class ThreeLogin implements Serializable {

	public String uuid;
	public String type;
	public String necheng;

	@Override
	public String toString() {
		return "ThreeLogin [uuid=" + uuid + ", type=" + type + ", necheng="
				+ necheng + "]";
	}
	
}
