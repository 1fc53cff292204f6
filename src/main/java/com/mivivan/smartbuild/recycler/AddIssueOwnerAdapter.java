/*
 * Lists issue owners with their name, role and a checked or unchecked box image, and lets a tap on
 * a row's status area make that owner the selection. The uid passed to the constructor marks its
 * row when it is bound. A tap reports the new uid to the hosting AddIssueOwnerActivity, rewrites
 * the selected flag on every entry of the list and redraws all rows. The selection is therefore
 * held both in selected_uid and in each IssueOwnerData's selected flag.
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
import com.mivivan.smartbuild.activities.AddIssueOwnerActivity;
import com.mivivan.smartbuild.model.IssueOwnerData;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.util.ArrayList;

/**
 * Adapter used to bind issue owner data to recyclerview and manage the selection of a single owner
 */
public class AddIssueOwnerAdapter extends RecyclerView.Adapter<AddIssueOwnerAdapter.ListViewRowHolderAddOwner> {

 /**
  * The adapter writes the selected flags of these items, so the caller's objects carry the
  * selection.
  */
 ArrayList<IssueOwnerData> mListOwner;
Context mContext;
/**
 * Uid of the chosen owner. It is compared case-insensitively with each row's uid during binding
 * and is replaced on every tap.
 */
private String selected_uid;

    public class ListViewRowHolderAddOwner extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected ImageView section;
        protected TextView name;
        protected TextView role;
        protected RelativeLayout status_holder;

        public ListViewRowHolderAddOwner(View view) {
            super(view);

            this.section = view.findViewById(R.id.iv_status_selected);
            this.name = view.findViewById(R.id.name);
            this.role = view.findViewById(R.id.role);
            status_holder = view.findViewById(R.id.status_holder);
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * The context must be an AddIssueOwnerActivity, because row taps cast it to report the
     * selection.
     */
    public AddIssueOwnerAdapter(Context mContext, ArrayList<IssueOwnerData> mListOwner,String selected_uid) {
        this.mContext = mContext;
        this.mListOwner = mListOwner;
        this.selected_uid = selected_uid;
    }

    @Override
    public ListViewRowHolderAddOwner onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_add_issue_owner, parent, false);
        ListViewRowHolderAddOwner mh = new ListViewRowHolderAddOwner(view);
        return mh;
    }

    @Override
    public void onBindViewHolder(final ListViewRowHolderAddOwner owner, final int position) {

        final IssueOwnerData mData = mListOwner.get(position);

        owner.getLayoutPosition();

        if (mData.getName() != null) {
            owner.name.setText(UtilityFunctions.getIssueOwnerName(mData));
        }

        if (mData.getUserRoleName() != null) {
            owner.role.setText(mData.getUserRoleName());
        }

        // This only sets the flag and never clears it. A null selected_uid matches nothing, so the
        // row then keeps its existing flag.
        if (mData.getUid().equalsIgnoreCase(selected_uid))
        {
            mData.setSelected(true);
        }

        String drawable = (mData.isSelected()) ? "@drawable/checked_checkbox" : "@drawable/unchecked_checkbox";

        // The drawable is looked up by resource name when the row is bound. getIdentifier returns
        // 0 for an unknown name, and getDrawable then throws, so renaming either checkbox drawable
        // breaks this with no compile error.
        int imageResource = mContext.getResources().getIdentifier(drawable, null, mContext.getPackageName());

        Drawable res = mContext.getResources().getDrawable(imageResource);
        owner.section.setImageDrawable(res);

        owner.status_holder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // if there are earlier selection unselect it and select new one
                ((AddIssueOwnerActivity) (mContext)).set_selected_id(mData.getUid());
                selected_uid = mData.getUid();
                // Entries with the tapped uid end up selected whichever branch below runs, and
                // every other entry is cleared. After a tap, only rows with that uid are checked.
                for (IssueOwnerData bean : mListOwner) {
                    if (mData.getUid().equalsIgnoreCase(bean.getUid())) {

                      if(mData.isSelected())
                      {
                          bean.setSelected(true);
                      }
                      else
                      {
                          bean.setSelected(!mData.isSelected());
                      }
                    } else {
                        bean.setSelected(false);
                    }
                }
                // A full refresh is needed because the previously checked row can be anywhere in
                // the list.
                notifyDataSetChanged();
            }
        });

    }

    /**
     * Swaps in the new list without notifying the view, so rows change only after the caller
     * refreshes the adapter. setDataSet behaves the same way.
     */
    public void setData(ArrayList<IssueOwnerData> mListOwner) {
        this.mListOwner = mListOwner;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return (null != mListOwner ? mListOwner.size() : 0);
    }

    public void setDataSet(ArrayList<IssueOwnerData> mListOwner) {
        this.mListOwner = mListOwner;
    }

}
