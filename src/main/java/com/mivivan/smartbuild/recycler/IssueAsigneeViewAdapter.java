/*
 * Shows read-only assignee rows. The row count comes from the routing list, while each row's name
 * is taken from the user list at the same index. The two lists are therefore paired by position,
 * and the user list must be at least as long as the routing list. Each row hides the role and
 * checkbox and disables the checkbox, so only the name is visible.
 */
package com.mivivan.smartbuild.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.model.IssueRoutingObject;
import com.mivivan.smartbuild.model.UserInfo;

import java.util.ArrayList;

public class IssueAsigneeViewAdapter extends RecyclerView.Adapter<IssueAsigneeViewAdapter.ListViewRowHolderAsignee> {

    private Context mContext;
    private ArrayList<IssueRoutingObject> mListissueAssignees;
    private ArrayList<UserInfo> mListUser;
    private int focusedItem = 0;

    public IssueAsigneeViewAdapter(Context context, ArrayList<IssueRoutingObject> listissueAssignees, ArrayList<UserInfo> listUser) {
        mContext = context;
        mListissueAssignees = listissueAssignees;
        mListUser = listUser;
    }

    @Override
    public ListViewRowHolderAsignee onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recyler_issue_assignee, parent, false);
        ListViewRowHolderAsignee mh = new ListViewRowHolderAsignee(v);
        return mh;
    }

    @Override
    public void onBindViewHolder(@NonNull ListViewRowHolderAsignee holder, final int position) {

        final IssueRoutingObject myItem = mListissueAssignees.get(position);
        // Index pairing: routing entry i and user i are read together, and a shorter user list
        // throws IndexOutOfBoundsException here.
        final UserInfo userInfoItem = mListUser.get(position);
        holder.itemView.setSelected(focusedItem == position);
        int iPosition = holder.getLayoutPosition();

        // Both views are hidden on every bind, so no recycled row shows them.
        holder.checkbox_issue_assigned.setVisibility(View.GONE);
        holder.role_assignee.setVisibility(View.GONE);

        holder.checkbox_issue_assigned.setEnabled(false);
        holder.title_assignee.setText(userInfoItem.getName());
    }

    @Override
    public int getItemCount() {
        // A null routing list yields no rows, even if the user list is not empty.
        return (mListissueAssignees != null ? mListissueAssignees.size() : 0);
    }

    public class ListViewRowHolderAsignee extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title_assignee;
        TextView role_assignee;
        CheckBox checkbox_issue_assigned;

        public ListViewRowHolderAsignee(View v) {
            super(v);

            title_assignee = v.findViewById(R.id.title_assignee);
            role_assignee = v.findViewById(R.id.role_assignee);
            checkbox_issue_assigned = v.findViewById(R.id.checkbox_issue_assigned);
        }

        @Override
        public void onClick(View view) {

        }
    }

}
