/*
 * Writes one small JSON text file into the app's private files directory, replacing any earlier
 * copy. The JSON is built by toJson from the security value stored through LibrarySave under the
 * Values security key. writeJsonToText adds the file handling and logs I/O failures under the tag
 * GON instead of throwing them.
 */
package com.samsung.ha.led.samsung.database;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.samsung.ha.led.appsone.util.SharedData;

public class JsonFileOutput {
    FileOutputStream fos;
    File file;

    Context _context;
    
    LibrarySave mLs ;
    Values mV;
    
    public JsonFileOutput(Context context) {
    	
    	this._context = context;
    	
    	mLs = new LibrarySave(_context);
    	
    	mV = new Values();
    	
    	
    }
    
    public void writeJsonToText() {
        
    	
    	
        try {
        	
        	// The app's own files, which other apps cannot read
        	String fileDir = _context.getFilesDir().getAbsolutePath();
        	
        	
        	// mkdir creates only this last directory level, which is enough because getFilesDir
        	// returns a directory that already exists.
        	fileDir += "/.samsungsmartbulb/";
            String FileName = "secsbulb2.txt";
 
             File f = new File(fileDir);
            if(!f.exists())
            {
             f.mkdir();
            }
         
            
            
            file = new File(fileDir, FileName);
            // FileOutputStream truncates an existing file, so each call overwrites the previous
            // contents.
            fos = new FileOutputStream(file);
            
            // If toJson returns null, the file holds the literal text ERROR rather than JSON.
            String Json =  toJson() != null ? toJson() :"ERROR"; 
            
            fos.write(Json.getBytes());
            fos.close();
        } catch (FileNotFoundException e) {
            Log.e("GON", e.getMessage() + "");
        } catch (IOException e) {
            Log.e("GON", e.getMessage() + "");
        }
 
        // Closes the stream when an exception skipped the close inside the try; closing a stream
        // that is already closed has no effect.
        try {
            if (fos != null) {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    
    
	 private String toJson()
	 {

				JSONObject json = new JSONObject();
		
			
				// Collects the indices of occupied slots, for example slots 0 and 3 give [0, 3];
				// the list stays local to this method.
				ArrayList<Integer> mAl = new ArrayList<Integer>();
				
				mAl.clear();
				
				// 100 marks an unused bulb slot
				for(int i =0;i<SharedData.BULB_MAX_SIZE;i++)
				{
	    		 
	    		 if(mLs.readtoInt(mV.getStringBulbBulb(i), 100) != 100)
	    		 {
	    			 mAl.add(i);
	    			 
	    		 }	
				}
	   	        
	   	             
	   	        String returnValue = null;
	   	        
	   	        try
	   	        {
		   	        // A missing security key is written as the reader's default value, and a
		   	        // JSONException makes the method return null.
		   	        json.put("SECURITY", mLs.readtoString(mV.getStringSecurty()));
		   	    
	   	        }
	   	        catch(JSONException je)
	   	        {
	   	        	return returnValue;
	   	        }
	   	        returnValue = json.toString();
	   	        
	   	        return returnValue;
	 }
    
 
}
