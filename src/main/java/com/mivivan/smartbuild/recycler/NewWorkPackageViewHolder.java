/*
 * Caches the views of one work-package list row so that adapters in this package can bind data
 * without calling findViewById again on every bind. The row has ID and name text, issue and chat
 * icons with counts, a progress bar with a value label, and status, start date, discipline and due
 * date fields. It also has two swipe layers, a normal one and a read/unread one, each with a pair
 * of single-line adjustment labels.
 */
package com.mivivan.smartbuild.recycler;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;

/**
 * Package-private, so only adapters in this package can create it or touch its fields.
 */
class NewWorkPackageViewHolder extends RecyclerView.ViewHolder {

    TextView typeMenu;
    TextView wpID;
    TextView wpName;
    /**
     * Two separate swipe containers: swipeView for the main action and readSwipeView with
     * readUnread for toggling read state.
     */
    LinearLayout swipeView;
    LinearLayout topLayout;
    ImageView issueIcon;
    ImageView chatIcon;
    TextView issueCount;
    TextView chatCount;
    LinearLayout layoutProgressbar;
    ProgressBar progressbar;
    TextView prgressValue;
    TextView status;
    TextView startDate;
    TextView discipline;
    TextView dueDate;
    TextView topLblHide;
    TextView bottomLblHide;
    ImageView wpIcon;
    LinearLayout readSwipeView;
    TextView readUnread;
    /**
     * Above/below label pairs, one for each swipe layer. Bind code can show or hide them to fit a
     * one-line layout.
     */
    TextView singleLineAdjustmentAbove;
    TextView singleLineAdjustmentBelow;
    TextView readSingleLineAdjustmentAbove;
    TextView readSingleLineAdjustmentBelow;

    /**
     * Every lookup runs once when the holder is created. A missing id in the inflated layout
     * leaves its field null, and the problem only shows when bind code uses it.
     */
    public NewWorkPackageViewHolder(View itemView) {
        super(itemView);

        typeMenu = itemView.findViewById(R.id.type_menu);
        wpID = itemView.findViewById(R.id.wp_id);
        wpName = itemView.findViewById(R.id.wp_name);
        swipeView = itemView.findViewById(R.id.swipe_view);
        topLayout = itemView.findViewById(R.id.top_layout);
        issueIcon = itemView.findViewById(R.id.issue_icon);
        chatIcon = itemView.findViewById(R.id.chat_icon);
        issueCount = itemView.findViewById(R.id.issue_count);
        chatCount = itemView.findViewById(R.id.chat_count);
        layoutProgressbar = itemView.findViewById(R.id.layout_progressbar);
        progressbar = itemView.findViewById(R.id.progressbar);
        prgressValue = itemView.findViewById(R.id.prgress_value);
        status = itemView.findViewById(R.id.status);
        startDate = itemView.findViewById(R.id.start_date);
        discipline = itemView.findViewById(R.id.discipline);
        dueDate = itemView.findViewById(R.id.due_date);
        topLblHide = itemView.findViewById(R.id.top_lbl_hide);
        bottomLblHide = itemView.findViewById(R.id.bottom_lbl_hide);
        wpIcon = itemView.findViewById(R.id.wp_icon);
        readSwipeView = itemView.findViewById(R.id.read_swipe_view);
        readUnread = itemView.findViewById(R.id.read_unread);
        singleLineAdjustmentAbove = itemView.findViewById(R.id.single_line_adjustment_above);
        singleLineAdjustmentBelow = itemView.findViewById(R.id.single_line_adjustment_below);
        readSingleLineAdjustmentAbove = itemView.findViewById(R.id.read_single_line_adjustment_above);
        readSingleLineAdjustmentBelow = itemView.findViewById(R.id.read_single_line_adjustment_below);

    }
}
