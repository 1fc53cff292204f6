/*
 * Holds the four text views of a hyperlink row, looked up by id once per holder.
 */
package com.mivivan.smartbuild.recycler;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;

class LinksViewHolder extends RecyclerView.ViewHolder {
    TextView name, description, creationDate, createdBy;

    public LinksViewHolder(View view) {
        super(view);
        name = view.findViewById(R.id.title_hyperlink);
        description = view.findViewById(R.id.desc_hyperlink);
        creationDate = view.findViewById(R.id.link_created_date);
        createdBy = view.findViewById(R.id.link_created_by);
        // The creator line starts hidden; LinksAdapter sets its text but never makes it visible.
        createdBy.setVisibility(View.GONE);
    }

}
