/*
 * Serializable user record holding username, uid, status and the list of linked ThreeLogin
 * entries. clear empties that list in place, resets username and uid to empty strings, and leaves
 * status as it was.
 */
package com.lorribex.mr.data;

import java.io.Serializable;
import java.util.List;

/**
 * 用户数据
 *
 */
public class User implements Serializable{
	public String username = "";
	public String uid = "";
	public String status;
	public List<ThreeLogin> threeLogin;
	
	@Override
	public String toString() {
		return "User [username=" + username + ", uid=" + uid + ", status="
				+ status + ", threeLogin=" + threeLogin + "]";
	}

	public void clear(){
		if(threeLogin!=null){
			threeLogin.clear();
		}
		username = "";
		uid = "";
	}
}
