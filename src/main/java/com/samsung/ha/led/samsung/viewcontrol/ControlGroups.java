/*
 * Counts the stored group slots and paints a grid of group buttons from them. Slots whose stored
 * value reads as 100 count as empty. Buttons 1 to 4 always show the fixed groups. Buttons from 5
 * on show the set custom slots in order, followed by one "add" button unless 12 custom groups
 * exist. The button and text arrays must have at least 18 entries.
 */
package com.samsung.ha.led.samsung.viewcontrol;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.util.SharedData;
import com.samsung.ha.led.samsung.database.LibrarySave;
import com.samsung.ha.led.samsung.database.Values;
import com.samsung.ha.led.samsung.store.ImageStore;

import java.util.HashMap;

public class ControlGroups {
	Context _mContext;
    LibrarySave mLs;
    Values mV;
    
    private int NumberOfGroupLightings;
    
    /**
     * Rebuilt on every setGroupsImage call; it maps draw position to a stored group value.
     */
    public HashMap<Integer, Integer> HashMapGroup;

	public ControlGroups(Context context){
		_mContext = context;
		mLs = new LibrarySave(_mContext);
		mV = new Values();
	}
	
	public int getGroupsSize(){
		// The count starts at 1, and 5 is subtracted at the end. With slots 1 to 4 set plus 3
		// custom slots, the result is 1 + 7 - 5 = 3 custom groups.
		int _numberOfGroups = 1;
		for(int i = 1; i<SharedData.GROUP_MAX_SIZE; i++){
			if(mLs.readtoInt(mV.getStringGroupGroup(i), 100) != 100){
				_numberOfGroups++;
			}
		}
		
		return _numberOfGroups-5;
	}
	
	public void setGroupsImage(Button button[], TextView text[]){
		int _numberOfGroups;
		_numberOfGroups = getGroupsSize();
		
		// Blanks and disables custom buttons 5 to 17 first, so positions past the last set group
		// stay hidden.
		for(int i = 5; i<18; i++){
			button[i].setBackgroundColor(0);
			text[i].setTextColor(0);
			button[i].setEnabled(false);
		}
		
		// Maps display position _mapPosition to the stored group value of each set slot from 5 to 16.
		HashMapGroup = new HashMap<Integer, Integer>();
		int _mapPosition = 0;
		// Positions grow only for set slots, so gaps in the stored slots are packed together, e.g.
		// set slots 5 and 8 give positions 0 and 1.
		for(int i = 5; i<SharedData.GROUP_MAX_SIZE; i++){
			if(mLs.readtoInt(mV.getStringGroupGroup(i), 100) == 100){
			}else{
				if(!HashMapGroup.containsKey(mLs.readtoInt(mV.getStringGroupGroup(i),100))){
					HashMapGroup.put(_mapPosition, mLs.readtoInt(mV.getStringGroupGroup(i),100));
					_mapPosition++;
				}
			}
		}
		
		for(int i = 5 ; i< SharedData.GROUP_MAX_SIZE; i++ ){
			if(HashMapGroup.containsValue(i)){
			}
		}
		
		//A group of fixed settings
		for(int i =1; i<5; i++){
			button[i].setBackgroundResource(ImageStore.getGroupIconImage(mLs.readtoString(mV.getStringGroupIcon(i), Values.UserCreated), false));
			button[i].setEnabled(true);
			text[i].setText(mLs.readtoString(mV.getStringGroupName(i), Values.Bathroom));
			text[i].setTextColor(-11908534);
		}
		
		//Custom setup group
		int _drawPosition = 0;
		int _btn = 5;
		// Walks slots 5 to 16. Each set slot takes the next button and the next map entry, and
		// that entry's value picks the icon and name keys.
		for(int i = 0; i< 12; i++){
			if(mLs.readtoInt(mV.getStringGroupGroup(i+5), 100) == 100){
			}else{
				button[_btn ].setBackgroundResource(ImageStore.getGroupIconImage(mLs.readtoString(mV.getStringGroupIcon(HashMapGroup.get(_drawPosition)), Values.UserCreated), false));
				button[_btn ].setEnabled(true);
				text[_btn ].setText(mLs.readtoString(mV.getStringGroupName(HashMapGroup.get(_drawPosition)), "Custom"+String.valueOf(HashMapGroup.get(_drawPosition))));
				text[_btn].setTextColor(-11908534);
				_drawPosition++;
				_btn++;
			}
		}		
		
		// The add button goes right after the last custom button. With 3 custom groups it lands on
		// button 8; with 12 it is left out.
		if(_numberOfGroups != 12){
			button[_numberOfGroups+5].setBackgroundResource(R.drawable.group_icon_add);
			text[_numberOfGroups+5].setText(R.string.group_add);
			text[_numberOfGroups+5].setTextColor(-11908534);
			button[_numberOfGroups+5].setEnabled(true);
		}	
	
	}
}
