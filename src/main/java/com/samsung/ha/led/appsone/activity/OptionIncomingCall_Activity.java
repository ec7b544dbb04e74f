/*
 * Lets the user pick contacts for incoming-call alerts and choose between the ONOFF and CTTCHANGE
 * alert types, each type having its own page in a ViewPager. onCreate runs initView,
 * getIntentValues, getXmlResources, setEventListener and modifyXmlResources in that order: the
 * intent's "incom" list seeds the settings and the contact rows, and the phone address book loads
 * in the background for the add dialog. contactsList holds the selected rows and decides which
 * layout is visible. Saving copies the pager adapter's settings into one DTOIncomingCall per row
 * and returns them in the launching intent.
 */
package com.samsung.ha.led.appsone.activity;

import SYVOLIO.ContactsItemLayout;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.adapter.OptionIncomingPagerAdapter;
import com.samsung.ha.led.appsone.dialog.DialogSelectContacts_list;
import com.samsung.ha.led.appsone.dto.DTOAddress;
import com.samsung.ha.led.appsone.dto.DTOIncomingCall;
import com.samsung.ha.led.appsone.util.ActivityInterface;
import com.samsung.ha.led.appsone.util.SharedData;
import com.samsung.ha.led.samsung.database.Values;

import java.util.ArrayList;

