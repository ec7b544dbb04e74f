/*
 * Feeds a list of groups, shown by name, to a list view in one of two modes. The one-list
 * constructor gives plain title cells. The two-list constructor gives checkbox cells: checkState
 * holds one flag per AllItems position, seeded from SelectItems by group number, and touchItem
 * keeps SelectItems, the caller's own list, in step and sorted by group number.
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

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GroupAdapter extends BaseAdapter {

	Context ctx;
	ArrayList<DTOGroup> AllItems;
	ArrayList<DTOGroup> SelectItems;

	boolean UseSelectItem = false;

	boolean[] checkState;
	LayoutInflater inflater;

	GroupAdapterHolder holder;
	GroupAdapterSelectHolder selectHolder;
	private myComparator mComparator;

	public GroupAdapter(Context c, ArrayList<DTOGroup> _items) {
		AllItems = _items;
		UseSelectItem = false;
		init(c);
	}

	public GroupAdapter(Context c, ArrayList<DTOGroup> _AllItems,
			ArrayList<DTOGroup> _SelectItems) {
		AllItems = _AllItems;
		SelectItems = _SelectItems;
		UseSelectItem = true;
		init(c);
	}

	public void init(Context c) {
		ctx = c;
		inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (UseSelectItem == true) {

			boolean check;
			int ItemSize = 0;
			// An empty AllItems leaves checkState at length zero.
			if (!AllItems.isEmpty())
				ItemSize = AllItems.size();

			// mark the items that are already selected
			checkState = new boolean[ItemSize];
			// Example: groups 1, 2, 3 with group 2 selected give checkState false, true, false;
			// the scan costs AllItems times SelectItems comparisons.
			for (int i = 0; i < ItemSize; i++) {
				check = false;
				for (int j = 0; j < SelectItems.size(); j++) {
					if (AllItems.get(i).group == SelectItems.get(j).group) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DTOGroup dto = null;

		if (UseSelectItem == true) {

			selectHolder = new GroupAdapterSelectHolder();

			View v = convertView;
			// A recycled row keeps its holder as the tag, so its views are looked up only when a
			// new row is inflated.
			if (v == null) {
				v = inflater.inflate(R.layout.a_popup_cell_select, null);
				selectHolder.title = (TextView) v.findViewById(R.id.title);
				selectHolder.checkBox = (CheckBox) v
						.findViewById(R.id.checkBox);
				v.setTag(selectHolder);
			} else {
				selectHolder = (GroupAdapterSelectHolder) v.getTag();
			}

			dto = AllItems.get(position);
			selectHolder.title.setText(dto.name);

			// Both branches set the box, since a recycled row still shows the previous row's check
			// state.
			if (checkState[position] == true) {
				selectHolder.checkBox.setChecked(true);
			} else {
				selectHolder.checkBox.setChecked(false);
			}

			return v;

		} else {
			holder = new GroupAdapterHolder();
			View v = convertView;

			if (v == null) {
				v = inflater.inflate(R.layout.a_popup_cell_basic, null);
				holder.title = (TextView) v.findViewById(R.id.title);

				v.setTag(holder);
			} else {
				holder = (GroupAdapterHolder) v.getTag();

			}

			dto = AllItems.get(position);
			holder.title.setText(dto.name);

			return v;

		}

	}

	public void touchItem(int position) {

		if (checkState[position] == true) {
			checkState[position] = false;
			// Removes the first selected entry with the same group number, even if it is a
			// different object.
			for (int i = 0; i < SelectItems.size(); i++) {

				if (SelectItems.get(i).group == AllItems.get(position).group) {
					SelectItems.remove(i);
					break;
				}
			}
		} else {
			checkState[position] = true;
			DTOGroup dto = new DTOGroup();
			dto = AllItems.get(position);
			// contains compares with equals, so a group already in the list is not added twice.
			if (!SelectItems.contains(dto)) {

				SelectItems.add(dto);
				// Sorting after each add keeps the list ascending: selecting group 2 while 1 and 3
				// are chosen gives 1, 2, 3.
				Collections.sort(SelectItems, mComparator);
			}

		}
		notifyDataSetChanged();

	}

	// orders groups by their group number
	class myComparator implements Comparator<DTOGroup> {
		@SuppressWarnings("unused")
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(DTOGroup object1, DTOGroup object2) {
			// Ascending by group number; compareTo returns only the sign without subtracting, so
			// extreme values cannot overflow.
			return Integer.valueOf(object1.group).compareTo(
					Integer.valueOf(object2.group));
		}
	}

}
