/*
 * Shows a filter screen titled "Category" that reuses the common filter layout. The static helper
 * starts it for a result and passes the sub-category list as the "subcategory" extra. onCreate
 * sets up the toolbar, and the click handler treats the toolbar close button as back.
 */
package com.mivivan.smartbuild.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.model.CommonWpFilterData;

import java.util.ArrayList;

public class IssueSubCategoryActivity extends AppCompatActivity implements View.OnClickListener {

    //Variables
    private Toolbar toolbar;
    private TextView tvToolbarTitle;
    private AppBarLayout appBarLayout;
    private RecyclerView recyclerView;
    ArrayList<CommonWpFilterData> mSubCategoryList;

    //Starts the activity for a result, passing the sub category list.
    public static void startActivityForResult(AppCompatActivity activity, String filterType, ArrayList<CommonWpFilterData> subCategoryList,
                                              int requestCode) {
        Intent intent = new Intent(activity, IssueSubCategoryActivity.class);
        // The list goes in as a Serializable extra under "subcategory", so the receiving side must
        // read that same key, and each element must be serializable when the intent is delivered.
        intent.putExtra("subcategory", subCategoryList);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is the shared common filter view, so the ids found below must exist in it.
        setContentView(R.layout.activity_common_filter_view);
        appBarLayout = findViewById(R.id.appbar);
        toolbar = findViewById(R.id.overview_toolbar);
        setSupportActionBar(toolbar);
        tvToolbarTitle = findViewById(R.id.toolbar_title);
        tvToolbarTitle.setText("Category");

    }

    @Override
    public void onClick(View v) {
        // Only the toolbar close id is handled. It acts like back, which finishes the activity
        // without setting a result here.
        switch (v.getId()) {
            case R.id.btn_toolbar_close:

                onBackPressed();
                break;
        }
    }

}
