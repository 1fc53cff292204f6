/*
 * Shows materials as rows of name and quantity with unit, using view type 1 for an empty header at
 * position 0 and type 0 for every other position. Rows bind through ResourceItemViewHolder and the
 * header through EmptyHeaderHolderResourceItem, told apart by instanceof at bind time.
 */
package com.mivivan.smartbuild.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.model.Material;

import java.util.ArrayList;

public class MaterialListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Material> materials;
    Context context;

    public MaterialListAdapter(Context context, ArrayList<Material> materials) {
        this.context = context;
        this.materials = materials;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // getItemViewType returns only 0 or 1, so the default branch is not reached.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recyler_material, parent, false);
                return new ResourceItemViewHolder(view);
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recyler_empty_top_20dp, parent, false);
                return new EmptyHeaderHolderResourceItem(view);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Quantity text joins the quantity, two spaces and the unit, e.g. 5 and bags give "5
        // bags"; index 0 is the header slot, so materials.get(0) is never shown.
        if (holder instanceof ResourceItemViewHolder) {
            ((ResourceItemViewHolder) holder).title.setText(materials.get(position).getName());
            ((ResourceItemViewHolder) holder).quantity.setText(
                    materials.get(position).getQuantity().toString().concat("  "+
                            materials.get(position).getUom()));
        } else if (holder instanceof EmptyHeaderHolderResourceItem) {
            // Hides the header layout's text so the header shows no text.
            holder.itemView.findViewById(R.id.empty_holder_text).setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        return materials.size();
    }

    /**
     * Does not notify; callers must call a notify method after swapping the list.
     */
    public void setData(ArrayList<Material> materials) {
        this.materials = materials;
    }

    // The first position shows an empty header instead of a material row
    @Override
    public int getItemViewType(int position) {
        if (position <= 0) {
            return 1;
        } else {
            return 0;
        }
    }

}
