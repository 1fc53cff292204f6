/*
 * Lists issue types as rows by their ids, showing localized labels for General and RFI, and starts
 * NCreateIssueActivity for the tapped type. The ids are copied once from the item list in the
 * constructor. A tap goes ahead only when the activity's static metadata and users are both
 * loaded.
 */
package com.mivivan.smartbuild.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.model.IssueTypeItem;
import com.mivivan.smartbuild.model.WorkPackage;

import java.util.ArrayList;

class AddItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the raw type ids, which set both the row count and the id passed on tap.
     */
    private ArrayList<String> items = new ArrayList<>();
    Context context;
    private WorkPackage workPackage;
    AppCompatActivity callingActivity;
    private ArrayList<IssueTypeItem> issueList;

    public AddItemAdapter(AppCompatActivity activity, WorkPackage workPackage, ArrayList<IssueTypeItem> mIssueitemList) {
        callingActivity = activity;
        this.context = activity;
        this.workPackage = workPackage;
        this.issueList = mIssueitemList;
        // A null or empty list leaves items empty, so the adapter shows no rows.
        if (issueList != null && issueList.size() > 0) {
            for (IssueTypeItem item : issueList) {
                items.add(item.getId());
            }
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_item, parent, false);
        return new AddItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        String name = items.get(position);
        // Only the shown text is localized; any other id is displayed as it is.
        if (name.equalsIgnoreCase("General")) {
            name = context.getString(R.string.general);
        } else if(name.equalsIgnoreCase("RFI")){
            name = context.getString(R.string.rfi);
        }
        // NCreateIssueActivity receives the raw id, not the translated label.
        final String item_id = items.get(position);
        ((AddItemViewHolder) holder).name.setText(name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Both statics are read at tap time, so data that finished loading after binding
                // still counts.
                if (AddItemActivity.usersList != null && AddItemActivity.issuesMeta != null) {
                    NCreateIssueActivity.startActivity(callingActivity, item_id,"",workPackage);
                } else {
                    Toast.makeText(context, context.getString(R.string.issue_create_error), Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the ids without notifying the RecyclerView; the caller must call
     * notifyDataSetChanged for the rows to redraw.
     */
    public void setData(ArrayList<String> filteredList) {
        this.items = filteredList;
    }

}
