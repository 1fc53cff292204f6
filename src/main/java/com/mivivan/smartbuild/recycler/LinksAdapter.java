/*
 * Lists hyperlinks with name, description, creation date and creator, and opens a tapped link in
 * WebViewActivity. Each bind fills the row from links at that position and attaches a click
 * listener that starts the activity with the link's url and name as the "uri" and "title" extras.
 * The calling activity also serves as the context used to start it and to read string resources.
 */
package com.mivivan.smartbuild.recycler;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.activities.WebViewActivity;
import com.mivivan.smartbuild.model.HyperLink;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.util.ArrayList;

public class LinksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<HyperLink> links;
    AppCompatActivity callingActivity;
    Context context;

    public LinksAdapter(AppCompatActivity callingActivity, ArrayList<HyperLink> links) {
        this.callingActivity = callingActivity;
        this.links = links;
        // context is the same activity object, so startActivity runs from an activity context.
        context = callingActivity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_links, parent, false);
        return new LinksViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LinksViewHolder viewHolder = (LinksViewHolder) holder;
        final HyperLink link = links.get(position);
        // Each field shows the link's value, or is cleared when the link does not supply it.
        if (link.getName() != null)
            viewHolder.name.setText(link.getName());
        else
            viewHolder.name.setText("");
        if (link.getDescription() != null)
            viewHolder.description.setText(link.getDescription());
        else
            viewHolder.description.setText("");
        // The date is formatted by UtilityFunctions.convertDateAsAppStandard and prefixed with the
        // created_on string and " : ".
        if (link.getCreatedDate() != null)
            viewHolder.creationDate.setText(callingActivity.getResources().getString(R.string.created_on) + " : " + UtilityFunctions.convertDateAsAppStandard(link.getCreatedDate()));
        else
            viewHolder.creationDate.setText("");

        // LinksViewHolder hides createdBy when it is created and nothing here makes it visible, so
        // this text stays out of view.
        if (link.getCreatedBy() != null)
            viewHolder.createdBy.setText(callingActivity.getResources().getString(R.string.created_by) + " : " + link.getCreatedBy());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(LinksAdapter.this.context, WebViewActivity.class);
                intent.putExtra("uri", link.getUrl());
                intent.putExtra("title", link.getName());
                LinksAdapter.this.context.startActivity(intent);
            }
        });

    }


    @Override
    public int getItemCount() {
        return links.size();
    }

    /**
     * Swaps the list without notifying the RecyclerView; callers must notify for it to take
     * effect.
     */
    public void setData(ArrayList<HyperLink> links) {
        this.links = links;
    }

}
