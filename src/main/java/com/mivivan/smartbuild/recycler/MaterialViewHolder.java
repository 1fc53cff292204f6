/*
 * Holds the title and spec text views of a material row, looked up by id once when the holder is
 * created.
 */
package com.mivivan.smartbuild.recycler;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;

class MaterialViewHolder extends RecyclerView.ViewHolder {
    TextView title, spec;

    public MaterialViewHolder(View view) {
        super(view);
        title = view.findViewById(R.id.title_resource);
        spec = view.findViewById(R.id.resource_quantity);
    }

}
