/*
 * Holds the title and description views of one work group row, found by id once when the row is
 * created so later binds can reuse them.
 */
package com.mivivan.smartbuild.recycler;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;

class WorkGroupViewHolder extends RecyclerView.ViewHolder {
    TextView   quantity;
    TextView title, description;
    public WorkGroupViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title_work_group);
        description = itemView.findViewById(R.id.desc_work_group);
    }
}
