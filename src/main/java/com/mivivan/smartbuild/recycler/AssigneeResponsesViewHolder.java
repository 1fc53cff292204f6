/*
 * Holds the responder name, response text and response date views of one response row, looked up
 * once so AssigneeResponsesAdapter can fill them on each bind.
 */
package com.mivivan.smartbuild.recycler;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;

class AssigneeResponsesViewHolder extends RecyclerView.ViewHolder {

    TextView response;
    TextView name;
    TextView response_date;

    public AssigneeResponsesViewHolder(View itemView) {
        super(itemView);
        this.name = itemView.findViewById(R.id.responder);
        this.response = itemView.findViewById(R.id.response);
        this.response_date = itemView.findViewById(R.id.response_date);
    }

}
