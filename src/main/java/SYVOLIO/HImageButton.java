/*
 * Image button whose background is loaded from an image file path, sized 77 by 71 dp with a 10 dp
 * left margin for a LinearLayout parent. While selected, it draws a 6 px outline in a color
 * resource. The full constructor stores the resource IDs and names that initView passes to
 * HManager, which derives the name later returned by getName. The AttributeSet constructors skip
 * initView, so that name stays empty.
 */
package SYVOLIO;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.samsung.ha.led.appsone.util.CustomLog;

public class HImageButton extends ImageButton {
    private Context ctx;
	/**
	 * Own selection flag that onDraw reads to decide whether to draw the outline.
	 */
	private boolean selected = false;
	private String filePath;
	private int common_button_line;
	String default1BGImageName;
	String default2BGImageName;
	int bulb_add_bed_room_normal;
	int bulb_add_living_room_normal;
	private String imageName = "";
	
	public HImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
        ctx = context;
	}

	public HImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        ctx = context;
	}
	
	public HImageButton(Context context, String filePath,
			int common_button_line, String default1BGImageName,
			String default2BGImageName, int bulb_add_bed_room_normal,
			int bulb_add_living_room_normal) {
		super(context);
        ctx = context;
        this.filePath = filePath;
        this.common_button_line = common_button_line;
        this.default1BGImageName =default1BGImageName;
        this.default2BGImageName =default2BGImageName;
        this.bulb_add_bed_room_normal =bulb_add_bed_room_normal;
        this.bulb_add_living_room_normal =bulb_add_living_room_normal;
        initView();
	}
	
    public void initView() {
    	// HManager is built from the stored fields, so they must be assigned before this call; it
    	// turns filePath into the name kept in imageName.
    	HManager hm = new HManager(ctx, bulb_add_bed_room_normal, bulb_add_living_room_normal, default1BGImageName, default2BGImageName);
    	imageName = hm.getImageNameFromUrl(filePath);
    	Resources r = ctx.getResources();
		// applyDimension converts dp to pixels using the display density, and the cast truncates:
		// at density 1.5, 77 dp gives 115.5, which becomes 115.
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 77, r.getDisplayMetrics());
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 71, r.getDisplayMetrics());
		int marginLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		params.setMargins(marginLeft, 0, 0, 0);
		// createFromPath returns null when the file cannot be decoded, leaving the button without
		// a background.
		this.setBackground(Drawable.createFromPath(filePath));
		this.setLayoutParams(params);
    }

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (selected) {
			Paint p = new Paint();
			// common_button_line is a color resource ID, not a color value. The stroke is centered
			// on the clip-bound edges, so only part of its width falls inside the view.
			p.setColor(ctx.getResources().getColor(common_button_line));
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(6);
			Rect r = canvas.getClipBounds();
			canvas.drawRect(r, p);
		}
	}
	
	@Override
	public void setSelected(boolean selected) {
		CustomLog.e("himagebutton", "setSelected");
		this.selected = selected;
		invalidate();
	}

	public boolean getSelected() {
		return selected;
	}
	
	/**
	 * Returns the name HManager derived in initView, or "" if initView never ran.
	 */
	public String getName() {
		return imageName;
	}

}
