/*
 * Shows one row per filter option, with its title and a count of applied selections, and turns a
 * tap on a row into a launch of the matching picker screen. The row's filter type, compared
 * without case, picks the screen and one of four request codes, so the calling activity can tell
 * the returned results apart. The adapter holds the option lists and the due date that each picker
 * starts from. setStatusDataSet and setDueDate replace these, and the next tap passes on the new
 * values. A type matching none of the four names makes the tap do nothing.
 */
package com.mivivan.smartbuild.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.activities.CommonFilterViewActivity;
import com.mivivan.smartbuild.activities.IssueCategoryFilter;
import com.mivivan.smartbuild.activities.IssueDueDateActivity;
import com.mivivan.smartbuild.model.CommonWpFilterData;
import com.mivivan.smartbuild.model.WPFilterOptionData;

import java.util.ArrayList;

public class IssueFilterAdapter extends RecyclerView.Adapter<IssueFilterAdapter.ListViewRowHolderIssueFilter> {
    /**
     * Rows to display; getItemCount treats a null list as zero rows.
     */
    private ArrayList<WPFilterOptionData> mListData;
    Context mContext;
    /**
     * Option lists handed to the pickers; setStatusDataSet chooses which one a new list replaces.
     */
    ArrayList<CommonWpFilterData> mListStatus, mListPriority,mListCategory,mListSubCategory;
    /**
     * Nothing in this class changes this from 0, so only the row at position 0 is marked selected.
     */
    private int focusedItem = 0;
    String dueDate;
    AppCompatActivity callingActivity;
    /**
     * Request codes passed to the pickers so the calling activity can match each returned result
     * to its filter.
     */
    private static final int REQUEST_CODE_STATUS_ITEM = 101;
    private static final int REQUEST_CODE_PRIORITY_ITEM = 102;
    private static final int REQUEST_CODE_CATEGORY_ITEM = 103;
    private static final int REQUEST_CODE_DATE_ITEM = 104;


    /**
     * The first argument is the activity that starts the pickers and receives their results; the
     * second is used here only to look up strings.
     */
    public IssueFilterAdapter(AppCompatActivity context, Context mContext, ArrayList<WPFilterOptionData> mListData, ArrayList<CommonWpFilterData> mListStatus, ArrayList<CommonWpFilterData> mListPriority, ArrayList<CommonWpFilterData> mListCategory,ArrayList<CommonWpFilterData> mListSubCategory, String dueDate) {
        this.callingActivity = context;
        this.mContext = mContext;
        this.mListData = mListData;
        this.mListStatus = mListStatus;
        this.mListPriority = mListPriority;
        this.mListCategory = mListCategory;
        this.mListSubCategory = mListSubCategory;
        this.dueDate = dueDate;
    }

    @Override
    public ListViewRowHolderIssueFilter onCreateViewHolder(final ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_wp_filter, parent, false);

        return new ListViewRowHolderIssueFilter(view);
    }

    @Override
    public void onBindViewHolder(final ListViewRowHolderIssueFilter holder, final int position) {

        final WPFilterOptionData myFilterOption = this.mListData.get(position);

        holder.itemView.setSelected(focusedItem == position);

        holder.getLayoutPosition();


        // A count above zero shows as the number, a space and the selected string, e.g. 3 gives "3
        // " plus that string. Zero or less clears the text so a recycled row doesn't keep an old
        // count.
        if (myFilterOption.getSection_count() > 0) {
            holder.count_applied.setText(myFilterOption.getSection_count() + " " + mContext.getString(R.string.selected));

        } else

            holder.count_applied.setText("");

        holder.title_filter_type.setText(myFilterOption.getTitle());


        holder.filter_row.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                if(myFilterOption.getFilter_type().equalsIgnoreCase("status")){

                    // Status and priority share one generic picker screen; only the list and the
                    // request code differ.
                    CommonFilterViewActivity.startActivityForResult(callingActivity, myFilterOption.getFilter_type(), myFilterOption.getTitle(), mListStatus, REQUEST_CODE_STATUS_ITEM);

                }
                if(myFilterOption.getFilter_type().equalsIgnoreCase("priority")){
                    CommonFilterViewActivity.startActivityForResult(callingActivity, myFilterOption.getFilter_type(), myFilterOption.getTitle(), mListPriority, REQUEST_CODE_PRIORITY_ITEM);

                }

                if(myFilterOption.getFilter_type().equalsIgnoreCase("category")){

                    // Category is picked together with its sub-categories, so both lists go to the
                    // category screen.
                    IssueCategoryFilter.startActivityForResult(callingActivity, mListCategory,mListSubCategory, REQUEST_CODE_CATEGORY_ITEM);

                }
                if(myFilterOption.getFilter_type().equalsIgnoreCase("date")){

                    // The date picker starts from the due date held now, which setDueDate updates.
                    IssueDueDateActivity.startActivityForResult(callingActivity,dueDate,REQUEST_CODE_DATE_ITEM);
                }

            }
        });


    }


    /**
     * Replaces the filter rows read by getItemCount and onBindViewHolder.
     */
    public void setListDataSet(ArrayList<WPFilterOptionData> mListData) {

        this.mListData = mListData;


    }

    @Override
    public int getItemCount() {
        return null != mListData ? mListData.size() : 0;
    }


    public void setDueDate(String dueDate){
        this.dueDate = dueDate;
    }


    public class ListViewRowHolderIssueFilter extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title_filter_type,count_applied;
        LinearLayout filter_row;

        public ListViewRowHolderIssueFilter(View view) {
            super(view);
            this.title_filter_type = view.findViewById(R.id.title_filter_type);
            this.count_applied = view.findViewById(R.id.count_applied);


            this.filter_row = view.findViewById(R.id.filter_row);

        }

        @Override
        public void onClick(View v) {


        }



    }

    /**
     * Stores the given list in the field named by filterType, compared without case, whatever the
     * parameter is called. An unknown type leaves all four lists as they were.
     */
    public void setStatusDataSet(ArrayList<CommonWpFilterData> mListStatus, String filterType){

        if(filterType.equalsIgnoreCase("status")){

            this.mListStatus = mListStatus;

        }
        if(filterType.equalsIgnoreCase("priority")){

            this.mListPriority = mListStatus;
        }

        if(filterType.equalsIgnoreCase("category")){

            this.mListCategory = mListStatus;
        }

        if(filterType.equalsIgnoreCase("sub_category")){

            this.mListSubCategory = mListStatus;
        }

    }

}
