/*
 * Shows labour entries as rows of name and quantity with unit, with position 0 given to an empty
 * header instead of a row. getItemViewType picks type 1 for position 0 and 0 otherwise,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills each holder after
 * checking its class.
 */
package com.mivivan.smartbuild.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.model.Labour;

import java.util.ArrayList;

public class LaborListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Labour> labours;
    Context context;

    public LaborListAdapter(Context context, ArrayList<Labour> labours) {
        this.context = context;
        this.labours = labours;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // getItemViewType returns only 0 or 1, so the default branch is not reached.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recyler_labor, parent, false);
                return new LaborViewHolder(view);
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recyler_empty_top_20dp, parent, false);
                return new EmptyHeaderHolderLabor(view);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Row text is the quantity, two spaces, then the unit, e.g. 12 and hrs give "12  hrs";
        // index 0 is the header slot, so labours.get(0) is never bound as a row.
        if (holder instanceof LaborViewHolder) {
            ((LaborViewHolder) holder).title.setText(labours.get(position).getName());
            ((LaborViewHolder) holder).quantity.setText(
                    labours.get(position).getQuantity().toString().concat("  "+
                            labours.get(position).getUom()));
        } else if (holder instanceof EmptyHeaderHolderLabor) {
            // Hides the header layout's text so the header shows no text.
            holder.itemView.findViewById(R.id.empty_holder_text).setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        return labours.size();
    }

    /**
     * Swaps the list without notifying the RecyclerView; the caller must call a notify method for
     * the new list to show.
     */
    public void setData(ArrayList<Labour> labours) {
        this.labours = labours;
    }

    // The first position shows an empty header instead of a labour row
    @Override
    public int getItemViewType(int position) {
        if (position <= 0) {
            return 1;
        } else {
            return 0;
        }
    }

}
