/*
 * Shows one work package and lets its assignees and reviewer change it through REST calls. Those
 * changes are: putting it on hold or closing it, recording progress in fixed steps, setting the
 * actual start date and adding assignees. onCreateView parses the status options from the cached
 * metadata into mListStatus, reads the package and routings from the arguments, requests fresh
 * routings, wires the listeners and then calls updateView to lay out the screen. Every server
 * reply writes into the shared workPackage and routings fields and then redraws through updateView
 * or direct view updates. AppConstants.worpackagestatus holds the current status uid so the check
 * box listeners can skip requests for a status the package already has. populateWorkpackageStatus
 * has to run before any listener or updateView, because they all search mListStatus.
 */
package com.mivivan.smartbuild.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.activities.AssignedActivity;
import com.mivivan.smartbuild.activities.AssigneeActivity;
import com.mivivan.smartbuild.activities.IssuesListActivity;
import com.mivivan.smartbuild.activities.WorkpackageCommentsActivity;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.model.AssigneeRoutingObjects;
import com.mivivan.smartbuild.model.ErrorReq;
import com.mivivan.smartbuild.model.UserInfo;
import com.mivivan.smartbuild.model.WorkPackage;
import com.mivivan.smartbuild.model.WorkPackageStatus;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.ui.TextProgressBar;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Single-page controller for a work package; most actions are tap, then an asynchronous Retrofit
 * call, then a redraw, with a non-cancelable progress dialog around the slower calls.
 */
public class WorkPackageOverviewFragment extends Fragment implements View.OnClickListener {

    /**
     * Last value given to setUserVisibleHint; read in that same method to decide whether to
     * redraw.
     */
    private boolean isVisible;
    /**
     * Request code passed when opening the comments screen; onActivityResult handles only code 1,
     * so comment results are not processed here.
     */
    private static final int REQUEST_CODE_COMMENTS = 103;
    /**
     * Pattern naming the yyyy-MM-dd form that onDateSet builds by hand before sending the start
     * date.
     */
    public static final String DATE_RANGE_FORMAT_PATTERN = "yyyy-MM-dd";
    /**
     * Seeded from today's date each time the picker opens, so the dialog starts on the current
     * day.
     */
    private int mYear, mMonth, mDay;

    TextView assignee_count;

    CheckBox chkbox_on_hold, getChkbox_close;
    LinearLayout completion_holder, wp_close_hold_holder;
    TextView lbl_acc_start_date,btn_start,lbl_completion,ws_acc_start_date;
    TextView tv_createdOn, tv_priority, tv_name, tv_description, tv_documents, tv_assignee, tv_startDate, tv_dueDate, tv_status, tv_createdBy,tv_reviewer;
    WorkPackage workPackage;
    TextProgressBar progressBar;
    Button btn_save, btn_comments,btn0Percent,btn25Percent,btn50Percent,btn75Percent,btn100Percent,btn_Assignee;
    AppCompatActivity callingActivity;

    /**
     * Recipients chosen on the assignee screen and not yet saved; onActivityResult fills it and
     * the submit button sends it in the batch request.
     */
    ArrayList<AssigneeRoutingObjects> assigned_new_user;
    /**
     * Non-cancelable progress overlay shown during the user fetch and the start date update and
     * dismissed in their callbacks.
     */
    Dialog mDialog = null;
    /**
     * Current routings (assignments) of the package, first from the arguments and then replaced by
     * the server list; element 0 supplies the assignee label.
     */
    ArrayList<AssigneeRoutingObjects> routings;
    /**
     * Status options read from metadata; lookups match on getId (such as "On-Hold", "Closed",
     * "Assigned") and compare getName with the package's status name.
     */
    ArrayList<WorkPackageStatus> mListStatus;
    /**
     * Static, so the fetched project users are shared by every instance and reused for later
     * comment screens without another request.
     */
    public static ArrayList<UserInfo> usersList;

    /**
     * Packs the package as a Parcelable and the routings as a Serializable under the keys that
     * onCreateView reads back.
     */
    public static WorkPackageOverviewFragment newInstance(WorkPackage item, ArrayList<AssigneeRoutingObjects> routings) {
        WorkPackageOverviewFragment fragment = new WorkPackageOverviewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("workPackage", item);
        bundle.putSerializable("routings", routings);
        fragment.setArguments(bundle);
        return fragment;
    }

    public WorkPackageOverviewFragment() {
        // Required empty public constructor
    }

