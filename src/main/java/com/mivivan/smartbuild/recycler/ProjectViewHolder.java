/*
 * Caches the title text and check image of one project row, so ProjectListAdapter can set the name
 * and show or hide the check without repeated lookups.
 */
package com.mivivan.smartbuild.recycler;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;

class ProjectViewHolder extends RecyclerView.ViewHolder {

    TextView title;
    ImageView imgSelected;

    public ProjectViewHolder(View itemView) {
        super(itemView);

        title = itemView.findViewById(R.id.title_project);
        imgSelected = itemView.findViewById(R.id.img_selected);
    }
}
