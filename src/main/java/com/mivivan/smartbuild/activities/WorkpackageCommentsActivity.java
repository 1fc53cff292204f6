/*
 * Lists a work package's comments and lets the user post a new one, using WPCommentsController for
 * the calls and receiving results through the CommentsListner callbacks this activity implements.
 * onCreate requests the comments for the package's self link. Each successful callback replaces
 * the list, fills in author display names from the user list passed in the intent, and refreshes
 * the adapter and the title count. Sending disables the button until a success or error callback
 * arrives. On leaving, the caller gets RESULT_OK and the new count only when the list grew beyond
 * the package's stored comment count.
 */
package com.mivivan.smartbuild.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.controller.WPCommentsController;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.interaction.CommentsListner;
import com.mivivan.smartbuild.model.Comments;
import com.mivivan.smartbuild.model.UserInfo;
import com.mivivan.smartbuild.model.WorkPackage;
import com.mivivan.smartbuild.recycler.WpCommentsAdapter;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.io.Serializable;
import java.util.ArrayList;

public class WorkpackageCommentsActivity extends AppCompatActivity implements View.OnClickListener, CommentsListner {
    private WorkPackage workpackage;
    ArrayList<Comments> mListComments;
    ArrayList<UserInfo> mListUsers;
    private TextView tvTitle, wpName;
    WpCommentsAdapter commentsListAdapter;
    WPCommentsController mcontroller;
    private ImageButton sendButton;
    private ImageButton btn_close;
    private RecyclerView recyclerView;
    private EditText etResponse;
    CommentsListner listner;
    private ProgressBar progressBar;

