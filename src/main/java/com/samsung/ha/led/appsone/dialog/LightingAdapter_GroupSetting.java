/*
 * Shows lightings as checkbox rows for editing which lightings belong to one group, group_id. init
 * builds checkState by matching Lighting ids against SelectItems. touchItem toggles a row and also
 * saves the change through AccessSharedPreference, on both the lighting and its bulbs. It then
 * updates SelectItems, reloads AllItems from storage and refreshes the list.
 */
package com.samsung.ha.led.appsone.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.dto.DTOBulb;
import com.samsung.ha.led.appsone.dto.DTOLighting;
import com.samsung.ha.led.appsone.util.AccessSharedPreference;
import com.samsung.ha.led.appsone.util.SharedData;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LightingAdapter_GroupSetting extends BaseAdapter{
	
    private myComparator mComparator;
    LayoutInflater inflater = null;
    LightingAdapterHolder holder;
    LightingSubAdapterHolder holder_Sub;
    ArrayList<DTOLighting> AllItems;
    ArrayList<DTOLighting> SelectItems;

    boolean[] checkState;
    Context ctx;
    AccessSharedPreference pm;
    /**
     * The group that every toggle adds to or removes from the touched lighting.
     */
    int group_id;
    
	public LightingAdapter_GroupSetting(Context c, ArrayList<DTOLighting> _AllItems, ArrayList<DTOLighting> _SelectItems, int _group_id) {
		this.AllItems = _AllItems;
		this.SelectItems = _SelectItems;
		this.group_id = _group_id;
		init(c);
	}
	
	public void init(Context c) {
		ctx = c;
		inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		pm = new AccessSharedPreference(ctx);

        int ItemSize = 0;   
        
    	if(!AllItems.isEmpty())
    		ItemSize = AllItems.size();
    	

    	// Parallel to AllItems by index, and true where SelectItems holds a lighting with the same
    	// id.
    	checkState = new boolean[ItemSize];
    	for(int i=0;i<ItemSize;i++) {
    		boolean check = false;
    		for(int j=0;j<SelectItems.size();j++) {
	    		if((AllItems.get(i)).Lighting == (SelectItems.get(j)).Lighting) {
	    			check = true;
	    			break;
	    		}
    		}
    		checkState[i] = check;
    	}

    	
		mComparator = new myComparator();	
	}
	
	public int getCount() {
		return this.AllItems.size() ;
	}
	
	public Object getItem(int position) {
		return this.AllItems.get(position);
	}	
	
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		// The holder is kept in the view's tag, so a reused row skips findViewById.
		holder = new LightingAdapterHolder();
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.a_popup_cell_select,null);
			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkBox);
			convertView.setTag(holder);

		} else {
			holder = (LightingAdapterHolder)convertView.getTag();
		}

		DTOLighting dto = this.AllItems.get(position);
		holder.title.setText(dto.LightingName);
		
		// Set on every call, because row views are reused across positions.
		if(this.checkState[position])
			holder.checkBox.setChecked(true);
		else
			holder.checkBox.setChecked(false);
		
		return convertView;
	}
	
	 public void touchItem(int position) 
	    {
		 if(this.checkState[position]) {
			 this.checkState[position] = false;
			 
			 //remove the group from the lighting and its bulbs

			 for(int i=0;i<this.SelectItems.size();i++) {
				 if(this.SelectItems.get(i).Lighting == this.AllItems.get(position).Lighting) {
					DTOLighting dto = this.SelectItems.get(i);
					
					// The group is deleted from the lighting first, and then the lighting's bulbs
					// are loaded by its id.
					pm.deleteGroupInLighting(dto , this.group_id);
					
					ArrayList<DTOBulb> bulbList = pm.loadBulbFromLighting(dto.Lighting);
					for(int j=0;j<bulbList.size();j++) {
						// Scans a bulb's slots for group_id. The break means deleteGroupInBulb
						// runs at most once per bulb, and bulbs without the group are left alone.
						for(int k=0;k<SharedData.GROUP_MAX_SIZE;k++) {
							if(bulbList.get(j).BulbGroup[k] == this.group_id) {
								pm.deleteGroupInBulb(bulbList.get(j), this.group_id);
								break;
							}
						}
					}
					
					// The entry is removed only after storage is updated, and the outer break
					// stops at the first id match.
					this.SelectItems.remove(i);
					break;
				 }
			 }
			 
		 } else {
			 this.checkState[position] = true;

			 //add the group to the lighting and to bulbs with a free group slot

			 DTOLighting dto = new DTOLighting();
			 
			 dto = this.AllItems.get(position);
			 
			 if(!this.SelectItems.contains(dto)) {

				pm.addGroupInLighting(dto , group_id);
				
				// Replaces dto with what storage returns for the same id, so the object added to
				// SelectItems is that one rather than the AllItems row.
				dto = pm.loadLightingItem(dto.Lighting);
				
				
				ArrayList<DTOBulb> bulbList = pm.loadBulbFromLighting(dto.Lighting);
				
				for(int j=0;j<bulbList.size();j++) {
					for(int k=0;k<SharedData.GROUP_MAX_SIZE;k++) {
						// A bulb gets the group only if some slot still holds the default 100, and
						// at most once because of the break. A bulb with every slot used is
						// skipped.
						if(bulbList.get(j).BulbGroup[k] == 100) {
							pm.addGroupInBulb(bulbList.get(j), this.group_id);
							break;
						}
					}
				}
			 
				 this.SelectItems.add(dto);
				 Collections.sort(this.SelectItems, mComparator);				 
			 }
		 }
		 
		// Points AllItems at the list returned by loadLighting, so the list passed to the
		// constructor is no longer the one shown.
		this.AllItems = pm.loadLighting();
		 
		 notifyDataSetChanged();
    }
	 
	class myComparator implements Comparator<DTOLighting>{

		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(DTOLighting object1, DTOLighting object2) {
			// Orders lightings by ascending Lighting id.
			return Integer.valueOf(object1.Lighting).compareTo(Integer.valueOf(object2.Lighting));
		}
	}
}
