/*
 * Lets the logged-in user reply to an issue as either an answer or a comment. A button tap checks
 * the text and calls postComment, which looks up the user's assignee entry in the static
 * IssueResponseDialogFragment.assigneeList, copies it, marks the copy as responded and sends it to
 * the server as an update or as a new routing record. Only after that save returns a body is the
 * shared entry changed, the CreateIssueFragment permission flag cleared and the parent fragment
 * told through OnIssueReply. An answer then goes on to postIssueDataToServer, which stores the
 * text on the issue, moves it to the closed status found in IssuesFragment.issuesMeta and saves
 * the issue.
 */
package com.mivivan.smartbuild.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.model.Issue;
import com.mivivan.smartbuild.model.IssueAssignee;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.UtilityFunctions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IssueReplyDialogFragment extends DialogFragment implements View.OnClickListener {

    TextView txtButtonCommment;
    TextView txtButtonAnswer;
    EditText editTextReply;
    private TextView txtButtonCancel;
    private ProgressBar progressBar;
    /**
     * Read from the arguments in onCreate; its self path is the target for new routing records,
     * and for answers it is the issue that gets edited and closed.
     */
    private Issue issue;

    /**
     * The issue travels as a Serializable argument so it is restored with the fragment; onCreate
     * reads it back under the same "issue" key.
     */
    public static IssueReplyDialogFragment newInstance(Issue issue) {
        IssueReplyDialogFragment fragment = new IssueReplyDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("issue", issue);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        issue = (Issue) getArguments().getSerializable("issue");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_issue_reply, container, false);
        editTextReply = rootView.findViewById(R.id.edit_text_issue_reply);
        txtButtonAnswer = rootView.findViewById(R.id.btn_answer);
        txtButtonCommment = rootView.findViewById(R.id.btn_comment);
        txtButtonCancel = rootView.findViewById(R.id.btn_cancel_reply);
        txtButtonAnswer.setOnClickListener(this);
        txtButtonCommment.setOnClickListener(this);
        txtButtonCancel.setOnClickListener(this);
        progressBar = rootView.findViewById(R.id.progressBar);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Both reply buttons share one flow and differ only in the type string passed on;
        // whitespace-only text counts as empty and shows an error on the field instead of sending.
        switch (v.getId()) {
            case R.id.btn_answer:
                if (!editTextReply.getText().toString().trim().isEmpty()) {
                    postComment(editTextReply.getText().toString().trim(), "answer");
                } else {
                    editTextReply.setError("Please write your comment!");
                    editTextReply.requestFocus();
                }
                break;
            case R.id.btn_comment:
                if (!editTextReply.getText().toString().trim().isEmpty()) {
                    postComment(editTextReply.getText().toString().trim(), "comment");
                } else {
                    editTextReply.setError("Please write your comment!");
                    editTextReply.requestFocus();
                }
                break;
            case R.id.btn_cancel_reply:
                dismiss();
                break;
        }

    }

    public void postComment(final String comment, final String type) {
        ApiInterface mAuthService = ApiClient.getClient().create(ApiInterface.class);
        // Find the logged-in user's assignee entry that may still respond
        IssueAssignee issueAssigneeObject = null;
        // Needs assigneeList to be filled already; when it is null or holds no entry for this user
        // with permission true, nothing is sent and the dialog closes with a toast.
        if (IssueResponseDialogFragment.assigneeList != null) {
            for (IssueAssignee assignee : IssueResponseDialogFragment.assigneeList) {
                // The first matching entry wins; an entry for this user whose permission is null
                // or false is skipped and the search goes on.
                if ((assignee.getRecipientUid().equals(UserPreference.getInstance(getContext()).getUserId()))) {
                    if (assignee.getPermissionToRespond() != null && assignee.getPermissionToRespond()) {
                        issueAssigneeObject = assignee;
                        break;
                    }
                }
            }
        }
        if (issueAssigneeObject != null) {
            // The request is built from a copy; the shared list entry is updated only after the
            // save succeeds.
            final IssueAssignee listEntry = issueAssigneeObject;
            // The Gson round trip builds a new object from the serialized fields only, so the
            // setters below leave listEntry untouched if the request fails.
            issueAssigneeObject = new Gson().fromJson(new Gson().toJson(listEntry), IssueAssignee.class);
            if (type.equals("answer")) {
                issueAssigneeObject.setIsAnswer(true);
            }
            issueAssigneeObject.setResponse(comment);
            issueAssigneeObject.setAssigneeResponded(true);
            issueAssigneeObject.setPermissionToRespond(false);
            // Taken once so the request and the later update of listEntry carry the same
            // timestamp; the pattern includes milliseconds and a numeric zone offset.
            final String responseTime = UtilityFunctions.getCurrentDatewithFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            issueAssigneeObject.setResponseTime(responseTime);
            Gson gson = new Gson();
            String json = gson.toJson(issueAssigneeObject);
            JsonParser parser = new JsonParser();
            JsonObject object = (JsonObject) parser.parse(json);
            Call<JsonObject> call;
            // An entry with a non-empty uid and a self path is updated at that path; otherwise a
            // new record is posted under the issue's self path, and double quote characters are
            // removed from either path first.
            if (issueAssigneeObject.getUid() != null && !issueAssigneeObject.getUid().isEmpty() && issueAssigneeObject.getSelfPath() != null) {
                call = mAuthService.updateRoutingToObject(UserPreference.getInstance(getContext()).getUserId(), AppConstants.activeRoleId, issueAssigneeObject.getSelfPath().replaceAll("\"", ""), object);
            } else {
                call = mAuthService.postRoutingToObject(UserPreference.getInstance(getContext()).getUserId(), AppConstants.activeRoleId, issue.getSelf().replaceAll("\"", ""), object);
            }
            // The parent and the context are taken before enqueueing so the callback still has
            // them after dismiss; the parent fragment must implement OnIssueReply or this cast
            // throws.
            final OnIssueReply onIssueReply = (OnIssueReply) getParentFragment();
            final Context context = getContext();

            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Retrofit gives a null body for non-2xx replies, so those leave the dialog
                    // open with nothing changed, the same as onFailure.
                    if (response.body() != null) {
                        // Copies the same changes onto the shared entry and clears the static
                        // permission flag, so the shared list matches what the server stored.
                        if (type.equals("answer")) {
                            listEntry.setIsAnswer(true);
                        }
                        listEntry.setResponse(comment);
                        listEntry.setAssigneeResponded(true);
                        listEntry.setPermissionToRespond(false);
                        listEntry.setResponseTime(responseTime);
                        CreateIssueFragment.loggedInUserHasPermissionToRespond = false;
                        // The parent is notified with null here; for an answer it is notified a
                        // second time, with the saved issue, once postIssueDataToServer succeeds.
                        onIssueReply.onIssueUpdatedWithAnswer(null);
                        Toast.makeText(context, type + " saved Successfully", Toast.LENGTH_SHORT).show();
                        if (type.equals("answer")) {
                            postIssueDataToServer(issue, comment);
                        }
                        // Runs right after the issue save is enqueued, so that save finishes after
                        // the dialog has closed.
                        dismiss();

                    }

                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    Log.e("Routing information", String.valueOf(t.getMessage()));
                }
            });
        } else {
            dismiss();
            Toast.makeText(getContext(), "You don't have permission to respond", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Changes iss in place before sending it, so the passed issue keeps the new answer and status
     * even if the save fails.
     */
    private void postIssueDataToServer(Issue iss, String answer) {
        final OnIssueReply onIssueReply = (OnIssueReply) getParentFragment();
        final Context context = getActivity();
        progressBar.setVisibility(View.VISIBLE);
        iss.setAnswer(answer);
        String propertySetId = "";
        // The issue's classification uid is matched against the children of classification_tree to
        // find its property_set id; IssuesFragment.issuesMeta must already hold that tree.
        JsonArray issueClassifications = IssuesFragment.issuesMeta.getAsJsonObject("classification_tree").getAsJsonArray("children");
        for (JsonElement issueClassification : issueClassifications) {
            JsonObject obj = issueClassification.getAsJsonObject();
            if (obj.get("uid").getAsString().equals(iss.getClassification())) {
                propertySetId = obj.get("property_set").getAsString();
                break;
            }
        }
        // An answered issue is moved to the "closed" status
        if (iss.getStatus() != null && !propertySetId.isEmpty()) {
            // The first option whose name is closed, in any letter case, supplies the new status
            // uid; no such option, no matching classification or a null status leaves the status
            // unchanged.
            JsonArray issueStatus = IssuesFragment.issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(propertySetId).getAsJsonObject("status").getAsJsonArray("options");
            for (JsonElement issueStatu : issueStatus) {
                JsonObject obj = issueStatu.getAsJsonObject();
                if (obj.get("name").getAsString().equalsIgnoreCase("closed")) {
                    iss.setStatus(obj.get("uid").getAsString());
                    break;
                }
            }
        }
        String json = new Gson().toJson(iss);
        JsonObject object = (JsonObject) new JsonParser().parse(json);
        ApiInterface mAuthService = ApiClient.getClient().create(ApiInterface.class);
        Call<JsonObject> call;
        // An issue with a non-empty name is edited by its uid; one without a name is created as a
        // new issue.
        if (iss.getName() != null && !iss.getName().isEmpty()) {
            call = mAuthService.editIssue(AppConstants.projectId, UserPreference.getInstance(getContext()).getUserId(), AppConstants.activeRoleId, iss.getUid(), object);
        } else {
            call = mAuthService.createIssue(AppConstants.projectId, UserPreference.getInstance(getContext()).getUserId(), AppConstants.activeRoleId, object);
        }
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A failed save shows the code and message joined without a space, so 404 with Not
                // Found reads 404Not Found.
                if (response.body() != null && response.errorBody() == null) {
                    onIssueReply.onIssueUpdatedWithAnswer(response.body());
                    CreateIssueFragment.loggedInUserHasPermissionToRespond = false;
                } else
                    Toast.makeText(context, response.code() + response.message(), Toast.LENGTH_LONG).show();
                // The progress bar is hidden after either outcome.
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
     * Implemented by the parent fragment; it gets null after the routing record is saved and the
     * saved issue JSON after an answered issue is saved.
     */
    public interface OnIssueReply {
        void onIssueUpdatedWithAnswer(JsonObject issueObject);
    }
}
