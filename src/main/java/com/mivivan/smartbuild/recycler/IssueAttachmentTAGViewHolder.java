/*
 * Holds the title text and selection icon of one tag row; the adapter toggles the icon's
 * visibility and reads it back as the row's selected state.
 */
package com.mivivan.smartbuild.recycler;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;

class IssueAttachmentTAGViewHolder extends RecyclerView.ViewHolder {
    TextView title;
    ImageView selectedIcon;

    public IssueAttachmentTAGViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        selectedIcon = itemView.findViewById(R.id.iv_select);
    }
}
