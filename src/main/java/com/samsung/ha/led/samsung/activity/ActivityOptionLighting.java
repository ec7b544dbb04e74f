/*
 * Lists the lighting slots kept in LibrarySave storage and lets the user open one, add one or
 * delete several. A slot counts as in use when its stored lighting value is not 100.
 * makeLightingList and makeLightingListDelete scan every slot, build one row per used slot, and
 * record the slot index in a parallel list so that a row position can be mapped back to storage. A
 * ViewFlipper holds a plain list page and a checkbox delete page, and mOnShowPrevious tracks which
 * page is shown. The delete button first opens the delete page and, when pressed again there,
 * erases the checked slots and every reference to them.
 */
package com.samsung.ha.led.samsung.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.activity.AddLighting_Activity;
import com.samsung.ha.led.appsone.activity.LightingSetting_Activity;
import com.samsung.ha.led.appsone.util.SharedData;
import com.samsung.ha.led.samsung.database.LibrarySave;
import com.samsung.ha.led.samsung.database.Values;
import com.samsung.ha.led.samsung.information.ListViewOptionLightingAdaptor;
import com.samsung.ha.led.samsung.information.ListViewOptionLightingDeleteAdaptor;
import com.samsung.ha.led.samsung.information.ListViewOptionLightingDeleteInformation;
import com.samsung.ha.led.samsung.information.ListViewOptionLightingInformation;
import com.samsung.ha.led.samsung.store.ImageStore;

import java.util.ArrayList;

public class ActivityOptionLighting extends Activity {
	private ImageButton mBtnActionBack;

	private Button mBtnAddLighting,
			mBtnSelectAllLighting, mBtnCancel, mBtnDelete, mBtnLightingAdd;
	private TextView mTvLightingTitle;
	private ListView mLvLightingList, mLvLightingDeleteList;
	/**
	 * Rows of the plain list, shown through mLvAdaptorLighting; position i here belongs to storage
	 * slot mMatchRealLightingNumber.get(i).
	 */
	private ArrayList<ListViewOptionLightingInformation> mAlLighting;
	private ListViewOptionLightingInformation mLvInformationLighting;
	private ListViewOptionLightingAdaptor mLvAdaptorLighting;
	private ArrayList<ListViewOptionLightingDeleteInformation> mAlLightingDelete;
	private ListViewOptionLightingDeleteInformation mLvInformationLightingDelete;
	private ListViewOptionLightingDeleteAdaptor mLvAdaptorLightingDelete;
	private ViewFlipper mVfView;
	private View mPopupViewToast;
	private PopupWindow mPopupWindowToast;
	private LinearLayout mLlSelectAll;
	/**
	 * mNumberSelectedLighting counts checked rows on the delete page and is compared with the row
	 * count to drive the select-all checkbox. mSelectedLightingNumber holds the slot last sent to
	 * the settings screen.
	 */
	private int mSelectedLightingNumber, mNumberSelectedLighting;
	/**
	 * mOnShowPrevious is true while the plain list page is shown and false on the delete page.
	 * mOnSelectAll mirrors the select-all checkbox.
	 */
	private boolean mOnShowPrevious, mOnSelectAll;
	/**
	 * Both match lists map a row position to a storage slot index. _deleteSeletedLighting holds
	 * slot indexes, not row positions, of the rows checked for deletion.
	 */
	private ArrayList<Integer> mMatchRealLightingNumber,
	mMatchRealDeleteLightingNumber, _deleteSeletedLighting;
	private LibrarySave mLs;
	private Values mV;
	private Context mContext;

