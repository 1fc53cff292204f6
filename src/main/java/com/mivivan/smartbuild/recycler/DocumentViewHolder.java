/*
 * Holds the three text views of a document row, so DocumentListAdapter can bind name,
 * classification and description without searching the layout on each bind.
 */
package com.mivivan.smartbuild.recycler;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;

/**
 * Views of one document row (item_recyler_document): name, classification and description.
 */
class DocumentViewHolder extends RecyclerView.ViewHolder {
    TextView title;
    TextView type;
    TextView description;

    public DocumentViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title_document);
        type = itemView.findViewById(R.id.document_type);
        // DocumentListAdapter hides this view when a document has no description.
        description = itemView.findViewById(R.id.document_desc);
    }
}
