/*
 * Wraps the app's default SharedPreferences to read and write ints, strings and booleans by key,
 * and to store any Serializable object as a Base64 string. The SharedPreferences handle lives in a
 * static field that the first constructor call sets, so every instance shares one store. All
 * writes go through commit, which saves synchronously before returning. write(String, Object) and
 * writeList serialize with Java object streams and Base64-encode the bytes. get reverses that, and
 * returns null when the key is absent or holds an empty string.
 */
package com.lorribex.mr.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class MyPreference {
    /**
     * Shared by all instances. Only the Context given to the first constructed instance is used to
     * obtain it, and the read and write methods assume a constructor has already run.
     */
    private static SharedPreferences preference = null;
    private int   value_int    = 0;
    private String value_string = "";
    
    public SharedPreferences getPreference(){
    	return preference;
    }

    public MyPreference(Context context) {
        if (preference == null)
        {
            preference = PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    public int readInt(String name,int defultint) {
        value_int = preference.getInt(name,defultint);
        return value_int;
    }
    public boolean readBoolean(String name,boolean defaultboolean) {
    	boolean value = preference.getBoolean(name, defaultboolean);
        return value;
    }
    public String readString(String name, String defultString) {
        value_string = preference.getString(name, defultString);
        return value_string;
    }


    public void write(String name, int value) {
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt(name, value);
        editor.commit();
    }
    public void write(String name, String value) {
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(name, value);
        editor.commit();
    }
    
    public void write(String name, boolean value) {
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(name, value);
        editor.commit();
    }

    public void writeList( String key,List<Object> list) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
					try {
						ObjectOutputStream oos = new ObjectOutputStream(baos);
						oos.writeObject(list);
						// Base64 turns the serialized bytes into text so they fit in a string
						// preference. A non-Serializable element makes writeObject throw an
						// IOException subclass, which is caught below, and the key is then left
						// unchanged.
						String result_Base64= new String(Base64.encodeBase64(baos.toByteArray())); 
						
				        SharedPreferences.Editor editor = preference.edit();
				        editor.putString(key, result_Base64);
				        editor.commit();
					} catch (IOException e) {
						e.printStackTrace();
					}
    }
    
    public void write(String key,Object obj){
    	 					ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
    					try {
    						ObjectOutputStream oos = new ObjectOutputStream(baos);
    						oos.writeObject(obj);
    						// Same encoding as writeList, so get can read values stored by either
    						// method.
    						String result_Base64= new String(Base64.encodeBase64(baos.toByteArray())); 
    						
    				        SharedPreferences.Editor editor = preference.edit();
    				        editor.putString(key, result_Base64);
    				        editor.commit();
    					} catch (IOException e) {
    						e.printStackTrace();
    					}
    }
    /** 
	     * 获取对象 
	     */  
	    public Object get(String key) {
				Object o=null;
				// The empty default lets one isEmpty check cover both a missing key and a stored
				// empty string, and both return null.
				String result = preference.getString(key, "");
				if(TextUtils.isEmpty(result)){
					return  o;
				}
					byte[] base64 = Base64.decodeBase64(result.getBytes()); 
					ByteArrayInputStream bais = new ByteArrayInputStream(base64); 
					try {
						ObjectInputStream bis = new ObjectInputStream(bais);
						 // Any failure here is caught and get returns null, including a stored
						 // string that is not Base64 of a serialized object or whose class cannot
						 // be loaded.
						 o=bis.readObject();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return o;
			}  

}