	/**
	 * Must run after setContentView, because every view lookup here depends on that layout. It
	 * starts the screen on the plain page, with add visible and select-all and cancel hidden. The
	 * lists are empty until makeLightingList fills them.
	 */
	private void initWidget() {
		mContext = getBaseContext();
		mLvLightingList = (ListView) findViewById(R.id.lv_group);
		mLvLightingDeleteList = (ListView) findViewById(R.id.lv_groupdelete);
		mVfView = (ViewFlipper) findViewById(R.id.vf_grouplist);
		mBtnActionBack = (ImageButton) findViewById(R.id.btn_action_back);
		mBtnLightingAdd = (Button) findViewById(R.id.btn_add);
		mBtnCancel = (Button) findViewById(R.id.btn_action_cancel);
		mBtnDelete = (Button) findViewById(R.id.btn_action_save);
		mBtnSelectAllLighting = (Button) findViewById(R.id.btn_selectall);
		mLlSelectAll = (LinearLayout) findViewById(R.id.ll_selectall);
		mTvLightingTitle = (TextView) findViewById(R.id.text_action_title);
		
		mBtnLightingAdd.setVisibility(View.VISIBLE);
		mLlSelectAll.setVisibility(View.INVISIBLE);
		mBtnCancel.setVisibility(View.INVISIBLE);
		mBtnDelete.setText(R.string.common_delete);
		mTvLightingTitle.setText(R.string.common_lighting);
		mBtnSelectAllLighting.setOnClickListener(_onActionBtnListener);
		mLlSelectAll.setOnClickListener(_onActionBtnListener);
		mBtnActionBack.setOnClickListener(_onActionBtnListener);
		mBtnLightingAdd.setOnClickListener(_onActionBtnListener);
		mBtnCancel.setOnClickListener(_onActionBtnListener);
		mBtnDelete.setOnClickListener(_onActionBtnListener);

		mAlLighting = new ArrayList<ListViewOptionLightingInformation>();
		mLvAdaptorLighting = new ListViewOptionLightingAdaptor(this,
				R.layout.s_listview_lightinglist_row, mAlLighting);
		mMatchRealLightingNumber = new ArrayList<Integer>();
		mLvLightingList.setAdapter(mLvAdaptorLighting);
		mAlLightingDelete = new ArrayList<ListViewOptionLightingDeleteInformation>();
		mLvAdaptorLightingDelete = new ListViewOptionLightingDeleteAdaptor(
				this, R.layout.s_listview_option_lightinglist_delete_row,
				mAlLightingDelete);
		mMatchRealDeleteLightingNumber = new ArrayList<Integer>();
		mLvLightingDeleteList.setAdapter(mLvAdaptorLightingDelete);
		_deleteSeletedLighting = new ArrayList<Integer>();

		mLs = new LibrarySave(mContext);
		mV = new Values();

		mSelectedLightingNumber = 0;
		mNumberSelectedLighting = 0;
		mOnShowPrevious = true;
		mOnSelectAll = false;
	}

