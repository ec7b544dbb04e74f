/*
 * Lays out a horizontal row of HLightingIconView buttons, one per DTOLighting, each inflated from
 * the item layout id. The buttons list mirrors the child views in order, and click listeners are
 * keyed by index into it, so setEventButton is re-run after changes to renumber them. A click
 * toggles the item's selected flag and, when selecting, copies the CTT value from the owning
 * activity. It then copies the flag into the matching entry of items and calls that activity's
 * checkInfo. isSet decides whether the set-mode or add-mode activity is used.
 */
package SYVOLIO;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.samsung.ha.led.appsone.activity.AddMode_Activity;
import com.samsung.ha.led.appsone.activity.SetMode_Activity;
import com.samsung.ha.led.appsone.dto.DTOLighting;
import com.samsung.ha.led.appsone.util.CustomLog;

import java.util.ArrayList;

public class LightingLinearLayout extends LinearLayout {

	final String TAG = "LightingLinearLayout";
	
	Context ctx ;
	LayoutInflater inflater;
	ArrayList<DTOLighting> items ;
	int itemsLayoutResourceID;
	
	AddMode_Activity mActivity;
	SetMode_Activity mActivity_set;
	
	/**
	 * true only for the SetMode_Activity constructor. It routes getCtt and checkInfo to
	 * mActivity_set instead of mActivity.
	 */
	boolean isSet = false;
	
	/**
	 * Check whether you use onClick Event on Buttons or not
	 * - if you want to use onClick event, set false value on this field.
	 * 
	 */
	boolean dontUseClick = false;
	

	/**
	 * For Lighting Items of each button contains in a ArrayList.
	 * 
	 */
	ArrayList<HLightingIconView> buttons ;

