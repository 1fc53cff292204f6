/*
 * Lets the user edit an existing issue and send the changes to the server. The static launcher
 * packs the issue, the issue metadata JSON and the project user list into the intent. onCreate
 * unpacks them, looks up the issue's type item in the metadata and, when that item has a property
 * set, bindData fills the form and shows the RFI or CVI section. Tapping update runs
 * getUpdateData, which validates the form and copies it into a fresh Issue, then
 * updateIssueToServer sends that Issue as a one-entry batch PUT. The CVI impact toggles write into
 * mIssue, and getUpdateData reads them back from there.
 */
package com.mivivan.smartbuild.issue;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.interaction.DateSelecteListener;
import com.mivivan.smartbuild.model.Issue;
import com.mivivan.smartbuild.model.IssueTypeItem;
import com.mivivan.smartbuild.model.OptionItem;
import com.mivivan.smartbuild.model.UserInfo;
import com.mivivan.smartbuild.model.WorkPackage;
import com.mivivan.smartbuild.recycler.SpinAdapter;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.CustomCalender;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as its own click listener for the close button, update button, end-date field and the two
 * impact toggles. It is also the date listener that receives the end date picked in the calendar.
 */
public class EditIssueActivity extends AppCompatActivity implements View.OnClickListener, DateSelecteListener {

    public static final String DATE_RANGE_FORMAT_PATTERN = "yyyy-MM-dd";

    /**
     * Date picker helper built in onCreate with this activity as both context and
     * DateSelecteListener, so picked dates come back through onDateSelect.
     */
    private CustomCalender mCalender;

    private Toolbar mToolbar;
    private AppBarLayout mAppBarLayout;
    private EditText mEditTextSubject;
    private EditText mEditTextStartDate;
    private EditText mEditTextEndDate;
    private EditText mEditTextDescription;
    private TextView mTvToolbarTitle;
    private TextView mTvImplicationsonCost;
    private TextView mTvImplicationsonTime;
    private TextView mTvLblDescription;
    private TextView mTvLblDiscipline;
    private Button mBtnCreate;
    /**
     * Progress dialog that blocks the screen. It is shown while the batch request runs and
     * dismissed in both network callbacks.
     */
    Dialog mDialog=null;
    private ImageButton mBtnClose;
    /**
     * The issue being edited, taken from the intent. Besides seeding the form, it holds the CVI
     * impact flags that onClick toggles and getUpdateData copies.
     */
    private Issue mIssue;
    private Spinner mSpinnerIssueRFIType;
    private Spinner mSpinnerIssueType;
    private Spinner mSpinnerIssueDiscipline;
    private Spinner mSpinnerIssuePriority;
    private Spinner mSpinnerIssueStatus;
    private Spinner mSpinnerIssueInstructedBy;
    private Spinner mSpinnerIssueAttendant;
    private Spinner mSpinnerIssueRecordedBy;
    private Spinner mSpinnerIssueAcknowledgedBy;
    /**
     * Issue metadata parsed from the intent's JSON string. It is used to find mIssueItem and to
     * build the option lists for the property spinners.
     */
    private JsonObject issuesMeta;
    /**
     * Type entry for the issue's classification. Its id, compared case-insensitively against RFI
     * and CVI, decides which sections are shown and which fields are sent.
     */
    private IssueTypeItem mIssueItem;
    private ArrayList<UserInfo> mListUsers;

