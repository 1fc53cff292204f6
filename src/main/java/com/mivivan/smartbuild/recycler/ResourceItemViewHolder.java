/*
 * Caches the name, quantity and unit text views of one resource row, looked up once by id, which
 * ResourceItemsAdapter fills or clears on each bind.
 */
package com.mivivan.smartbuild.recycler;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;

class ResourceItemViewHolder extends RecyclerView.ViewHolder {

    TextView title;
    TextView quantity;
    TextView unit;


    public ResourceItemViewHolder(View itemView) {
        super(itemView);

        title = itemView.findViewById(R.id.title_resource);
        quantity = itemView.findViewById(R.id.resource_quantity);
        unit = itemView.findViewById(R.id.resource_unit);
    }
}
