/*
 * Applies a brightness seek bar's value to the activity window, stores it under the "bright"
 * preference, and clears the auto-brightness checkbox whenever the bar moves. The seek bar works
 * on a 0 to 255 scale, which setScreenBrightness maps to the window's 0 to 1 override.
 * setScreenBrightness_defult removes the override and stores -1, so that stored value marks
 * "follow the system". The remaining methods read or write the system-wide brightness level and
 * mode through Settings.System rather than the window.
 */
package com.allen.others;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.lorribex.mr.data.MyPreference;

/**
 * 屏幕亮度监听器
 * 
 */
public class BrightnessListener implements SeekBar.OnSeekBarChangeListener {
	/**
	 * Only this activity's window is changed by the window methods, and its content resolver is
	 * used for the Settings.System calls.
	 */
	private Activity activity;
	private MyPreference myPreference;
	private CheckBox checkbox;
	/**
	 * 
	 * @param activity 当前Activity
	 * @param checkbox 屏幕亮度自动调节
	 */
	public BrightnessListener(Activity activity, CheckBox checkbox) {
		this.activity = activity;
		this.checkbox = checkbox;
		myPreference = new MyPreference(activity);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The value is read from the bar itself, so user drags and programmatic setProgress calls
		// are handled the same way.
		int brightness = seekBar.getProgress();
		// At progress 0 the ratio 0/255 lies outside (0,1], so the window keeps its previous
		// brightness even though 0 is still stored below.
		setScreenBrightness(brightness);
		myPreference.write("bright", brightness);
		// Moving the bar means the user has chosen a manual level, so the auto-adjust option is
		// turned off.
		if(checkbox.isChecked()){
			checkbox.setChecked(false);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	
	/**
	 * 
	 * @param brightness 取值范围 (0,1]，超出范围时不改变亮度
	 */
	public void setScreenBrightness2(float brightness){
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Out-of-range values are ignored, but setAttributes still runs with the unchanged params.
		if(0<brightness&&brightness<=1){
			lp.screenBrightness = brightness;
		}
		activity.getWindow().setAttributes(lp);
	}
	/**
	 * 
	 * @param brightness 0~255
	 */
	public void setScreenBrightness(int brightness){
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Maps the 0 to 255 scale onto a fraction, for example 128 / 255F ≈ 0.502.
		float brightness_F = brightness/255F;
		if(0<brightness_F&&brightness_F<=1){
			lp.screenBrightness = brightness_F;
		}
		activity.getWindow().setAttributes(lp);
	}
	
	public float getScreenBrightness(){
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// A negative value, such as the -1 written by setScreenBrightness_defult, means the window
		// has no override and follows the system brightness.
		return lp.screenBrightness;
	}
	
	/**
	 * 使用系统默认的设置
	 */
	public void setScreenBrightness_defult(){
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// -1 clears the window override, which hands brightness control back to the system
		// setting.
		lp.screenBrightness = -1;
		activity.getWindow().setAttributes(lp);
		myPreference.write("bright", -1);
	}
	
	/**
	 *  设置系统亮度,0~255
	 */
	public void setBrightnessVaule(int brightness){
		try {
			// Writing system settings requires the WRITE_SETTINGS permission, and any failure is
			// only printed.
			android.provider.Settings.System.putInt(activity.getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS, brightness);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获得系统亮度
	 */
	public int getNowBrightnessVaule(){
		// Returns 255 when the setting is absent.
		return android.provider.Settings.System.getInt(activity.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, 255);
	}
	
	public int getNowBrightnessMode(){
		int mode = 0;
		try {
			// The overload without a default throws when the setting is missing; the method then
			// returns 0 (manual).
			mode = android.provider.Settings.System.getInt(activity.getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mode;
	};
	
	/**
	 * SCREEN_BRIGHTNESS_MODE_AUTOMATIC=1,是自动调节亮度
	 * SCREEN_BRIGHTNESS_MODE_MANUAL=0，默认是手动调节
	 * @param mode
	 */
	public void setBrightnessMode(int mode){
		try {
			android.provider.Settings.System.putInt(activity.getContentResolver(), 
					android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
