package com.mivivan.smartbuild.recycler;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;

/**
 * Same row as WorkPackageHolder without progress bar, progress container or hide labels. Its
 * layout needs only the ids bound here.
 */
class WorkPackageWoProgressHolder extends RecyclerView.ViewHolder {

    TextView typeMenu,wpID,wpName,singleLineAdjustmentAbove,singleLineAdjustmentBelow,
            readSingleLineAdjustmentAbove,readSingleLineAdjustmentBelow,
            issueCount,chatCount,status,startDate,discipline,dueDate,readUnread,prgressValue;
    ImageView issueIcon,chatIcon,wpIcon;
    LinearLayout topLayout,swipeView,readSwipeView;

    /**
     * Each id below must exist in the inflated layout; otherwise the field is null and setting it
     * in the adapter fails.
     */
    public WorkPackageWoProgressHolder(View view) {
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
        status = (TextView)view.findViewById(R.id.status);
        startDate = (TextView)view.findViewById(R.id.start_date);
        discipline = (TextView)view.findViewById(R.id.discipline);
        dueDate = (TextView)view.findViewById(R.id.due_date);
        wpIcon = (ImageView)view.findViewById(R.id.wp_icon);
        readSwipeView = (LinearLayout)view.findViewById(R.id.read_swipe_view);
        readUnread = (TextView)view.findViewById(R.id.read_unread);
        singleLineAdjustmentAbove =(TextView)view.findViewById(R.id.single_line_adjustment_above);
        singleLineAdjustmentBelow =(TextView)view.findViewById(R.id.single_line_adjustment_below);
        readSingleLineAdjustmentAbove =(TextView)view.findViewById(R.id.read_single_line_adjustment_above);
        readSingleLineAdjustmentBelow =(TextView)view.findViewById(R.id.read_single_line_adjustment_below);
    }
}
