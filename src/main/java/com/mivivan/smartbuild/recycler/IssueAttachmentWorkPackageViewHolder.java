/*
 * Looks up the views of a work-package row once per inflated row, so the adapter can fill them on
 * each bind without repeated lookups. The adapter writes the name into title and the description
 * into description, and uses checkBox together with topLayout as the selection toggle.
 * layoutProgressbar wraps the progress bar and is hidden when completion is exactly zero.
 */
package com.mivivan.smartbuild.recycler;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;

class IssueAttachmentWorkPackageViewHolder extends RecyclerView.ViewHolder{
    TextView title, description,dueDate,percentageDone,chatCount,issuesCount,discipline,startDate,wbsIdName, progressPercent;
    TextView statusName;
    LinearLayout topLayout, layoutProgressbar;
    ProgressBar progressbar,progressBar;
    CheckBox checkBox;
    ImageView issueIcon,chatIcon;
    public IssueAttachmentWorkPackageViewHolder(View itemView) {
        super(itemView);
        // Each lookup expects that id in the inflated layout; an id not found leaves its field
        // null, and the adapter then fails when it first uses that field.
        checkBox = itemView.findViewById(R.id.checkbox);
        title = itemView.findViewById(R.id.wp_id);
        description = itemView.findViewById(R.id.wp_name);
        dueDate = itemView.findViewById(R.id.due_date);
        percentageDone = itemView.findViewById(R.id.prgress_value);
        statusName = itemView.findViewById(R.id.status);
        issuesCount = itemView.findViewById(R.id.issue_count);
        topLayout = itemView.findViewById(R.id.top_layout);
        progressbar= itemView.findViewById(R.id.progressbar);
        chatCount = itemView.findViewById(R.id.chat_count);
        issueIcon = itemView.findViewById(R.id.issue_icon);
        chatIcon=itemView.findViewById(R.id.chat_icon);
        layoutProgressbar = itemView.findViewById(R.id.layout_progressbar);
        startDate = itemView.findViewById(R.id.start_date);
        discipline = itemView.findViewById(R.id.discipline);
        wbsIdName = itemView.findViewById(R.id.wbs_id);
    }
}
