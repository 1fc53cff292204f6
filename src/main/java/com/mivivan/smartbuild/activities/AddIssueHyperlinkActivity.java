/*
 * Collects a hyperlink (subject, URL and optional description) for an issue and either keeps it
 * locally or posts it to the server, depending on the type extra. In "create" mode the link is
 * appended to the list passed in, and that list is returned to the caller. In any other mode the
 * link is sent as a one-entry batch request built by getHyperlinkJsonRequest. mAddFlag counts
 * successful adds, and onBackPressed sets an OK result only when it is above zero; the cancel
 * button finishes directly, without a result.
 */
package com.mivivan.smartbuild.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.model.HyperLink;
import com.mivivan.smartbuild.model.Issue;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.ProgressDialog;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddIssueHyperlinkActivity extends AppCompatActivity implements View.OnClickListener {

    TextView mCancel;
    TextInputEditText mSubject, mDescription, mUrl;
    TextView mLinkCount;
    ImageButton mBtnBack;
    TextView mSubmit;
    ArrayList<HyperLink> mHyperLinkList;
    ProgressDialog mDialog;
    /**
     * Number of links added in this session; any non-zero value makes onBackPressed report
     * RESULT_OK.
     */
    int mAddFlag=0;
    /**
     * "create" keeps links in mHyperLinkList; any other value, including null, posts each link to
     * the server.
     */
    String mType;
    Issue mIssue;


    public static void startActivityForResult(AppCompatActivity context, ArrayList<HyperLink> hyperLinkList, Issue issue, String type, int requestCode) {
        Intent intent = new Intent(context, AddIssueHyperlinkActivity.class);
        intent.putExtra("hyperlinks", hyperLinkList);
        intent.putExtra("type", type);
        intent.putExtra("issue", issue);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_hyperlink);

        initView();
        setOnclickListener();
        // Starts empty so a launch without the extra still has a list; the create path in
        // submitHyperlinkData also recreates the list if the extra held null.
        mHyperLinkList = new ArrayList<>();
        Intent intent = getIntent();
        if (intent.hasExtra("hyperlinks")) {
            mHyperLinkList = intent.getParcelableArrayListExtra("hyperlinks");
        }

        if (intent.hasExtra("type")) {
            mType = intent.getStringExtra("type");
        }

        if(getIntent().hasExtra("issue")){
            mIssue = (Issue) getIntent().getSerializableExtra("issue");
        }

    }

    public void initView() {
        mSubject = findViewById(R.id.subject);
        mDescription = findViewById(R.id.description);
        mUrl = findViewById(R.id.url);
        mLinkCount = findViewById(R.id.link_count);
        mBtnBack = findViewById(R.id.btn_toolbar_close);
        mSubmit = findViewById(R.id.submit);
        mCancel = findViewById(R.id.cancel);
        mDialog = new ProgressDialog(this, false);
    }

    public void setOnclickListener() {
        mBtnBack.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
        mLinkCount.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_toolbar_close:
                onBackPressed();
                break;
            case R.id.submit:
                submitHyperlinkData();
                break;
            case R.id.cancel:
                finish();
                break;
            case R.id.link_count:
                redirect_list_hyperlink();
                break;
        }
    }

    /**
     * Opens the list in view mode with the links gathered so far; this screen expects no result
     * back from it.
     */
    public void redirect_list_hyperlink() {
        Intent intent = new Intent(this, HyperLinkListActivity.class);
        intent.putExtra("hyperlinks", mHyperLinkList);
        intent.putExtra("type", "view");
        startActivity(intent);
    }

    /**
     * Checks the fields in this order: subject present, URL present, URL valid. It shows the error
     * on the first failing field and stops there.
     */
    public void submitHyperlinkData() {
        if(mSubject.getText().toString().trim().isEmpty()){
            mSubject.setError(getString(R.string.issue_spinner_blank_error_prompt));
            mSubject.requestFocus();
        } else if(mUrl.getText().toString().trim().isEmpty()){
            mUrl.setError(getString(R.string.issue_spinner_blank_error_prompt));
            mUrl.requestFocus();
        } else if(!isValidUrl(mUrl.getText().toString().trim())){
            mUrl.setError(getString(R.string.invalid_url));
            mUrl.requestFocus();
        } else {
            HyperLink mHyperLinkModel = new HyperLink();
            mHyperLinkModel.setName(mSubject.getText().toString().trim());
            mHyperLinkModel.setUrl(mUrl.getText().toString().trim());
            mHyperLinkModel.setDescription(!mDescription.getText().toString().trim().isEmpty() ? mDescription.getText().toString().trim() : "");

            // In create mode nothing is sent; onBackPressed immediately returns the grown list to
            // the caller.
            if(mType != null && mType.equalsIgnoreCase("create")){
                if(mHyperLinkList == null){
                    mHyperLinkList = new ArrayList<>();
                }
                mHyperLinkList.add(mHyperLinkModel);
                mAddFlag++;
                onBackPressed();
            } else {
                updateHyperLinkToServer(mHyperLinkModel);
            }
        }
    }

    /**
     * Shows the progress dialog and sends the batch for the current user and active role. On 200
     * or 207 it counts the add and leaves through onBackPressed. Other codes show a generic error
     * and keep the screen open, while a network failure only hides the dialog.
     */
    public void updateHyperLinkToServer(HyperLink hyperLink) {
        mDialog.showDialog();

        String json = getHyperlinkJsonRequest(hyperLink);
        JsonParser jsonParser = new JsonParser();
        // The cast to JsonArray holds because getHyperlinkJsonRequest wraps its entry in brackets
        // whenever it is given a link.
        JsonArray jsonArray = (JsonArray)jsonParser.parse(json);

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<JsonArray> call = apiService.callBatch(UserPreference.getInstance(this).getUserId(), AppConstants.activeRoleId, jsonArray);
        call.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                int statusCode = response.code();
                if(statusCode == 207 || statusCode == 200){
                    mAddFlag++;
                    mDialog.dismissDialog();
                    onBackPressed();
                } else {
                    UtilityFunctions.showErrorSnackBar(AddIssueHyperlinkActivity.this, mBtnBack.getRootView(), AddIssueHyperlinkActivity.this.getResources().getString(R.string.error_message_generic));
                    mDialog.dismissDialog();
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                mDialog.dismissDialog();
            }
        });
    }

    /**
     * Builds a one-element batch array whose entry POSTs the Gson form of the link to the issue's
     * self path plus /hyperlinks, after double quotes are removed and the path is trimmed. For
     * example, a self of "/issues/5" gives the path "/issues/5/hyperlinks". A null link yields an
     * empty string. mIssue must be set, and only the issue extra sets it.
     */
    public String getHyperlinkJsonRequest(HyperLink hyperLinkObj) {

        StringBuilder requestBuilder = new StringBuilder();

        if(hyperLinkObj != null) {
            requestBuilder.append("[");
            requestBuilder.append("{\"path\":\""+ mIssue.getSelf().replaceAll("\"","").trim() + "/hyperlinks\",\"method\":\"POST\",\"body\":" + new Gson().toJson(hyperLinkObj).toString() + "}");
            requestBuilder.append("]");
        }
        return requestBuilder.toString();
    }

    public boolean isValidUrl(String urlString)
    {
        if(urlString == null)
            return false;

        if(URLUtil.isValidUrl(urlString)){
            String[] array = urlString.split("\\.");
            int size = array.length;
            if(size > 1){
                if(array[size-1].length() < 2){
                    return false;
                }
                return true;
            }
            else {
                return false;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // With nothing added, the activity closes with the default result. Otherwise create mode
        // returns the updated list, and server mode returns only an add flag, since the link is
        // already stored on the server.
        if(mAddFlag > 0) {
            Intent intent = new Intent();
            if (mType != null && mType.equalsIgnoreCase("create")) {
                intent.putExtra("hyperlinks", mHyperLinkList);
            } else {
                intent.putExtra("add", true);
            }
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }
}
