/*
 * Lets the user pick a lighting entry for one bulb, or go to the add-lighting screen instead. init
 * loads both the lighting list and the bulb list from AccessSharedPreference; the lighting list
 * fills the rows and the bulb list is searched on a tap. A tap copies the chosen lighting's id
 * into the bulb whose id equals bulb_id and saves it through modifyBulbWithID. It then refreshes
 * the bulb screen through the static ActivityAddBulb.updateUI and closes. The add button instead
 * starts AddLighting_Activity with the bulb id as an extra.
 */
package com.samsung.ha.led.appsone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.activity.AddLighting_Activity;
import com.samsung.ha.led.appsone.adapter.LightingAdapter;
import com.samsung.ha.led.appsone.dto.DTOBulb;
import com.samsung.ha.led.appsone.dto.DTOLighting;
import com.samsung.ha.led.appsone.util.AccessSharedPreference;
import com.samsung.ha.led.samsung.activity.ActivityAddBulb;

import java.util.ArrayList;

public class DialogSelectLightingWithAddLighting  extends Dialog implements AdapterView.OnItemClickListener{
	AccessSharedPreference pm;
	
	ArrayList<DTOLighting> LightingItems;
	ArrayList<DTOBulb> bulbItems;
	private Context ctx;
	private LinearLayout rootView_Layout;
	private ListView list;
	/**
	 * The only constructor overwrites this before init runs.
	 */
	private int bulb_id = 100;
	private Button btn_add;
	private TextView text_dialog_title;
	private ActivityAddBulb mActivity;

	public DialogSelectLightingWithAddLighting(Context context, int _bulb_id) {
        super(context);
        this.ctx = context;
        this.bulb_id = _bulb_id;
        init();
    }

	public void init() {
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater layInf = (LayoutInflater) ctx.getSystemService("layout_inflater");
		pm = new AccessSharedPreference(ctx);
		LightingItems = pm.loadLighting();
		bulbItems = pm.loadBulb();
		
		rootView_Layout = (LinearLayout)layInf.inflate(R.layout.a_dialog_select_with_add, 	null);
		list = (ListView)rootView_Layout.findViewById(R.id.list);
		btn_add  = (Button)rootView_Layout.findViewById(R.id.btn_add);
		text_dialog_title = (TextView)rootView_Layout.findViewById(R.id.text_dialog_title);
		btn_add.setOnClickListener(btnListener);
		LightingAdapter adapter = new LightingAdapter(ctx, LightingItems);
		list.setAdapter(adapter);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		list.setOnItemClickListener(this);
		
		text_dialog_title.setText(R.string.common_select_lighting);
		
		
		setContentView(rootView_Layout, params);
		
		// 기본색 제거
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * The bulb id is passed under the "bulb_id" extra, and the dialog closes right after starting
	 * the new screen.
	 */
	View.OnClickListener btnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(ctx,AddLighting_Activity.class);
			i.putExtra("bulb_id", bulb_id);
			ctx.startActivity(i);
			dismiss();
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// The row position indexes LightingItems because the adapter was built on that same list.
		int lightingID = LightingItems.get(position).Lighting;
		
		// Linear search that stops at the first bulb with a matching id. If none matches, nothing
		// is saved, but the UI refresh and dismiss below still happen.
		for(int i=0;i<bulbItems.size();i++){
			DTOBulb dto = bulbItems.get(i);
			if(dto.Bulb == bulb_id){
				dto.BulbLighting = lightingID;
				pm.modifyBulbWithID(dto, bulb_id);
				break;
			}
		}
		new ActivityAddBulb();
		ActivityAddBulb.updateUI();
		dismiss();
	}
	
	
}