	/**
	 * One handler serves every action-bar button. It branches on the view id and on
	 * mOnShowPrevious, so the same delete button behaves differently on each page.
	 */
	View.OnClickListener _onActionBtnListener = new View.OnClickListener() {

		@SuppressWarnings("boxing")
		public void onClick(View v) {
			switch (v.getId()) {
			// Toggles every row at once. Rows are rebuilt from storage rather than edited in
			// place, and each rebuilt row takes its label from settingDeleteLightingGroupItem.
			case R.id.ll_selectall:
			case R.id.btn_selectall:
				// Unchecking all: each row is rebuilt unchecked, and the selection list is emptied
				// so that a later delete removes nothing.
				if (mOnSelectAll) {
					for (int i = 0; i < mMatchRealDeleteLightingNumber.size(); i++) {
						_deleteSeletedLighting.clear();
						String lightingGroup = settingDeleteLightingGroupItem(mMatchRealDeleteLightingNumber
								.get(i));
						mLvInformationLightingDelete = new ListViewOptionLightingDeleteInformation(
								mLs.readtoString(mV
										.getStringLightingName(mMatchRealDeleteLightingNumber
												.get(i))),
								false,
								ImageStore.getListLightingImage(mLs
										.readtoString(mV
												.getStringLightingImageType(mMatchRealDeleteLightingNumber
														.get(i)))),
								lightingGroup);
						// Writing by row position relies on mAlLightingDelete rows lining up one
						// to one with mMatchRealDeleteLightingNumber.
						mAlLightingDelete.set(i,
								mLvInformationLightingDelete);
						mOnSelectAll = false;
					}
					mNumberSelectedLighting = 0;
					mBtnSelectAllLighting
							.setBackgroundResource(R.drawable.check_box_unsel);
				} else if (!mOnSelectAll) {
					// Checking all: only slots not already selected are added and rebuilt checked,
					// so no slot appears twice in _deleteSeletedLighting and rows already checked
					// are left as they are.
					for (int i = 0; i < mMatchRealDeleteLightingNumber.size(); i++) {
						if (!_deleteSeletedLighting
								.contains(mMatchRealDeleteLightingNumber.get(i))) {
							_deleteSeletedLighting
									.add(mMatchRealDeleteLightingNumber.get(i));
							String lightingGroup = settingDeleteLightingGroupItem(mMatchRealDeleteLightingNumber
									.get(i));
							mLvInformationLightingDelete = new ListViewOptionLightingDeleteInformation(
									mLs.readtoString(mV
											.getStringLightingName(mMatchRealDeleteLightingNumber
													.get(i))),
									true,
									ImageStore.getListLightingImage(mLs
											.readtoString(mV
													.getStringLightingImageType(mMatchRealDeleteLightingNumber
															.get(i)))),
									lightingGroup);
							mAlLightingDelete.set(i,
									mLvInformationLightingDelete);
						}
						mOnSelectAll = true;
					}
					// After this branch every row is selected, so the count is set to the row
					// count directly.
					mNumberSelectedLighting = mMatchRealDeleteLightingNumber.size();
					mBtnSelectAllLighting
							.setBackgroundResource(R.drawable.check_box_sel_01);
				}
				mLvAdaptorLightingDelete.notifyDataSetChanged();
				break;
			// Behaves like the hardware back key in onKeyDown: it leaves the activity from the
			// plain page and otherwise returns to it.
			case R.id.btn_action_back:
				if (mOnShowPrevious) {
					finish();
				} else if (!mOnShowPrevious) {
					mOnShowPrevious = true;
					onChangeVisible(mOnShowPrevious);
					mVfView.showPrevious();
					makeLightingList();
				}
				break;
			// Leaves the delete page without touching storage. The checked selection is not
			// cleared here; makeLightingListDelete clears it the next time the delete page opens.
			case R.id.btn_action_cancel:
				mOnShowPrevious = true;
				onChangeVisible(mOnShowPrevious);
				mVfView.showPrevious();
				makeLightingList();
				break;
			case R.id.btn_action_save:
				// On the plain page this only switches to the delete page. The counter and
				// checkbox are reset first, so each visit starts with nothing selected.
				if (mOnShowPrevious) {
					mNumberSelectedLighting = 0;
					mOnSelectAll = false;
					mBtnSelectAllLighting.setBackgroundResource(R.drawable.check_box_unsel);
					mOnShowPrevious = false;
					mVfView.showNext();
					makeLightingListDelete();
					onChangeVisible(mOnShowPrevious);
				} else if (!mOnShowPrevious) {
					// Each selected slot is erased by writing 100 to its lighting value and to all
					// its group entries, and "100" to its name. Any bulb whose stored lighting
					// equals the slot is also reset to 100.
					for (int i = 0; i < _deleteSeletedLighting.size(); i++) {
						mLs.writetoInt(mV
								.getStringLightingLighting(_deleteSeletedLighting
										.get(i)), 100);
						mLs.writetoString(mV
								.getStringLightingName(_deleteSeletedLighting
										.get(i)), "100");
						for (int j = 0; j < SharedData.GROUP_MAX_SIZE; j++) {
							mLs.writetoInt(mV.getStringLightingGroups(
									_deleteSeletedLighting.get(i), j), 100);
						}
						// Unboxing lets the int read from storage be compared with the Integer
						// slot index by value.
						for (int j = 0; j < SharedData.BULB_MAX_SIZE; j++) {
							if (mLs.readtoInt(mV.getStringBulbLighting(j)) == _deleteSeletedLighting
									.get(i)) {
								mLs.writetoInt(mV.getStringBulbLighting(j), 100);
							}
						}
					}
					// Only groups 5 to 16 can be cleared here. An in-use group is reset to 100
					// when no lighting holds it in any of its 17 group entries.
					for (int i = 5; i < SharedData.GROUP_MAX_SIZE; i++) {
						// This pass runs after the selected lightings' group entries were reset,
						// so the deleted lightings no longer count as holding a group.
						if (mLs.readtoInt(mV.getStringGroupGroup(i), 100) != 100) {
							int _temp = 0;
							for (int l = 0; l < SharedData.LIGHTING_MAX_SIZE; l++) {
								for (int j = 0; j < SharedData.GROUP_MAX_SIZE; j++) {
									if (mLs.readtoInt(mV.getStringLightingGroups(
											l, j), 100) == i) {
										_temp++;
									}
								}
							}
							if (_temp == 0) {
								mLs.writetoInt(mV.getStringGroupGroup(i), 100);
							}
						}
					}
					// Remaining on the delete page, the list is rebuilt from storage, which drops
					// the erased rows and clears the selection to match the reset counter.
					mNumberSelectedLighting = 0;
					mOnSelectAll = false;
					mBtnSelectAllLighting.setBackgroundResource(R.drawable.check_box_unsel);
					makeLightingListDelete();
				}
				break;

			case R.id.btn_add:

				// count free lighting slots; all 16 taken means no more can be added
				int _tempLighting = 0;
				for (int i = 0; i < SharedData.LIGHTING_MAX_SIZE; i++) {
					if (mLs.readtoInt(mV.getStringLightingLighting(i), 100) == 100) {
						_tempLighting++;
					}
				}
				// A free slot reads as 100, with 100 also as the default for a missing key. A
				// count of 0 therefore means every slot is in use.
				if (_tempLighting == 0) {
					makePopupToast(getString(R.string.option_lighting_add_up_to_16_error));
				} else {
					goAddLighting();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * makeLightingList runs here and again in onResume. It clears its lists before filling them,
	 * so the two calls do not duplicate rows.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.s_activity_option_lighting);

		initWidget();

		makeLightingList();

		// One popup is built once and reused by every makePopupToast call.
		mPopupViewToast = getLayoutInflater().inflate(R.layout.s_popup_toast,
				null);
		mPopupWindowToast = new PopupWindow(mPopupViewToast,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// Tapping a plain row opens the settings screen for the storage slot behind that row.
		mLvLightingList.setOnItemClickListener(new OnItemClickListener() {

			@SuppressWarnings("boxing")
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				goSettingLighting(position);
			}
		});

		// Toggles one row on the delete page. It keeps _deleteSeletedLighting,
		// mNumberSelectedLighting and the select-all checkbox consistent with the rows.
		mLvLightingDeleteList.setOnItemClickListener(new OnItemClickListener() {

			@SuppressWarnings("boxing")
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// The tapped position is turned into a storage slot, because the selection list
				// stores slots.
				int _selectedLightingId = mMatchRealDeleteLightingNumber.get(position);
				int _temp = 0;
				if (!(_deleteSeletedLighting.contains(_selectedLightingId))) {
					mNumberSelectedLighting++;
					_deleteSeletedLighting.add(_selectedLightingId);
					String lightingGroup = settingDeleteLightingGroupItem(_selectedLightingId);
					mLvInformationLightingDelete = new ListViewOptionLightingDeleteInformation(
							mLs.readtoString(mV
									.getStringLightingName(_selectedLightingId)),
							true,
							ImageStore.getListLightingImage(mLs
									.readtoString(mV
											.getStringLightingImageType(_selectedLightingId))),
							lightingGroup);
				} else if (_deleteSeletedLighting
						.contains(_selectedLightingId)) {
					mNumberSelectedLighting--;
					mBtnSelectAllLighting
							.setBackgroundResource(R.drawable.check_box_unsel);
					mOnSelectAll = false;
					// Finds the list index that holds the slot; if the slot somehow appeared
					// twice, the last match wins.
					for (int i = 0; i < _deleteSeletedLighting.size(); i++) {
						if (_deleteSeletedLighting.get(i) == _selectedLightingId) {
							_temp = i;
						}
					}
					// _temp is an int, so this calls remove(int index) and removes by position,
					// not by value. Passing the slot value here would remove the wrong entry.
					_deleteSeletedLighting.remove(_temp);
					String lightingGroup = settingDeleteLightingGroupItem(_selectedLightingId);
					mLvInformationLightingDelete = new ListViewOptionLightingDeleteInformation(
							mLs.readtoString(mV
									.getStringLightingName(_selectedLightingId)),
							false,
							ImageStore.getListLightingImage(mLs
									.readtoString(mV
											.getStringLightingImageType(_selectedLightingId))),
							lightingGroup);
				}
				// For example, with 3 rows, checking the third row makes the count 3 and sets
				// select-all. Unchecking any row already cleared the checkbox above.
				if (mNumberSelectedLighting == mMatchRealDeleteLightingNumber.size()) {
					mOnSelectAll = true;
					mBtnSelectAllLighting
							.setBackgroundResource(R.drawable.check_box_sel_01);
				} else if (mNumberSelectedLighting == 0) {
					mOnSelectAll = false;
					mBtnSelectAllLighting
							.setBackgroundResource(R.drawable.check_box_unsel);
				}
				// The replacement row keeps the tapped position, so the row order still matches
				// mMatchRealDeleteLightingNumber.
				mAlLightingDelete.set(position, mLvInformationLightingDelete);
				mLvAdaptorLightingDelete.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Rebuilds the plain list from storage on each call. For every used slot it makes a label that
	 * starts with the group_all string and adds each group name found in group entries 1 and up,
	 * comma-separated.
	 */
	private void makeLightingList() {
		mMatchRealLightingNumber.clear();
		mAlLighting.clear();
		for (int i = 0; i < SharedData.LIGHTING_MAX_SIZE; i++) {
			if (mLs.readtoInt(mV.getStringLightingLighting(i), 100) != 100) {
				String lightingGroup = String
						.format(mContext.getResources().getString(
								R.string.group_all));
				for (int j = 1; j < SharedData.GROUP_MAX_SIZE; j++) {
					// Entry j is skipped when it reads 100, which marks it as empty. Otherwise the
					// value read is used as a group index to look up the group's name.
					if (mLs.readtoInt(mV.getStringLightingGroups(i, j)) != 100) {
						if (lightingGroup.equals("")) {
							lightingGroup = mLs.readtoString(mV
									.getStringGroupName(mLs.readtoInt(mV
											.getStringLightingGroups(i, j))));
						} else {
							lightingGroup = lightingGroup
									+ ","
									+ mLs.readtoString(mV
											.getStringGroupName(mLs
													.readtoInt(mV
															.getStringLightingGroups(
																	i, j))));
						}
					}
				}
				// Long labels are cut to TEXT_LENGHT characters plus "...". For example, if
				// TEXT_LENGHT were 10, a 14-character label keeps its first 10 characters and
				// becomes 13 long. All characters but the last are copied, which still covers the
				// first TEXT_LENGHT because length exceeds it.
				if (lightingGroup.length() > Values.TEXT_LENGHT) {
					char tempLightingGroup[] = new char[lightingGroup.length()];
					lightingGroup.getChars(0, lightingGroup.length() - 1,
							tempLightingGroup, 0);
					lightingGroup = "";
					for (int l = 0; l < Values.TEXT_LENGHT; l++) {
						lightingGroup = lightingGroup + tempLightingGroup[l];
					}
					lightingGroup = lightingGroup + "...";
				}
				mLvInformationLighting = new ListViewOptionLightingInformation(
						mLs.readtoString(mV.getStringLightingName(i)),
						ImageStore.getListLightingImage(mLs
								.readtoString(mV.getStringLightingImageType(i))),
						lightingGroup);
				// A row equal to one already listed is not added, and its slot is then not
				// recorded either. This keeps positions in mAlLighting and
				// mMatchRealLightingNumber aligned.
				if (!mAlLighting.contains(mLvInformationLighting)) {
					mAlLighting.add(mLvInformationLighting);
					mLvAdaptorLighting.notifyDataSetChanged();
					mMatchRealLightingNumber.add(i);
				}
			}
		}
	}

	/**
	 * Rebuilds the delete page from storage with every row unchecked, and clears the selection
	 * list. Callers reset mNumberSelectedLighting and the select-all checkbox alongside it.
	 */
	private void makeLightingListDelete() {
		int _temp = 0;
		mAlLightingDelete.clear();
		mMatchRealDeleteLightingNumber.clear();
		_deleteSeletedLighting.clear();
		for (int i = 0; i < SharedData.LIGHTING_MAX_SIZE; i++) {
			if (mLs.readtoInt(mV.getStringLightingLighting(i), 100) != 100) {
				String lightingGroup = String
						.format(mContext.getResources().getString(
								R.string.group_all));
				for (int j = 1; j < SharedData.GROUP_MAX_SIZE; j++) {
					if (mLs.readtoInt(mV.getStringLightingGroups(i, j)) != 100) {
						if (lightingGroup.equals("")) {
							lightingGroup = mLs.readtoString(mV
									.getStringGroupName(mLs.readtoInt(mV
											.getStringLightingGroups(i, j))));
						} else {
							lightingGroup = lightingGroup
									+ ","
									+ mLs.readtoString(mV
											.getStringGroupName(mLs
													.readtoInt(mV
															.getStringLightingGroups(
																	i, j))));
						}
					}
				}
				if (lightingGroup.length() > Values.TEXT_LENGHT) {
					char tempLightingGroup[] = new char[lightingGroup.length()];
					lightingGroup.getChars(0, lightingGroup.length() - 1,
							tempLightingGroup, 0);
					lightingGroup = "";
					for (int l = 0; l < Values.TEXT_LENGHT; l++) {
						lightingGroup = lightingGroup + tempLightingGroup[l];
					}
					lightingGroup = lightingGroup + "...";
				}
				mLvInformationLightingDelete = new ListViewOptionLightingDeleteInformation(
						mLs.readtoString(mV.getStringLightingName(i)), false,
						ImageStore.getListLightingImage(mLs
								.readtoString(mV.getStringLightingImageType(i))),
						lightingGroup);
				mAlLightingDelete.add(mLvInformationLightingDelete);
				mLvAdaptorLightingDelete.notifyDataSetChanged();
				mMatchRealDeleteLightingNumber.add(i);
				_temp++;
			}
		}
		// With no used slots the loop never notifies the adapter, so this call still refreshes a
		// list that has just been emptied.
		if (_temp == 0) {
			mLvAdaptorLightingDelete.notifyDataSetChanged();
		}
	}

	/**
	 * Shows a short message above the bottom of the screen for 2000 ms. A new call replaces any
	 * popup still showing.
	 */
	@SuppressWarnings("boxing")
	public void makePopupToast(String toastText) {
		mPopupWindowToast.dismiss();
		// Posted Runnables carry message code 0, so this cancels an earlier pending dismiss that
		// would otherwise close the new popup early.
		translateHandler.removeMessages(0);
		TextView mTvPopupToastText = (TextView) mPopupViewToast
				.findViewById(R.id.tv_popup_toast_text);
		mTvPopupToastText.setText(toastText);
		// The offset is 46 scaled by DPI_TO_PX and then cast. For example, 1.5 gives 69 px.
		mPopupWindowToast.showAtLocation(mTvPopupToastText,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
				(int) (Values.DPI_TO_PX * 46));

		Runnable eRun = new Runnable() {
			public void run() {
				mPopupWindowToast.dismiss();
			}
		};
		translateHandler.postDelayed(eRun, 2000);
	}
	/**
	 * Builds the group label for one slot, the same way makeLightingList does, but starting from
	 * an empty string instead of group_all. Rows rebuilt by selection taps therefore show only the
	 * group names.
	 */
	public String settingDeleteLightingGroupItem(int lightingIndex) {
		String lightingGroup = "";
		for (int i = 1; i < SharedData.GROUP_MAX_SIZE; i++) {
			if (mLs.readtoInt(mV.getStringLightingGroups(lightingIndex, i)) != 100) {
				if (lightingGroup.equals("")) {
					lightingGroup = mLs.readtoString(mV.getStringGroupName(mLs
							.readtoInt(mV
									.getStringLightingGroups(lightingIndex, i))));
				} else {
					lightingGroup = lightingGroup
							+ ","
							+ mLs.readtoString(mV.getStringGroupName(mLs
									.readtoInt(mV
											.getStringLightingGroups(
													lightingIndex, i))));
				}
			}
		}
		if (lightingGroup.length() > Values.TEXT_LENGHT) {
			char tempLightingGroup[] = new char[lightingGroup.length()];
			lightingGroup.getChars(0, lightingGroup.length() - 1,
					tempLightingGroup, 0);
			lightingGroup = "";
			for (int l = 0; l < Values.TEXT_LENGHT; l++) {
				lightingGroup = lightingGroup + tempLightingGroup[l];
			}
			lightingGroup = lightingGroup + "...";
		}
		return lightingGroup;
	}

	/**
	 * true gives the plain-page controls, with add shown and select-all and cancel hidden. false
	 * gives the delete-page controls. INVISIBLE keeps each view's layout space, so the bar does
	 * not shift.
	 */
	public void onChangeVisible(boolean onPrevious) {
		if (onPrevious == true) {
			mBtnLightingAdd.setVisibility(View.VISIBLE);
			mLlSelectAll.setVisibility(View.INVISIBLE);
			mBtnCancel.setVisibility(View.INVISIBLE);
		} else if (onPrevious == false) {
			mBtnLightingAdd.setVisibility(View.INVISIBLE);
			mLlSelectAll.setVisibility(View.VISIBLE);
			mBtnCancel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reloads the list on returning from the add or settings screens, so changes made there appear
	 * here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		makeLightingList();
	}

	public void goAddLighting() {
		Intent i = new Intent(this, AddLighting_Activity.class);
		startActivity(i);
	}

	/**
	 * Records the slot behind the tapped row in mSelectedLightingNumber and sends the same value
	 * as the "lighting_id" extra.
	 */
	@SuppressWarnings("boxing")
	public void goSettingLighting(int postion) {
		Intent i = new Intent(this, LightingSetting_Activity.class);
		i.putExtra("lighting_id",
				mSelectedLightingNumber = mMatchRealLightingNumber
						.get(postion));
		startActivity(i);
	}

	/**
	 * On the delete page, back returns to the plain page and reloads it instead of closing the
	 * activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (mOnShowPrevious) {
				finish();
			} else if (!mOnShowPrevious) {
				mOnShowPrevious = true;
				onChangeVisible(mOnShowPrevious);
				mVfView.showPrevious();
				makeLightingList();
			}
			// Returning true marks the back key as handled, so the default finish does not also
			// run.
			return true;
		}
		// Keys other than back go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs the delayed popup dismissal posted by makePopupToast.
	 */
	Handler translateHandler = new Handler();
}
