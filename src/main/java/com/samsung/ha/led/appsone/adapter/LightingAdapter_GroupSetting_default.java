/*
 * Backs a checkbox list of lightings for one group and saves each tick or untick at once through
 * AccessSharedPreference. The change is written both to the lighting and to each of its bulbs.
 * checkState holds one flag per AllItems row, built in init by matching Lighting values with
 * SelectItems. SelectItems is the caller's own list, so the caller sees every change. After each
 * toggle AllItems is reloaded from storage.
 */
package com.samsung.ha.led.appsone.adapter;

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

public class LightingAdapter_GroupSetting_default extends BaseAdapter{

	ArrayList<DTOLighting> AllItems;
	ArrayList<DTOLighting> SelectItems;
	Context ctx;
	LayoutInflater inflater;
	LightingAdapterHolder holder;
	LightingSubAdapterHolder holder_Sub;

	AccessSharedPreference pm;

	boolean[] checkState;
	
	int group_id;
	private myComparator mComparator;

	public LightingAdapter_GroupSetting_default(
			Context c, 
			ArrayList<DTOLighting> _AllItems, 
			ArrayList<DTOLighting> _SelectItems,
			int _group_id){
		AllItems = _AllItems;
		// Not copied, so adding and removing entries here changes the caller's list directly.
		SelectItems = _SelectItems;
		group_id = _group_id;
		init(c);
		
	}

	/**
	 * Run from the constructor after both lists are set, because the flag loop reads them.
	 */
	public void init(Context c){
		ctx = c ;
		inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pm = new AccessSharedPreference(ctx);
		int ItemSize = 0;
		if(AllItems.isEmpty()==false){
			ItemSize = AllItems.size();
		}
		// One flag per row, indexed by position in getView and touchItem.
		checkState = new boolean[ItemSize];
		for(int i =0; i<ItemSize; i++){
			boolean check = false; 
			for(int j =0; j<SelectItems.size(); j++){
				if(AllItems.get(i).Lighting==SelectItems.get(j).Lighting){
					check = true;
					break;
				}
			}
			checkState[i] = check;
		}
		mComparator = new myComparator();
	}


	@Override
	public int getCount() {
		return AllItems.size();
	}
	@Override
	public Object getItem(int position) {
		return AllItems.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * The checkbox is set from checkState every time, so recycled rows do not keep an earlier
	 * tick.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = new LightingAdapterHolder();
		if(convertView==null){
			convertView = inflater.inflate(R.layout.a_popup_cell_select, null);
			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkBox);
			convertView.setTag(holder);
		}else{
			holder = (LightingAdapterHolder)convertView.getTag();
		}
		DTOLighting dto = AllItems.get(position);
		holder.title.setText(dto.LightingName);
		if(checkState[position]==true){
			holder.checkBox.setChecked(true);
		}else{
			holder.checkBox.setChecked(false);
		}
		return convertView;
	}

	/* 아이템 클릭시 호출 */
	public void touchItem(int position){
		// Unticking removes group_id from the matching lighting in storage. Each bulb of that
		// lighting then has the group deleted if any of its GROUP_MAX_SIZE slots holds group_id.
		// The inner break means the delete runs at most once per bulb.
		if(checkState[position]==true){
			checkState[position] = false;
			for(int i=0; i<SelectItems.size(); i++){
				if(SelectItems.get(i).Lighting==AllItems.get(position).Lighting){
					DTOLighting dto = SelectItems.get(i);
					pm.deleteGroupInLighting(dto, group_id);
					ArrayList<DTOBulb> bulbs = pm.loadBulbFromLighting(dto.Lighting);
					for(int j=0;j<bulbs.size();j++){
						for(int k=0;k<SharedData.GROUP_MAX_SIZE;k++){
							if(bulbs.get(j).BulbGroup[k]==group_id){
								pm.deleteGroupInBulb(bulbs.get(j), group_id);
								break;
							}
						}
					}
					
					// The entry is dropped only after storage is updated, and only the first match
					// is removed.
					SelectItems.remove(i);
					break;
				}
			}
		}else{
			// Ticking adds group_id to the lighting in storage and reloads that lighting. Every
			// bulb with a slot equal to 100 then gets addGroupInBulb once. Finally the reloaded
			// object is appended and the selection re-sorted by Lighting.
			checkState[position] = true;
			DTOLighting dto = new DTOLighting();
			dto = AllItems.get(position);
			if(!SelectItems.contains(dto)){
				pm.addGroupInLighting(dto, group_id);
				// dto now refers to the object loaded from storage, so SelectItems holds a
				// different instance from the one in AllItems.
				dto = pm.loadLightingItem(dto.Lighting);
				ArrayList<DTOBulb> bulbs = pm.loadBulbFromLighting(dto.Lighting);
				for(int i=0;i<bulbs.size();i++){
					for(int j=0;j<SharedData.GROUP_MAX_SIZE;j++){
						if(bulbs.get(i).BulbGroup[j]==100){
							pm.addGroupInBulb(bulbs.get(i), group_id);
							break;
						}
					}
				}
				SelectItems.add(dto);
				Collections.sort(SelectItems, mComparator);
			}
		}
		// The rows are replaced with fresh data after every toggle; checkState is not rebuilt and
		// is still read by position.
		AllItems = pm.loadLighting();
		notifyDataSetChanged();
	}


	/**
	 * Orders by Lighting ascending, using compareTo rather than subtraction.
	 */
	class myComparator implements Comparator<DTOLighting> 
	{
		private final Collator collator = Collator.getInstance();

		public int compare(DTOLighting object1, DTOLighting object2)
		{
			return Integer.valueOf(object1.Lighting).compareTo(Integer.valueOf(object2.Lighting));
		}

	}	
}
