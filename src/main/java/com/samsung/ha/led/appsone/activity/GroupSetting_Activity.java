/*
 * Edits one lighting group: its name, the lightings assigned to it and its background image.
 * onCreate runs a fixed order: initView builds the preference accessor and empty lists, the intent
 * supplies group_id, views and listeners are wired, groups and lightings are loaded, the popup
 * toast is built, and modifyXmlResources finds the group's DTOGroup and fills the screen. The back
 * key and back button both end in pressedSave, which writes mDto through AccessSharedPreference or
 * offers deletion. Background images flow from HLinearLayout's handler messages to the add/delete
 * dialogs, then to camera or gallery, a crop step, and back into hLinear.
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
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.dialog.DialogAddImage;
import com.samsung.ha.led.appsone.dialog.DialogCheckDelete_BGImg;
import com.samsung.ha.led.appsone.dialog.DialogCheckDelete_GroupSetting;
import com.samsung.ha.led.appsone.dialog.DialogSelectLighting_GroupSetting;
import com.samsung.ha.led.appsone.dto.DTOGroup;
import com.samsung.ha.led.appsone.dto.DTOLighting;
import com.samsung.ha.led.appsone.util.AccessSharedPreference;
import com.samsung.ha.led.appsone.util.ActivityInterface;
import com.samsung.ha.led.appsone.util.SharedData;
import com.samsung.ha.led.samsung.database.Values;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class GroupSetting_Activity extends Activity implements
		ActivityInterface, View.OnClickListener {

	public static final String TAG = "default setting activity";

	private DTOGroup mDto;
	private View mPopupViewToast;
	private PopupWindow mPopupWindowToast;

	EditText edit_group_name;

	LinearLayout layout_selected_lighting;
	TextView text_selected_lighting_name;
	AccessSharedPreference pm;
	ImageButton btn_action_back;
	
	TextView text_action_title;
	ArrayList<DTOGroup> groupItems;
	ArrayList<DTOLighting> lightingItems;
	ArrayList<DTOLighting> lightingItemsSelected;
	 
	int group_id = 100;
	boolean daylightState = false;

	DialogSelectLighting_GroupSetting dialog;
	DialogCheckDelete_GroupSetting dialogDelete;
	
	InputMethodManager immKeyboard;
	
	HorizontalScrollView scrollView_background;
	int backgroundResourceID = 0; 
	
	boolean nameEditorMode = false;
	/**
	 * Shows the inflated popup bottom-centred, lifted 46 dp through Values.DPI_TO_PX, and
	 * dismisses it 2000 ms later. The Handler binds to the calling thread's Looper, so this must
	 * run on a thread that has one, normally the UI thread. mPopupViewToast and mPopupWindowToast
	 * must already exist, which onCreate guarantees before modifyXmlResources can call this.
	 */
	public void makePopupToast(String toastText)
	{
		TextView mTvPopupToastText = (TextView)mPopupViewToast.findViewById(R.id.tv_popup_toast_text);
		mTvPopupToastText.setText(toastText);
		
		mPopupWindowToast.showAtLocation(mTvPopupToastText, Gravity.BOTTOM | Gravity.CENTER, 0, (int)(Values.DPI_TO_PX*46));
		
		Runnable eRun = new Runnable()
        {
            @Override
            public void run()
            {
            	mPopupWindowToast.dismiss();
            }
        };
        new Handler().postDelayed(eRun, 2000L);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		immKeyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		immKeyboard = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		// pm and the lists are created here, and getGroupData and getLightingData need pm, so
		// initView must run first.
		initView();
		getIntentValues();
		getXmlResources();
		setEventListener();
		
		getGroupData();
		getLightingData();
		
		// The popup must be built before modifyXmlResources, because that method calls
		// makePopupToast when the group is not found.
		mPopupViewToast = getLayoutInflater().inflate(R.layout.s_popup_toast, null);
		mPopupWindowToast = new PopupWindow(mPopupViewToast, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		modifyXmlResources();
	}

	/**
	 * 100 is used as the "no group" value across this class, both as the intent default and as the
	 * empty slot in LightingGroup. Ids of 5 and above are treated as user groups whose name can be
	 * edited and which can be deleted.
	 */
	public void getIntentValues()
	{
		group_id= getIntent().getIntExtra("group_id", 100);
		
		if(group_id>=5)
		{
			nameEditorMode = true;
		}
		
	}
	public void getGroupData()
	{
		 groupItems = pm.loadGroup();
	}
	public void getLightingData()
	{
		lightingItems = pm.loadLighting();
	}
	@Override
	public void initView() {
		setContentView(R.layout.a_group_setting_layout);
		pm = new AccessSharedPreference(this);
		daylightState = false;
		groupItems = new ArrayList<DTOGroup>();
		lightingItems = new ArrayList<DTOLighting>();
		lightingItemsSelected = new ArrayList<DTOLighting>();
	}

	@Override
	public void getXmlResources() {		
		btn_action_back = (ImageButton)findViewById(R.id.btn_action_back);
		text_action_title= (TextView)findViewById(R.id.text_action_title);

		edit_group_name = (EditText)findViewById(R.id.edit_group_name);
		
		layout_selected_lighting = (LinearLayout)findViewById(R.id.layout_selected_lighting);
		text_selected_lighting_name = (TextView)findViewById(R.id.text_selected_lighting_name);

		scrollView_background = (HorizontalScrollView)findViewById(R.id.scrollView_background);
	}
    @Override public void onBackPressed() {
    	pressedSave();
    }
	/**
	 * HLinearLayout receives this handler and posts add and delete requests through it.
	 */
	HBackHandler addBackImageHandler = new HBackHandler();
	public class HBackHandler extends Handler
	{
		
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.arg1 == 1)
			{
				showAddBackGround();
			}
		}
		/**
		 * This overload is not an override, so the message loop never reaches it; it runs only
		 * when called directly, and it opens the delete dialog when arg1 == 2.
		 */
		public void handleMessage(Message msg, String selectedName)
		{
			if(msg.arg1 == 2)
			{
				showDeleteBackGround(selectedName);
			}
			
		}
	}
	HLinearLayout hLinear;
	@Override
	public void modifyXmlResources() {		
		
		
		// mDto stays a fresh DTOGroup when no loaded group matches group_id, and the branch below
		// then depends on that object's group field.
		mDto = new DTOGroup();			
		for(int i=0;i<groupItems.size();i++)
		{
			if(groupItems.get(i).group == group_id)
			{
				mDto = groupItems.get(i);
				break;
			}	
		}

		text_action_title.setText(R.string.action_title_group_setting);
		
		if(mDto.group!=100)
		{
			edit_group_name.setText(mDto.name);
		}		
		else
		{
			makePopupToast("There is no groups");
			finish();
		}
		
		daylightState = mDto.GroupDaylightState;

		// A lighting is selected when any slot of its LightingGroup equals group_id. The break
		// stops a lighting from being added twice if it lists the group in more than one slot.
		for(int i=0;i< lightingItems.size();i++)
		{
			DTOLighting lightingDto = lightingItems.get(i);
			int[] lightings = lightingDto.LightingGroup;
			if(lightings.length>0)
			{
				for(int j=0;j<lightings.length;j++)
				{
					int groupID = lightings[j];
					if(group_id == groupID)
					{		
						lightingItemsSelected.add(lightingDto);
						break;
					}
				}
			}
		}		
		
		modifySelectedLightingNames();

		backgroundResourceID = mDto.image ;
		
		// A stored image of 0 is replaced by the bed room drawable, and pressedSave writes that
		// value back, so a saved group never keeps 0.
		if(backgroundResourceID == 0)
		{
			backgroundResourceID = R.drawable.bulb_add_bed_room;
		}
		
		String common_cant_make_more = getResources().getString(R.string.common_cant_make_more);
		String common_duplicate_image_name = getResources().getString(R.string.common_duplicate_image_name);
		String common_nomake = getResources().getString(R.string.common_cant_make_more);
		// mDto.imageResourceName seeds the strip's current selection, and pressedSave later reads
		// the choice back with getSelectedImage.
		hLinear = new HLinearLayout(this, mDto.imageResourceName, addBackImageHandler, R.drawable.add_plus, SharedData.BGIMAGE_MAX, common_cant_make_more, common_duplicate_image_name, "bulb_add_bed_room_normal.png", "bulb_add_living_room_normal.png",  R.color.common_button_line, R.drawable.bulb_add_bed_room_normal, R.drawable.bulb_add_living_room_normal,common_nomake);

		scrollView_background.addView(hLinear);
		
		if(nameEditorMode)
		{
			edit_group_name.setLongClickable(true);
			edit_group_name.setClickable(true);
			edit_group_name.setFocusable(true); 
			edit_group_name.setFocusableInTouchMode(true);
		}
		else
		{
			edit_group_name.setLongClickable(false);
			edit_group_name.setClickable(false);
			edit_group_name.setFocusable(false); 
			edit_group_name.setFocusableInTouchMode(false);
		}
	}
	/**
	 * Joins names with commas and no spaces, so "Desk" and "Lamp" show as "Desk,Lamp". An empty
	 * selection shows the common_no_lighting string instead.
	 */
	public void modifySelectedLightingNames()
	{
		if(lightingItemsSelected.size()!=0)
		{
			StringBuffer buf = new StringBuffer();
			for(int i=0;i<lightingItemsSelected.size();i++)
			{
				buf.append(lightingItemsSelected.get(i).LightingName);
				if(lightingItemsSelected.size()!=i+1)
				{
					buf.append(",");
				}
			}
			text_selected_lighting_name.setText(buf);
		}
		else
		{	
			text_selected_lighting_name.setText(R.string.common_no_lighting);
		}
	}

	@Override
	public void setEventListener() {		
		btn_action_back.setOnClickListener(this);
		layout_selected_lighting.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_action_back: {
			pressedSave();
			break;
		}
		
		case R.id.layout_selected_lighting:{
			showLightingDialog();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * The dialog is created once and later only reloaded, so it always gets the current
	 * lightingItems and the same lightingItemsSelected list object.
	 */
	public void showLightingDialog()
	{
		if(dialog==null)
		{
			dialog = new DialogSelectLighting_GroupSetting(GroupSetting_Activity.this, this, lightingItems, lightingItemsSelected,nameEditorMode,group_id);
		}
		else
		{
			dialog.reLoad(lightingItems, lightingItemsSelected);
		}
		dialog.show();
	}

	DialogAddImage DialogImage;
	DialogCheckDelete_BGImg DialogImageDelete;
	public void showAddBackGround()
	{
		if(DialogImage == null)
		{
			DialogImage = new DialogAddImage(GroupSetting_Activity.this, GroupSetting_Activity.this,false); 
		}
		DialogImage.show();
	}
	/**
	 * A single delete dialog is reused; after the first show, only its target name is swapped
	 * through setReloadSelectedName.
	 */
	public void showDeleteBackGround( String _selectedName)
	{

		if(DialogImageDelete == null)
		{
			DialogImageDelete = new DialogCheckDelete_BGImg(GroupSetting_Activity.this, GroupSetting_Activity.this, _selectedName);
		}
		else
		{
			DialogImageDelete.setReloadSelectedName(_selectedName);
		}
		DialogImageDelete.show();		
	}
	public void takeAPicture()
	 {
	  Intent cameraIntent = new Intent();
	  cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
	  cameraIntent.putExtra("return-data", true);
	  // The three request codes let onActivityResult tell camera, gallery and crop results apart.
	  startActivityForResult(cameraIntent, IMAGE_TAKE); //IMAGE_TAKE : request code for the camera result
	 }
	 public void selectFromGallery()
	 {
	  Intent galleryIntent = new Intent();
	  galleryIntent.setAction(Intent.ACTION_PICK);
	  galleryIntent.setType("image/*");
	  startActivityForResult(galleryIntent, IMAGE_SELECT);
	  
	 }
	 
	 			public void deleteImage(String deleteImageName)
			 {
			 	hLinear.deleteImageBackground(deleteImageName);
			 }
	
			 final private int IMAGE_TAKE = 200;
			 final private int IMAGE_SELECT = 201;
			 final private int CROP_FROM_CAMERA = 202;
			 String selectedImageName;
			 private static final String TEMP_PHOTO_FILE="temp.png";
			 
			 
			  /**
			   * Both the crop output and the later read use this same fixed file in the external
			   * storage root. Errors from creating it are ignored, and the Uri is returned anyway.
			   */
			  private Uri getTempUri() {
			   
			   File f = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE);  //creating a temp_file to save captured image
			   try {
			    f.createNewFile();
			    f.setWritable(true);
			   } catch (IOException e) {
			   }
			   return Uri.fromFile(f);
			  }
			  @Override
			  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			   super.onActivityResult(requestCode, resultCode, data);
			   // Cancelled or failed results of any request are dropped without feedback.
			   if (resultCode == RESULT_OK) {
			    
			    if (requestCode == IMAGE_SELECT || requestCode == IMAGE_TAKE) {
			     // Any exception here, including a null data Intent, is swallowed, so no crop
			     // starts and selectedImageName may remain "".
			     try{
			      Uri mImageCaptureUri = data.getData();
			      HManager hm = new HManager(getApplicationContext(), R.drawable.bulb_add_bed_room_normal, R.drawable.bulb_add_living_room_normal, "bulb_add_bed_room_normal.png", "bulb_add_living_room_normal.png");
			      selectedImageName="";
			      // selectedImageName is stored in a field because the crop result arrives in a
			      // later, separate call to this method.
			      selectedImageName = hm.getImageNameFromUrl(mImageCaptureUri.getPath());
			      
			      
			      
	
			      Intent cropIntent = new Intent("com.android.camera.action.CROP");
			      cropIntent.setType("image/*");
			      cropIntent.setData(mImageCaptureUri);
			      Rect size = new Rect();
			      WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			      Display dis = window.getDefaultDisplay();    
			      // getRectSize fills size with the display's current width and height in pixels.
			      dis.getRectSize(size);
			      
			      int picWidth = size.width();
			      int picHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, getResources().getDisplayMetrics());
			      // Example: a width of 1080px and a density of 3 give a height of 780px and aspectRatio of
			      // about 1.38. Then aspectX is 13 and outputX is 260 for an aspectY of 10 and an
			      // outputY of 200, which is the same 13:10 ratio.
			      float aspectRatio = (float)(picWidth)/picHeight;
			      
			      // crop aspect ratio follows screen width against a 260dp height
			      
			      cropIntent.putExtra("outputX", (int)(10*aspectRatio)*20);
			      cropIntent.putExtra("outputY", 200);
			      cropIntent.putExtra("aspectX", (int)(10*aspectRatio));
			      cropIntent.putExtra("aspectY", 10);
			      cropIntent.putExtra("scale", true);
			      cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri()); //saved the cropped photo

			      startActivityForResult(cropIntent, CROP_FROM_CAMERA);
			     }
			     catch(Exception e){}
			    } else if (requestCode == CROP_FROM_CAMERA) {
			    	// The cropped image is read from the temp file named in EXTRA_OUTPUT, not from
			    	// the result Intent.
			    	Uri mImageCaptureUri = getTempUri();
			    	
			    	hLinear.makeImageBackgroound(mImageCaptureUri.getPath(), selectedImageName);
			    	}
			   }
			  }
	/**
	 * Rebuilds the selection from lightings freshly loaded through pm rather than from
	 * lightingItems, using the same rule as modifyXmlResources. The list is cleared in place so
	 * the dialog's reference to it stays valid.
	 */
	public void changeLightingData()
	{
		ArrayList<DTOLighting> All = new ArrayList<DTOLighting>();
		All = pm.loadLighting();
		
		if(lightingItemsSelected!=null)
		{
			lightingItemsSelected.clear();
		}
		for(int i =0;i<All.size();i++)
		{
			DTOLighting lightingDto = All.get(i);
			int[] lightings = lightingDto.LightingGroup;
			if(lightings.length>0)
			{
				for(int j=0;j<lightings.length;j++)
				{
					int groupID = lightings[j];
					if(group_id == groupID)
					{		
						lightingItemsSelected.add(lightingDto);
						break;
					}
				}
			}
		}
		modifySelectedLightingNames();
	}
	public void showDeleteGroupDialog()
	{
		if(dialogDelete == null)
		{
			dialogDelete = new DialogCheckDelete_GroupSetting(this, this); 
		}
		dialogDelete.show();
	}
	/**
	 * Deletes every user group, not just this one, that no lighting references. The first five
	 * loaded entries are removed first, from index 4 down to 0 so that each removal does not shift
	 * the indexes still to come; this needs at least five stored groups. Groups found in any
	 * lighting's first GROUP_MAX_SIZE slots are then taken out of the candidates. contains and
	 * remove match here because both lists hold the same objects, even when a group was added to
	 * GroupListInUse more than once.
	 */
	public void deleteGroup()
	{
		ArrayList<DTOGroup> GroupListInUse = new ArrayList<DTOGroup>();
		ArrayList<DTOLighting> AllLighting=new ArrayList<DTOLighting>();
		ArrayList<DTOGroup> GroupListTobeDeleted =new ArrayList<DTOGroup>();
		AllLighting = pm.loadLighting();
		GroupListTobeDeleted = pm.loadGroup();
		for(int i=4;i>=0;i--)
		{
			GroupListTobeDeleted.remove(i);
		}
		for(int i=0;i<AllLighting.size();i++)
		{
						
			DTOLighting lightingDto = AllLighting.get(i);
			for(int j=0;j<SharedData.GROUP_MAX_SIZE;j++)
			{
				if(lightingDto.LightingGroup[j]!=100)
				{
					for(int k=0;k<GroupListTobeDeleted.size();k++)
					{
						if(lightingDto.LightingGroup[j]==GroupListTobeDeleted.get(k).group)
						{
							GroupListInUse.add(GroupListTobeDeleted.get(k));
						}
					}
				}
			}
		}
		for(int i=0;i<GroupListInUse.size();i++)
		{
			if(GroupListTobeDeleted.contains(GroupListInUse.get(i)))
			{
				GroupListTobeDeleted.remove(GroupListInUse.get(i));
			}
		}
		for(int i=0;i<GroupListTobeDeleted.size();i++)
		{
			pm.deleteGroupInGroupList(GroupListTobeDeleted.get(i).group);
		}
		
		finish();
	}
	 
	/**
	 * A blank or whitespace-only name blocks saving and shows a toast. Otherwise the screen state
	 * is copied into mDto, but the name is copied only for editable groups. A group with lightings
	 * is saved and the screen closes. An empty editable group opens the delete confirmation
	 * instead of saving, while an empty fixed group is still saved.
	 */
	public void pressedSave()
	{
		if(!edit_group_name.getText().toString().trim().equals("")){
				mDto.group = group_id;
				mDto.GroupDaylightState = daylightState;
				mDto.image = backgroundResourceID;
				
				if(nameEditorMode)
				{
					mDto.name = edit_group_name.getText().toString();
				}
				mDto.imageResourceName = hLinear.getSelectedImage();
				if(lightingItemsSelected.size()!=0)
				{
					pm.modifyGroupList(mDto, group_id);
					finish();
				}
				else
				{
					if(nameEditorMode)
					{
						showDeleteGroupDialog();
					}
					else
					{
						pm.modifyGroupList(mDto, group_id);
						finish();
					}
				}
				// The keyboard is hidden after the save branches have run, including those that
				// already called finish.
				if(immKeyboard.isAcceptingText()){
					immKeyboard.hideSoftInputFromWindow(edit_group_name.getWindowToken(), 0);
				}
		}
		else
		{
			makePopupToast("Insert group name");
		}
	}
	/**
	 * The new state reaches storage only when pressedSave copies daylightState into mDto.
	 */
	public void setDaylightState(boolean state)
	{
		daylightState = state;
	}
}
