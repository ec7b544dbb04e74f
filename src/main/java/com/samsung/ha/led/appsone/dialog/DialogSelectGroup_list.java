/*
 * Shows the saved groups in a plain list with no tap handling. It loads them itself from
 * AccessSharedPreference rather than taking them from a caller. Everything is built in init, which
 * the constructor calls, and the list is not reloaded afterwards, so groups saved while the dialog
 * is open do not appear. dipToPixels is a standalone static helper for converting
 * density-independent pixels with any context.
 */
package com.samsung.ha.led.appsone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.adapter.GroupAdapter;
import com.samsung.ha.led.appsone.dto.DTOGroup;
import com.samsung.ha.led.appsone.util.AccessSharedPreference;

import java.util.ArrayList;

public class DialogSelectGroup_list extends Dialog{
	public   ImageButton btn_ok;
	ArrayList<DTOGroup> items;
	public  Context ctx;
	public EditText edit_survey_title;
	public TextView text_contents;
	private ListView list;
	private LinearLayout rootView_Layout;

    public DialogSelectGroup_list(Context context) {
        super(context);
        ctx = context;
        init();
    }
    
	public void init() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater layInf = (LayoutInflater) this.ctx.getSystemService("layout_inflater");
		
		rootView_Layout = (LinearLayout)layInf.inflate(R.layout.a_dialog_select_group, 	null);
		list = (ListView)rootView_Layout.findViewById(R.id.list);
		AccessSharedPreference pm = new AccessSharedPreference(ctx);
		items = new ArrayList<>();
		// The adapter shows whatever list loadGroup returns.
		items = pm.loadGroup();
		
		GroupAdapter adapter = new GroupAdapter(ctx,items);
		list.setAdapter(adapter);
        
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);

		
		setContentView(rootView_Layout, params);
		
		// 기본색 제거
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * applyDimension multiplies by the display density, so 10 dp on a 2.0 density screen gives
	 * 20.0 px. The result is left as an unrounded float.
	 */
	public static float dipToPixels(Context context, float dipValue) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dipValue, metrics);
	}
}
