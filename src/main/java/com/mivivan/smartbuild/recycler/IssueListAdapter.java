/*
 * Binds each Issue into an IssueViewHolder row, with two layouts chosen by mViewType. "issues"
 * shows owner, due date, type and the unread marker, while any other value shows a draft-style row
 * with discipline and creation date. setIssuesMeta supplies priority and status metadata and
 * derives the lists used for the escalated marker and the status chip colours. Until it is called
 * those lists are null, and no row shows as escalated. animateTo edits the held list in place
 * through removeItem, addItem and moveItem, so RecyclerView can animate each change. Owner names
 * come from a static user list held by either the issues list fragment or the issues list
 * activity.
 */
package com.mivivan.smartbuild.recycler;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.activities.IssuesListActivity;
import com.mivivan.smartbuild.activities.NIssueOverViewActivity;
import com.mivivan.smartbuild.fragments.IssuesListFragment;
import com.mivivan.smartbuild.model.CommonWpFilterData;
import com.mivivan.smartbuild.model.Issue;
import com.mivivan.smartbuild.model.UserInfo;
import com.mivivan.smartbuild.model.WorkPackage;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class IssueListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Must be an AppCompatActivity for row taps, since the click handler casts it to open the
     * overview screen.
     */
    Context context;
    /**
     * Held by reference, so animateTo and the add, remove and move methods change the caller's
     * list as well.
     */
    ArrayList<Issue> issueArrayList;
    /**
     * Derived from issuesMeta in setIssuesMeta; null until that is called.
     */
    ArrayList<CommonWpFilterData> mListStatus, mListPriority;
    ArrayList<WorkPackage> associatedWP;

    JsonObject issuesMeta;

    Fragment fragment;

    String mViewType;

    /**
     * Stores issuesMeta but does not derive the status and priority lists; setIssuesMeta does
     * that. If obj is null, setData ignores it, the field stays null, and getItemCount reports
     * zero rows.
     */
    public IssueListAdapter(Context context, ArrayList<Issue> obj, JsonObject issuesMeta, String mViewType) {

        this.issuesMeta = issuesMeta;
        this.issueArrayList = obj;
        this.context = context;
        this.mViewType = mViewType;

        setData(obj);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_new_recycler_issue, parent, false);

        return new IssueViewHolder(view);
    }



    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {


                if (holder instanceof IssueViewHolder) {


                    final Issue issue = issueArrayList.get(position);

                    IssueViewHolder issueHolder = (IssueViewHolder) holder;
                    issueHolder.title.setText(issue.getName());
                    issueHolder.draftTitle.setText(issue.getName());
                    issueHolder.description.setText(issue.getSubject());

                if(issue.getPriorityDisplayName() != null && !issue.getPriorityDisplayName().isEmpty()){

                    issueHolder.priority.setVisibility(View.VISIBLE);
                    issueHolder.priority.setText(issue.getPriorityDisplayName());

                }
                else{
                    issueHolder.priority.setVisibility(View.GONE);
                }

                // The escalated marker shows only when the issue's priority uid matches a priority
                // entry whose id is "escalated"; a null priority hides it.
                if(issue.getPriority() !=null){
                    if(getEscaltedUid(mListPriority,issue.getPriority())){
                        issueHolder.escalted_indicator.setVisibility(View.VISIBLE);
                    }else
                        issueHolder.escalted_indicator.setVisibility(View.GONE);
                }
                else
                    issueHolder.escalted_indicator.setVisibility(View.GONE);

                // Rows are recycled, so every branch sets visibility explicitly rather than
                // relying on the layout's default.
                if(issue.isViewed()){
                    issueHolder.unread_indicator.setVisibility(View.GONE);
                }else
                    issueHolder.unread_indicator.setVisibility(View.VISIBLE);


                if(mViewType.equalsIgnoreCase("issues")){
                    issueHolder.lblDueOn.setVisibility(View.VISIBLE);
                    issueHolder.lblOwner.setVisibility(View.VISIBLE);
                    issueHolder.issue_icon.setVisibility(View.VISIBLE);
                    issueHolder.swipe_view.setVisibility(View.GONE);
                    issueHolder.lblType.setText(context.getResources().getString(R.string.type_with_colon));
                    issueHolder.draftFirstRow.setVisibility(View.GONE);
                    issueHolder.issueFirstRow.setVisibility(View.VISIBLE);

                    if(issue.getSubclassification_type_name() != null && !issue.getSubclassification_type_name().isEmpty()){
                        issueHolder.type.setText(" "+issue.getSubclassification_type_name());

                    }else{
                        issueHolder.type.setText(" -");

                    }

                    issueHolder.issue_owner.setVisibility(View.VISIBLE);
                    issueHolder.dueDate.setVisibility(View.VISIBLE);




                }else {

                    // Rows not in "issues" mode: the label reads as discipline instead of type,
                    // and the issue-only views are hidden.
                    issueHolder.lblType.setText(context.getResources().getString(R.string.discipline_with_colone));
                    issueHolder.lblDueOn.setVisibility(View.GONE);
                    issueHolder.lblOwner.setVisibility(View.GONE);
                    issueHolder.issue_icon.setVisibility(View.GONE);
                    // Overrides the unread marker set above from isViewed, so draft-style rows
                    // never show it whatever their viewed flag.
                    issueHolder.unread_indicator.setVisibility(View.GONE);
                    issueHolder.swipe_view.setVisibility(View.GONE);
                    issueHolder.draftFirstRow.setVisibility(View.VISIBLE);
                    issueHolder.issueFirstRow.setVisibility(View.GONE);

                    // setTextViewValue returns the view it fills, and the holder field is
                    // reassigned to that result.
                    issueHolder.type = UtilityFunctions.setTextViewValue(issueHolder.type, issue.getDisciplineDisplayName());
                    issueHolder.issue_owner.setVisibility(View.GONE);
                    issueHolder.dueDate.setVisibility(View.GONE);



                }

                issueHolder.draftCreatedOn = UtilityFunctions.setTextViewValue(issueHolder.draftCreatedOn,UtilityFunctions.convertDateAsAppStandard(issue.getCreatedDate()),"-",context.getResources().getString(R.string.created_on)+" ","");


                    String strDueOn =  context.getResources().getString(R.string.due_on);

                // A null owner is looked up as "-", which gives the "-" result unless some user
                // has that uid.
                if(issue.getOwnedByUser() !=null ){
                    issueHolder.issue_owner.setText(getIssueOwner(issue.getOwnedByUser()));

                }
                else{
                    issueHolder.issue_owner.setText(getIssueOwner("-"));
                }
                    issueHolder.dueDate.setText(convertDateFormat(issue.getDueDate()));
                // Compares today's date with the due date, both as "yyyy-MM-dd". A "greater"
                // result turns the due date red and any other result black. A missing or
                // unparseable due date is passed as an empty string.
                String compareDate = UtilityFunctions.compareDates(UtilityFunctions.getCurrentDatewithFormat("yyyy-MM-dd"),convertDateFormat(issue.getDueDate()));
                if(compareDate.equalsIgnoreCase("greater")){
                    issueHolder.dueDate.setTextColor(Color.RED);
                }else
                    issueHolder.dueDate.setTextColor(Color.BLACK);


                issueHolder.comments_count.setText("" + UtilityFunctions.getCountTwoDigit(issue.getCommentCount()));
                    // The comment badge is hidden when the count is zero.
                    if(issue.getCommentCount() > 0){
                        issueHolder.chat_count_parent.setVisibility(View.VISIBLE);
                    }else
                        issueHolder.chat_count_parent.setVisibility(View.GONE);

                if(issue.getStatusDisplayName() != null && !issue.getStatusDisplayName().isEmpty()){
                    issueHolder.status.setText(issue.getStatusDisplayName());
                    issueHolder.status.setVisibility(View.VISIBLE);
                    // Fill and stroke colours are looked up separately from mListStatus by the
                    // issue's status. Both must be strings that Color.parseColor accepts.
                    setStatusBackground(issueHolder.status,UtilityFunctions.getIssueStatusNewColorCode(mListStatus,issue.getStatus(),"fillcolor"),UtilityFunctions.getIssueStatusNewColorCode(mListStatus,issue.getStatus(),"stroke"));

                }
                else{
                    issueHolder.status.setVisibility(View.GONE);
                }

                    // RFI issues, matched without case, show their question in place of the
                    // description.
                    if(issue.getType().equalsIgnoreCase("RFI"))
                    issueHolder.issue_description.setText(issue.getQuestion());
                     else
                        issueHolder.issue_description.setText(issue.getDescription());


                issueHolder.row_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Taps open the overview only in "issues" mode; other rows ignore them.
                        if (mViewType.equalsIgnoreCase("issues"))
                            NIssueOverViewActivity.startActivity((AppCompatActivity) context, issue, issuesMeta, issue.getAssociatedWPList());


                    }
                });
            }

    }

    // Converts a server timestamp to "yyyy-MM-dd"; returns "" when missing or unparseable
    private String convertDateFormat(String dueDate) {

        if(dueDate !=null){
            String oldstring = "";

            try {
                // DateFormat.parse(String) reads from the start and ignores any text after the
                // pattern. Both formats use the device time zone, so the date part comes out as
                // written.
                SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                Date date = oldFormat.parse(dueDate);
                SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd");
                 oldstring = newFormat.format(date).toString();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return oldstring;

        }else
            return "";
    }

    @Override
    public int getItemCount() {
        if (issueArrayList != null) {
            return issueArrayList.size();
        } else
            return 0;

    }


    public void setIssuesMeta(JsonObject issuesMeta) {
        this.issuesMeta = issuesMeta;

        mListStatus = UtilityFunctions.setLists(this.issuesMeta, "status");
        mListPriority = UtilityFunctions.setLists(this.issuesMeta, "priority");
    }

    public void setAssociatedWP(ArrayList<WorkPackage> associatedWp){
        this.associatedWP = associatedWp;
    }

    /**
     * Turns the held list into models in three passes, notifying RecyclerView of each change.
     * Example: held [A,B,C], new [C,A,D]. Removals drop B, giving [A,C]; additions insert D at
     * index 2, giving [A,C,D]; moves, scanning targets from the end, move A from 0 to 1, giving
     * [C,A,D]. Matching uses Issue.equals through contains and indexOf.
     */
    public void animateTo(ArrayList<Issue> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(ArrayList<Issue> newModels) {
        // Walks backwards so removing index i does not shift the items still to be checked.
        for (int i = issueArrayList.size() - 1; i >= 0; i--) {
            final Issue model = issueArrayList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(ArrayList<Issue> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Issue model = newModels.get(i);
            if (!issueArrayList.contains(model)) {
                // Inserts each missing model at its index in the new list; the move pass settles
                // the final order.
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(ArrayList<Issue> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Issue model = newModels.get(toPosition);
            final int fromPosition = issueArrayList.indexOf(model);
            // A model absent from the held list gives -1 and is skipped; a model already at its
            // target is left alone.
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Removes from the held list and notifies the same position, so list and view stay in step.
     */
    public Issue removeItem(int position) {
        final Issue model = issueArrayList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, Issue model) {
        issueArrayList.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * After removing at fromPosition and inserting at toPosition, the model sits at toPosition,
     * which is the move notifyItemMoved reports.
     */
    public void moveItem(int fromPosition, int toPosition) {
        final Issue model = issueArrayList.remove(fromPosition);
        issueArrayList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Returns a shallow copy: callers can reorder or filter it without changing the adapter's
     * list, but the Issue objects are shared.
     */
    public ArrayList<Issue> getData() {
        return (ArrayList<Issue>) issueArrayList.clone();
    }


    public void setStatusBackground(TextView status, String fillColor, String stroke_color) {

        // mutate() gives this view its own drawable state, so recolouring one row's chip doesn't
        // recolour other chips using the same background resource. The background must be a
        // GradientDrawable for the cast.
        GradientDrawable background = (GradientDrawable) status.getBackground().mutate();
        background.setStroke(convertDpToPx(1), Color.parseColor(stroke_color));
        background.setColor(Color.parseColor(fillColor));


    }

    private int convertDpToPx(int dp) {
        // Uses the system display density and truncates, e.g. 1dp at density 2.75 gives 2px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }


    /**
     * A null list is ignored and the current list is kept.
     */
    public void setData(ArrayList<Issue> data) {

        if (data != null) {


            this.issueArrayList = data;
        }

    }


    public void setViewType(String mViewType) {
        this.mViewType = mViewType;
    }


    /**
     * True only when some entry has id "escalated" and a uid equal to issuePriorityUid, both
     * compared without case. A null or empty list gives false.
     */
    public boolean getEscaltedUid(ArrayList<CommonWpFilterData> mListPriority, String issuePriorityUid) {

        if (mListPriority != null && mListPriority.size() > 0) {
            for (Iterator<CommonWpFilterData> iterator = mListPriority.iterator(); iterator.hasNext(); ) {
                CommonWpFilterData filterData = iterator.next();
                if (filterData.getId() != null && filterData.getId().equalsIgnoreCase("escalated")) {

                    if (filterData.getUid().equalsIgnoreCase(issuePriorityUid)) {
                        return true;
                    }
                }

            }
        }
        return false;
    }


    private String getIssueOwner(String issueOwner) {

        ArrayList<UserInfo> usersList = null;
        // Prefers the fragment's static user list and falls back to the activity's when the
        // fragment's is null.
        if (IssuesListFragment.usersList != null)
            usersList = IssuesListFragment.usersList;
        else
            usersList = IssuesListActivity.usersList;


        if (usersList != null && usersList.size() > 0) {
            for (Iterator<UserInfo> iterator = usersList.iterator(); iterator.hasNext(); ) {
                UserInfo info = iterator.next();
                // Owner uids match without case; the first match gives the display name, and no
                // match gives "-".
                if (info.getUid().equalsIgnoreCase(issueOwner)) {

                    return UtilityFunctions.getDisplayName(info);
                }

            }
        }
        return "-";
    }
}
