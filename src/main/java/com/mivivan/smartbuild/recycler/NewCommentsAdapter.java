/*
 * Shows an issue's comments as a chat-style list, splitting them by author. getItemViewType
 * compares each comment's creator with the uid of the user stored in UserPreference when the
 * adapter was created. Type 0 inflates the received-comment layout and type 1 the sent-comment
 * layout. onBindViewHolder then fills name, body and formatted creation date by holder class.
 * setData reverses the incoming list before storing it, so the display order is the opposite of
 * the order the caller supplies.
 */
package com.mivivan.smartbuild.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.model.Comments;
import com.mivivan.smartbuild.model.UserInfo;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Comments adapter
 */

public class NewCommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    ArrayList<Comments> mListComments;
    UserInfo user_info;
    String user_id;


    public NewCommentsAdapter(Context context,
                              ArrayList<Comments> listComments) {
        this.mContext = context;
        this.mListComments = listComments;
        // Read once here, so a change of logged-in user later is not seen by this adapter.
        user_info = UserPreference.getInstance(mContext).getUserInfo();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // Only 0 and 1 come from getItemViewType; any other value returns a null holder.
        switch (viewType) {
            case 0:
                View document = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_recieved_comment, parent, false);
                viewHolder = new RecievedMessageViewHolder(document);
                break;
            case 1:
                View chat = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_sent_comment, parent, false);
                viewHolder = new RecievedMessageViewHolder(chat);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Fields are filled according to the holder's class, not the view type, so each holder
        // class needs its own set of view ids.
        if (holder instanceof RecievedMessageViewHolder) {
            RecievedMessageViewHolder recievedMessageViewHolder = (RecievedMessageViewHolder) holder;
            recievedMessageViewHolder.responderName.setText(mListComments.get(position).getDisplay_name());
            recievedMessageViewHolder.response.setText(mListComments.get(position).getBody());
            // Dates go through UtilityFunctions.convertDateAsAppStandard so comments match the
            // app's date format.
            recievedMessageViewHolder.responseTime.setText(UtilityFunctions.convertDateAsAppStandard(mListComments.get(position).getCreated_date()));
        } else {
            SentMessageViewHolder sentMessageViewHolder = (SentMessageViewHolder) holder;

            sentMessageViewHolder.title.setText(mListComments.get(position).getDisplay_name());
            sentMessageViewHolder.description.setText(mListComments.get(position).getBody());
            sentMessageViewHolder.type.setText(UtilityFunctions.convertDateAsAppStandard(mListComments.get(position).getCreated_date()));
        }
    }

    @Override
    public int getItemCount() {
        return mListComments.size();
    }

    /**
     * Reverses the caller's list in place and keeps that same object. Example: [c1, c2, c3]
     * becomes [c3, c2, c1] both here and for the caller. It does not notify the RecyclerView.
     */
    public void setData(ArrayList<Comments> data) {
        Collections.reverse(data);
        this.mListComments = data;
    }

    @Override
    public int getItemViewType(int position) {

        // Calls equals on created_by, so a comment needs a non-null creator. An exact,
        // case-sensitive uid match picks the sent layout (1).
        if (mListComments.get(position).getCreated_by().equals(user_info.getUid())) {
            //returning current user
            return 1;
        } else {
            //returning other user
            return 0;
        }
    }


    class RecievedMessageViewHolder extends RecyclerView.ViewHolder {
        TextView responderName;
        TextView response;
        TextView responseTime;

        public RecievedMessageViewHolder(View itemview) {
            super(itemview);
            // These ids must exist in both comment layouts, because both view types are bound
            // through this holder.
            responderName = itemView.findViewById(R.id.responder_name);
            response = itemView.findViewById(R.id.response);
            responseTime = itemView.findViewById(R.id.response_date);
        }
    }


    class SentMessageViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView type;
        TextView description;

        public SentMessageViewHolder(View itemView) {
            super(itemView);
            // Looks up ids from a layout with title, type and description fields. Its type field
            // receives the formatted date in onBindViewHolder.
            title = itemView.findViewById(R.id.title_document);
            type = itemView.findViewById(R.id.document_type);
            description = itemView.findViewById(R.id.document_desc);
        }
    }

}
