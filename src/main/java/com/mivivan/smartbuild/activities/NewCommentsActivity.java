/*
 * Shows an issue's comment thread and lets the user either post a new comment or send an official
 * response that closes the issue. A caller starts it through startActivityForResult with the
 * issue, a mode string and the project users, and onCreate reads these back and sets up the title,
 * the character counter and the list for that mode. The send button sends "Comments" mode to
 * CommentsController, whose progress and results come back through the CommentsListner callbacks
 * on this activity. Any other mode goes to a Retrofit call that closes the issue and rebuilds the
 * Issue from the response, using the issue metadata JSON. Both the toolbar close button and a
 * successful close go through onBackPressed, which returns the close flag and the current issue to
 * the caller.
 */
package com.mivivan.smartbuild.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.controller.CommentsController;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.fragments.IssuesListFragment;
import com.mivivan.smartbuild.interaction.CommentsListner;
import com.mivivan.smartbuild.model.Comments;
import com.mivivan.smartbuild.model.Issue;
import com.mivivan.smartbuild.model.IssueCloseParam;
import com.mivivan.smartbuild.model.UserInfo;
import com.mivivan.smartbuild.recycler.NewCommentsAdapter;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements CommentsListner itself, so the CommentsController created for a post reports back
 * straight into onCallStarted, onSuccessRetrievingData and onErrorGettingData below.
 */
public class NewCommentsActivity extends AppCompatActivity implements View.OnClickListener, CommentsListner {
    private RecyclerView recyclerView;
    private LinearLayout typingBoxHolder;
    private EditText etResponse;
    private ImageButton sendButton;
    private ProgressBar progressBar;
    String user_id;
    NewCommentsAdapter commentsListAdapter;
    /**
     * The comments on screen; onSuccessRetrievingData replaces it wholesale with the server's
     * list.
     */
    ArrayList<Comments> mListComments;
    Issue issue;

    /**
     * Set to this in onCreate and passed to each CommentsController as the listener.
     */
    CommentsListner listner;
    ImageButton btn_close;
    /**
     * Becomes true only after a successful close response, and is returned to the caller as the
     * "close_status" extra.
     */
    boolean closed_issue;
    TextView tvTitle, tvCount;
    TextView issueName;
    /**
     * Issue metadata holding "classification_tree" and "property_sets"; it is copied from a static
     * field in onCreate and read by close_rfi_issue and its callback.
     */
    JsonObject mIssueMeta;
    /**
     * Filled by close_rfi_issue with the property set of the classification child that matches the
     * issue; the response callback reads it again, and it stays "" when no child matches.
     */
    String propertySetId = "";
    ArrayList<UserInfo> mListUsers;
    /**
     * Holds the "commentType" extra; onCreate treats anything other than "Official Response" as a
     * comment screen, while onClick treats anything other than "Comments" as a close.
     */
    String type;
    String commentType;


    /**
     * The extra keys "issue", "commentType" and "userInfo" must match the names onCreate reads;
     * the issue and user list travel as Serializable extras.
     */
    public static void startActivityForResult(AppCompatActivity activity, String type,
                                              Issue issue, ArrayList<UserInfo> listUsers, int requestCode) {

        Intent i = new Intent(activity, NewCommentsActivity.class);
        i.putExtra("issue", issue);
        i.putExtra("commentType", type);
        i.putExtra("userInfo", listUsers);
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comments);

        Toolbar toolbar = findViewById(R.id.overview_toolbar);

        // The issue is dereferenced a few lines later for its name, so the caller must always
        // supply it.
        issue = (Issue) getIntent().getSerializableExtra("issue");
        mListUsers = (ArrayList<UserInfo>) getIntent().getSerializableExtra("userInfo");
        type = getIntent().getStringExtra("commentType");

        tvTitle = findViewById(R.id.toolbar_title);

        issueName = findViewById(R.id.wp_name);
        issueName.setText(issue.getName());

        typingBoxHolder = findViewById(R.id.typing_box_holder);
        etResponse = findViewById(R.id.et_comment);
        sendButton = findViewById(R.id.send_message);
        tvCount = findViewById(R.id.count);
        sendButton.setOnClickListener(this);
        btn_close = findViewById(R.id.btn_toolbar_close);
        btn_close.setOnClickListener(this);
        progressBar = findViewById(R.id.progressBar);

        // Prefers the metadata held by IssuesListFragment and falls back to IssuesListActivity's
        // static copy.
        if (IssuesListFragment.issuesMeta != null) {
            mIssueMeta = IssuesListFragment.issuesMeta;
        } else {
            mIssueMeta = IssuesListActivity.issuesMeta;
        }

