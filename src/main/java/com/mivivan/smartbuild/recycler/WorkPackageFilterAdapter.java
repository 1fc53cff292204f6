/*
 * Drives the list of work-package filter categories: each row shows a category title and how many
 * values are chosen in it, and tapping a row opens the picker screen for that category. The host
 * activity passes in the category rows, the current status, discipline, purpose and WBS value
 * lists, the four planned-date bounds and a selection type. A row's click handler reads those
 * fields at tap time, so the host can push picker results back through setStatusDataSet and
 * setDates and the next tap opens the picker with the updated values. Row order and count come
 * only from the category list given to the constructor or setListDataSet.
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
import com.mivivan.smartbuild.activities.NewWpDateFilterActivity;
import com.mivivan.smartbuild.activities.WBSFilterActivity;
import com.mivivan.smartbuild.model.CommonWpFilterData;
import com.mivivan.smartbuild.model.WPFilterOptionData;

import java.util.ArrayList;

public class WorkPackageFilterAdapter extends RecyclerView.Adapter<WorkPackageFilterAdapter.ListViewRowHolderWpFilter> {

    /**
     * One request code per category is handed to each picker launch so the pickers can be told
     * apart; WBS passes 104 as a literal in the click handler instead.
     */
    private static final int REQUEST_CODE_STATUS_ITEM = 101;
    private static final int REQUEST_CODE_DISCIPLINE_ITEM = 102;
    private static final int REQUEST_CODE_PURPOSE_ITEM = 103;
    private static final int REQUEST_CODE_DATE_ITEM = 107;
    Context mContext;


    private ArrayList<WPFilterOptionData> mListData = new ArrayList<>();
    ArrayList<CommonWpFilterData> mListStatus;
    ArrayList<CommonWpFilterData> mListDiscipline;
    ArrayList<CommonWpFilterData> mListPurpose;
    ArrayList<CommonWpFilterData> mListWbs;
    AppCompatActivity callingActivity;
    /**
     * Index of the row drawn in the selected state; its starting value of 0 highlights the first
     * row.
     */
    private int focusedItem = 0;
    /**
     * The four date bounds and the selection type are kept only to be forwarded, as strings, to
     * the date picker.
     */
    private String planned_start_date_begin;
    private String planned_start_date_end;
    private String planned_end_date_begin;
    private String planned_end_date_end;
    String mSelectionType;

    /**
     * Stores the given lists by reference rather than copies, so later changes the caller makes to
     * these lists are seen on the next click.
     */
    public WorkPackageFilterAdapter(AppCompatActivity activity, Context context, ArrayList<WPFilterOptionData> mListData,
                                    ArrayList<CommonWpFilterData> statusList,
                                    ArrayList<CommonWpFilterData> disciplineList,
                                    ArrayList<CommonWpFilterData> purposeList,
                                    ArrayList<CommonWpFilterData> wbsList,
                                    String planned_start_date_begin,
                                    String planned_start_date_end,
                                    String planned_end_date_begin,String planned_end_date_end,
                                    String selectionType) {
        this.mContext = context;
        this.mListData = mListData;
        this.mListStatus = statusList;
        this.callingActivity = activity;
        this.mListDiscipline = disciplineList;
        this.mListPurpose = purposeList;
        this.mListWbs = wbsList;
        this.planned_start_date_begin = planned_start_date_begin;
        this.planned_start_date_end = planned_start_date_end;
        this.planned_end_date_begin = planned_end_date_begin;
        this. planned_end_date_end = planned_end_date_end;
        this.mSelectionType = selectionType;
    }

    @Override
    public ListViewRowHolderWpFilter onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false so RecyclerView attaches the row itself, while layout params are
        // still taken from the parent.
        View row = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_wp_filter, parent, false);
        return new ListViewRowHolderWpFilter(row);
    }


    @Override
    public void onBindViewHolder(final ListViewRowHolderWpFilter holder, int position) {

        final WPFilterOptionData myFilterOption = mListData.get(position);
        // Only the row whose position equals focusedItem is marked selected; setting the flag on
        // every bind also clears it on recycled views at other positions.
        holder.itemView.setSelected(focusedItem ==position);
        holder.getLayoutPosition();
        // A positive count of 3 shows "3 " followed by the localized selected string; zero or less
        // clears the text so a recycled row does not keep an old count.
        if (myFilterOption.getSection_count()>0){
            String count = myFilterOption.getSection_count()+ " "+mContext.getString(R.string.selected);
            holder.count_applied.setText(count);
        }else {
            holder.count_applied.setText("");
        }

        holder.title_filter_type.setText(myFilterOption.getTitle());
        // A new listener is set on every bind; it captures this row's option but reads the value
        // lists and dates from the fields when tapped.
        holder.filter_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Filter types are compared ignoring case, and each check is independent; a type
                // matching none of the five opens nothing.
                if (myFilterOption.getFilter_type().equalsIgnoreCase("status"))
                {
                    CommonFilterViewActivity.startActivityForResult(callingActivity, myFilterOption.getFilter_type(), myFilterOption.getTitle(), mListStatus, REQUEST_CODE_STATUS_ITEM );
                }

                if (myFilterOption.getFilter_type().equalsIgnoreCase("discipline"))
                {
                    CommonFilterViewActivity.startActivityForResult(callingActivity, myFilterOption.getFilter_type(), myFilterOption.getTitle(), mListDiscipline, REQUEST_CODE_DISCIPLINE_ITEM );
                }

                if (myFilterOption.getFilter_type().equalsIgnoreCase("purpose"))
                {
                    CommonFilterViewActivity.startActivityForResult(callingActivity, myFilterOption.getFilter_type(), myFilterOption.getTitle(), mListPurpose, REQUEST_CODE_PURPOSE_ITEM );
                }

                if (myFilterOption.getFilter_type().equalsIgnoreCase("wbs"))
                {
                    // WBS uses its own picker, with empty first two arguments and an HTML-coloured
                    // heading instead of the row title.
                    WBSFilterActivity.startActivityForResult(callingActivity,"","", "<font color=#25e6f4>WBS</font>" ,  mListWbs, 104);
                }

                if (myFilterOption.getFilter_type().equalsIgnoreCase("date"))
                {
                    // The date picker gets the bounds and selection type last stored by the
                    // constructor or setDates.
                    NewWpDateFilterActivity.startActivityForResult(callingActivity, planned_start_date_begin, planned_start_date_end, planned_end_date_begin, planned_end_date_end, mSelectionType, REQUEST_CODE_DATE_ITEM);
                }
            }
        });


    }





    /**
     * Holds the title, count and tappable container of one filter row; taps are handled through
     * filter_row in onBindViewHolder.
     */
    public class ListViewRowHolderWpFilter extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title_filter_type;
        TextView count_applied;
        LinearLayout filter_row;

        public ListViewRowHolderWpFilter(View itemView) {
            super(itemView);
            title_filter_type = itemView.findViewById(R.id.title_filter_type);
            count_applied = itemView.findViewById(R.id.count_applied);
            filter_row = itemView.findViewById(R.id.filter_row);

        }

        @Override
        public void onClick(View v) {


        }
    }

    @Override
    public int getItemCount() {
        // A null category list shows an empty list instead of throwing.
        if (mListData != null) {
            return mListData.size();
        } else {
            return 0;
        }
    }

    /**
     * Puts the list into whichever of the four value-list fields filterType names, ignoring case;
     * any other type changes nothing, and filterType must not be null.
     */
    public void setStatusDataSet(ArrayList<CommonWpFilterData> mListData, String filterType) {
        if (filterType.equalsIgnoreCase("status"))
        this.mListStatus = mListData;
        if (filterType.equalsIgnoreCase("discipline"))
            this.mListDiscipline = mListData;
        if (filterType.equalsIgnoreCase("purpose"))
            this.mListPurpose = mListData;
        if (filterType.equalsIgnoreCase("wbs"))
            this.mListWbs = mListData;
    }

    /**
     * Replaces all four date bounds and the selection type together; rows need no rebind because
     * the click handler reads these fields when tapped.
     */
    public void setDates(String planned_start_date_begin, String planned_start_date_end, String planned_end_date_begin,String planned_end_date_end, String selectionType) {
        this.planned_start_date_begin = planned_start_date_begin;
        this.planned_start_date_end = planned_start_date_end;
        this.planned_end_date_begin = planned_end_date_begin;
        this. planned_end_date_end = planned_end_date_end;
        this.mSelectionType = selectionType;
    }

    /**
     * Only swaps the reference; the rows shown change once the caller notifies the adapter.
     */
    public void setListDataSet(ArrayList<WPFilterOptionData> mListData) {
        this.mListData = mListData;
    }
}
