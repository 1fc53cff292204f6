/*
 * Holds the views of one issue row, each found once by id when the holder is built, so
 * IssueListAdapter can fill them on every bind without searching the layout again. The adapter
 * shows or hides groups of these views to switch between the issue layout and the draft-style
 * layout.
 */
package com.mivivan.smartbuild.recycler;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;

class IssueViewHolder extends RecyclerView.ViewHolder {
    /**
     * Row texts that IssueListAdapter fills; it reassigns type to the view returned by its text
     * helper.
     */
    TextView title, description, issue_description, comments_count,priority, status, type, dueDate, issue_owner;
    LinearLayout chat_count_parent,swipe_view,row_layout;
    View unread_indicator;
    TextView lblType,lblDueOn,lblOwner;

    ImageView escalted_indicator,issue_icon;

    /**
     * Alternative first rows: the adapter shows issueFirstRow in "issues" mode and draftFirstRow
     * otherwise.
     */
    LinearLayout draftFirstRow, issueFirstRow;

    /**
     * draftTitle repeats the issue name for the draft-style row; draftCreatedOn shows the creation
     * date.
     */
    TextView draftCreatedOn, draftTitle;
    LinearLayout hideDraftRow;

    public IssueViewHolder(View view) {
        super(view);
        this.title =  view.findViewById(R.id.title_issue);
        this.description =  view.findViewById(R.id.desc_issue);
        this.issue_description =  view.findViewById(R.id.issue_description);
        this.comments_count =  view.findViewById(R.id.issue_comment_count);
        this.priority =  view.findViewById(R.id.issue_priority);
        this.status =  view.findViewById(R.id.status_issue);
        this.type =  view.findViewById(R.id.issue_type);
        this.dueDate =  view.findViewById(R.id.issue_due_date);
        this.chat_count_parent = view.findViewById(R.id.chat_count_parent);
        this.issue_owner = view.findViewById(R.id.issue_owner);

        this.unread_indicator = view.findViewById(R.id.unread_indicator);
        // Marker the adapter shows when the issue's priority is the escalated one.
        this.escalted_indicator = view.findViewById(R.id.escalted);
        this.lblOwner = view.findViewById(R.id.lbl_owner);
        this.lblDueOn =  view.findViewById(R.id.lbl_due_on);
        this.issue_icon = view.findViewById(R.id.issue_icon);
        this.swipe_view = view.findViewById(R.id.swipe_view);
        this.row_layout = view.findViewById(R.id.row_layout);
        this.lblType =  view.findViewById(R.id.lbl_type);

        //while draft
        draftFirstRow = view.findViewById(R.id.draft_first_row);
        issueFirstRow = view.findViewById(R.id.issue_first_row);

        draftCreatedOn = view.findViewById(R.id.created_on);
        draftTitle = view.findViewById(R.id.title_draft);

        hideDraftRow = view.findViewById(R.id.hide_draft);


    }
}
