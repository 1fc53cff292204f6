/*
 * Shows filter options as named rows with a checkbox and writes each tick straight into the
 * option's own selected flag. The caller then reads the choices back from the same list. Binding
 * sets the checkbox from that flag while the listener is detached, then attaches a listener for
 * the current item.
 */
package com.mivivan.smartbuild.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.model.CommonWpFilterData;

import java.util.ArrayList;

public class WPFilterAdapter extends RecyclerView.Adapter<WPFilterAdapter.ViewHolder> {

    private int focusedItem = 0;
    Context mContext;
    AppCompatActivity callingActivity;
    /**
     * Options shown and edited here. This is the list passed to the constructor, not a copy.
     */
    ArrayList<CommonWpFilterData> mFliterList;

    public WPFilterAdapter(Context mContext, ArrayList<CommonWpFilterData> mIssueFilterList) {
        this.mContext = mContext;
        this.mFliterList = mIssueFilterList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View itemView = inflater.inflate(R.layout.item_common_filter, parent, false);
        ViewHolder recyclerViewHolder = new ViewHolder(itemView);
        return recyclerViewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final CommonWpFilterData mFilterData = mFliterList.get(position);

        // Set selected state
        holder.itemView.setSelected(focusedItem == position);
        holder.getLayoutPosition();

        holder.name.setText(mFilterData.getName());
        // Detach the listener of a recycled row so it does not update the previous item
        holder.checkBoxPermission.setOnCheckedChangeListener(null);
        // Set while no listener is attached, so restoring the state does not write back into any
        // item.
        if (mFilterData.isSelected()) {
            holder.checkBoxPermission.setChecked(true);
        } else {
            holder.checkBoxPermission.setChecked(false);
        }

        holder.checkBoxPermission.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Records the new state on the option that was bound to this row when the listener
                // was attached.
                if (isChecked) {
                    mFilterData.setSelected(true);
                } else {
                    mFilterData.setSelected(false);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mFliterList != null ? mFliterList.size() : 0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        TextView name, role;
        CheckBox checkBoxPermission;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.title_assignee);
            checkBoxPermission = itemView.findViewById(R.id.checkbox_issue_assigned);
        }

        @Override
        public void onClick(View view) {


        }
    }

    /**
     * Empties the shared list in place, so the caller's list is cleared too. No redraw is
     * requested.
     */
    public void clearData() {
        this.mFliterList.clear();
    }

    /**
     * Returns the same list, with each option's selected flag as last ticked.
     */
    public ArrayList<CommonWpFilterData> getFilterData() {
        return mFliterList;
    }
}
