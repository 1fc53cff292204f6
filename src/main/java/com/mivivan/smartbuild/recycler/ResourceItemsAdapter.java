/*
 * Lists resource items in a RecyclerView, one row per item showing its name, quantity and unit of
 * measure. The adapter keeps its own list: the constructor and setData copy the caller's items
 * into it, so later changes to the caller's list do not reach the rows.
 */
package com.mivivan.smartbuild.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.model.ResourceItem;

import java.util.ArrayList;

public class ResourceItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<ResourceItem> resourceItems;
    Context context;

    public ResourceItemsAdapter(Context context, ArrayList<ResourceItem> resourceItems) {

        this.context = context;
        // resourceItems is still null at this point, so setData creates the list.
        setData(resourceItems);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every row uses the same layout and holder, whatever the view type.
        View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recyler_material, parent, false);

        RecyclerView.ViewHolder viewHolder = new ResourceItemViewHolder(viewItem);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ResourceItemViewHolder) {
            final ResourceItemViewHolder itemViewHolder = (ResourceItemViewHolder) holder;

            // A null field clears that view, so a reused row does not keep the text it last showed
            // for that field.
            if (resourceItems.get(position).getName() != null) {
                itemViewHolder.title.setText(resourceItems.get(position).getName());
            } else {
                itemViewHolder.title.setText("");
            }

            if (resourceItems.get(position).getQuantity() != null) {
                // Quantity is shown through toString, with no number formatting.
                itemViewHolder.quantity.setText(resourceItems.get(position).getQuantity().toString());
            } else {
                itemViewHolder.quantity.setText("");
            }

            if (resourceItems.get(position).getUomName() != null) {
                itemViewHolder.unit.setText(resourceItems.get(position).getUomName());
            } else {
                itemViewHolder.unit.setText("");
            }


        } else if (holder instanceof EmptyHeaderHolderResourceItem) {
            ((EmptyHeaderHolderResourceItem) holder).itemView.findViewById(R.id.empty_holder_text).setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return resourceItems.size();
    }


    public void setData(ArrayList<ResourceItem> resourceItems) {

        // Reuses the existing list when there is one; the argument must not be null, since clone
        // is called on it.
        if (this.resourceItems != null) {
            this.resourceItems.clear();
        } else {
            this.resourceItems = new ArrayList<>();
        }

        // The shallow clone copies only references, so the items are shared with the caller while
        // the list itself is not; no change is signalled to the RecyclerView here.
        this.resourceItems.addAll(((ArrayList<ResourceItem>) resourceItems.clone()));

    }

}
