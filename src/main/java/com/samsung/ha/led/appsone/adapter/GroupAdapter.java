/*
 * Backs a list of groups in one of two modes, fixed by the constructor. The two-argument form
 * shows plain name rows. The three-argument form shows name rows with check boxes tied to a
 * caller-supplied selection list, tracked in checkState. In that mode, getView sets each box from
 * checkState, and touchItem toggles a row, updates the shared selection list and redraws.
 * UseSelectItem picks both the row layout and whether checkState is built.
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
import com.samsung.ha.led.appsone.dto.DTOGroup;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GroupAdapter extends BaseAdapter {
	Context ctx = null;
	LayoutInflater inflater = null;
	ArrayList<DTOGroup> AllItems = null;
	ArrayList<DTOGroup> SelectItems = null;
	boolean[] checkState; 
	boolean UseSelectItem =  false;
	
	GroupAdapterHolder holder = null;
	GroupAdapterSelectHolder selectHolder = null;
	private myComparator mComparator;

	public GroupAdapter( Context c , ArrayList<DTOGroup> _items ){
		AllItems = _items;
		UseSelectItem = false;
		init( c );
	}
	
	public GroupAdapter( Context c , ArrayList<DTOGroup> _AllItems , ArrayList<DTOGroup> _SelectItems ){

		AllItems = _AllItems ;
		SelectItems = _SelectItems;
		UseSelectItem = true;
		init(c);	
	}
	
	public void init(Context c){
		ctx = c;
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if(UseSelectItem ==true){
			int ItemSize = 0;
			if(!AllItems.isEmpty())
				ItemSize = AllItems.size();
			// Row i is flagged when any selected group has the same group value; groups 1, 2 and 4
			// with a selection of 2 give [false, true, false].
			checkState = new boolean[ItemSize];
			for(int i =0 ; i<ItemSize; i++){
				boolean check = false;
				for(int j=0;j<SelectItems.size() ;j++){
					if(AllItems.get(i).group == SelectItems.get(j).group){
						check = true;
						break;
					}
				}
				checkState[i]=check;
			}
		}
		
		
		mComparator = new myComparator();
	}

	@Override
	public int getCount() {
		return AllItems.size() ;		
	}

	@Override
	public Object getItem(int position) {
		return AllItems.get(position);
	}


	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Each mode inflates its own layout and tags it with its own holder type. Rows are
		// recycled only within the adapter's single mode, so the tag cast matches.
		if(UseSelectItem){
		
			selectHolder = new GroupAdapterSelectHolder();
			
			if(convertView == null)
			{
				if( UseSelectItem){
					convertView = inflater.inflate(R.layout.a_popup_cell_select, null);
					selectHolder.title = (TextView) convertView.findViewById(R.id.title);
					selectHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
					convertView.setTag(selectHolder);
				}
			}
			else{
				selectHolder = (GroupAdapterSelectHolder) convertView.getTag();
			}
	
			DTOGroup dto = AllItems.get(position);
			selectHolder.title.setText(dto.name);
			
			if(checkState[position]){
				selectHolder.checkBox.setChecked(true);
				
			}else{
				selectHolder.checkBox.setChecked(false);
			}
		}else{
			
			// Normal menu 
			holder = new GroupAdapterHolder();
			if(convertView == null)
			{
				convertView = inflater.inflate(R.layout.a_popup_cell_basic, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(holder);
			}
			else{
				holder = (GroupAdapterHolder) convertView.getTag();
			}
			
			DTOGroup dto = AllItems.get(position);
			holder.title.setText(dto.name);
		}
		
		
		return convertView;
	}


	/**
	 * Reads checkState, which only selection mode builds, so call this only on an adapter made
	 * with a selection list. Unchecking drops the first selected entry with the same group value.
	 * Checking adds the row's group unless the list contains it, then re-sorts.
	 */
	public void touchItem(int position){
		if(checkState[position]){
			checkState[position] = false;

			for(int i = 0 ; i <SelectItems.size(); i++){
				if(SelectItems.get(i).group == AllItems.get(position).group  ){
					SelectItems.remove(i);
					break;
				}

			}

		}else{
			
			checkState[position] = true;
			DTOGroup dto = new DTOGroup();
			dto = AllItems.get(position);
			
			if(!SelectItems.contains(dto)){
				SelectItems.add(AllItems.get(position));     
				Collections.sort(SelectItems, mComparator);
			}
		}
		notifyDataSetChanged();
	}
	
	class myComparator implements Comparator<DTOGroup> {

        private final Collator   collator = Collator.getInstance();

        @Override
        public int compare(DTOGroup object1, DTOGroup object2) {
        	// Ascending by numeric group value; adding 3 to a selection of 1 and 5 gives 1, 3, 5.
        	return Integer.valueOf(object1.group).compareTo(Integer.valueOf(object2.group));
        
        }
	}


}
