/*
 * Shows one lighting entry as an icon button above its name. It inflates a given layout and fills
 * views, located by SharedData IDs, from the DTOLighting passed in. It also carries a byte CTT
 * value that callers set and read; this view never displays it.
 */
package SYVOLIO;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.ha.led.appsone.dto.DTOLighting;
import com.samsung.ha.led.appsone.util.SharedData;

public class HLightingIconView extends LinearLayout {
	Context ctx;
	LayoutInflater inflater;
	View mainView;
	public Button btn_icon;
	public TextView text_name;
	/**
	 * Holds 0 until setCttValue is called.
	 */
	byte cttValeu = 0;
	DTOLighting item;
	int layoutResourceID;

	/**
	 * layoutResourceID and item must be assigned before init, which reads both to inflate and fill
	 * the views.
	 */
	public HLightingIconView(Context context, int layout_res_id,
			DTOLighting lightinginfo) {
		super(context);
		ctx = context;
		layoutResourceID = layout_res_id;
		item = lightinginfo;
		init();
	}

	public HLightingIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		init();
	}

	public HLightingIconView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ctx = context;
		init();
	}

	public DTOLighting getItem() {
		return item;
	}

	public void init() {
		inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mainView = inflater.inflate(layoutResourceID, null);
		btn_icon = (Button) mainView.findViewById(SharedData.getBtnIconIDS());
		text_name = (TextView) mainView.findViewById(SharedData.getTextNameIDS());
		text_name.setText(item.LightingName);
		// The icon background is a drawable resource that SharedData picks from the item's image
		// type.
		btn_icon.setBackgroundResource(SharedData
				.getLightingImage(item.LightingImageType));
		addView(mainView);
	}

	public void setCttValue(byte ctt) {
		cttValeu = ctt;
	}

	public byte getCttValue() {
		return cttValeu;
	}
}
