package com.mivivan.smartbuild.recycler;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;

/**
 * Holds the title, icon and selection checkbox from the item_recyler_folder row layout, so
 * FolderDocumentListAdapter can bind folders and documents without repeated view lookups.
 */
class FolderDocumentViewHolder extends RecyclerView.ViewHolder {
    TextView title;
    ImageView icon;
    CheckBox checkBox_selection;

    public FolderDocumentViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title_document);
        icon = itemView.findViewById(R.id.iv_folder_icon);
        checkBox_selection=itemView.findViewById(R.id.checkbox_select);
    }
}