	public LightingLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.ctx = context;
		init();
	}

	public LightingLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.ctx = context;
		init();
	}

	/**
	 * Leaves items and both activities null, so it disables clicks. Listeners are still attached,
	 * but onClick returns at once, which keeps it from touching the null fields.
	 */
	public LightingLinearLayout(Context context, int _itemsLayoutResourceID) {
		super(context);
		
		this.ctx = context;
		this.itemsLayoutResourceID = _itemsLayoutResourceID;
		
		this.dontUseClick = true;
		init();
	}

	public LightingLinearLayout(Context context, AddMode_Activity _mActivity, int _itemsLayoutResourceID, ArrayList<DTOLighting> _items) {
		super(context);
		
		this.ctx = context;
		this.mActivity = _mActivity;
		this.itemsLayoutResourceID = _itemsLayoutResourceID;
		this.items = _items;
		
		init();
	}
	
	public LightingLinearLayout(Context context, SetMode_Activity _mActivity, int _itemsLayoutResourceID, ArrayList<DTOLighting> _items) {
		super(context);
		
		this.ctx = context;
		this.mActivity_set = _mActivity;
		this.itemsLayoutResourceID = _itemsLayoutResourceID;
		this.items = _items;
		
		isSet = true;
		
		init();
	}
	

	/**
	 * Each constructor calls this after setting its fields. It starts buttons as an empty list.
	 */
	public void init() {

		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

		this.setBackground(null);
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setLayoutParams(params);
		
		buttons = new ArrayList<HLightingIconView>();
	}
	
	
	public void addButtons(DTOLighting dto, int position){
		
		CustomLog.e("lighting linear layout", "add buttons");
		
		HLightingIconView view = new HLightingIconView(ctx, itemsLayoutResourceID, dto);
		
		// A view is skipped only if buttons already holds one equal to it under
		// HLightingIconView's equals. position is not used.
		if (buttons.contains(view) == false){
			
			CustomLog.e("lighting linear layout", "buttons list add");
			
			buttons.add(view);
			addView(view);
			
			CustomLog.e("lightingLinearLayout", "buttons size : " + buttons.size());
		}
		
		// Listeners are reattached after every add so each index i matches the button's place in
		// buttons.
		setEventButton();
		
		invalidate();
	}
	

	/**
	 * A byte argument selects this overload and an int selects the one above. The CTT is set
	 * before the view is added.
	 */
	public void addButtons(DTOLighting dto, byte ctt){
		
		CustomLog.e("lighting linear layout", "add buttons");
		
		HLightingIconView view = new HLightingIconView(ctx, itemsLayoutResourceID, dto);
		
		if (buttons.contains(view) == false){
			
			CustomLog.e("lighting linear layout", "buttons list add");
			
			view.setCttValue(ctt);
			buttons.add(view);
			addView(view);
			
			CustomLog.e("lightingLinearLayout", "buttons size : " + buttons.size());
		}
		
		setEventButton();
		
		invalidate();
	}
	
	
	/**
	 * Removes every button whose item equals dto, taking both the child view and the list entry.
	 * position is not used.
	 */
	public void removeButtons(DTOLighting dto, int position){
		
		CustomLog.e("lighting linear layout", "remove buttons");
		
		for (int i=0; i<buttons.size(); i++){
			
			if (buttons.get(i).getItem().equals(dto)){
				
				CustomLog.e("lighting linear layout", "buttons list remove");
				
				removeView(buttons.get(i));
				buttons.remove(i);
				
				CustomLog.e("lightingLinearLayout", "buttons size : " + buttons.size());
			}
		}
		
		// Renumbering is skipped when clicks are disabled, because onClick ignores them anyway.
		if (dontUseClick == false){
			
			setEventButton();
		}
		
		invalidate();
	}
	
	
	/**
	 * Events to apply when user click the buttons
	 * you can save their status of selection into selceted property 
	 * 
	 */
	public void setEventButton(){
		
		for (int i=0; i<buttons.size(); i++){
			
			buttons.get(i).btn_icon.setOnClickListener(new mClickListener(i));
		}
	}
	

	/**
	 * Only buttons whose item is currently selected take the new CTT value. Unselected ones keep
	 * theirs.
	 */
	public void setCttValuesIcons(byte ctt){
		
		CustomLog.e("LightingLinearLayout", "setCttValuesIcons");
		
		for (int i=0; i<buttons.size(); i++){
			
			if (buttons.get(i).getItem().selected){
				
				buttons.get(i).setCttValue(ctt);
			}
			
		}
	}
	
	/**
	 * position indexes buttons, which has the same order as the child views. An out-of-range index
	 * throws IndexOutOfBoundsException.
	 */
	public byte getCttValuesIcons(int position){
		
		return buttons.get(position).getCttValue();
	}
	
	
	public int getlightingIDS(int position){
		
		return buttons.get(position).getItem().Lighting;
	}
	
	
	/**
	 * Holds an index, not a view reference, so it stays correct only until buttons changes, and
	 * setEventButton must run again after that.
	 */
	class mClickListener implements OnClickListener{

		int position = 0 ;
	
		public mClickListener(int _position) {
			
			this.position = _position;
		}
	
		@Override
		public void onClick(View v) {
		
			if (dontUseClick == false){	// If user enabled onClick Event
			
				// The CTT is read from the activity only when a button becomes selected.
				// Deselecting leaves the icon's value as it was.
				if (buttons.get(this.position).getItem().selected) {
				
					buttons.get(this.position).getItem().selected = false;
					v.setSelected(false);
				
				} else {
				
					buttons.get(this.position).getItem().selected = true;
					
					if (isSet){
						
						buttons.get(this.position).setCttValue(mActivity_set.getCtt());
					} else {
						
						buttons.get(this.position).setCttValue(mActivity.getCtt());
					}

					v.setSelected(true);
				}
			
				// To Keep up original lighting data, Check object that its value is matched or not.
				// current selection states should be applied to original lighting data
				for (int i=0; i<items.size(); i++) {
				
					// Matching uses DTOLighting equals, and only the first match is updated.
					if (buttons.get(this.position).getItem().equals(items.get(i))) {
					
						items.get(i).selected = buttons.get(this.position).getItem().selected;
						break;
					}
				}
			
				// checkInfo runs after items is synced, so the activity sees the new selection.
				if (isSet){
					
					mActivity_set.checkInfo();
				} else {
					
					mActivity.checkInfo();
				}
				
			}
		}
	
	}
	

}
