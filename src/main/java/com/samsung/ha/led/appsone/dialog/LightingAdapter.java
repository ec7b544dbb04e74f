/*
 * Adapts a list of lightings for a popup list in one of two fixed modes. The mode is chosen by
 * which constructor is used. In selection mode, each row shows a name and a checkbox whose state
 * comes from checkState. init builds checkState by matching Lighting ids against SelectItems, and
 * touchItem keeps the two in step. Otherwise, each row shows the lighting name and the names of
 * its groups, looked up in groups loaded from AccessSharedPreference. touchItem only works in
 * selection mode, because checkState and SelectItems stay null in the other mode.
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
import com.samsung.ha.led.appsone.dto.DTOGroup;
import com.samsung.ha.led.appsone.dto.DTOLighting;
import com.samsung.ha.led.appsone.util.AccessSharedPreference;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LightingAdapter extends BaseAdapter{
	
    /**
     * Keeps SelectItems in ascending Lighting id order after touchItem adds an entry.
     */
    private myComparator mComparator;
    LayoutInflater inflater = null;
    LightingAdapterHolder holder;
    LightingSubAdapterHolder holder_Sub;
    ArrayList<DTOLighting> AllItems;
    ArrayList<DTOLighting> SelectItems;
    ArrayList<DTOGroup> groupItems;
    boolean[] checkState;
    Context ctx;
    AccessSharedPreference pm;  
    
    /**
     * Fixed for the adapter's lifetime, so recycled row views always come from the same layout as
     * the rows being drawn.
     */
    boolean UseSelectItem = false;
    
    
	public LightingAdapter(Context c, ArrayList<DTOLighting> _AllItems) {
		this.AllItems = _AllItems;
		this.UseSelectItem = false;
		init(c);
	}
	
	/**
	 * SelectItems keeps the caller's list by reference, so the caller sees every add and remove
	 * made by touchItem.
	 */
	public LightingAdapter(Context c, ArrayList<DTOLighting> _AllItems, ArrayList<DTOLighting> _SelectItems) {
		this.AllItems = _AllItems;
		this.SelectItems = _SelectItems;
		this.UseSelectItem = true;		
		init(c);
	}
	
	public void init(Context c) {
		ctx = c;
		inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		pm = new AccessSharedPreference(ctx);
        groupItems = new ArrayList<DTOGroup>();
        // The loaded groups replace the empty list and are only read by getSelectedLightingNames.
        groupItems = pm.loadGroup();
        
        if(this.UseSelectItem) {
	        int ItemSize = 0;   
	        
	    	if(!AllItems.isEmpty())
	    		ItemSize = AllItems.size();
	
	    	// checkState runs parallel to AllItems by index, and rows match by Lighting id rather
	    	// than by object. For example, AllItems ids [1,2,3] with SelectItems ids [3] give
	    	// [false,false,true].
	    	checkState = new boolean[ItemSize];
	    	for(int i=0;i<ItemSize;i++) {
	    		boolean check = false;
	    		for(int j=0;j<SelectItems.size();j++) {
		    		if(this.AllItems.get(i).Lighting == SelectItems.get(j).Lighting) {
		    			check = true;
		    			break;
		    		}
	    		}

	    		this.checkState[i] = check;
	    		
	    	}
        }
    	
		mComparator = new myComparator();	
	}
	
	public int getCount() {
		return AllItems.size() ;
	}
	
	public Object getItem(int position) {
		return AllItems.get(position);
	}	
	
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if(this.UseSelectItem) {
			holder = new LightingAdapterHolder();
			// The holder is stored in the view's tag, so findViewById runs once per inflated row
			// and reused rows fetch it back.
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
			
			// Both branches set the checkbox, because a reused row may still show the previous
			// position's state.
			if(this.checkState[position])
				holder.checkBox.setChecked(true);
			else
				holder.checkBox.setChecked(false);
			
			
		}else{
			holder_Sub = new LightingSubAdapterHolder();
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.a_popup_cell_wiht_sub_title,null);
				holder_Sub.title = (TextView)convertView.findViewById(R.id.title);
				holder_Sub.sub_title = (TextView)convertView.findViewById(R.id.sub_title);
				convertView.setTag(holder_Sub);
			} else {
				holder_Sub = (LightingSubAdapterHolder)convertView.getTag();
			}
			
			DTOLighting dto = this.AllItems.get(position);
			holder_Sub.title.setText(dto.LightingName);			
			holder_Sub.sub_title.setText(getSelectedLightingNames(dto));
		}
	     
		return convertView;
	}
	
	/**
	 * For each id in the lighting's LightingGroup, appends the first loaded group with that id and
	 * a comma, and skips ids that no group has. For example, slots [2,100,5] with groups 2
	 * "Kitchen" and 5 "Bed" give "Kitchen,Bed". Returns "" when no groups are loaded or the slot
	 * array is empty.
	 */
	public String getSelectedLightingNames(DTOLighting mDto) {
		StringBuffer buf = new StringBuffer();
		if (groupItems.size() != 0) {
			int[] groups = mDto.LightingGroup;
			if (groups.length > 0 ) {
				for (int i = 0; i < groups.length; i++) {
					for (int j = 0; j < groupItems.size(); j++) {
						if (groups[i] == groupItems.get(j).group) {
							buf.append(groupItems.get(j).name);
							buf.append(",");
							break;
						}
					}
				}
				// Drops the comma left after the last appended name.
				if (buf.length() > 0 && buf.charAt(buf.length() - 1) == ',') {
					buf.deleteCharAt(buf.length() - 1);
				}
				return buf.toString();
			}
		}		
		return "";
	}
	
	 public void touchItem(int position) 
	    {
		 // Unchecking removes only the first SelectItems entry with the same Lighting id.
		 if(this.checkState[position]) {
			 this.checkState[position] = false;
			 
			 for(int i=0;i<this.SelectItems.size();i++) {
				 if(this.SelectItems.get(i).Lighting == this.AllItems.get(position).Lighting) {
					 this.SelectItems.remove(i);
					 break;
				 }
			 }
			 
		 } else {
			 this.checkState[position] = true;
			 
			 DTOLighting dto = new DTOLighting();
			 dto = this.AllItems.get(position);
			 
			 // DTOLighting defines no equals, so contains compares object identity with the
			 // AllItems entry.
			 if(!this.SelectItems.contains(dto)) {
				 this.SelectItems.add(dto);
				 Collections.sort(this.SelectItems, mComparator);				 
			 }
		 }
		 // Redraws the rows so the checkbox reflects the new checkState.
		 notifyDataSetChanged();
    }
	 
	class myComparator implements Comparator<DTOLighting>{

		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(DTOLighting object1, DTOLighting object2) {
			// Compares the Lighting ids numerically, for ascending order.
			return Integer.valueOf(object1.Lighting).compareTo(Integer.valueOf(object2.Lighting));
		}
	}
	
}
