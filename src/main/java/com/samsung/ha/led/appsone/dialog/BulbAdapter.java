package com.samsung.ha.led.appsone.dialog;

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

/**
 * 전구 선택 다이얼로그 ListView Adapter
 */
public class BulbAdapter extends BaseAdapter {

	/**
	 * listview 요소를 순서로 관리하기 위해 정의
	 */
	ArrayList<DTOBulb> AllItems;

	/**
	 * The caller's selection list, held by reference. touchItem adds to and removes from this same
	 * list, so the caller sees every change.
	 */
	ArrayList<DTOBulb> SelectItems;

	/**
	 * listview cell 의 Layout 을 가져오기 위해 사용
	 */
	LayoutInflater inflater;
	/**
	 * context 정의
	 */
	Context ctx;

	/**
	 * Selecing viewHolder
	 */
	GroupAdapterSelectHolder selectHolder;

	/**
	 * 각 항목의 체크 상태
	 */
	boolean checkState[];
	/**
	 * 일반적인 viewHolder
	 */
	GroupAdapterHolder holder;

	/**
	 * 생성자
	 */
	public BulbAdapter(Context c, ArrayList<DTOBulb> _AllItems, ArrayList<DTOBulb> _SelectItems) {
		AllItems = _AllItems;
		SelectItems = _SelectItems;

		init(c);
	}

	/**
	 * inflater 설정 및 선택된 셀인지 확인 후 boolean 배열 설정
	 * 
	 * @param c
	 */
	public void init(Context c) {

		ctx = c;

		inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		int ItemSize = 0;
		if (!AllItems.isEmpty()) {
			ItemSize = AllItems.size();
		}
		// Has one check flag per AllItems entry, sized once here. AllItems must keep this size
		// while the adapter is in use, or positions fall outside the array.
		checkState = new boolean[ItemSize];

		for (int i = 0; i < ItemSize; i++) {
			boolean check = false;
			for (int j = 0; j < SelectItems.size(); j++) {
				// A row is checked when any selected entry has the same Bulb field. The DTO
				// objects themselves do not need to be the same.
				if (AllItems.get(i).Bulb == SelectItems.get(j).Bulb) {
					check = true;
					break;
				}
			}
			checkState[i] = check;
		}
		// touchItem sorts with this comparator, so init must run before any item is touched.
		mComparator = new myComparator();
	}

	/**
	 * 요소 수 확인
	 */
	public int getCount() {
		return AllItems.size();
	}

	/**
	 * 해당 요소 값 리턴
	 */
	public Object getItem(int position) {
		return AllItems.get(position);
	}

	/**
	 * 해당 요소의 id 값을 리턴, position 값과 동일한 값을 리턴
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * ListView 의 선택 항목 셀 생성
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return 셀 View
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		{
			// 선택 항목 리스트 생성 부분이다.
			selectHolder = new GroupAdapterSelectHolder();

			// Only a newly inflated cell looks up its views. A recycled cell reuses the select
			// holder stored in its tag.
			if (convertView == null) {
				// 기본 Cell Layout 가져오기
				convertView = inflater
						.inflate(R.layout.a_popup_cell_select, null);

				// Holder 초기화작업
				selectHolder.title = (TextView) convertView
						.findViewById(R.id.title);
				selectHolder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkBox);

				convertView.setTag(selectHolder);

			} else {
				selectHolder = (GroupAdapterSelectHolder) convertView.getTag();
			}

			// Dto 생성
			DTOBulb dto = AllItems.get(position);

			// 항목 제목 세팅
			selectHolder.title.setText(dto.BulbName);

			// Both states are set explicitly because a recycled cell may still show the previous
			// row's checkbox state.
			if (checkState[position]) {
				selectHolder.checkBox.setChecked(true);

			} else {
				selectHolder.checkBox.setChecked(false);
			}
		}
		return convertView;
	}

	/**
	 * 선택된 항목인지 여부를 결졍한다.
	 * 
	 * @param position
	 */
	public void touchItem(int position) {
		{
			// 기본 선택 항목
			{
				// Toggles the row. Unchecking removes only the first SelectItems entry whose Bulb
				// matches.
				if (checkState[position]) {
					// 체크해제 이므로 SelectItems에서 제외한다.

					checkState[position] = false;

					for (int i = 0; i < SelectItems.size(); i++) {
						if (AllItems.get(position).Bulb == SelectItems.get(i).Bulb) {
							SelectItems.remove(i);
							break;
						}
					}

				} else {
					// 체크 이므로 SelectItems에 포함한다.
					checkState[position] = true;

					DTOBulb dto = new DTOBulb();
					dto = AllItems.get(position);
					// Adding checks for duplicates with List.contains, which uses equals. Removal
					// above matches by the Bulb field instead.
					if (SelectItems.contains(dto) == false) {
						// Each add re-sorts SelectItems by ascending Bulb. For example, bulbs 3
						// then 1 become 1, 3.
						SelectItems.add(dto);
						/*
						 * set item sort order by bulb number
						 */
						Collections.sort(SelectItems, mComparator);
					}
				}
			}
		}
		// listview 갱신
		notifyDataSetChanged();
	}

	/**
	 * bulb 번호 순 정렬용 Comparator
	 */
	private myComparator mComparator;

	// sorting class
	class myComparator implements Comparator<DTOBulb> {
		private final Collator collator = Collator.getInstance();

		public int compare(DTOBulb object1, DTOBulb object2) {
			// Compares Bulb numerically with Integer.compareTo, so large values cannot overflow
			// the way subtraction could.
			return Integer.valueOf(object1.Bulb).compareTo(Integer.valueOf(object2.Bulb));
		}
	}

}
