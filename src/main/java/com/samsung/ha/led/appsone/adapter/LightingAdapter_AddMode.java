/*
 * Lists lighting rows in one of two modes. Built with a selection list and a LightingLinearLayout,
 * each row shows a name and a check box. Built without them, each row shows a name and the
 * comma-joined names of its groups. In the selection mode, init sets checkState from the Lighting
 * values AllItems shares with SelectItems. touchItem then keeps checkState, the caller's
 * SelectItems list and the layout in step, calling addButtons or removeButtons before the list
 * changes. Groups are loaded once through AccessSharedPreference in init.
 */
package com.samsung.ha.led.appsone.adapter;

import SYVOLIO.LightingLinearLayout;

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

public class LightingAdapter_AddMode extends BaseAdapter
{
	
	ArrayList<DTOLighting>  AllItems;
	
	boolean UseSelectItem = false;
	
	
	LightingAdapterHolder holder;
	LightingSubAdapterHolder holder_Sub;
	LayoutInflater inflater;
	
	
	ArrayList<DTOLighting> SelectItems;
	
	Context ctx;
	private myComparator mComparator;
	
	boolean [] checkState;
	
	
	AccessSharedPreference pm; 
	ArrayList<DTOGroup> groupItems;
	/**
	 * Set only by the four-argument constructor; touchItem calls into it on every tick and untick.
	 */
	LightingLinearLayout lightingAreaLayout;
	
	
	public LightingAdapter_AddMode(Context c, ArrayList<DTOLighting> _AllItems){
		AllItems = _AllItems;
		UseSelectItem = false;
		
		
		init(c) ;
	}
	
	public LightingAdapter_AddMode(Context c, ArrayList<DTOLighting> _AllItems, ArrayList<DTOLighting> _SelectItems, LightingLinearLayout _lightingAreaLayout){
		AllItems = _AllItems;
		SelectItems = _SelectItems;
		lightingAreaLayout = _lightingAreaLayout;
		UseSelectItem = true;
		
		init(c) ;
	}

	
	
	public void init(Context c){
		
		ctx = c;
		inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		pm = new AccessSharedPreference(ctx);
		groupItems = new ArrayList<DTOGroup>();
		groupItems = pm.loadGroup();
		
		
		
		
		// Only the selection mode builds checkState. Example: Lighting 1, 2, 3 against a selection
		// holding 2 give {false, true, false}.
		if(UseSelectItem){
		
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
		
		
		
		// UseSelectItem is fixed per adapter, so every recycled view carries the holder type of
		// this branch's layout.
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
	 * For each id in mDto.LightingGroup, appends the name of the first loaded group with that id
	 * plus a comma, skipping ids with no match, then drops the final comma. Example: ids {1, 3}
	 * with group 1 named Desk and no group 3 give "Desk".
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
	
	public void touchItem(int position){
		if(checkState[position]){
			
			checkState[position] = false;
			
			for(int i=0;i<SelectItems.size();i++){
			
				if(SelectItems.get(i).Lighting==AllItems.get(position).Lighting){
					
					// Passes the matching selected entry and the row position to the layout before
					// that entry leaves SelectItems.
					lightingAreaLayout.removeButtons(SelectItems.get(i), position);
					
					SelectItems.remove(i);
					break;
				}	
			}
		}else{
			checkState[position] = true;
			DTOLighting mLighting = new DTOLighting();
			mLighting = AllItems.get(position);
			// Clears the flag on the shared AllItems object itself, even when the item is already
			// contained and nothing is added.
			mLighting.selected = false;
						
			
			if(!SelectItems.contains(mLighting)){
			
				
				// addButtons gets the same object that then goes into SelectItems, and the list is
				// then sorted by Lighting.
				lightingAreaLayout.addButtons(mLighting, position);
				
				SelectItems.add(mLighting);
				Collections.sort(SelectItems, mComparator);
			}
		}
		
		this.notifyDataSetChanged();
		
	}
	
	
	/**
	 * Ascending order by Lighting; comparing 3 with 7 gives a negative result.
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
