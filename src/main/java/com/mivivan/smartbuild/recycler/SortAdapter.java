/*
 * Shows sort options as rows of label text, marking with a check image the option whose index
 * equals the shared DocumentFilterFragment.SORTING_ORDER.
 */
package com.mivivan.smartbuild.recycler;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.fragments.DocumentFilterFragment;

public class SortAdapter extends ArrayAdapter<String> {
    int layoutResourceId;
    Context mContext;
    String[] data = null;

    public SortAdapter(Context context, int textViewResourceId, String[] objects) {
        super(context, textViewResourceId, objects);

        this.layoutResourceId = textViewResourceId;
        this.mContext = context;
        this.data = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as is; a new one is inflated through the Activity's
            // inflater, so the context must be an Activity or the cast fails.
            convertView = ((Activity) mContext).getLayoutInflater().inflate(layoutResourceId, parent, false);
        }

        String item = data[position];
        TextView lblListItem = convertView.findViewById(R.id.lblListItem);
        ImageView imgSelected = convertView.findViewById(R.id.img_selected);

        // Set values
        lblListItem.setText(item);

        // The mark follows a static field read on every call, so after that field changes the rows
        // show the new choice only once they are redrawn.
        if (position == DocumentFilterFragment.SORTING_ORDER) {
            imgSelected.setVisibility(View.VISIBLE);
        } else {
            imgSelected.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
