/*
 * Shows one contact as a row reading "name (number)" with a delete button. The row is built by
 * inflating a layout resource whose view IDs come from SharedData. Tapping the button hands the
 * row back to the owning OptionIncomingCall_Activity through pressedDelBtn.
 */
package SYVOLIO;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.ha.led.appsone.activity.OptionIncomingCall_Activity;
import com.samsung.ha.led.appsone.util.CustomLog;
import com.samsung.ha.led.appsone.util.SharedData;

public class ContactsItemLayout extends LinearLayout implements View.OnClickListener {
	final String TAG = "ContactsItemLayout";

	View itemView;
	Context ctx;
	LayoutInflater inflater;
	int layoutResourceID;
	TextView text_name_num;
	public String name = "";
	public String num = "";
	ImageButton btn_del;

	OptionIncomingCall_Activity mActivity;

	/**
	 * The fields must be assigned before initView runs, because it reads the layout ID, name and
	 * number to build the row.
	 */
	public ContactsItemLayout(Context context, int layout_res_ID_,
			String name_, String num_, OptionIncomingCall_Activity activity) {
		super(context);
		this.ctx = context;
		this.layoutResourceID = layout_res_ID_;
		this.name = name_;
		this.num = num_;
		this.mActivity = activity;
		initView();
	}

	public ContactsItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.ctx = context;
		initView();
	}

	public ContactsItemLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.ctx = context;
		initView();
	}
	
	public void initView() {
		inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null root drops the layout params declared on the inflated root, so
		// addView later applies this LinearLayout's default params.
		View itemView = inflater.inflate(layoutResourceID, null);
		text_name_num = (TextView) itemView.findViewById(SharedData.getContactsCellTextIDS());
		// For name "Ann" and num "123" the label reads "Ann (123)"; the empty defaults give " ()".
		String temp = name+" ("+num+")";
		CustomLog.e("", "temp : " + temp);
		text_name_num.setText(temp);
		btn_del = (ImageButton) itemView.findViewById(SharedData.getContactsCellBtnIDS());
		btn_del.setOnClickListener(this);
		addView(itemView);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == SharedData.getContactsCellBtnIDS()) {
			// Passes the row itself rather than the button, so the activity receives the row with
			// its public name and num.
			mActivity.pressedDelBtn(this);
		}
	}
}
