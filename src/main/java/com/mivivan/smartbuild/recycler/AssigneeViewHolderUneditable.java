package com.mivivan.smartbuild.recycler;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;

/**
 * Caches the assignee title, response icon and selection image of a row so binding avoids repeated
 * view lookups.
 */
class AssigneeViewHolderUneditable extends RecyclerView.ViewHolder{

    TextView name;
    ImageView ivhasPermission;
    ImageView ivselected;

    public AssigneeViewHolderUneditable(View itemView) {
        super(itemView);
        this.name = itemView.findViewById(R.id.title_assignee);
        this.ivselected = itemView.findViewById(R.id.img_selected);
        this.ivhasPermission = itemView.findViewById(R.id.img_has_permission);
    }

}
