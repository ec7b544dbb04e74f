/*
 * Runs the screen for editing the sleep mode: it takes a duration position from the launching
 * intent, shows it in a ViewPager, and lists every stored lighting in a horizontal row. Back, save
 * and the back key run saveBG, whose pressedSave stores the pager's current duration position
 * through LibrarySave and then finishes the screen. In onCreate, getIntentValues and
 * getXmlResources have to run before updatePagerUI, which needs both the extra and viewPager, and
 * pressedSave reads pAdapter, so it depends on updatePagerUI having run.
 */
package com.samsung.ha.led.appsone.activity;

import SYVOLIO.LightingLinearLayout;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.adapter.EditModeSleepPagerAdapter;
import com.samsung.ha.led.appsone.dialog.DialogSelectLighting_AddMode;
import com.samsung.ha.led.appsone.dto.DTOLighting;
import com.samsung.ha.led.appsone.util.AccessSharedPreference;
import com.samsung.ha.led.appsone.util.ActivityInterface;
import com.samsung.ha.led.appsone.util.CustomLog;
import com.samsung.ha.led.samsung.database.LibrarySave;
import com.samsung.ha.led.samsung.database.Values;
import com.samsung.ha.led.samsung.viewcontrol.ControlTimer;

import java.util.ArrayList;

public class EditModeSleep_Activity extends Activity implements
		ActivityInterface, View.OnClickListener {
	final String TAG = "EditModeSleep_Activity";
	DialogSelectLighting_AddMode dialog;
	ImageButton btn_action_back;
	Button btn_action_cancel;
	Button btn_action_save;
	TextView text_action_title;
	EditText edit_mode_name;
	Button btn_add_lightings;
	LinearLayout linear_lightins;
	ScrollView scroll_layout;
	HorizontalScrollView horizontal_scroll;
	LightingLinearLayout lightingAreaLayout;
	AccessSharedPreference pm;
	ArrayList<DTOLighting> lightingAllItems;
	ViewPager viewPager;
	EditModeSleepPagerAdapter pAdapter;
	/**
	 * Starts at 0 and is replaced by the intent extra in getIntentValues.
	 */
	int duration_position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		getIntentValues();
		getXmlResources();
		initValues();
		setEventListener();
		updatePagerUI();
		modifyXmlResources();
	}

	@Override
	public void initView() {
		setContentView(R.layout.a_edit_mode_sleep_layout);
		pm = new AccessSharedPreference(getApplicationContext());
		lightingAllItems = new ArrayList<DTOLighting>();
	}

	public void getIntentValues() {
		// Falls back to 0 when the launching intent has no such extra.
		duration_position = getIntent().getIntExtra("duration_position", 0);
	}

	public void initValues() {
		// Replaces the empty list created in initView with the stored lightings.
		lightingAllItems = pm.loadLighting();
	}

	@Override
	public void getXmlResources() {
		btn_action_back = (ImageButton) findViewById(R.id.btn_action_back);
		text_action_title = (TextView) findViewById(R.id.text_action_title);
		btn_action_cancel = (Button) findViewById(R.id.btn_action_cancel);
		btn_action_save = (Button) findViewById(R.id.btn_action_save);
		edit_mode_name = (EditText) findViewById(R.id.edit_mode_name);
		btn_add_lightings = (Button) findViewById(R.id.btn_add_lightings);
		linear_lightins = (LinearLayout) findViewById(R.id.linear_lightins);
		scroll_layout = (ScrollView) findViewById(R.id.scroll_layout);
		horizontal_scroll = (HorizontalScrollView) findViewById(R.id.horizontal_scroll);
		// Built with the two-argument constructor, so this row is bound to no list of selected
		// items.
		lightingAreaLayout = new LightingLinearLayout(getApplicationContext(),
				R.layout.a_horizontal_cell_lighting);
		horizontal_scroll.addView(lightingAreaLayout);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
	}

	/**
	 * Creates a fresh adapter seeded with duration_position; the value saved later comes from this
	 * adapter's current position, not from the field.
	 */
	public void updatePagerUI() {
		pAdapter = new EditModeSleepPagerAdapter(getApplicationContext(),
				duration_position);
		viewPager.setAdapter(pAdapter);
	}

	@Override
	public void onBackPressed() {
		// super is not called; the screen closes through saveBG after the position is written.
		new saveBG().execute();
	}

	@Override
	public void modifyXmlResources() {
		text_action_title.setText(R.string.action_title_mode_edit);
		// Every stored lighting gets a cell, each added with 0 as the second argument; an empty
		// list leaves the row empty.
		for (int j = 0; j < lightingAllItems.size(); j++) {

			DTOLighting dto_l = lightingAllItems.get(j);

			lightingAreaLayout.addButtons(dto_l, 0);
		}
	}

	@Override
	public void setEventListener() {
		btn_add_lightings.setOnClickListener(this);
		btn_action_back.setOnClickListener(this);
		btn_action_cancel.setOnClickListener(this);
		btn_action_save.setOnClickListener(this);
	}

	public void pressedCancel() {
		finish();
	}

	/**
	 * Runs on the saveBG background thread. It re-reads the intent extra, stores and logs the
	 * pager's current duration position, and always returns true.
	 */
	public boolean pressedSave() {
		LibrarySave ls = new LibrarySave(getBaseContext());

		CustomLog.e("EditModeSleep_Activity", "pressedSave");
		duration_position = getIntent().getIntExtra("duration_position", 0);
		ControlTimer ct = new ControlTimer();
		// The value is read from the adapter on the background thread, while the user may still be
		// paging on the UI thread.
		ls.writetoInt(Values.SLEEP_DURATION_POSITION, pAdapter.getDurationPosition());
		CustomLog.e("EditModeSleep_Activity",
				"duration position : " + pAdapter.getDurationPosition());

		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_action_back:
			new saveBG().execute();
			break;
		case R.id.btn_action_cancel:
			pressedCancel();
			break;
		case R.id.btn_action_save:
			new saveBG().execute();
			break;

		// btn_add_lightings has this listener but no case, so its clicks land here and do nothing.
		default:
			break;
		}
	}

	/**
	 * pressedSave always returns true, so every run ends in finish on the UI thread; two quick
	 * taps start two tasks and write the value twice.
	 */
	class saveBG extends AsyncTask<Void, Void, Void> {
		boolean result = false;

		@Override
		protected Void doInBackground(Void... params) {
			result = pressedSave();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (this.result) {
				finish();
			}
		}
	}
}
