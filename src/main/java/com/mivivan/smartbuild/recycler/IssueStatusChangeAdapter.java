/*
 * Lists issue statuses, each with a checkbox image, and lets the user pick one by tapping its row.
 * A tap changes the selected flags on the IssueStatusChange objects in the list passed in, then
 * redraws every row. The checkbox images then follow the flags on the next bind. The choice is
 * kept in that list, not in the adapter, so it can be read back from the list.
 */
package com.mivivan.smartbuild.recycler;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.model.IssueStatusChange;

import java.util.ArrayList;


public class IssueStatusChangeAdapter extends RecyclerView.Adapter<IssueStatusChangeAdapter.ListViewRowHolderStatusChange> {
    Context mContext;
    ArrayList<IssueStatusChange> mListStatus;


    public IssueStatusChangeAdapter(Context mContext, ArrayList<IssueStatusChange> mListStatus) {
        this.mContext = mContext;
        this.mListStatus = mListStatus;
    }

    @Override
    public ListViewRowHolderStatusChange onCreateViewHolder(final ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())

                .inflate(R.layout.item_recycler_status_change, parent, false);


        return new ListViewRowHolderStatusChange(view);
    }

    @Override
    public void onBindViewHolder(final ListViewRowHolderStatusChange holder, final int position) {

        final IssueStatusChange mStatusData = this.mListStatus.get(position);

        holder.getLayoutPosition();

        holder.status_name.setText(mStatusData.getName());

        // The checkbox drawable is found by name at run time through getIdentifier, so both
        // drawables must exist under these names in the app package.
        String uri = mStatusData.isSelected() ? "@drawable/checked_checkbox" : "@drawable/unchecked_checkbox";

        int imageResource = mContext.getResources().getIdentifier(uri, null, mContext.getPackageName());

        Drawable res = mContext.getResources().getDrawable(imageResource);

        holder.section.setImageDrawable(res);

        holder.status_holder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Single selection: select the tapped status, deselect all others
                for(IssueStatusChange filterData: mListStatus ) {

                    // Rows are matched by id compared without case, so any entry sharing the
                    // tapped id is selected too. Both branches set true, so tapping a row that is
                    // already selected keeps it selected rather than clearing it.
                    if(mStatusData.getId().equalsIgnoreCase(filterData.getId())){
                        if(mStatusData.isSelected()){
                            filterData.setSelected(true);
                        } else {
                            filterData.setSelected(!mStatusData.isSelected());
                        }
                    } else {

                        filterData.setSelected(false);
                    }
                }
                // A full refresh is needed because a tap can clear whichever rows were selected
                // before, not only change the tapped one.
                notifyDataSetChanged();
            }
        });


    }


    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return null != mListStatus ? mListStatus.size() : 0;
    }


    public class ListViewRowHolderStatusChange extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected ImageView section;
        protected TextView status_name;
        protected RelativeLayout status_holder;

        public ListViewRowHolderStatusChange(View view) {
            super(view);
            this.section = view.findViewById(R.id.iv_status_selected);
            this.status_name = view.findViewById(R.id.status_name);
            this.status_holder = view.findViewById(R.id.status_holder);


        }

        @Override
        public void onClick(View v) {


        }
    }


}
