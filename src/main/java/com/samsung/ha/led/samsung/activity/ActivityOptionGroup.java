/*
 * Shows the stored groups as a list and lets the user open, add or delete them. Group slots live
 * in LibrarySave under keys built by Values, and a slot holding 100 counts as empty. A ViewFlipper
 * switches between the plain list and a checkbox delete list. mOnShowPrevious records which list
 * is showing, and the back button, back key, cancel and delete buttons flip it. Each list keeps a
 * parallel list of slot numbers, so a row position can be turned back into a slot when a group is
 * opened for settings or deleted. Deleting also resets every lighting entry that pointed at the
 * removed slot.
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
import android.view.ViewGroup;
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
import com.samsung.ha.led.appsone.activity.AddGroup_Activity;
import com.samsung.ha.led.appsone.activity.GroupSetting_Activity;
import com.samsung.ha.led.appsone.util.SharedData;
import com.samsung.ha.led.samsung.database.LibrarySave;
import com.samsung.ha.led.samsung.database.Values;
import com.samsung.ha.led.samsung.information.ListViewOptionGroupAdaptor;
import com.samsung.ha.led.samsung.information.ListViewOptionGroupDeleteAdaptor;
import com.samsung.ha.led.samsung.information.ListViewOptionGroupDeleteInformation;
import com.samsung.ha.led.samsung.information.ListViewOptionGroupInformation;
import com.samsung.ha.led.samsung.store.ImageStore;

import java.util.ArrayList;

public class ActivityOptionGroup extends Activity{

    private ListView mLvGroupList;
    private ListView mLvGroupDeleteList;
    private ListViewOptionGroupAdaptor mLvAdaptorGroup;
    private ListViewOptionGroupDeleteAdaptor mLvAdaptorGroupDelete;
    private ListViewOptionGroupInformation mLvInformationGroup;
    private ListViewOptionGroupDeleteInformation mLvInformationGroupDelete;
    private ViewFlipper mVfView;
    /**
     * Row models for the two lists. mMatchRealGroupNumber and mMatchRealDeleteGroupNumber hold the
     * slot number of each row at the same position.
     */
    private ArrayList<ListViewOptionGroupInformation> mAlGroup;
    private ArrayList<ListViewOptionGroupDeleteInformation> mAlGroupDelete;
    /**
     * Holds slot numbers, not row positions, of the groups checked in the delete list.
     */
    private ArrayList<Integer> _deleteSeletedGroup;
    private ArrayList<Integer> mMatchRealGroupNumber;
    private ArrayList<Integer> mMatchRealDeleteGroupNumber;
    private Values                      mV;
    private LibrarySave                 mLs;
    /**
     * These are static so makePopupToast can be called without an instance. They are assigned only
     * in onCreate, so a toast shown before any instance is created finds them null.
     */
    private static PopupWindow          mPopupWindowToast;
    private static View                 mPopupViewToast;
    private ImageButton                 mBtnActionBack;
    private Button                      mBtnGroupAdd;
    private Button                      mBtnCancel;
    private Button                      mBtnDelete;
    private TextView                    mTvGroupTitle;
    private Button                      mBtnSelectAllGroup;
    private LinearLayout                mLlSelectAll;
    private Context                     mContext;
    /**
     * True while the flipper shows the plain list, and false while the delete list is showing.
     */
    private boolean                     mOnShowPrevious;
    private boolean                     mOnSelectAll;
    /**
     * Slot number of the group last opened for settings.
     */
    private int                         mSelectedGroupNumber;
    /**
     * Count of checked rows in the delete list. It is compared with the row count to drive the
     * select-all checkbox.
     */
    private int                         mNumberSelectedGroup;

    /**
     * One listener serves every toolbar control and dispatches on the clicked view's id.
     */
    View.OnClickListener _onActionBtnListener                   = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_action_back:
                    // In delete mode, back returns to the plain list instead of closing. It clears
                    // the select-all state and rebuilds the list so that deletions made meanwhile
                    // show up.
                    if(mOnShowPrevious) {
                        finish();
                    } else if(!mOnShowPrevious) {
                        mBtnSelectAllGroup.setBackgroundResource(R.drawable.check_box_unsel);
                        mOnSelectAll = false;
                        mOnShowPrevious = true;
                        onChangeVisible(true);
                        mVfView.showPrevious();
                        makeGroupList();
                    }
                    break;
                case R.id.btn_add: {
                    // Counts empty slots over indexes 0 to GROUP_MAX_SIZE-1. The default of 100
                    // makes a never-written slot count as empty. Adding opens only when at least
                    // one slot is free; otherwise the limit error toast is shown.
                    int _groupCount = 0;
                    for (int i = 0; i < SharedData.GROUP_MAX_SIZE; i++) {
                        if (mLs.readtoInt(
                                mV.getStringGroupGroup(i), 100) == 100) {
                            _groupCount++;
                        }
                    }
                    if (_groupCount != 0) {
                        goAddGroup();
                    } else if (_groupCount == 0) {
                        makePopupToast(getString(R.string.option_group_add_up_to16_error));
                    }
                    break;
                }
                // Cancel in delete mode behaves the same as back.
                case R.id.btn_action_cancel:
                    mBtnSelectAllGroup.setBackgroundResource(R.drawable.check_box_unsel);
                    mOnSelectAll = false;
                    mOnShowPrevious = true;
                    onChangeVisible(true);
                    mVfView.showPrevious();
                    makeGroupList();
                    break;

                // The same button enters delete mode from the plain list and performs the deletion
                // once already in it.
                case R.id.btn_action_save:
                    if(mOnShowPrevious) {
                        mOnShowPrevious = false;
                        mVfView.showNext();
                        makeGroupListDelete();
                        onChangeVisible(false);
                    } else if(!mOnShowPrevious) {
                        // For each selected slot, writing the empty marker to the group and its
                        // name frees the slot. Every lighting entry (lighting j, position k from
                        // 1) that held that slot is then reset to 100, so no lighting still refers
                        // to the deleted group.
                        for(int i = 0; i < _deleteSeletedGroup.size(); i++) {
                            mLs.writetoInt(mV.getStringGroupGroup(_deleteSeletedGroup.get(i)), 100);
                            mLs.writetoString(mV.getStringGroupName(_deleteSeletedGroup.get(i)), "100");
                            for (int j = 0; j < SharedData.LIGHTING_MAX_SIZE; j++) {
                                for (int k = 1; k < SharedData.GROUP_MAX_SIZE; k++) {
                                    if (mLs.readtoInt(mV.getStringLightingGroups(j, k)) == _deleteSeletedGroup.get(i)) {
                                        mLs.writetoInt(mV.getStringLightingGroups(j, k), 100);
                                    }
                                }
                            }
                        }
                        // Rebuilding drops the freed slots and clears the selection and the count.
                        makeGroupListDelete();
                    }
                    break;

                case R.id.btn_selectall:
                case R.id.ll_selectall:
                    // Acts as a toggle. When all rows are selected, every row is rebuilt unchecked
                    // from its stored name and the selection is emptied. Otherwise each slot not
                    // yet selected is added and its row checked, and rows already checked are left
                    // as they are.
                    if(mOnSelectAll) {
                        for(int i = 0; i < mMatchRealDeleteGroupNumber.size(); i++) {
                            _deleteSeletedGroup.clear();
                            mLvInformationGroupDelete = new ListViewOptionGroupDeleteInformation(mLs.readtoString(mV.getStringGroupName(mMatchRealDeleteGroupNumber.get(i))), false);
                            mAlGroupDelete.set(i, mLvInformationGroupDelete);
                            mOnSelectAll = false;
                        }
                        mNumberSelectedGroup = 0;
                        mBtnSelectAllGroup.setBackgroundResource(R.drawable.check_box_unsel);
                    } else if(!mOnSelectAll) {
                        for(int i = 0; i < mMatchRealDeleteGroupNumber.size(); i++) {
                            if(!_deleteSeletedGroup.contains(mMatchRealDeleteGroupNumber.get(i))) {
                                _deleteSeletedGroup.add(mMatchRealDeleteGroupNumber.get(i));
                                mLvInformationGroupDelete = new ListViewOptionGroupDeleteInformation(mLs.readtoString(mV.getStringGroupName(mMatchRealDeleteGroupNumber.get(i))), true);
                                mAlGroupDelete.set(i, mLvInformationGroupDelete);
                            }
                            mOnSelectAll = true;
                        }
                        // Row i of mAlGroupDelete belongs to slot
                        // mMatchRealDeleteGroupNumber.get(i), so set(i, ...) above replaces the
                        // matching row.
                        mNumberSelectedGroup = mMatchRealDeleteGroupNumber.size();
                        mBtnSelectAllGroup.setBackgroundResource(R.drawable.check_box_sel_01);
                    }
                    mLvAdaptorGroupDelete.notifyDataSetChanged();
                    break;

                default :
                    break;
            }
        }
    };

    private void initWidget() {
        // This context is handed to LibrarySave below.
        mContext = getBaseContext();

        mLvGroupList                    = (ListView)findViewById(R.id.lv_group);
        mLvGroupDeleteList              = (ListView)findViewById(R.id.lv_groupdelete);
        mVfView                         = (ViewFlipper)findViewById(R.id.vf_grouplist);
        mBtnActionBack                  = (ImageButton)findViewById(R.id.btn_action_back);
        mBtnGroupAdd                    = (Button)findViewById(R.id.btn_add);
        mBtnCancel                      = (Button)findViewById(R.id.btn_action_cancel);
        mBtnDelete                      = (Button)findViewById(R.id.btn_action_save);
        mBtnSelectAllGroup              = (Button)findViewById(R.id.btn_selectall);
        mLlSelectAll                    = (LinearLayout)findViewById(R.id.ll_selectall);
        mTvGroupTitle                   = (TextView)findViewById(R.id.text_action_title);

        // The starting visibility matches plain-list mode, the same state that
        // onChangeVisible(true) produces.
        mBtnGroupAdd.setVisibility(View.VISIBLE);
        mLlSelectAll.setVisibility(View.INVISIBLE);
        mBtnCancel.setVisibility(View.INVISIBLE);
        mBtnDelete.setText(R.string.common_delete);
        mTvGroupTitle.setText(R.string.common_group);

        mBtnSelectAllGroup.setOnClickListener(_onActionBtnListener);

        mLlSelectAll.setOnClickListener(_onActionBtnListener);

        mBtnActionBack.setOnClickListener(_onActionBtnListener);

        mBtnGroupAdd.setOnClickListener(_onActionBtnListener);

        mBtnCancel.setOnClickListener(_onActionBtnListener);

        mBtnDelete.setOnClickListener(_onActionBtnListener);

        // The adapters wrap these lists directly. Later code therefore clears and refills the same
        // lists and calls notifyDataSetChanged, rather than replacing the lists.
        mAlGroup = new ArrayList<ListViewOptionGroupInformation>();
        mLvAdaptorGroup = new ListViewOptionGroupAdaptor(this, R.layout.s_listview_option_gruoplist_row, mAlGroup);
        mMatchRealGroupNumber = new ArrayList<Integer>();
        mLvGroupList.setAdapter(mLvAdaptorGroup);

        mAlGroupDelete = new ArrayList<ListViewOptionGroupDeleteInformation>();
        mLvAdaptorGroupDelete = new ListViewOptionGroupDeleteAdaptor(this, R.layout.s_listview_option_group_delete_row, mAlGroupDelete);
        mMatchRealDeleteGroupNumber = new ArrayList<Integer>();
        mLvGroupDeleteList.setAdapter(mLvAdaptorGroupDelete);

        _deleteSeletedGroup = new ArrayList<Integer>();

        // mLs and mV must exist before makeGroupList runs, which is why onCreate calls initWidget
        // first.
        mLs = new LibrarySave(mContext);
        mV = new Values();

        mSelectedGroupNumber = 0;
        mNumberSelectedGroup = 0;

        mOnShowPrevious = true;
        mOnSelectAll = false;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initWidget, because initWidget looks views up by id.
        setContentView(R.layout.s_activity_option_group);
        initWidget();
        makeGroupList();

        // The popup is inflated once here and reused by every makePopupToast call.
        mPopupViewToast = getLayoutInflater().inflate(R.layout.s_popup_toast, null);
        mPopupWindowToast = new PopupWindow(mPopupViewToast, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mLvGroupList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // The row position is turned into a slot number inside goSettingGroup.
                goSettingGroup(position);

            }
        });
        mLvGroupDeleteList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
                int _selectedGroupId;
                // The row position is converted to a slot number because the selection is stored
                // by slot.
                _selectedGroupId = mMatchRealDeleteGroupNumber.get(position);
                int _temp = 0;
                if (!_deleteSeletedGroup.contains(_selectedGroupId)) {
                    mNumberSelectedGroup++;
                    _deleteSeletedGroup.add(_selectedGroupId);
                    mLvInformationGroupDelete = new ListViewOptionGroupDeleteInformation(
                            mLs.readtoString(mV.getStringGroupName(_selectedGroupId)), true);
                } else if (_deleteSeletedGroup.contains(_selectedGroupId)) {
                    mNumberSelectedGroup--;
                    mBtnSelectAllGroup.setBackgroundResource(R.drawable.check_box_unsel);
                    mOnSelectAll = false;
                    // Finds the slot's index in the selection. Removing by that int index calls
                    // List.remove(int), not remove(Object). The == unboxes the Integer, so values
                    // are compared. Example: with selection [7, 5], tapping slot 5 gives _temp 1
                    // and leaves [7].
                    for (int i = 0; i < _deleteSeletedGroup.size(); i++) {
                        if (_deleteSeletedGroup.get(i) == _selectedGroupId) {
                            _temp = i;
                        }
                    }
                    _deleteSeletedGroup.remove(_temp);
                    mLvInformationGroupDelete = new ListViewOptionGroupDeleteInformation(
                            mLs.readtoString(mV.getStringGroupName(_selectedGroupId)), false);
                }
                // Example: with 3 rows, checking the third brings the count to 3 and turns
                // select-all on. Unchecking any row has already turned it off above.
                if (mNumberSelectedGroup == mMatchRealDeleteGroupNumber.size()) {
                    mOnSelectAll = true;
                    mBtnSelectAllGroup.setBackgroundResource(R.drawable.check_box_sel_01);
                } else if (mNumberSelectedGroup == 0) {
                    mOnSelectAll = false;
                    mBtnSelectAllGroup.setBackgroundResource(R.drawable.check_box_unsel);
                }
                // The replaced row sits at the tapped position, which matches the slot looked up
                // above.
                mAlGroupDelete.set(position, mLvInformationGroupDelete);
                mLvAdaptorGroupDelete.notifyDataSetChanged();

            }

        });

    }

    /**
     * Rebuilds the plain list from slot 1 upward, skipping slots that hold 100, so slot 0 is never
     * listed. An entry equal to one already added is skipped together with its slot number, which
     * keeps the two lists aligned.
     */
    private void makeGroupList() {
        mMatchRealGroupNumber.clear();
        mAlGroup.clear();
        for (int i = 1; i < SharedData.GROUP_MAX_SIZE; i++) {
            if (mLs.readtoInt(mV.getStringGroupGroup(i), 100) != 100) {
                mLvInformationGroup = new ListViewOptionGroupInformation(
                        mLs.readtoString(mV.getStringGroupName(i)),
                        ImageStore.getGroupIconImage(mLs.readtoString(mV.getStringGroupIcon(i)), false));
                if (!(mAlGroup.contains(mLvInformationGroup))) {
                    mAlGroup.add(mLvInformationGroup);
                    mLvAdaptorGroup.notifyDataSetChanged();
                    mMatchRealGroupNumber.add(i);
                }
            }
        }

    }

    /**
     * Scans from slot 5, so slots 1 to 4 never appear here and cannot be deleted. Each rebuild
     * clears the selection and count. _temp counts the rows found, and when there are none,
     * select-all is switched off.
     */
    private void makeGroupListDelete() {
        int _temp = 0;
        mAlGroupDelete.clear();
        mMatchRealDeleteGroupNumber.clear();
        _deleteSeletedGroup.clear();
        mNumberSelectedGroup = 0;
        for (int i = 5; i < SharedData.GROUP_MAX_SIZE; i++) {
            if (mLs.readtoInt(mV.getStringGroupGroup(i), 100) != 100) {
                mLvInformationGroupDelete = new ListViewOptionGroupDeleteInformation(
                        mLs.readtoString(mV.getStringGroupName(i)), false);
                mAlGroupDelete.add(mLvInformationGroupDelete);
                mLvAdaptorGroupDelete.notifyDataSetChanged();
                mMatchRealDeleteGroupNumber.add(i);
                _temp++;
            }
        }
        if (_temp == 0) {
            mLvAdaptorGroupDelete.notifyDataSetChanged();
            mBtnSelectAllGroup.setBackgroundResource(R.drawable.check_box_unsel);
            mOnSelectAll = false;
        }
    }

    /**
     * true shows the add button for the plain list. false shows select-all and cancel for the
     * delete list.
     */
    public void onChangeVisible(boolean onPrevious) {
        if (onPrevious) {
            mBtnGroupAdd.setVisibility(View.VISIBLE);
            mLlSelectAll.setVisibility(View.INVISIBLE);
            mBtnCancel.setVisibility(View.INVISIBLE);
        } else if (!onPrevious) {
            mBtnGroupAdd.setVisibility(View.INVISIBLE);
            mLlSelectAll.setVisibility(View.VISIBLE);
            mBtnCancel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs when returning from the add or settings screens, so new or edited groups appear. On
        // first start it repeats onCreate's build, which is harmless because the list is cleared
        // first.
        makeGroupList();

    }

    public void goAddGroup(){
        Intent i = new Intent(this, AddGroup_Activity.class);

        startActivity(i);
    }

    public void goSettingGroup(int postion){

        Intent i = new Intent(this, GroupSetting_Activity.class);
        // Converts the list position to the stored slot number that the settings screen receives
        // as "group_id".
        mSelectedGroupNumber = mMatchRealGroupNumber.get(postion);
        i.putExtra("group_id", mSelectedGroupNumber);
        startActivity(i);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){//하드웨어키를 눌렀을때
        // Returning true for the back key consumes it, so in delete mode the activity is not
        // closed by the default handling.
        switch(keyCode){
        case KeyEvent.KEYCODE_BACK://만일 뒤로가기 키를 눌렀다면
            if(mOnShowPrevious) {
                finish();
            } else if(!mOnShowPrevious) {
                mBtnSelectAllGroup.setBackgroundResource(R.drawable.check_box_unsel);
                mOnSelectAll = false;
                mOnShowPrevious = true;
                onChangeVisible(true);
                mVfView.showPrevious();
                makeGroupList();
            }
            return true;
        default:
            break;
        }

        // Keys other than back go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    public static void makePopupToast(String toastText){

        TextView mTvPopupToastText = (TextView) mPopupViewToast.
                findViewById(R.id.tv_popup_toast_text);
        mTvPopupToastText.setText(toastText);

        // The offset is 46 scaled by DPI_TO_PX. A factor of 2.0 gives 92 px above the bottom, and
        // 1.5 gives 69 px.
        mPopupWindowToast.showAtLocation(mTvPopupToastText,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                (int) (Values.DPI_TO_PX * 46));

        // Dismisses the popup 2000 ms after it is shown. The no-argument Handler binds to the
        // calling thread's Looper, so this must be called on a thread that has one, normally the
        // UI thread.
        Runnable eRun = new Runnable() {

            @Override
            public void run() {

                mPopupWindowToast.dismiss();

            }
        };

        Handler mHandler = new Handler();
        mHandler.postDelayed(eRun, 2000);

    }

}
