/*
 * Caches the views of a work-package row variant that has no progress bar or hidden labels,
 * looking each one up by id once when the holder is built. It uses the same ids as
 * WorkPackageHolder for the row's id, name and type menu, issue and chat counts and icons, status,
 * dates, discipline, read/unread label, swipe containers and line-adjustment views.
 */
package com.mivivan.smartbuild.recycler;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;

class WorkPackageWoProgressHolder extends RecyclerView.ViewHolder {

    /**
     * These fields are filled by the constructor from the inflated row; a layout that lacks one of
     * the looked-up ids leaves that field null.
     */
    TextView typeMenu,wpID,wpName,singleLineAdjustmentAbove,singleLineAdjustmentBelow,
            readSingleLineAdjustmentAbove,readSingleLineAdjustmentBelow,
            issueCount,chatCount,status,startDate,discipline,dueDate,readUnread,prgressValue;
    ImageView issueIcon,chatIcon,wpIcon;
    LinearLayout topLayout,swipeView,readSwipeView;

    public WorkPackageWoProgressHolder(View view) {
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
        status = view.findViewById(R.id.status);
        startDate = view.findViewById(R.id.start_date);
        discipline = view.findViewById(R.id.discipline);
        dueDate = view.findViewById(R.id.due_date);
        wpIcon = view.findViewById(R.id.wp_icon);
        readSwipeView = view.findViewById(R.id.read_swipe_view);
        readUnread = view.findViewById(R.id.read_unread);
        singleLineAdjustmentAbove =view.findViewById(R.id.single_line_adjustment_above);
        singleLineAdjustmentBelow =view.findViewById(R.id.single_line_adjustment_below);
        readSingleLineAdjustmentAbove =view.findViewById(R.id.read_single_line_adjustment_above);
        readSingleLineAdjustmentBelow =view.findViewById(R.id.read_single_line_adjustment_below);
    }
}
