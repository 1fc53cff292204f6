/*
 * Shows a read-only list of issue assignees. Each one is named by matching its recipient uid
 * against the user list IssuesFragment held when the adapter was created. A response icon is
 * chosen from the entry's permission and responded flags. Only rows with a matching user get a
 * name and both icons.
 */
package com.mivivan.smartbuild.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.fragments.IssuesFragment;
import com.mivivan.smartbuild.model.IssueAssignee;
import com.mivivan.smartbuild.model.UserInfo;

import java.util.ArrayList;

public class AssigneeListAdapterUnEditable extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<IssueAssignee> assigneeList;
    Context context;
    ArrayList<UserInfo> usersList;

    public AssigneeListAdapterUnEditable(Context context, ArrayList<IssueAssignee> assigneeList) {
        this.context = context;
        this.assigneeList = assigneeList;
        // This is read once here. If IssuesFragment later assigns a new list to that field, this
        // adapter keeps the earlier one.
        usersList = IssuesFragment.usersList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recyler_workpackage_assignee, parent, false);
        AssigneeViewHolderUneditable myViewHolder = new AssigneeViewHolderUneditable(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof AssigneeViewHolderUneditable) {
            final AssigneeViewHolderUneditable assigneeHolder = (AssigneeViewHolderUneditable) holder;
            if (usersList != null) {
            // Clearing before the search keeps a recycled row from showing a previous assignee's
            // name or icons.
            assigneeHolder.name.setText("");
            assigneeHolder.ivselected.setVisibility(View.GONE);
            if (assigneeHolder.ivhasPermission != null) {
                assigneeHolder.ivhasPermission.setVisibility(View.GONE);
            }
            // The loop does not stop at a match, so when two users share a uid, the last one's
            // name is shown.
            for (UserInfo userInfo : usersList) {
                // Rows whose recipient has no match in usersList show an empty name and no icons.
                if (userInfo.getUid().equals(assigneeList.get(position).getRecipientUid())) {

                    assigneeHolder.name.setText(userInfo.getName());
                    assigneeHolder.ivselected.setVisibility(View.VISIBLE);
                    assigneeHolder.ivhasPermission.setVisibility(View.VISIBLE);
                    // Permission granted with no response yet gives the check icon. Otherwise, a
                    // true responded flag gives the plain comment icon. Anything else, including
                    // null flags, gives the outline icon. For example, permission true and
                    // responded true fails the first test and shows the plain comment icon.
                    if (assigneeList.get(position).getPermissionToRespond() != null && assigneeList.get(position).getPermissionToRespond()
                            && (assigneeList.get(position).getAssigneeResponded() == null || !assigneeList.get(position).getAssigneeResponded())) {
                        assigneeHolder.ivhasPermission.setImageResource(R.drawable.ic_vector_comment_check);
                    } else if (assigneeList.get(position).getAssigneeResponded() != null && assigneeList.get(position).getAssigneeResponded()) {
                        assigneeHolder.ivhasPermission.setImageResource(R.drawable.ic_vector_comment);
                    } else {
                        assigneeHolder.ivhasPermission.setImageResource(R.drawable.ic_vector_comment_outline);
                    }
                }
            }
            }
        } else if (holder instanceof EmptyHeaderHolderAssigneeResponses) {
            ((EmptyHeaderHolderAssigneeResponses) holder).itemView.findViewById(R.id.empty_holder_text).setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return assigneeList.size();
    }

    public void setData(ArrayList<IssueAssignee> assigneeList) {
        this.assigneeList = assigneeList;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 reports type 1 and every other position reports 0. onCreateViewHolder ignores
        // the type and inflates the same row for both.
        return (position <= 0) ? 1 : 0;
    }
}