    /**
     * Launches the editor with the issue, metadata and users as extras, then finishes the calling
     * activity. The caller therefore gets no result back and is no longer on the back stack when
     * this screen closes.
     */
    public static void startActivityForResult(AppCompatActivity activity, String issueType, String issuesMeta, Issue mIssue, ArrayList<UserInfo> mListUsers, WorkPackage mSelectedPackage) {
        Intent mIntent = new Intent(activity, EditIssueActivity.class);
        mIntent.putExtra("ISSUE_TYPE", issueType);
        mIntent.putExtra("issue", mIssue);
        mIntent.putExtra("issuesMeta", String.valueOf(issuesMeta));
        mIntent.putExtra("userInfo", mListUsers);
        activity.startActivity(mIntent);
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_issue);
        if(getIntent().hasExtra("issue"))
            mIssue=(Issue) getIntent().getSerializableExtra("issue");
        if(getIntent().hasExtra("issuesMeta"))
            issuesMeta= new Gson().fromJson(getIntent().getStringExtra("issuesMeta"),JsonObject.class);
        // mIssue is dereferenced here, so the "issue" extra is required. mIssueItem stays null
        // unless the issue has a classification and issuesMeta was passed; bindData is then skipped.
        if(!isNull(mIssue.getClassification()) && issuesMeta!=null){
            mIssueItem=IssueUtils.getIssueTypeItem(issuesMeta,mIssue.getClassification());
        }
        mListUsers=(ArrayList<UserInfo>) getIntent().getSerializableExtra("userInfo");
        mCalender = new CustomCalender(this,this);
        // The dialog is set up once here. It has no title bar and a transparent window so only the
        // progress layout shows, and it is not cancelable so the user cannot dismiss it during a
        // request.
        mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_progress);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDialog.setCancelable(false);
        // Views must be looked up before bindData writes into them.
        initializeViews();
        // Without a type item that has a property set, the form is left unfilled.
        if (mIssue != null && mIssueItem != null && mIssueItem.getProperty_set()!=null) {
            bindData(mIssue,mIssueItem);
        }
    }

    /**
     * Looks up every form view and relabels the create button as an update button. Only the close
     * button, update button, end-date field and the two impact toggles get click handling here.
     */
    private void initializeViews() {
        mAppBarLayout = findViewById(R.id.appbar);
        mBtnClose = findViewById(R.id.btn_toolbar_close);
        mEditTextSubject = findViewById(R.id.et_issue_subject);
        mEditTextStartDate = findViewById(R.id.et_startDate);
        mEditTextEndDate = findViewById(R.id.et_endDate);
        mEditTextDescription = findViewById(R.id.et_issue_description);
        mTvToolbarTitle = findViewById(R.id.toolbar_title);
        mTvLblDescription = findViewById(R.id.tv_label_description);
        mTvLblDiscipline = findViewById(R.id.lbl_discipline);
        mSpinnerIssueRFIType = findViewById(R.id.spinner_rfi_type);
        mSpinnerIssueType = findViewById(R.id.spinner_issue_type);
        mSpinnerIssueDiscipline = findViewById(R.id.spinner_issue_discipline);
        mSpinnerIssuePriority = findViewById(R.id.spinner_issue_priority);
        mSpinnerIssueStatus = findViewById(R.id.spinner_issue_status);
        mSpinnerIssueInstructedBy = findViewById(R.id.spinner_instructed_by);
        mSpinnerIssueAttendant = findViewById(R.id.spinner_attendant);
        mSpinnerIssueRecordedBy = findViewById(R.id.spinner_recorded_by);
        mSpinnerIssueAcknowledgedBy = findViewById(R.id.spinner_acknowledged_by);
        mBtnCreate = findViewById(R.id.btn_create);
        mBtnCreate.setText(getResources().getString(R.string.wp_update));
        mTvImplicationsonCost = findViewById(R.id.tv_implications_on_cost);
        mTvImplicationsonTime = findViewById(R.id.tv_implications_on_time);
        mTvImplicationsonCost.setOnClickListener(this);
        mTvImplicationsonTime.setOnClickListener(this);
        mBtnClose.setOnClickListener(this);
        mBtnCreate.setOnClickListener(this);
        mEditTextEndDate.setOnClickListener(this);
    }

    /**
     * Fills the form from the issue. Text is appended into fields that start empty after
     * inflation, and dates are reformatted for display. The type id picks the section to show, and
     * the RFI-type spinner is populated in every case, even when its row is hidden.
     */
    public void bindData(Issue mIssue, IssueTypeItem mIssueItem) {
        if(!isNull(mIssue.getName()))mTvToolbarTitle.setText(mIssue.getName());
        if (!isNull(mIssue.getDescription())) {
            mEditTextDescription.append(mIssue.getDescription());
        }
        if (!isNull(mIssue.getSubject())) {
            mEditTextSubject.append(mIssue.getSubject());
        }
        if(!isNull(mIssue.getStartDate()))
            mEditTextStartDate.setText(UtilityFunctions.convertDateAsAppStandard(mIssue.getStartDate()));
        if(!isNull(mIssue.getDueDate()))
            mEditTextEndDate.setText(UtilityFunctions.convertDateAsAppStandard(mIssue.getDueDate()));
        // RFI issues hide the issue-type row and reuse the description field and discipline label
        // for the question and the trade.
        if(mIssueItem.getId().equalsIgnoreCase("RFI")){
            ((ViewGroup) mSpinnerIssueType.getParent()).setVisibility(View.GONE);
            // For an RFI the field shows only the question, and on save the whole field is sent
            // back as the question only.
            mEditTextDescription.setText("");
            if(!isNull(mIssue.getQuestion())) mEditTextDescription.append(mIssue.getQuestion());
            mTvLblDiscipline.setText(getResources().getString(R.string.trade));
            mTvLblDescription.setText(getResources().getString(R.string.question));
            enableRFIPropertySet(true);
        }else if(mIssueItem.getId().equalsIgnoreCase("CVI")){
            enableCVIPropertySet(true);
            // Impact toggles keep their default look unless the flag is already set, in which case
            // they get the highlight tint. After that, onClick keeps the tint in step with the
            // flag.
            if(mIssue.isImpact_cost())ViewCompat.setBackgroundTintList(mTvImplicationsonCost, ColorStateList.valueOf(getResources().getColor(R.color.title_color)));
            if(mIssue.isImpact_time())ViewCompat.setBackgroundTintList(mTvImplicationsonTime, ColorStateList.valueOf(getResources().getColor(R.color.title_color)));
            // All four user spinners draw options from the same project user list, and each
            // preselects the stored user uid.
            populateSpinner(mSpinnerIssueInstructedBy, IssueUtils.getSpinnerProjectUsers(mListUsers),mIssue.getVerbal_instruction_from());
            populateSpinner(mSpinnerIssueAttendant, IssueUtils.getSpinnerProjectUsers(mListUsers),mIssue.getAttendant());
            populateSpinner(mSpinnerIssueRecordedBy, IssueUtils.getSpinnerProjectUsers(mListUsers),mIssue.getRecorded_by());
            populateSpinner(mSpinnerIssueAcknowledgedBy, IssueUtils.getSpinnerProjectUsers(mListUsers),mIssue.getAcknowledged_by());
        }else{
            enableRFIPropertySet(false);
            enableCVIPropertySet(false);
        }
        populateSpinner(mSpinnerIssueType, IssueUtils.getSpinnerIssuePropertyData("issue_subclassification", mIssueItem.getProperty_set(),issuesMeta),mIssue.getIssueSubclassificationid());
        populateSpinner(mSpinnerIssueDiscipline, IssueUtils.getSpinnerIssuePropertyData("discipline", mIssueItem.getProperty_set(),issuesMeta),mIssue.getDiscipline());
        populateSpinner(mSpinnerIssuePriority, IssueUtils.getSpinnerIssuePropertyData("priority", mIssueItem.getProperty_set(),issuesMeta),mIssue.getPriority());
        populateSpinner(mSpinnerIssueStatus, IssueUtils.getSpinnerIssuePropertyData("status", mIssueItem.getProperty_set(),issuesMeta),mIssue.getStatus());
        // Status is shown but cannot be changed here, so the value sent back is the one
        // preselected from the issue.
        mSpinnerIssueStatus.setEnabled(false);
        populateSpinner(mSpinnerIssueRFIType, IssueUtils.getSpinnerRfiType(issuesMeta,mIssueItem.getProperty_set()),mIssue.getRfi_type());
    }

    /**
     * Shows or hides the RFI-type row, and showing it also hides the CVI section. Hiding does not
     * call back into enableCVIPropertySet, so the two methods never recurse into each other.
     */
    private void enableRFIPropertySet(boolean isVisible){
        if(isVisible){
            ((ViewGroup) mSpinnerIssueRFIType.getParent()).setVisibility(View.VISIBLE);
            enableCVIPropertySet(false);
        }else{
            mEditTextDescription.setVisibility(View.VISIBLE);
            ((ViewGroup) mSpinnerIssueRFIType.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the CVI property holder. Showing it hides the RFI-type row, so at most one of
     * the two sections is visible.
     */
    private void enableCVIPropertySet(boolean enableCVI){
        if(enableCVI){
            findViewById(R.id.cvi_property_holder).setVisibility(View.VISIBLE);
            enableRFIPropertySet(false);
        }
        else{findViewById(R.id.cvi_property_holder).setVisibility(View.GONE);}
    }

    /**
     * Attaches an adapter over the options and preselects the one whose uid equals uid. A null
     * list leaves the spinner as it was, and an empty or null uid leaves the adapter at its
     * default first position. The loop does not stop at the first match, so if several options
     * share the uid the last one wins.
     */
    private void populateSpinner(Spinner mSpinner, List<OptionItem> mSpinnerData, String uid) {
        if (mSpinnerData != null) {
            SpinAdapter spinnerAdapter = new SpinAdapter(this, R.layout.spinner_item, mSpinnerData);
            mSpinner.setAdapter(spinnerAdapter);
            // Preselect the option matching the issue's current value
            if(!TextUtils.isEmpty(uid)){
                for(OptionItem mOptionItem:mSpinnerData){
                    if(uid.equals(mOptionItem.getUid())){
                        mSpinner.setSelection(spinnerAdapter.getPosition(mOptionItem));
                    }
                }
            }
            mSpinner.requestLayout();
            mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The adapter records the selected index and is redrawn so its item views can
                    // show the choice.
                    spinnerAdapter.setSelectedIndex(i);
                    spinnerAdapter.notifyDataSetChanged();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
    }

    /**
     * Checks subject, description, discipline, priority, status and end date in that order,
     * stopping at the first failure and flagging only that field. On failure it returns a fresh
     * Issue with nothing set; on success it fills that Issue from the form. A spinner counts as
     * unset when its selected item's text is the Select placeholder.
     */
    public Issue getUpdateData() {
        Issue updateIssue = new Issue();
        if (mEditTextSubject.getText().toString().trim().isEmpty()) {
            mEditTextSubject.setError(getString(R.string.subject_blank_alert_prompt));
            mEditTextSubject.requestFocus();
        } else if (mEditTextDescription.getText().toString().trim().isEmpty()) {
            mEditTextDescription.setError(getString(R.string.description_blank_alert_prompt));
            mEditTextDescription.requestFocus();
        }  else if (mSpinnerIssueDiscipline.getAdapter().getItem(mSpinnerIssueDiscipline.getSelectedItemPosition()).toString().trim().equals("Select")) {
            // A spinner has no error text of its own, so the selected item view is turned red and
            // its text replaced by the prompt. The adapter data itself is unchanged.
            TextView errorText = (TextView)mSpinnerIssueDiscipline.getSelectedView();
            errorText.setError("");errorText.setTextColor(Color.RED);errorText.setText(R.string.issue_spinner_blank_error_prompt);
        }  else if (mSpinnerIssuePriority.getAdapter().getItem(mSpinnerIssuePriority.getSelectedItemPosition()).toString().trim().equals("Select")) {
            TextView errorText = (TextView)mSpinnerIssuePriority.getSelectedView();
            errorText.setError("");errorText.setTextColor(Color.RED);errorText.setText(R.string.issue_spinner_blank_error_prompt);
        }  else if (mSpinnerIssueStatus.getAdapter().getItem(mSpinnerIssueStatus.getSelectedItemPosition()).toString().trim().equals("Select")) {
            TextView errorText = (TextView)mSpinnerIssueStatus.getSelectedView();
            errorText.setError("");errorText.setTextColor(Color.RED);errorText.setText(R.string.issue_spinner_blank_error_prompt);
        } else if (mEditTextEndDate.getText().toString().trim().isEmpty()) {
            mEditTextEndDate.setError(getString(R.string.subject_blank_alert_prompt));
            mEditTextEndDate.requestFocus();
        } else {
            // Validation above already rejected a blank subject and description, so these
            // ternaries always take the trimmed text here.
            updateIssue.setSubject(!mEditTextSubject.getText().toString().trim().isEmpty() ? mEditTextSubject.getText().toString().trim() : "");
            // RFI issues send the description field as the question, plus the RFI type. Other
            // types send it as the description, plus the issue subclassification.
            if(mIssueItem.getId().equalsIgnoreCase("RFI")) {
                updateIssue.setQuestion(!mEditTextDescription.getText().toString().trim().isEmpty() ? mEditTextDescription.getText().toString().trim() : "");
            }else updateIssue.setDescription(!mEditTextDescription.getText().toString().trim().isEmpty() ? mEditTextDescription.getText().toString().trim() : "");
            if(mIssueItem.getId().equalsIgnoreCase("RFI")) {
                updateIssue.setRfi_type(!mSpinnerIssueRFIType.getAdapter().getItem(mSpinnerIssueRFIType.getSelectedItemPosition()).toString().trim().equals("Select") ? ((OptionItem) mSpinnerIssueRFIType.getAdapter().getItem(mSpinnerIssueRFIType.getSelectedItemPosition())).getUid() : "");
            }else  updateIssue.setIssueSubclassificationid(!mSpinnerIssueType.getAdapter().getItem(mSpinnerIssueType.getSelectedItemPosition()).toString().trim().equals("Select") ? ((OptionItem) mSpinnerIssueType.getAdapter().getItem(mSpinnerIssueType.getSelectedItemPosition())).getUid() : "");
            // Each spinner maps to the selected option's uid, or to an empty string when the
            // Select placeholder is chosen.
            updateIssue.setDiscipline(!mSpinnerIssueDiscipline.getAdapter().getItem(mSpinnerIssueDiscipline.getSelectedItemPosition()).toString().trim().equals("Select") ? ((OptionItem) mSpinnerIssueDiscipline.getAdapter().getItem(mSpinnerIssueDiscipline.getSelectedItemPosition())).getUid() : "");
            updateIssue.setPriority(!mSpinnerIssuePriority.getAdapter().getItem(mSpinnerIssuePriority.getSelectedItemPosition()).toString().trim().equals("Select") ? ((OptionItem) mSpinnerIssuePriority.getAdapter().getItem(mSpinnerIssuePriority.getSelectedItemPosition())).getUid() : "");
            updateIssue.setStatus(!mSpinnerIssueStatus.getAdapter().getItem(mSpinnerIssueStatus.getSelectedItemPosition()).toString().trim().equals("Select") ? ((OptionItem) mSpinnerIssueStatus.getAdapter().getItem(mSpinnerIssueStatus.getSelectedItemPosition())).getUid() : "");
            // Date text becomes a midnight UTC timestamp by suffixing. For example, a field
            // holding a yyyy-MM-dd value becomes that value followed by T00:00:00.000Z. An empty
            // start date is sent as an empty string.
            updateIssue.setStartDate(!mEditTextStartDate.getText().toString().trim().isEmpty() ? mEditTextStartDate.getText().toString().trim()+ "T00:00:00.000Z" : "");
            updateIssue.setDueDate(!mEditTextEndDate.getText().toString().trim().isEmpty() ? mEditTextEndDate.getText().toString().trim()+ "T00:00:00.000Z" : "");
            // The issuer is always set to the current user from UserPreference, whatever the issue
            // held before.
            updateIssue.setIssuedByUser(UserPreference.getInstance(this).getUserId());
            if(mIssueItem.getId().equalsIgnoreCase("CVI")) {
                // The impact flags come from mIssue, which the toggle handlers in onClick flip,
                // not from any form field.
                updateIssue.setImpact_time(mIssue.isImpact_time());
                updateIssue.setImpact_cost(mIssue.isImpact_cost());
                updateIssue.setVerbal_instruction_from(!mSpinnerIssueInstructedBy.getAdapter().getItem(mSpinnerIssueInstructedBy.getSelectedItemPosition()).toString().trim().equals("Select") ? ((OptionItem) mSpinnerIssueInstructedBy.getAdapter().getItem(mSpinnerIssueInstructedBy.getSelectedItemPosition())).getUid() : "");
                updateIssue.setAttendant(!mSpinnerIssueAttendant.getAdapter().getItem(mSpinnerIssueAttendant.getSelectedItemPosition()).toString().trim().equals("Select") ? ((OptionItem) mSpinnerIssueAttendant.getAdapter().getItem(mSpinnerIssueAttendant.getSelectedItemPosition())).getUid() : "");
                updateIssue.setRecorded_by(!mSpinnerIssueRecordedBy.getAdapter().getItem(mSpinnerIssueRecordedBy.getSelectedItemPosition()).toString().trim().equals("Select") ? ((OptionItem) mSpinnerIssueRecordedBy.getAdapter().getItem(mSpinnerIssueRecordedBy.getSelectedItemPosition())).getUid() : "");
                updateIssue.setAcknowledged_by(!mSpinnerIssueAcknowledgedBy.getAdapter().getItem(mSpinnerIssueAcknowledgedBy.getSelectedItemPosition()).toString().trim().equals("Select") ? ((OptionItem)mSpinnerIssueAcknowledgedBy.getAdapter().getItem(mSpinnerIssueAcknowledgedBy.getSelectedItemPosition())) .getUid() : "");
            }
        }
        return updateIssue;
    }

    /**
     * Builds a one-entry batch: a PUT to this project's issue path, with the Gson-serialised issue
     * as its body. The string is then parsed back into a JsonArray for the batch call.
     */
    private void updateIssueToServer(Issue issue) {
        // A failed validation leaves the priority unset
        if(issue.getPriority()!=null){
            mDialog.show();
            String api= "/tenant/projects/" + AppConstants.projectId + "/issues/" + mIssue.getUid();
            // The body is spliced in as raw JSON, not as a quoted string, so each entry's body is
            // an object.
            String updateIssue = "[{\"path\":\"" + api + "\",\"method\":\"PUT\",\"id\":\"issueObj\",\"body\":" + new Gson().toJson(issue).toString() + "}]";
            JsonParser parser = new JsonParser();
            JsonArray body = (JsonArray) parser.parse(updateIssue);
            // Send the update as a batch request
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            // Admins send the admin active id as their role, and everyone else sends the active
            // role id.
            String roleid;
            if (AppConstants.roleAdmin) {
                roleid = AppConstants.adminActiveID;
            } else {
                roleid = AppConstants.activeRoleId;
            }
            Call<JsonArray> call = apiService.callBatch(UserPreference.getInstance(this).getUserId(), roleid, body);
            call.enqueue(new Callback<JsonArray>() {
                @Override
                public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                    mDialog.dismiss();
                    // A non-2xx reply shows the generic error message and keeps the screen open so
                    // the user can try again.
                    if (!response.isSuccessful()) {
                        UtilityFunctions.showErrorSnackBar(EditIssueActivity.this, mAppBarLayout.getRootView(), getString(R.string.error_message_generic));
                        return;
                    }
                    UtilityFunctions.showSuccessSnackBar(EditIssueActivity.this, (View) mAppBarLayout.getParent(), getResources().getString(R.string.save_success_prompt));
                    // Closing is delayed by 2000 ms so the success snackbar can be seen before the
                    // activity finishes.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            finish();
                        }
                    }, 2000);
                }

                @Override
                public void onFailure(Call<JsonArray> call, Throwable t) {
                    mDialog.dismiss();
                    // Network or conversion failures show the throwable's text and leave the form
                    // open.
                    UtilityFunctions.showErrorSnackBar(EditIssueActivity.this, mAppBarLayout.getRootView(), t.toString());
                }
            });

        }
    }

    @Override
    public void onClick(View v) {
        // Routes taps by view id. The update button runs validation and submission in one step.
        switch (v.getId()) {
            case R.id.btn_toolbar_close:
                onBackPressed();
                break;
            case R.id.btn_create:
                updateIssueToServer(getUpdateData());
                break;
            case R.id.et_endDate:
                // The picker is seeded with the current end-date text, and the chosen date comes
                // back through onDateSelect.
                mCalender.openDatePicker(mEditTextEndDate.getText().toString().trim());
                break;
            case R.id.tv_implications_on_cost:
                // Each toggle flips its flag on mIssue and retints the tapped view: title colour
                // when set, light grey when cleared.
                mIssue.setImpact_cost(!mIssue.isImpact_cost());
                if(mIssue.isImpact_cost())ViewCompat.setBackgroundTintList(v,ColorStateList.valueOf(getResources().getColor(R.color.title_color)));
                else ViewCompat.setBackgroundTintList(v, ColorStateList.valueOf(getResources().getColor(R.color.light_grey)));
                break;
            case R.id.tv_implications_on_time:
                mIssue.setImpact_time(!mIssue.isImpact_time());
                if(mIssue.isImpact_time())ViewCompat.setBackgroundTintList(v,ColorStateList.valueOf(getResources().getColor(R.color.title_color)));
                else ViewCompat.setBackgroundTintList(v, ColorStateList.valueOf(getResources().getColor(R.color.light_grey)));
                break;
        }
    }

    @Override
    public void onDateSelect(String date) {
        // Writes the picked date straight into the end-date field; getUpdateData later appends the
        // time part to this text.
        mEditTextEndDate.setText(date);
    }

    /**
     * Only a null reference counts as missing. An empty string passes as a value, so bindData may
     * write empty text.
     */
    public boolean isNull(String str){
        return str==null;
    }
}
