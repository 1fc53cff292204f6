/*
 * Holds the empty top header row that DocumentListAdapter draws for a blank Document.
 */
package com.mivivan.smartbuild.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class EmptyHeaderHolder extends RecyclerView.ViewHolder {
    public EmptyHeaderHolder(View itemView) {
        super(itemView);
    }
}
