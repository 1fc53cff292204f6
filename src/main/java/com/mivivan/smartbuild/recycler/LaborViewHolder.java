/*
 * Holds the title and quantity text views of one labour row, looked up by id once so
 * LaborListAdapter can set them on every bind.
 */
package com.mivivan.smartbuild.recycler;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;

class LaborViewHolder extends RecyclerView.ViewHolder {
    TextView title, quantity;

    public LaborViewHolder(View view) {
        super(view);
        title = view.findViewById(R.id.title_labor_type);
        quantity = view.findViewById(R.id.quantity_for_labor);
    }

}
