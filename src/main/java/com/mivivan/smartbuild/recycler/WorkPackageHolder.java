package com.mivivan.smartbuild.recycler;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;

/**
 * View holder for a work package row with a progress bar. Fields are package-private so adapters
 * in this package set them directly.
 */
class WorkPackageHolder extends RecyclerView.ViewHolder {

    TextView typeMenu,wpID,wpName,singleLineAdjustmentAbove,singleLineAdjustmentBelow,readTopLblHide,readBottomLblHide,
            readSingleLineAdjustmentAbove,readSingleLineAdjustmentBelow,topLblHide,bottomLblHide,
            issueCount,chatCount,status,startDate,discipline,dueDate,readUnread,prgressValue;
    ImageView issueIcon,chatIcon,wpIcon;
    LinearLayout topLayout,layoutProgressbar,swipeView,readSwipeView;
    ProgressBar progressbar;

    /**
     * The inflated layout must contain every id below with a matching view type. A missing id
     * leaves the field null, and a different widget type fails the cast here.
     */
    public WorkPackageHolder(View view) {
        super(view);
        typeMenu = (TextView)view.findViewById(R.id.type_menu);
        wpID = (TextView)view.findViewById(R.id.wp_id);
        wpName = (TextView)view.findViewById(R.id.wp_name);
        swipeView = (LinearLayout)view.findViewById(R.id.swipe_view);
        topLayout = (LinearLayout)view.findViewById(R.id.top_layout);
        issueIcon = (ImageView)view.findViewById(R.id.issue_icon);
        chatIcon = (ImageView)view.findViewById(R.id.chat_icon);
        issueCount = (TextView)view.findViewById(R.id.issue_count);
        chatCount = (TextView)view.findViewById(R.id.chat_count);
        // Progress views exist only in this holder. WorkPackageWoProgressHolder has no progress
        // bar and no progress container.
        layoutProgressbar = (LinearLayout)view.findViewById(R.id.layout_progressbar);
        progressbar = (ProgressBar)view.findViewById(R.id.progressbar);
        prgressValue = (TextView)view.findViewById(R.id.prgress_value);
        status = (TextView)view.findViewById(R.id.status);
        startDate = (TextView)view.findViewById(R.id.start_date);
        discipline = (TextView)view.findViewById(R.id.discipline);
        dueDate = (TextView)view.findViewById(R.id.due_date);
        topLblHide = (TextView)view.findViewById(R.id.top_lbl_hide);
        bottomLblHide = (TextView)view.findViewById(R.id.bottom_lbl_hide);
        // The read_ views belong to the read swipe state and are kept apart from the unread labels
        // above.
        readTopLblHide = (TextView)view.findViewById(R.id.read_top_lbl_hide);
        readBottomLblHide = (TextView)view.findViewById(R.id.read_bottom_lbl_hide);
        wpIcon = (ImageView)view.findViewById(R.id.wp_icon);
        readUnread = (TextView)view.findViewById(R.id.read_unread);
        readSwipeView = (LinearLayout)view.findViewById(R.id.read_swipe_view);
        singleLineAdjustmentAbove =(TextView)view.findViewById(R.id.single_line_adjustment_above);
        singleLineAdjustmentBelow =(TextView)view.findViewById(R.id.single_line_adjustment_below);
        readSingleLineAdjustmentAbove =(TextView)view.findViewById(R.id.read_single_line_adjustment_above);
        readSingleLineAdjustmentBelow =(TextView)view.findViewById(R.id.read_single_line_adjustment_below);

   }
}
