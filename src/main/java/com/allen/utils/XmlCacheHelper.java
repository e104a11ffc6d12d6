/*
 * Stores and reads cache files named by a caller-chosen key in one directory. init() picks the
 * directory once, in the constructor: Android/data/<package>/xml on external storage when it is
 * mounted, otherwise the app's internal cache directory. Entries are written either as a raw byte
 * copy of a stream or as XStream XML of an object. Reads return null when the file for the key is
 * missing, and the XML read also returns null when parsing fails. Write and read methods must use
 * the same key to find the same file.
 */
package com.allen.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * xml缓存
 * 
 */
public class XmlCacheHelper {

	private static final String TAG = "XmlCacheHelper";
	private static final int MB = 1048576;
	Context context;
	private File cacheDir;
	private File dir;

	public XmlCacheHelper(Context context) {
		this.context = context;
		init();
	}

	private void init() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// The two paths differ only in their trailing separators, which java.io.File
			// normalises away, so cacheDir and dir name the same directory.
			cacheDir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + "/xml//");
			dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + "/xml/");
		} else {
			cacheDir = context.getCacheDir();
			dir = cacheDir;
		}

		// The directory is created only here, so it must not be deleted while this helper is in
		// use.
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	
	/**
	 * 缓存位置
	 */
	public File getDir() {
		return dir;
	}

	/**
	 * 获得缓存位置所在存储的剩余空间（MB）
	 */
	public int getCompatity() {
		StatFs stat = new StatFs(dir.getAbsolutePath());
		// Free space is available blocks times block size divided by 1 MiB. For example, 250000 ×
		// 4096 bytes gives 976 MB after truncation. The product is taken in double, which keeps it
		// from overflowing int.
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat.getBlockSize()) / MB;
		return (int) sdFreeMB;
	}

	/**
	 * inputStream转xml
	 */
	public void inputStream2xml(String key, InputStream is) {

		try {
			File f = new File(cacheDir, key);
			FileOutputStream out = new FileOutputStream(f);
			BufferedOutputStream bos = new BufferedOutputStream(out);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] data = new byte[1024];
			int len = 1024;
			// Copies in chunks of up to 1024 bytes; read returns -1 at end of stream.
			while ((len = bis.read(data)) != -1) {
				bos.write(data, 0, len);
			}
			bos.flush();
			bos.close();
			// Closing the wrapper also closes the caller's stream on this path.
			bis.close();
			Log.e(TAG, "\ufffd\ufffd\ufffd\ufffdxml\ufffd\ufffd\ufffd\ufffd\u0279\ufffd");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * xml转inputStream
	 */
	public InputStream xml2Stream(String key){
		File f = new File(cacheDir, key);
		FileInputStream is = null;
		// Returns null when the key has no file; otherwise the caller owns the returned stream and
		// must close it.
		if (!f.exists()) {
			is = null;
		}else{
			try {
				is = new FileInputStream(f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		return is;
		
	}
	/**
	 * 把object自动转xml文件
	 */
	public void Object2Xml(Object obj,String key){
		XStream xstream = new XStream(new DomDriver());
		try {
			File f = new File(cacheDir, key);
			// The file is opened, and an existing one truncated, before the null check, so a null
			// obj leaves an empty file under the key.
			FileOutputStream out = new FileOutputStream(f);
			if(null!=obj){
				xstream.toXML(obj, out);
				Log.e(TAG, "\ufffd\ufffd\ufffd\ufffdxml\ufffd\ufffd\ufffd\ufffd\u0279\ufffd");
			}
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * xml文件转换为object
	 */
	public Object Xml2Object(String key){
		Object obj = null;
		try {
			XStream xstream = new XStream(new DomDriver());
			// XStream 1.4.18起只还原白名单里的类型，本应用的类需放行
			xstream.allowTypesByWildcard(new String[] { "com.lorribex.**", "com.teltetra.**" });
			File f = new File(cacheDir, key);
			// A missing file and a parse error both yield null, so a null result does not tell the
			// two cases apart.
			if (!f.exists()) {
				obj = null;
			} else {
				InputStream in = new FileInputStream(f);
				String xml = Toolkit.streamToString(in, "utf-8");
				obj = xstream.fromXML(xml);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

}
