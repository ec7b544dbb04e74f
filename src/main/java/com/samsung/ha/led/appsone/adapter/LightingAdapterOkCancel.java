/*
 * Backs a list of lighting rows, each with a name and a check box, and keeps the ticked set in a
 * private copy of the caller's selection. init and updateSelectedItems both rebuild checkState by
 * matching Lighting values of AllItems against that copy. touchItem keeps checkState and the copy
 * in step as rows are tapped. Because the caller's list is only copied, the result has to be read
 * back through getSelectList.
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
import com.samsung.ha.led.appsone.dto.DTOLighting;
import com.samsung.ha.led.appsone.util.AccessSharedPreference;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LightingAdapterOkCancel extends BaseAdapter
{
	
	ArrayList<DTOLighting>  AllItems;
	
	LightingAdapterHolder holder;
	LightingSubAdapterHolder holder_Sub;
	LayoutInflater inflater;
	
	ArrayList<DTOLighting> SelectItems;
	
	Context ctx;
	private myComparator mComparator;
	
	boolean [] checkState;
	
	AccessSharedPreference pm; 
	ArrayList<DTOGroup> groupItems;
	
	
	public LightingAdapterOkCancel(Context c, ArrayList<DTOLighting> _AllItems, ArrayList<DTOLighting> _SelectItems){
		AllItems = _AllItems;
		
		// The constructor fills a new list from _SelectItems, so later ticks change only this list
		// and leave the caller's list unchanged.
		SelectItems = new ArrayList<DTOLighting>();
		SelectItems.addAll(_SelectItems);
		
		init(c) ;
	}
	
	/**
	 * Replaces the selection with the contents of _SelectItems, recomputes every checkState flag
	 * and redraws. The list object itself stays in place, so any earlier result of getSelectList
	 * sees the new contents.
	 */
	public void updateSelectedItems(ArrayList<DTOLighting> _SelectItems){
	
		if(SelectItems!=null){
			SelectItems.clear();
		}

		SelectItems.addAll(_SelectItems);
		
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
		
		this.notifyDataSetChanged();
	}
	
	/**
	 * Returns the live internal list, not a copy, so it changes with every later touchItem or
	 * updateSelectedItems call.
	 */
	public ArrayList<DTOLighting> getSelectList(){
		return SelectItems;
	}
	
	
	public void init(Context c){
		
		ctx = c;
		inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		pm = new AccessSharedPreference(ctx);
		groupItems = new ArrayList<DTOGroup>();
		groupItems = pm.loadGroup();
		
		
		
		
			// Example: AllItems with Lighting 4, 8 and a selection holding 8 give checkState
			// {false, true}.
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
			
			// Sets the tick from checkState for every row, so a recycled check box never keeps the
			// previous row's state.
			if(checkState[pos]){
			
				holder.checkBox.setChecked(true);
			}else{
			
				holder.checkBox.setChecked(false);
			}
		
		return convertView;
	}
	
	
	/**
	 * Joins, in LightingGroup order and separated by commas, the names of loaded groups whose ids
	 * appear in mDto.LightingGroup. It returns empty when no groups are loaded or the item lists
	 * none.
	 */
	public String getSelectedLightingNames(DTOLighting mDto){
		
		StringBuffer buf = new StringBuffer();
		
		if( !(groupItems.size()==0)){
			
			int [] groups = mDto.LightingGroup;
			
			
			if(groups.length>0){
				
				for(int i = 0; i<groups.length;i++){
					for(int j=0;j<groupItems.size();j++){
						if(groups[i] == groupItems.get(j).group){
							buf.append(groupItems.get(j).name);	
							buf.append(",");
							break;
						}
					}
				}
				if(buf.length()>0 && buf.charAt(buf.length()-1)==','){
					buf.deleteCharAt(buf.length()-1);
				}
				
				return buf.toString();
			}
		}
		

		return "";
		
	}
	
	/**
	 * Unticking drops the first selected entry with the same Lighting value. Ticking adds the
	 * AllItems object, if contains does not already find it, and sorts the list by Lighting.
	 */
	public void touchItem(int position){
		if(checkState[position]){
			
			checkState[position] = false;
			
			for(int i=0;i<SelectItems.size();i++){
			
				if(SelectItems.get(i).Lighting==AllItems.get(position).Lighting){
				
					SelectItems.remove(i);
					break;
				}	
			}
		}else{
			checkState[position] = true;
			DTOLighting mLighting = new DTOLighting();
			mLighting = AllItems.get(position);
						
			
			if(!SelectItems.contains(mLighting)){
			
				SelectItems.add(mLighting);
				Collections.sort(SelectItems, mComparator);
			}
		}
		
		this.notifyDataSetChanged();
	}
	
	/**
	 * Sorts ascending by Lighting, so entries 9, 2, 5 end up as 2, 5, 9.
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
