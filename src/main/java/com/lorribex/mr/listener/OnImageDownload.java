/*
 * Callback that receives a downloaded Bitmap together with the url it came from.
 */
package com.lorribex.mr.listener;

import android.graphics.Bitmap;

public interface OnImageDownload {
	public void onDownloadSucc(Bitmap bitmap,String url);
}
