/*
 * Shows tagged items in a RecyclerView, one row per item with its name, using a single layout and
 * the inner TaggedItemViewHolder. The adapter shares the caller's list by reference rather than
 * copying it, both in the constructor and in setData.
 */
package com.mivivan.smartbuild.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.model.TaggedItem;

import java.util.ArrayList;

public class TaggedItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    private ArrayList<TaggedItem> taggedItems;


    public TaggedItemListAdapter(Context context, ArrayList<TaggedItem> taggedItems) {

        this.context = context;
        this.taggedItems = taggedItems;


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View viewItem;


        viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recyler_tagged_item, parent, false);

        viewHolder = new TaggedItemViewHolder(viewItem);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder builds only TaggedItemViewHolder rows.
        final TaggedItemViewHolder itemViewHolder = (TaggedItemViewHolder) holder;
        itemViewHolder.name.setText(taggedItems.get(position).getName());

    }


    @Override
    public int getItemCount() {
        return taggedItems.size();
    }


    public void setData(ArrayList<TaggedItem> taggedItems) {
        // Replaces the list reference without signalling the RecyclerView, so the rows change only
        // on a later rebind.
        this.taggedItems = taggedItems;
    }


    /**
     * Inner class, so each holder keeps a reference to its adapter; it caches the name text and
     * icon image of one row.
     */
    class TaggedItemViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        ImageView iv_icon;

        public TaggedItemViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.tagged_item_name);
            iv_icon = itemView.findViewById(R.id.icon_component);

        }
    }
}
