/*
 * Lists assignees' responses, showing the responder's name, the response text and a reformatted
 * response time. Names are looked up on every bind in the user list IssuesFragment holds at that
 * moment. A null list given to the constructor becomes an empty one, so the count starts at zero.
 */
package com.mivivan.smartbuild.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.fragments.IssuesFragment;
import com.mivivan.smartbuild.model.IssueAssignee;
import com.mivivan.smartbuild.model.UserInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AssigneeResponsesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<IssueAssignee> responseList;
    Context context;

    public AssigneeResponsesAdapter(Context context, ArrayList<IssueAssignee> assigneeList) {
        this.context = context;
        if (assigneeList != null)
            this.responseList = assigneeList;
        else
            this.responseList = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recyler_issue_responses, parent, false);
        AssigneeResponsesViewHolder myViewHolder = new AssigneeResponsesViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AssigneeResponsesViewHolder) {
            final AssigneeResponsesViewHolder myHolder = (AssigneeResponsesViewHolder) holder;
            final IssueAssignee mData = responseList.get(position);
            String userName = "";
            // The static list is read at bind time, so a list replaced in IssuesFragment is picked
            // up. With no match the name is blank, and with several matches the last one wins.
            for (UserInfo userInfo : IssuesFragment.usersList) {
                if (userInfo.getUid().equals(mData.getRecipientUid()))
                    userName = userInfo.getName();
            }
            myHolder.name.setText(userName);
            // A null response or time clears the view's text.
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
        } else if (holder instanceof EmptyHeaderHolderAssigneeResponses) {
            ((EmptyHeaderHolderAssigneeResponses) holder).itemView.findViewById(R.id.empty_holder_text).setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return responseList.size();
    }

    /**
     * Unlike the constructor, this keeps a null list exactly as given.
     */
    public void setData(ArrayList<IssueAssignee> assigneeList) {
        this.responseList = assigneeList;
    }

    private String convertDateFormat(String oldDate) {

        // Parses using the default time zone and locale. parse(String) stops after the
        // milliseconds, so trailing text such as a zone suffix is ignored rather than applied.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        Date date = null;

        try {
            date = dateFormat.parse(oldDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // unparseable dates are shown as received
        if (date == null) {
            return oldDate;
        }

        // The output drops the milliseconds and uses the default locale's short month name.
        // Because formatting uses the same default zone as parsing, the clock time is unchanged;
        // for example, hour 14, minute 05, second 09 show as 14:05:09.
        dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
        String newDate_to_str = dateFormat.format(date).toString();

        return newDate_to_str;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 reports type 1 and all others report 0, while onCreateViewHolder builds the
        // same response row for either type.
        return (position <= 0) ? 1 : 0;
    }
}
