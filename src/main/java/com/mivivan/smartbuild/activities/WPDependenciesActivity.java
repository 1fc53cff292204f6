/*
 * Shows the predecessor or successor work packages of the work package passed in the "workPackage"
 * extra, with two tabs to switch sides and a text box that filters the shown list by name. Fetches
 * go through DependencyController.getDependencyWithMeta with the active dependencyType, and
 * results come back through the DependecyListner callbacks onCallStarted, onSuccessRetrievingData
 * and onErrorGettingData. The last non-empty result is held in workPackages, and both the text
 * watcher and the success callback filter a clone of it, so later queries start from the full list
 * again. dependencyType remembers the active tab, so refreshList, run on every onResume, refetches
 * the same side.
 */
package com.mivivan.smartbuild.activities;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.controller.DependencyController;
import com.mivivan.smartbuild.interaction.DependecyListner;
import com.mivivan.smartbuild.model.WorkPackage;
import com.mivivan.smartbuild.recycler.WorkPackageDependecyAdapter;

import java.util.ArrayList;

public class WPDependenciesActivity extends AppCompatActivity implements View.OnClickListener, DependecyListner {

    private LinearLayout btnPredecessor, btnSuccessor;
    private TextView lblPredecessor, lblSuccessor, lblWPName, noData_label;
    private View successorView, predecessorView;
    private RecyclerView recyclerView;
    private WorkPackageDependecyAdapter workPackageListAdapter;
    private DependencyController mController;
    /**
     * Static, so one value is shared by all instances of this activity; the watcher writes it, but
     * onSuccessRetrievingData reads the search box text directly.
     */
    static String searchQuery = "";
    private WorkPackage workPackage;
    private TextView tvToolbarWPname;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private TextView tvToolbarTitle;
    private ArrayList<WorkPackage> workPackages;
    /**
     * Default to empty so the name label shows "" when the work package has no name.
     */
    String workPackageSelf = "", wpName = "";
    /**
     * Blocking progress dialog: it is not cancelable, is shown when a fetch starts and is
     * dismissed on success or error.
     */
    Dialog mDialog = null;
    private ProgressBar progress;
    EditText customSearch;
    /**
     * Either "predecessors" or "successors", passed unchanged to the controller as the kind of
     * dependency to fetch.
     */
    private String dependencyType = "predecessors";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wp_dependencies);

        btnPredecessor = findViewById(R.id.btn_predecessor);
        btnSuccessor = findViewById(R.id.btn_successor);
        appBarLayout = findViewById(R.id.appbar_assignee);

        toolbar = findViewById(R.id.wp_overview_toolbar);
        setSupportActionBar(toolbar);

        tvToolbarTitle = findViewById(R.id.toolbar_title);
        tvToolbarWPname = findViewById(R.id.wp_name);

        lblPredecessor = findViewById(R.id.lbl_predecessor);
        lblSuccessor = findViewById(R.id.lbl_successor);
        lblWPName = findViewById(R.id.wp_name);

        successorView = findViewById(R.id.successor_view);
        predecessorView = findViewById(R.id.predecessor_view);

        recyclerView = findViewById(R.id.recycler_dependency);


        findViewById(R.id.btn_toolbar_close).setOnClickListener(this);

        btnSuccessor.setOnClickListener(this);
        btnPredecessor.setOnClickListener(this);

        progress = findViewById(R.id.progressBar);
        noData_label = findViewById(R.id.noData_label);
        customSearch = findViewById(R.id.search_view);

        mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_progress);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDialog.setCancelable(false);

        // The steps below read workPackage's name, self link and counts, so the activity relies on
        // the launcher passing this extra.
        if (getIntent().hasExtra("workPackage")) {
            workPackage = getIntent().getParcelableExtra("workPackage");
        }

        tvToolbarTitle.setText(getResources().getString(R.string.dependencies));
        if (workPackage.getName() != null) {
            wpName = workPackage.getName();
        }
        if (workPackage.getSelf() != null) {
            workPackageSelf = workPackage.getSelf();
        }
        lblWPName.setText(wpName);
        // The counts come from the passed work package, not from the fetched list, so they stay as
        // launched, e.g. "Predecessor ( 3 )", whatever a fetch returns.
        lblPredecessor.setText(getResources().getString(R.string.predecessor) + " ( " + workPackage.getPredecessorsCount() + " )");
        lblSuccessor.setText(getResources().getString(R.string.successor) + " ( " + workPackage.getSuccessorsCount() + " )");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Starts with an empty adapter so the list has one attached before the first fetch
        // returns.
        workPackageListAdapter = new WorkPackageDependecyAdapter(this, new ArrayList<WorkPackage>(), null, "");
        recyclerView.setAdapter(workPackageListAdapter);

        // The controller gets this activity both as context and as listener, plus the raw self
        // link, not the defaulted workPackageSelf.
        mController = new DependencyController(this, this, workPackage.getSelf());
        // The first fetch is predecessors, dependencyType's default, made by refreshList in
        // onResume.

        customSearch.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Refilters on every keystroke, but only once a non-empty list has been fetched;
            // scrolling to position 0 keeps the top match visible.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchQuery = customSearch.getText().toString().trim();
                if (workPackages != null && !workPackages.isEmpty()) {
                    final ArrayList<WorkPackage> filteredModelList = filter((ArrayList<WorkPackage>) workPackages.clone(), searchQuery);
                    workPackageListAdapter.animateTo(filteredModelList);
                    recyclerView.scrollToPosition(0);
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }

    /**
     * Marks the successor tab, detaches the adapter so the old list is hidden while loading, and
     * records the type before fetching so a later onResume refetches successors.
     */
    public void makeSuccessorActive() {
        //Successor
        successorView.setVisibility(View.VISIBLE);
        predecessorView.setVisibility(View.INVISIBLE);
        lblSuccessor.setTextColor(Color.parseColor("#026BE3"));//blue tab
        lblPredecessor.setTextColor(Color.parseColor("#000000"));//black tab
        recyclerView.setAdapter(null);
        dependencyType = "successors";
        mController.getDependencyWithMeta("successors");
    }

    /**
     * Case-insensitive substring match on the name; entries with a null name are always dropped,
     * and an empty query keeps every named entry, e.g. "wall" matches "Drywall install" because
     * "drywall install" contains "wall".
     */
    private ArrayList<WorkPackage> filter(ArrayList<WorkPackage> models, String query) {
        query = query.toLowerCase();
        final ArrayList<WorkPackage> filteredModelList = new ArrayList<>();
        for (WorkPackage model : models) {
            if (model.getName() != null) {
                final String text = model.getName().toLowerCase();
                if (text.contains(query)) {
                    filteredModelList.add(model);
                }
            }
        }
        return filteredModelList;
    }

    /**
     * Swaps in a fresh empty adapter before fetching; onSuccessRetrievingData fills whatever
     * adapter the field holds, so the new one receives the data.
     */
    public void refreshList() {
        workPackageListAdapter = null;
        recyclerView.setAdapter(null);
        workPackageListAdapter = new WorkPackageDependecyAdapter(this, new ArrayList<WorkPackage>(), null, "");
        recyclerView.setAdapter(workPackageListAdapter);
        mController.getDependencyWithMeta(dependencyType);
    }

    /**
     * Mirror of makeSuccessorActive for the predecessor tab.
     */
    public void makePredecessorActive() {
        //Predecessor
        successorView.setVisibility(View.INVISIBLE);
        predecessorView.setVisibility(View.VISIBLE);
        lblPredecessor.setTextColor(Color.parseColor("#026BE3"));//blue tab
        lblSuccessor.setTextColor(Color.parseColor("#000000"));//black tab
        recyclerView.setAdapter(null);
        dependencyType = "predecessors";
        mController.getDependencyWithMeta("predecessors");

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_toolbar_close:
                onBackPressed();
                break;
            case R.id.btn_successor:
                makeSuccessorActive();
                break;
            case R.id.btn_predecessor:
                makePredecessorActive();
                break;
        }
    }

    @Override
    public void onCallStarted() {
        // The search box stays hidden until a fetch returns a non-empty list, so no filtering runs
        // against a list being replaced.
        mDialog.show();
        customSearch.setVisibility(View.GONE);
    }

    @Override
    public void onSuccessRetrievingData(ArrayList<WorkPackage> workPackages) {
        mDialog.dismiss();
        recyclerView.setAdapter(null);
        if (workPackages != null && workPackages.size() > 0) {
            customSearch.setVisibility(View.VISIBLE);
            this.workPackages = workPackages;
            noData_label.setVisibility(View.INVISIBLE);
            String query = customSearch.getText().toString().trim();
            workPackageListAdapter.setData(query.isEmpty() ? (ArrayList<WorkPackage>) this.workPackages.clone()
                    : filter((ArrayList<WorkPackage>) this.workPackages.clone(), query));
            recyclerView.setAdapter(workPackageListAdapter);
        } else {
            noData_label.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onErrorGettingData(String message) {
        mDialog.dismiss();
        noData_label.setVisibility(View.VISIBLE);
    }
}
