/*
 * Shows issue categories together with their subcategories through CategoryAdapter and returns the
 * edited selections to the caller. A result under request code 105 carries one category's
 * subcategories in "filteredData". Their selection is copied into the master subcategory list, and
 * the parent category is marked selected, partially selected or unselected depending on how many
 * of them are selected. Both lists are updated in place and shared with the adapter. Going back
 * always returns both lists with RESULT_OK.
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
import com.mivivan.smartbuild.recycler.CategoryAdapter;

import java.util.ArrayList;

public class IssueCategoryFilter extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    ArrayList<CommonWpFilterData> mCategoryList, mSubCategoryList, returnedSubCategory;
    CategoryAdapter mAdapter;

    private RecyclerView recyclerView;

    private TextView tvToolbarTitle;

    /**
     * Both lists travel as Serializable extras and are read back in onCreate.
     */
    public static void startActivityForResult(AppCompatActivity mOwnerInstance, ArrayList<CommonWpFilterData> mCategoryList, ArrayList<CommonWpFilterData> mSubCategoryList, int mRequestCode) {
        Intent intent = new Intent(mOwnerInstance, IssueCategoryFilter.class);
        intent.putExtra("category", mCategoryList);
        intent.putExtra("subcategory", mSubCategoryList);
        mOwnerInstance.startActivityForResult(intent, mRequestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_filter_view);


        appBarLayout = findViewById(R.id.appbar);
        toolbar = findViewById(R.id.overview_toolbar);
        setSupportActionBar(toolbar);

        tvToolbarTitle = findViewById(R.id.toolbar_title);
        tvToolbarTitle.setText(getString(R.string.category));

        if (getIntent().hasExtra("category")) {
            // If an extra is missing, its list stays null and is handed to the adapter as null.
            mCategoryList = (ArrayList<CommonWpFilterData>) getIntent().getSerializableExtra("category");
        }
        if (getIntent().hasExtra("subcategory")) {
            mSubCategoryList = (ArrayList<CommonWpFilterData>) getIntent().getSerializableExtra("subcategory");
        }


        findViewById(R.id.btn_toolbar_close).setOnClickListener(this);
        recyclerView = findViewById(R.id.recycler_filter_common_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter receives the same list objects, so in-place changes made in
        // updateSubCategoryList show up after notifyDataSetChanged.
        mAdapter = new CategoryAdapter(this, this, mCategoryList, mSubCategoryList);
        recyclerView.setAdapter(mAdapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_toolbar_close:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            // Only results for code 105 that carry data are handled. The id of the first returned
            // item names the category whose subcategories came back.
            if (requestCode == 105 && data != null) {
                returnedSubCategory = new ArrayList<>();
                returnedSubCategory = (ArrayList<CommonWpFilterData>) data.getSerializableExtra("filteredData");
                updateSubCategoryList(returnedSubCategory.get(0).getId());
                // The same list objects, now updated in place, are passed back so the adapter
                // redraws them.
                mAdapter.setDataSet(mCategoryList, mSubCategoryList);
                mAdapter.notifyDataSetChanged();

            }
        }
    }

    /**
     * Suppose 3 subcategories come back. With all 3 selected, the category becomes selected and
     * not partial. With 1 of 3 selected, it becomes partial. With 0 selected, the matching master
     * entries are cleared and the category is unselected.
     */
    private void updateSubCategoryList(String id) {
        if (getSelectedCommonFilterData(returnedSubCategory).size() > 0) {
            if (getSelectedCommonFilterData(returnedSubCategory).size() == returnedSubCategory.size()) {
                update_category_list(id, true, false);
            } else {
                update_category_list(id, false, true);
            }
            // Entries are matched on both uid and the category id, so a subcategory with the same
            // uid under another category keeps its state.
            for (CommonWpFilterData commonsubfilterItem : returnedSubCategory) {
                for (CommonWpFilterData item : mSubCategoryList) {
                    if (item.getUid().equalsIgnoreCase(commonsubfilterItem.getUid()) && item.getId().equalsIgnoreCase(id)) {
                        item.setSelected(commonsubfilterItem.isSelected());
                    }
                }
            }

        } else {
            // When nothing is selected, the partial flag is cleared as well as the selected flag.
            for (CommonWpFilterData commonsubfilterItem : returnedSubCategory) {
                for (CommonWpFilterData item : mSubCategoryList) {
                    if (item.getUid().equalsIgnoreCase(commonsubfilterItem.getUid()) && item.getId().equalsIgnoreCase(id)) {
                        item.setSelected(false);
                        item.setPertiallySelected(false);
                    }
                }
            }
            update_category_list(id, false, false);


        }

    }

    /**
     * Only the selected flag counts here; partial selection does not. Null and empty lists give an
     * empty result.
     */
    public ArrayList<CommonWpFilterData> getSelectedCommonFilterData(ArrayList<CommonWpFilterData> mlist) {
        ArrayList<CommonWpFilterData> tempData = new ArrayList<>();

        if (mlist != null && mlist.size() > 0) {
            for (int i = 0; i < mlist.size(); i++) {
                if (mlist.get(i).isSelected()) {
                    tempData.add(mlist.get(i));
                }
            }
        }
        return tempData;
    }

    /**
     * Every category whose id matches, ignoring case, gets both flags set. A null or empty
     * category list changes nothing.
     */
    public void update_category_list(String id, boolean isselected, boolean isPartiallySelect) {
        if (mCategoryList != null && mCategoryList.size() > 0) {
            for (CommonWpFilterData item : mCategoryList) {
                if (item.getId().equalsIgnoreCase(id)) {
                    item.setSelected(isselected);
                    item.setPertiallySelected(isPartiallySelect);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The result is always RESULT_OK with both lists, even if nothing changed.
        Intent mIntent = new Intent();
        mIntent.putExtra("category_list", mCategoryList);
        mIntent.putExtra("sub_category_list", mSubCategoryList);
        setResult(RESULT_OK, mIntent);
        super.onBackPressed();
    }
}
