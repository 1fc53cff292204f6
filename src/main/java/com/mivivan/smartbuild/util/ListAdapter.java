/*
 * Fills the server-choice popup of LaunchServerActivity with ServerDataModel rows, each showing
 * its value with the tick hidden. Tapping a row marks the model as checked and briefly fades the
 * row in. It also writes the model's data into the activity's server address field and its value
 * into the friendly-name field, shows both labels and enables the save button. Finally it
 * dismisses the popup and asks the list to redraw. The context must be a LaunchServerActivity, or
 * the cast in the click handler throws ClassCastException.
 */
package com.mivivan.smartbuild.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.activities.LaunchServerActivity;
import com.mivivan.smartbuild.model.ServerDataModel;

import java.util.ArrayList;

public class ListAdapter extends BaseAdapter {
    Context mContext;
    ArrayList<ServerDataModel> mSpinnerList;
    private LayoutInflater inflater;
    ViewHolder holder;

    public ListAdapter(Context context, ArrayList<ServerDataModel> spinnerList) {
        mContext = context;
        this.mSpinnerList = spinnerList;
        this.inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mSpinnerList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position rather than the ServerDataModel.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View v, ViewGroup parent) {
        if (v == null) {
            v = inflater.inflate(R.layout.drop_down, null);
            holder = new ViewHolder();
            holder.title = v.findViewById(R.id.text1);
            holder.tick = v.findViewById(R.id.tick);
            holder.mn_layout = v.findViewById(R.id.mn_layout);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        holder.title.setText(mSpinnerList.get(i).getValue());
        // The tick is hidden on every bind, so the show_check flag set on click never appears in
        // these rows.
        holder.tick.setVisibility(View.GONE);
        // A final copy lets the click listener animate this row view.
        final View finalV = v;
        holder.mn_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSpinnerList.get(i).setShow_check(true);
                LaunchServerActivity activity = (LaunchServerActivity) mContext;
                // brief fade-in on the tapped row
                Animation anim = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
                // A 10 ms duration makes the fade an almost instant flash before the popup closes.
                anim.setDuration(10);
                finalV.startAnimation(anim);

                // The address field gets the model's data, while the friendly-name field below
                // gets its value, the same text the row displays.
                activity.dropServerAddress.setText(mSpinnerList.get(i).getData());
                activity.titleServerAddress.setVisibility(View.VISIBLE);
                activity.serverFriendlyName.setVisibility(View.VISIBLE);
                activity.serverFriendlyName.setText(mSpinnerList.get(i).getValue());
                activity.btnSaveUrl.setEnabled(true);
                activity.btnSaveUrl.setTextColor(Color.parseColor("#FFFFFF"));
                activity.popupServersList.dismiss();
                // Redraws the list after the model was marked checked; the popup has already been
                // dismissed at this point.
                notifyDataSetChanged();
            }
        });
        return v;
    }

    private class ViewHolder {
        ImageView tick;
        TextView title;
        LinearLayout mn_layout;
    }
}
