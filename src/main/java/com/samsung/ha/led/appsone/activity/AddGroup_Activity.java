/*
 * Screen for creating a lighting group. onCreate inflates the layout, loads the saved groups and
 * lightings through AccessSharedPreference, and builds a horizontal strip of background images.
 * Tapping the lighting row opens a selection dialog that shares lightingItemsSelected, and
 * changeLightingData redraws the name label from it. New backgrounds come from the camera or
 * gallery, pass through a crop activity into a temp file, and are handed to the image strip, which
 * sends add and delete requests back through HBackHandler. Save, the back button and the back key
 * all run pressedSave, which stores the group, writes its index into the selected lightings and
 * their bulbs, then finishes.
 */
package com.samsung.ha.led.appsone.activity;

import SYVOLIO.HLinearLayout;
import SYVOLIO.HManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.dialog.DialogAddImage;
import com.samsung.ha.led.appsone.dialog.DialogCheckDelete_BGImg;
import com.samsung.ha.led.appsone.dialog.DialogSelectLighting_AddGroup;
import com.samsung.ha.led.appsone.dto.DTOBulb;
import com.samsung.ha.led.appsone.dto.DTOGroup;
import com.samsung.ha.led.appsone.dto.DTOLighting;
import com.samsung.ha.led.appsone.util.AccessSharedPreference;
import com.samsung.ha.led.appsone.util.ActivityInterface;
import com.samsung.ha.led.appsone.util.SharedData;
import com.samsung.ha.led.samsung.database.Values;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AddGroup_Activity extends Activity implements ActivityInterface, View.OnClickListener{

	InputMethodManager _immKeyboard;
	DialogAddImage DialogImage;
	DialogCheckDelete_BGImg DialogImageDelete;
	/**
	 * Request codes that onActivityResult uses to tell the capture, gallery and crop results
	 * apart.
	 */
	private final int IMAGE_TAKE  = 200;
	private final int IMAGE_SELECT = 201;
	private final int CROP_FROM_CAMERA = 202;
	/**
	 * The same file under external storage is reused as every crop output and is read back when
	 * the crop returns.
	 */
	private static final String TEMP_PHOTO_FILE = "temp.png";

	
	public static final String TAG="AddGroup_Activity";
	AccessSharedPreference pm;
	ArrayList<DTOGroup> groupItems;
	ArrayList<DTOLighting> lightingItems;
	/**
	 * Passed by reference to the selection dialog; pressedSave and the name label both read it.
	 */
	ArrayList<DTOLighting> lightingItemsSelected;
	
	ImageButton btn_action_back;
	TextView text_action_title;
	Button btn_action_cancel;
	Button btn_action_save;
	
	EditText edit_group_name;
	LinearLayout layout_selected_lighting;
	TextView text_selected_lighting_name;
	HorizontalScrollView scrollView_background;
	DialogSelectLighting_AddGroup dialog;
	boolean daylightState = false;
	HLinearLayout		hLinear;
	/**
	 * Zero means unset, and modifyXmlResources then replaces it with the bed room drawable;
	 * pressedSave stores it as the group image.
	 */
	int backgroundResourceID = 0;
	/**
	 * Set from the picked image's path in onActivityResult and passed with the cropped file to the
	 * strip, so it must outlive the crop round trip.
	 */
	String selectedImageName = "";
	HBackHandler addBackImageHandler = new HBackHandler();
	// for popup window
	private static View mPopupViewToast;
	private static  PopupWindow mPopupWindowToast;
	
	/**
	 * Shows the text at bottom centre, lifted 46dp through Values.DPI_TO_PX, and dismisses it 2000
	 * ms later through a Handler on the calling thread's looper.
	 */
	public static void makePopupToast(String toastText){
		TextView mTvPopupToastText =  (TextView)mPopupViewToast.findViewById(R.id.tv_popup_toast_text);
		mTvPopupToastText.setText(toastText);
		mPopupWindowToast.showAtLocation(mTvPopupToastText, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int)(Values.DPI_TO_PX*46));
		
		Runnable eRun = new Runnable() {
			@Override
			public void run() {
				mPopupWindowToast.dismiss();
			}
		}; 
		
		new Handler().postDelayed(eRun, 2000);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_immKeyboard = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		// initView has to run first because it sets the content view that getXmlResources searches
		// and creates pm, which the two load methods use.
		initView();
		// get xml resources
		getXmlResources();
		
		// set event listeners
		setEventListener();
		
		// load data & set resources
		getGroupData();
		getLightingData();
		// This runs after loading so that the label and the image strip see initialised lists.
		modifyXmlResources();
		mPopupViewToast = getLayoutInflater().inflate(R.layout.s_popup_toast, null);
		mPopupWindowToast = new PopupWindow(mPopupViewToast, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
	
	public void getGroupData(){
		groupItems = pm.loadGroup();
	}
	
	public void getLightingData(){
		lightingItems=pm.loadLighting();
	}

	@Override
	public void initView() {
		setContentView(R.layout.a_add_group_layout);
		pm = new AccessSharedPreference(this);
		daylightState = false;
		groupItems = new ArrayList<DTOGroup>();
		lightingItems = new ArrayList<DTOLighting>();
		lightingItemsSelected = new ArrayList<DTOLighting>();
	}

	@Override
	public void getXmlResources() {
		btn_action_back = (ImageButton)findViewById(R.id.btn_action_back);
		text_action_title = (TextView)findViewById(R.id.text_action_title);
		
		btn_action_cancel = (Button)findViewById(R.id.btn_action_cancel);
		btn_action_save = (Button)findViewById(R.id.btn_action_save);
		
		edit_group_name = (EditText)findViewById(R.id.edit_group_name);
		layout_selected_lighting = (LinearLayout)findViewById(R.id.layout_selected_lighting);
		text_selected_lighting_name = (TextView)findViewById(R.id.text_selected_lighting_name);
		
		scrollView_background=(HorizontalScrollView)findViewById(R.id.scrollView_background);
		
	}

	@Override
	public void modifyXmlResources() {
		// set title
		text_action_title.setText(R.string.action_title_add_group);
		
		// set selected lighting name
		if(lightingItemsSelected.size()>0){
			modifySelectedLightingNames();
		}else{
			text_selected_lighting_name.setText(R.string.common_no_lighting);
		}
		
		if (backgroundResourceID == 0) {
			backgroundResourceID =R.drawable.bulb_add_bed_room;
		}
		String justOne = getResources().getString(R.string.common_cant_make_more);
		String duplecated = getResources().getString(R.string.common_duplicate_image_name);
		String nomore = getResources().getString(R.string.common_cant_make_more);
		
		// The strip is rebuilt with the current selectedImageName and reports its add and delete
		// taps through addBackImageHandler.
		hLinear = new HLinearLayout(AddGroup_Activity.this, selectedImageName
				, addBackImageHandler, R.drawable.add_plus, SharedData.BGIMAGE_MAX, justOne, duplecated, 
				"bulb_add_bed_room_normal.png", "bulb_add_living_room_normal.png", R.color.common_button_line,
				R.drawable.bulb_add_bed_room_normal, R.drawable.bulb_add_living_room_normal , nomore
				);
		scrollView_background.addView(hLinear);
	}
	
	
	
	/**
	 * Joins the names with commas and no trailing comma. For example, with three items a comma
	 * follows i=0 and i=1 but not i=2, giving A,B,C.
	 */
	public void modifySelectedLightingNames(){
		if(lightingItemsSelected.size()!=0){
			StringBuffer buf = new StringBuffer();
			for(int i=0;i<lightingItemsSelected.size();i++){
				buf.append(lightingItemsSelected.get(i).LightingName);
				if(lightingItemsSelected.size() !=i+1){
					buf.append(",");
				}
			}
			text_selected_lighting_name.setText(buf);
		}else{
			text_selected_lighting_name.setText(R.string.common_no_lighting);
		}
	}
	
	
	@Override
	public void onBackPressed() {
		// Back saves instead of leaving. If validation fails, a toast shows and the screen stays
		// open.
		pressedSave();
	}

	
	
	/**
	 * Receives requests from the image strip. arg1 1 opens the add image dialog.
	 */
	public class HBackHandler extends Handler{
		@Override
		public void handleMessage(Message msg){
			if(msg.arg1==1){
				showAddBackGround();
			}
		}
		
		/**
		 * Looper dispatch only reaches the one-argument handleMessage, so this overload runs only
		 * when a caller invokes it directly with the image name. It acts only when arg1 is 2.
		 */
		public void handleMessage(Message msg,String selectedName){
			if(msg.arg1==2){
				showDeleteBackGround(selectedName);
			}
		}
	}
	@Override
	public void setEventListener() {
		btn_action_back.setOnClickListener(this);
		btn_action_cancel.setOnClickListener(this);
		btn_action_save.setOnClickListener(this);
		
		layout_selected_lighting.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// Back and save both run pressedSave, while cancel finishes without saving anything.
		switch(v.getId()){
			case R.id.layout_selected_lighting:
				showLightingDialog();
				break;
			case R.id.btn_action_back:
				pressedSave();
				break;
			case R.id.btn_action_save:
				pressedSave();
				break;
			case R.id.btn_action_cancel:
				finish();
				break;
		}
	}

	
	public void showLightingDialog() {
		// The dialog is created once and later reloaded with the current lists, so it always works
		// on this activity's shared selection list.
		if(dialog==null){
			dialog = new DialogSelectLighting_AddGroup(this,this, lightingItems, lightingItemsSelected);
		}else{
			dialog.reLoad(lightingItems, lightingItemsSelected);
		}
		dialog.show();
	}
	public void showAddBackGround() {
		// The add image dialog is created once and reused. Its camera and gallery choices lead to
		// takeAPicture and selectFromGallery.
		if(DialogImage==null){
			DialogImage = new DialogAddImage(this,this,false);
			
		}
		DialogImage.show();
	}
	public void showDeleteBackGround(String _selectedName) {
		if(DialogImageDelete==null){
			DialogImageDelete = new DialogCheckDelete_BGImg(this,this,_selectedName);
		}else{
			DialogImageDelete.setReloadSelectedName(_selectedName);
		}
		DialogImageDelete.show();
	}
	public void takeAPicture() {
		Intent intent = new Intent();
		intent.setAction(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// Both launchers only start the request; the image comes back in onActivityResult under
		// IMAGE_TAKE or IMAGE_SELECT.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, IMAGE_TAKE);
	
	}
	public void selectFromGallery() {
	    Intent intent = new Intent();
	    intent.setAction(Intent.ACTION_GET_CONTENT);
	    intent.setType("image/*");
	    startActivityForResult(intent, IMAGE_SELECT);	
	}
	public void deleteImage(String deleteImageName) {
		hLinear.deleteImageBackground(deleteImageName);
	}

	private Uri getTempUri() {
		File f = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE);
		try
		{
			// createNewFile leaves an existing file in place, and an IOException is ignored, so
			// the same Uri is returned either way.
			f.createNewFile();
			f.setWritable(true);
		} catch (IOException e) { }
		return Uri.fromFile(f);
	}
	
	
	@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results from the picker, the camera or the crop are all dropped
		// here, leaving the strip unchanged.
		if (resultCode != RESULT_OK) {
	        return;
	    }

		Uri mImageCaptureUri ;
		switch (requestCode) {
		case IMAGE_SELECT:
		case IMAGE_TAKE:	
		{
			try{
				mImageCaptureUri = data.getData();
				HManager hm = new HManager(
						getApplicationContext(), 
						R.drawable.bulb_add_bed_room_normal,
						R.drawable.bulb_add_living_room_normal,
						"bulb_add_bed_room_normal.png",
						"bulb_add_living_room_normal.png");
				// The name is cleared first, so a stale name never carries over if the path lookup
				// changes nothing.
				selectedImageName = "";
				selectedImageName = hm.getImageNameFromUrl(mImageCaptureUri.getPath());
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setType("image/*");
				intent.setData(mImageCaptureUri);
				Rect size = new Rect();
				Display dis =((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				dis.getRectSize(size);
				int picWidth = size.width();
				// The crop aspect follows the screen width over a 260dp strip. For example, at
				// 1080px wide and density 3, the strip is 780px tall and aspectRatio is 1.38. That gives
				// aspectX 13, aspectY 10 and output 260x200.
				int picHeight=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, getResources().getDisplayMetrics());
				float aspectRatio = ((float)picWidth/picHeight);
				// outputY 200 equals aspectY 10 times 20, and outputX is aspectX times 20, so the
				// output size keeps the crop aspect.
				intent.putExtra("outputX", (int)(10*aspectRatio)*20);
				intent.putExtra("outputY", 200);
				intent.putExtra("aspectX", (int)(10*aspectRatio));
				intent.putExtra("aspectY", 10);
				intent.putExtra("scale", true);
				// The crop writes into the temp file, which the CROP_FROM_CAMERA branch reads
				// back.
				intent.putExtra("output", getTempUri());
		        startActivityForResult(intent, CROP_FROM_CAMERA);
				
			}catch(Exception ex){
				
			}
			break;
		}
		case CROP_FROM_CAMERA:
		{
			// Reads the crop output from the same temp path and adds it to the strip under the
			// name taken before cropping.
			Uri copyedFileUri = getTempUri();
			hLinear.makeImageBackgroound(copyedFileUri.getPath(), selectedImageName);
			break;
		}
	}
	}
	
	public void changeLightingData() {
		modifySelectedLightingNames();
	}
	
	public void pressedSave(){
		// Saving needs a non-blank trimmed name and at least one selected lighting, but the name
		// is stored untrimmed.
		if(!edit_group_name.getText().toString().trim().equals("") &&
				(lightingItemsSelected.size()!=0)){
							
			DTOGroup dto = new DTOGroup();
			dto.Icon = "User Created";
			dto.image = backgroundResourceID;
			dto.name = edit_group_name.getText().toString();
			dto.imageResourceName = hLinear.getSelectedImage();
			// A returned index of 100 skips all linking, but the activity still finishes.
			int index = pm.addGroupList(dto);
			if(index!=100){
				for(int i=0;i<lightingItemsSelected.size();i++){
					DTOLighting lDto = lightingItemsSelected.get(i);
					// Scans the slots in order and stops at a slot that already holds index.
					// Occupied slots are skipped, and the first slot equal to 100 takes the index
					// and is persisted. If no slot equals 100, the lighting is left unchanged.
					for (int j=0;j<SharedData.GROUP_MAX_SIZE;j++){
						if(lDto.LightingGroup[j]==index)break; // Already Added
						if(lDto.LightingGroup[j]!=100)continue;
						lDto.LightingGroup[j]=index;
						pm.modifyLightingList(lDto, lDto.Lighting);
						// After a lighting takes the group, each of its bulbs that has any slot
						// equal to 100 gets one addGroupInBulb call; the inner break stops a
						// second call.
						ArrayList<DTOBulb> bulbs= pm.loadBulbFromLighting(lDto.Lighting);
						for(int m=0;m<bulbs.size();m++){
							for(int k=0;k<SharedData.GROUP_MAX_SIZE;k++){
								if(bulbs.get(m).BulbGroup[k]==100){
									pm.addGroupInBulb(bulbs.get(m), index);
									break;
								}
							}
						}
						break;
					}
				}
			}
			// The keyboard is hidden before finish so it does not stay open after the screen
			// closes.
			if(_immKeyboard.isAcceptingText()){
				_immKeyboard.hideSoftInputFromWindow(edit_group_name.getWindowToken(),0);
			}
			
			finish();
		}else if(edit_group_name.getText().toString().trim().equals("")){
			makePopupToast(getString(R.string.option_group_add_insert_group_name_error));
			
		}else if(lightingItemsSelected.size()==0){
			makePopupToast(getString(R.string.option_group_add_select_lighting_error));
		}
	}
	public void setDaylightState(boolean state){
		this.daylightState = state;
	}
	
}
