/*
 * Shows an issue's hyperlinks in a list and lets the user add more unless the screen was opened in
 * "view" mode. The caller passes the links, the issue and a mode string. Tapping the add button
 * opens AddIssueHyperlinkActivity. In "create" mode the returned list replaces the local one. In
 * any other mode a returned "add" flag makes IssueAssociatedDataController fetch the links again,
 * and its listener callbacks refresh the list and close the progress dialog. Going back returns
 * the current list to the caller in every mode except "view".
 */
package com.mivivan.smartbuild.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.controller.IssueAssociatedDataController;
import com.mivivan.smartbuild.interaction.IssueAssociatedListener;
import com.mivivan.smartbuild.model.Document;
import com.mivivan.smartbuild.model.HyperLink;
import com.mivivan.smartbuild.model.Issue;
import com.mivivan.smartbuild.model.TaggedItem;
import com.mivivan.smartbuild.model.WorkPackage;
import com.mivivan.smartbuild.recycler.HyperlinkAdapter;
import com.mivivan.smartbuild.util.ProgressDialog;

import java.util.ArrayList;

public class HyperLinkListActivity extends AppCompatActivity implements View.OnClickListener, IssueAssociatedListener {

    ImageButton mBackButton;
    RecyclerView mRecView;
    ProgressDialog mDialog;
    ProgressBar mProgressBar;
    FloatingActionButton mBtnAddHyperlink;
    HyperlinkAdapter mAdapter;
    IssueAssociatedDataController mAssociatedController;
    TextView mNoDataLebel;
    private static final int REQUEST_CODE_ADD_HYPERLINK = 101;

    ArrayList<HyperLink> mListLinks;
    String mType;
    Issue mIssue;

    /**
     * The extras "hyperlinks", "issue" and "type" are the keys onCreate reads, and myRequestCode
     * comes back to the caller's onActivityResult.
     */
    public static void startActivityForResult(AppCompatActivity mOwnerInstance, ArrayList<HyperLink> list, Issue issue, String mType, int myRequestCode) {
        Intent intent = new Intent(mOwnerInstance, HyperLinkListActivity.class);
        intent.putExtra("hyperlinks", list);
        intent.putExtra("issue", issue);
        intent.putExtra("type", mType);
        mOwnerInstance.startActivityForResult(intent, myRequestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_hyperlink);
        // Must run first, because the adapter, the add-button visibility and the no-data label
        // below all use the views it looks up.
        initViews();

        Intent mIntent = getIntent();
        if (mIntent.hasExtra("issue"))
            mIssue = (Issue) getIntent().getSerializableExtra("issue");
        if (mIntent.hasExtra("type"))
            mType = mIntent.getStringExtra("type");

        mRecView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts empty so the RecyclerView always has one, even when no "hyperlinks"
        // extra was passed.
        mAdapter = new HyperlinkAdapter(this, new ArrayList<HyperLink>(), mType);
        mRecView.setAdapter(mAdapter);

        if (mIntent.hasExtra("hyperlinks")) {
            // This same list object goes to the adapter, to the add screen and into the back
            // result.
            mListLinks = mIntent.getParcelableArrayListExtra("hyperlinks");
            mAdapter.setdata(mListLinks);
            mAdapter.notifyDataSetChanged();
        } else {
            // Keeps mListLinks non-null, so the add screen and the back result receive an empty
            // list instead of null.
            mListLinks = new ArrayList<>();
        }

        // This activity is passed as the listener, so fetch results arrive in
        // onSuccessRetrievingDataIssueAssociated or onErrorGettingDataAssociated.
        mAssociatedController = new IssueAssociatedDataController(this, this, mIssue);

        setAddIconVisibility(mType, mBtnAddHyperlink);
        setNodataView(mListLinks, mNoDataLebel);
    }

    /**
     * set no data label
     *
     */
    public void setNodataView(ArrayList<HyperLink>mListLinks,TextView mNoDataLebel)
    {
        // A null list and an empty list both show the label. With one link the label is hidden.
        if(mListLinks!=null && mListLinks.size()!=0)
            mNoDataLebel.setVisibility(View.GONE);
        else
            mNoDataLebel.setVisibility(View.VISIBLE);
    }

