/*
 * Caches the views of a simpler work-package row: a status bar, title, description, due date,
 * completion percentage, status name, issue count and the top layout, each found by id once in the
 * constructor.
 */
package com.mivivan.smartbuild.recycler;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;

class WorkPackageViewHolder extends RecyclerView.ViewHolder {

    /**
     * Typed as a plain View, so any view type in the layout can serve as the status bar.
     */
    View statusBar;
    TextView title,description,dueDate,percentageDone,statusName,issuesCount,progressPercent;
    ProgressBar progressBar;
    LinearLayout top_layout;

    public WorkPackageViewHolder(View view) {
        super(view);
        statusBar = view.findViewById(R.id.leftBar_status);
        title = view.findViewById(R.id.title_work_package);
        description = view.findViewById(R.id.desc_work_package);
        dueDate = view.findViewById(R.id.wp_due_date);
        percentageDone = view.findViewById(R.id.wp_completion_percentage);
        statusName = view.findViewById(R.id.status_work_package);
        issuesCount = view.findViewById(R.id.work_package_issue_count);
        top_layout = view.findViewById(R.id.top_layout);

    }
}
