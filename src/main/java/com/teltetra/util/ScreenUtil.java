/*
 * Reads and writes the system screen-off timeout in Settings.System; writing needs the permission
 * to modify system settings.
 */
package com.teltetra.util;

import android.content.Context;
import android.provider.Settings;

/**
 * 屏幕相关utils
 * */
public class ScreenUtil {
    //time为0时设为-1（常亮）
    public static void setScreenSleepTime(int time,Context c) {
    	if(time==0){
    		Settings.System.putInt(c.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
    	}else{
    		Settings.System.putInt(c.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, time);
    	}
    
    	
    }
    //获取屏幕休眠时间
    public static int getScreenSleepTime(Context c){ 
    	int screen;
    	try {
    		screen=Settings.System.getInt(c.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
    		
		} catch (Settings.SettingNotFoundException e) {
			// A missing setting is reported as 0, the same input the setter turns into -1.
			screen=0;
			e.printStackTrace();
		}
    	return screen;
    }
}
