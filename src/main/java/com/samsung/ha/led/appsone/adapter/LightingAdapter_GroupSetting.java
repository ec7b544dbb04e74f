/*
 * Shows every lighting item as a ticked or unticked row for one group, group_id, and writes each
 * tick straight to storage through AccessSharedPreference. touchItem adds or removes that group on
 * the lighting item and on each bulb loaded for it. It then updates SelectItems and checkState and
 * reloads AllItems from storage before redrawing. init builds checkState once from the Lighting
 * values shared by AllItems and SelectItems.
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

public class LightingAdapter_GroupSetting extends BaseAdapter
{
	
	ArrayList<DTOLighting>  AllItems;
	
	LightingAdapterHolder holder;
	LightingSubAdapterHolder holder_Sub;
	LayoutInflater inflater;
	
	ArrayList<DTOLighting> SelectItems;
	
	Context ctx;
	private myComparator mComparator;
	
	boolean [] checkState;
	/**
	 * The group that every tick adds to or removes from both lighting items and their bulbs.
	 */
	int group_id;
	
	AccessSharedPreference pm; 
	
	
	public LightingAdapter_GroupSetting(Context c, ArrayList<DTOLighting> _AllItems, ArrayList<DTOLighting> _SelectItems ,int _group_id){
		AllItems = _AllItems;
		SelectItems = _SelectItems;
		group_id = _group_id;
		
		init(c) ;
	}

	
	
	public void init(Context c){
		
		ctx = c;
		inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		pm = new AccessSharedPreference(ctx);
		
		int ItemSize = 0;
		if(!AllItems.isEmpty()){
			ItemSize = AllItems.size();
		}
		
		checkState = new boolean[ItemSize];
		for(int i=0;i<ItemSize;i++)
		{
			boolean check = false;
			for(int j = 0;j<SelectItems.size();j++){
			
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
	public int getCount()
	{
		return AllItems.size();
		
	}
	@Override
	public Object getItem(int position)
	{
		return AllItems.get(position);
	}
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	@SuppressWarnings("null")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final int pos = position;
		
		
		
		
		holder = new LightingAdapterHolder();
		if(convertView==null){
		
			convertView = inflater.inflate(R.layout.a_popup_cell_select, null);
			
			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkBox);
			
			convertView.setTag(holder);
		}else{
			holder = (LightingAdapterHolder)convertView.getTag();
		}
		
		DTOLighting dto = AllItems.get(pos);
		holder.title.setText(dto.LightingName);
		
		if(checkState[pos]){
		
			holder.checkBox.setChecked(true);
		}else{
		
			holder.checkBox.setChecked(false);
		}
		
		return convertView;
	}
	
	public void touchItem(int position){
		if(checkState[position]){
		
			checkState[position] = false;
			
			for(int i=0;i<SelectItems.size();i++){
			
				if(SelectItems.get(i).Lighting==AllItems.get(position).Lighting){
					
					DTOLighting dto = SelectItems.get(i);
					
					// Removes the group from the stored lighting item first, then from its bulbs.
					// A bulb gets one deleteGroupInBulb call if any of its first GROUP_MAX_SIZE
					// slots holds group_id, and none otherwise.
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
					
					SelectItems.remove(i);
					break;
				}	
			}
		}else{
			checkState[position] = true;
			DTOLighting mLighting = new DTOLighting();
			mLighting = AllItems.get(position);
						
			
			if(!SelectItems.contains(mLighting)){
			
				// Stores the item with the group first and then reloads it, so the entry added to
				// SelectItems carries the stored group list rather than the AllItems object.
				pm.addGroupInLighting(mLighting, group_id);
				
				mLighting = pm.loadLightingItem(mLighting.Lighting);
				
				ArrayList<DTOBulb> bulbs = pm.loadBulbFromLighting(mLighting.Lighting);
				
				for(int j=0;j<bulbs.size();j++){
					for(int k=0;k<SharedData.GROUP_MAX_SIZE;k++){
						// Each bulb gets at most one addGroupInBulb call, made when any of its
						// first GROUP_MAX_SIZE slots holds 100; a bulb with no such slot is left
						// unchanged.
						if(bulbs.get(j).BulbGroup[k]==100){
				
							pm.addGroupInBulb(bulbs.get(j), group_id);
							break;
						}
					}
				}
				
				SelectItems.add(mLighting);
				Collections.sort(SelectItems, mComparator);
			}
		}
		
		// Replaces AllItems so rows read the stored data. checkState is not rebuilt, so rows stay
		// matched only while loadLighting returns the same items in the same order.
		AllItems = pm.loadLighting();
		
		this.notifyDataSetChanged();
	}
	
	/**
	 * Keeps SelectItems ascending by Lighting; for example, 6, 1, 4 become 1, 4, 6.
	 */
	class myComparator implements Comparator<DTOLighting>
	{
		private final Collator collator = Collator.getInstance();
		@Override
		public int compare(DTOLighting object1, DTOLighting object2)
		{
			
			return    (Integer.valueOf(object1.Lighting)).compareTo(object2.Lighting);
		}
	}
	
}
