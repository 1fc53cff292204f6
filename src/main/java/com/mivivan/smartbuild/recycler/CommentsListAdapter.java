package com.mivivan.smartbuild.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.fragments.IssuesFragment;
import com.mivivan.smartbuild.model.IssueAssignee;
import com.mivivan.smartbuild.model.UserInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Lists the responses of an issue's assignees (CommentsActivity): responder name, response text and
 * response time, in the response row layout AssigneeResponsesAdapter uses. Rows are display only.
 */
public class CommentsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    AppCompatActivity context;
    private ArrayList<IssueAssignee> responseList;

    public CommentsListAdapter(AppCompatActivity context, ArrayList<IssueAssignee> responseList) {
        this.context = context;
        this.responseList = responseList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recyler_issue_responses, parent, false);
        return new AssigneeResponsesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AssigneeResponsesViewHolder myHolder = (AssigneeResponsesViewHolder) holder;
        IssueAssignee mData = responseList.get(position);
        // The responder's name comes from the loaded project users, as in
        // AssigneeResponsesAdapter; with no match it is empty.
        String userName = "";
        if (IssuesFragment.usersList != null) {
            for (UserInfo userInfo : IssuesFragment.usersList) {
                if (userInfo.getUid().equals(mData.getRecipientUid()))
                    userName = userInfo.getName();
            }
        }
        myHolder.name.setText(userName);
        if (mData.getResponse() != null) {
            myHolder.response.setText(mData.getResponse());
        } else {
            myHolder.response.setText("");
        }
        if (mData.getResponseTime() != null) {
            myHolder.response_date.setText(convertDateFormat(mData.getResponseTime()));
        } else {
            myHolder.response_date.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return responseList != null ? responseList.size() : 0;
    }

    /**
     * Shows "yyyy-MM-dd'T'HH:mm:ss.SSS..." as "dd-MMM-yyyy HH:mm:ss", as AssigneeResponsesAdapter
     * does; text that does not parse is shown as received.
     */
    private String convertDateFormat(String oldDate) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").parse(oldDate);
            return new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss").format(date);
        } catch (ParseException e) {
            return oldDate;
        }
    }

    /**
     * Swaps the list reference without notifying; the caller calls notifyDataSetChanged.
     */
    public void setData(ArrayList<IssueAssignee> responseList) {
        this.responseList = responseList;
    }
}
