/*
 * Shows a loading popup while a background task reads the app's published version from its store
 * page, then either asks the user to update or opens ActivityMain. It also stores the screen
 * density in Values.DPI_TO_PX, which other screens use to place their popups. A ten-second
 * runnable opens ActivityMain if the check has not ended, and onDestroy and onPostExecute remove
 * that runnable. The Version task sets rtn in doInBackground, and onPostExecute compares its
 * result with the installed versionName.
 */
package com.samsung.ha.led.samsung.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.samsung.ha.led.R;
import com.samsung.ha.led.samsung.database.Values;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ActivityVersionCheck extends Activity {

	TextView tvConnecting;
	AlertDialog.Builder alt_bld;
	private View popupView;
	private PopupWindow mPopupWindow;
	/**
	 * Version text found on the page; the background step writes it and the UI step reads and
	 * overwrites it.
	 */
	String rtn;
	String verSion;
	
	
	Runnable stopActivityRun;
	Handler stopActivityHandler;	
	
	/**
	 * Returns the display density factor, for example 2.0 when one dp is two pixels.
	 */
	public float getDPItoPx(){
		DisplayMetrics outMetrics = new DisplayMetrics (); 
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.density;
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.s_activity_scan_results);
		alt_bld = new AlertDialog.Builder(this);
	
		popupView = getLayoutInflater().inflate(R.layout.s_popop_loading, null);
		mPopupWindow = new PopupWindow(
				popupView,
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
				);
		
		tvConnecting = (TextView)popupView.findViewById(R.id.tv_groupname);
		tvConnecting.setText(R.string.version_check);

		// Must be set before any popup is placed, because popup offsets multiply dp values by it.
		Values.DPI_TO_PX = getDPItoPx();
		
		stopActivityRun = new Runnable() {
			@Override
			public void run() {	
				Intent intent = new Intent(ActivityVersionCheck.this, ActivityMain.class);
		    	startActivity(intent);
		    	finish();	
			}
		};
		
		// Fall through to the main screen if the version check takes too long
		stopActivityHandler = new Handler();		
		stopActivityHandler.postDelayed(stopActivityRun, 10000);
		
		
		Runnable e1Run = new Runnable() {			
			@Override
			public void run() {			
				mPopupWindow.showAtLocation(popupView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int)(Values.DPI_TO_PX*60));
			}
		};
		Handler e1Handler = new Handler();
		// Posted 180 ms later instead of shown in onCreate, where the activity window may not yet
		// be attached to anchor a popup.
		e1Handler.postDelayed(e1Run, 180);
		
		new Version().execute();		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();		
		// Removing the runnable stops it from opening ActivityMain after this screen is gone.
		stopActivityHandler.removeCallbacks(stopActivityRun);
	}
	
	private class Version extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}			
		@Override
		protected String doInBackground(Void... params) {	
			Log.e("GON","Do in Back");
			try {
				// Keeps the text of the last element with class content whose itemprop is
				// softwareVersion; if none matches, rtn keeps its earlier value, which is null on
				// the first run.
				Elements contents = Jsoup.connect("https://play.google.com/store/apps/details?id=com.samsung.ha.led").get().select(".content");
				for(Element v : contents){
					if(v.attr("itemprop").equals("softwareVersion")){
						rtn = v.text();
						Log.e("GON","Version : "+rtn);
					}
				}	
				return rtn;
			} catch (IOException e) {
				e.printStackTrace();
				// A network failure returns null, so onPostExecute skips the update prompt.
				return null;
			}				
		}
		
		@Override
		protected void onPostExecute(String result){		
			// Back or the fall-through for a slow check has already closed the screen.
			if(isFinishing()) return;
			// The check has ended, so the fall-through for a slow check is no longer needed.
			stopActivityHandler.removeCallbacks(stopActivityRun);
			PackageInfo pi = null;
			Log.e("GON","Version : "+rtn);
			try {
				pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}		
			verSion = pi.versionName;
			rtn = result;
			// Prompts only when a version was found and differs as a string from versionName; for
			// example, 1.2 against 1.3 prompts, while a null result goes straight to ActivityMain.
			if(!verSion.equals(rtn)&&rtn!=null){
				// Not cancelable, so the only way out is the button, which opens the store page
				// and closes this screen.
				alt_bld.setMessage(R.string.version_check_text)
						.setCancelable(false)
						.setPositiveButton(R.string.version_btn, new DialogInterface.OnClickListener() {								
							@Override
							public void onClick(DialogInterface dialog, int id) {			
								Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
								marketLaunch.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.samsung.ha.led"));
								startActivity(marketLaunch);				
								finish();			    
							}
						});
				AlertDialog alert = alt_bld.create();
				alert.setTitle(R.string.version_check_title);
				alert.show();
			} else {
				Intent intent = new Intent(ActivityVersionCheck.this, ActivityMain.class);
		    	startActivity(intent);
		    	finish();			
			}
			super.onPostExecute(result);
		}
	}		
}
