/*
 * Shows one work package's details and lets an assignee or a reviewer put it on hold, close it, or
 * record progress and actual dates. onCreateView reads the package, routings and calendars from
 * the arguments, keeps only the assignee routings, starts a fetch of project users, parses the
 * status options from the shared work-package metadata, and renders everything through updateView.
 * The status checkboxes confirm in a dialog and then call update_workpackage_status. Progress goes
 * through a popup class, or through the bottom sheet built in onAttach, whose Update button calls
 * update_acctual_start_date; that call then runs refreshDataWorkPackage to reload and re-render.
 * Two static Handlers let other screens ask for a reload or a new routing status; onResume
 * registers them and onDestroyView clears them.
 */
package com.mivivan.smartbuild.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.activities.AssignedActivity;
import com.mivivan.smartbuild.activities.IssuesListActivity;
import com.mivivan.smartbuild.activities.WPDependenciesActivity;
import com.mivivan.smartbuild.activities.WorkpackageCommentsActivity;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.interaction.DateTimeListener;
import com.mivivan.smartbuild.model.AssigneeRoutingObjects;
import com.mivivan.smartbuild.model.ErrorReq;
import com.mivivan.smartbuild.model.UserInfo;
import com.mivivan.smartbuild.model.WorkPackage;
import com.mivivan.smartbuild.model.WorkPackageStatus;
import com.mivivan.smartbuild.model.WpCalender;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.DateTimePicker;
import com.mivivan.smartbuild.util.PopupAllWsProgress;
import com.mivivan.smartbuild.util.PopupWpProgressUpdate;
import com.mivivan.smartbuild.util.UtilityFunctions;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewWorkPackageOverViewFragment extends Fragment implements View.OnClickListener {
    /**
     * Request codes for the assignee and comments screens; onActivityResult uses them to tell
     * which screen returned.
     */
    private static final int REQUEST_CODE_ASSIGNEE = 101;
    private static final int REQUEST_CODE_COMMENTS = 103;
    ProgressBar progressBar;
    TextView progressLabel, percentageProgress;
    TextView wpID, wpName, btnUpdateProgress, status;
    /**
     * Subset of routings whose assignee flag is true, rebuilt by getAssigneeList whenever routings
     * change; reviewer-only routings are not in it.
     */
    ArrayList<AssigneeRoutingObjects> mListAssignees;
    /**
     * Status options parsed from the work-package metadata. Lookups by id ("On-Hold", "Closed",
     * "Assigned", "Completed", "Open") supply the uid sent to the server, and option names are
     * compared with the package's statusName to detect the current state.
     */
    ArrayList<WorkPackageStatus> mListStatus;
    Resources res;
    private AppCompatActivity callingActivity;
    CheckBox chkboxOnHold, chkboxClosed;

    //Bottom sheet Status
    Dialog mBottomSheetDialog1;
    /**
     * Set in onAttach from the screen height: popup_height is half of it and pop_height adds a
     * sixth, so a 1920 px screen gives 960 and 1280.
     */
    int height, popup_height, pop_height;
    DisplayMetrics displayMetrics;
    private WorkPackage workPackage;
    private ArrayList<AssigneeRoutingObjects> routings;
    private ArrayList<WpCalender> calendars;
    /**
     * Static, so it outlives this fragment and is shared by every instance; getAllUser clears and
     * refills it in place, and it is used to turn user uids into display names.
     */
    public static ArrayList<UserInfo> usersList;
    TextView plannedStartDate;
    TextView plannedEnDate;
    TextView acctualStartDate;
    TextView acctualEndDate;
    TextView duration;
    TextView weightage;
    TextView discipline;
    TextView purpose;
    SeekBar simpleSeekbar;
    IndicatorSeekBar seekProgressBar;


    TextView commentsLabelCount;
    TextView dependencyCount;
    TextView assigneesName;
    TextView calendarName;
    TextView owner;
    TextView wpAcctualStartDate;
    TextView wpAcctualEndDate;
    TextView popDueDate;
    TextView btnCancel;
    TextView btnUpdate;
    TextView assigneeLebelCount;
    TextView issue_Count;

    LinearLayout layoutIssueCount;
    LinearLayout layoutAssignee;
    LinearLayout layoutComments;
    EditText percentage_edit;
    TextView label_qty_used;
    LinearLayout layoutInstalledQty;
    LinearLayout layoutQuantityLabel;
    RelativeLayout layoutPercentageLabel;
    LinearLayout wpStatusHolder;
    ImageView mWpIcon;
    /**
     * Static entry point for other screens: a message whose data carries a "status" string sets
     * the package's routing status and re-renders, which changes the package icon.
     */
    public static Handler routingStatusHandler;

    //Popup
    TextView popWpID, popWpName;
    ProgressBar popupProgressBar;
    /**
     * Last known percentage done, taken from the arguments and from each refresh; it is written
     * back into workPackage before the all-work-step popup opens.
     */
    float wp_percentage_done = 0.0f;
    LinearLayout layoutDependency;
    TextView lblRemainingDays, remainingDays;
    /**
     * True while the package is on hold or closed; navigateAssignee passes it to the assignee
     * screen under "is_enable".
     */
    boolean isDisableAssignee = false;
    /**
     * Blocking, non-cancelable progress dialog created in onCreateView; every network call here
     * shows it and its callback dismisses it.
     */
    Dialog mDialog = null;
    FrameLayout layoutAccEndDate;
    public static final String DATE_RANGE_FORMAT_PATTERN = "yyyy-MM-dd";
    /**
     * Filled by openDatePicker; mMonth is zero-based because DatePickerDialog expects months from
     * 0 to 11.
     */
    private int mYear, mMonth, mDay;
    /**
     * Set by the percentage text watcher when the typed value rounds above 100; while it is set,
     * the Update button only shows an error.
     */
    boolean errorFlag = false;
    /**
     * Server-format actual dates. Both are seeded from the estimated dates in onCreateView, then
     * changed by the date pickers and by the seek bar reaching 100, and update_acctual_start_date
     * sends them. An empty string means no date.
     */
    String mUserSelectedStartDate = "", mUserSelectedEndDate = "";

    /**
     * Packs the work package as a Parcelable and both lists as Serializable, under the keys
     * onCreateView reads back.
     */
    public static NewWorkPackageOverViewFragment newInstance(WorkPackage workpackage, ArrayList<AssigneeRoutingObjects> mListAssignees, ArrayList<WpCalender> wpCalendars) {
        NewWorkPackageOverViewFragment bf = new NewWorkPackageOverViewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("workPackage", workpackage);
        bundle.putSerializable("routings", mListAssignees);
        bundle.putSerializable("calendars", wpCalendars);
        bf.setArguments(bundle);
        return bf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View viewOverview = inflater.inflate(R.layout.fragment_new_workpackage_overview, container, false);
        // The arguments are read twice, first for the package and then for the two lists; any
        // missing key leaves its field null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("workPackage")) {
                workPackage = (WorkPackage) bundle.get("workPackage");
            }

            // Refreshing WP percentage done value, as we are updating percentage done in WS Fragment
            wp_percentage_done = workPackage.getPercentageDone();
        }

        if (bundle != null) {
            if (bundle.containsKey("routings")) {
                routings = (ArrayList<AssigneeRoutingObjects>) bundle.get("routings");
            }
            if (bundle.containsKey("calendars")) {
                calendars = (ArrayList<WpCalender>) bundle.get("calendars");
            }
        }

        // getAssigneeList turns null routings into an empty list, so mListAssignees is never null
        // after this line.
        mListAssignees = getAssigneeList(routings);
        // Binds the view fields. It must run before updateView and before the checkbox listeners
        // below, which use those fields.
        initializeViews(viewOverview);
        if (workPackage != null) {
            if (workPackage.getEstimatedStartDate() != null) {
                mUserSelectedStartDate=workPackage.getEstimatedStartDate();
            }
            if (workPackage.getEstimatedEndDate() != null) {
                mUserSelectedEndDate=workPackage.getEstimatedEndDate();
            }
        }

        // Created before getAllUser runs on the next lines, because getAllUser shows this dialog
        // at once.
        mDialog = new Dialog(callingActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_progress);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDialog.setCancelable(false);

        // An empty page name means that, on success, the callback only fills in the owner and
        // assignee names and does not navigate.
        getAllUser("");
        if (mListStatus == null) {
            mListStatus = new ArrayList<>();
        } else {
            mListStatus.clear();
        }
        // Replaces the list with a fresh parse. With no metadata it is empty, and the checkbox
        // lookups below then find no option and send empty strings.
        mListStatus = populateWorkpackageStatus();

        // Stored both in the static field, for other screens, and in the instance field, for
        // onResume and onDestroyView. It is created on the main thread here, so messages are
        // handled there. A "toast" message reloads with the dialog and snackbar and also asks the
        // work-step list to refresh; a "wp" message reloads with feedback; any other message
        // reloads silently.
        updatetHandler = mUpdateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.getData().getString("toast") != null) {
                    refreshDataWorkPackage(true);
                    if (WorkStepListFragment.updatetHandler != null) {
                        WorkStepListFragment.updatetHandler.obtainMessage().sendToTarget();
                    }

                } else if (msg.getData().getString("wp") != null) {
                    refreshDataWorkPackage(true);
                } else {
                    refreshDataWorkPackage(false);
                }
            }
        };

        // Same ownership pattern as the update handler. The new routing status only changes the
        // icon chosen in updateView.
        routingStatusHandler = mRoutingStatusHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.getData().getString("status") != null) {
                    workPackage.setRoutingStatusID(msg.getData().getString("status"));
                    updateView(workPackage);
                }
            }
        };

        // The checkbox has already toggled when onClick runs, so isChecked is the state the user
        // asks for; Yes sends it to the server and No flips it back.
        chkboxOnHold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(callingActivity);
                builder.setTitle(res.getText(R.string.dialog_title));
                builder.setMessage(res.getText(R.string.dialog_confirmation));

                builder.setPositiveButton(res.getText(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (chkboxOnHold.isChecked()) {
                            String status_uid = "";
                            String status_id = "";
                            String status_name = "";
                            // The loop keeps the last option whose id is On-Hold; with no match,
                            // empty uid, id and name are sent.
                            for (WorkPackageStatus wpStatus : mListStatus) {
                                if (wpStatus.getId().equalsIgnoreCase("On-Hold")) {
                                    status_uid = wpStatus.getUid();
                                    status_id = wpStatus.getId();
                                    status_name = wpStatus.getName();
                                }
                            }
                            update_workpackage_status(status_uid, status_id, workPackage.getSelf(), workPackage.getPercentageDone() + "",status_name);
                        } else {
                            // Unchecking picks the status to return to: Completed at exactly 100
                            // percent, otherwise Assigned, but Open whenever there are no
                            // routings. For example, 40 percent with an empty routing list gives
                            // Open.
                            String status_type = "";
                            if (workPackage.getPercentageDone() == 100) {
                                status_type = "Completed";
                            } else {
                                status_type = "Assigned";
                            }
                            if (routings == null || routings.size() == 0) {
                                status_type = "Open";
                            }
                            String status_uid = "";
                            String status_id = "";
                            String status_name = "";
                            for (WorkPackageStatus wpStatus : mListStatus) {
                                if (wpStatus.getId().equalsIgnoreCase(status_type)) {
                                    status_uid = wpStatus.getUid();
                                    status_id = wpStatus.getId();
                                    status_name = wpStatus.getName();
                                }
                            }

                            update_workpackage_status(status_uid, status_id, workPackage.getSelf(), workPackage.getPercentageDone() + "",status_name);

                        }
                        dialogInterface.dismiss();
                    }
                });

                builder.setNegativeButton(res.getText(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Undoes the toggle that happened before the dialog opened, so the
                        // checkbox again matches the server state.
                        chkboxOnHold.setChecked(!chkboxOnHold.isChecked());
                        dialogInterface.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });


        // Same confirm-then-update flow as the on-hold checkbox, for the Closed status; updateView
        // only enables this checkbox at 100 percent.
        chkboxClosed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(callingActivity);
                builder.setTitle(res.getText(R.string.dialog_title));
                builder.setMessage(res.getText(R.string.dialog_confirmation));

                builder.setPositiveButton(res.getText(R.string.yes), new DialogInterface.OnClickListener() {
                    // Fields of the positive-button listener. A new builder and listener are made
                    // on each click, so each dialog starts with empty values.
                    String status_uid = "";
                    String status_id = "";
                    String status_name = "";
                    String status_type = "";

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (chkboxClosed.isChecked()) {
                            for (WorkPackageStatus wpStatus : mListStatus) {
                                if (wpStatus.getId().equalsIgnoreCase("Closed")) {
                                    status_uid = wpStatus.getUid();
                                    status_id = wpStatus.getId();
                                    status_name = wpStatus.getName();
                                }
                            }
                            update_workpackage_status(status_uid, status_id, workPackage.getSelf(), workPackage.getPercentageDone() + "",status_name);
                        } else {
                            if (workPackage.getPercentageDone() == 100) {
                                status_type = "Completed";
                            } else {
                                status_type = "Assigned";
                            }

                            // Same rule as in the on-hold path: no routings, or an empty list,
                            // returns the package to Open.
                            if (routings != null) {
                                if (routings.size() == 0) {
                                    status_type = "Open";
                                }
                            } else {
                                status_type = "Open";
                            }

                            for (WorkPackageStatus wpStatus : mListStatus) {
                                if (wpStatus.getId().equalsIgnoreCase(status_type)) {
                                    status_uid = wpStatus.getUid();
                                    status_id = wpStatus.getId();
                                    status_name = wpStatus.getName();
                                }
                            }
                            update_workpackage_status(status_uid, status_id, workPackage.getSelf(), workPackage.getPercentageDone() + "",status_name);

                        }
                        dialogInterface.dismiss();
                    }
                });

                builder.setNegativeButton(res.getText(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        chkboxClosed.setChecked(!chkboxClosed.isChecked());
                        dialogInterface.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        // Renders only when a package came in the arguments; otherwise the layout keeps its
        // defaults.
        if (workPackage != null) {
            updateView(workPackage);
        }
        return viewOverview;
    }

    /**
     * Fills every overview view from the package and decides which status controls the current
     * user gets. It is called on create, by the routing handler, and after each refresh, so it
     * must be safe to run repeatedly on the same views.
     */
    private void updateView(WorkPackage workPackage) {
        if (workPackage.getName() != null && !workPackage.getName().equalsIgnoreCase("")) {
            wpID.setText(workPackage.getName());
        }

        // An empty or missing description shows the no-description text, while an empty name
        // leaves the previous name text in place.
        if (workPackage.getDescription() != null && !workPackage.getDescription().equalsIgnoreCase("")) {
            wpName.setText(workPackage.getDescription());
        } else {
            wpName.setText(res.getText(R.string.no_description));
        }

        if (workPackage.getStatusName() != null) {
            status.setText(workPackage.getStatusName());
        } else {
            status.setText("-");
        }

        // Until the user list arrives, the raw creator uid is shown; getAllUser's callback
        // replaces it later. getIssueOwner returns "-" when the uid is not in the list.
        if (usersList != null && workPackage.getCreatedBy() != null) {
            owner.setText(getIssueOwner(usersList, workPackage.getCreatedBy()));
        } else {
            owner.setText(workPackage.getCreatedBy());
        }
        duration.setText("-");

        // Duration stays "-" unless the planned duration is nonzero and the first calendar has a
        // work-hours-per-day string, which is parsed as a float for the conversion.
        if (workPackage.getPlannedDuration() != 0.0f) {
            if (calendars != null && calendars.size() > 0) {
                if (calendars.get(0).getWork_hours_per_day() != null) {
                    String durationVal = UtilityFunctions.getDurationValue(workPackage.getPlannedDuration(), Float.parseFloat(calendars.get(0).getWork_hours_per_day()), callingActivity);
                    duration.setText(durationVal);
                }
            }
        }

        if (workPackage.getPurpose() != null) {
            purpose.setText(getPurpose(workPackage.getPurpose()));
        } else {
            purpose.setText("");
        }

        // Only the first calendar of the list is used, both for its name here and for its work
        // hours above.
        if (calendars != null && calendars.size() > 0) {
            if (calendars.get(0).getName() != null) {
                calendarName.setText(calendars.get(0).getName());
            }
        }

        discipline.setText(UtilityFunctions.getDisciplineName(workPackage.getDiscipline(), AppConstants.referenceDataSet));

        // Predecessors come first in the text, although the method takes successors as its first
        // argument.
        dependencyCount.setText(dependencyCountString(workPackage.getSuccessorsCount(), workPackage.getPredecessorsCount()));
        assigneesName.setText(getAssigneeName(mListAssignees));
        // Publishes the status uid globally for other screens; update_workpackage_status updates
        // it again after a status change.
        AppConstants.worpackagestatus = workPackage.getStatus();
        if (workPackage.getPlannedStartDate() != null) {
            plannedStartDate.setText(UtilityFunctions.getDisplayDateTimeFromServerFormat(workPackage.getPlannedStartDate()));
        } else {
            plannedStartDate.setText("-");
        }

        // Remaining or late days need a planned end date. The difference helper gets the status,
        // today, the converted estimated end and the converted planned end; an empty result shows
        // "-", otherwise it is parsed as an int.
        if (workPackage.getPlannedEndDate() != null) {
            plannedEnDate.setText(UtilityFunctions.getDisplayDateTimeFromServerFormat(workPackage.getPlannedEndDate()));
            String currentDate = UtilityFunctions.getCurrentDate();
            String differenceVal = UtilityFunctions.getDifferenceValue(workPackage.getStatus(), currentDate, UtilityFunctions.convertDateAsAppStandard(workPackage.getEstimatedEndDate()),
                    UtilityFunctions.convertDateAsAppStandard(workPackage.getPlannedEndDate()), AppConstants.workpackageMeta);
            if (!differenceVal.equalsIgnoreCase("")) {
                UtilityFunctions.setRemainingDays(callingActivity, lblRemainingDays, remainingDays, Integer.parseInt(differenceVal));
            } else {
                remainingDays.setText("-");
            }
        } else {
            plannedEnDate.setText("-");
            remainingDays.setText("-");
        }


        // The progress button reads "start" until an actual start date exists, then "update".
        if (workPackage.getEstimatedStartDate() != null) {
            acctualStartDate.setText(UtilityFunctions.getDisplayDateTimeFromServerFormat(workPackage.getEstimatedStartDate()));
            btnUpdateProgress.setText(res.getText(R.string.wp_update) + " " + res.getText(R.string.wp_progress));
        } else {
            acctualStartDate.setText("-");
            btnUpdateProgress.setText(res.getText(R.string.wp_start) + " " + res.getText(R.string.wp_progress));
        }

        if (workPackage.getEstimatedEndDate() != null) {
            acctualEndDate.setText(UtilityFunctions.getDisplayDateTimeFromServerFormat(workPackage.getEstimatedEndDate()));
        } else {
            acctualEndDate.setText("-");
        }

        // The comments label only changes for a positive count, so a count of zero leaves the
        // layout's default text.
        if (workPackage.getCommentsCount() > 0) {
            commentsLabelCount.setText(res.getText(R.string.comments) + " ( " + UtilityFunctions.getCountTwoDigit(workPackage.getCommentsCount()) + " )");
        }

        // The bar gets the percentage truncated to an int, while the text rounds it, so 66.7 shows
        // the bar at 66 and the text from getRoundedToZeroDec.
        progressBar.setProgress((int) workPackage.getPercentageDone());
        percentageProgress.setText(UtilityFunctions.getRoundedToZeroDec(workPackage.getPercentageDone()) + "%");
        weightage.setText(workPackage.getWorkEffort() + " %");

        issue_Count.setText(UtilityFunctions.getCountTwoDigit(workPackage.getIssueCount()));

        // Users who are neither an assignee nor a reviewer in the routings lose both status
        // controls. Assignees get on-hold, and only reviewers also see the Closed checkbox. The
        // current user's uid comes from UserPreference.
        if (!currentUserIsAssignee(mListAssignees, UserPreference.getInstance(callingActivity).getUserInfo().getUid()) &&
                !currentUserIsProgressApprover(routings, UserPreference.getInstance(callingActivity).getUserInfo().getUid())) {
            chkboxOnHold.setVisibility(View.GONE);
            wpStatusHolder.setVisibility(View.GONE);
        } else {
            chkboxOnHold.setVisibility(View.VISIBLE);
            if (currentUserIsProgressApprover(routings, UserPreference.getInstance(callingActivity).getUserInfo().getUid())) {
                chkboxClosed.setVisibility(View.VISIBLE);
            } else {
                chkboxClosed.setVisibility(View.GONE);
            }

            if (currentUserIsAssignee(mListAssignees, UserPreference.getInstance(callingActivity).getUserInfo().getUid()) ||
                    currentUserIsProgressApprover(routings, UserPreference.getInstance(callingActivity).getUserInfo().getUid())) {
                chkboxOnHold.setVisibility(View.VISIBLE);
            }
        }

        // Closing is only allowed at exactly 100 percent; the on-hold and closed checks below may
        // disable it again.
        if (workPackage.getPercentageDone() == 100.0f) {
            chkboxClosed.setEnabled(true);
        } else {
            chkboxClosed.setEnabled(false);
        }

        // Shown by default here; the on-hold and closed loops below hide it again when the package
        // is in either state.
        btnUpdateProgress.setVisibility(View.VISIBLE);
        if (mListAssignees != null && mListAssignees.size() > 0) {
            assigneeLebelCount.setText(res.getText(R.string.btn_assignees) + " ( " + UtilityFunctions.getCountTwoDigit(mListAssignees.size()) + " )");



            // The icon is resolved by drawable name: New routing status gives new_wp, Modified
            // gives modified_wp, anything else or null gives wp_list_icon. The icon is only set
            // when there is at least one assignee.
            int prefix_icon = callingActivity.getResources().getIdentifier("wp_list_icon", "drawable", callingActivity.getPackageName());
            if (workPackage.getRoutingStatusID() !=null){
                if (workPackage.getRoutingStatusID().equalsIgnoreCase("New")) {
                    prefix_icon = callingActivity.getResources().getIdentifier("new_wp", "drawable", callingActivity.getPackageName());
                } else if (workPackage.getRoutingStatusID().equalsIgnoreCase("Modified")) {
                    prefix_icon = callingActivity.getResources().getIdentifier("modified_wp", "drawable", callingActivity.getPackageName());
                } else {
                    prefix_icon = callingActivity.getResources().getIdentifier("wp_list_icon", "drawable", callingActivity.getPackageName());
                }
            }else{
                prefix_icon = callingActivity.getResources().getIdentifier("wp_list_icon", "drawable", callingActivity.getPackageName());
            }

            mWpIcon.setImageResource(prefix_icon);
        }

        // The current state is found by matching the name of the option whose id is On-Hold
        // against the package's statusName. On hold ticks the box, blocks closing and progress,
        // and marks the assignee screen as disabled.
        for (WorkPackageStatus wpStatus : mListStatus) {
            if (wpStatus.getId().equalsIgnoreCase("On-Hold") && (wpStatus.getName().equalsIgnoreCase(workPackage.getStatusName()))) {
                chkboxOnHold.setChecked(true);
                chkboxClosed.setEnabled(false);
                btnUpdateProgress.setVisibility(View.INVISIBLE);
                isDisableAssignee = true;
            }
        }

        // Closed works the same way: it ticks the box, blocks on-hold and progress, and disables
        // the assignee screen.
        for (WorkPackageStatus wpStatus : mListStatus) {
            if (wpStatus.getId().equalsIgnoreCase("Closed") && (wpStatus.getName().equalsIgnoreCase(workPackage.getStatusName()))) {
                chkboxClosed.setChecked(true);
                chkboxOnHold.setEnabled(false);
                btnUpdateProgress.setVisibility(View.INVISIBLE);
                isDisableAssignee = true;
            }
        }
    }

    /**
     * Builds "predecessors | successors" with localized labels; with 2 predecessors and 3
     * successors it gives "2 <predecessor> | 3 <successor>".
     */
    public String dependencyCountString(int successorsCount, int predecessorsCount) {
        String dependency = "";
        dependency = predecessorsCount + " " + res.getString(R.string.predecessor) + " | " + successorsCount + " " + res.getString(R.string.successor);
        return dependency;
    }

    /**
     * Joins the assignee names, resolved from usersList, with ", ". It returns "No assignee." for
     * a null or empty list.
     */
    public String getAssigneeName(ArrayList<AssigneeRoutingObjects> assigneesList) {
        String assigneeName = "No assignee.";
        if (assigneesList != null && assigneesList.size() > 0) {
            assigneeName = "";
            for (AssigneeRoutingObjects ass : assigneesList) {
                assigneeName = assigneeName + UtilityFunctions.getUserName(ass.getRecipient_uid(), usersList);
                // indexOf finds the element's position by equality, and the separator is added
                // unless that position is the last one.
                if (assigneesList.indexOf(ass) < assigneesList.size() - 1) {
                    assigneeName = assigneeName + ", ";
                }
            }
        }
        return assigneeName;
    }

    /**
     * Keeps only routings whose Boolean assignee flag is true; a null flag is skipped, and null or
     * empty input gives an empty list.
     */
    public ArrayList<AssigneeRoutingObjects> getAssigneeList(ArrayList<AssigneeRoutingObjects> assigneesList) {
        ArrayList<AssigneeRoutingObjects> mListAssignees = new ArrayList<>();
        if (assigneesList != null && assigneesList.size() > 0) {
            for (AssigneeRoutingObjects ass : assigneesList) {
                if (ass.getAssignee() != null) {
                    if (ass.getAssignee()) {
                        mListAssignees.add(ass);
                    }
                }
            }
        }
        return mListAssignees;
    }


    /**
     * Case-insensitive linear search by uid; the first match gives the display name, and no match
     * or no list gives "-".
     */
    public String getIssueOwner(ArrayList<UserInfo> userInfoList, String uid) {
        String name = "-";
        if (userInfoList != null && userInfoList.size() > 0) {
            for (UserInfo user : userInfoList) {
                if (user.getUid().equalsIgnoreCase(uid)) {
                    name = UtilityFunctions.getDisplayName(user);
                    break;
                }
            }
        }

        return name;
    }

    /**
     * Binds the overview views and makes this fragment the click listener for the progress button
     * and the issue, assignee, comments and dependency rows; onClick dispatches on their ids.
     */
    private void initializeViews(View viewOverview) {
        wpID = viewOverview.findViewById(R.id.wp_id);
        wpName = viewOverview.findViewById(R.id.wp_name);
        btnUpdateProgress = viewOverview.findViewById(R.id.btn_update_progress);
        btnUpdateProgress.setOnClickListener(this);
        progressBar = viewOverview.findViewById(R.id.progressbar);
        percentageProgress = viewOverview.findViewById(R.id.percentage_progress);
        chkboxOnHold = viewOverview.findViewById(R.id.check_box_onhold);
        chkboxClosed = viewOverview.findViewById(R.id.check_box_close);
        status = viewOverview.findViewById(R.id.status_name);
        issue_Count = viewOverview.findViewById(R.id.issue_count);
        layoutIssueCount = viewOverview.findViewById(R.id.layout_issue_count);
        wpStatusHolder = viewOverview.findViewById(R.id.wp_close_status_holder);
        layoutIssueCount.setOnClickListener(this);
        plannedStartDate = viewOverview.findViewById(R.id.planned_start_date);
        plannedEnDate = viewOverview.findViewById(R.id.planned_end_date);
        acctualStartDate = viewOverview.findViewById(R.id.acctual_start_date);
        acctualEndDate = viewOverview.findViewById(R.id.acctual_end_date);
        duration = viewOverview.findViewById(R.id.duration);
        weightage = viewOverview.findViewById(R.id.weightage);
        discipline = viewOverview.findViewById(R.id.discipline);
        purpose = viewOverview.findViewById(R.id.purpose);
        layoutAssignee = viewOverview.findViewById(R.id.layout_assignee);
        layoutAssignee.setOnClickListener(this);
        assigneeLebelCount = viewOverview.findViewById(R.id.assignee_lebel_count);
        layoutComments = viewOverview.findViewById(R.id.layout_comments);
        layoutComments.setOnClickListener(this);
        commentsLabelCount = viewOverview.findViewById(R.id.comments_label_count);
        dependencyCount = viewOverview.findViewById(R.id.dependency_count);
        assigneesName = viewOverview.findViewById(R.id.assignees_name);
        calendarName = viewOverview.findViewById(R.id.calendar);
        owner = viewOverview.findViewById(R.id.owner);
        layoutDependency = viewOverview.findViewById(R.id.layout_dependency);
        layoutDependency.setOnClickListener(this);

        lblRemainingDays = viewOverview.findViewById(R.id.lbl_remaining_late_by);
        remainingDays = viewOverview.findViewById(R.id.remaining_late_by);
        mWpIcon = viewOverview.findViewById(R.id.wp_icon);
    }
    /**
     * Static target that other screens message to ask for a reload; it points at the handler of
     * the instance that was last created or resumed.
     */
    public static Handler updatetHandler;
    private Handler mUpdateHandler, mRoutingStatusHandler;

    /**
     * Takes the static handlers back for this instance, so that after another instance has
     * registered, returning to this screen routes messages here again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mUpdateHandler != null) updatetHandler = mUpdateHandler;
        if (mRoutingStatusHandler != null) routingStatusHandler = mRoutingStatusHandler;
    }

    /**
     * Drops pending messages, then clears the statics only if they still point at this instance's
     * handlers, so a newer instance's registration is not wiped.
     */
    @Override
    public void onDestroyView() {
        if (mUpdateHandler != null) mUpdateHandler.removeCallbacksAndMessages(null);
        if (mRoutingStatusHandler != null) mRoutingStatusHandler.removeCallbacksAndMessages(null);
        if (updatetHandler == mUpdateHandler) updatetHandler = null;
        if (routingStatusHandler == mRoutingStatusHandler) routingStatusHandler = null;
        // With the instance fields cleared, onResume's null checks register nothing until
        // onCreateView builds new handlers.
        mUpdateHandler = mRoutingStatusHandler = null;
        super.onDestroyView();
    }

    /**
     * Runs before onCreateView, so the activity, resources and the progress bottom sheet with its
     * views and listeners are ready before updateView or onClick use them.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callingActivity = (AppCompatActivity) getActivity();
        res = context.getResources();
        displayMetrics = new DisplayMetrics();
        callingActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        height = displayMetrics.heightPixels;
        // Display metrics give the height in pixels used for the two popup heights.
        popup_height = height / 2;
        pop_height = popup_height + (height / 6);

        //Bottom sheet
        mBottomSheetDialog1 = new Dialog(callingActivity, R.style.MaterialDialogSheet);
        // Inflated with no parent; the dialog's window is sized and placed at the bottom further
        // down.
        View pop_sheet = getLayoutInflater().inflate(R.layout.popup_progress_update, null);

        progressLabel = pop_sheet.findViewById(R.id.progress_label);
        seekProgressBar = pop_sheet.findViewById(R.id.simpleSeekBar);
        wpAcctualStartDate = pop_sheet.findViewById(R.id.ws_acc_start_date);
        popDueDate = pop_sheet.findViewById(R.id.wp_due_date);
        btnUpdate = pop_sheet.findViewById(R.id.update);
        btnCancel = pop_sheet.findViewById(R.id.cancel);
        btnCancel.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
        wpAcctualStartDate.setOnClickListener(this);
        popWpID = pop_sheet.findViewById(R.id.pop_wp_id);
        popWpName = pop_sheet.findViewById(R.id.pop_wp_name);
        label_qty_used = pop_sheet.findViewById(R.id.label_qty_used);
        layoutInstalledQty = pop_sheet.findViewById(R.id.layout_installed_qty);
        popupProgressBar = pop_sheet.findViewById(R.id.poup_progressbar);
        layoutPercentageLabel = pop_sheet.findViewById(R.id.layout_percentage_label);
        layoutQuantityLabel = pop_sheet.findViewById(R.id.layout_quantity_label);
        percentage_edit = pop_sheet.findViewById(R.id.percentage_edit);
        simpleSeekbar = pop_sheet.findViewById(R.id.simpleSeekBar1); // initiate the Seekbar
        layoutAccEndDate = pop_sheet.findViewById(R.id.layout_acctual_end_date);
        wpAcctualEndDate = pop_sheet.findViewById(R.id.ws_acc_end_date);
        wpAcctualEndDate.setOnClickListener(this);

        // Mirrors a typed percentage into simpleSeekbar. The text is rounded, so "42.6" becomes
        // 43. The seek bar listener then writes its integer value back into this field.
        percentage_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String percentageValue = percentage_edit.getText().toString().trim();
                // Empty text and a lone "." are skipped and leave errorFlag as it was.
                if (!percentageValue.equalsIgnoreCase("") && !percentageValue.equals(".")) {
                    int progressValue = Math.round(Float.parseFloat(percentageValue));
                    // Values up to 100 are accepted and the text turns black. Anything above turns
                    // red and sets errorFlag, which blocks Update.
                    if (progressValue <= 100) {
                        percentage_edit.setTextColor(Color.parseColor("#111111"));
                        simpleSeekbar.setProgress(progressValue);
                        errorFlag = false;
                    }else {
                        percentage_edit.setTextColor(Color.parseColor("#FF0000"));
                        errorFlag = true;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });



        // Keeps the label and the edit text in step with the indicator seek bar and puts the
        // cursor after the digits.
        seekProgressBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                progressLabel.setText(seekParams.progress + "%");
                String progress = "" + seekParams.progress;
                percentage_edit.setText(progress);
                percentage_edit.setSelection(progress.length());
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });


        // Mirrors progress into the label and the edit text. Reaching 100 opens the
        // actual-end-date row, filled with the estimated end or else the current date-time. Below
        // 100 the row is hidden, and update_acctual_start_date then leaves the end date out.
        simpleSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressLabel.setText(progress + "%");
                String progressVal = "" + progress;
                percentage_edit.setText(progressVal);
                percentage_edit.setSelection(progressVal.length());
                if (progress == 100) {
                    layoutAccEndDate.setVisibility(View.VISIBLE);
                    if (workPackage.getEstimatedEndDate() != null) {
                        mUserSelectedEndDate = workPackage.getEstimatedEndDate();
                    } else {
                        mUserSelectedEndDate =UtilityFunctions.getCurrentDateTime();

                    }
                    String displyeDate = UtilityFunctions.getDisplayDateTimeFromServerFormat(mUserSelectedEndDate);
                    wpAcctualEndDate.setText(displyeDate);
                } else {
                    layoutAccEndDate.setVisibility(View.GONE);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Non-cancelable, full width and pinned to the bottom; it closes through Cancel or after a
        // successful refresh.
        mBottomSheetDialog1.setContentView(pop_sheet);
        mBottomSheetDialog1.setCancelable(false);
        mBottomSheetDialog1.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog1.getWindow().setGravity(Gravity.BOTTOM);

    }


    @Override
    public void onClick(View view) {
        // All clicks from the overview rows and the bottom-sheet buttons arrive here, dispatched
        // by view id.
        switch (view.getId()) {
            case R.id.btn_update_progress:
                // Packages with work steps use the all-work-step popup, after the saved percentage
                // is restored. Otherwise the single-package popup opens and the bottom-sheet
                // fields are filled in percentage mode.
                if (workPackage.getWorkstepsCount() > 0) {
                    workPackage.setPercentageDone(wp_percentage_done);
                    new PopupAllWsProgress(callingActivity, workPackage, null, "fragment").showPopupAllWsProgress();
                } else {
                    // Re-enabled because an earlier Update press disables it until the request
                    // ends.
                    btnUpdate.setEnabled(true);
                    new PopupWpProgressUpdate(callingActivity, workPackage, null, "fragment").showPopUp();

                    // Quantity views are hidden and the percentage views shown, so only a
                    // percentage is edited here.
                    popWpID.setText(workPackage.getName());
                    if (workPackage.getDescription() != null && !workPackage.getDescription().equalsIgnoreCase("")) {
                        popWpName.setText(workPackage.getDescription());
                    } else {
                        popWpName.setText(res.getText(R.string.no_description));
                    }

                    popupProgressBar.setVisibility(View.GONE);
                    layoutInstalledQty.setVisibility(View.GONE);
                    label_qty_used.setVisibility(View.GONE);
                    simpleSeekbar.setVisibility(View.VISIBLE);
                    layoutQuantityLabel.setVisibility(View.GONE);
                    layoutPercentageLabel.setVisibility(View.VISIBLE);

                    // Setting the truncated percentage fires the seek bar listener, which fills
                    // the edit text and, at 100, reveals the end-date row.
                    simpleSeekbar.setProgress((int) workPackage.getPercentageDone());
                    progressLabel.setText(UtilityFunctions.getRoundedToZeroDec(workPackage.getPercentageDone()) + "%");
                    percentage_edit.setText(""+UtilityFunctions.getRoundedToZeroDec(workPackage.getPercentageDone()));

                    if (workPackage.getEstimatedStartDate() != null) {
                        wpAcctualStartDate.setText(UtilityFunctions.getDisplayDateTimeFromServerFormat(workPackage.getEstimatedStartDate()));
                    } else {
                        wpAcctualStartDate.setText(res.getString(R.string.choose_date));
                    }

                    // The end date shows the estimated end if there is one, otherwise a date
                    // chosen earlier.
                    if (workPackage.getEstimatedEndDate() != null) {
                        wpAcctualEndDate.setText(UtilityFunctions.getDisplayDateTimeFromServerFormat(workPackage.getEstimatedEndDate()));
                    } else if (!mUserSelectedEndDate.equalsIgnoreCase("")) {
                        String displyeDate = UtilityFunctions.getDisplayDateTimeFromServerFormat(mUserSelectedEndDate);
                        wpAcctualEndDate.setText(displyeDate);
                    }
                    popDueDate.setText(UtilityFunctions.getDisplayDateTimeFromServerFormat(workPackage.getPlannedEndDate()));
                }

                break;
            case R.id.cancel:
                mBottomSheetDialog1.dismiss();
                break;
            case R.id.ws_acc_start_date:
                newOpenDateTimePicker("start_date");
                break;
            case R.id.ws_acc_end_date:
                newOpenDateTimePicker("end_date");
                break;
            case R.id.update:
                // Update is refused while the start date still shows the choose-date placeholder,
                // or while errorFlag is set. Otherwise the button is disabled against double
                // sends, and the label's number is sent: "75%" becomes "75".
                String choose_date = res.getString(R.string.choose_date);
                if (wpAcctualStartDate.getText().toString().equalsIgnoreCase(choose_date)) {
                    UtilityFunctions.showErrorSnackBar(callingActivity, mBottomSheetDialog1.getWindow().getDecorView(), res.getString(R.string.update_error_msg));
                }else if(errorFlag){
                    UtilityFunctions.showErrorSnackBar(callingActivity, mBottomSheetDialog1.getWindow().getDecorView(), res.getString(R.string.error_input));
                }else {
                    btnUpdate.setEnabled(false);
                    update_acctual_start_date(mUserSelectedStartDate, progressLabel.getText().toString().replace("%",""));
                }
                break;
            case R.id.layout_issue_count:
                IssuesListActivity.startActivity((AppCompatActivity) getActivity(), workPackage);
                break;
            case R.id.layout_dependency:
                navigateDependency();
                break;
            case R.id.layout_assignee:
                // The assignee and comments screens need the project users, so these rows fetch
                // them first and navigate from the callback.
                getAllUser("assignee");
                break;

            case R.id.layout_comments:
                getAllUser("comment");
                break;
        }
    }

    /**
     * Shows the dialog, requests the users of the current project for the active role, and
     * replaces usersList on success. The page name then picks comments, assignees, or just a
     * refresh of the owner and assignee names. A null body or a failure only dismisses the dialog.
     */
    public void getAllUser(String page) {
        mDialog.show();
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // Filter on the users' role relation, limited to roles in the project with the current
        // project uid.
        String filterParam = "{relations:{roles:{filter:{relations:{project:{uid:" + AppConstants.projectId + "}}}}}}";
        Call<List<JsonObject>> call = apiInterface.getListOfUsersofProject(UserPreference.getInstance(callingActivity).getUserId(), AppConstants.activeRoleId,
                AppConstants.projectId, filterParam);
        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                mDialog.dismiss();
                if (response.body() != null) {
                    if (usersList == null) {
                        usersList = new ArrayList<UserInfo>();
                    } else {
                        usersList.clear();
                    }

                    for (JsonObject jsonObject : response.body()) {
                        // Each element wraps the user under "object", which Gson maps to UserInfo.
                        Gson gson = new Gson();
                        JsonElement jsonElement = jsonObject.get("object");
                        UserInfo userInfo = gson.fromJson(jsonElement, UserInfo.class);
                        usersList.add(userInfo);
                    }
                    if (page.equalsIgnoreCase("comment")) {
                        navigateWPComments();
                    } else if(page.equalsIgnoreCase("assignee")){
                        navigateAssignee();
                    }else{
                        owner.setText(getIssueOwner(usersList, workPackage.getCreatedBy()));
                        assigneesName.setText(getAssigneeName(mListAssignees));
                    }
                }
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                Log.e("retro fail", t.toString());
                mDialog.dismiss();
            }
        });
    }

    /**
     * Only RESULT_OK results are used. The assignee screen returns new routings in the "BUNDLE"
     * extra under "routing"; the comments screen returns the new count as a string.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_ASSIGNEE) {
                if (returnIntent != null) {
                    // The names are rebuilt from the new routings, but the count label only
                    // changes when at least one assignee remains.
                    if (returnIntent.hasExtra("refresh_routings")) {

                        Bundle routingBundle = returnIntent.getBundleExtra("BUNDLE");
                        if (routingBundle != null) {
                            routings = (ArrayList<AssigneeRoutingObjects>) routingBundle.getSerializable("routing");
                            mListAssignees = getAssigneeList(routings);
                            assigneesName.setText(getAssigneeName(mListAssignees));
                            if (mListAssignees != null && mListAssignees.size() > 0) {
                                assigneeLebelCount.setText(res.getText(R.string.btn_assignees) + " ( " + UtilityFunctions.getCountTwoDigit(mListAssignees.size()) + " )");
                            }
                        }
                    }
                }
            }

            if (requestCode == REQUEST_CODE_COMMENTS) {
                if (returnIntent != null) {
                    if (returnIntent.hasExtra("count")) {
                        // The count arrives as a string extra and is parsed to an int.
                        workPackage.setCommentsCount(Integer.parseInt(returnIntent.getStringExtra("count")));
                        if (workPackage.getCommentsCount() > 0) {
                            commentsLabelCount.setText(res.getText(R.string.comments) + " ( " + UtilityFunctions.getCountTwoDigit(workPackage.getCommentsCount()) + " )");
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, returnIntent);
    }

    /**
     * Passes the loaded users so the comments screen can show names; the result comes back under
     * REQUEST_CODE_COMMENTS.
     */
    public void navigateWPComments() {
        WorkpackageCommentsActivity.startActivityForResult((AppCompatActivity) getActivity(), "comments", workPackage, usersList, REQUEST_CODE_COMMENTS);
    }

    /**
     * The work package is passed as a Serializable extra, so WorkPackage must implement
     * Serializable or the cast throws.
     */
    public void navigateDependency() {
        Intent intent = new Intent(callingActivity, WPDependenciesActivity.class);
        intent.putExtra("workPackage", (Serializable) workPackage);
        startActivity(intent);
    }

    /**
     * Sends the self link, status uid, name, disabled flag, full routings and project users; the
     * result returns under REQUEST_CODE_ASSIGNEE with the updated routings.
     */
    public void navigateAssignee() {
        Intent intent = new Intent(callingActivity, AssignedActivity.class);
        intent.putExtra("self_link", workPackage.getSelf());
        intent.putExtra("status_uid", workPackage.getStatus());
        intent.putExtra("workpackage_name", workPackage.getName());
        intent.putExtra("is_enable", isDisableAssignee);
        Bundle testIntent = new Bundle();
        testIntent.putSerializable("routings", routings);
        testIntent.putSerializable("project_users", usersList);
        intent.putExtras(testIntent);
        startActivityForResult(intent, REQUEST_CODE_ASSIGNEE);
    }

    /**
     * Splits a hyphen-separated year-month-day string and returns the part at index, where 0 is
     * the year, 1 the month and 2 the day, as an int. Null or empty input gives 0.
     */
    public int getDayMonthYear(String value, int index) {
        int myVal = 0;
        String myDate = "0";
        if (value != null) {
            if (!value.equalsIgnoreCase("")) {
                myDate = value;

                String date[] = myDate.split("\\-");
                myVal = Integer.parseInt(date[index]);
                return myVal;
            }
        }
        return myVal;
    }
    /**
     * Fixed value passed as the due-date argument of every DateTimePicker opened here; it does not
     * follow the work package.
     */
    String dueDate = "2021-03-8";
    /**
     * Picks the picker's starting value. For the start date it uses the chosen date, else the
     * estimated start, which is also stored, else nothing; for the end date it uses the chosen
     * end. The callback shows the display text and keeps the third value as the server-format
     * date.
     */
    public void newOpenDateTimePicker(String dateType) {
        String startDateTime="";
        if (dateType.equalsIgnoreCase("start_date")){
            if (!mUserSelectedStartDate.equalsIgnoreCase("")){
                startDateTime=mUserSelectedStartDate;
            }else if (workPackage.getEstimatedStartDate() != null) {
                mUserSelectedStartDate = workPackage.getEstimatedStartDate();
                startDateTime=mUserSelectedStartDate;
            }
        }else{
            startDateTime=mUserSelectedEndDate;
        }

        // The created picker is shown at once; its result arrives through the listener below.
        new DateTimePicker(callingActivity, dateType, startDateTime, dueDate, null, new DateTimeListener() {
            @Override
            public void onDateTimeSelect(String date, String serverDate, String startDate) {
                if (dateType.equalsIgnoreCase("start_date")) {
                    wpAcctualStartDate.setText(date);
                    mUserSelectedStartDate = startDate;
                } else {
                    wpAcctualEndDate.setText(date);
                    mUserSelectedEndDate = startDate;
                }
            }
        }).showCalender();
    }

    /**
     * Opens a plain date picker that starts at the estimated start date or else today. Future days
     * are blocked. The result is written zero-padded into the start field, so month index 2
     * becomes "03".
     */
    public void openDatePicker() {
        final Calendar c = Calendar.getInstance();
        if (workPackage.getEstimatedStartDate() != null) {
            String display_date = "-";
            display_date = UtilityFunctions.convertDateAsAppStandard(workPackage.getEstimatedStartDate());
            // The converted date is split by getDayMonthYear; one is subtracted from the month
            // because the picker counts months from 0.
            mMonth = getDayMonthYear(display_date, 1) - 1;
            mYear = getDayMonthYear(display_date, 0);
            mDay = getDayMonthYear(display_date, 2);
        } else {
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
        }

        DatePickerDialog dialog = new DatePickerDialog(callingActivity, 5, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Display Selected date in textbox
                month = month + 1;

                String date = "" + year + "-" + String.format("%02d", month) + "-" + String.format("%02d", day);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                wpAcctualStartDate.setText(date);
            }
        }, mYear, mMonth, mDay);
        // Max date is now plus one second, so no later day can be picked.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis() + 1000);

        dialog.show();
    }

    /**
     * Sends the actual start date and the integer percentage, plus the actual end date when the
     * end-date row is visible, that is at 100. A reply with "object" triggers a refresh that
     * closes the sheet and dialog. An error reply shows its description, which may be empty, and
     * re-enables Update. A failure shows a toast.
     */
    private void update_acctual_start_date(String selectedStartDate, String progress_value) {
        mDialog.show();
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        JsonObject paramObject = new JsonObject();
        paramObject.addProperty("estimated_start_date", selectedStartDate);
        // The label only ever holds whole numbers from the seek bars, so parseInt applies.
        paramObject.addProperty("percentage_done", Integer.parseInt(progress_value));

        if(layoutAccEndDate.getVisibility()==View.VISIBLE){
            paramObject.addProperty("estimated_end_date", mUserSelectedEndDate);
        }

        // Double quotes are removed from the stored self link before it is used as the request
        // path.
        Call<JsonObject> call = apiInterface.setProgressOfWorkStep(workPackage.getSelf().replaceAll("\"", ""), AppConstants.activeRoleId, paramObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The progress dialog stays open here because refreshDataWorkPackage dismisses it
                // when its own reply arrives.
                if (response.body() != null) {
                    if (response.body().get("object") != null) {
                        refreshDataWorkPackage(true);
                    }
                } else {
                    // UtilityFunctions.readError may return null; then the toast text stays empty.
                    ErrorReq errorReq = UtilityFunctions.readError(response.errorBody());
                    String errorText = "";
                    if (errorReq!=null){
                        if (errorReq.getErrorDesc()!=null){
                            errorText = errorReq.getErrorDesc();
                        }
                    }
                    Toast.makeText(callingActivity, errorText, Toast.LENGTH_SHORT).show();
                    btnUpdate.setEnabled(true);
                    mDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                mDialog.dismiss();
                Toast.makeText(callingActivity, "Actual date not updated", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Only selected fields are copied from the server copy into the existing workPackage, so other
     * fields keep their earlier values. Any response dismisses the bottom sheet and the progress
     * dialog. isToast shows the dialog while loading and a success snackbar afterwards. A failure
     * dismisses the progress dialog and reports a network error only when offline.
     */
    private void refreshDataWorkPackage(boolean isToast) {
        // The dialog may already be open from update_acctual_start_date, so it is only shown when
        // not showing.
        if (isToast) {
            if (!mDialog.isShowing()){
                mDialog.show();
            }

        }
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // Fetches the package again by its self link, with quotes removed, for the active role.
        Call<JsonObject> call = apiInterface.getWorkPackageWithSelf(workPackage.getSelf().replaceAll("\"", ""), AppConstants.activeRoleId);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                int responseCode = response.code();
                if (response.body() != null) {
                    JsonObject jsonObject = response.body();
                    Gson gson = new Gson();
                    JsonElement jsonElement = jsonObject.get("object");
                    WorkPackage wp = gson.fromJson(jsonElement, WorkPackage.class);
                    // The issue count comes from the top-level relations.issues.count, not from
                    // the "object" member.
                    workPackage.setIssueCount(jsonObject.getAsJsonObject("relations").getAsJsonObject("issues").get("count").getAsInt());
                    workPackage.setPercentageDone(wp.getPercentageDone());
                    workPackage.setStatusName(wp.getStatusName());
                    workPackage.setStatus(wp.getStatus());
                    // Keeps the saved percentage in step, so the next all-work-step popup starts
                    // from the server value.
                    wp_percentage_done = wp.getPercentageDone();
                    workPackage.setEstimatedStartDate(wp.getEstimatedStartDate());
                    workPackage.setEstimatedEndDate(wp.getEstimatedEndDate());

                    // Re-rendering also resets the checkbox and button states from the refreshed
                    // status name.
                    updateView(workPackage);
                }
                mBottomSheetDialog1.dismiss();
                if (mDialog.isShowing()){
                    mDialog.dismiss();
                }

                // getView is the snackbar's anchor.
                if (isToast) {
                    UtilityFunctions.showSuccessSnackBar(callingActivity, getView(), res.getString(R.string.prompt_progress_update));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                if (!UtilityFunctions.isNetworkAvailable(getActivity())) {
                    UtilityFunctions.showNetworkErrorSnackBar(getActivity(), getView());
                }
            }
        });
    }

    /**
     * Parses the metadata JSON on each call. It finds the classification_tree child with id
     * WorkPackage, reads its property_set name, and looks up that set's purpose options in
     * property_sets. It returns the name of the option whose uid matches case-insensitively, or ""
     * when nothing matches or there is no metadata.
     */
    public String getPurpose(String uid) {
        String purpose = "";
        if (AppConstants.workpackageMeta != null) {
            String metaData = AppConstants.workpackageMeta;
            Gson gson = new Gson();

            JsonObject jsonObject = gson.fromJson(metaData, JsonElement.class).getAsJsonObject();
            // Assumes the metadata has a classification_tree object; only its children array is
            // checked.
            JsonObject classTree = (JsonObject) jsonObject.get("classification_tree");
            if (classTree.has("children")) {
                if (classTree.get("children").getAsJsonArray().size() <= 0) {
                    return purpose;
                }

                for (JsonElement inner_obj : classTree.get("children").getAsJsonArray()) {
                    JsonObject jsObj = (JsonObject) inner_obj;
                    if (jsObj.get("id").getAsString().equals("WorkPackage")) {
                        String propertySet = jsObj.get("property_set").getAsString();

                        JsonObject property_sets = jsonObject.getAsJsonObject("property_sets");
                        if (property_sets.has(propertySet)) {
                            if (property_sets.getAsJsonObject(propertySet).has("purpose")) {
                                JsonArray priorityArray = property_sets.getAsJsonObject(propertySet).getAsJsonObject("purpose").getAsJsonArray("options");
                                for (JsonElement jsonElement : priorityArray) {
                                    // Options are read into WorkPackageStatus only for its uid and
                                    // name fields.
                                    WorkPackageStatus workPackageStatus = gson.fromJson(jsonElement.getAsJsonObject(), WorkPackageStatus.class);
                                    if (workPackageStatus.getUid().equalsIgnoreCase(uid)) {
                                        purpose = workPackageStatus.getName();
                                        return purpose;
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }
        return purpose;
    }

    /**
     * Walks the same metadata path as getPurpose but collects every status option of the
     * WorkPackage property set. Each child with id WorkPackage adds its options, and an empty list
     * is returned when there is no metadata or there are no children.
     */
    public ArrayList<WorkPackageStatus> populateWorkpackageStatus() {
        ArrayList<WorkPackageStatus> mListStatus = new ArrayList<>();
        //If work-package meta info not there,
        if (AppConstants.workpackageMeta == null) {
            // An empty list makes every status lookup in this class find nothing.
            return mListStatus;
        }

        String metaData = AppConstants.workpackageMeta;
        Gson gson = new Gson();
        JsonObject jsonObject = gson.fromJson(metaData, JsonElement.class).getAsJsonObject();
        JsonObject classTree = (JsonObject) jsonObject.get("classification_tree");
        if (classTree.has("children")) {
            if (classTree.get("children").getAsJsonArray().size() <= 0) {
                return mListStatus;
            }

            for (JsonElement inner_obj : classTree.get("children").getAsJsonArray()) {
                JsonObject jsObj = (JsonObject) inner_obj;
                if (jsObj.get("id").getAsString().equals("WorkPackage")) {
                    String propertySet = jsObj.get("property_set").getAsString();

                    JsonObject property_sets = jsonObject.getAsJsonObject("property_sets");
                    if (property_sets.has(propertySet)) {
                        if (property_sets.getAsJsonObject(propertySet).has("status")) {
                            JsonArray priorityArray = property_sets.getAsJsonObject(propertySet).getAsJsonObject("status").getAsJsonArray("options");
                            for (JsonElement jsonElement : priorityArray) {
                                WorkPackageStatus workPackageStatus = gson.fromJson(jsonElement.getAsJsonObject(), WorkPackageStatus.class);
                                mListStatus.add(workPackageStatus);
                            }
                        }
                    }

                }
            }
        }
        return mListStatus;
    }

    // Api call for updating work-package status
    private void update_workpackage_status(final String status_uid, final String status_id, String self, String progress_value, String status_name) {
        // The request body carries only the new status uid; the server URL comes from the self
        // link with quotes removed.
        mDialog.show();
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        JsonObject paramObject = new JsonObject();
        paramObject.addProperty("status", status_uid);
        Call<JsonObject> call = apiInterface.updateWorkpackageStatus(UserPreference.getInstance(getActivity()).getUserId(), AppConstants.activeRoleId,
                self.replaceAll("\"", ""), paramObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Only HTTP 200 counts as success; every other code goes to the error branch,
                // which restores the checkboxes.
                int responseStatus = response.code();
                if (responseStatus == 200) {
                    // On hold: the model and label take the new status, closing and progress are
                    // blocked, and the assignee screen is marked disabled.
                    if (status_id.equalsIgnoreCase("On-Hold")) {
                        workPackage.setStatusName(status_name);
                        workPackage.setStatus(status_uid);
                        status.setText(workPackage.getStatusName());
                        isDisableAssignee = true;
                        chkboxClosed.setEnabled(false);
                        btnUpdateProgress.setVisibility(View.INVISIBLE);
                    }
                    // Back to Assigned or Completed: progress and on-hold are enabled again and
                    // the assignee screen is no longer disabled. Closing is allowed only at 100
                    // percent.
                    if (status_id.equalsIgnoreCase("Assigned") || status_id.equalsIgnoreCase("Completed")) {
                        workPackage.setStatusName(status_name);
                        workPackage.setStatus(status_uid);
                        btnUpdateProgress.setVisibility(View.VISIBLE);
                        isDisableAssignee = false;

                        status.setText(workPackage.getStatusName());
                        chkboxOnHold.setEnabled(true);
                        if (workPackage.getPercentageDone() == 100.0f) {
                            chkboxClosed.setEnabled(true);
                        } else {
                            chkboxClosed.setEnabled(false);
                        }
                    }

                    // Closed: the model and label take the new status, and on-hold and progress
                    // are blocked.
                    if (status_id.equalsIgnoreCase("Closed")) {
                        workPackage.setStatusName(status_name);
                        workPackage.setStatus(status_uid);
                        status.setText(workPackage.getStatusName());
                        chkboxOnHold.setEnabled(false);
                        btnUpdateProgress.setVisibility(View.INVISIBLE);
                        isDisableAssignee = true;
                    }
                    mDialog.dismiss();
                    // Keeps the global status uid that updateView also writes in step with the
                    // request just sent.
                    AppConstants.worpackagestatus = status_uid;
                } else {
                    mDialog.dismiss();
                    // The checkboxes are reset from the package's unchanged status name, which
                    // undoes the user's toggle.
                    chkboxOnHold.setChecked(isCurrentStatus("On-Hold"));
                    chkboxClosed.setChecked(isCurrentStatus("Closed"));
                    Gson gson = new Gson();
                    // The error body stream is converted to text and parsed; a null parse falls
                    // back to the generic message.
                    ErrorReq errorReq = gson.fromJson(UtilityFunctions.convert(response.errorBody().byteStream()), ErrorReq.class);
                    UtilityFunctions.showErrorSnackBar(callingActivity, getView(), errorReq != null ? errorReq.getErrorDesc() : res.getString(R.string.error_message_generic));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A failed call also undoes the toggle; the message names the network only when
                // the device is offline.
                mDialog.dismiss();
                chkboxOnHold.setChecked(isCurrentStatus("On-Hold"));
                chkboxClosed.setChecked(isCurrentStatus("Closed"));
                if (!UtilityFunctions.isNetworkAvailable(getActivity())) {
                    UtilityFunctions.showNetworkErrorSnackBar(getActivity(), getView());
                } else {
                    UtilityFunctions.showErrorSnackBar(callingActivity, getView(), res.getString(R.string.error_message_generic));
                }
            }
        });
    }

    /**
     * True when some option with this id has a name equal to the package's statusName, compared
     * case-insensitively.
     */
    private boolean isCurrentStatus(String id) {
        for (WorkPackageStatus wpStatus : mListStatus) {
            if (wpStatus.getId().equalsIgnoreCase(id) && wpStatus.getName().equalsIgnoreCase(workPackage.getStatusName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a routing marked as assignee has the user's uid, compared case-insensitively. A
     * null or empty list, or a null flag, never matches.
     */
    public boolean currentUserIsAssignee(ArrayList<AssigneeRoutingObjects> assignees, String userId) {
        boolean flag = false;

        if (assignees != null && assignees.size() > 0) {
            for (AssigneeRoutingObjects assignee : assignees) {
                if (assignee.getAssignee() != null) {
                    if (assignee.getAssignee()) {
                        if (assignee.getRecipient_uid().equalsIgnoreCase(userId)) {
                            flag = true;
                            break;
                        }
                    }
                }
            }
        }

        return flag;
    }

    /**
     * Same search as currentUserIsAssignee but on the reviewer flag; updateView calls it with the
     * full routings, not the assignee subset.
     */
    public boolean currentUserIsProgressApprover(ArrayList<AssigneeRoutingObjects> approvers, String userId) {
        boolean approverFlag = false;
        if (approvers != null && approvers.size() > 0) {
            for (AssigneeRoutingObjects approver : approvers) {
                if (approver.getReviewer() != null) {
                    if (approver.getReviewer()) {
                        if (approver.getRecipient_uid().equalsIgnoreCase(userId)) {
                            approverFlag = true;
                            break;
                        }
                    }
                }
            }
        }

        return approverFlag;
    }
}
