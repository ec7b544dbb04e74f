/*
 * Wraps one private SharedPreferences file, named by KEY, with typed read and write helpers keyed
 * by the strings that Values builds. Every call looks the file up again, so instances built from
 * different contexts of the same app all read and write the same data.
 */
package com.samsung.ha.led.samsung.database;

import android.content.Context;
import android.content.SharedPreferences;

public class LibrarySave {
	
	private static String KEY = "samsung_smart_bulb";
	
	private Context mContext ;
	
	public LibrarySave(Context _context)
	{
		this.mContext = _context;
		
	}
	
	public void writetoInt(String KeyName,int Value)
	{
        // Mode 0 is Context.MODE_PRIVATE, and commit saves the change synchronously before the
        // method returns; every write method follows this same pattern.
        SharedPreferences preferences =mContext. getSharedPreferences(KEY, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KeyName, Value);
        editor.commit();
		
	}
	
	public void writetoBoolean(String KeyName,boolean Value)
	{
		SharedPreferences preferences =mContext. getSharedPreferences(KEY, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KeyName, Value);
        editor.commit();	
		
	}
	
	public void writetoString(String KeyName, String Value)
	{
		 SharedPreferences preferences =mContext. getSharedPreferences(KEY, 0);
	     SharedPreferences.Editor editor = preferences.edit();
	     editor.putString(KeyName, Value);
	     editor.commit();
		
	}
	
	public int readtoInt(String KeyName)
	{
		SharedPreferences preferences =mContext.getSharedPreferences(KEY, 0);
        // A missing key reads as 0; use the two-argument form when 0 can be a real stored value.
        return preferences.getInt(KeyName, 0);
		
	}
	
	public int readtoInt(String KeyName , int init)
	{
		SharedPreferences preferences =mContext.getSharedPreferences(KEY, 0);
		return preferences.getInt(KeyName,init);
		
		
		
	}
	
	
	
	public boolean readtoBoolean(String KeyName)
	{
		SharedPreferences preferences =mContext. getSharedPreferences(KEY, 0);
        // A missing key reads as false.
        return preferences.getBoolean(KeyName,false);
		
	}
	
	public String readtoString(String KeyName)
	{
		 SharedPreferences preferences = mContext.getSharedPreferences(KEY,0);
		 // A missing key reads as an empty string; the two-argument form lets the caller choose
		 // the default instead.
		 return preferences.getString(KeyName, "");		
	}
	
	public String readtoString(String KeyName,String init)
	{
		
		 SharedPreferences prefereces = mContext.getSharedPreferences(KEY,0);
		 return prefereces.getString(KeyName, init);
		
	}
}
