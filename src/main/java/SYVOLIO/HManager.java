/*
 * Keeps a folder of background images on external storage and reads and writes files in it.
 * makeDefaultFolder creates the folder once and fills it with two PNGs, decoded from the drawable
 * ids given to the constructor and saved under the two default names. The other methods build
 * paths inside the folder, list it, copy files into it, delete from it and decode an entry back
 * into a Bitmap. setBackground shows one of two bundled drawables for two fixed names and
 * otherwise loads the stored file.
 */
package SYVOLIO;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.util.CustomLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class HManager {

	final static String TAG = "HManager" ;
	
	int bulb_add_bed_room_normal = 0;
	int bulb_add_living_room_normal = 0;
	
	String default1BGImageName = "";
	String default2BGImageName = "";
	
	Context ctx;
	
	/**
	 * Computed once when the class loads. Each path method appends "/" and the name, so "a.png"
	 * becomes rootPath + "/a.png".
	 */
	final static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ".tempsmartledback" ;
	
	public HManager (Context _ctx, int _bulb_add_bed_room_normal, int _bulb_add_living_room_normal, String _default1BGImageName, String _default2BGImageName){
		
		this.bulb_add_bed_room_normal = _bulb_add_bed_room_normal;
		this.bulb_add_living_room_normal = _bulb_add_living_room_normal;
		
		this.default1BGImageName = _default1BGImageName;
		this.default2BGImageName = _default2BGImageName;
		
		this.ctx = _ctx;
	}
	
	
	/**
	 * Defaults are written only when the folder did not exist, so defaults deleted later are not
	 * recreated while the folder remains. Any exception is printed and swallowed.
	 */
	public void makeDefaultFolder(){
		
		try {
			File file = new File(rootPath);
			if (!file.exists()) { 
				CustomLog.e(TAG, "make dir");
				file.mkdir();
				
				makeDefaultBackgroundImage();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public String pullImagePath(String imageName){
		
		return rootPath + "/" + imageName ;
	}
	
	
	public void setBackground(ImageView im, String imageName){
		
		// Names are matched ignoring case and served from bundled resources without touching disk.
		// Any other name is decoded from the folder, and a missing or unreadable file gives null,
		// which clears the view's image.
		if (imageName.equalsIgnoreCase("bulb_add_bed_room_normal.png")){
			
			im.setImageResource(R.drawable.lamp_bluetooth_bg_bed_room);
			
		} else if (imageName.equalsIgnoreCase("bulb_add_living_room_normal.png")){
			
			im.setImageResource(R.drawable.lamp_bluetooth_bg_living_room);
			
		} else {
			
			im.setImageBitmap(getBitmapOfImageName(imageName));
		}

	}
	
	
	public void makeDefaultBackgroundImage(){
		
		// The resource ids and target names are the ones passed to the constructor, so both must
		// be set before this runs.
		Bitmap bm1 = BitmapFactory.decodeResource(ctx.getResources(), bulb_add_bed_room_normal);
		
		SaveBitmapToFileCache(bm1, rootPath + "/" + default1BGImageName);
		
		Bitmap bm2 = BitmapFactory.decodeResource(ctx.getResources(), bulb_add_living_room_normal);
		
		SaveBitmapToFileCache(bm2, rootPath + "/" + default2BGImageName);
	
	}
	
	/**
	 * Writes the bitmap as PNG, where the quality value 100 has no effect. Failures are only
	 * printed, so the caller cannot tell whether the file was written. The finally block closes
	 * the stream on both paths.
	 */
	private void SaveBitmapToFileCache(Bitmap bitmap, String strFilePath){
		File fileCacheItem = new File(strFilePath);

		OutputStream out = null;
		try
		{
			fileCacheItem.createNewFile();
			out = new FileOutputStream(fileCacheItem);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} 
		catch (Exception e){
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (out != null) {
					out.close();
				}
			} 
			catch (IOException e){
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Returns an empty list when the folder is missing or empty. Entries are bare file names, not
	 * full paths.
	 */
	public ArrayList<String> getImageNames(){
		
		CustomLog.e(TAG, "getImagePathString");
		
		ArrayList<String> result = new ArrayList<String>();
		
		File path = new File(rootPath);
		
		if (path.exists()){
		
			CustomLog.e(TAG, "path.list().length: " + path.list().length);
		
			if (path.list().length > 0){
			
				for (String fileName : path.list()){
				
					CustomLog.e(TAG, "filesPath : " + fileName);
				
					result.add(fileName);
				}
			}
		}
		
		return result;
	}
	
	
	/**
	 * Creates the folder and any missing parents so the returned File can be written to. The image
	 * file itself is not created.
	 */
	public File getFileForImage(String imageName){
		
		File file = new File(rootPath);
		
		if (file.exists() == false){
			
			file.mkdirs();
		}
		
		return new File(rootPath + "/" + imageName);
	}
	
	
	/**
	 * Takes the text after the last '/'. For example "a/b/c.png" gives "c.png". Because split
	 * drops trailing empty strings, "a/b/" gives "b", and "/" gives an empty array, so the name
	 * stays "".
	 */
	public String getImageNameFromUrl(String urlPath){
		
		String name = "";
		
		String[] arr = urlPath.split("/");
		
		if (arr.length > 0){
			
			name = arr[arr.length-1];
		}
		
		Log.e(TAG, "name : " + name);
		
		return name;
	}
	
	

	/**
	 * Copies in 1024-byte chunks into the folder and overwrites any existing target. Returns true
	 * only after both streams close without error. Returns false if the source is missing or any
	 * step throws.
	 */
	public boolean copyFile(String file_path, String save_file_name){
		
		boolean result = false;
		
		String save_file = pullImagePath(save_file_name);
		
		CustomLog.e(TAG, "file_path : " + file_path);
		CustomLog.e(TAG, "save_file : " + save_file);
		
		File file = new File(file_path);
		
		if (file != null && file.exists()){
		
			FileInputStream fis = null;
			FileOutputStream newfos = null;
			try {
			
				CustomLog.e(TAG, "file copy start");
			
				fis = new FileInputStream(file);
				newfos = new FileOutputStream(save_file);
				int readcount = 0;
				byte[] buffer = new byte[1024];
				
				while ((readcount = fis.read(buffer, 0, 1024)) != -1) {
					
					newfos.write(buffer, 0, readcount);
				}
				
				newfos.close();
				fis.close();
				
				result = true;
				
				CustomLog.e(TAG, "file copy finish");
			
			} catch (Exception e) {
				
				CustomLog.e(TAG, "file copy error");
				
				CustomLog.e(TAG, "error is : " + e.getMessage());
				e.printStackTrace();
				try {
					if (newfos != null) newfos.close();
					if (fis != null) fis.close();
				} catch (IOException ce) {
				}
			}
			
		} else {
			
			result = false;
		}
		
		return result;
	}
	
	
	/**
	 * true means the file existed when delete() was called. delete()'s own result is not checked.
	 */
	public boolean deleteFile(String fileName){
		
		boolean result = false;
			
		File file = new File(pullImagePath(fileName));
		
		CustomLog.e(TAG, "delete file path : " + file.getPath());
		
		if (file != null && file.exists()){
			
			file.delete();
			
			result = true;
			
		} else {
			
			result = false;
		}
		
		return result;
	}
	
	
	/**
	 * Returns null when the file is absent or BitmapFactory cannot decode it.
	 */
	public Bitmap getBitmapOfImageName(String imageName){
		
		Bitmap bitmap = null;
		
		File file = new File(pullImagePath(imageName));
		
		if (file != null && file.exists()){
			
			CustomLog.e(TAG, "file.getPath() : " + file.getPath());
			
			bitmap = BitmapFactory.decodeFile(file.getPath());
		}
		
		return bitmap;
	}
	
	
	
	
}
