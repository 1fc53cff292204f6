/*
 * Lets the user browse and search WBS items at one level and returns the selected ones to the
 * caller. The caller passes a base path, an optional WBS uid, a hot-link path in HTML and the
 * current selection. onCreate builds the request path, creates a WBSAdapter with an empty list
 * plus that selection, and asks WBSController for the data, with this activity as its WBSListner.
 * Fetched items are kept in mListWbs and shown; search text filters a copy of them. Back returns
 * the adapter's selection with type "wbs", and a result for request code 105 replaces the
 * selection.
 */
package com.mivivan.smartbuild.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.controller.WBSController;
import com.mivivan.smartbuild.interaction.WBSListner;
import com.mivivan.smartbuild.model.CommonWpFilterData;
import com.mivivan.smartbuild.recycler.WBSAdapter;

import java.util.ArrayList;

public class WBSFilterActivity extends AppCompatActivity implements View.OnClickListener, WBSListner, SearchView.OnQueryTextListener {

    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private TextView tvToolbarTitle;
    TextView txt_hot_link_path;
    private SearchView searchView;
    ArrayList<CommonWpFilterData> mListWbs;

    WBSAdapter mAdapter;
    String prev_path;
    String hot_link_path;
    String wbs_uid;
    ArrayList<CommonWpFilterData> mSelectedWbsList;

    /**
     * The extra keys must match those read in onCreate. list is the selection the adapter starts
     * with.
     */
    public static void startActivityForResult(AppCompatActivity context, String path, String wbsuid, String hl_path, ArrayList<CommonWpFilterData> list, int requestCode) {
        Intent intent = new Intent(context , WBSFilterActivity.class);
        intent.putExtra("wbsuid", wbsuid);
        intent.putExtra("prev_path", path);
        intent.putExtra("hl_path", hl_path);
        intent.putExtra("selected_wbs",  list);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wbsfilter);

        appBarLayout = findViewById(R.id.appbar);
        toolbar = findViewById(R.id.overview_toolbar);
        setSupportActionBar(toolbar);
        tvToolbarTitle = findViewById(R.id.toolbar_title);
        txt_hot_link_path = findViewById(R.id.hot_link_path);
        tvToolbarTitle.setText(getString(R.string.filter_wbs));
        findViewById(R.id.btn_toolbar_close).setOnClickListener(this);
        recyclerView = findViewById(R.id.recycler_filter_common_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchView = findViewById(R.id.search_bar);
        searchView.setOnQueryTextListener(this);
        searchView.setIconifiedByDefault(false);

        // wbs_uid falls back to "" so that the path step below can test it without a null check.
        if (getIntent().hasExtra("wbsuid")) {
            wbs_uid = getIntent().getStringExtra("wbsuid");
        }else{
            wbs_uid = "";
        }

        if (getIntent().hasExtra("prev_path")) {
            prev_path = getIntent().getStringExtra("prev_path");
        }
        if (getIntent().hasExtra("hl_path")) {
            hot_link_path = getIntent().getStringExtra("hl_path");
        }
        if (getIntent().hasExtra("selected_wbs")) {
            mSelectedWbsList = (ArrayList<CommonWpFilterData>) getIntent().getSerializableExtra("selected_wbs");
        }
        // The hot-link path is HTML markup and is rendered as styled text in the breadcrumb view.
        txt_hot_link_path.setText(Html.fromHtml(hot_link_path));

        // With a uid, the path goes one level down. A prev_path of "abc/" with uid "7" becomes
        // "abc/planitems/7/".
        if (!wbs_uid.equalsIgnoreCase("")){
            prev_path = prev_path + "planitems/"+wbs_uid+"/";
        }

        // The adapter starts with an empty list; items arrive later through
        // onSuccessRetrievingData. It also receives the path, the hot-link path and the incoming
        // selection.
        mAdapter = new WBSAdapter(this, this, new ArrayList<CommonWpFilterData>(), prev_path, hot_link_path, mSelectedWbsList);
        recyclerView.setAdapter(mAdapter);

        // This activity is passed as the WBSListner, whose callbacks receive the fetched list or
        // an error message.
        new WBSController(this, this, prev_path).getWBSData(prev_path);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_toolbar_close:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The selection is read from the adapter at exit, so every tick made in the list is
        // returned.
        mSelectedWbsList = mAdapter.getSelectedWbs();
        Intent returnIntent = new Intent();
        returnIntent.putExtra("filteredData", mSelectedWbsList);
        returnIntent.putExtra("type", "wbs");
        setResult(Activity.RESULT_OK, returnIntent);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK){
            // Only a RESULT_OK result for request code 105 that carries data replaces the
            // selection. The new selection is pushed into the adapter so the ticks match.
            if(requestCode == 105){
                if(data != null){
                    mSelectedWbsList = (ArrayList<CommonWpFilterData>) data.getSerializableExtra("filteredData");
                    mAdapter.setSelectedData(mSelectedWbsList);

                }
            }
        }

    }

    @Override
    public void onSuccessRetrievingData(ArrayList<CommonWpFilterData> wbslist) {
        // An empty result leaves the earlier list and the adapter contents unchanged.
        if(wbslist.size() != 0){
            mListWbs = wbslist;
            mAdapter.setDataSet(wbslist);
            mAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onErrorGettingData(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the soft keyboard on resume, but only when some view holds focus, since the window
        // token comes from that view.
        if (this.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to SearchView's default handling; filtering happens on
        // each text change instead.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        ArrayList<CommonWpFilterData> mFilteredList;
        // Before any data has arrived, typing does nothing and returns false.
        if (mListWbs != null && !mListWbs.isEmpty()){
            // The filter gets a shallow clone, so mListWbs keeps the full list. Clearing the query
            // then restores every item.
            mFilteredList = filter((ArrayList<CommonWpFilterData>) mListWbs.clone(), query);
            mAdapter.setDataSet(mFilteredList);
            mAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /**
     * Runs two passes. Name matches come first in list order, then description-only matches are
     * appended, skipping any whose uid is already present. For query "pump", item A named "Pump
     * room" and item B described as "pump line" give [A, B]. An item matching on both fields
     * appears once.
     */
    public ArrayList<CommonWpFilterData> filter(ArrayList<CommonWpFilterData> mList, String query) {
        String descriptionInLower;
        String itemNameinLower;
        ArrayList<CommonWpFilterData> mFilteredList = new ArrayList<>();

        // The query and both fields are lowercased, so matching ignores case. An empty query
        // matches every item with a non-null name or description.
        query = query.toLowerCase();
        if (mList != null && mList.size() > 0) {
            for (CommonWpFilterData list : mList) {
                if (list.getName() != null ) {
                    itemNameinLower = list.getName().toLowerCase();
                    if (itemNameinLower.contains(query)) {
                        mFilteredList.add(list);
                    }
                }
            }
            for (CommonWpFilterData list : mList) {
                if (list.getDescription() != null ) {
                    descriptionInLower= list.getDescription().toLowerCase();
                    if (descriptionInLower.contains(query)) {
                        boolean includeList=false;
                        for(int i=0;i<mFilteredList.size();i++) {
                            if (mFilteredList.get(i).getUid().equalsIgnoreCase(list.getUid())){
                                includeList = true;
                                break;
                            }
                        }
                        if (!includeList){
                            mFilteredList.add(list);
                        }

                    }
                }
            }
        }
        return mFilteredList;
    }

}
