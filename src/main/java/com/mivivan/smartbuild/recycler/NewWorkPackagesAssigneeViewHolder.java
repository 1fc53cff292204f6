/*
 * Caches the name and role labels and the permission checkbox of one assignee row, so that
 * adapters in this package bind them without repeated view lookups.
 */
package com.mivivan.smartbuild.recycler;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;

class NewWorkPackagesAssigneeViewHolder extends RecyclerView.ViewHolder {
    TextView name;
    TextView role;
    CheckBox checkBoxPermission;

    public NewWorkPackagesAssigneeViewHolder(View itemview) {
        super(itemview);
        name = itemView.findViewById(R.id.title_assignee);
        role = itemView.findViewById(R.id.role_assignee);
        checkBoxPermission = itemView.findViewById(R.id.checkbox_issue_assigned);
    }

}
