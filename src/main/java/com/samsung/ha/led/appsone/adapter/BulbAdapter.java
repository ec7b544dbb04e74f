/*
 * Backs a list of bulbs where each row shows a bulb name and a check box, and keeps a
 * caller-supplied selection list in step with the boxes. init builds checkState, one flag per row,
 * by matching each bulb's Bulb value against the selection. getView reads those flags to set each
 * box. touchItem flips one flag, adds or removes that bulb in the selection list, and redraws. The
 * selection list is the caller's own object, so its changes are seen outside the adapter.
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

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BulbAdapter extends BaseAdapter {
	Context ctx = null;
	LayoutInflater inflater = null;
	ArrayList<DTOBulb> AllItems = null;
	ArrayList<DTOBulb> SelectItems = null;
	boolean[] checkState; 
	
	GroupAdapterHolder holder = null;
	GroupAdapterSelectHolder selectHolder = null;
	private myComparator mComparator;

	
	public BulbAdapter( Context c, ArrayList<DTOBulb> _AllItems , ArrayList<DTOBulb> _SelectItems ){

		AllItems = _AllItems ;
		SelectItems = _SelectItems;
		init(c);	
	}
	public void init(Context c){
		ctx = c;
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		int ItemSize = 0;
		if(!AllItems.isEmpty())
			ItemSize = AllItems.size();
		// Row i is flagged when any selected item has the same Bulb value; e.g. Bulb values 3, 5
		// and 7 with a selection holding 5 give [false, true, false]. The array is sized once, and
		// getView indexes it by position, so AllItems must keep its length afterwards.
		checkState = new boolean[ItemSize];
		for(int i =0 ; i<ItemSize; i++){
			boolean check = false;
			for(int j=0;j<SelectItems.size() ;j++){
				if(AllItems.get(i).Bulb == SelectItems.get(j).Bulb){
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

			DTOBulb dto = AllItems.get(position);
			selectHolder.title.setText(dto.BulbName);
			
			// Both branches are needed because a recycled row still carries the box state of the
			// item it last showed.
			if(checkState[position]){
				selectHolder.checkBox.setChecked(true);
				
			}else{
				selectHolder.checkBox.setChecked(false);
			}

		return convertView;
	}


	/**
	 * Unchecking removes the first selected entry with the same Bulb value. Checking adds the
	 * row's item unless the list already contains it, then re-sorts the selection.
	 */
	public void touchItem(int position){
		if(checkState[position]){
			checkState[position] = false;

			for(int i = 0 ; i <SelectItems.size(); i++){
				if(SelectItems.get(i).Bulb == AllItems.get(position).Bulb  ){
					SelectItems.remove(i);
					break;
				}

			}

		}else{
			
			checkState[position] = true;
			DTOBulb dto = new DTOBulb();
			dto = AllItems.get(position);
			
			if(!SelectItems.contains(dto)){
				SelectItems.add(AllItems.get(position));     
				Collections.sort(SelectItems, mComparator);
			}
		}
		notifyDataSetChanged();
	}
	
	class myComparator implements Comparator<DTOBulb> {

        private final Collator   collator = Collator.getInstance();

        @Override
        public int compare(DTOBulb object1, DTOBulb object2) {
        	// Orders ascending by numeric Bulb value, so adding 4 to a selection of 2 and 9 yields
        	// 2, 4, 9.
        	return Integer.valueOf(object1.Bulb).compareTo(Integer.valueOf(object2.Bulb));
        
        }
	}


}
