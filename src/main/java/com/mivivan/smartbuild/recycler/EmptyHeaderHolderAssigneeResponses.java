/*
 * Wraps a row view and adds no fields, so binding works on itemView directly.
 */
package com.mivivan.smartbuild.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class EmptyHeaderHolderAssigneeResponses extends RecyclerView.ViewHolder {
    public EmptyHeaderHolderAssigneeResponses(View itemView) {
        super(itemView);
    }
}
