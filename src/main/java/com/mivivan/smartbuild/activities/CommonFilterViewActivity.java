/*
 * Shows the filter options passed in by the caller in a RecyclerView through WPFilterAdapter. When
 * the user leaves by the back key or the toolbar close button, it returns the adapter's current
 * data as the result. The caller's callType travels in and is echoed back under "type" so the
 * caller can tell which filter screen returned.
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
import com.mivivan.smartbuild.recycler.WPFilterAdapter;

import java.util.ArrayList;

public class CommonFilterViewActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private TextView tvToolbarTitle;
    ArrayList<CommonWpFilterData> mFliterList;
    private WPFilterAdapter mAdapter;
    private AppBarLayout appBarLayout;
    private RecyclerView recyclerView;
    private String callType;

    /**
     * callType is stored under both "type" and "callType", and currentSelection becomes the
     * toolbar title. onCreate checks for "callType" but reads "type", so both keys must carry the
     * same value, which this method ensures.
     */
    public static void startActivityForResult(final AppCompatActivity activity, String callType, String currentSelection, ArrayList<CommonWpFilterData> statusList, final int requestCode) {
        final Intent intent = new Intent(activity, CommonFilterViewActivity.class);
        intent.putExtra("type", callType);
        intent.putExtra("title", currentSelection);
        intent.putExtra("status", statusList);
        intent.putExtra("callType", callType);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_filter_view);
        appBarLayout = findViewById(R.id.appbar);
        toolbar = findViewById(R.id.overview_toolbar);
        setSupportActionBar(toolbar);
        tvToolbarTitle = findViewById(R.id.toolbar_title);
        if (getIntent().hasExtra("title"))
            tvToolbarTitle.setText(getIntent().getStringExtra("title"));
        if (getIntent().hasExtra("callType"))
            callType = getIntent().getStringExtra("type");
        // Without a "status" extra the list stays null and the adapter is built with null.
        if (getIntent().hasExtra("status"))
            mFliterList = (ArrayList<CommonWpFilterData>) getIntent().getSerializableExtra("status");
        findViewById(R.id.btn_toolbar_close).setOnClickListener(this);
        recyclerView = findViewById(R.id.recycler_filter_common_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new WPFilterAdapter(this, mFliterList);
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
    public void onBackPressed() {
        // Takes the list back from the adapter so the result reflects any changes made on screen.
        // The result is always RESULT_OK, set before super.onBackPressed finishes the activity.
        mFliterList = mAdapter.getFilterData();
        Intent intent = new Intent();
        intent.putExtra("filteredData", mFliterList);
        intent.putExtra("type", callType);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
