/*
 * Looks up the name, role and checkbox views by the same ids that IssueAssigneeRowViewHolder uses,
 * so it fits any layout that provides title_assignee, role_assignee and checkbox_issue_assigned.
 */
package com.mivivan.smartbuild.recycler;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;

class IssueAssigneeViewHolder extends RecyclerView.ViewHolder {

    TextView name;
    TextView role;
    CheckBox checkBoxPermission;

    public IssueAssigneeViewHolder(View itemView) {
        super(itemView);
        name = itemView.findViewById(R.id.title_assignee);
        role = itemView.findViewById(R.id.role_assignee);
        checkBoxPermission = itemView.findViewById(R.id.checkbox_issue_assigned);
    }
}
