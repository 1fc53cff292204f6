/*
 * Shows a work package's comments as a chat-style list, choosing a row layout by whether the
 * current user wrote each comment. The signed-in user's info is read once from UserPreference in
 * the constructor. getItemViewType compares each comment's creator with that user's uid and
 * returns 1 for the user's own comments and 0 otherwise. onCreateViewHolder inflates the sent or
 * received layout for that type, and onBindViewHolder fills in the name, the body and the created
 * date converted to the app's standard format. setData reverses the new list before it is shown.
 */
package com.mivivan.smartbuild.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.model.Comments;
import com.mivivan.smartbuild.model.UserInfo;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.util.ArrayList;
import java.util.Collections;

public class WpCommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    String user_id;
    UserInfo user_info;
    ArrayList<Comments> mListComments;

    public WpCommentsAdapter(Context context, ArrayList<Comments> listComments) {
        this.mContext = context;
        this.mListComments = listComments;
        // Read once here; getItemViewType calls getUid on it for every row, so it must be
        // non-null.
        UserPreference sharedPref = UserPreference.getInstance(mContext);
        user_info = sharedPref.getUserInfo();
    }



    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row;
        // received - 0, sent by current user - 1
        switch (viewType) {
            // Both layouts are wrapped in RecievedMessageViewHolder, so each must define the
            // responder_name, response and response_date ids.
            case 0:
                row = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_wp_received_comments, parent, false);
                return new RecievedMessageViewHolder(row);
            case 1:
                row = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_wp_sent_comments, parent, false);
                return new RecievedMessageViewHolder(row);
        }

        // Reached only for view types other than 0 and 1, which getItemViewType does not return.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RecievedMessageViewHolder){
            RecievedMessageViewHolder recieveViewHolder=(RecievedMessageViewHolder)holder;
            recieveViewHolder.responderName.setText(mListComments.get(position).getDisplay_name());
            recieveViewHolder.response.setText(mListComments.get(position).getBody());
            recieveViewHolder.responseTime.setText(UtilityFunctions.convertDateAsAppStandard(mListComments.get(position).getCreated_date()));
        }else{
            SentMessageViewHolder sentViewHolder=(SentMessageViewHolder)holder;
            sentViewHolder.title.setText(mListComments.get(position).getDisplay_name());
            sentViewHolder.description.setText(mListComments.get(position).getBody());
            sentViewHolder.type.setText(UtilityFunctions.convertDateAsAppStandard(mListComments.get(position).getCreated_date()));
        }
    }

    @Override
    public int getItemCount() {
        // A null list throws here, so the constructor and setData need a non-null list.
        return mListComments.size();
    }

    public void setData(ArrayList<Comments> mListComments) {
        // Reverses the caller's list in place, so the caller sees the new order too; for example
        // [a, b, c] becomes [c, b, a] for both. The adapter is not notified here.
        Collections.reverse(mListComments);
        this.mListComments = mListComments;
    }

    @Override
    public int getItemViewType(int position) {
        // getCreated_by must be non-null because equals is called on it; a comment whose creator
        // equals the user's uid gets type 1, and any other creator gets type 0.
        if (mListComments.get(position).getCreated_by().equals(user_info.getUid())) {
            return 1;
        }else {
            return 0;
        }

    }

    /**
     * Holds the title, type and description views found by the document_* ids.
     */
    class SentMessageViewHolder extends RecyclerView.ViewHolder{

        TextView title;
        TextView type;
        TextView description;

        public SentMessageViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title_document);
            type = itemView.findViewById(R.id.document_type);
            description = itemView.findViewById(R.id.document_desc);
        }
    }

    /**
     * Holds the name, body and date views of one comment row.
     */
    class RecievedMessageViewHolder extends RecyclerView.ViewHolder {

        TextView responderName;
        TextView response;
        TextView responseTime;

        public RecievedMessageViewHolder(@NonNull View itemView) {
            super(itemView);
            responderName = itemView.findViewById(R.id.responder_name);
            response = itemView.findViewById(R.id.response);
            responseTime = itemView.findViewById(R.id.response_date);
        }
    }
}
