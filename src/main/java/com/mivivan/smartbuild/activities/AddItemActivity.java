/*
 * Shows the issue types a user can create, limited to the General and RFI children of the issue
 * metadata's classification tree, and lets AddItemAdapter open the creation screen for the tapped
 * type. Issue metadata and the project's users sit in static fields that the adapter checks before
 * launching, and onCreate first takes them from IssuesListFragment. When no metadata is there, it
 * shows a blocking progress dialog, loads the metadata, then loads the users if they are missing,
 * and builds the list with init_adapter only once the metadata exists.
 */
package com.mivivan.smartbuild.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.fragments.IssuesListFragment;
import com.mivivan.smartbuild.model.IssueTypeItem;
import com.mivivan.smartbuild.model.UserInfo;
import com.mivivan.smartbuild.model.WorkPackage;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddItemActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private AddItemAdapter itemsAdapter;
    private ArrayList<IssueTypeItem> mIssueitemList;
    private Toolbar toolbar;
    /**
     * Static so AddItemAdapter can check it when a row is tapped; onCreate overwrites it with the
     * fragment's copy, which may be null.
     */
    public static JsonObject issuesMeta;
    /**
     * Static project user list, read by AddItemAdapter on tap; while it is null, a tap shows an
     * error toast instead of opening the creation screen.
     */
    public static ArrayList<UserInfo> usersList;
    /**
     * Optional work package passed on to each new issue; null when the launcher gave none.
     */
    WorkPackage workPackage;
    /**
     * Non-cancelable progress dialog, so the user cannot dismiss it while requests run; each
     * request callback closes it.
     */
    Dialog mDialog = null;

    /**
     * Adds the work package only when it is non-null, so onCreate can use hasExtra to tell the two
     * cases apart.
     */
    public static void startActivity(AppCompatActivity activity, WorkPackage wpItem) {
        Intent intent = new Intent(activity, AddItemActivity.class);
        if (wpItem != null)
            intent.putExtra("workPackage", (Serializable) wpItem);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_item);
        toolbar = findViewById(R.id.wp_overview_toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.btn_toolbar_close).setOnClickListener(this);
        recyclerView = findViewById(R.id.recycler_new_items);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        workPackage = getIntent().hasExtra("workPackage") ? (WorkPackage) getIntent().getSerializableExtra("workPackage") : null;
        mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_progress);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDialog.setCancelable(false);
        if (mIssueitemList != null) {
            mIssueitemList.clear();
        } else {
            mIssueitemList = new ArrayList<>();
        }
        // When the fragment already holds metadata, the list is built at once without any request,
        // even if its user list is null; taps then show the error toast until users exist.
        issuesMeta = IssuesListFragment.issuesMeta;
        usersList = IssuesListFragment.usersList;
        if (issuesMeta == null) {
            getIssuesMeta();
        } else {
            init_adapter();
        }
    }

    /**
     * Keeps only top-level children of classification_tree whose id is General or RFI, ignoring
     * case, in the order the server sent them; deeper levels and other types are left out, and a
     * tree without children gives an empty list.
     */
    private void init_adapter() {
        Gson gson = new Gson();
        JsonObject classification_tree = issuesMeta.getAsJsonObject("classification_tree");
        if (classification_tree.has("children")) {
            JsonArray children = classification_tree.getAsJsonArray("children");
            for (JsonElement jsonElement : children) {
                JsonObject object = (JsonObject) jsonElement;
                IssueTypeItem item = gson.fromJson(object, IssueTypeItem.class);
                if(item.getId().equalsIgnoreCase("General")||item.getId().equalsIgnoreCase("RFI")){
                    mIssueitemList.add(item);
                }
            }
        }
        itemsAdapter = new AddItemAdapter(this, workPackage, mIssueitemList);
        recyclerView.setAdapter(itemsAdapter);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_toolbar_close:
                onBackPressed();
                break;
        }
    }

    /**
     * Loads the project's users as UserInfo objects into the static list, refilling it in place,
     * then builds the item list; a null body closes the dialog without building it.
     */
    public void getUsersListOfProject() {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        final String relations = "{relations:{roles:{filter:{relations:{project:{uid:" + AppConstants.projectId + "}}}}}}";
        Call<List<JsonObject>> call1 = apiService.getListOfUsersofProject(UserPreference.getInstance(this).getUserId(), AppConstants.activeRoleId, AppConstants.projectId, relations);
        call1.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                if (response.body() != null) {
                    if (usersList == null)
                        usersList = new ArrayList<>();
                    else
                        usersList.clear();

                    for (JsonObject userObject : response.body()) {
                        JsonObject object = userObject.get("object").getAsJsonObject();
                        Gson gson = new Gson();
                        UserInfo userInfo = gson.fromJson(object, UserInfo.class);
                        usersList.add(userInfo);
                    }
                    init_adapter();

                }
                mDialog.dismiss();
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                // Log error here since request failed
                mDialog.dismiss();
                // The failure is only logged; the item list is not built.
                Log.e("retro fail", t.toString());
            }
        });
    }

    void getIssuesMeta() {
        // The dialog is shown before the request. It is dismissed in this call's failure or
        // null-body paths, after the users load, or once the adapter is built from cached users.
        mDialog.show();
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<JsonObject> call = apiService.getIssuesMeta(UserPreference.getInstance(this).getUserId(), AppConstants.activeRoleId);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() != null) {
                    issuesMeta = response.body();
                    // Users already cached skip the second request, so the list is built and the
                    // dialog closed right away.
                    if (usersList == null)
                        getUsersListOfProject();
                    else {
                        init_adapter();
                        mDialog.dismiss();
                    }
                } else {
                    mDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                mDialog.dismiss();
                // A network error shows a snackbar; the list stays empty and the dialog is closed.
                UtilityFunctions.showErrorSnackBar(getApplicationContext(), toolbar.getRootView(), getString(R.string.error_no_network));
            }
        });
    }
}
