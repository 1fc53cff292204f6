/*
 * Caches the views of one work-package list row so an adapter can fill them without repeated
 * lookups. The constructor resolves each field once by id from the inflated row, so a layout that
 * lacks one of these ids leaves the matching field null. The set covers the row's id, name and
 * type menu, issue and chat counts with their icons, status, start and due dates, discipline, a
 * progress bar with its value label, a read/unread label, two swipe containers, and hidden-label
 * and line-adjustment views, with separate read-state copies of several of them.
 */
package com.mivivan.smartbuild.recycler;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;

class WorkPackageHolder extends RecyclerView.ViewHolder {

    TextView typeMenu,wpID,wpName,singleLineAdjustmentAbove,singleLineAdjustmentBelow,readTopLblHide,readBottomLblHide,
            readSingleLineAdjustmentAbove,readSingleLineAdjustmentBelow,topLblHide,bottomLblHide,
            issueCount,chatCount,status,startDate,discipline,dueDate,readUnread,prgressValue;
    ImageView issueIcon,chatIcon,wpIcon;
    LinearLayout topLayout,layoutProgressbar,swipeView,readSwipeView;
    ProgressBar progressbar;

    /**
     * The view passed in is the row root handed to super, which RecyclerView keeps as itemView.
     */
    public WorkPackageHolder(View view) {
        super(view);
        typeMenu = view.findViewById(R.id.type_menu);
        wpID = view.findViewById(R.id.wp_id);
        wpName = view.findViewById(R.id.wp_name);
        swipeView = view.findViewById(R.id.swipe_view);
        topLayout = view.findViewById(R.id.top_layout);
        issueIcon = view.findViewById(R.id.issue_icon);
        chatIcon = view.findViewById(R.id.chat_icon);
        issueCount = view.findViewById(R.id.issue_count);
        chatCount = view.findViewById(R.id.chat_count);
        layoutProgressbar = view.findViewById(R.id.layout_progressbar);
        progressbar = view.findViewById(R.id.progressbar);
        prgressValue = view.findViewById(R.id.prgress_value);
        status = view.findViewById(R.id.status);
        startDate = view.findViewById(R.id.start_date);
        discipline = view.findViewById(R.id.discipline);
        dueDate = view.findViewById(R.id.due_date);
        topLblHide = view.findViewById(R.id.top_lbl_hide);
        bottomLblHide = view.findViewById(R.id.bottom_lbl_hide);
        readTopLblHide = view.findViewById(R.id.read_top_lbl_hide);
        readBottomLblHide = view.findViewById(R.id.read_bottom_lbl_hide);
        wpIcon = view.findViewById(R.id.wp_icon);
        readUnread = view.findViewById(R.id.read_unread);
        readSwipeView = view.findViewById(R.id.read_swipe_view);
        singleLineAdjustmentAbove =view.findViewById(R.id.single_line_adjustment_above);
        singleLineAdjustmentBelow =view.findViewById(R.id.single_line_adjustment_below);
        readSingleLineAdjustmentAbove =view.findViewById(R.id.read_single_line_adjustment_above);
        readSingleLineAdjustmentBelow =view.findViewById(R.id.read_single_line_adjustment_below);

   }
}
