/*
 * Shows a dialog listing address entries and hands the tapped entry back to the incoming-call
 * option screen. The constructor stores the list and the activity, then builds the whole view in
 * init, so the list must already be filled when the dialog is created. A tap looks up the entry by
 * its position in the same list the adapter was built on. It passes that entry to
 * pressedAddContactsList and closes the dialog.
 */
package com.samsung.ha.led.appsone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.activity.OptionIncomingCall_Activity;
import com.samsung.ha.led.appsone.dto.DTOAddress;

import java.util.ArrayList;

public class DialogSelectContacts_list extends Dialog implements AdapterView.OnItemClickListener{
	public   ImageButton btn_ok;
	public  Context ctx;
	public EditText edit_survey_title;
	public TextView text_contents;

	private ListView list;
	private LinearLayout rootView_Layout;
	OptionIncomingCall_Activity mActivity;
	ArrayList<DTOAddress> addressList;
    /**
     * init runs at once from here and reads addressList's size and wraps it in the adapter, so the
     * list passed in must not be null.
     */
    public DialogSelectContacts_list(Context context,  ArrayList<DTOAddress> _addressList,OptionIncomingCall_Activity _mActivity) {
        super(context);
        ctx = context;
        addressList = _addressList;
        mActivity = _mActivity;
        
        init();
    }
    
	public void init() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater layInf = (LayoutInflater) this.ctx.getSystemService("layout_inflater");
		rootView_Layout = (LinearLayout)layInf.inflate(R.layout.a_dialog_select_contacts, 	null);
		list = (ListView)rootView_Layout.findViewById(R.id.list);
		AddressAdapter adapter = new AddressAdapter(ctx,addressList);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		// 항목이 많으면 목록 높이를 고정
		if(addressList.size() > 4){
			// With more than four entries the list height is fixed at 208 dp, converted to pixels
			// for the screen density; on a 3.0 density screen that is 624 px and the remaining
			// rows scroll. Four or fewer entries keep the height from the layout.
			ViewGroup.LayoutParams param = list.getLayoutParams();
			param.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,208, this.ctx.getResources().getDisplayMetrics());
			list.setLayoutParams(param);
		}
		setContentView(rootView_Layout, params);
		
		// 기본색 제거
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		TextView title = (TextView)rootView_Layout.findViewById(R.id.text_dialog_title);
		title.setText(R.string.common_select_Contacts);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes addressList directly, which matches the rows because the adapter
		// was built on this same list.
		DTOAddress item = addressList.get(position);
		mActivity.pressedAddContactsList(item);
		dismiss();
	}
}
