/*
 * Screen for editing an existing lighting mode: it loads the mode's name and stored lighting
 * entries from the database by the "mode_cd" intent extra, and shows them as buttons in a
 * horizontally scrolling strip. A touch palette turns a touched position into a byte payload
 * through ControlPallete, and lifting the finger pushes that payload to the strip's currently
 * selected icons. The onCreate steps must run in order, because later steps read views, lists and
 * records set up by earlier ones. Saving runs in an AsyncTask that rewrites the mode's name and
 * lighting rows, and the activity finishes only if validation passed.
 */
package com.samsung.ha.led.appsone.activity;

import SYVOLIO.LightingLinearLayout;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.db.SDBHelperAdapter;
import com.samsung.ha.led.appsone.dialog.DialogSelectLighting_AddMode;
import com.samsung.ha.led.appsone.dto.DTOLighting;
import com.samsung.ha.led.appsone.dto.DTOMode;
import com.samsung.ha.led.appsone.dto.DTOModeLightings;
import com.samsung.ha.led.appsone.util.AccessSharedPreference;
import com.samsung.ha.led.appsone.util.ActivityInterface;
import com.samsung.ha.led.appsone.util.SharedData;
import com.samsung.ha.led.samsung.database.Values;
import com.samsung.ha.led.samsung.viewcontrol.ControlPallete;

import java.util.ArrayList;

public class SetMode_Activity extends Activity implements ActivityInterface, OnClickListener {

    final String TAG = "AddMode_Activity";

    Button btn_arr_left, btn_arr_right;

    private PopupWindow mPopupWindowToast;

    private View mPopupViewToast;

    private Bitmap PalleteImage;

    TextView text_action_title;

    HorizontalScrollView horizontal_scroll;

    ImageButton btn_action_back;

    ScrollView scroll_layout;

    Button btn_add_lightings;

    EditText edit_mode_name;

    LinearLayout linear_lightins, linear_no_lightins, linear_color_infomation;

    ArrayList<DTOLighting> lightingAllItems;

    /**
     * Shared with lightingAreaLayout and the selection dialog, which are handed this same list, so
     * its order matches the strip's button indexes that pressedSave reads back.
     */
    ArrayList<DTOLighting> lightingSelectedItems;

    LightingLinearLayout lightingAreaLayout;

    DialogSelectLighting_AddMode dialog;

    AccessSharedPreference pm;

    FrameLayout mFlPallete;

    Button mBtnPixelView;

    Button mBtnPalette;

    TextView mTvDimming;

    TextView mTvTemperature;

    private int mBackgroundX;

    private int mBackgroundY;

    private Drawable _background;

    private Values mV;

    int _getX;

    int _getY;

    /**
     * Static, so the last payload computed from the palette is shared by every instance of this
     * activity; getCtt returns it.
     */
    private static byte mPayload = 0;

    private ControlPallete mCp;
    
    SDBHelperAdapter sha;
    /**
     * Stays 0 when the launching intent carries no "mode_cd" extra.
     */
    long nowMode_cd = 0;
    private DTOMode mMode;
    private ArrayList<DTOModeLightings> modeLightingList;

