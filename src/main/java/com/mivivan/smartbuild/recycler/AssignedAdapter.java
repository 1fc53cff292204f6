/*
 * Lists assignee routing entries, one row each, filling in only the display name. The row at
 * position focusedItem is marked as selected.
 */
package com.mivivan.smartbuild.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.model.AssigneeRoutingObjects;
import com.mivivan.smartbuild.model.UserInfo;

import java.util.ArrayList;

/**
 * Adapter used to bind assignee routing data to recyclerview
 */
public class AssignedAdapter extends RecyclerView.Adapter<AssignedAdapter.ListViewRowHolderGround> {

    ArrayList<AssigneeRoutingObjects> mListRoutings;
    ArrayList<UserInfo> mUserList;
    Context mContext;
    /**
     * This starts at 0 and is not changed in this class, so the first row is the one shown as
     * selected.
     */
    private int focusedItem = 0;

    public class ListViewRowHolderGround extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView name;
        TextView role;
        CheckBox checkBoxPermission;

        public ListViewRowHolderGround(View view) {
            super(view);
            // Binding writes only the name, and this is the only view looked up here.
            this.name = view.findViewById(R.id.name);

        }

        @Override
        public void onClick(View v) {
        }
    }

    public AssignedAdapter(Context mContext, ArrayList<AssigneeRoutingObjects> mListRoutings,ArrayList<UserInfo> mUserList) {
        this.mContext = mContext;
        this.mListRoutings = mListRoutings;
        this.mUserList = mUserList;

    }

    @Override
    public ListViewRowHolderGround onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_wp_assignee, parent, false);

        ListViewRowHolderGround mh = new ListViewRowHolderGround(view);

        return mh;
    }

    @Override
    public void onBindViewHolder(final ListViewRowHolderGround holder, final int position) {
        final AssigneeRoutingObjects mData = mListRoutings.get(position);

        // This is set on every bind so that a recycled view drops any highlight from its previous
        // position.
        holder.itemView.setSelected(focusedItem == position);

        holder.getLayoutPosition();

        holder.name.setText(mData.getDisplay_name());

    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return (null != mListRoutings ? mListRoutings.size() : 0);
    }

    /**
     * Replaces the list without a change notification, so callers must refresh the adapter
     * themselves.
     */
    public void setDataset(ArrayList<AssigneeRoutingObjects> mGrounds) {
        this.mListRoutings = mGrounds;
    }

    /**
     * Clears the held list in place, which also empties the list the caller passed in. No
     * notification is sent.
     */
    public void clearData() {
        mListRoutings.clear();
    }

}
