/*
 * Keeps the single label view of an issue-type row so binding can set its text without looking it
 * up again.
 */
package com.mivivan.smartbuild.activities;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;

class AddItemViewHolder extends RecyclerView.ViewHolder {
    TextView name;

    public AddItemViewHolder(View view) {
        super(view);
        name = view.findViewById(R.id.item_name);
    }
}