public class OptionIncomingCall_Activity extends Activity
		implements ActivityInterface, View.OnClickListener {

	private PopupWindow mPopupWindowToast;
	private View mPopupViewToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
		getIntentValues();
		getXmlResources();
		setEventListener();
		modifyXmlResources();
		
		// This one popup is reused by every makePopupToast call, so it must exist before any toast
		// is shown.
		mPopupViewToast = getLayoutInflater().inflate(
				R.layout.s_popup_toast, null);
		mPopupWindowToast = new PopupWindow(mPopupViewToast,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onDestroy() {
		// Closes a toast that may still be showing so its window does not outlive the activity.
		mPopupWindowToast.dismiss();
		super.onDestroy();
	}

	public static final String TAG = "OptionIncomingCall";
	ImageButton btn_action_back;
	TextView text_action_title;
	Button btn_action_cancel;
	Button btn_action_save;
	EditText edit_group_name;
	ScrollView scroll_layout;
	ImageButton btn_add;

	LinearLayout layout_nocpntacts;
	LinearLayout layout_selectcontacts;

	ArrayList<ContactsItemLayout> contactsList;
	ArrayList<DTOIncomingCall> incomList;

	ArrayList<DTOAddress> addressList;
	DialogSelectContacts_list dialog = null;
	boolean isAddressListReady = false;

	/**
	 * Settings handed to the pager adapter at startup and read back from it on save.
	 */
	int duration_position = 0;
	int ctt_position = 0;

	/**
	 * Clears every type button first, so at most one is selected; types other than ONOFF and
	 * CTTCHANGE leave none selected.
	 */
	public void setIncomingState(SharedData.INCOMING_TYPE type) {
		for (ImageButton b : typeButtons) {
			b.setSelected(false);
		}

		switch (type) {
		case ONOFF:
			btn_onoff.setSelected(true);
			break;
		case CTTCHANGE:
			btn_cttchange.setSelected(true);
			break;
		default:
			break;
		}

	}

	LinearLayout linearParant;
	
	
	ImageButton btn_onoff;
	ImageButton btn_cttchange;
	ArrayList<ImageButton> typeButtons;

	/**
	 * Maps a type to its pager page, ONOFF to 0 and CTTCHANGE to 1; any other type falls back to
	 * 0.
	 */
	public int getIncomingState(SharedData.INCOMING_TYPE type) {
		
		int typePosition = 0;
		
		switch (type) {
		case ONOFF:
			typePosition = 0;
			break;
		case CTTCHANGE:
			typePosition = 1;
			break;
		default:
			break;
		}
		
		return typePosition;
	}

	View.OnClickListener typeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_onoff:
				// Moving the page also fires onPageSelected, which sets the same type again
				// through positionClick.
				viewPager.setCurrentItem(0, true);
				iType = SharedData.INCOMING_TYPE.ONOFF;
				break;

			case R.id.btn_cttchange:
				viewPager.setCurrentItem(1, true);
				iType = SharedData.INCOMING_TYPE.CTTCHANGE;
				break;

			}

			setIncomingState(iType);

		}
	};

	SharedData.INCOMING_TYPE iType = SharedData.INCOMING_TYPE.ONOFF;

	public void positionClick(int position) {

		// Positions other than 0 and 1 leave iType unchanged, but the buttons are still redrawn
		// for it.
		switch (position) {
		case 0:
			iType = SharedData.INCOMING_TYPE.ONOFF;
			break;
		case 1:
			iType = SharedData.INCOMING_TYPE.CTTCHANGE;
			break;
		}

		setIncomingState(iType);

	}

	OptionIncomingPagerAdapter pAdapter;
	ViewPager viewPager;

	int incomingcall_type = 0;
	int incomingcall_repeat_state = 0;

	boolean fromButton = false;

	@Override
	public void initView() {
		setContentView(R.layout.a_option_incoming_call);
		contactsList = new ArrayList<ContactsItemLayout>();

		typeButtons = new ArrayList<ImageButton>();
	}

	/**
	 * Only the first entry's settings are read, since save writes the same settings into every
	 * entry; with a null extra the list starts empty and all settings stay 0.
	 */
	public void getIntentValues() {
		incomList = getIntent().getParcelableArrayListExtra("incom");
		fromButton = getIntent().getBooleanExtra("from_button", false);
		if (incomList != null) {
			if (incomList.size() > 0) {
				incomingcall_type = incomList.get(0).incomingcall_type;
				ctt_position = incomList.get(0).ctt_position;
				incomingcall_repeat_state = incomList.get(0).incomingcall_repeat_state;
				duration_position = incomList.get(0).duration_position;
			}
		} else {
			incomList = new ArrayList<DTOIncomingCall>();
		}
	}

	@Override
	public void getXmlResources() {
		btn_action_back = (ImageButton) findViewById(R.id.btn_action_back);
		text_action_title = (TextView) findViewById(R.id.text_action_title);
		btn_action_cancel = (Button) findViewById(R.id.btn_action_cancel);
		btn_action_save = (Button) findViewById(R.id.btn_action_save);
		text_action_title.setText(R.string.incoming_alert);

		scroll_layout = (ScrollView) findViewById(R.id.scroll_layout);
		linearParant = (LinearLayout) findViewById(R.id.linearParant);

		btn_add = (ImageButton) findViewById(R.id.btn_add);

		layout_nocpntacts = (LinearLayout) findViewById(R.id.layout_nocpntacts);
		layout_selectcontacts = (LinearLayout) findViewById(R.id.layout_selectcpntacts);

		btn_onoff = (ImageButton) findViewById(R.id.btn_onoff);
		btn_cttchange = (ImageButton) findViewById(R.id.btn_cttchange);

		setTypeButtons(btn_onoff, btn_cttchange);

		viewPager = (ViewPager) findViewById(R.id.viewpager);

		// Starts the address-book load; pressedAddBtn ignores taps until it finishes.
		new getMyAddress().execute();

	}

	public void setTypeButtons(ImageButton... buttons) {

		for (ImageButton b : buttons) {
			typeButtons.add(b);
			b.setOnClickListener(typeClickListener);
		}

	}

	@Override
	public void modifyXmlResources() {
		// Shows the empty state first; each row added by addNumData calls this again and switches
		// to the list.
		checkItemsLayout();
		
		updateViewPagerUI();
		setPagerSettings();

		addNumData();
	}

	/**
	 * Rebuilds the saved contacts as rows; this needs contactsList from initView and
	 * layout_selectcontacts from getXmlResources.
	 */
	public void addNumData() {
		if (incomList != null) {

			for (int i = 0; i < incomList.size(); i++) {
				DTOIncomingCall iDto = incomList.get(i);

				DTOAddress aDto = new DTOAddress();
				aDto.name = iDto.name;
				aDto.num = iDto.num;
				pressedAddContactsList(aDto);
			}
		}
	}

	public void checkItemsLayout() {

		if (contactsList.size() <= 0) {
			// no data
			layout_nocpntacts.setVisibility(View.VISIBLE);
			layout_selectcontacts.setVisibility(View.GONE);
		} else {
			// yes data
			layout_nocpntacts.setVisibility(View.GONE);
			layout_selectcontacts.setVisibility(View.VISIBLE);
		}

	}

	public void updateViewPagerUI() {
		// Built from the values read in getIntentValues, so that method must run first.
		pAdapter = new OptionIncomingPagerAdapter(getApplicationContext(),
				duration_position, ctt_position, incomingcall_repeat_state);

		viewPager.setAdapter(pAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		linearParant.getLayoutParams();
		
		pAdapter.getContentsSize();
		
	}

	public void setPagerSettings() {

		// Highlights the saved type before the listener is attached. For example, a saved type of
		// 1 selects the CTTCHANGE button and opens page 1.
		positionClick(incomingcall_type);

		viewPager.setCurrentItem(incomingcall_type);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				positionClick(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	@Override
	public void setEventListener() {
		btn_action_back.setOnClickListener(this);
		btn_action_cancel.setOnClickListener(this);
		btn_action_save.setOnClickListener(this);
		btn_add.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_action_back:
			// The back button saves instead of discarding, like the system back key below.
			pressedSave();
			break;
		case R.id.btn_action_cancel:
			pressedCancel();
			break;
		case R.id.btn_action_save:
			pressedSave();
			break;
		case R.id.btn_add:
			pressedAddBtn();
			break;

		}
	}

	@Override
	public void onBackPressed() {
		pressedSave();
	}

	class getMyAddress extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set on the UI thread so a tap on add during the load does nothing.
			isAddressListReady = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A new list is assigned and filled on the worker thread; the ready flag is set on the
			// UI thread only after it is full.
			addressList = new ArrayList<DTOAddress>();
			getAddressBook();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			isAddressListReady = true;
		}
	}

	public void pressedCancel() {
		finish();
	}

	public void pressedSave() {

		// With no rows the screen stays open and shows a hint instead of returning a result.
		if (contactsList.size() > 0) {
			duration_position = pAdapter.getDurationPosition();
			ctt_position = pAdapter.getCttPosition();
			incomingcall_repeat_state = pAdapter.getRePeatState();
			// The type is taken from the visible page, 0 for ONOFF and 1 for CTTCHANGE.
			incomingcall_type = viewPager.getCurrentItem();

			if (incomList != null) {
				incomList.clear();
			} else {
				incomList = new ArrayList<DTOIncomingCall>();
			}

			// Every entry gets the same shared settings. For example, two rows saved while page 1
			// is shown give two entries, each with incomingcall_type 1.
			for (int i = 0; i < contactsList.size(); i++) {
				DTOIncomingCall iDto = new DTOIncomingCall();

				iDto.name = contactsList.get(i).name;
				iDto.num = contactsList.get(i).num;
				iDto.duration_position = duration_position;
				iDto.ctt_position = ctt_position;
				iDto.incomingcall_repeat_state = incomingcall_repeat_state;
				iDto.incomingcall_type = incomingcall_type;

				incomList.add(iDto);
			}

			// The launching intent is reused as the result, with "incom" replaced by the new list.
			Intent i = getIntent();
			i.putParcelableArrayListExtra("incom", incomList);
			if (fromButton) {
				i.putExtra("from_button", true);
			}

			setResult(SharedData.RESULT_OK, i);
			finish();
		} else {
			makePopupToast(getString(R.string.incoming_add_list));
		}
	}

	public void pressedAddBtn() {

		// Once the row count reaches SharedData.CONTACTS_MAX, adding is refused with an error
		// toast.
		if (contactsList.size() >= SharedData.CONTACTS_MAX) {
			makePopupToast(getString(R.string.incoming_error_more5));
		} else {
			if (isAddressListReady) {
				// The dialog is created on first use and then reused with the same address list.
				if (dialog == null) {

					dialog = new DialogSelectContacts_list(this, addressList, this);
				}
				dialog.show();
			}
		}

	}

	public void pressedAddContactsList(DTOAddress addressItem) {
		// A row whose name and number both match an existing row is ignored, so duplicate entries
		// from the intent or the dialog collapse into one row.
		for (int i = 0; i < contactsList.size(); i++) {
			if (contactsList.get(i).name.equals(addressItem.name)
					&& contactsList.get(i).num.equals(addressItem.num)) {
				return;
			}
		}

		ContactsItemLayout contact = new ContactsItemLayout(getApplicationContext(),
				R.layout.a_contactitemcell, addressItem.name, addressItem.num, this);
		contactsList.add(contact);
		layout_selectcontacts.addView(contact);
		checkItemsLayout();
	}

	/**
	 * Removes the row from both the view and the list, then refreshes the empty state, which shows
	 * again when the last row goes.
	 */
	public void pressedDelBtn(ContactsItemLayout item) {
		if (contactsList.contains(item)) {
			layout_selectcontacts.removeView(item);
			contactsList.remove(item);
		}
		checkItemsLayout();

	}

	public void getAddressBook() {
		// Queries phone data rows sorted by display name, so a contact with several numbers gives
		// one entry per number.
		Cursor cursor = getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null,
				null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		while (cursor.moveToNext()) {

			DTOAddress dto = new DTOAddress();
			// For Phone rows, "data1" is the phone number column.
			int phone_idx = cursor.getColumnIndex("data1");
			int name_idx = cursor.getColumnIndex("display_name");

			dto.num = cursor.getString(phone_idx);
			dto.name = cursor.getString(name_idx);

			addressList.add(dto);
		}
		cursor.close();

	}
	
	PopupWindow mPopupWindowGeneralLoading;
	View mPopupViewGeneralLoading;
	TextView mTvPopupGeneralText;

	/**
	 * Shows a full-screen popup with the given text, offset by 46 scaled by Values.DPI_TO_PX, and
	 * closes it after 3000 ms.
	 */
	public void makeGeneralPopup(String _Title) {
		mPopupViewGeneralLoading = getLayoutInflater().inflate(
				R.layout.s_popup_general_loading, null);
		mPopupWindowGeneralLoading = new PopupWindow(mPopupViewGeneralLoading,
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		mTvPopupGeneralText = (TextView) mPopupViewGeneralLoading
				.findViewById(R.id.tv_popup_general_text);
		mTvPopupGeneralText.setText(_Title);
		mPopupWindowGeneralLoading.showAtLocation(mPopupViewGeneralLoading,
				Gravity.CENTER, 0, (int) (Values.DPI_TO_PX * 46));
		Runnable eRun = new Runnable() {

			@Override
			public void run() {
				mPopupWindowGeneralLoading.dismiss();
			}
		};
		// The Handler is bound to the calling thread's looper, so this must be called from the UI
		// thread.
		new Handler().postDelayed(eRun, 3000);
	}

	public void makePopupToast(String toastText) {

		TextView mTvPopupToastText = (TextView) mPopupViewToast
				.findViewById(R.id.tv_popup_toast_text);
		// The shared toast view's text is replaced, so a new toast overwrites the text of one
		// still showing.
		mTvPopupToastText.setText(toastText);
		mPopupWindowToast.showAtLocation(mTvPopupToastText,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
				(int) (Values.DPI_TO_PX * 46));
		Runnable eRun = new Runnable() {

			@Override
			public void run() {
				mPopupWindowToast.dismiss();
			}
		};
		// Each call schedules its own dismiss after 2000 ms, so an earlier timer can close a later
		// toast early.
		new Handler().postDelayed(eRun, 2000);
	}
}
