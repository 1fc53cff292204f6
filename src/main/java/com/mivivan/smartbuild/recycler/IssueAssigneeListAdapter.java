/*
 * Lists users and highlights each one that has an entry in the routing list, matching the entry's
 * recipient uid against the user's uid. When the adapter is editable, tapping a row toggles that
 * user: with no entry, a new one is added, marked as assignee, and the name is highlighted. An
 * existing entry is removed only if its own uid is null, and an entry that has a uid is left
 * unchanged. All edits go to the list passed into the constructor, which getIssueAssignees
 * returns.
 */
package com.mivivan.smartbuild.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.model.IssueRoutingObject;
import com.mivivan.smartbuild.model.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class IssueAssigneeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<UserInfo> assigneeList;
    AppCompatActivity callingActivity;
    ArrayList<IssueRoutingObject> issueAssignees;
    Context context;
    String assigneeAssignTo;
    boolean isEditable;

    public IssueAssigneeListAdapter(
            AppCompatActivity callingActivity,
            ArrayList<UserInfo> assigneeList,
            ArrayList<IssueRoutingObject> listissueAssignees,
            boolean isEditable
    ) {
        this.callingActivity = callingActivity;
        this.assigneeList = assigneeList;
        this.issueAssignees = listissueAssignees;
        this.assigneeAssignTo = assigneeAssignTo;
        this.isEditable = isEditable;
    }

    //This method creates viewholder
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recyler_issue_assignee, parent, false);
        return new IssueAssigneeRowViewHolder(v);
    }

    //This method updates viewHolder
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        final IssueAssigneeRowViewHolder assigneeViewHolder = (IssueAssigneeRowViewHolder) holder;
        assigneeViewHolder.checkBoxPermission.setVisibility(View.GONE);
        // Requires non-null assigneeList and issueAssignees; both are read without checks.
        final UserInfo assignee = assigneeList.get(position);

        if (assignee.getName() != null) {
            assigneeViewHolder.name.setText(assignee.getName());
        }

        if (assignee.getUserRoleName() != null) {
            assigneeViewHolder.role.setText(assignee.getUserRoleName());
        }

        boolean flag = false;
        // The scan stops at the first routing entry whose recipient matches this user. A match
        // sets the highlight color; no match resets the color below, so recycled rows do not keep
        // an old highlight.
        Iterator<IssueRoutingObject> iterator = issueAssignees.iterator();
        while (iterator.hasNext()) {
            IssueRoutingObject object = null;
            object = iterator.next();
            if(object.getRecipient_uid().equals(assigneeList.get(position).getUid())) {
                flag = true;
                assigneeViewHolder.name.setTextColor(callingActivity.getResources().getColor(R.color.title_color));
                break;
            }
        }

        if (flag == false) {
            assigneeViewHolder.name.setTextColor(callingActivity.getResources().getColor(R.color.dark_text_color));
            assigneeViewHolder.checkBoxPermission.setChecked(false);
        }

        if(isEditable) {
            assigneeViewHolder.checkBoxPermission.setClickable(false);
            assigneeViewHolder.itemView.setClickable(false);
        }


        // The position is captured at bind time and used to look up the user when the row is
        // clicked.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(isEditable) {

                    // stays true only while this user has no routing entry: a saved entry is
                    // kept as it is, an unsaved one is removed
                    boolean flag = true;
                    Iterator<IssueRoutingObject> iterator = issueAssignees.iterator();
                    while (iterator.hasNext()) {
                        IssueRoutingObject object = null;
                        object = iterator.next();
                        if(object.getRecipient_uid().equals(assigneeList.get(position).getUid()) ) {
                            flag = false;
                            if(object.getUid()==null) {
                                // Removing through the list while iterating is allowed here only
                                // because the loop breaks immediately afterward; calling
                                // iterator.next again would throw ConcurrentModificationException.
                                issueAssignees.remove(object);
                                assigneeViewHolder.name.setTextColor(callingActivity.getResources().getColor(R.color.dark_text_color));
                                assigneeViewHolder.checkBoxPermission.setChecked(false);
                            }
                            break;
                        }
                    }

                    if (flag == true) {
                        // The new entry has no uid of its own, so a second tap finds it and
                        // removes it. For user uid "u7": the first tap adds an entry, and the
                        // second tap removes it.
                        IssueRoutingObject routingObject = new IssueRoutingObject();
                        routingObject.setAssignee(true);
                        routingObject.setRecipient_uid(assigneeList.get(position).getUid());
                        issueAssignees.add(routingObject);

                        assigneeViewHolder.name.setTextColor(callingActivity.getResources().getColor(R.color.title_color));
                    }

                }

            }
        });
    }

    @Override
    public int getItemCount() {
        // assigneeList must be non-null, or this throws.
        return assigneeList.size();
    }

    public ArrayList<IssueRoutingObject> getIssueAssignees() {
        return issueAssignees;
    }

    /**
     * Replaces the user list without notifying, and keeps the routing list as it is.
     */
    public void setData(ArrayList<UserInfo> list) {
        assigneeList = list;
    }
}
