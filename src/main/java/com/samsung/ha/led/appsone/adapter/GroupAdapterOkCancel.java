/*
 * Backs a checkable list of groups whose selection is edited on a private list, not the caller's,
 * so choices can be kept or dropped later. The constructor fills that list from the given
 * selection and derives checkState from it. touchItem toggles rows and changes only the private
 * list. getSelectedItems returns the private list itself. updateSelectItems replaces its contents
 * and rebuilds checkState before redrawing.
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

public class GroupAdapterOkCancel extends BaseAdapter {
	Context ctx = null;
	LayoutInflater inflater = null;
	ArrayList<DTOGroup> AllItems = null;
	ArrayList<DTOGroup> SelectItems = null;
	boolean[] checkState; 
	GroupAdapterHolder holder = null;
	GroupAdapterSelectHolder selectHolder = null;
	private myComparator mComparator;

	public GroupAdapterOkCancel( Context c , ArrayList<DTOGroup> _AllItems , ArrayList<DTOGroup> _SelectItems ){
		AllItems = _AllItems ;

		// A new list is filled here, so later touchItem calls leave the caller's list unchanged;
		// the group objects inside are shared.
		SelectItems = new ArrayList<DTOGroup>();
		SelectItems.addAll(_SelectItems);
		
		
		init(c);	
	}
	
	
	public void updateSelectItems( ArrayList<DTOGroup> _SelectItems ){
		// The input is copied first. A caller passing the list from getSelectedItems hands in
		// SelectItems itself, and clear would otherwise empty the source before addAll.
		ArrayList<DTOGroup> copy = new ArrayList<DTOGroup>(_SelectItems);
		if(SelectItems != null)
			SelectItems.clear();
		SelectItems.addAll(copy);
		
		int ItemSize = 0;
		if(!AllItems.isEmpty())
			ItemSize = AllItems.size();
		// Uses the same matching as init: a row is checked when any selected group has its group
		// value, e.g. groups 1, 2 and 4 with selection 4 give [false, false, true].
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
		
		notifyDataSetChanged();
		
	}
	public ArrayList<DTOGroup> getSelectedItems(){
		return SelectItems;
	}
	
	
	
	public void init(Context c){
		ctx = c;
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


		int ItemSize = 0;
		if(!AllItems.isEmpty())
			ItemSize = AllItems.size();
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
		selectHolder = new GroupAdapterSelectHolder();
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.a_popup_cell_select, null);
			selectHolder.title = (TextView) convertView.findViewById(R.id.title);
			selectHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			convertView.setTag(selectHolder);
		}
		else{
			selectHolder = (GroupAdapterSelectHolder) convertView.getTag();
		}

		DTOGroup dto = AllItems.get(position);
		selectHolder.title.setText(dto.name);

		// Both branches are needed because recycled rows keep the box state of their previous
		// item.
		if(checkState[position]){
			selectHolder.checkBox.setChecked(true);

		}else{
			selectHolder.checkBox.setChecked(false);
		}

		return convertView;
	}


	/**
	 * Unchecking removes the first selected entry with the same group value. Checking adds the
	 * row's group unless the list already contains it and keeps the list sorted by group.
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
			return Integer.valueOf(object1.group).compareTo(Integer.valueOf(object2.group));

		}
	}


}
