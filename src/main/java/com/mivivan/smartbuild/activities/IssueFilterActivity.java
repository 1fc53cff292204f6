/*
 * Acts as the hub screen for issue filters. It receives the status, priority, category and
 * subcategory lists and a due date, and builds four summary rows that each show how many options
 * are selected. These are shown through IssueFilterAdapter. Results from the sub-screens,
 * dispatched by the four request codes, replace the matching list or date and recompute that row's
 * count. Clear resets every selection, the date and all counts. Going back returns everything to
 * the caller under the same keys onCreate reads.
 */
package com.mivivan.smartbuild.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.model.CommonWpFilterData;
import com.mivivan.smartbuild.model.WPFilterOptionData;
import com.mivivan.smartbuild.recycler.IssueFilterAdapter;

import java.util.ArrayList;

public class IssueFilterActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private AppBarLayout appBarLayout;

    IssueFilterAdapter mAdapter;

    /**
     * onActivityResult dispatches on these codes to decide which list or the date a returned
     * result replaces.
     */
    private static final int REQUEST_CODE_STATUS_ITEM = 101;
    private static final int REQUEST_CODE_PRIORITY_ITEM = 102;
    private static final int REQUEST_CODE_CATEGORY_ITEM = 103;
    private static final int REQUEST_CODE_DATE_ITEM = 104;

    private TextView tvToolbarTitle, btn_clear;

    private RecyclerView recyclerView;

    private ArrayList<WPFilterOptionData> mFilterList;

    ArrayList<CommonWpFilterData> mListStatus, mListPriority, mListCategory, mListSubCategory;

    String dueDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workpackage_filter);
        appBarLayout = findViewById(R.id.appbar);
        toolbar = findViewById(R.id.overview_toolbar);
        setSupportActionBar(toolbar);

        tvToolbarTitle = findViewById(R.id.toolbar_title);
        btn_clear = findViewById(R.id.btn_clear);


        btn_clear.setOnClickListener(this);


        // Each missing extra leaves its field null.
        if (getIntent().hasExtra("status_list")) {
            mListStatus = (ArrayList<CommonWpFilterData>) getIntent().getSerializableExtra("status_list");
        }

        if (getIntent().hasExtra("priority_list")) {
            mListPriority = (ArrayList<CommonWpFilterData>) getIntent().getSerializableExtra("priority_list");
        }

        if (getIntent().hasExtra("category_list")) {
            mListCategory = (ArrayList<CommonWpFilterData>) getIntent().getSerializableExtra("category_list");
        }

        if (getIntent().hasExtra("sub_category_list")) {
            mListSubCategory = (ArrayList<CommonWpFilterData>) getIntent().getSerializableExtra("sub_category_list");
        }

        if (getIntent().hasExtra("due_date")) {
            dueDate = getIntent().getStringExtra("due_date");
        }

        tvToolbarTitle.setText(getString(R.string.filter));
        findViewById(R.id.btn_toolbar_close).setOnClickListener(this);
        recyclerView = findViewById(R.id.recycler_filter_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Has to run before the adapter is built, because the adapter takes mFilterList.
        createDataSource();
        mAdapter = new IssueFilterAdapter(this, this, mFilterList, mListStatus, mListPriority, mListCategory, mListSubCategory, dueDate);
        recyclerView.setAdapter(mAdapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_toolbar_close:
                onBackPressed();
                break;
            case R.id.btn_clear:
                clearAllFilter();
                break;
        }
    }

    /**
     * Needs all four lists to be non-null.
     */
    private void clearAllFilter() {

        // Status, priority and subcategory items lose only their selected flag; categories also
        // lose their partial flag below.
        for (int i = 0; i < mListStatus.size(); i++) {
            mListStatus.get(i).setSelected(false);
        }

        for (int i = 0; i < mListPriority.size(); i++) {
            mListPriority.get(i).setSelected(false);
        }

        for (int i = 0; i < mListCategory.size(); i++) {
            mListCategory.get(i).setSelected(false);
            mListCategory.get(i).setPertiallySelected(false);
        }

        for (int i = 0; i < mListSubCategory.size(); i++) {
            mListSubCategory.get(i).setSelected(false);
        }
        // The empty string is the "no date" value that createDataSource and the date branch of
        // onActivityResult test for.
        dueDate = "";
        for (int i = 0; i < mFilterList.size(); i++) {
            mFilterList.get(i).setSection_count(0);
        }

        // Each list is handed back under its section key so the adapter redraws every section
        // together with the zeroed counts.
        mAdapter.setStatusDataSet(mListStatus, "status");
        mAdapter.setStatusDataSet(mListPriority, "priority");
        mAdapter.setStatusDataSet(mListCategory, "category");
        mAdapter.setStatusDataSet(mListSubCategory, "sub_category");
        mAdapter.setDueDate(dueDate);
        mAdapter.notifyDataSetChanged();


    }

    /**
     * Rows are added in the order status, priority, category, date. Each count is the number of
     * selected items, so 2 selected statuses out of 5 give 2.
     */
    public void createDataSource()
    {
        mFilterList = new ArrayList<>();

        int dueDateCount = 0;
        // statusList
        WPFilterOptionData itemStatus = new WPFilterOptionData();
        itemStatus.setFilter_type("status");
        itemStatus.setSection_count(getSelectedCommonFilterData(mListStatus).size());
        itemStatus.setTitle(getString(R.string.filter_status));


        // dueDate must be non-null here. An empty string gives a count of 0, and any other value
        // gives 1.
        if (!dueDate.equalsIgnoreCase("")) {
            dueDateCount = 1;
        }

        WPFilterOptionData itemDate = new WPFilterOptionData();
        itemDate.setFilter_type("date");
        itemDate.setSection_count(dueDateCount);
        itemDate.setTitle(getString(R.string.filter_date));


        // priorityList
        WPFilterOptionData itemPriority = new WPFilterOptionData();
        itemPriority.setFilter_type("priority");
        itemPriority.setSection_count(getSelectedCommonFilterData(mListPriority).size());
        itemPriority.setTitle(getString(R.string.issue_priority));


        // categoryList
        WPFilterOptionData itemCategory = new WPFilterOptionData();
        itemCategory.setFilter_type("category");
        // Partially selected categories count too, because getSelectedCommonFilterData accepts
        // either flag. Subcategories get no row of their own.
        itemCategory.setSection_count(getSelectedCommonFilterData(mListCategory).size());
        itemCategory.setTitle(getString(R.string.category));

        mFilterList.add(itemStatus);
        mFilterList.add(itemPriority);
        mFilterList.add(itemCategory);
        mFilterList.add(itemDate);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            if (requestCode == REQUEST_CODE_STATUS_ITEM && data != null) {
                // The returned list replaces the field, and only the row whose filter_type is
                // "status" gets the new count.
                mListStatus = (ArrayList<CommonWpFilterData>) data.getSerializableExtra("filteredData");
                mAdapter.setStatusDataSet(mListStatus, "status");
                int resultFilter = getSelectedCommonFilterData(mListStatus).size();
                for (int i = 0; i < mFilterList.size(); i++) {
                    if (mFilterList.get(i).getFilter_type().equalsIgnoreCase("status")) {
                        mFilterList.get(i).setSection_count(resultFilter);
                    }
                }

            }

            if (requestCode == REQUEST_CODE_PRIORITY_ITEM && data != null) {
                mListPriority = (ArrayList<CommonWpFilterData>) data.getSerializableExtra("filteredData");
                mAdapter.setStatusDataSet(mListPriority, "priority");
                int resultFilter = getSelectedCommonFilterData(mListPriority).size();
                for (int i = 0; i < mFilterList.size(); i++) {
                    if (mFilterList.get(i).getFilter_type().equalsIgnoreCase("priority")) {
                        mFilterList.get(i).setSection_count(resultFilter);
                    }
                }

            }


            // These keys match the ones IssueCategoryFilter puts in its back result.
            if (requestCode == REQUEST_CODE_CATEGORY_ITEM && data != null) {
                mListCategory = (ArrayList<CommonWpFilterData>) data.getSerializableExtra("category_list");
                mListSubCategory = (ArrayList<CommonWpFilterData>) data.getSerializableExtra("sub_category_list");

                mAdapter.setStatusDataSet(mListCategory, "category");
                mAdapter.setStatusDataSet(mListSubCategory, "sub_category");
                int resultFilter = getSelectedCommonFilterData(mListCategory).size();
                for (int i = 0; i < mFilterList.size(); i++) {
                    if (mFilterList.get(i).getFilter_type().equalsIgnoreCase("category")) {
                        mFilterList.get(i).setSection_count(resultFilter);
                    }
                }


            }

            // The date screen returns "due_date". A non-empty value makes the date row's count 1.
            if (requestCode == REQUEST_CODE_DATE_ITEM && data != null) {
                dueDate = data.getStringExtra("due_date");

                int resultFilter = 0;
                if (!dueDate.equalsIgnoreCase("")) {
                    resultFilter = 1;
                } else {
                    resultFilter = 0;
                }
                for (int i = 0; i < mFilterList.size(); i++) {
                    if (mFilterList.get(i).getFilter_type().equalsIgnoreCase("date")) {
                        mFilterList.get(i).setSection_count(resultFilter);
                    }
                }
                mAdapter.setDueDate(dueDate);
            }
        }

        // Runs on every return, including results other than RESULT_OK, so the adapter is always
        // refreshed.
        mAdapter.setListDataSet(mFilterList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Counts an item if it is selected or partially selected. For example, one selected item and
     * one partial item give 2.
     */
    public ArrayList<CommonWpFilterData> getSelectedCommonFilterData(ArrayList<CommonWpFilterData> mlist) {
        ArrayList<CommonWpFilterData> tempData = new ArrayList<>();

        if (mlist != null && mlist.size() > 0) {
            for (int i = 0; i < mlist.size(); i++) {
                if (mlist.get(i).isSelected() || mlist.get(i).isPertiallySelected()) {
                    tempData.add(mlist.get(i));
                }
            }
        }
        return tempData;
    }

    @Override
    public void onBackPressed() {
        // Uses the same keys onCreate reads, and the result is always RESULT_OK.
        Intent mIntent = new Intent();
        mIntent.putExtra("status_list", mListStatus);
        mIntent.putExtra("priority_list", mListPriority);
        mIntent.putExtra("category_list", mListCategory);
        mIntent.putExtra("sub_category_list", mListSubCategory);
        mIntent.putExtra("due_date", dueDate);
        setResult(RESULT_OK, mIntent);
        super.onBackPressed();
    }
}
