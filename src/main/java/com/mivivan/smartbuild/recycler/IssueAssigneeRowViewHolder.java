/*
 * Holds the name, role and checkbox views of the assignee row layout. IssueAssigneeListAdapter
 * writes user names, roles and highlight colors into these views and keeps the checkbox hidden.
 */
package com.mivivan.smartbuild.recycler;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;

class IssueAssigneeRowViewHolder extends RecyclerView.ViewHolder {
    TextView name;
    TextView role;
    CheckBox checkBoxPermission;

    public IssueAssigneeRowViewHolder(View itemView) {
        super(itemView);
        name = itemView.findViewById(R.id.title_assignee);
        role = itemView.findViewById(R.id.role_assignee);
        checkBoxPermission = itemView.findViewById(R.id.checkbox_issue_assigned);
    }
}
