/*
 * Lists users with a radio-style icon and lets the user pick assignees. Each user's own selected
 * flag drives the icon. Toggling a row flips that flag and either adds the user to the caller's
 * assignee list or removes them from it by uid. The icon and the whole row perform the same
 * toggle. Every toggle rebinds all rows, so each icon follows its user's flag.
 */
package com.mivivan.smartbuild.recycler;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.model.UserInfo;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.util.ArrayList;

public class WPAddassigneeAdapter extends RecyclerView.Adapter<WPAddassigneeAdapter.ListViewRowHolderAddAssignee> {

    private int focusedItem = 0;
    Context mContext;
    ArrayList<UserInfo> userList;
    /**
     * Assignees chosen so far, shared by reference with the caller and returned by
     * getSelectedUsers.
     */
    ArrayList<UserInfo> mListAssignee;

    public WPAddassigneeAdapter(Context context, ArrayList<UserInfo> userList, ArrayList<UserInfo> listAssignee) {
        this.mContext = context;
        this.userList = userList;
        this.mListAssignee = listAssignee;
    }

    @Override
    public ListViewRowHolderAddAssignee onCreateViewHolder(final ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_recycler_add_assignee, parent, false);
        ListViewRowHolderAddAssignee recyclerViewHolder = new ListViewRowHolderAddAssignee(itemView);
        return recyclerViewHolder;
    }

    @Override
    public void onBindViewHolder(final ListViewRowHolderAddAssignee holder, int position) {

        final UserInfo myUserItem = userList.get(position);

        // Set selected state
        holder.itemView.setSelected(focusedItem == position);
        holder.getLayoutPosition();

        holder.name.setText(UtilityFunctions.getDisplayName(myUserItem));
        // Icons are looked up by resource name at bind time, and the selected flag on the user
        // object decides which one is shown.
        if (myUserItem.getSelected()) {
            int resourceId = mContext.getResources().getIdentifier("@drawable/checkcircle_blue_radio", null, mContext.getPackageName());
            Drawable res = mContext.getResources().getDrawable(resourceId);
            holder.checkOption.setImageDrawable(res);
        } else {

            int resourceId = mContext.getResources().getIdentifier("@drawable/unchecked_blue_radio", null, mContext.getPackageName());
            Drawable res = mContext.getResources().getDrawable(resourceId);
            holder.checkOption.setImageDrawable(res);
        }

        holder.checkOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is flipped first, so the check below sees the new state. A false result
                // means the user was just deselected.
                myUserItem.setSelected(!myUserItem.getSelected());
                if (!myUserItem.getSelected()) {
                    // Removes the first entry with the same uid and stops at once, because
                    // continuing the for-each after a remove could throw
                    // ConcurrentModificationException.
                    for (UserInfo myCustGroup : mListAssignee) {
                        if (myCustGroup.getUid().equals(myUserItem.getUid())) {
                            mListAssignee.remove(myCustGroup);
                            break;
                        }
                    }
                } else {
                    mListAssignee.add(myUserItem);
                }

                // Rebinds every row so the tapped user's icon is redrawn from its new flag.
                notifyDataSetChanged();
            }
        });

        // Same toggle as the icon listener, so a tap anywhere on the row selects or deselects the
        // user.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myUserItem.setSelected(!myUserItem.getSelected());
                if (!myUserItem.getSelected()) {
                    for (UserInfo myUserInfo : mListAssignee) {
                        if (myUserInfo.getUid().equals(myUserItem.getUid())) {
                            mListAssignee.remove(myUserInfo);
                            break;
                        }
                    }
                } else {
                    mListAssignee.add(myUserItem);
                }

                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return userList != null ? userList.size() : 0;
    }


    public class ListViewRowHolderAddAssignee extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        TextView name;
        ImageView checkOption;

        public ListViewRowHolderAddAssignee(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            checkOption = itemView.findViewById(R.id.check_option);
        }

        @Override
        public void onClick(View view) {

        }
    }

    /**
     * Replaces the user list without requesting a redraw.
     */
    public void setData(ArrayList<UserInfo> mUsers) {
        this.userList = mUsers;
    }

    public ArrayList<UserInfo> getAllUsers() {
        return userList;
    }

    public ArrayList<UserInfo> getSelectedUsers() {
        return mListAssignee;
    }
}
