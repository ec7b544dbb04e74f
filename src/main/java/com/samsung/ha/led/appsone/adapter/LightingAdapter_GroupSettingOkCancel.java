/*
 * Backs a checkbox list of every lighting for editing one group's membership without saving
 * anything. The rows come from AllItems, and checkState holds one flag per row at the same index.
 * Flags are worked out by matching each row's Lighting value against the selection. touchItem
 * flips a row's flag and adds or removes that row's object in SelectItems. The caller reads the
 * result through getSelectList.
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
import com.samsung.ha.led.appsone.dto.DTOLighting;
import com.samsung.ha.led.appsone.util.AccessSharedPreference;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LightingAdapter_GroupSettingOkCancel extends BaseAdapter{

	/**
	 * Rows shown in the list; the index of each entry is the position used by getView, touchItem
	 * and checkState.
	 */
	ArrayList<DTOLighting> AllItems;
	/**
	 * The selection being edited, kept sorted by Lighting after each addition in touchItem.
	 */
	ArrayList<DTOLighting> SelectItems;
	Context ctx;
	LayoutInflater inflater;
	LightingAdapterHolder holder;
	LightingSubAdapterHolder holder_Sub;

	AccessSharedPreference pm;

	/**
	 * One flag per AllItems row; getView and touchItem index it by position, so its length must
	 * equal getCount.
	 */
	boolean[] checkState;
	
	int group_id;
	private myComparator mComparator;

	public LightingAdapter_GroupSettingOkCancel(
			Context c, 
			ArrayList<DTOLighting> _AllItems, 
			ArrayList<DTOLighting> _SelectItems,
			int _group_id){
		AllItems = _AllItems;
		// A new list is built here, so toggles do not add to or remove from the caller's list,
		// though the DTO objects are shared.
		SelectItems = new ArrayList<DTOLighting>(); 
		SelectItems.addAll(_SelectItems);
		group_id = _group_id;
		init(c);
		
	}
	/**
	 * Replaces the selection and rebuilds every flag. For example, rows with Lighting 3, 5 and 7
	 * and a selection holding 7 give flags false, false, true.
	 */
	public void updateSelectedItems(ArrayList<DTOLighting> _selectITem){
		if(SelectItems!=null) SelectItems.clear();
		SelectItems.addAll(_selectITem);
		int ItemSize = 0;
		if(AllItems.isEmpty()==false){
			ItemSize = AllItems.size();
		}
		// Sized from AllItems as it is now; an empty AllItems gives a zero-length array.
		checkState = new boolean[ItemSize];
		for(int i =0; i<ItemSize; i++){
			boolean check = false; 
			for(int j =0; j<SelectItems.size(); j++){
				// Rows are matched by the Lighting field, not by object identity, so a different
				// DTO with the same Lighting still counts as selected.
				if(AllItems.get(i).Lighting==SelectItems.get(j).Lighting){
					check = true;
					break;
				}
			}
			checkState[i] = check;
		}
		notifyDataSetChanged();
	}
	/**
	 * Returns the adapter's own list, not a copy, so later toggles show up in what the caller
	 * holds.
	 */
	public ArrayList<DTOLighting> getSelectList(){ return SelectItems;}

	/**
	 * Must run after AllItems and SelectItems are assigned, because the flag loop reads both of
	 * them.
	 */
	public void init(Context c){
		ctx = c ;
		inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pm = new AccessSharedPreference(ctx);
		int ItemSize = 0;
		if(AllItems.isEmpty()==false){
			ItemSize = AllItems.size();
		}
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
	 * Recycled rows reuse the holder kept in the view tag; the checkbox is always reset from
	 * checkState, so a reused row never keeps an old tick.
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
		// A checked row is unticked, and the first selection entry with the same Lighting is
		// removed. An unticked row is ticked and appended, then the list is re-sorted; for
		// example, a selection of 2 and 9 plus row 5 becomes 2, 5, 9.
		if(checkState[position]==true){
			checkState[position] = false;
			for(int i=0; i<SelectItems.size(); i++){
				if(SelectItems.get(i).Lighting==AllItems.get(position).Lighting){
					SelectItems.remove(i);
					break;
				}
			}
		}else{
			checkState[position] = true;
			DTOLighting dto = new DTOLighting();
			dto = AllItems.get(position);
			// Guards against adding the same object twice when a row is ticked again.
			if(!SelectItems.contains(dto)){
				SelectItems.add(dto);
				Collections.sort(SelectItems, mComparator);
			}
		}
		notifyDataSetChanged();
	}


	/**
	 * Sorts ascending by Lighting; compareTo avoids the overflow that subtracting the two values
	 * could cause.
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
