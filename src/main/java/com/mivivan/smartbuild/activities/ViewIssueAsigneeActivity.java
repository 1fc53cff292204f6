/*
 * Shows a read-only list of the assignees of one issue. The caller passes routing objects, user
 * records and the issue name. onCreate reads them, fills the header and toolbar, hides the
 * floating action button, and binds IssueAsigneeViewAdapter to both lists. It binds the adapter
 * only when the two lists have the same size; otherwise it shows a toast and leaves the list
 * empty. Close goes back without setting a result.
 */
package com.mivivan.smartbuild.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.model.IssueRoutingObject;
import com.mivivan.smartbuild.model.UserInfo;
import com.mivivan.smartbuild.recycler.IssueAsigneeViewAdapter;

import java.util.ArrayList;

public class ViewIssueAsigneeActivity extends AppCompatActivity implements View.OnClickListener {

    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private RelativeLayout issue_assign_header;
    private TextView tvToolbarTitle;
    private TextView issueName;
    private FloatingActionButton floating_action_button;
    private IssueAsigneeViewAdapter mAdapter;
    private String nameIssue = "";
    private ArrayList<UserInfo> mListUsers;
    private ArrayList<IssueRoutingObject> mListAssignee;

    /**
     * Both ArrayLists travel as Serializable extras. They must be non-null, because onCreate calls
     * size() on each one.
     */
    public static void startActivityForResult(AppCompatActivity context, String itemName, ArrayList<IssueRoutingObject> assigneList, ArrayList<UserInfo> userInfosList, int requestCode) {
        Intent intent = new Intent(context, ViewIssueAsigneeActivity.class);
        intent.putExtra("assigneeList", assigneList);
        intent.putExtra("userInfo", userInfosList);
        intent.putExtra("issue_name", itemName);
        context.startActivityForResult(intent, requestCode);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assigned);

        // Unchecked casts: the extras are expected to be the ArrayLists put in by
        // startActivityForResult.
        mListUsers = (ArrayList<UserInfo>) getIntent().getSerializableExtra("userInfo");
        mListAssignee = (ArrayList<IssueRoutingObject>) getIntent().getSerializableExtra("assigneeList");
        // nameIssue keeps its "" default when no name extra is present.
        if (getIntent().getStringExtra("issue_name") != null){
            nameIssue = getIntent().getStringExtra("issue_name");
        }
        appBarLayout = findViewById(R.id.appbar_assignee);
        toolbar = findViewById(R.id.wp_overview_toolbar);
        setSupportActionBar(toolbar);
        issue_assign_header = findViewById(R.id.issue_assign_header);
        // The issue header is hidden in the shared layout by default and shown here to display the
        // issue name.
        issue_assign_header.setVisibility(View.VISIBLE);
        tvToolbarTitle = findViewById(R.id.toolbar_title);
        tvToolbarTitle.setText(getResources().getString(R.string.assignee));
        findViewById(R.id.btn_toolbar_close).setOnClickListener(this);
        recyclerView = findViewById(R.id.recycler_assignee_list);
        floating_action_button = findViewById(R.id.floating_action_button);
        issueName = findViewById(R.id.wp_name);
        issueName.setText(nameIssue);
        // The layout's floating action button is hidden, and nothing in this screen sets a
        // listener on it.
        floating_action_button.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives both lists together, and this check requires them to have equal
        // length. When the sizes differ, the RecyclerView stays without an adapter.
        if (mListUsers.size() == mListAssignee.size()){
            mAdapter = new IssueAsigneeViewAdapter(this,  mListAssignee, mListUsers);
            recyclerView.setAdapter(mAdapter);
        }else{
            Toast.makeText(this, "Some thing went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_toolbar_close:
                onBackPressed();
                break;
        }
    }
}