    /**
     * Order matters here: status options are parsed first, then the arguments are read and the
     * routing request is sent, views are bound, listeners attached, and updateView runs last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootDesignView = inflater.inflate(R.layout.fragment_workpackage_overview, container, false);

        Bundle workPackageOverviewBundle = getArguments();
        // Runs before any view work, because the listeners and updateView below look up status
        // uids in mListStatus.
        populateWorkpackageStatus();

        if (workPackageOverviewBundle != null) {
            if (workPackageOverviewBundle.containsKey("workPackage")) {
                workPackage = (WorkPackage) workPackageOverviewBundle.get("workPackage");
            }
            // Asynchronous; the reply replaces routings later, so the routings read from the
            // arguments just below are only what updateView first shows.
            getWorkPackageRoutingInfo();
        }

        if (workPackageOverviewBundle != null) {
            if (workPackageOverviewBundle.containsKey("routings")) {
                routings = (ArrayList<AssigneeRoutingObjects>) workPackageOverviewBundle.get("routings");
            }
        }
        assigned_new_user = new ArrayList<>();
        initializeViews(rootDesignView);
        // Built once per view creation with a transparent background and no title, so only the
        // dialog_progress layout is visible.
        mDialog = new Dialog(getContext());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_progress);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Back presses can't close it; only the callbacks that show it dismiss it.
        mDialog.setCancelable(false);

        // The five percent buttons share this pattern: without an actual start date they show an
        // error snackbar; otherwise all five are greyed, the tapped one is tinted blue and the
        // value is sent. The tint changes before the server answers.
        btn0Percent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(workPackage.getEstimatedStartDate()==null){
                    UtilityFunctions.showErrorSnackBar(getContext(), WorkPackageOverviewFragment.this.getView(),
                            WorkPackageOverviewFragment.this.getResources().getString(R.string.update_error_msg));
                }else {
                    clearOtherButton();
                    view.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.light_theme_blue), PorterDuff.Mode.SRC_ATOP);
                    setWorkStepProgress(0);
                }

            }
        });
        btn25Percent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(workPackage.getEstimatedStartDate()==null){
                    UtilityFunctions.showErrorSnackBar(getContext(), WorkPackageOverviewFragment.this.getView(),
                            WorkPackageOverviewFragment.this.getResources().getString(R.string.update_error_msg));
                }else {
                    clearOtherButton();
                    view.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.light_theme_blue), PorterDuff.Mode.SRC_ATOP);
                    setWorkStepProgress(25);
                }
            }
        });

        btn50Percent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(workPackage.getEstimatedStartDate()==null){
                    UtilityFunctions.showErrorSnackBar(getContext(), WorkPackageOverviewFragment.this.getView(),
                            WorkPackageOverviewFragment.this.getResources().getString(R.string.update_error_msg));
                }else {
                    clearOtherButton();
                    view.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.light_theme_blue), PorterDuff.Mode.SRC_ATOP);
                    setWorkStepProgress(50);
                }
            }
        });

        btn75Percent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(workPackage.getEstimatedStartDate()==null){
                    UtilityFunctions.showErrorSnackBar(getContext(), WorkPackageOverviewFragment.this.getView(),
                            WorkPackageOverviewFragment.this.getResources().getString(R.string.update_error_msg));
                }else {
                    clearOtherButton();
                    view.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.light_theme_blue), PorterDuff.Mode.SRC_ATOP);
                    setWorkStepProgress(75);
                }
            }
        });

        btn100Percent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(workPackage.getEstimatedStartDate()==null){
                    UtilityFunctions.showErrorSnackBar(getContext(), WorkPackageOverviewFragment.this.getView(),
                            WorkPackageOverviewFragment.this.getResources().getString(R.string.update_error_msg));
                }else {
                    clearOtherButton();
                    view.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.light_theme_blue), PorterDuff.Mode.SRC_ATOP);
                    setWorkStepProgress(100);
                }

            }
        });

        // These listeners are attached before updateView runs. So the setChecked calls in
        // updateView, and those in the error branch of update_workpackage_status, also reach this
        // listener, which sends nothing when the target status is already the current one.
        chkbox_on_hold.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked means a request for On-Hold; the loop keeps the uid, id and name of the
                // last option whose id is "On-Hold", ignoring case.
                if(b){
                    String status_uid = "";
                    String status_id  = "";
                    String status_name = "";
                    for (WorkPackageStatus workPackageStatus : mListStatus) {
                        if(workPackageStatus.getId().equalsIgnoreCase("On-Hold")) {

                            status_uid = workPackageStatus.getUid();
                            status_id  = workPackageStatus.getId();
                            status_name = workPackageStatus.getName();
                        }
                        }
                    // Skips the request when On-Hold is already the package's status, which
                    // happens when updateView or revertStatusCheckBox checks the box by code.
                    if (status_uid.equalsIgnoreCase(AppConstants.worpackagestatus)) return;
                    update_workpackage_status(status_uid, status_id,workPackage.getSelf(), workPackage.getPercentageDone()+"", status_name);
                }else {
                    // Unchecking picks the status to return to. Completed applies at 100 percent
                    // and Assigned below it, and Open wins whenever there are no routings. For
                    // example, 50 percent with two routings gives Assigned, and 100 percent with
                    // none gives Open.
                    String status = "";

                    if(workPackage.getPercentageDone()==100) {
                        status = "Completed";
                    }else {
                        status = "Assigned";
                    }

                    if(routings==null || routings.size() == 0){
                        status = "Open";
                    }
                    String status_uid = "";
                    String status_id  = "";
                    String status_name = "";
                    for (WorkPackageStatus workPackageStatus : mListStatus) {
                        if(workPackageStatus.getId().equalsIgnoreCase(status)) {

                            status_uid = workPackageStatus.getUid();
                            status_id  = workPackageStatus.getId();
                            status_name = workPackageStatus.getName();
                        }
                    }
                    // Same early return as the checked branch: when the package already has the
                    // fallback status, no request is sent.
                    if (status_uid.equalsIgnoreCase(AppConstants.worpackagestatus)) return;
                    update_workpackage_status(status_uid, status_id, workPackage.getSelf(), workPackage.getPercentageDone()+"", status_name);
                }
            }
        });

        // Mirrors the on-hold listener for the "Closed" option; unchecking uses the same
        // Completed, Assigned or Open fallback.
        getChkbox_close.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    String status_uid = "";
                    String status_id  = "";
                    String status_name = "";

                    for (WorkPackageStatus workPackageStatus : mListStatus) {

                        if(workPackageStatus.getId().equalsIgnoreCase("Closed")){

                            status_uid = workPackageStatus.getUid();
                            status_id  = workPackageStatus.getId();
                            status_name = workPackageStatus.getName();
                        }
                    }
                    if (status_uid.equalsIgnoreCase(AppConstants.worpackagestatus)) return;
                    update_workpackage_status(status_uid, status_id, workPackage.getSelf(), workPackage.getPercentageDone()+"", status_name);
                }else{
                    String status = "";

                    if(workPackage.getPercentageDone()==100) {
                        status = "Completed";
                    }else {
                        status = "Assigned";
                    }

                    if(routings==null || routings.size() == 0){
                        status = "Open";
                    }

                    String status_uid = "";
                    String status_id  = "";
                    String status_name = "";
                    for (WorkPackageStatus workPackageStatus : mListStatus) {

                        if(workPackageStatus.getId().equalsIgnoreCase(status)){

                            status_uid = workPackageStatus.getUid();
                            status_id  = workPackageStatus.getId();
                            status_name = workPackageStatus.getName();
                        }
                    }
                    if (status_uid.equalsIgnoreCase(AppConstants.worpackagestatus)) return;
                    update_workpackage_status(status_uid, status_id, workPackage.getSelf(), workPackage.getPercentageDone()+"", status_name);
                }
            }
        });

        String wp_uid = workPackage.getSelf();
        if (workPackage != null) {
            updateView(workPackage);
        }
        return rootDesignView;
    }

    /**
     * Redraws the screen from the package. It also records its status uid globally for the check
     * box listeners, which is why it must run before the boxes are checked by code further down.
     */
    private void updateView(WorkPackage workPackage) {

        tv_name.setText(workPackage.getName());
        tv_description.setText(workPackage.getDescription());
        AppConstants.worpackagestatus = workPackage.getStatus();
        if(workPackage.getStatusName()!=null){
        tv_status.setText(workPackage.getStatusName());
        // The status label is set and tinted only when a status name exists; otherwise it keeps
        // its earlier text.
        getColorOfStatus(workPackage.getStatusName(), tv_status);}
        tv_priority.setText("High Priority");
        tv_startDate.setText(UtilityFunctions.convertDateAsAppStandard(workPackage.getPlannedStartDate()));
        tv_dueDate.setText(UtilityFunctions.convertDateAsAppStandard(workPackage.getPlannedEndDate()));

        // The bar takes an int, so a fractional percentage is truncated for the bar while the text
        // keeps the full value.
        progressBar.setProgress((int) workPackage.getPercentageDone());
        progressBar.setText(workPackage.getPercentageDone() + "%");
        tv_createdOn.setText(UtilityFunctions.convertDateAsAppStandard(workPackage.getCreatedDate()));
        tv_createdBy.setText(workPackage.getCreatedByUser());
        tv_reviewer.setText(workPackage.getReviewerName());

        // Only exact values 0, 25, 50, 75 or 100 tint a step button; other percentages leave every
        // button as it was, and earlier tints are not cleared here.
        if(workPackage.getPercentageDone()==0){
            btn0Percent.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.light_theme_blue), PorterDuff.Mode.SRC_ATOP);
        }else if(workPackage.getPercentageDone()==25){
            btn25Percent.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.light_theme_blue), PorterDuff.Mode.SRC_ATOP);
        }
        else if(workPackage.getPercentageDone()==50){
            btn50Percent.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.light_theme_blue), PorterDuff.Mode.SRC_ATOP);
        }
        else if(workPackage.getPercentageDone()==75){
            btn75Percent.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.light_theme_blue), PorterDuff.Mode.SRC_ATOP);
        }
        else if(workPackage.getPercentageDone()==100){
            btn100Percent.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.light_theme_blue), PorterDuff.Mode.SRC_ATOP);
        }

        //on hold and closed visibility 
        if(!currentUserIsAssignee() && !UserPreference.getInstance(getContext()).getUserId().equalsIgnoreCase(workPackage.getReviewerUid())){
            wp_close_hold_holder.setVisibility(View.GONE);
        }else {

            if(UserPreference.getInstance(getContext()).getUserId().equalsIgnoreCase(workPackage.getReviewerUid())){
                getChkbox_close.setVisibility(View.VISIBLE);
            }else {
                getChkbox_close.setVisibility(View.GONE);
            }

            if(currentUserIsAssignee()){
                chkbox_on_hold.setVisibility(View.VISIBLE);
            }else{
                chkbox_on_hold.setVisibility(View.GONE);
            }
        }

        // Closing is allowed only at 100 percent done.
        if(workPackage.getPercentageDone() == 100) {
            getChkbox_close.setEnabled(true);
        }else {
            getChkbox_close.setEnabled(false);
        }

        // Packages without worksteps take their progress from the step buttons, and those need an
        // actual start date first. With worksteps, the progress bar is shown and the step buttons
        // are hidden.
        if(workPackage.getWorkstepsCount() ==0){
            progressBar.setVisibility(View.GONE);
            if(workPackage.getEstimatedStartDate()==null){
                btn_start.setVisibility(View.VISIBLE);
                ws_acc_start_date.setVisibility(View.GONE);
                lbl_acc_start_date.setVisibility(View.GONE);
                ((ViewGroup)btn100Percent.getParent()).setVisibility(View.GONE);
                lbl_completion.setVisibility(View.GONE);
                ws_acc_start_date.setText(getResources().getString(R.string.choose_date));
            }else{
                btn_start.setVisibility(View.GONE);
                ws_acc_start_date.setVisibility(View.VISIBLE);
                lbl_acc_start_date.setVisibility(View.VISIBLE);
                ((ViewGroup)btn100Percent.getParent()).setVisibility(View.VISIBLE);
                lbl_completion.setVisibility(View.VISIBLE);
                ws_acc_start_date.setText(UtilityFunctions.convertDateAsAppStandard(workPackage.getEstimatedStartDate()));
            }
        }else{
            btn_start.setVisibility(View.GONE);
            lbl_acc_start_date.setVisibility(View.GONE);
            ws_acc_start_date.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            ((ViewGroup)btn100Percent.getParent()).setVisibility(View.GONE);
        }

        // Matches by status name. An on-hold package gets its box checked and the close box,
        // completion area and add-assignee button disabled or hidden.
        for(WorkPackageStatus workPackageStatus : mListStatus ) {
            if(workPackageStatus.getId().equalsIgnoreCase("On-Hold") && workPackageStatus.getName().equalsIgnoreCase(workPackage.getStatusName())){
                chkbox_on_hold.setChecked(true);
                getChkbox_close.setEnabled(false);
                completion_holder.setVisibility(View.GONE);
                disabledAddAssignee();
            }
        }

        for(WorkPackageStatus workPackageStatus : mListStatus ) {
            if(workPackageStatus.getId().equalsIgnoreCase("Closed") && workPackageStatus.getName().equalsIgnoreCase(workPackage.getStatusName())){
                getChkbox_close.setChecked(true);
                chkbox_on_hold.setEnabled(false);
                completion_holder.setVisibility(View.GONE);
                disabledAddAssignee();
            }
        }

        // With no routings the assignee label and count are left unchanged.
        if (routings!=null &&  routings.size() > 0) {
            tv_assignee.setText(routings.get(0).getRecipient_name());

            if(routings.size() >1){
                assignee_count.setVisibility(View.VISIBLE);
                // Example: three routings show the first name plus "+ 2" followed by the "more"
                // string, underlined so it reads as a link.
                assignee_count.setText("+ "+ Integer.toString(routings.size() - 1) +getResources().getString(R.string.more));
                assignee_count.setPaintFlags(assignee_count.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }else {
                assignee_count.setVisibility(View.GONE);
            }
        }
        // Nothing unsaved is pending after a redraw; only a new assignee selection turns saving
        // back on.
        btn_save.setEnabled(false);
    }

    /**
     * Resets all five step buttons to grey, so the caller can then tint just the chosen one.
     */
    private void clearOtherButton() {

        btn0Percent.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.md_grey_400), PorterDuff.Mode.SRC_ATOP);
        btn25Percent.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.md_grey_400), PorterDuff.Mode.SRC_ATOP);
        btn50Percent.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.md_grey_400), PorterDuff.Mode.SRC_ATOP);
        btn75Percent.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.md_grey_400), PorterDuff.Mode.SRC_ATOP);
        btn100Percent.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.md_grey_400), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Refills mListStatus from the metadata JSON in AppConstants. The path is
     * classification_tree.children, then the child with id "WorkPackage", then its property_set
     * name. That name is looked up in property_sets, and each entry of its status.options array
     * becomes one WorkPackageStatus.
     */
    private void populateWorkpackageStatus() {

        // Reused and cleared rather than replaced, so the list never holds entries from an earlier
        // parse.
        if (mListStatus == null) {
            this.mListStatus = new ArrayList<WorkPackageStatus>();
        } else {
            this.mListStatus.clear();
        }

        String response = AppConstants.workpackageMeta;
        Gson gson = new Gson();

        JsonObject jsonObject = gson.fromJson(response, JsonElement.class).getAsJsonObject();

        // If the metadata lacks classification_tree, Gson's get returns null and this call throws.
        JsonObject topStructureObject = jsonObject.get("classification_tree").getAsJsonObject();

        // Without children, or with an empty children array, the list stays empty and every status
        // lookup in this class finds nothing.
        if (topStructureObject.has("children") && topStructureObject.get("children").getAsJsonArray().size() > 0) {
            JsonArray arr = topStructureObject.get("children").getAsJsonArray();
            for (JsonElement obj : arr) {
                JsonObject wpObject = obj.getAsJsonObject();
                String topKey = wpObject.get("id").getAsString();
                if (topKey.equals("WorkPackage")) {
                    String propertySet = wpObject.get("property_set").getAsString();

                    JsonObject property_sets = jsonObject.getAsJsonObject("property_sets");

                    // A property set without a status entry adds no options.
                    if (property_sets.has(propertySet) && property_sets.getAsJsonObject(propertySet).has("status")) {
                        JsonArray optionsView = property_sets.getAsJsonObject(propertySet).getAsJsonObject("status").getAsJsonArray("options");
                        for (JsonElement optionsObj : optionsView) {
                            JsonObject option = optionsObj.getAsJsonObject();
                            WorkPackageStatus workPackageStatus = gson.fromJson(option, WorkPackageStatus.class);
                            this.mListStatus.add(workPackageStatus);
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds every view field from the inflated layout and routes most taps to onClick. The step
     * buttons get their own listeners in onCreateView.
     */
    private void initializeViews(View rootDesignView) {
        tv_name = rootDesignView.findViewById(R.id.title_work_package);
        tv_description = rootDesignView.findViewById(R.id.desc_work_package);
        tv_status = rootDesignView.findViewById(R.id.wp_status);
        tv_priority = rootDesignView.findViewById(R.id.wp_priority);
        tv_startDate = rootDesignView.findViewById(R.id.wp_start_date);
        tv_dueDate = rootDesignView.findViewById(R.id.wp_end_date);
        tv_createdOn = rootDesignView.findViewById(R.id.wp_creation_date);
        tv_createdBy = rootDesignView.findViewById(R.id.wp_created_by);
        progressBar = rootDesignView.findViewById(R.id.wp_progress);
        tv_reviewer = rootDesignView.findViewById(R.id.wp_reviewer);
        tv_assignee = rootDesignView.findViewById(R.id.wp_assignee);
        btn_Assignee = rootDesignView.findViewById(R.id.btn_wp_assign);
        btn_Assignee.setOnClickListener(this);
        tv_documents = rootDesignView.findViewById(R.id.wp_documents);
        assignee_count = rootDesignView.findViewById(R.id.assignee_count);
        tv_documents.setOnClickListener(this);
        btn_save = rootDesignView.findViewById(R.id.btn_wp_submit);
        btn_comments = rootDesignView.findViewById(R.id.btn_wp_comment);
        btn_save.setOnClickListener(this);

        assignee_count.setOnClickListener(this);
        btn_comments.setOnClickListener(this);
        chkbox_on_hold = rootDesignView.findViewById(R.id.checkBoxOnHold);
        getChkbox_close = rootDesignView.findViewById(R.id.checkBoxClose);
        // The issues view isn't kept in a field; only its tap, handled in onClick, is needed.
        rootDesignView.findViewById(R.id.wp_issues).setOnClickListener(this);
        completion_holder =rootDesignView.findViewById(R.id.wp_completion_holder);
        wp_close_hold_holder =rootDesignView.findViewById(R.id.wp_close_status_holder);

        btn_start =rootDesignView.findViewById(R.id.btn_start);
        btn_start.setOnClickListener(this);

        lbl_acc_start_date =rootDesignView.findViewById(R.id.lbl_acc_start_date);
        ws_acc_start_date =rootDesignView.findViewById(R.id.ws_acc_start_date);
        ws_acc_start_date.setOnClickListener(this);
        lbl_completion =rootDesignView.findViewById(R.id.lbl_completion);

        btn0Percent =rootDesignView.findViewById(R.id.btn_ws_0_percent);
        btn25Percent =rootDesignView.findViewById(R.id.btn_ws_25_percent);
        btn50Percent =rootDesignView.findViewById(R.id.btn_ws_50_percent);
        btn75Percent =rootDesignView.findViewById(R.id.btn_ws_75_percent);
        btn100Percent =rootDesignView.findViewById(R.id.btn_ws_100_percent);

    }

    /**
     * Tints the label's background by status name. Active and In Progress match ignoring case,
     * while the other names must match exactly. Any unknown name falls back to the active color.
     */
    private void getColorOfStatus(String text, TextView textView) {
        Drawable background = textView.getBackground();
        if (text.equalsIgnoreCase("Active")) {
            background.setColorFilter(getResources().getColor(R.color.status_active), PorterDuff.Mode.SRC_ATOP);
        } else if (text.equalsIgnoreCase("In Progress")) {
            background.setColorFilter(getResources().getColor(R.color.status_in_progress), PorterDuff.Mode.SRC_ATOP);
        } else if (text.equals("Completed")) {
            background.setColorFilter(getResources().getColor(R.color.status_completed), PorterDuff.Mode.SRC_ATOP);
        } else if (text.equals("Not Started")) {
            background.setColorFilter(getResources().getColor(R.color.status_not_started), PorterDuff.Mode.SRC_ATOP);
        } else if (text.equals("Closed")) {
            background.setColorFilter(getResources().getColor(R.color.status_closed), PorterDuff.Mode.SRC_ATOP);
        } else if (text.equals("On-Hold")) {
            background.setColorFilter(getResources().getColor(R.color.status_on_hold), PorterDuff.Mode.SRC_ATOP);
        } else if (text.equals("Reserved")) {
            background.setColorFilter(getResources().getColor(R.color.status_reserved), PorterDuff.Mode.SRC_ATOP);
        } else if(text.equals("Cancelled")) {
            background.setColorFilter(getResources().getColor(R.color.status_cancelled), PorterDuff.Mode.SRC_ATOP);
        }else {
            background.setColorFilter(getResources().getColor(R.color.status_active), PorterDuff.Mode.SRC_ATOP);
        }
        textView.setText(text);
        textView.setBackground(background);
    }

    /**
     * Runs before onCreateView, so callingActivity is set before getWorkPackageRoutingInfo uses it
     * for UserPreference.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callingActivity = (AppCompatActivity) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The condition reduces to isVisibleToUser and isResumed(). The screen is redrawn only when
     * the page becomes visible while already resumed, for example when the user swipes to this
     * page.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        this.isVisible = isVisibleToUser;
        if ((isVisibleToUser || !isResumed()) && this.isVisible && isResumed()) {
            updateView(workPackage);
        }
    }

    /**
     * Request code 1 matches the one passed to AssigneeActivity in onClick. A non-empty "result"
     * list in the "BUNDLE" extra becomes the pending selection and enables saving.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case 1 :
                    Intent intent = data;
                    Bundle b = intent.getBundleExtra("BUNDLE");
                    if (b != null) {
                        ArrayList<AssigneeRoutingObjects> l = new ArrayList<>();
                        ArrayList<AssigneeRoutingObjects> selectedRoutings = (ArrayList<AssigneeRoutingObjects>) b.getSerializable("result");
                        // An empty or missing selection keeps the previous pending list and leaves
                        // the save button as it was.
                        if (selectedRoutings != null && selectedRoutings.size() > 0) {
                            assigned_new_user.clear();
                            assigned_new_user = selectedRoutings;
                            btn_save.setEnabled(true);
                        }
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Routes taps from the views registered in initializeViews.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Save is disabled at once so a second tap can't send the batch again; the failure
            // paths of upDateAssigneeToServer turn it back on.
            case R.id.btn_wp_submit:
                upDateAssigneeToServer(workPackage);
                btn_save.setEnabled(false);
                break;
            case R.id.btn_wp_assign:
                AssigneeActivity.startActivityForResult((AppCompatActivity)getActivity(), routings, workPackage, 1);
                break;
            case R.id.btn_wp_comment:
                // Uses the cached static user list when it has entries; otherwise it fetches the
                // users, and the fetch opens the comments screen itself when it returns.
                if (usersList != null && usersList.size() > 0) {
                    navigateWPComments();
                } else {
                    getAllUser("comment");
                }
                break;
            case R.id.wp_issues:
                IssuesListActivity.startActivity((AppCompatActivity) getActivity(), workPackage);
                break;
            // Only reveals the start date field and step buttons; nothing is saved until a date is
            // picked in openDatePicker.
            case R.id.btn_start:
                btn_start.setVisibility(View.GONE);
                ws_acc_start_date.setVisibility(View.VISIBLE);
                lbl_acc_start_date.setVisibility(View.VISIBLE);
                lbl_completion.setVisibility(View.VISIBLE);
                completion_holder.setVisibility(View.VISIBLE);
                ((ViewGroup)btn100Percent.getParent()).setVisibility(View.VISIBLE);
                break;
            case R.id.ws_acc_start_date:
                openDatePicker();
                break;
            // Opens the full assignee list with the current routings passed as a Serializable
            // extra.
            case R.id.assignee_count:
                Intent assigned_Activity = new Intent(callingActivity, AssignedActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("routings", routings);
                assigned_Activity.putExtras(bundle);
                startActivity(assigned_Activity);
                break;
        }
    }

    /**
     * Fetches the project's users for the current user, role and project, refills the static
     * usersList and then opens the screen chosen by call_type. The dialog covers the request and
     * is dismissed on both success and failure.
     */
    public void getAllUser(final String call_type) {
        mDialog.show();
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        // Relation filter that limits users to those holding roles in the current project; the
        // project id is spliced in unquoted.
        String relations = "{relations:{roles:{filter:{relations:{project:{uid:" + AppConstants.projectId + "}}}}}}";

        Call<List<JsonObject>> call = apiInterface.getListOfUsersofProject(UserPreference.getInstance(callingActivity).getUserId(),AppConstants.activeRoleId,AppConstants.projectId,relations);
        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                // A null body, such as from an error status, skips both the list refill and the
                // navigation; the dialog is still dismissed below.
                if (response.body() != null) {
                    UserInfo userInfo;
                    if (usersList == null) {
                        usersList = new ArrayList<>();
                    } else {
                        usersList.clear();
                    }
                    for (JsonObject jsonObject : response.body()) {
                        JsonElement objects = jsonObject.get("object");
                        Gson gson = new Gson();
                        userInfo = gson.fromJson(objects, UserInfo.class);
                        usersList.add(userInfo);
                    }
                    // "comment", matched ignoring case, opens the comments screen; any other call
                    // type goes to navigateAssignee.
                    if (call_type.equalsIgnoreCase("comment")) {
                        navigateWPComments();
                    } else {
                        navigateAssignee();
                    }
                }

                mDialog.dismiss();

            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                Log.e("retro fail", t.toString());
                mDialog.dismiss();
            }
        });

    }

    /**
     * Opens the comments screen with the package and the cached users under REQUEST_CODE_COMMENTS.
     */
    public void navigateWPComments() {
        WorkpackageCommentsActivity.startActivityForResult((AppCompatActivity) getActivity(), "comments", workPackage, usersList, REQUEST_CODE_COMMENTS);
    }

    public void navigateAssignee() {
    }

    /**
     * Shows a dark date picker starting on today and limited to dates up to now, so future days
     * can't be chosen. The picked date is shown and then sent as the actual start date.
     */
    public void openDatePicker() {

        final Calendar c = Calendar.getInstance();
        mYear = c.get(c.YEAR); // current year
        mMonth = c.get(c.MONTH); // current month
        mDay = c.get(c.DAY_OF_MONTH); // current day

        // date picker dialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                getContext(),AlertDialog.THEME_DEVICE_DEFAULT_DARK,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // DatePicker months start at 0, so 1 is added and both parts are
                        // zero-padded: month index 0 and day 5 become "-01-05".
                        String date = year + "-" +
                                String.format("%02d", (monthOfYear + 1))
                                + "-" + String.format("%02d", dayOfMonth);

                        // set day of month , month and year value in the edit text
                        SimpleDateFormat formatter = new SimpleDateFormat(
                                DATE_RANGE_FORMAT_PATTERN);
                            // The field shows the picked date before the server answers; the reply
                            // overwrites it with the value the server stored.
                            ws_acc_start_date.setText(UtilityFunctions.convertDatefromServerType(date));

                    // The dialog stays up until update_acctual_start_date gets a reply.
                    mDialog.show();
                        update_acctual_start_date(date);
                    }
                }, mYear, mMonth, mDay);
        // The extra second keeps the current moment inside the allowed range, so today stays
        // selectable.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() + 1000);
        datePickerDialog.show();
    }

    /**
     * Sends the picked day as estimated_start_date at midnight UTC, through the same endpoint that
     * setWorkStepProgress uses. On a reply with an "object", the returned date is shown, stored on
     * the package and announced in a toast.
     */
    private void update_acctual_start_date(final String date) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        JsonObject param = new JsonObject();
        // "date" is yyyy-MM-dd, so the full value has the form yyyy-MM-ddT00:00:00.000Z.
        param.addProperty("estimated_start_date", date+"T00:00:00.000Z");

        Call<JsonObject> call = apiService.setProgressOfWorkStep(workPackage.getSelf().replaceAll("\"", ""),AppConstants.activeRoleId,param);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.body() != null) {
                        JsonElement object = response.body().get("object");

                        if(object !=null) {
                            WorkPackage workPackage_temp = new Gson().fromJson(object, WorkPackage.class);
                            ws_acc_start_date.setText(UtilityFunctions.convertDateAsAppStandard(workPackage_temp.getEstimatedStartDate()));
                            // Storing the date here is what unlocks the step buttons, since their
                            // listeners check getEstimatedStartDate.
                            workPackage.setEstimatedStartDate(workPackage_temp.getEstimatedStartDate());
                            Toast.makeText(getContext(),"Actual date "+workPackage_temp.getEstimatedStartDate()+" updated", Toast.LENGTH_LONG).show();

                        }
                    }

                mDialog.dismiss();

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // The dialog is dismissed on failure too; the network snackbar shows only when no
                // connection is available.
                mDialog.dismiss();
                if (!UtilityFunctions.isNetworkAvailable(getActivity())) {
                    UtilityFunctions.showNetworkErrorSnackBar(getActivity(), getView());
                }
            }
        });
    }

    /**
     * Loads the package's routings from api plus the self path plus /routings, with quotes
     * stripped. The reply replaces the routings list and refreshes the assignee label. If the
     * current user is a recipient who hasn't viewed the assignment, it is marked as viewed on the
     * server.
     */
    void getWorkPackageRoutingInfo() {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        String wp_self = workPackage.getSelf();
        // Self paths can carry JSON quotes, so every path built from one has them removed before
        // use.
        final String wp_route_url = ("api"+wp_self+ "/routings").replaceAll("\"","");
        Call<List<JsonObject>> listCall = apiInterface.getIssueAssigneeRoutingObject(UserPreference.getInstance(callingActivity).getUserId(),AppConstants.activeRoleId, wp_route_url);
        listCall.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                final int statusCode = response.code();

                // Starts empty, and path stays "" unless a routing's recipient is the current
                // user; path is checked before routingObjects is used.
                AssigneeRoutingObjects routingObjects = new AssigneeRoutingObjects();
                if (routings != null) {
                    // Cleared even when the reply has no body, so a failed load leaves the list
                    // empty.
                    routings.clear();
                } else {
                    routings = new ArrayList<>();
                }

                if (response.body() != null) {

                    String path = "";
                    for (JsonObject jsonObject : response.body()) {

                        AssigneeRoutingObjects temp = new Gson().fromJson(jsonObject.get("object"), AssigneeRoutingObjects.class);
                        JsonObject jsonObject1 = jsonObject.get("links").getAsJsonObject();
                        JsonElement self_href = jsonObject1.get("self");
                        // toString on a JSON string element keeps its quotes, which is why callers
                        // strip quotes from getSelfPath before using it as a path.
                        temp.setSelfPath(self_href.toString());
                        // When several routings name the current user, the last one wins.
                        if(temp.getRecipient_uid().equals(UserPreference.getInstance(getActivity()).getUserId())){
                            routingObjects = temp;
                            path = temp.getSelfPath();
                        }
                        routings.add(temp);
                    }
                    if (routings!=null && routings.size() > 0) {
                        tv_assignee.setText(routings.get(0).getRecipient_name());

                        if(routings.size() >1){
                            assignee_count.setVisibility(View.VISIBLE);
                        }else {
                            assignee_count.setVisibility(View.GONE);
                        }
                            // Set even when there is only one routing; in that case the view is
                            // hidden just above.
                            assignee_count.setText("+ "+ Integer.toString(routings.size() - 1) +getContext().getResources().getString(R.string.more));
                    }

                    if (!path.equals("")) {
                        // A null assignee_viewed is left alone; only an explicit false is flipped
                        // to true and sent.
                        if (routingObjects.getAssignee_viewed()!=null && !routingObjects.getAssignee_viewed()) {
                            routingObjects.setAssignee_viewed(true);
                            update_user_viewed(path,routingObjects);
                        }
                    }


                }
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                Log.e("Routing information", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Serializes the routing, with assignee_viewed already true, to a JSON tree and sends it to
     * the routing's own path. The reply isn't applied to the screen.
     */
    void update_user_viewed(String path, AssigneeRoutingObjects routingObjects) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        JsonObject body = (JsonObject) new JsonParser().parse(new Gson().toJson(routingObjects));

        Call<JsonObject> call = apiService.updateRoutingToObject(UserPreference.getInstance(getActivity()).getUserId(), AppConstants.activeRoleId, path.replaceAll("\"",""),body);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                JsonObject object = response.body();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("Routing information", String.valueOf(t.getMessage()));
            }
        });

    }

    /**
     * Sends the pending assignee selection, plus a status change when the package is open, as one
     * batch. On a reply it applies the package status from the batch result, shows success, marks
     * every current routing as viewed and then reloads the routings.
     */
    void upDateAssigneeToServer(final WorkPackage wp) {

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        // Uses the field workPackage for the paths; the wp parameter is used only to find the
        // package's entry in the reply.
        JsonArray jsonArray = getAssignedUserRequestObject(workPackage.getSelf(), assigned_new_user);

        Call<JsonArray> call = apiInterface.callBatch(UserPreference.getInstance(getActivity()).getUserId(), AppConstants.activeRoleId, jsonArray);
        call.enqueue(new Callback<JsonArray>() {


            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                final int statusCode = response.code();
                if (response.body() != null) {

                    if (response.body() != null) {
                        JsonElement jsonElement = response.body();
                        // Each element of the batch reply carries the path of its request and a
                        // body; the element whose path is the package's self path is the status
                        // PUT, and its body.object holds the updated package.
                        for (JsonElement jElement : jsonElement.getAsJsonArray()) {
                            JsonObject jobject = jElement.getAsJsonObject();

                            if (jobject.get("path").getAsString().equalsIgnoreCase(wp.getSelf().replaceAll("\"", ""))) {
                                JsonObject body = ((JsonObject) jobject.get("body")).get("object").getAsJsonObject();
                                workPackage.setStatus(body.get("status").getAsString());
                                workPackage.setStatusName(body.get("status_name").getAsString());
                                updateView(workPackage);
                            }
                        }
                    }

                    UtilityFunctions.showSuccessSnackBar(getActivity(), getView(), getResources().getString(R.string.assignee_update));
                    // Runs with the routings as they were before this save; the reload in
                    // updateAllPreviousAssignee's callback then brings in the new assignees.
                    updateAllPreviousAssignee(routings);
                } else {
                    // A reply without a body re-enables save so the user can try again.
                    btn_save.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                if (!UtilityFunctions.isNetworkAvailable(getActivity())) {
                    UtilityFunctions.showNetworkErrorSnackBar(getActivity(), getView());
                }
                btn_save.setEnabled(true);
            }
        });
    }

    /**
     * Builds the batch request text by hand, with one POST of each selected routing to the
     * package's routings path. Example for two selections:
     * [{"path":"<self>/routings","method":"POST","body":{…}},{…}].
     */
    private JsonArray getAssignedUserRequestObject(String selfPosition, ArrayList<AssigneeRoutingObjects> userObjects) {
        StringBuilder routingPosition = new StringBuilder();
        routingPosition.append("[");
        for (AssigneeRoutingObjects userInfo : userObjects) {
            String object = "{\"path\":\"" + selfPosition.replaceAll("\"", "") + "/routings\",\"method\":\"POST\",\"body\":" + (new Gson().toJson(userInfo)).toString() + "}";
            // indexOf of a listed item is always below size, so a comma goes before every item
            // except the first.
            if (!routingPosition.toString().equals("[") && userObjects.indexOf(userInfo) < userObjects.size()) {
                routingPosition.append(",");
            }
            routingPosition.append(object);
        }

        // An open package also gets a PUT moving it to the Assigned status uid, added after the
        // POSTs.
        if(isOpenStatus()){
            routingPosition.append(",{\"path\":\""+selfPosition.replaceAll("\"","")+"\",\"method\":\"PUT\",\"body\":{\""+"status"+"\": \""+ getAssignedUid() +"\"}}");
        }

        routingPosition.append("]");
        String lst =routingPosition.toString();
        // Parsing the built text back into a JsonArray makes it the Gson tree that callBatch
        // takes.
        JsonArray jsonArray = (JsonArray) new JsonParser().parse(routingPosition.toString());
        return jsonArray;
    }

    /**
     * True when the package's current status is the option with id "open", ignoring case.
     */
    private boolean isOpenStatus() {
        for(WorkPackageStatus workPackage_statuses : mListStatus) {
            if(workPackage_statuses.getId().equalsIgnoreCase("open") && workPackage_statuses.getName().equalsIgnoreCase(workPackage.getStatusName())){
                return true;
            }
        }
        return false;
    }

    /**
     * Uid of the first status option whose id is "Assigned", ignoring case; an empty string when
     * there is none.
     */
    private String getAssignedUid() {
        for(WorkPackageStatus workPackage_statuses : mListStatus) {
            if(workPackage_statuses.getId().equalsIgnoreCase("Assigned")){
                return workPackage_statuses.getUid();
            }
        }
        return "";
    }

    /**
     * Marks every given routing as viewed with one batch and reloads the routings from the server
     * after a reply with a body. Failures are dropped without notice.
     */
    void updateAllPreviousAssignee(final ArrayList<AssigneeRoutingObjects> routings) {

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        JsonArray jsonArray = getUpdatedAssigneeViewRequestObject(routings);

        Call<JsonArray> call = apiInterface.callBatch(UserPreference.getInstance(getActivity()).getUserId(), AppConstants.activeRoleId, jsonArray);
        call.enqueue(new Callback<JsonArray>() {


            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                final int statusCode = response.code();
                if (response.body() != null) {
                    getWorkPackageRoutingInfo();
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
            }
        });
    }

    /**
     * Sets assignee_viewed to true on each routing object itself, so the objects in the caller's
     * list change even if the request fails. Each routing then gets one PUT to its own self path.
     */
    private JsonArray getUpdatedAssigneeViewRequestObject(ArrayList<AssigneeRoutingObjects> userObjects) {

        StringBuilder routingPosition = new StringBuilder();
        routingPosition.append("[");
        for (AssigneeRoutingObjects assigneeRoutingObjects : userObjects) {
            assigneeRoutingObjects.setAssignee_viewed(true);
            String path = assigneeRoutingObjects.getSelfPath();
            String object = "{\"path\":\"" + path.replaceAll("\"", "") + "\",\"method\":\"PUT\",\"body\":" + (new Gson().toJson(assigneeRoutingObjects)).toString() + "}";
            // Same comma rule as getAssignedUserRequestObject: a separator before every entry
            // except the first.
            if (!routingPosition.toString().equals("[") && userObjects.indexOf(assigneeRoutingObjects) < userObjects.size()) {
                routingPosition.append(",");
            }
            routingPosition.append(object);
        }

        routingPosition.append("]");
        String lst = routingPosition.toString();
        JsonArray jsonArray = (JsonArray) new JsonParser().parse(routingPosition.toString());
        return jsonArray;
    }

    /**
     * Sends percentage_done for the package. A reply with a body stores the value locally and
     * reloads the package, so status changes the server makes because of the new progress reach
     * the screen.
     */
    private void setWorkStepProgress(final int percent) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        JsonObject param = new JsonObject();
        param.addProperty("percentage_done",percent);

        Call<JsonObject> call = apiService.setProgressOfWorkStep(workPackage.getSelf().replaceAll("\"", ""),AppConstants.activeRoleId,param);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() != null) {
                    workPackage.setPercentageDone(percent);
                    refreshDataWorkPackage();

                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (!UtilityFunctions.isNetworkAvailable(getActivity())) {
                    UtilityFunctions.showNetworkErrorSnackBar(getActivity(), getView());
                }
            }
        });
    }


    /**
     * Fetches the package by its self path and copies only percentage, status name and status uid
     * into the shared workPackage before redrawing. The progress snackbar is shown whenever a
     * response arrives.
     */
    private void refreshDataWorkPackage() {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        String self = workPackage.getSelf();

        Call<JsonObject> call = apiService.getWorkPackageWithSelf(self.replaceAll("\"", ""),AppConstants.activeRoleId);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                final int statusCode = response.code();
                if (response.body() != null) {

                    JsonObject object = (JsonObject) response.body();
                    WorkPackage workPackage_temp = new Gson().fromJson(object.get("object"), WorkPackage.class);
                    workPackage.setPercentageDone(workPackage_temp.getPercentageDone());
                    workPackage.setStatusName(workPackage_temp.getStatusName());
                    workPackage.setStatus(workPackage_temp.getStatus());
                    updateView(workPackage);
                }
                UtilityFunctions.showSuccessSnackBar(getContext(),getView(), getActivity().getResources().getString(R.string.prompt_progress_update));

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (!UtilityFunctions.isNetworkAvailable(getActivity())) {
                    UtilityFunctions.showNetworkErrorSnackBar(getActivity(), getView());
                }
            }
        });
    }

    /**
     * True when any routing's recipient uid matches the stored user id, ignoring case; no routings
     * means false.
     */
    private boolean currentUserIsAssignee() {

        if(routings==null || routings.size()==0){
            return false;
        }

        String currentUserId = UserPreference.getInstance(getContext()).getUserInfo().getUid();
        for (AssigneeRoutingObjects  userInfo : routings){
            if(userInfo.getRecipient_uid().equalsIgnoreCase(UserPreference.getInstance(getContext()).getUserId())){
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the chosen status uid to the package's self path. Only HTTP 200 counts as success, so
     * any other code, including other 2xx codes, takes the error branch.
     */
    private void update_workpackage_status(final String status_uid, final String status_id, String selfPosition, final String perecentage_complete, final String status_name) {

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        JsonObject param = new JsonObject();
        param.addProperty("status",status_uid);

        Call<JsonObject> call = apiService.updateWorkpackageStatus(UserPreference.getInstance(getActivity()).getUserId(),AppConstants.activeRoleId,selfPosition.replaceAll("\"", ""),param);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if(response.code()==200) {

                    // On-Hold freezes the package on screen: closing, completion controls, the
                    // start date controls and adding assignees are all disabled or hidden.
                    if (status_id.equalsIgnoreCase("On-Hold")) {
                        workPackage.setStatusName(status_name);
                        workPackage.setStatus(status_uid);
                        tv_status.setText(workPackage.getStatusName());
                        getColorOfStatus(workPackage.getStatusName(), tv_status);
                        getChkbox_close.setEnabled(false);
                        completion_holder.setVisibility(View.GONE);
                        btn_start.setVisibility(View.GONE);
                        ws_acc_start_date.setVisibility(View.GONE);
                        lbl_acc_start_date.setVisibility(View.GONE);
                        disabledAddAssignee();
                    }

                    // Returning to Assigned or Completed re-enables holding and adding assignees
                    // and allows closing only at 100 percent. For packages without worksteps, the
                    // start button and completion area depend again on whether an actual start
                    // date exists.
                    if (status_id.equalsIgnoreCase("Assigned") || status_id.equalsIgnoreCase("Completed")) {
                        workPackage.setStatusName(status_name);
                        workPackage.setStatus(status_uid);
                        tv_status.setText(workPackage.getStatusName());
                        getColorOfStatus(workPackage.getStatusName(), tv_status);
                        chkbox_on_hold.setEnabled(true);
                        enableAddAssignee();
                        if (workPackage.getPercentageDone() == 100) {
                            getChkbox_close.setEnabled(true);
                        } else {
                            getChkbox_close.setEnabled(false);
                        }
                        completion_holder.setVisibility(View.VISIBLE);
                        if (workPackage.getWorkstepsCount() == 0) {
                            if (workPackage.getEstimatedStartDate() == null) {
                                btn_start.setVisibility(View.VISIBLE);
                                ws_acc_start_date.setVisibility(View.GONE);
                                lbl_acc_start_date.setVisibility(View.GONE);
                                completion_holder.setVisibility(View.GONE);
                            } else {
                                btn_start.setVisibility(View.GONE);
                                ws_acc_start_date.setVisibility(View.VISIBLE);
                                lbl_acc_start_date.setVisibility(View.VISIBLE);
                                completion_holder.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // Closed disables holding, completion and adding assignees, and hides the
                    // start date controls.
                    if (status_id.equalsIgnoreCase("Closed")) {
                        workPackage.setStatusName(status_name);
                        workPackage.setStatus(status_uid);
                        tv_status.setText(workPackage.getStatusName());
                        getColorOfStatus(workPackage.getStatusName(), tv_status);
                        chkbox_on_hold.setEnabled(false);
                        completion_holder.setVisibility(View.GONE);
                        disabledAddAssignee();
                        btn_start.setVisibility(View.GONE);
                        ws_acc_start_date.setVisibility(View.GONE);
                        lbl_acc_start_date.setVisibility(View.GONE);
                    }
                    // Records the new status globally, so a later check box change that asks for
                    // this same status is skipped by the listeners' early return.
                    AppConstants.worpackagestatus = status_uid;

                } else {
                    // A rejected change puts the check boxes back to match the current status.
                    revertStatusCheckBox(status_id);

                    // The error body is read as JSON into ErrorReq, and its description is shown
                    // in a snackbar.
                    Gson gson = new Gson();
                    InputStream inputStream = response.errorBody().byteStream();
                    ErrorReq errorReq = gson.fromJson(UtilityFunctions.convert(inputStream),ErrorReq.class);
                    UtilityFunctions.showErrorSnackBar(getContext(),getView(), errorReq.getErrorDesc());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A transport failure reverts the check boxes like a rejected reply; the network
                // snackbar appears only when no connection is available.
                revertStatusCheckBox(status_id);
                if (!UtilityFunctions.isNetworkAvailable(getActivity())) {
                    UtilityFunctions.showNetworkErrorSnackBar(getActivity(), getView());
                }
            }
        });
    }

    /**
     * Puts the boxes back after a failed change. Each setChecked here fires the listener again,
     * and because the target then equals the unchanged current status, no new request is sent.
     * Example: On-Hold fails from Assigned, so unchecking targets Assigned, which matches the
     * current uid and returns early.
     */
    private void revertStatusCheckBox(String status_id) {
        if (status_id.equalsIgnoreCase("On-Hold")) {
            chkbox_on_hold.setChecked(false);
        } else if (status_id.equalsIgnoreCase("Closed")) {
            getChkbox_close.setChecked(false);
        } else {
            // A failed uncheck, aiming at Completed, Assigned or Open, re-checks whichever box
            // matches the package's current status name.
            for (WorkPackageStatus workPackageStatus : mListStatus) {
                if (workPackageStatus.getName().equalsIgnoreCase(workPackage.getStatusName())) {
                    if (workPackageStatus.getId().equalsIgnoreCase("On-Hold")) {
                        chkbox_on_hold.setChecked(true);
                    } else if (workPackageStatus.getId().equalsIgnoreCase("Closed")) {
                        getChkbox_close.setChecked(true);
                    }
                }
            }
        }
    }

    /**
     * Restores the add-assignee button's tint and makes it usable; called when the status returns
     * to Assigned or Completed.
     */
    private void enableAddAssignee() {
        btn_Assignee.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#73AEB9")));
        btn_Assignee.setEnabled(true);
    }

    /**
     * Greys out and disables the add-assignee button for on-hold and closed packages.
     */
    private void disabledAddAssignee() {

        btn_Assignee.setBackgroundTintList(ColorStateList.valueOf(Color.GRAY));
        btn_Assignee.setEnabled(false);
    }

}
