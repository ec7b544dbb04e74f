/*
 * Supplies spinner rows for a list of temperature choices, pairing each title string with one of
 * three bulb drawables by the same position index. getView and getDropDownView both hand off to
 * getCustomView, which inflates one layout for the closed spinner and another for the open
 * drop-down list. Rows depend on the titles and inflater fields, which the constructors and
 * initView fill.
 */
package com.samsung.ha.led.appsone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.ha.led.R;

import java.util.List;

public class TemperatureArrayAdapter extends ArrayAdapter<String> {
    Context ctx;
    String [] titles;
    LayoutInflater inflater;
    int groupResourceId;
        /**
         * Row icons, indexed by the same position as titles, so titles[0] is shown with the first
         * drawable; there are three entries.
         */
        Integer[] image = new Integer[] {
                        R.drawable.bulb_dropdown_color_2700k,
                        R.drawable.bulb_dropdown_color_4500k,
                        R.drawable.bulb_dropdown_color_6500k
        };

    public TemperatureArrayAdapter(Context context, int resource) {
        super(context, resource);
    }

    public TemperatureArrayAdapter(Context context, int groupResourceId, int childResourceId) {
        super(context, groupResourceId, childResourceId);
        ctx = context;
        this.groupResourceId = groupResourceId;
        
        initView();
    }

    public TemperatureArrayAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        // Takes a snapshot of the list here; getCustomView reads titles, not the adapter's own
        // item list, so later list changes are not shown in the row text.
        titles = objects.toArray(new String[objects.size()]);
        ctx = context;
        initView();
    }

    public TemperatureArrayAdapter(Context context, int resource, String[] objects) {
        super(context, resource, objects);
        // Keeps a reference to the caller's array rather than a copy, so edits to it appear in
        // rows built later.
        titles = objects;
        ctx = context;
        initView();
    }

    public TemperatureArrayAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public TemperatureArrayAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    /**
     * inflater is set only here, and only the (context, group, child), List and String[]
     * constructors call this. getCustomView needs it.
     */
    public void initView() {
        inflater = ( LayoutInflater )ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public View getDropDownView( int position, View view, ViewGroup parent ) {
        return getCustomView( position, view, parent, true );
    }

    public View getView( int position, View view, ViewGroup parent ) {
        return getCustomView( position, view, parent, false );
    }

    /**
     * Inflates a fresh row on every call and does not reuse view1; dropDownFlag true picks the
     * list-item layout, false the selected-item layout. For example, position 1 shows titles[1]
     * beside image[1].
     */
    public View getCustomView( int position, View view1, ViewGroup parent, boolean dropDownFlag) {

        View row;
        if(dropDownFlag) {
            // With attachToRoot false, parent only supplies layout params; the spinner attaches
            // the returned row itself.
            row = inflater.inflate( R.layout.a_spinner_temperature_item, parent, false);
        }else {
            row = inflater.inflate( R.layout.a_spinner_selected_temperature_item, parent, false);
        }
        // get view data
        TextView label = (TextView) row.findViewById(R.id.spinnerTarget);
        // titles is filled only by the List and String[] constructors.
        label.setText( titles[position] );
        
        ImageView icon = (ImageView) row.findViewById(R.id.icon);
        icon.setImageResource(image[position]);
        
        return row;
    }
}
