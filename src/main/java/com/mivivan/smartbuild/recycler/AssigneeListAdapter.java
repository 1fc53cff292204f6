/*
 * Lists users as candidate assignees in one of two modes, chosen by the use-case string. In
 * work-package mode, each row's checkbox builds the adapter's own routing list and tells the
 * AssigneeActivity about additions. In issue mode, a tap on the row adds the user to or removes
 * them from the caller's IssueAssignee list, and a hidden checkbox holds the permission-to-respond
 * flag. Both modes take row order from assigneeList and detach a row's checkbox listener before
 * setting its checked state. The edited lists are handed back through getAssigedWorkPackageList
 * and getIssueAssignees, and the setters swap lists without notifying.
 */
package com.mivivan.smartbuild.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.activities.AssigneeActivity;
import com.mivivan.smartbuild.model.AssigneeRoutingObjects;
import com.mivivan.smartbuild.model.IssueAssignee;
import com.mivivan.smartbuild.model.UserInfo;

import java.util.ArrayList;

public class AssigneeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<UserInfo> assigneeList;
    /**
     * Routing entries for checked users in work-package mode. It starts empty, so every row begins
     * unchecked until the user ticks it.
     */
    private ArrayList<AssigneeRoutingObjects> assigedWorkPackageList;
    Context context;
    /**
     * The issue-mode listeners edit this list in place by appending, flagging or removing entries,
     * and the caller sees these changes through its own reference.
     */
    ArrayList<IssueAssignee> issueAssignees;
    /**
     * Compared with AssigneeActivity.ASSIGNED_TO_WORKPACKAGE to choose the row layout. Any other
     * value gives issue rows.
     */
    String assigneeAssignTo;
    boolean isEditable;
    /**
     * Used for colours and, in work-package mode, cast to AssigneeActivity, so in that mode it
     * must be an AssigneeActivity.
     */
    AppCompatActivity callingActivity;

    public AssigneeListAdapter(AppCompatActivity context, ArrayList<UserInfo> assigneeList, ArrayList<IssueAssignee> issueAssignees, String useCase, boolean isEditable) {
        this.callingActivity = context;
        this.assigneeList = assigneeList;
        this.issueAssignees = issueAssignees;
        this.assigneeAssignTo = useCase;
        this.isEditable = isEditable;
        assigedWorkPackageList = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The choice depends only on the fixed use case and not on position, so every row gets the
        // same holder type.
        if (assigneeAssignTo.equals(AssigneeActivity.ASSIGNED_TO_WORKPACKAGE)) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.new_item_recycler_workpackage_assignee, parent, false);
            return new NewWorkPackagesAssigneeViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_recyler_issue_assignee, parent, false);
            return new IssueAssigneeViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (!(holder instanceof NewWorkPackagesAssigneeViewHolder)) {
            final IssueAssigneeViewHolder issueAssigneeViewHolder = (IssueAssigneeViewHolder) holder;
            // In issue mode the checkbox is never shown. Its checked state only mirrors the
            // permission flag of the matching entry.
            issueAssigneeViewHolder.checkBoxPermission.setVisibility(View.GONE);
            final UserInfo mData = assigneeList.get(position);
            if (mData.getName() != null) {
                issueAssigneeViewHolder.name.setText(mData.getName());
            }
            if (mData.getUserRoleName() != null) {
                issueAssigneeViewHolder.role.setText(mData.getUserRoleName());
            }

            // The listener is detached before setChecked so that restoring a recycled row's state
            // does not run the previous row's listener and edit the assignee list.
            issueAssigneeViewHolder.checkBoxPermission.setOnCheckedChangeListener(null);
            boolean isContains = false;
            // A user counts as assigned when any entry names their uid as recipient. The first
            // such entry sets the title colour and the permission box, and a null permission reads
            // as unchecked.
            for (IssueAssignee issueAssignee : issueAssignees) {
                if (issueAssignee.getRecipientUid().equals(assigneeList.get(position).getUid())) {
                    issueAssigneeViewHolder.name.setTextColor(callingActivity.getResources().getColor(R.color.title_color));
                    if (issueAssignee.getPermissionToRespond() != null && issueAssignee.getPermissionToRespond())
                        issueAssigneeViewHolder.checkBoxPermission.setChecked(true);
                    else
                        issueAssigneeViewHolder.checkBoxPermission.setChecked(false);
                    isContains = true;
                    break;
                }
            }
            if (!isContains) {
                issueAssigneeViewHolder.name.setTextColor(callingActivity.getResources().getColor(R.color.dark_text_color));
                issueAssigneeViewHolder.checkBoxPermission.setChecked(false);
            }
            // The listeners below also check isEditable, so in read-only mode taps leave the lists
            // unchanged.
            if (!isEditable) {
                issueAssigneeViewHolder.checkBoxPermission.setClickable(false);
                issueAssigneeViewHolder.itemView.setClickable(false);
            }
            issueAssigneeViewHolder.checkBoxPermission.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isEditable) {
                        // This stays true unless an entry without a uid exists for this user.
                        // Every entry for the user receives the new permission value.
                        boolean isUndo = true;
                        for (IssueAssignee issueAssignee : issueAssignees) {
                            if (issueAssignee.getRecipientUid().equals(assigneeList.get(position).getUid())) {
                                if (issueAssignee.getUid() == null)
                                    isUndo = false;
                                issueAssignee.setPermissionToRespond(isChecked);
                            }
                        }
                        // No uid-less entry was found, so a new entry carrying the permission flag
                        // is appended and the title turns to the assigned colour. For example, a
                        // user who is listed only through an entry that has a uid gets a second
                        // entry here.
                        if (isUndo) {
                            IssueAssignee issueAssignee = new IssueAssignee();
                            issueAssignee.setAssigneeResponded(false);
                            issueAssignee.setRecipientUid(assigneeList.get(position).getUid());
                            issueAssignee.setPermissionToRespond(isChecked);
                            issueAssignees.add(issueAssignee);
                            issueAssigneeViewHolder.name.setTextColor(callingActivity.getResources().getColor(R.color.title_color));
                        }
                    }
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEditable) {
                        boolean isUndo = true;
                        // only the first entry for this user is considered
                        for (IssueAssignee issueAssignee : issueAssignees) {
                            if (issueAssignee.getRecipientUid().equals(assigneeList.get(position).getUid())) {
                                // Only an entry with no uid is removed. The break below ends the
                                // for-each straight after the removal, before its iterator would
                                // move over the changed list.
                                if (issueAssignee.getUid() == null) {
                                    issueAssignees.remove(issueAssignee);
                                    issueAssigneeViewHolder.name.setTextColor(callingActivity.getResources().getColor(R.color.dark_text_color));
                                    issueAssigneeViewHolder.checkBoxPermission.setChecked(false);
                                    isUndo = false;
                                }
                                break;
                            }
                        }
                        // Reached when the user has no entry, or when their first entry already
                        // has a uid. In either case a new entry is appended, flagged as assignee
                        // and not yet responded.
                        if (isUndo) {
                            IssueAssignee issueAssignee = new IssueAssignee();
                            issueAssignee.setAssigneeResponded(false);
                            issueAssignee.setAssignee(true);
                            issueAssignee.setRecipientUid(assigneeList.get(position).getUid());
                            issueAssignees.add(issueAssignee);
                            issueAssigneeViewHolder.name.setTextColor(callingActivity.getResources().getColor(R.color.title_color));
                        }
                    }
                }
            });
        } else {
            NewWorkPackagesAssigneeViewHolder newWorkPackagesAssigneeViewHolder = (NewWorkPackagesAssigneeViewHolder) holder;

            final UserInfo user = assigneeList.get(position);

            if (user.getName() != null) {
                newWorkPackagesAssigneeViewHolder.name.setText(user.getName());
            }

            if (user.getUserRoleName() != null) {
                newWorkPackagesAssigneeViewHolder.role.setText(user.getUserRoleName());
            }
            newWorkPackagesAssigneeViewHolder.checkBoxPermission.setOnCheckedChangeListener(null);
            // The checked state comes from the adapter's routing list, not from the user object,
            // so it survives view recycling.
            boolean isSelected = false;
            for (AssigneeRoutingObjects routingObject : assigedWorkPackageList) {
                if (routingObject.getRecipient_uid().equals(user.getUid())) {
                    isSelected = true;
                    break;
                }
            }
            newWorkPackagesAssigneeViewHolder.checkBoxPermission.setChecked(isSelected);
            newWorkPackagesAssigneeViewHolder.checkBoxPermission.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // A check appends a routing entry holding only the recipient uid and informs
                    // the activity. An uncheck only edits the list and makes no activity call.
                    if (isChecked) {
                        AssigneeRoutingObjects routingObjects = new AssigneeRoutingObjects();
                        routingObjects.setRecipient_uid(user.getUid());
                        assigedWorkPackageList.add(routingObjects);
                        ((AssigneeActivity) callingActivity).updateAssignee(user);
                    } else if (assigedWorkPackageList.size() > 0) {
                        // remove selected user from the list
                        for (int i = 0; i < assigedWorkPackageList.size(); i++) {
                            if (assigedWorkPackageList.get(i).getRecipient_uid().equals(user.getUid())) {
                                assigedWorkPackageList.remove(i);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return assigneeList.size();
    }

    public ArrayList<AssigneeRoutingObjects> getAssigedWorkPackageList() {
        // Returns the live list rather than a copy, so later checkbox changes show up in it.
        return assigedWorkPackageList;
    }

    /**
     * Replaces the rows without notifying the view. Callers must refresh the adapter after calling
     * this or setIssueAssigneesData.
     */
    public void setData(ArrayList<UserInfo> assigneeList) {
        this.assigneeList = assigneeList;
    }

    public void setIssueAssigneesData(ArrayList<IssueAssignee> issueAssignees) {
        this.issueAssignees = issueAssignees;
    }

    public ArrayList<IssueAssignee> getIssueAssignees() {
        return issueAssignees;
    }
}