        String toolBarMessage = "";
        // type must be non-null here; the 1000-character LengthFilter matches the "/1000" shown by
        // the counter below.
        if (type.equals("Official Response")) {
            toolBarMessage = getResources().getString(R.string.official_response);
            tvCount.setVisibility(View.VISIBLE);
            etResponse.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});
        } else {
            toolBarMessage = getResources().getString(R.string.comment);
            tvCount.setVisibility(View.GONE);
        }
        tvTitle.setText(toolBarMessage);

        listner = this;
        closed_issue = false;

        setSupportActionBar(toolbar);

        mListComments = new ArrayList<Comments>();
        // This is the issue's own list, so modifyCommentList later sets display names on the same
        // Comments objects the issue holds.
        mListComments = issue.getCommentList();

        // A closed issue takes no more input
        if ((issue != null) && (issue.getStatusDisplayName() != null)
                && (issue.getStatusIDName().equalsIgnoreCase("closed"))) {
            typingBoxHolder.setVisibility(View.GONE);
        }

        recyclerView = findViewById(R.id.recycler_comments);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The list is built only when both comments and users arrived and the mode is "Comments";
        // in official-response mode the RecyclerView is left without an adapter.
        if ((mListComments != null) && (mListUsers != null)) {
            modifyCommentList();
                if (type.equals("Comments")) {
                    commentsListAdapter = new NewCommentsAdapter(this, mListComments);
                    recyclerView.setAdapter(commentsListAdapter);
                    commentsListAdapter.setData(mListComments);
                    commentsListAdapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(mListComments.size()-1);
                    if (mListComments.size() > 0) {
                        recyclerView.scrollToPosition(mListComments.size() - 1);
                    }
                }
        }


        // Keeps the counter in step with the input; typing "hello" shows "5/1000". It runs in both
        // modes, though the counter is visible only for official responses.
        etResponse.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field's text rather than the s argument; both carry the same content
                // at this point.
                String value = etResponse.getText().toString();
                int count1 = 0;
                if (value != null && !value.isEmpty()) {
                    count1 = value.length();
                } else {
                    count1 = 0;
                }
                tvCount.setText(count1 + "/1000");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    // Sets each comment's display name from the user who created it
    private void modifyCommentList() {
        // Compares every comment against every user, so 10 comments and 5 users make 50 uid
        // checks; when several users share a uid the last one wins, and comments with no match
        // keep the display name they had.
        for (int i = 0; i < mListComments.size(); i++) {
            for (int j = 0; j < mListUsers.size(); j++) {
                if(mListUsers.get(j).getUid().equals(mListComments.get(i).getCreated_by())) {
                    mListComments.get(i).setDisplay_name(mListUsers.get(j).getDisplay_name());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_message:
                // Trimmed, so input of only spaces counts as empty and shows the error instead of
                // sending.
                String message = etResponse.getText().toString().trim();
                if (!message.equals("")) {
                    hidekeyBoard();
                    if (type.equals("Comments")) {
                        post_update_issue_comments(message);
                    } else  {
                        close_rfi_issue(message);
                    }
                } else {
                    etResponse.setError(getString(R.string.error_empty_response));
                }
                break;
            case R.id.btn_toolbar_close:
                onBackPressed();
                break;
        }
    }

    private void post_update_issue_comments(String message) {
        // Blocks a second post while this one is pending; onSuccessRetrievingData or
        // onErrorGettingData turns the button back on.
        sendButton.setEnabled(false);
        Comments comment = new Comments();
        UserInfo info = UserPreference.getInstance(this).getUserInfo();
        comment.setBody(message);
        // The pattern gives a local timestamp with milliseconds and a numeric zone offset such as
        // +0530.
        comment.setCreated_date(UtilityFunctions.getCurrentDatewithFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
        comment.setCreated_by(info.getUid());
        comment.setCreated_by_role(AppConstants.activeRoleId);
        // The controller is bound to the issue's self link; its progress and results arrive
        // through the CommentsListner methods of this activity.
        CommentsController controller = new CommentsController(this, listner, issue.getSelf());
        controller.issue_post_comments(comment);
    }


    // Closes the issue with the given answer as its official response
    private void close_rfi_issue(String message) {
        progressBar.setVisibility(View.VISIBLE);
        UserPreference.getInstance(this).getUserInfo();
        // Resolves the closed status in two steps: find the classification child whose uid equals
        // the issue's classification and take its property_set, then look up that set's status
        // options for the id "closed". For example, classification "c1" with child {uid:"c1",
        // property_set:"ps7"} leads to property_sets.ps7, where an option {id:"Closed", uid:"s3"}
        // gives statusUID "s3".
        JsonObject tree = mIssueMeta.getAsJsonObject("classification_tree");
        JsonArray children = tree.getAsJsonArray("children");
        for (JsonElement child : children) {
            JsonObject childObject = child.getAsJsonObject();
            if (childObject.get("uid").getAsString().equals(issue.getClassification())) {
                propertySetId = childObject.get("property_set").getAsString();
                break;
            }
        }
        JsonObject propertySet = mIssueMeta.getAsJsonObject("property_sets")
                .getAsJsonObject(propertySetId);
        JsonArray status = propertySet.getAsJsonObject("status").
                getAsJsonArray("options");
        // Stays "" if no option's id is "closed" (compared ignoring case).
        String statusUID = "";
        for (JsonElement each : status) {
            JsonObject eachJson = each.getAsJsonObject();
            if (eachJson.get("id").getAsString().equalsIgnoreCase("closed")) {
                statusUID = eachJson.get("uid").getAsString();
                break;
            }
        }

        IssueCloseParam param = new IssueCloseParam();
        param.setAnswer(message);
        param.setStatus(statusUID);
        // Formats the local time first, then getLocalToUTCDate converts it to UTC for the closed
        // date.
        String currentDate = UtilityFunctions.getCurrentDatewithFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        String utcDate = UtilityFunctions.getLocalToUTCDate(currentDate);
        param.setClosed_date(utcDate);

        // Round-trips the parameter object through a JSON string because the Retrofit method takes
        // a JsonObject body.
        Gson gson = new Gson();
        JsonParser parser = new JsonParser();
        JsonObject paramObject = (JsonObject) parser.parse(gson.toJson(param));
        Call<JsonObject> responseCall = ApiClient.getClient().create(ApiInterface.class)
                .updateRoutingToObject(UserPreference.getInstance(this).getUserId(), AppConstants.activeRoleId,
                        issue.getSelf().replaceAll("\"", ""), paramObject);

        responseCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                response.code();
                // On an HTTP error or an empty body only the spinner is hidden; the screen stays
                // open and closed_issue remains false.
                if (!response.isSuccessful() || response.body() == null) {
                    progressBar.setVisibility(View.GONE);
                    return;
                }
                JsonObject bodyObject = response.body();
                // The response keeps the issue's fields under "object", its URL under
                // "links.self", and related counts under "relations.<name>.count".
                JsonElement objectElement = bodyObject.get("object");
                Gson gson = new Gson();
                // This local issue shadows the field; the field is replaced with it only at the
                // end of the callback.
                Issue issue = gson.fromJson(objectElement, Issue.class);
                JsonObject links = (JsonObject) bodyObject.get("links");
                issue.setSelf(links.get("self").toString());

                if ((bodyObject.getAsJsonObject("relations")).has("routings")) {
                    JsonObject routingObject = bodyObject.getAsJsonObject("relations").getAsJsonObject("routings");
                    int routingCount = routingObject.get("count").getAsInt();
                    issue.setRoutingCount(routingCount);
                }

                if (bodyObject.has("relations") && (bodyObject.getAsJsonObject("relations")).has("associatedtaggeditems")) {
                    JsonObject itemsObject = bodyObject.getAsJsonObject("relations").getAsJsonObject("associatedtaggeditems");
                    int itemscount = itemsObject.get("count").getAsInt();
                    issue.setAssociatedtaggeditems(itemscount);
                }
                if (bodyObject.has("relations") && (bodyObject.getAsJsonObject("relations")).has("associateddocuments")) {
                    JsonObject associatedDocuObject = bodyObject.getAsJsonObject("relations").getAsJsonObject("associateddocuments");
                    int docuCount = associatedDocuObject.get("count").getAsInt();
                    issue.setAssociateddocuments(docuCount);
                }

                if (bodyObject.has("relations") && (bodyObject.getAsJsonObject("relations")).has("planitems")) {
                    JsonObject planItem = bodyObject.getAsJsonObject("relations").getAsJsonObject("planitems");
                    int plancount = planItem.get("count").getAsInt();
                    issue.setPlanitems(plancount);
                }

                if (bodyObject.has("relations") && (bodyObject.getAsJsonObject("relations")).has("images")) {
                    JsonObject images = bodyObject.getAsJsonObject("relations").getAsJsonObject("images");
                    int imageCount = images.get("count").getAsInt();
                    // The image count comes from "images" when present and otherwise from "files".
                    issue.setImages(imageCount);
                } else if (bodyObject.has("relations") && (bodyObject.getAsJsonObject("relations")).has("files")) {
                    JsonObject files = bodyObject.getAsJsonObject("relations").getAsJsonObject("files");
                    int imageCount = files.get("count").getAsInt();
                    issue.setImages(imageCount);
                }
                if (bodyObject.has("relations") && (bodyObject.getAsJsonObject("relations")).has("documents")) {
                    JsonObject documents = bodyObject.getAsJsonObject("relations").getAsJsonObject("documents");
                    int docCount = documents.get("count").getAsInt();
                    issue.setDocuments(docCount);
                }

                if (bodyObject.getAsJsonObject("relations").has("comments")) {
                    JsonObject commentsObject = bodyObject.getAsJsonObject("relations").getAsJsonObject("comments");
                    int commentCount = commentsObject.get("count").getAsInt();
                    issue.setCommentCount(commentCount);
                }

                // Reuses the propertySetId found before the request was sent.
                JsonObject propertySet = mIssueMeta.getAsJsonObject("property_sets").getAsJsonObject(propertySetId);


                String disciplineName = UtilityFunctions.getDisciplineName(issue.getDiscipline(), AppConstants.referenceDataSet);

                issue.setDisciplineDisplayName(disciplineName);

                // Maps the returned status uid to its display name and id, and marks the issue
                // closed when that id is "Closed" ignoring case; priority and responsible user
                // below are resolved to trimmed names in the same way.
                if (propertySet.has("status")) {
                    JsonArray array = propertySet.getAsJsonObject("status").getAsJsonArray("options");
                    for (JsonElement statusElement : array) {
                        JsonObject object = statusElement.getAsJsonObject();
                        if (object.get("uid").getAsString().equals(issue.getStatus())) {
                            issue.setStatusDisplayName(object.get("name").getAsString());
                            issue.setStatusIDName(object.get("id").getAsString());
                            if ((issue.getStatusIDName()).equalsIgnoreCase("Closed")) {
                                issue.setClosed(true);
                            }
                        }
                    }
                }
                if (propertySet.has("priority")) {
                    JsonArray priorityArray = propertySet.getAsJsonObject("priority").getAsJsonArray("options");
                    for (JsonElement priorityElement : priorityArray) {
                        JsonObject object = priorityElement.getAsJsonObject();
                        if (object.get("uid").getAsString().equals(issue.getPriority())) {
                            String priorityName = object.get("name").getAsString();
                            issue.setPriorityDisplayName(priorityName.trim());
                        }
                    }
                }
                if (propertySet.has("responsible_user")) {
                    JsonArray priorityArray = propertySet.getAsJsonObject("responsible_user").getAsJsonArray("options");
                    for (JsonElement priorityElement : priorityArray) {
                        JsonObject object = priorityElement.getAsJsonObject();
                        if (object.get("uid").getAsString().equals(issue.getResponsibleUser())) {
                            String name = object.get("name").getAsString();
                            issue.setResponsibleUserDisplayName(name.trim());
                        }
                    }
                }
                // Copies the comment list from the issue shown so far onto the rebuilt issue
                // before the field is replaced.
                issue.setCommentList(NewCommentsActivity.this.issue.getCommentList());
                NewCommentsActivity.this.issue = issue;
                progressBar.setVisibility(View.GONE);
                // Set before onBackPressed so that the result it builds reports the close as done.
                closed_issue = true;
                onBackPressed();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network failure only hides the spinner; the typed answer stays in place for
                // another try.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onCallStarted() {
        // Called by CommentsController when the post begins.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccessRetrievingData(ArrayList<Comments> commentsList) {
        sendButton.setEnabled(true);
        issue.setCommentList(commentsList);
        progressBar.setVisibility(View.GONE);
        // Empties the previous list object before the field is pointed at commentsList.
        if (mListComments != null)
            mListComments.clear();
        else
            mListComments = new ArrayList<>();
        mListComments = commentsList;
        if (mListUsers != null) {
            modifyCommentList();
        }

        etResponse.setText("");
        // The adapter is created here when onCreate did not build one, for example because the
        // comments or users were missing at startup.
        if (commentsListAdapter == null) {
            commentsListAdapter = new NewCommentsAdapter(this, mListComments);
            recyclerView.setAdapter(commentsListAdapter);
        }
        commentsListAdapter.setData(mListComments);
        commentsListAdapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(mListComments.size() - 1);
        if (mListComments.size() > 0) {
            recyclerView.scrollToPosition(mListComments.size() - 1);
        }
    }

    @Override
    public void onErrorGettingData(String message) {
        // Re-enables sending and keeps the typed text, so the user can retry.
        sendButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
    }

    private void hidekeyBoard() {
        // Hides the soft keyboard using the window token of the view that currently has focus.
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onBackPressed() {
        // Always returns RESULT_OK with "close_status" and "issue" extras, even when nothing was
        // posted, so the caller can pick up comments added on this screen.
        Intent intent = new Intent();
        intent.putExtra("close_status", closed_issue);
        intent.putExtra("issue", issue);
        setResult(RESULT_OK, intent);
        finish();
    }
}
