/*
 * Lists HyperLink items. Each row shows a name, a description only when one is present, and a
 * delete button only when the view type string equals "create", ignoring case. Tapping a row
 * starts WebViewActivity with the link's url and name as the "uri" and "title" extras. Tapping
 * delete removes the item from the list given to the adapter, because the adapter holds that same
 * list and not a copy. It then asks the host HyperLinkListActivity to update its no-data state.
 */
package com.mivivan.smartbuild.recycler;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.activities.HyperLinkListActivity;
import com.mivivan.smartbuild.activities.WebViewActivity;
import com.mivivan.smartbuild.model.HyperLink;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.util.ArrayList;

public class HyperlinkAdapter extends RecyclerView.Adapter<HyperlinkAdapter.HyperLinkViewRowHolder> {


    Context mContext;
    ArrayList<HyperLink> mListLinks;
    private int focusedItem = 0;
    /**
     * Compared with "create" on each bind, so it must not be null.
     */
    String mViewType;

    public HyperlinkAdapter(Context context, ArrayList<HyperLink> hyperLinkList,String viewType) {
        mContext = context;
        mListLinks = hyperLinkList;
        mViewType=viewType;
    }

    @Override
    public HyperLinkViewRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hyperlink, parent, false);
        HyperLinkViewRowHolder mh = new HyperLinkViewRowHolder(v);
        return mh;
    }

    @Override
    public int getItemCount() {
        return (mListLinks != null ? mListLinks.size() : 0);
    }

    /**
     * Swaps the list without notifying; the caller must refresh the view.
     */
    public void setdata(ArrayList<HyperLink> mlistLinks) {
        mListLinks = mlistLinks;
    }

    @Override
    public void onBindViewHolder(@NonNull HyperLinkViewRowHolder holder, final int position) {

        final HyperLink myItem = mListLinks.get(position);
        // focusedItem is never changed in this class, so only the row at position 0 is drawn
        // selected.
        holder.itemView.setSelected(focusedItem == position);
        int iPosition = holder.getLayoutPosition();
        holder.name=UtilityFunctions.setTextViewValue(holder.name,myItem.getName());

        // A null or empty description hides the view, so a recycled row does not keep the previous
        // item's text.
        if(myItem.getDescription()!=null && !myItem.getDescription().equalsIgnoreCase("")){
            holder.description.setVisibility(View.VISIBLE);
            holder.description=UtilityFunctions.setTextViewValue(holder.description,myItem.getDescription());
        }else {
            holder.description.setVisibility(View.GONE);
        }

            if(mViewType.equalsIgnoreCase("create")){
                holder.delete.setVisibility(View.VISIBLE);
            }else {
                holder.delete.setVisibility(View.GONE);
            }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext, WebViewActivity.class);
                intent.putExtra("uri",myItem.getUrl());
                intent.putExtra("title",myItem.getName());
                mContext.startActivity(intent);
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the entry at the position captured when this row was bound. Redrawing
                // every row gives each one a fresh position. mContext must be a
                // HyperLinkListActivity for the cast below.
                mListLinks.remove(position);
                notifyDataSetChanged();
                ((HyperLinkListActivity) mContext).setNoData();
            }
        });
    }

    public class HyperLinkViewRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView name;
        TextView description;
       ImageView delete;


        public HyperLinkViewRowHolder(View v) {
            super(v);

            name = v.findViewById(R.id.name);
            description=v.findViewById(R.id.lbl_description) ;
            delete=v.findViewById(R.id.delete) ;

        }

        @Override
        public void onClick(View view) {

        }
    }
}
