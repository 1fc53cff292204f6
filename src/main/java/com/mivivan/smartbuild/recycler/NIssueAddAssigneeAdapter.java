/*
 * Shows users sorted by UtilityFunctions.sortUserList as rows with radio-style check icons, and
 * builds a list of IssueRoutingObject assignees from the rows the user checks. Tapping a row's
 * check flips UserInfo.selected and adds or removes that user's routing object in mListAssignee,
 * then redraws every row. Each bind reads mListAssignee to show a "primary" label for the primary
 * assignee, or a button that makes another assignee primary. mListRouteObject holds existing
 * routing entries: users who are already assignees there cannot be toggled, and the button stays
 * hidden once it holds any assignee. Callers read the result through getSelectedAssignees.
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
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.model.Issue;
import com.mivivan.smartbuild.model.IssueRoutingObject;
import com.mivivan.smartbuild.model.UserInfo;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.util.ArrayList;

public class NIssueAddAssigneeAdapter extends RecyclerView.Adapter<NIssueAddAssigneeAdapter.ListViewRowHolderAddNIssueAssignee> {

    Context mContext;
    ArrayList<UserInfo> mUsersList;
    /**
     * Assignees picked in this adapter; it is the list passed in, and it is replaced by a new list
     * only when it was null at the first check.
     */
    ArrayList<IssueRoutingObject> mListAssignee;
    /**
     * Routing entries that already exist for the issue; read only, never changed here.
     */
    ArrayList<IssueRoutingObject> mListRouteObject;
    Issue mIssue;
    /**
     * Never changed in this class, so only row 0 is marked selected.
     */
    private int focusedItem = 0;


    public NIssueAddAssigneeAdapter(Context context, ArrayList<UserInfo> list, ArrayList<IssueRoutingObject> listAssignees, ArrayList<IssueRoutingObject> listRouteObject) {

        this.mContext = context;
        this.mUsersList = UtilityFunctions.sortUserList(list);
        this.mListAssignee = listAssignees;
        this.mListRouteObject = listRouteObject;
    }


    @Override
    public ListViewRowHolderAddNIssueAssignee onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nissue_add_assignee, parent, false);
        ListViewRowHolderAddNIssueAssignee holder = new ListViewRowHolderAddNIssueAssignee(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ListViewRowHolderAddNIssueAssignee holder, int position) {
        final UserInfo myUserItem = mUsersList.get(position);
        holder.itemView.setSelected(focusedItem == position);
        holder.getLayoutPosition();
        holder.name.setText(UtilityFunctions.getDisplayName(myUserItem));


        // Reset both controls first because holders are recycled and may still show the state of
        // an earlier row.
        holder.lblPrimary.setVisibility(View.GONE);
        holder.btnPrimary.setVisibility(View.GONE);

        if ((mListAssignee != null) && (mListAssignee.size() > 0)) {
            IssueRoutingObject isPresent = isPresentInListAssignee(mListAssignee, myUserItem.getUid());
            if (isPresent != null) {
                // Primary assignee gets the label. A non-primary assignee gets the button only
                // when mListRouteObject has no assignee. Users not in mListAssignee keep both
                // hidden.
                if (isPresent.getIs_primary()) {
                    holder.lblPrimary.setVisibility(View.VISIBLE);
                    holder.btnPrimary.setVisibility(View.GONE);
                } else {
                    holder.lblPrimary.setVisibility(View.GONE);
                    if (isPreviouslyAssigneeAdded(mListRouteObject)) {
                        holder.btnPrimary.setVisibility(View.GONE);
                    } else {
                        holder.btnPrimary.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        if (myUserItem.getSelected()) {
            // The drawable is looked up by name at run time, so renaming the resource breaks only
            // this lookup and not the build.
            int resource = mContext.getResources().getIdentifier("@drawable/checkcircle_blue_radio", null, mContext.getPackageName());
            Drawable drawable = mContext.getResources().getDrawable(resource);
            holder.checkOption.setImageDrawable(drawable);
        } else {
            int resource = mContext.getResources().getIdentifier("@drawable/unchecked_blue_radio", null, mContext.getPackageName());
            Drawable drawable = mContext.getResources().getDrawable(resource);
            holder.checkOption.setImageDrawable(drawable);
        }

        holder.checkOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Users already assigned in mListRouteObject ignore taps, so their selection
                // cannot be undone here.
                if (!isUserPresentAsAssigneeInListRoute(mListRouteObject, myUserItem.getUid())) {
                    myUserItem.setSelected(!myUserItem.getSelected());

                    if (myUserItem.getSelected()) {

                        IssueRoutingObject issueRequestObject = new IssueRoutingObject();
                        issueRequestObject.setAssignee(true);
                        issueRequestObject.setRecipient_uid(myUserItem.getUid());
                        // Choosing the logged-in user as assignee marks the entry as already
                        // viewed.
                        if (myUserItem.getUid().equalsIgnoreCase(UserPreference.getInstance(mContext).getUserId())) {
                            issueRequestObject.setIs_viewed(true);
                        }

                        if (mListAssignee == null) {
                            mListAssignee = new ArrayList<>();
                        }

                        // The first assignee added becomes primary. Example: checking A then B
                        // makes A primary and B not. Unchecking A later does not pass primary to
                        // B.
                        if (mListAssignee.size() == 0) {
                            issueRequestObject.setIs_primary(true);
                        }

                        mListAssignee.add(issueRequestObject);

                    } else {
                        //remove user from list
                        if (mListAssignee != null && mListAssignee.size() > 0) {
                            for (IssueRoutingObject assignee :
                                    mListAssignee) {
                                // The uid is matched with equals here, while
                                // isPresentInListAssignee uses equalsIgnoreCase.
                                if (assignee.getRecipient_uid().equals(myUserItem.getUid())) {
                                    mListAssignee.remove(assignee);
                                    break;
                                }
                            }
                        }
                    }
                    // Redraws all rows because checking or unchecking one user can change the
                    // primary label and button on other rows.
                    notifyDataSetChanged();
                }
            }
        });

        holder.btnPrimary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Makes exactly one entry primary. Example: with A primary and B not, tapping B's
                // button sets B true and A false.
                if (mListAssignee != null && mListAssignee.size() > 0) {
                    for (IssueRoutingObject issue : mListAssignee) {
                        if (issue.getRecipient_uid().equalsIgnoreCase(myUserItem.getUid())) {
                            issue.setIs_primary(true);
                        } else {
                            issue.setIs_primary(false);
                        }
                    }
                    notifyDataSetChanged();
                }

            }
        });
    }

    /**
     * True if any routing entry has this uid (ignoring case) and a non-null true assignee flag. It
     * returns false for a null list, an empty list or a null uid.
     */
    public boolean isUserPresentAsAssigneeInListRoute(ArrayList<IssueRoutingObject> listRouteObject, String uid) {
        if ((listRouteObject != null) && (listRouteObject.size() > 0) && (uid != null)) {
            for (IssueRoutingObject routeObject :
                    listRouteObject) {
                if ((routeObject.getRecipient_uid() != null) && (routeObject.getRecipient_uid().equalsIgnoreCase(uid))) {
                    if ((routeObject.getAssignee() != null) && (routeObject.getAssignee())) {
                        return true;
                    }


                }
            }
        }
        return false;
    }

    /**
     * True as soon as any entry in the list has a non-null true assignee flag, whatever its
     * recipient.
     */
    public boolean isPreviouslyAssigneeAdded(ArrayList<IssueRoutingObject> listRouteObject) {
        if ((listRouteObject != null) && (listRouteObject.size() > 0)) {
            for (IssueRoutingObject routeObject :
                    listRouteObject) {
                if ((routeObject.getAssignee() != null) && (routeObject.getAssignee())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return (mUsersList != null ? mUsersList.size() : 0);
    }

    /**
     * Replaces the rows with a freshly sorted list but does not call notifyDataSetChanged.
     */
    public void setData(ArrayList<UserInfo> users) {
        this.mUsersList = UtilityFunctions.sortUserList(users);
    }

    /**
     * Returns the live list, so later taps keep changing what the caller holds. It is null if none
     * was passed in and nothing was checked.
     */
    public ArrayList<IssueRoutingObject> getSelectedAssignees() {
        return mListAssignee;
    }

    public class ListViewRowHolderAddNIssueAssignee extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView name;
        ImageView checkOption;
        TextView lblPrimary;
        TextView btnPrimary;

        public ListViewRowHolderAddNIssueAssignee(View itemView) {
            super(itemView);
            this.name = itemView.findViewById(R.id.name);
            this.checkOption = itemView.findViewById(R.id.check_option);
            this.lblPrimary = itemView.findViewById(R.id.lbl_primary);
            this.btnPrimary = itemView.findViewById(R.id.btn_primary);
        }


        @Override
        public void onClick(View view) {

        }
    }

    /**
     * Linear scan that returns the first entry whose recipient uid matches uId ignoring case, or
     * null when there is no match or the list is empty.
     */
    public IssueRoutingObject isPresentInListAssignee(ArrayList<IssueRoutingObject> mListAssignee, String uId) {
        if (mListAssignee != null && mListAssignee.size() > 0) {
            for (IssueRoutingObject issue : mListAssignee) {
                if (issue.getRecipient_uid().equalsIgnoreCase(uId)) {
                    return issue;
                }
            }
        }
        return null;
    }
}
