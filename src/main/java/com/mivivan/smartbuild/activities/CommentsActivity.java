/*
 * Shows the responses recorded on an issue's assignees and lets the logged-in user add one. It
 * lists either every assignee who has responded or a single answer, depending on the mode. The
 * launcher passes the issue, the assignee lists and the permission flags as Intent extras, and
 * onCreate builds the list and decides whether the typing box is shown. The send button drives
 * postComment, which updates the user's own assignee entry in place and sends it to the routing
 * endpoint; in answer mode it also closes the issue through postIssueDataToServer. onBackPressed
 * hands the changed lists and issue back to the caller.
 */
package com.mivivan.smartbuild.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.fragments.IssuesListFragment;
import com.mivivan.smartbuild.model.Issue;
import com.mivivan.smartbuild.model.IssueAssignee;
import com.mivivan.smartbuild.model.UserInfo;
import com.mivivan.smartbuild.recycler.CommentsListAdapter;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentsActivity extends AppCompatActivity implements View.OnClickListener {
    Issue issue;
    String responseType;
    CommentsListAdapter commentsListAdapter;
    private RecyclerView recyclerView;
    /**
     * The two response modes; callers pass one of them as responseType. onCreate, postComment and
     * its callback compare against them with equals, and anything not equal to
     * RESPONSE_TYPE_COMMENT is shown with the answer title and filter.
     */
    public static String RESPONSE_TYPE_COMMENT = "responseTypeComment";
    public static String RESPONSE_TYPE_ANSWER = "responseTypeAnswer";
    private ArrayList<IssueAssignee> issueAssignees;
    private ImageButton sendButton;
    private EditText etResponse;
    TextView tvTitle;
    private ProgressBar progressBar;
    private boolean allHasresponded;
    /**
     * Starts from the launcher's flag, is set to false after a successful post, and is returned to
     * the caller in onBackPressed.
     */
    private boolean loggedInUserHasPermissionToRespond;
    private RelativeLayout typingBoxHolder;
    private ArrayList<UserInfo> assigneeList;

    /**
     * The extra keys written here must match the ones onCreate reads, and onBackPressed returns
     * results under the same keys. The caller receives the result in onActivityResult under
     * requestCode.
     */
    public static void startActivityForResult(AppCompatActivity activity, String responseType, Issue issue, ArrayList<IssueAssignee> issueAssignees, ArrayList<UserInfo> assigneeList,
                                              int requestCode, boolean loggedInUserHasPermissionToRespond, boolean allHasResponded) {
        Intent intent = new Intent(activity, CommentsActivity.class);
        intent.putExtra("issue", issue);
        intent.putExtra("responseType", responseType);
        intent.putExtra("issueAssignees", issueAssignees);
        intent.putExtra("assigneeList", assigneeList);
        intent.putExtra("loggedInUserHasPermissionToRespond", loggedInUserHasPermissionToRespond);
        intent.putExtra("allHasresponded", allHasResponded);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        issue = (Issue) getIntent().getSerializableExtra("issue");
        responseType = getIntent().getStringExtra("responseType");
        issueAssignees = getIntent().getParcelableArrayListExtra("issueAssignees");
        assigneeList = (ArrayList<UserInfo>) getIntent().getSerializableExtra("assigneeList");
        // Both booleans default to false, so a launch without the permission flag hides the typing
        // box.
        loggedInUserHasPermissionToRespond = getIntent().getBooleanExtra("loggedInUserHasPermissionToRespond", false);
        allHasresponded = getIntent().getBooleanExtra("allHasresponded", false);
        setContentView(R.layout.activity_comments);
        Toolbar toolbar = findViewById(R.id.overview_toolbar);
        tvTitle = findViewById(R.id.toolbar_title);
        typingBoxHolder = findViewById(R.id.typing_box_holder);
        etResponse = findViewById(R.id.et_comment);
        sendButton = findViewById(R.id.send_message);
        sendButton.setOnClickListener(this);
        findViewById(R.id.btn_toolbar_close).setOnClickListener(this);
        progressBar = findViewById(R.id.progressBar);
        // The typing box is hidden when the status display name is "Closed" (in any case) or the
        // user may not respond, and a snackbar gives the reason; otherwise it is shown.
        if (issue.getStatusDisplayName().equalsIgnoreCase("Closed") || !loggedInUserHasPermissionToRespond) {
            typingBoxHolder.setVisibility(View.GONE);
            UtilityFunctions.showNegativeInfoSnackBar(CommentsActivity.this, toolbar, getString(R.string.no_permission_to_respond));
        } else
            typingBoxHolder.setVisibility(View.VISIBLE);

        setSupportActionBar(toolbar);
        if (responseType.equals(RESPONSE_TYPE_COMMENT)) {
            tvTitle.setText(getResources().getString(R.string.comments));
        } else {
            tvTitle.setText(getResources().getString(R.string.answer));
        }
        recyclerView = findViewById(R.id.recycler_comments);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // With a null assignee list no adapter is created and commentsListAdapter stays null.
        // postComment can then never find an assignee, so the callbacks that use the adapter are
        // not reached in that case.
        if (issueAssignees != null) {
            if (responseType.equals(RESPONSE_TYPE_COMMENT)) {
                commentsListAdapter = new CommentsListAdapter(CommentsActivity.this, getCommentsFromAssigneeResponse(issueAssignees));
            } else {
                commentsListAdapter = new CommentsListAdapter(CommentsActivity.this, getAnswerFromAssigneeResponse(issueAssignees));
            }

            recyclerView.setAdapter(commentsListAdapter);
            commentsListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns at most one entry: the first non-null assignee who has responded and is marked as
     * the answer. For example, with [A responded, B responded and answer, C responded and answer]
     * the result is [B]. An empty or all-unanswered input gives an empty list.
     */
    private ArrayList<IssueAssignee> getAnswerFromAssigneeResponse(ArrayList<IssueAssignee> issueAssignees) {
        ArrayList<IssueAssignee> tempResultArrayList = new ArrayList<>();
        for (IssueAssignee assignee : issueAssignees) {
            if (assignee != null && assignee.getAssigneeResponded() != null && assignee.getAssigneeResponded() && assignee.getIsAnswer()) {
                tempResultArrayList.add(assignee);
                break;
            }
        }
        return tempResultArrayList;
    }

    /**
     * Keeps every non-null assignee whose responded flag is TRUE, in list order; a null flag
     * counts as not responded. For example, [A true, B null, C false, D true] gives [A, D].
     */
    ArrayList<IssueAssignee> getCommentsFromAssigneeResponse(ArrayList<IssueAssignee> issueAssignees) {
        ArrayList<IssueAssignee> tempResultArrayList = new ArrayList<>();
        for (IssueAssignee assignee : issueAssignees) {
            if (assignee != null && assignee.getAssigneeResponded() != null && assignee.getAssigneeResponded())
                tempResultArrayList.add(assignee);
        }
        return tempResultArrayList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_message:
                if (UtilityFunctions.isNetworkAvailable(CommentsActivity.this)) {
                    // Whitespace-only input is rejected with a field error, but the text is sent
                    // untrimmed. The box is cleared and hidden right away, before the server
                    // replies, because a user gets only one response.
                    if (!etResponse.getText().toString().trim().isEmpty()) {
                        postComment(etResponse.getText().toString(), responseType);
                        etResponse.setText("");
                        typingBoxHolder.setVisibility(View.GONE);
                        hidekeyBoard();
                    } else {
                        etResponse.setError(getString(R.string.error_empty_response));
                    }
                } else {
                    hidekeyBoard();
                    UtilityFunctions.showNetworkErrorSnackBar(CommentsActivity.this, sendButton.getRootView());
                }
                break;
            case R.id.btn_toolbar_close:
                onBackPressed();
                break;
        }
    }

    private void hidekeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(this);
        }
        // HIDE_NOT_ALWAYS hides the keyboard unless it was forced open.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Takes the user's own assignee entry from the shared list, stamps the response onto it, and
     * sends it to the server asynchronously. The list and adapter are refreshed only when the
     * reply has a body.
     */
    public void postComment(final String responseValue, final String type) {
        progressBar.setVisibility(View.VISIBLE);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        IssueAssignee currentAssigneeObject = null;
        // The lookup runs only when issueAssignees is non-null. The first assignee that matches the
        // logged-in user id and still has permission to respond is used.
        if (issueAssignees != null) {
            for (IssueAssignee assignee : issueAssignees) {
                if (assignee.getRecipientUid().equals(UserPreference.getInstance(CommentsActivity.this).getUserId())
                        && assignee.getPermissionToRespond() != null && assignee.getPermissionToRespond()) {
                    currentAssigneeObject = assignee;
                    break;
                }
            }
        }
        // The fields are set on the list element itself before the request is made. They remain
        // set whatever the server answers, and onBackPressed returns them to the caller.
        if (currentAssigneeObject != null) {
            if (type.equals(RESPONSE_TYPE_ANSWER)) {
                currentAssigneeObject.setIsAnswer(true);
            }
            currentAssigneeObject.setResponse(responseValue);
            currentAssigneeObject.setAssigneeResponded(true);
            // Clearing the permission here limits each user to one response per entry.
            currentAssigneeObject.setPermissionToRespond(false);
            // The pattern gives local time with milliseconds and a numeric zone offset such as
            // +0000.
            currentAssigneeObject.setResponseTime(UtilityFunctions.getCurrentDatewithFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
            // Gson serializes the assignee to a string, which is then parsed back so that Retrofit
            // receives a JsonObject body.
            final JsonObject postDataJson = (JsonObject) new JsonParser().parse(new Gson().toJson(currentAssigneeObject));
            Call<JsonObject> call = null;
            // An entry that already has a non-empty uid and a self path is updated at its own
            // path. Otherwise a new routing entry is posted under the issue's self path. Double
            // quotes are stripped from either path, so a value stored as "\"/a/b\"" becomes /a/b.
            if (currentAssigneeObject.getUid() != null && !currentAssigneeObject.getUid().isEmpty() && currentAssigneeObject.getSelfPath() != null) {
                call = apiInterface.updateRoutingToObject(UserPreference.getInstance(CommentsActivity.this).getUserId(), AppConstants.activeRoleId, currentAssigneeObject.getSelfPath().replaceAll("\"",""), postDataJson);
            } else {
                call = apiInterface.postRoutingToObject(UserPreference.getInstance(CommentsActivity.this).getUserId(), AppConstants.activeRoleId, issue.getSelf().replaceAll("\"",""), postDataJson);
            }
            // Captured as a final copy so the anonymous callback can refer to it.
            final IssueAssignee finalCurrentAssigneeObject = currentAssigneeObject;
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // successfully comment posted
                    if (response.body() != null) {
                        // Only a non-null body counts as success; an error status with no body
                        // goes to the toast branch below.
                        loggedInUserHasPermissionToRespond = false;
                        if (type.equals(RESPONSE_TYPE_ANSWER)) {
                            // In answer mode, the issue itself is also updated on the server and
                            // moved to the closed status.
                            postIssueDataToServer(issue, responseValue);
                            commentsListAdapter.setData(getAnswerFromAssigneeResponse(issueAssignees));
                        } else {
                            commentsListAdapter.setData(getCommentsFromAssigneeResponse(issueAssignees));
                        }
                        commentsListAdapter.notifyDataSetChanged();
                        //update ur local assignee list with comment response
                        if (!issueAssignees.contains(finalCurrentAssigneeObject))
                            issueAssignees.add(finalCurrentAssigneeObject);
                        // The count includes every entry whose responded flag is TRUE, answers
                        // too. For example, three assignees of whom two have responded give a
                        // count of 2.
                        issue.setCommentCount(getIssueCommentCount(issueAssignees));
                        progressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        // Shows the status code joined directly to the message, for example
                        // "404Not Found".
                        Toast.makeText(CommentsActivity.this, response.code() + response.message(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // A network failure is only logged, and the local changes made before the call
                    // remain in place.
                    progressBar.setVisibility(View.GONE);
                    Log.e("Routing information", String.valueOf(t.getMessage()));
                }
            });
        } else {
            Toast.makeText(this, "You don't have permission to respond", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Counts entries whose responded flag is TRUE; a null flag counts as not responded.
     */
    private int getIssueCommentCount(final ArrayList<IssueAssignee> issueAssignees) {
        int commentCount = 0;
        for (IssueAssignee assignee : issueAssignees) {
            if (assignee.getAssigneeResponded() != null && assignee.getAssigneeResponded())
                commentCount++;
        }
        return commentCount;
    }

    /**
     * Sets the answer text and looks up the "closed" status uid from
     * IssuesListFragment.issuesMeta. The whole issue is then sent as an edit or a create, and it
     * is marked closed locally only when the server accepts it.
     */
    private void postIssueDataToServer(final Issue issue, final String answerText) {
        progressBar.setVisibility(View.VISIBLE);
        issue.setAnswer(answerText);
        // get close status value to update
        String entityString = "";
        // Finds the classification node whose uid equals the issue's classification; its
        // property_set value is the key for that classification's status options.
        for (JsonElement jsonElement : IssuesListFragment.issuesMeta.getAsJsonObject("classification_tree").getAsJsonArray("children")) {
            JsonObject j = jsonElement.getAsJsonObject();
            if (j.get("uid").getAsString().equals(issue.getClassification())) {
                entityString = j.get("property_set").getAsString();
                break;
            }
        }
        // The status is replaced only when the issue already has one, using the first option whose
        // name is "closed" in any case.
        if (issue.getStatus() != null) {
            for (JsonElement data : IssuesListFragment.issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(entityString).getAsJsonObject("status").getAsJsonArray("options")) {
                if (data.getAsJsonObject().get("name").getAsString().equalsIgnoreCase("closed")) {
                    issue.setStatus(data.getAsJsonObject().get("uid").getAsString());
                    break;
                }
            }
        }
        String issueJsonString = new Gson().toJson(issue);
        final JsonObject postDataJson = (JsonObject) new JsonParser().parse(issueJsonString);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<JsonObject> call = null;
        // An issue with a non-empty name is edited by its uid; otherwise it is created as a new
        // issue.
        if (issue.getName() != null && !issue.getName().isEmpty()) {
            call = apiInterface.editIssue(AppConstants.projectId, UserPreference.getInstance(this).getUserId(), AppConstants.activeRoleId, issue.getUid(), postDataJson);
        } else {
            call = apiInterface.createIssue(AppConstants.projectId, UserPreference.getInstance(CommentsActivity.this).getUserId(), AppConstants.activeRoleId, postDataJson);
        }
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Success requires a body and no error body; only then is the issue marked closed
                // and the permission flag cleared.
                if (response.body() != null && response.errorBody() == null) {
                    loggedInUserHasPermissionToRespond = false;
                    issue.setAnswer(answerText);
                    issue.setClosed(true);
                } else
                    Toast.makeText(CommentsActivity.this, response.code() + response.message(), Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("retro fail", t.toString());
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Always returns RESULT_OK, with shallow copies of both lists (null when absent) and the
     * possibly modified issue, under the same keys the launcher uses.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("issueAssignees", issueAssignees != null ? (ArrayList) issueAssignees.clone() : null);
        intent.putExtra("loggedInUserHasPermissionToRespond", loggedInUserHasPermissionToRespond);
        intent.putExtra("assigneeList", assigneeList != null ? (ArrayList) assigneeList.clone() : null);
        intent.putExtra("issue", issue);
        setResult(Activity.RESULT_OK, intent);
        // The back key and the toolbar close button both end here. finish is called directly after
        // setResult instead of super.onBackPressed.
        finish();
    }
}
