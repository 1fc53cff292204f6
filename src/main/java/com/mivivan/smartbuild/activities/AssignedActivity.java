/*
 * Shows the work package's routing entries that are flagged as assignees and fills in each
 * recipient's display name from the project users passed in the launching intent. onCreate reads
 * the routings, users, self link, status, name and enable flag from the extras, then filters the
 * routings, names them and binds them to an AssignedAdapter. The floating button opens the
 * add-assignee screen for a result. When that screen reports an added assignee, the routings are
 * fetched again from the server and the list is rebuilt. refreshFlag then makes onBackPressed hand
 * the fresh routings back to the caller.
 */
package com.mivivan.smartbuild.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.model.AssigneeRoutingObjects;
import com.mivivan.smartbuild.model.UserInfo;
import com.mivivan.smartbuild.recycler.AssignedAdapter;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AssignedActivity extends AppCompatActivity implements View.OnClickListener{



    /**
     * Assignee-only subset currently bound to the adapter; each refresh replaces it with a new
     * list rather than changing it in place.
     */
    private ArrayList<AssigneeRoutingObjects> mListAssignees;
    AssignedAdapter mAdapter;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;

    private RecyclerView recyclerView;
    /**
     * Full routing list, not just assignees; this is what goes to the add screen and back to the
     * caller, and a fetch with a body clears and refills it in place.
     */
    private ArrayList<AssigneeRoutingObjects> routings;
    private TextView tvToolbarTitle,tvToolbarWPname,txtNodata;
    /**
     * Links the add-assignee launch to its handling in onActivityResult.
     */
    private static final int REQUEST_CODE_ASSIGNEE = 101;
    ArrayList<UserInfo> userList;
    /**
     * These stay empty strings when the matching extras are absent; the self link becomes part of
     * the routing request path.
     */
    String workPackageSelf="",workPackageStatus="";
    String wp_name;
    boolean isEnable;
    /**
     * Progress dialog shown while routings are fetched again and dismissed on both success and
     * failure.
     */
    Dialog mDialog = null;
    /**
     * Set only after a fetch returns a body; onBackPressed checks it to decide whether to return a
     * result.
     */
    Boolean refreshFlag = false;
@Override
protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_assigned);

        appBarLayout = findViewById(R.id.appbar_assignee);
        toolbar = findViewById(R.id.wp_overview_toolbar);
        setSupportActionBar(toolbar);
        tvToolbarTitle=findViewById(R.id.toolbar_title);
        tvToolbarWPname=findViewById(R.id.wp_name);
        txtNodata = findViewById(R.id.noData_label);

        mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_progress);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Not cancelable, so the user cannot dismiss it while the request is running.
        mDialog.setCancelable(false);
        //setToolbar
        tvToolbarTitle.setText(getResources().getString(R.string.btn_assignees));
        findViewById(R.id.btn_toolbar_close).setOnClickListener(this);

        if (getIntent().hasExtra("routings")) {

            // If the extra is missing, routings stays null and getAssigneeList returns an empty
            // list instead of failing.
            routings = (ArrayList<AssigneeRoutingObjects>) getIntent().getSerializableExtra("routings");
        }


        // Display names are not set here because userList has not been read from the extras yet;
        // they are added once it is known.
        mListAssignees = getAssigneeList(routings);
        if (getIntent().hasExtra("project_users")) {

            userList = (ArrayList<UserInfo>) getIntent().getSerializableExtra("project_users");
        }
        if (getIntent().hasExtra("self_link")) {

            workPackageSelf = getIntent().getStringExtra("self_link");
        }
        if (getIntent().hasExtra("status_uid")) {
            workPackageStatus = getIntent().getStringExtra("status_uid");
        }

        if (getIntent().hasExtra("is_enable")) {

            isEnable = getIntent().getBooleanExtra("is_enable", false);
        }
        if (getIntent().hasExtra("workpackage_name")) {
            // A null or empty name falls back to "No name", which is shown and also passed on to
            // the add screen; with no extra at all, wp_name stays null and the toolbar text is
            // left as is.
            if (getIntent().getStringExtra("workpackage_name") != null && !getIntent().getStringExtra("workpackage_name").equalsIgnoreCase("")) {
                wp_name = getIntent().getStringExtra("workpackage_name");
                tvToolbarWPname.setText(wp_name);
            } else {
                wp_name = "No name";
                tvToolbarWPname.setText("No name");
            }
        }


        recyclerView = findViewById(R.id.recycler_assignee_list);
        btnAddAssignee = findViewById(R.id.floating_action_button);
        btnAddAssignee.setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mListAssignees = getUpdatedListWithDisplayName(mListAssignees,userList);
        mAdapter = new AssignedAdapter(this, mListAssignees, userList);
        recyclerView.setAdapter(mAdapter);
        showNoDataMessage(mListAssignees, txtNodata);
        // The add button is visible when is_enable is false or absent, and hidden when it is true.
        if(!isEnable) {
            btnAddAssignee.setVisibility(View.VISIBLE);
        }else
        {
            btnAddAssignee.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {

    switch (v.getId()) {
        case R.id.btn_toolbar_close:
            onBackPressed();
            break;
        case R.id.floating_action_button:

            navigateAddAssignee();
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result that carries "assignee_add" triggers a refetch; any other result
        // leaves the list as it is.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case REQUEST_CODE_ASSIGNEE:
                    if (data!=null && data.hasExtra("assignee_add")){
                        mDialog.show();;
                        getWorkPackageRoutingInfo();
                    }
                    break;

                default:
                    break;
            }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Keeps entries whose getAssignee is non-null and true; the null check avoids unboxing a null
     * Boolean, and null or empty input gives an empty list.
     */
    private ArrayList<AssigneeRoutingObjects> getAssigneeList(ArrayList<AssigneeRoutingObjects> objects) {

        ArrayList<AssigneeRoutingObjects> assigneeList = new ArrayList<>();
        if(objects!=null && objects.size()>0) {
            for (AssigneeRoutingObjects obj : objects) {

                if(obj.getAssignee()!=null && obj.getAssignee())
                assigneeList.add(obj);
            }
        }
        return assigneeList;
    }


    void getWorkPackageRoutingInfo() {


        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);


        // For example, a self link of /work_packages/5 gives api/work_packages/5/routings;
        // replaceAll strips double quotes, such as those JsonElement.toString leaves on string
        // values.
        String wpRoutingPath = "api"+workPackageSelf + "/routings";
        wpRoutingPath = wpRoutingPath.replaceAll("\"", "");
        Call<List<JsonObject>> call = apiService.getIssueAssigneeRoutingObject(UserPreference.getInstance(this).getUserId(),AppConstants.activeRoleId, wpRoutingPath);
        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                int statuscode = response.code();
                AssigneeRoutingObjects routing ;
                // With a body, the existing list is cleared so the new routings replace it;
                // without one, a non-null list is kept; a null list is created so the later adds
                // and filtering have a list to work on.
                if(response.body() != null && routings!=null)
                routings.clear();
                else if(routings==null)
                    routings = new ArrayList<AssigneeRoutingObjects>();
                if (response.body() != null) {
                    for (JsonObject obj : response.body()) {
                        // Each element's "object" member is parsed as a routing, and "links.self"
                        // is stored via toString, so the saved path keeps its JSON quotes.
                        routing = new Gson().fromJson(obj.get("object"), AssigneeRoutingObjects.class);
                        routing.setSelfPath(((JsonObject) obj.get("links")).get("self").toString());
                        routings.add(routing);
                    }
                    // The label is updated from the filtered list before names are added, because
                    // naming does not change which entries are present.
                    mListAssignees = getAssigneeList(routings);
                    showNoDataMessage(mListAssignees, txtNodata);

                    mListAssignees = getUpdatedListWithDisplayName(mListAssignees,userList);
                    // The adapter gets a new list object, so it is handed over through setDataset
                    // before the adapter is notified.
                    mAdapter.setDataset(mListAssignees);
                    mAdapter.notifyDataSetChanged();
                    refreshFlag = true;
                }
                mDialog.dismiss();
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                mDialog.dismiss();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Without a successful refetch, no result is set, so the caller receives the default
        // result; otherwise the routings go under "routing" inside the "BUNDLE" extra, with
        // "refresh_routings" as a marker.
        if (refreshFlag) {
            Intent returnIntent = new Intent();

            Bundle bundle = new Bundle();
            bundle.putSerializable("routing", routings);
            returnIntent.putExtra("BUNDLE", bundle);
            returnIntent.putExtra("refresh_routings","refresh");
            setResult(RESULT_OK, returnIntent);

        }
        super.onBackPressed();
    }

    public void showNoDataMessage(ArrayList<AssigneeRoutingObjects> mListData, TextView error_no_data_label) {


        if (mListData != null && mListData.size()>0) {
            error_no_data_label.setVisibility(View.GONE);
        } else {
            error_no_data_label.setVisibility(View.VISIBLE);
        }
    }

    public void navigateAddAssignee() {
        Intent i = new Intent(this, WPAddAssigneeActivity.class);
        Bundle bundle = new Bundle();
        // The full routing list is sent, not the assignee subset; the extra keys match the ones
        // onCreate reads, so the add screen gets the same inputs.
        bundle.putSerializable("routings", routings);
        bundle.putSerializable("project_users", userList);
        i.putExtras(bundle);
        i.putExtra("self_link",workPackageSelf);
        i.putExtra("status_uid",workPackageStatus);
        i.putExtra("workpackage_name", wp_name);

        startActivityForResult(i, REQUEST_CODE_ASSIGNEE);

    }

    /**
     * Sets display_name in place on each assignee from its recipient uid through
     * UtilityFunctions.getUserName, then returns a new list holding the same objects; null or
     * empty input gives an empty list.
     */
    public ArrayList<AssigneeRoutingObjects> getUpdatedListWithDisplayName(ArrayList<AssigneeRoutingObjects> assigneeList, ArrayList<UserInfo> userList){

        ArrayList<AssigneeRoutingObjects> newAssigneeList = new ArrayList<>();
        if(assigneeList!=null && assigneeList.size()>0)
        {
            for(AssigneeRoutingObjects assignee:assigneeList)
            {
                assignee.setDisplay_name(UtilityFunctions.getUserName(assignee.getRecipient_uid(),userList ));
                newAssigneeList.add(assignee);
            }
        }
        return newAssigneeList;
    }
    /**
     * Assigned in onCreate; onClick routes its clicks to navigateAddAssignee.
     */
    FloatingActionButton btnAddAssignee;

}
