/*
 * Shows an issue's current assignees as a read-only list, one row per IssueRoutingObject, with its
 * display name and a "primary" label shown only for the primary assignee. setdata swaps the
 * backing list; the caller refreshes the view afterwards.
 */
package com.mivivan.smartbuild.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.model.IssueRoutingObject;
import com.mivivan.smartbuild.model.UserInfo;

import java.util.ArrayList;

public class NIssueAssignedAdapter extends RecyclerView.Adapter<NIssueAssignedAdapter.ListViewRowHolderNIssueAssigned> {

    Context mContext;
    ArrayList<IssueRoutingObject> mListAssignees;
    String mType;
    ArrayList<UserInfo> mListUser;
    /**
     * Never changed in this class, so only row 0 is drawn selected.
     */
    private int focusedItem = 0;


    public NIssueAssignedAdapter(Context context, ArrayList<IssueRoutingObject> mListAssignees, String type, ArrayList<UserInfo> mListUser) {

        this.mContext = context;
        this.mListAssignees = mListAssignees;
        this.mType = type;
        this.mListUser = mListUser;
    }


    @Override
    public ListViewRowHolderNIssueAssigned onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nissue_assignee, parent, false);
        ListViewRowHolderNIssueAssigned holder = new ListViewRowHolderNIssueAssigned(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ListViewRowHolderNIssueAssigned holder, int position) {
        IssueRoutingObject myItem = mListAssignees.get(position);
        holder.itemView.setSelected(focusedItem == position);
        holder.getLayoutPosition();
        holder.name.setText(myItem.getDisplay_name());
    // Both visibility branches are set on every bind because recycled rows may still hold the
    // previous row's label state.
    if(myItem.getIs_primary()){
        holder.lblPrimary.setVisibility(View.VISIBLE);
    }else {
        holder.lblPrimary.setVisibility(View.GONE);
    }
    }

    @Override
    public int getItemCount() {
        // A null assignee list shows as an empty list instead of failing.
        return (mListAssignees != null ? mListAssignees.size() : 0);
    }

    /**
     * Keeps the given reference without notifying the RecyclerView.
     */
    public void setdata(ArrayList<IssueRoutingObject> list) {
        this.mListAssignees = list;
    }

    public class ListViewRowHolderNIssueAssigned extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView name;
        TextView lblPrimary;

        public ListViewRowHolderNIssueAssigned(View itemView) {
            super(itemView);
            this.name = itemView.findViewById(R.id.name);
            this.lblPrimary = itemView.findViewById(R.id.lbl_primary);
        }


        @Override
        public void onClick(View view) {

        }
    }
}