    /**
     * Applies setNodataView to the current fields.
     */
    public void setNoData()
    {
        setNodataView(mListLinks,mNoDataLebel);
    }

    public void setAddIconVisibility(String mType,FloatingActionButton mBtnAddHyperlink){
        // Only "view", in any letter case, hides the button. A null mode or any other value, such
        // as "create", shows it.
        if(mType!=null && mType.equalsIgnoreCase("view")) {
            mBtnAddHyperlink.setVisibility(View.GONE);
        } else {
            mBtnAddHyperlink.setVisibility(View.VISIBLE);
        }
    }
    void initViews() {
        mRecView = findViewById(R.id.recycler_hyperlink_list);
        mProgressBar = findViewById(R.id.progressBar);
        mBackButton = findViewById(R.id.btn_toolbar_close);
        mNoDataLebel=findViewById(R.id.noData_label);
        mBtnAddHyperlink = findViewById(R.id.floating_action_button);
        mBackButton.setOnClickListener(this);
        mBtnAddHyperlink.setOnClickListener(this);
        // Built once here and reused by the fetch that onActivityResult starts.
        mDialog = new ProgressDialog(this, false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_toolbar_close:
                onBackPressed();
                break;

            case R.id.floating_action_button:
                redirectAddHyperlink();
                break;
        }
    }

    public void redirectAddHyperlink() {
        // Passes the current list so the add screen can extend it. Its result returns under
        // REQUEST_CODE_ADD_HYPERLINK.
        AddIssueHyperlinkActivity.startActivityForResult(this, mListLinks, mIssue, mType, REQUEST_CODE_ADD_HYPERLINK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {

            if (requestCode == REQUEST_CODE_ADD_HYPERLINK && data != null) {

                // In create mode the add screen returns the whole updated list, which replaces the
                // local one. Nothing is fetched.
                if ("create".equalsIgnoreCase(mType)) {
                    ArrayList<HyperLink> mHyperlink = data.getParcelableArrayListExtra("hyperlinks");
                    if (mHyperlink != null) {
                        mListLinks = data.getParcelableArrayListExtra("hyperlinks");
                        mAdapter.setdata(mListLinks);
                        mAdapter.notifyDataSetChanged();
                        setNodataView(mListLinks, mNoDataLebel);
                    }
                } else {
                    // In other modes the add screen only reports a boolean "add". The list is
                    // fetched again, and the dialog stays open until one of the two listener
                    // callbacks dismisses it.
                    if (data.hasExtra("add") && data.getBooleanExtra("add", false)) {
                        mDialog.showDialog();
                        mAssociatedController.getHyperLink("hyperlinks", null, null);
                    }
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {

        // In view mode no result is set, so the caller receives RESULT_CANCELED with no data.
        if (!"view".equalsIgnoreCase(mType)) {
            Intent mIntent = new Intent();
            mIntent.putExtra("hyperlinks", mListLinks);
            setResult(RESULT_OK, mIntent);
        }
        super.onBackPressed();
    }

    @Override
    public void onErrorGettingDataAssociated(String msg) {
        // The message is ignored. Only the dialog closes, and the displayed list stays as it was.
        mDialog.dismissDialog();
    }

    @Override
    public void onSuccessRetrievingDataIssueAssociated(String type, ArrayList<WorkPackage> workpackages, ArrayList<TaggedItem> taggedItems, ArrayList<Document> documents, ArrayList<HyperLink> hyperlinks) {
        // A null or empty response leaves the current list on screen. Only the hyperlinks argument
        // is used, and the other lists are ignored.
        if (hyperlinks != null && hyperlinks.size() > 0)
        {
            mListLinks = hyperlinks;
            mAdapter.setdata(mListLinks);
            mAdapter.notifyDataSetChanged();
            setNodataView(mListLinks, mNoDataLebel);

        }
        mDialog.dismissDialog();
    }
}
