/*
 * Feeds a list view with lighting rows in one of two modes fixed by the constructor. Built with a
 * selection list, each row shows a name and a check box whose state comes from checkState, and
 * taps through touchItem edit the caller's own list in place. Built without one, each row shows a
 * name and the comma-joined names of its groups. Groups are loaded once through
 * AccessSharedPreference in init.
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

public class LightingAdapter extends BaseAdapter
{
	
	ArrayList<DTOLighting>  AllItems;
	
	/**
	 * Set by the constructor before init runs, so it picks both the row layout and whether
	 * checkState is built.
	 */
	boolean UseSelectItem = false;
	
	
	LightingAdapterHolder holder;
	LightingSubAdapterHolder holder_Sub;
	LayoutInflater inflater;
	
	/**
	 * Holds the caller's own list in the selection mode, so touchItem's adds and removes are seen
	 * by the caller; it stays null in the other mode.
	 */
	ArrayList<DTOLighting> SelectItems;
	
	Context ctx;
	private myComparator mComparator;
	
	
	/**
	 * One flag per AllItems position, true when some SelectItems entry has the same Lighting
	 * value.
	 */
	boolean [] checkState;
	
	
	AccessSharedPreference pm; 
	ArrayList<DTOGroup> groupItems;
	
	
	public LightingAdapter(Context c, ArrayList<DTOLighting> _AllItems){
		AllItems = _AllItems;
		UseSelectItem = false;
		
		
		init(c) ;
	}
	
	public LightingAdapter(Context c, ArrayList<DTOLighting> _AllItems, ArrayList<DTOLighting> _SelectItems){
		AllItems = _AllItems;
		SelectItems = _SelectItems;
		UseSelectItem = true;
		
		init(c) ;
	}

	
	
	public void init(Context c){
		
		ctx = c;
		inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		pm = new AccessSharedPreference(ctx);
		groupItems = new ArrayList<DTOGroup>();
		groupItems = pm.loadGroup();
		
		
		
		
		if(UseSelectItem){
		
			// Example: AllItems with Lighting 1, 2, 3 and SelectItems holding 3 give checkState
			// {false, false, true}; an empty AllItems gives a zero-length array.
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
		
		
		
		// UseSelectItem never changes after construction, so every recycled convertView was
		// inflated by this same branch and its tag is the matching holder type.
		if(UseSelectItem){
		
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
		}else{
		
			holder_Sub = new LightingSubAdapterHolder();
			if(convertView==null){
			
				convertView = inflater.inflate(R.layout.a_popup_cell_wiht_sub_title, null);
				
				holder_Sub.title = (TextView)convertView.findViewById(R.id.title);
				holder_Sub.sub_title = (TextView)convertView.findViewById(R.id.sub_title);
				
				convertView.setTag(holder_Sub);
			}else{
				holder_Sub = (LightingSubAdapterHolder)convertView.getTag();
			}
			
			DTOLighting dto = AllItems.get(pos);
			holder_Sub.title.setText(dto.LightingName);
			holder_Sub.sub_title.setText(getSelectedLightingNames(dto));
		}
		
		return convertView;
	}
	
	
	/**
	 * For each id in mDto.LightingGroup, adds the name of the first loaded group with that id,
	 * skipping ids with no match. Example: ids {2, 5} with group 2 named Living and group 5 named
	 * Kitchen give "Living,Kitchen". It returns an empty string when no groups are loaded or the
	 * item lists none.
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
				// Drops the comma left after the last name.
				if(buf.length()>0 && buf.charAt(buf.length()-1)==','){
					buf.deleteCharAt(buf.length()-1);
				}
				
				return buf.toString();
			}
		}
		

		return "";
		
	}
	
	/**
	 * Unchecking removes the first SelectItems entry with the same Lighting value. Checking adds
	 * the AllItems object itself, unless contains already finds it, and then re-sorts by Lighting.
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
	 * Orders items by Lighting ascending; comparing 7 with 3 gives a positive result, so 3 sorts
	 * first.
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