    /**
     * Reuses the single popup built at the end of onCreate, so it can only be called after
     * onCreate finishes. The popup sits 46 dp-scaled units above the bottom edge; for example,
     * with DPI_TO_PX at 2.0 that is 92 pixels.
     */
    public void makePopupToast(String toastText) {
        TextView mTvPopupToastText = (TextView) mPopupViewToast.findViewById(R.id.tv_popup_toast_text);
        mTvPopupToastText.setText(toastText);

        mPopupWindowToast.showAtLocation(mTvPopupToastText, Gravity.BOTTOM
                | Gravity.CENTER_HORIZONTAL, 0, (int) (Values.DPI_TO_PX * 46));

        Runnable eRun = new Runnable() {
            public void run() {
                mPopupWindowToast.dismiss();
            }
        };
        // Dismisses the popup 2000 ms later on the UI thread's looper.
        new Handler().postDelayed(eRun, 2000);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView creates the lists and database adapter, getXmlResources needs the selected list
        // for the strip, initValues needs the palette views, getMyModeDatas needs nowMode_cd, and
        // modifyXmlResources needs the loaded mode, lightings and strip.
        initView();

        getXmlResources();

        getIntentValues();

        initValues();
        
        getMyModeDatas();
        
        setEventListener();

        modifyXmlResources();

        mPopupViewToast = getLayoutInflater().inflate(R.layout.s_popup_toast, null);
        mPopupWindowToast = new PopupWindow(mPopupViewToast, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void initView() {
        setContentView(R.layout.a_set_mode_layout);

        mCp = new ControlPallete(getApplicationContext());
        mV = new Values();

        pm = new AccessSharedPreference(getApplicationContext());
        lightingAllItems = new ArrayList<DTOLighting>();
        lightingSelectedItems = new ArrayList<DTOLighting>();

        sha = new SDBHelperAdapter(getApplicationContext());
    }
    
    /**
     * Reads column 1 of the first mode row as the name, then builds one DTOModeLightings per
     * mode-lighting row from columns 0 to 3.
     */
    public void getMyModeDatas() {
    	mMode = new DTOMode();
    	modeLightingList = new ArrayList<DTOModeLightings>();
    	
    	Cursor c = null;
    	try {
    		sha.open();
    		
            c = sha.getMode(nowMode_cd);

            if (c != null) {
                c.moveToNext();
                
                mMode.mode_cd = nowMode_cd;
                mMode.mode_name = c.getString(1);
            }
            
            c.close();
            
            c = sha.getAllModeLightings(nowMode_cd);
            
            if (c != null) {
            	while (c.moveToNext()) {
            		DTOModeLightings dto = new DTOModeLightings();
            		dto.mode_lightings_td_cd = c.getLong(0);
            		dto.mode_cd = c.getLong(1);
            		dto.lighting_cd = c.getInt(2);
            		// The stored integer is narrowed to a byte, so only its low 8 bits survive;
            		// for example 300 becomes 44.
            		dto.ctt_value = (byte) c.getInt(3);
            		modeLightingList.add(dto);
            	}
            }

            c.close();
            sha.close();
    	}catch (Exception e) {
    		e.printStackTrace();
    		if (c != null)
    			c.close();
    		sha.close();
    	}    	
    }
    
    public void getIntentValues() {
    	Intent intent = getIntent();
    	nowMode_cd = intent.getLongExtra("mode_cd", 0);    	
    }

    public void initValues() {

        mBackgroundX = 0;
        mBackgroundY = 0;

        _getX = 0;
        _getY = 0;

        // The palette background must be a BitmapDrawable, because its bitmap is later sampled
        // pixel by pixel in the touch listener.
        _background = mFlPallete.getBackground();
        PalleteImage = ((BitmapDrawable)_background).getBitmap();
        mBackgroundX = _background.getIntrinsicWidth();
        // The usable height is the drawable's height minus 15 scaled units; the touch listener
        // uses the same bounds. For example, height 400 with DPI_TO_PX 2.0 gives 370.
        mBackgroundY = (int) (_background.getIntrinsicHeight() - (Values.DPI_TO_PX * 15));

        mBtnPalette.setWidth(mBackgroundX);
        mBtnPalette.setHeight(mBackgroundY);

        // Integer division; for example, width 500 gives 100 and height 370 gives 33.
        mV.setWidthDivX(mBackgroundX / 5);
        mV.setHeightDivY(mBackgroundY / 11);
        
        lightingAllItems = pm.loadLighting();
       

    }

    @Override
    public void getXmlResources() {
        btn_action_back = (ImageButton) findViewById(R.id.btn_action_back);
        text_action_title = (TextView) findViewById(R.id.text_action_title);
        edit_mode_name = (EditText) findViewById(R.id.edit_mode_name);
        btn_add_lightings = (Button) findViewById(R.id.btn_add_lightings);
        linear_lightins = (LinearLayout) findViewById(R.id.linear_lightins);
        linear_no_lightins = (LinearLayout) findViewById(R.id.linear_no_lightins);
        linear_color_infomation = (LinearLayout) findViewById(R.id.linear_color_infomation);
        mTvDimming = (TextView) findViewById(R.id.tv_dimming);
        mTvTemperature = (TextView) findViewById(R.id.tv_temperature);
        mFlPallete = (FrameLayout) findViewById(R.id.fl_pallete);
        mBtnPixelView = (Button) findViewById(R.id.btn_pixel_view);
        mBtnPalette = (Button) findViewById(R.id.btn_pallete);
        scroll_layout = (ScrollView) findViewById(R.id.scroll_layout);
        horizontal_scroll = (HorizontalScrollView) findViewById(R.id.horizontal_scroll);
        // The strip is built around lightingSelectedItems, which is still empty here; buttons are
        // added later in modifyXmlResources.
        lightingAreaLayout  = new LightingLinearLayout(getApplicationContext(), this, R.layout.a_horizontal_cell_lighting, lightingSelectedItems);

        horizontal_scroll.addView(lightingAreaLayout);

        btn_arr_left = (Button) findViewById(R.id.btn_arr_left);
        btn_arr_right = (Button) findViewById(R.id.btn_arr_right);

    }
    /**
     * Shows a toast when the name is blank or nothing is selected, but still starts the save task;
     * pressedSave then returns false, so the activity stays open.
     */
    @Override
    public void onBackPressed() {
    	if (edit_mode_name.getText().toString().trim().equals("")) {
    		makePopupToast(getString(R.string.mode_add_insert_name_error));
    	} else if (lightingSelectedItems.size() == 0) {
    		makePopupToast(getString(R.string.mode_add_select_lighting_error));
    	}
    	
    	new saveBG().execute();
    };

    @Override
    public void modifyXmlResources() {
        text_action_title.setText(R.string.action_title_mode_edit);

        edit_mode_name.setText(mMode.mode_name);
        
        // Each stored mode lighting is matched to the first loaded lighting whose Lighting code
        // equals its lighting_cd; stored entries with no match are skipped and get no button.
        for (int i = 0; i < modeLightingList.size(); i++) {
        	DTOModeLightings dto = modeLightingList.get(i);
        	for (int j = 0; j < lightingAllItems.size(); j++) {
        		DTOLighting dto_l = lightingAllItems.get(j);
        		if (dto_l.Lighting == dto.lighting_cd) {
        			lightingSelectedItems.add(dto_l);
        			// The button starts with the payload that was stored for that lighting.
        			lightingAreaLayout.addButtons(dto_l, dto.ctt_value);
        			break;
        		}
        	}
        }
        
        checkItems();
        
    }

    @Override
    public void setEventListener() {
        mBtnPalette.setOnTouchListener(_palleteListener);
        btn_add_lightings.setOnClickListener(this);
        btn_action_back.setOnClickListener(this);
        btn_arr_left.setOnClickListener(this);
        btn_arr_right.setOnClickListener(this);
    }

    /**
     * Index of the strip's scroll position in steps of 81 dp.
     */
    int lightingMoveIndexSize = 0;
    
    /**
     * The dialog is created once and reused, and it changes the shared selected list and the strip
     * directly.
     */
    public void showLightingDialog() {
        if(dialog == null) {
            dialog = new DialogSelectLighting_AddMode(this, this, lightingAreaLayout, lightingAllItems, lightingSelectedItems);
        }
        dialog.show();
    }

    public void pressedCancel() {
        finish();
    }
    
    /**
     * Runs on the saveBG worker thread. Returns false without touching the database when the name
     * is blank or no lighting is selected.
     */
    public boolean pressedSave() {
    	boolean result = false;
    	if (edit_mode_name.getText().toString().trim().equals("")) {
            return result;
        }
        if (lightingSelectedItems.size() <= 0) {
        	return result;
        }
        
        sha.open();
        boolean modeUpdated = sha.updateMode(nowMode_cd, edit_mode_name.getText().toString());
    
        // Old lighting rows are deleted only after the name update succeeds, and new rows are
        // inserted only after that delete succeeds; row i takes the strip's id and payload at
        // index i.
        if (modeUpdated) {
        	boolean lightingsDeleted = sha.deleteModeLighting(nowMode_cd);
        	if (lightingsDeleted) {
        		for (int i = 0; i < lightingSelectedItems.size(); i++) {
        			sha.insertModeLighting(nowMode_cd, lightingAreaLayout.getlightingIDS(i), lightingAreaLayout.getCttValuesIcons(i));
        		}
        	}
        }
        sha.close();
        
        // Set once validation passes, whatever the database calls returned, so saveBG still
        // finishes the activity if updateMode or deleteModeLighting reports failure.
        result = true;
        
        return result;
    }
    
    public void pressedLeft() {
        // The index only moves with more than four selected items; otherwise it resets to 0.
        if (lightingSelectedItems.size() > 4) {
            if (lightingMoveIndexSize > 0)
                lightingMoveIndexSize--;
        }
        else {
            lightingMoveIndexSize = 0;
        }

        // Scrolls to index times 81 dp in pixels; for example, index 2 gives 162 pixels when one
        // dp is one pixel.
        horizontal_scroll.smoothScrollTo(lightingMoveIndexSize
                * SharedData.getPixFromDp(getApplicationContext(), 81), 0);
    }

    public void pressedRight() {
        if (lightingSelectedItems.size() > 4) {
            // The index can reach size minus 4; for example, with 7 selected items it stops at 3.
            if (lightingSelectedItems.size() - 4 > lightingMoveIndexSize)
                lightingMoveIndexSize++;
        }
        else {
            lightingMoveIndexSize = 0;
        }
        horizontal_scroll.smoothScrollTo(lightingMoveIndexSize
                * SharedData.getPixFromDp(getApplicationContext(), 81), 0);
    }

    /**
     * Switches between the strip panel and the empty-state panel, and checks the color panel only
     * when items exist.
     */
    public void checkItems() {
        if (lightingSelectedItems.size() > 0) {
            linear_lightins.setVisibility(View.VISIBLE);
            linear_no_lightins.setVisibility(View.GONE);
            checkInfo();
        }
        else {
            linear_lightins.setVisibility(View.GONE);
            linear_no_lightins.setVisibility(View.VISIBLE);
        }
    }



    /**
     * The color information panel is visible when at least one selected item has its selected flag
     * set.
     */
    public void checkInfo() {
        boolean check = false;
        for (int i = 0; i < lightingSelectedItems.size(); i++) {
            if(lightingSelectedItems.get(i).selected) {
                check = true;
                break;
            }
        }
        if(check) {
            linear_color_infomation.setVisibility(View.VISIBLE);
        }
        else {
            linear_color_infomation.setVisibility(View.GONE);
        }
    }


    public byte getCtt() {
        return mPayload;
    }
    /**
     * Saves off the UI thread and finishes the activity on the UI thread only if pressedSave
     * returned true.
     */
    class saveBG extends AsyncTask<Void, Void, Void> {
    	boolean result = false;
    	
		@Override
		protected Void doInBackground(Void... params) {
			
			result = pressedSave();
			
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Reads the task's own result field, since the parameter with the same name is always
			// null.
			if (this.result) {
				finish();
			}
		}
    	
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_action_back: {

            	// Same check-and-save path as onBackPressed.
            	if (edit_mode_name.getText().toString().trim().equals("")) {
            		makePopupToast(getString(R.string.mode_add_insert_name_error));
            	} else if (lightingSelectedItems.size() == 0) {
            		makePopupToast(getString(R.string.mode_add_select_lighting_error));
            	}
            	
            	new saveBG().execute();
                break;
            }
                       
            case R.id.btn_add_lightings:
                showLightingDialog();
                break;
            case R.id.btn_arr_left:
                pressedLeft();
                break;
            case R.id.btn_arr_right:
                pressedRight();
                break;
        }

        
    }


    /**
     * Turns finger positions on the palette into a payload. Moves outside the usable area keep the
     * last in-bounds coordinates, and the payload is applied to the strip's icons only when the
     * finger lifts.
     */
    OnTouchListener _palleteListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Stops the enclosing ScrollView from taking over the gesture while the finger drags
            // across the palette.
            scroll_layout.requestDisallowInterceptTouchEvent(true);
            int pixel;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Shows the color under the finger in the preview button; the stored
                    // coordinates are not updated on touch-down.
                    pixel = PalleteImage.getPixel((int)event.getX(), (int)event.getY());

                    mBtnPixelView.setBackgroundColor(pixel);
                    
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    // Accepts only points strictly inside the bitmap's width and the reduced
                    // height computed in initValues.
                    if (((int)event.getX() > 0)
                            && ((int)event.getY() > 0)
                            && (event.getX() < _background.getIntrinsicWidth())
                            && (event.getY() < (_background.getIntrinsicHeight() - (Values.DPI_TO_PX * 15)))) {
                        pixel = PalleteImage.getPixel((int)event.getX(), (int)event.getY());

                        mBtnPixelView.setBackgroundColor(pixel);

                        _getX = (int)event.getX();
                        _getY = (int)event.getY();

                    }

                    // Recomputes the payload and the dimming and temperature labels from the last
                    // accepted coordinates.
                    mPayload = mCp.setDimmingAndTemperature(_getX, _getY, mTvDimming, mTvTemperature);
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    if (((int)event.getX() > 0)
                            && ((int)event.getY() > 0)
                            && (event.getX() < _background.getIntrinsicWidth())
                            && (event.getY() < (_background.getIntrinsicHeight() - (Values.DPI_TO_PX * 15)))) {

                        _getX = (int)event.getX();
                        _getY = (int)event.getY();
                    }

                    mPayload = mCp.setDimmingAndTemperature(_getX, _getY, mTvDimming, mTvTemperature);
                    // Lifting the finger is the only step that pushes the payload into the strip,
                    // which pressedSave later reads.
                    lightingAreaLayout.setCttValuesIcons(mPayload);

                    break;
                }
            }
            // Returning false lets the button's own touch handling run as well.
            return false;
        }
    };


}