    /**
     * The package is cast to Serializable for the extra, and onCreate reads it back with
     * getSerializableExtra, so both sides must keep that type.
     */
    public static void startActivityForResult(AppCompatActivity activity, String requestType, WorkPackage workPackage, ArrayList<UserInfo> mListUsers, int requestCode) {
        Intent intent = new Intent(activity, WorkpackageCommentsActivity.class);
        intent.putExtra("workpackage", (Serializable) workPackage);
        intent.putExtra("commentType", requestType);
        intent.putExtra("userInfo", mListUsers);
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        workpackage = (WorkPackage) getIntent().getSerializableExtra("workpackage");
        mListUsers = (ArrayList<UserInfo>) getIntent().getSerializableExtra("userInfo");
        String commentsUrl = workpackage.getSelf();
        Toolbar toolbar = findViewById(R.id.overview_toolbar);
        tvTitle = findViewById(R.id.toolbar_title);
        wpName = findViewById(R.id.wp_name);
        btn_close = findViewById(R.id.btn_toolbar_close);
        btn_close.setOnClickListener(this);
        tvTitle.setText(getResources().getString(R.string.comments));
        wpName.setText(workpackage.getName());
        sendButton = findViewById(R.id.send_message);
        etResponse = findViewById(R.id.et_comment);
        sendButton.setOnClickListener(this);
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recycler_comments);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        listner = this;
        // The activity is passed twice, as the context and as the CommentsListner whose callbacks
        // it implements.
        mcontroller = new WPCommentsController(this, this);
        mcontroller.getWorkpackageComments(commentsUrl);
        etResponse.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters just inserted: typing one character switches
                // to the active send icon, and an edit inserting none, such as any deletion,
                // switches to the inactive one; a multi-character paste leaves the icon as it is.
                if (count == 1) {
                    final int drawableResourceId = getResources().getIdentifier("@drawable/send_active", null, getPackageName());
                    Drawable drawable = getResources().getDrawable(drawableResourceId);
                    sendButton.setImageDrawable(drawable);
                }
                if (count == 0) {
                    final int drawableResourceId = getResources().getIdentifier("@drawable/send_inactive", null, getPackageName());
                    Drawable drawable = getResources().getDrawable(drawableResourceId);
                    sendButton.setImageDrawable(drawable);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        String message;
        switch (v.getId()) {
            case R.id.btn_toolbar_close:
                onBackPressed();
                break;
            case R.id.send_message:
                // Trimmed so that input of only whitespace counts as empty and shows the field
                // error instead of posting.
                message = etResponse.getText().toString().trim();
                if (!message.equals("")) {
                    hidekeyBoard();
                    post_update_wp_comments(message);
                } else {
                    etResponse.setError(getString(R.string.error_empty_response));
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A result is set only when more comments are held than the package recorded, e.g.
        // recorded 3 and loaded 5 gives "count" as the string "5" plus an empty "BUNDLE" extra;
        // otherwise no result is set and the caller receives the default RESULT_CANCELED.
        if (mListComments != null && workpackage != null && mListComments.size() > workpackage.getCommentsCount()) {
            Intent returnIntent = new Intent();
            Bundle bundle = new Bundle();
            returnIntent.putExtra("BUNDLE", bundle);
            String updatedCommentcount = mListComments.size() + "";
            returnIntent.putExtra("count", updatedCommentcount);
            setResult(RESULT_OK, returnIntent);

        }
        super.onBackPressed();

    }

    private void post_update_wp_comments(String comments) {
        // Disabled to stop duplicate posts while the request is pending; it is enabled again in
        // onSuccessRetrievingData or onErrorGettingData.
        sendButton.setEnabled(false);
        Comments post_comments = new Comments();
        UserInfo userInfo = UserPreference.getInstance(this).getUserInfo();
        post_comments.setBody(comments);
        post_comments.setPosted_by_user(userInfo.getUid());
        // The pattern yields local time with milliseconds and a numeric zone offset such as +0530.
        post_comments.setCreated_date(UtilityFunctions.getCurrentDatewithFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
        post_comments.setCreated_by(userInfo.getUid());
        post_comments.setCreated_by_role(AppConstants.activeRoleId);
        mcontroller.wp_post_comments(post_comments, workpackage.getSelf());
    }

    @Override
    public void onCallStarted() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccessRetrievingData(ArrayList<Comments> commentsList) {
        sendButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        // The old list is cleared and then replaced by commentsList, which may be null; a null
        // list or a missing user list leaves the screen and the input field unchanged.
        if (mListComments != null)
            mListComments.clear();
        else
            mListComments = new ArrayList<>();

        mListComments = commentsList;
        if (mListComments != null && mListUsers != null) {
            modifyCommentList();
            etResponse.setText("");
            // The adapter is created on the first data only; later results go through setData and
            // notifyDataSetChanged.
            if (commentsListAdapter == null) {
                commentsListAdapter = new WpCommentsAdapter(this, mListComments);
                recyclerView.setAdapter(commentsListAdapter);
            }
            commentsListAdapter.setData(mListComments);
            commentsListAdapter.notifyDataSetChanged();
            // The count is shown only for a non-empty list, formatted by getCountTwoDigit; an
            // empty result keeps the previous title.
            if (mListComments.size() > 0)
                tvTitle.setText(getResources().getString(R.string.comments) + "( " + UtilityFunctions.getCountTwoDigit(mListComments.size())+" )");

            recyclerView.scrollToPosition(mListComments.size() - 1);
            if (mListComments.size() > 0)
                recyclerView.scrollToPosition(mListComments.size() - 1);
        }

    }

    @Override
    public void onErrorGettingData(String message) {
        sendButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * For each comment, scans every user and copies the display name of any whose uid equals the
     * comment's creator; with several matches the last one wins, and a comment with no match keeps
     * its current display name.
     */
    public void modifyCommentList() {
        if (mListComments != null && mListComments.size() > 0) {
            for (int i = 0; i < mListComments.size(); i++) {
                for (int j = 0; j < mListUsers.size(); j++) {
                    if (mListUsers.get(j).getUid().equals(mListComments.get(i).getCreated_by())) {
                        mListComments.get(i).setDisplay_name(mListUsers.get(j).getDisplay_name());
                    }
                }
            }
        }
    }
    private void hidekeyBoard() {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

//check if no view has focus:
        View v = this.getCurrentFocus();
        // getCurrentFocus is null when no view has focus, and a focused view's window token is
        // needed to hide the keyboard, so the method returns early.
        if (v == null)
            return;

        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
