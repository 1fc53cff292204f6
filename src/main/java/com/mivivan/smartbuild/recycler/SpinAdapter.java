/*
 * Feeds a spinner from a list of OptionItem values, drawing each entry as a TextView built in code
 * from the item's toString text. The closed spinner uses a configurable label color at 16sp; the
 * open list uses 18sp with padding and grays the entry at the stored selected index.
 */
package com.mivivan.smartbuild.recycler;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivivan.smartbuild.model.OptionItem;

import java.util.List;

public class SpinAdapter extends ArrayAdapter {

    private Context context;
    private List<OptionItem> values;
    private int mSelectedIndex;
    /**
     * Hex color string parsed by Color.parseColor on each getView; setLabelColor must pass a form
     * it accepts, such as "#RRGGBB", or drawing throws.
     */
    private String textColor="#111111";

    public SpinAdapter(Context context, int textViewResourceId, List<OptionItem> values) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;
        mSelectedIndex = 0;
    }

    public int getCount(){
        if(values!=null){
            return values.size();
        }else {
            return 0;
        }
    }

    public void setLabelColor(String color){
        textColor=color;
    }

    /**
     * With no list, returns a new OptionItem built from two empty strings instead of throwing.
     */
    public OptionItem getItem(int position){
        if(values!=null){
            return values.get(position);
        }else {
            return new OptionItem("","");
        }
    }

    public long getItemId(int position){
        return position;
    }

    /**
     * Only changes which entry the dropdown grays; nothing here updates it when the user picks an
     * entry.
     */
    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new TextView is made on each call and convertView is ignored.
        TextView label = new TextView(context);
        label.setTextColor(Color.parseColor(textColor));
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        label.setText(values.toArray(new OptionItem[values.size()])[position].toString());
        return label;
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView label = new TextView(context);
        label.setTextColor(Color.BLACK);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP,18); // set text size
        // setPadding takes pixels, so this padding is not scaled by screen density.
        label.setPadding(24,12,0,12);  //L-T-R-B
        label.setText(values.toArray(new OptionItem[values.size()])[position].toString());

        if (position == mSelectedIndex) {
            label.setTextColor(Color.GRAY);
        } else {
            label.setTextColor(Color.BLACK);
        }

        return label;
    }
}
