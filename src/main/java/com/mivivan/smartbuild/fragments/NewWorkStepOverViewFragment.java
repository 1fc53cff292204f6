/*
 * Shows one work step's details on a card and lets the user start it or report progress through a
 * bottom-sheet dialog whose values are sent to the server. onAttach builds the dialog and wires
 * its listeners first. onCreateView then parses the shared work-package metadata for the status
 * options and the "Quantity" uid, and only then does bindDataToView fill both the card and the
 * dialog. Progress is entered either as an installed quantity or as a percentage, and the
 * seekbars, percentage field and progress label keep one another in step through their listeners.
 * The chosen dates live in mUserSelectedStartDate and mUserSelectedEndDate, errorFlag blocks
 * submission, and update_progress reads the label text as the percentage to send.
 */
package com.mivivan.smartbuild.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.interaction.DateTimeListener;
import com.mivivan.smartbuild.model.ErrorReq;
import com.mivivan.smartbuild.model.WorkPackage;
import com.mivivan.smartbuild.model.WorkPackageStatus;
import com.mivivan.smartbuild.model.WorkStep;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.DateTimePicker;
import com.mivivan.smartbuild.util.UtilityFunctions;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for the card buttons and for the dialog's buttons and date fields;
 * onClick tells them apart by view id.
 */
public class NewWorkStepOverViewFragment extends Fragment implements View.OnClickListener {
    public static final String DATE_RANGE_FORMAT_PATTERN = "yyyy-MM-dd";
    View rootView;
    /**
     * Owning package; its status feeds the remaining-days calculation, and its predecessor and
     * successor counts decide whether a milestone request follows a progress change.
     */
    WorkPackage workPackage;
    TextView wsID;
    TextView wsName;
    TextView btnUpdateProgress;
    ProgressBar progressBar;
    TextView percentageProgress;
    TextView plannedStartDate;
    TextView plannedEnDate;
    TextView acctualStartDate;
    TextView acctualEndDate;
    TextView duration;
    TextView weightage;
    CardView startBlock;
    TextView calendarName;
    CardView updateProgressBlock;
    /**
     * Uid of the "Quantity" option found by getQuantityId; it stays empty when the metadata is
     * absent or has no such option. A step whose update-progress-by value equals it, ignoring
     * case, is updated by quantity instead of by percentage.
     */
    String uidQuantity = "";
    /**
     * Screen height in pixels, read in onAttach.
     */
    int height;
    Dialog mBottomSheetDialog1;
    /**
     * Derived from the screen height in onAttach: for a 1920-pixel screen popup_height is 960 and
     * pop_height is 960 + 320 = 1280.
     */
    int pop_height;
    int popup_height;

    DisplayMetrics displayMetrics;
    IndicatorSeekBar seekProgressBar;
    TextView btnCancel;
    TextView btnUpdate;
    SeekBar simpleSeekbar;
    EditText quantity;
    private int mMonth, mDay;
    private int mYear;
    EditText percentage_edit;
    TextView progressLabel;
    TextView mErrorStartDate;
    TextView mErrorEndDate;
    FrameLayout layoutAccEndDate;
    LinearLayout layoutInstalledQty;
    LinearLayout layoutQuantityLabel;
    RelativeLayout layoutPercentageLabel;
    TextView plannedQty;
    TextView remainingQty;
    ProgressBar popupProgressBar;
    TextView uom;
    TextView label_qty_used;
    TextView wpAcctualStartDate;
    TextView wpAcctualEndDate;
    TextView remaingLateBy;
    TextView lblRemainingLateBy;
    TextView popDueDate;
    TextView popWpID;
    TextView popWpName;
    /**
     * Step being shown; update_progress writes the server's values back into this same object, so
     * the card and later dialog sessions see them.
     */
    WorkStep workStep;
    TextView btnStartProgrss;
    /**
     * Status options read from the metadata; bindDataToView matches them against the global
     * work-package status to detect On-Hold and Closed.
     */
    ArrayList<WorkPackageStatus> mListStatus;
    /**
     * Non-cancelable spinner dialog shown while a progress or milestone request is in flight and
     * dismissed from the network callbacks.
     */
    Dialog mDialog = null;
    /**
     * Set in onAttach; used as the context for both dialogs, the date pickers and the snackbars.
     */
    private AppCompatActivity callingActivity;
    Resources res;
    /**
     * Set by the percentage field watcher when the typed value rounds above 100; the Update button
     * refuses to submit while it is true. Quantity input never touches it.
     */
    boolean errorFlag = false;
    /**
     * Start and end dates held for the request, either as the step's stored values or as the
     * picker's userDisplayFormatDate; an empty string means no value is held yet.
     */
    String mUserSelectedStartDate = "", mUserSelectedEndDate = "";
    ImageView icPlanitemType;
    TextView lblRemainingDays;
    TextView remainingDays;

    public NewWorkStepOverViewFragment() {
    }

    /**
     * Packs the package, the step and the sibling steps into the arguments Bundle as Serializable
     * values so they survive fragment recreation; onCreate unpacks them.
     */
    public static NewWorkStepOverViewFragment newInstance(WorkPackage package1, WorkStep workStep, ArrayList<WorkStep> workSteps) {
        NewWorkStepOverViewFragment fragment = new NewWorkStepOverViewFragment();
        Bundle args = new Bundle();
        args.putSerializable("workPackage", package1);
        args.putSerializable("workStep", workStep);
        args.putSerializable("workSteps", workSteps);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the arguments were set through newInstance, since getArguments is dereferenced
        // without a null check.
        if (getArguments().containsKey("workStep")) {
            workStep = (WorkStep) getArguments().get("workStep");
        }
        if (getArguments().containsKey("workPackage")) {
            workPackage = (WorkPackage) getArguments().get("workPackage");
        }
        // Depends on the package having been read just above: the sibling list is attached to
        // workPackage as its child steps, so these two reads cannot swap order.
        if (getArguments().containsKey("workSteps")) {
            workPackage.setChildWorkSteps((ArrayList) getArguments().get("workSteps"));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.fragment_new_work_step_overview, container, false);
        initViews(rootView);
        if (mListStatus == null) {
            mListStatus = new ArrayList<>();
        } else {
            mListStatus.clear();
        }
        // The status list and the quantity uid must be ready before bindDataToView, which uses the
        // first for the On-Hold and Closed checks and the second to choose quantity or percentage
        // mode.
        mListStatus = populateWorkpackageStatus();
        uidQuantity = getQuantityId(AppConstants.workpackageMeta);

        // The spinner dialog needs callingActivity, which onAttach sets before this runs; the
        // transparent window background lets only the layout's own content show.
        mDialog = new Dialog(callingActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_progress);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDialog.setCancelable(false);

        // Runs after the dialog views were bound in onAttach, because bindDataToView also
        // configures the dialog for quantity or percentage input.
        bindDataToView(workStep, workPackage);
        return rootView;
    }

    /**
     * Binds only the views of the fragment's own layout; the dialog's views come from a separate
     * inflated tree in onAttach, which is why the same label id can be looked up in both places.
     */
    private void initViews(View view) {
        wsID = view.findViewById(R.id.ws_id);
        wsName = view.findViewById(R.id.ws_name);
        btnUpdateProgress = view.findViewById(R.id.btn_update_progress);
        btnUpdateProgress.setOnClickListener(this);
        progressBar = view.findViewById(R.id.progressbar);
        percentageProgress = view.findViewById(R.id.percentage_progress);
        plannedStartDate = view.findViewById(R.id.planned_start_date);
        plannedEnDate = view.findViewById(R.id.planned_end_date);
        acctualStartDate = view.findViewById(R.id.acctual_start_date);
        acctualEndDate = view.findViewById(R.id.acctual_end_date);
        duration = view.findViewById(R.id.duration);
        weightage = view.findViewById(R.id.weightage);
        startBlock = view.findViewById(R.id.start_block);
        calendarName = view.findViewById(R.id.calendar);
        updateProgressBlock = view.findViewById(R.id.update_progress_block);
        btnStartProgrss = view.findViewById(R.id.btn_start_progrss);
        btnStartProgrss.setOnClickListener(this);
        lblRemainingDays = view.findViewById(R.id.lbl_remaining_late_by);
        remainingDays = view.findViewById(R.id.remaining_late_by);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate and onCreateView, so everything built here, including the
        // dialog and all its listeners, exists before any data is bound.
        callingActivity = (androidx.appcompat.app.AppCompatActivity) getActivity();
        res = context.getResources();
        displayMetrics = new DisplayMetrics();
        callingActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        height = displayMetrics.heightPixels;
        popup_height = height / 2;
        pop_height = popup_height + (height / 6);
        // The dialog is styled as a sheet and later laid out at full width and content height,
        // pinned to the bottom of the screen.
        mBottomSheetDialog1 = new Dialog(callingActivity,
                R.style.MaterialDialogSheet);
        View view1 = getLayoutInflater().inflate(R.layout.popup_progress_update, null);
        progressLabel = view1.findViewById(R.id.progress_label);
        seekProgressBar = view1.findViewById(R.id.simpleSeekBar);
        wpAcctualStartDate = view1.findViewById(R.id.ws_acc_start_date);
        popDueDate = view1.findViewById(R.id.wp_due_date);
        popupProgressBar = view1.findViewById(R.id.poup_progressbar);
        simpleSeekbar = view1.findViewById(R.id.simpleSeekBar1);
        layoutInstalledQty = view1.findViewById(R.id.layout_installed_qty);
        plannedQty = view1.findViewById(R.id.planned_qty);
        remainingQty = view1.findViewById(R.id.remaining_qty);
        quantity = view1.findViewById(R.id.quantity);
        uom = view1.findViewById(R.id.qty_uom);
        label_qty_used = view1.findViewById(R.id.label_qty_used);
        percentage_edit = view1.findViewById(R.id.percentage_edit);
        mErrorStartDate = view1.findViewById(R.id.error_start_date);
        mErrorEndDate = view1.findViewById(R.id.error_end_date);
        lblRemainingLateBy = view1.findViewById(R.id.lbl_remaining_late_by);
        remaingLateBy = view1.findViewById(R.id.remaing_late_by);
        btnUpdate = view1.findViewById(R.id.update);
        btnCancel = view1.findViewById(R.id.cancel);
        btnCancel.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
        wpAcctualStartDate.setOnClickListener(this);
        popWpID = view1.findViewById(R.id.pop_wp_id);
        popWpName = view1.findViewById(R.id.pop_wp_name);
        icPlanitemType = view1.findViewById(R.id.ic_planitem_type);
        layoutPercentageLabel = view1.findViewById(R.id.layout_percentage_label);
        layoutQuantityLabel = view1.findViewById(R.id.layout_quantity_label);
        layoutAccEndDate = view1.findViewById(R.id.layout_acctual_end_date);
        wpAcctualEndDate = view1.findViewById(R.id.ws_acc_end_date);
        wpAcctualEndDate.setOnClickListener(this);
        // The step icon is resolved by resource name at runtime and set on the dialog's header.
        int drawableResourceId = res.getIdentifier("@drawable/ic_workstep", null, context.getPackageName());
        Drawable drawable = context.getResources().getDrawable(drawableResourceId);
        icPlanitemType.setImageDrawable(drawable);

        // Typed text is parsed as a float and rounded, so "45.6" moves both seekbars to 46. Values
        // above 100 turn the field red and set errorFlag, which blocks the Update button. Empty
        // text changes nothing, so errorFlag keeps its last value. Text that is not a number, such
        // as a lone ".", is ignored in the same way.
        percentage_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String pValue = percentage_edit.getText().toString().trim();
                if (!pValue.equalsIgnoreCase("")) {
                    int val;
                    try {
                        val = Math.round(Float.parseFloat(pValue));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    if (val <= 100) {
                        seekProgressBar.setProgress(val);
                        simpleSeekbar.setProgress(val);
                        percentage_edit.setTextColor(Color.parseColor("#111111"));
                        errorFlag = false;
                    } else {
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

        // Recomputes the quantity-mode labels on every edit. Text with more than two decimals, or
        // text that does not parse, turns red and leaves the labels as they were. A value above
        // the planned quantity sets both labels to "-", which update_progress later rejects.
        // Otherwise, with 200 planned and 150 typed, remaining is 50 and the percentage is 75, so
        // the bar moves to 75 and the label reads "75%". Empty text also sets both labels to "-".
        quantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String qty = quantity.getText().toString().trim();
                if (!qty.equalsIgnoreCase("")) {
                    if (invalidDecimal(qty) || notNumber(qty)) {

                        quantity.setTextColor(Color.parseColor("#FF0000"));
                    } else {
                        // The planned quantity must be numeric text, because getStringFloat throws
                        // on anything Float.parseFloat cannot read.
                        if (getStringFloat(workStep.getPlannedQuantity()) < getStringFloat(qty)) {
                            progressLabel.setText("-");
                            remainingQty.setText("-");
                            quantity.setTextColor(Color.parseColor("#FF0000"));
                        } else {
                            quantity.setTextColor(Color.parseColor("#111111"));
                            float remaining = (Float.parseFloat(workStep.getPlannedQuantity())) - (getStringFloat(qty));
                            remainingQty.setText(Html.fromHtml(UtilityFunctions.getColoredString(UtilityFunctions.getRoundedToZeroDec(remaining), "#111111") + " " + workStep.getPlannedQuantityUomName()));
                            float updatePercentage = ((getStringFloat(qty) / getStringFloat(workStep.getPlannedQuantity())) * 100);
                            // The cast truncates, so the bar and the 100 check use the whole part:
                            // 2.99 of 3 planned gives 99.67, the bar stops at 99 and the end-date
                            // row stays hidden.
                            popupProgressBar.setProgress((int) updatePercentage);
                            if ((int) updatePercentage == 100) {
                                layoutAccEndDate.setVisibility(View.VISIBLE);

                                // Reaching 100 percent opens the end-date row and prefills it with
                                // the stored estimated end, or the current date and time when
                                // there is none, so the request can carry an end date.
                                if (workStep.getEstimatedEndDate() != null)
                                    mUserSelectedEndDate = workStep.getEstimatedEndDate();
                                else
                                    mUserSelectedEndDate = UtilityFunctions.getCurrentDateTime();

                                String acctualEndDate = UtilityFunctions.getDisplayDateTimeFromServerFormat(mUserSelectedEndDate);
                                wpAcctualEndDate.setText(acctualEndDate);
                            } else
                                layoutAccEndDate.setVisibility(View.GONE);

                            // This label text is what update_progress later parses and sends as
                            // percentage_done in quantity mode.
                            progressLabel.setText(UtilityFunctions.getRoundedToZeroDec(updatePercentage) + "%");
                        }
                    }
                } else {
                    progressLabel.setText("-");
                    remainingQty.setText("-");
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Drives the percentage side. Each change writes the value into the label, which
        // update_progress later sends, and into the edit field with the cursor placed after the
        // last digit. Writing the field fires its watcher, which sets both seekbars to the same
        // value. At exactly 100 the end-date row is shown and prefilled just as in the quantity
        // watcher; any other value hides it, and update_progress then omits the end date.
        simpleSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressLabel.setText(progress + "%");
                percentage_edit.setText(progress + "");
                percentage_edit.setSelection((progress + "").length());
                if (progress == 100) {
                    layoutAccEndDate.setVisibility(View.VISIBLE);

                    if (workStep.getEstimatedEndDate() != null)
                        mUserSelectedEndDate = workStep.getEstimatedEndDate();
                    else
                        mUserSelectedEndDate = UtilityFunctions.getCurrentDateTime();

                    String acctualEndDate = UtilityFunctions.getDisplayDateTimeFromServerFormat(mUserSelectedEndDate);
                    wpAcctualEndDate.setText(acctualEndDate);
                } else
                    layoutAccEndDate.setVisibility(View.GONE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Mirrors this seekbar into the label and the edit field, but does not toggle the end-date
        // row. bindDataToView hides this bar in both input modes, yet the text watcher still keeps
        // its value in step.
        seekProgressBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                progressLabel.setText(seekParams.progress + "%");
                percentage_edit.setText(seekParams.progress + "");
                percentage_edit.setSelection((seekParams.progress + "").length());
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });

        mBottomSheetDialog1.setContentView(view1);

        // Not cancelable, so back presses and outside touches do not close the sheet; only Cancel
        // or a successful update dismisses it.
        mBottomSheetDialog1.setCancelable(false);

        mBottomSheetDialog1.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog1.getWindow().setGravity(Gravity.BOTTOM);


    }

    /**
     * True when more than two digits follow the first dot: "1.234" gives 3 and fails, while "1.23"
     * passes.
     */
    public boolean invalidDecimal(String number) {
        return decLength(number) > 2;
    }

    /**
     * Uses Float.parseFloat as the test, so forms such as "1e3" or "NaN" count as numbers.
     */
    private boolean notNumber(String number) {
        try {
            Float.parseFloat(number);
            return false;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * Counts the characters in the piece right after the first dot. "12." splits to a single piece
     * because String.split drops trailing empty strings, giving 0; "1.2.3" gives 1, which leaves
     * the extra dot for notNumber to reject.
     */
    public int decLength(String number) {

        if (number.contains(".")) {
            String wholeNum[] = number.split("\\.");
            if (wholeNum.length > 1)
                return wholeNum[1].length();
        }
        return 0;
    }

    /**
     * Fills the card from the step and sets the dialog into quantity or percentage mode. It runs
     * when the view is created and again after each successful update, so each branch rewrites its
     * target views rather than relying on earlier text.
     */
    private void bindDataToView(WorkStep workStep, WorkPackage workPackage) {
        wsID.setText(workStep.getName());

        if (workStep.getDescription() != null && !workStep.getDescription().equalsIgnoreCase(""))
            wsName.setText(workStep.getDescription());
        else
            wsName.setText(res.getString(R.string.no_description));

        // The label uses the rounded value while the bar takes the truncated int.
        percentageProgress.setText(UtilityFunctions.getRoundedToZeroDec(workStep.getPercentageDone()) + " %");
        progressBar.setProgress((int) (workStep.getPercentageDone()));

        if (workStep.getPlannedStartDate() != null)
            plannedStartDate.setText(UtilityFunctions.getDisplayDateTimeFromServerFormat(workStep.getPlannedStartDate()));

        if (workStep.getPlannedEndDate() != null) {

            plannedEnDate.setText(UtilityFunctions.getDisplayDateTimeFromServerFormat(workStep.getPlannedEndDate()));

            String toDate = UtilityFunctions.getCurrentDate();
            // The remaining or late-by count comes back as text. Empty means there is nothing to
            // show; otherwise it must be an integer string, because it is passed through
            // Integer.parseInt.
            String remainingLateBy = UtilityFunctions.getDifferenceValue(workPackage.getStatus(), toDate, UtilityFunctions.convertDateAsAppStandard(workStep.getEstimatedEndDate()), UtilityFunctions.convertDateAsAppStandard(workStep.getPlannedEndDate()), AppConstants.workpackageMeta);

            if (!remainingLateBy.equalsIgnoreCase(""))
                UtilityFunctions.setRemainingDays(callingActivity, lblRemainingDays, remainingDays, Integer.parseInt(remainingLateBy));
            else
                remainingDays.setText("-");

        } else {
            plannedEnDate.setText("-");
            remainingDays.setText("-");
        }

        // An estimated start date marks the step as started, so the card shows the update block
        // instead of the Start button.
        if (workStep.getEstimatedStartDate() != null) {
            acctualStartDate.setText(UtilityFunctions.getDisplayDateTimeFromServerFormat(workStep.getEstimatedStartDate()));
            updateProgressBlock.setVisibility(View.VISIBLE);
            startBlock.setVisibility(View.GONE);
        } else {
            acctualStartDate.setText("-");
            updateProgressBlock.setVisibility(View.GONE);
            startBlock.setVisibility(View.VISIBLE);
        }

        if (workStep.getEstimatedEndDate() != null) {
            acctualEndDate.setText(UtilityFunctions.getDisplayDateTimeFromServerFormat(workStep.getEstimatedEndDate()));
        } else
            acctualEndDate.setText("-");

        duration.setText("-");
        // Duration is computed only when both a non-zero planned duration and the hours per day
        // are present; the hours value must be numeric text.
        if (workStep.getPlannedDuration() != 0f && workStep.getWorkHourPerDay() != null) {
            duration.setText(UtilityFunctions.getDurationValue(workStep.getPlannedDuration(), Float.parseFloat(workStep.getWorkHourPerDay()), callingActivity));
        }

        // The calendar name has no placeholder; when it is absent the view keeps whatever text the
        // layout gave it.
        if (workStep.getCalendarName() != null)
            calendarName.setText(workStep.getCalendarName());
        if (workStep.getWorkEfort() != null)
            weightage.setText(workStep.getWorkEfort() + " %");
        else
            weightage.setText("-");

        // Quantity mode shows the planned, installed and remaining amounts and hides the
        // percentage row. Writing the installed quantity into the field fires its watcher, which
        // recalculates the label, the bar and the remaining amount. Both quantities must parse as
        // floats: 200 planned and 150 installed show 50 remaining.
        if (workStep.getUpdateProgressByName() != null && workStep.getUpdateProgressByName().equalsIgnoreCase(uidQuantity)) {
            layoutInstalledQty.setVisibility(View.VISIBLE);
            label_qty_used.setVisibility(View.VISIBLE);
            popupProgressBar.setVisibility(View.VISIBLE);
            popupProgressBar.setProgress((int) workStep.getPercentageDone());
            layoutQuantityLabel.setVisibility(View.VISIBLE);
            layoutPercentageLabel.setVisibility(View.GONE);
            seekProgressBar.setVisibility(View.GONE);
            uom.setText(workStep.getPlannedQuantityUomName());
            plannedQty.setText(Html.fromHtml(UtilityFunctions.getColoredString(workStep.getPlannedQuantity(), "#111111") + " " + workStep.getPlannedQuantityUomName()));
            quantity.setText(workStep.getInstalledQuantity());
            float remaining = (Float.parseFloat(workStep.getPlannedQuantity())) - (Float.parseFloat(workStep.getInstalledQuantity()));
            remainingQty.setText(Html.fromHtml(UtilityFunctions.getColoredString(UtilityFunctions.getRoundedToZeroDec(remaining), "#111111") + " " + workStep.getPlannedQuantityUomName()));
        } else {
            // Percentage mode shows the plain seekbar and the percentage row and hides every
            // quantity view.
            layoutInstalledQty.setVisibility(View.GONE);
            popupProgressBar.setVisibility(View.GONE);
            seekProgressBar.setVisibility(View.GONE);
            simpleSeekbar.setVisibility(View.VISIBLE);
            layoutPercentageLabel.setVisibility(View.VISIBLE);
            layoutQuantityLabel.setVisibility(View.GONE);
            label_qty_used.setVisibility(View.GONE);
        }
        // Runs last so it can override the started or not-started choice above. When the global
        // package status uid matches the option whose id is On-Hold or Closed, the update button
        // becomes invisible while still taking its space, and the start block is hidden, so this
        // card offers no way to open the dialog.
        if (AppConstants.worpackagestatus != null) {
            for (WorkPackageStatus workPackageStatus : mListStatus) {
                if (workPackageStatus.getId().equalsIgnoreCase("On-Hold") && AppConstants.worpackagestatus.equalsIgnoreCase(workPackageStatus.getUid())) {
                    btnUpdateProgress.setVisibility(View.INVISIBLE);
                    updateProgressBlock.setVisibility(View.VISIBLE);
                    startBlock.setVisibility(View.GONE);
                }
                if (workPackageStatus.getId().equalsIgnoreCase("Closed") && AppConstants.worpackagestatus.equalsIgnoreCase(workPackageStatus.getUid())) {
                    btnUpdateProgress.setVisibility(View.INVISIBLE);
                    updateProgressBlock.setVisibility(View.VISIBLE);
                    startBlock.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Thin wrapper over Float.parseFloat; it throws NumberFormatException for non-numeric text and
     * NullPointerException for null.
     */
    public float getStringFloat(String number) {
        return Float.parseFloat(number);
    }

    /**
     * Walks the metadata JSON from classification_tree.children to the child whose id is
     * "WorkStep", takes its property_set name and looks that name up under property_sets. Within
     * that set's update_progress_by options, it returns the uid of the option whose id is
     * "Quantity", ignoring case; if several match, the last one wins. Null input, no children, no
     * WorkStep child, or no matching set, property or option gives an empty string.
     */
    public String getQuantityId(final String result) {
        String uid_quantity = "";
        if (result != null) {
            JsonObject pojo = new Gson().fromJson(result, JsonElement.class).getAsJsonObject();

            JsonObject classification_parent = (JsonObject) pojo.get("classification_tree");
            if (classification_parent.has("children")) {
                if (classification_parent.get("children").getAsJsonArray().size() > 0) {
                    for (JsonElement _children : classification_parent.get("children").getAsJsonArray()) {
                        JsonObject _children_values = (JsonObject) _children;
                        if (_children_values.get("id").getAsString().equals("WorkStep")) {
                            final String property_set = _children_values.get("property_set").getAsString();
                            JsonObject propertySets_object = pojo.getAsJsonObject("property_sets");
                            if (propertySets_object.has(property_set)) {
                                if (propertySets_object.getAsJsonObject(property_set).has("update_progress_by")) {
                                    for (JsonElement options_quantity : propertySets_object.getAsJsonObject(property_set).getAsJsonObject("update_progress_by").getAsJsonArray("options")) {
                                        JsonObject _object = options_quantity.getAsJsonObject();
                                        if (_object.get("id").getAsString().equalsIgnoreCase("Quantity")) {
                                            uid_quantity = _object.get("uid").getAsString();
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return uid_quantity;
    }


    /**
     * Follows the same walk as getQuantityId, but for the "WorkPackage" child and its "status"
     * property. Gson turns each option object into a WorkPackageStatus, in array order. There is
     * no null check on the metadata, so it must be loaded before the view is created.
     */
    private ArrayList<WorkPackageStatus> populateWorkpackageStatus() {
        ArrayList<WorkPackageStatus> mListStatus = new ArrayList<>();
        final String result = AppConstants.workpackageMeta;

        Gson gson = new Gson();
        JsonObject pojo = gson.fromJson(result, JsonElement.class).getAsJsonObject();
        JsonObject classification_parent = (JsonObject) pojo.get("classification_tree");
        if (classification_parent.has("children")) {
            if (classification_parent.get("children").getAsJsonArray().size() > 0) {
                for (JsonElement _children : classification_parent.get("children").getAsJsonArray()) {
                    JsonObject _children_values = (JsonObject) _children;
                    if (_children_values.get("id").getAsString().equals("WorkPackage")) {
                        final String property_set = _children_values.get("property_set").getAsString();
                        JsonObject propertySets_object = pojo.getAsJsonObject("property_sets");
                        if (propertySets_object.has(property_set)) {
                            if (propertySets_object.getAsJsonObject(property_set).has("status")) {
                                for (JsonElement options_status : propertySets_object.getAsJsonObject(property_set).getAsJsonObject("status").getAsJsonArray("options")) {
                                    WorkPackageStatus workPackage = gson.fromJson(options_status.getAsJsonObject(), WorkPackageStatus.class);
                                    mListStatus.add(workPackage);
                                }
                            }
                        }
                    }
                }
            }
        }
        return mListStatus;
    }

    /**
     * Splits a dash-separated date and returns one part as an int; for the yyyy-MM-dd pattern,
     * type 0 is the year, 1 the month and 2 the day. A type beyond the parts present throws
     * ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
     */
    public int getDayMonthYear(String input, int type) {
        String[] split = input.split("\\-");
        return Integer.parseInt(split[type]);
    }


    /**
     * The start picker opens on the current start and is capped at the current time. The end
     * picker has no upper bound, opens on the current end selection and takes the chosen start
     * date (or now) as its minimum. The text field shows returnParam, while mUserSelected* keeps
     * userDisplayFormatDate for comparisons and for the request.
     */
    public void newOpenDateTimePicker(String date_type) {
        String maxDate, defaultDate, minDate;
        if (date_type.equalsIgnoreCase("start_date")) {
            // Falls back to the step's stored start only when the user has not picked one yet, so
            // a picked start survives reopening the picker.
            if (mUserSelectedStartDate.equalsIgnoreCase(""))
                if (workStep.getEstimatedStartDate() != null)
                    mUserSelectedStartDate = workStep.getEstimatedStartDate();

            maxDate = UtilityFunctions.getCurrentDateTime();
            defaultDate = mUserSelectedStartDate;
            minDate = "";

        } else {
            defaultDate = mUserSelectedEndDate;
            // The end picker's minimum follows the held start, so the end cannot be picked before
            // it.
            if (!mUserSelectedStartDate.equalsIgnoreCase(""))
                minDate = mUserSelectedStartDate;
            else
                minDate = UtilityFunctions.getCurrentDateTime();
            maxDate = "";
        }
        // The callback captures date_type, which decides which field and which held date the
        // selection updates.
        DateTimePicker dateTimePicker = new DateTimePicker(callingActivity, date_type, defaultDate, maxDate, minDate, new DateTimeListener() {
            @Override
            public void onDateTimeSelect(String returnParam, String appParam, String userDisplayFormatDate) {
                if (date_type.equalsIgnoreCase("start_date")) {
                    wpAcctualStartDate.setText(returnParam);
                    mUserSelectedStartDate = userDisplayFormatDate;
                    // A start pick is checked against the end only while the end row is shown,
                    // because otherwise no end date is sent. A "greater" result from
                    // compareDateTime marks the start field, and the non-null empty message shows
                    // the error marker without text. A valid order clears both fields' errors,
                    // since fixing either date resolves the pair.
                    if (layoutAccEndDate.getVisibility() == View.VISIBLE) {
                        String compare = UtilityFunctions.compareDateTime(mUserSelectedStartDate, mUserSelectedEndDate);
                        if (compare.equalsIgnoreCase("greater")) {
                            mErrorStartDate.setVisibility(View.VISIBLE);
                            wpAcctualStartDate.setError("");
                        } else {
                            mErrorStartDate.setVisibility(View.GONE);
                            wpAcctualStartDate.setError(null);
                            mErrorEndDate.setVisibility(View.GONE);
                            wpAcctualEndDate.setError(null);
                        }
                    }
                } else {
                    wpAcctualEndDate.setText(returnParam);
                    mUserSelectedEndDate = userDisplayFormatDate;

                    // Every end pick is compared with the held start, and a "greater" result marks
                    // the end field.
                    String compare = UtilityFunctions.compareDateTime(mUserSelectedStartDate, mUserSelectedEndDate);
                    if (compare.equalsIgnoreCase("greater")) {
                        mErrorEndDate.setVisibility(View.VISIBLE);
                        wpAcctualEndDate.setError("");
                    } else {
                        mErrorEndDate.setVisibility(View.GONE);
                        wpAcctualEndDate.setError(null);
                        mErrorStartDate.setVisibility(View.GONE);
                        wpAcctualStartDate.setError(null);
                    }
                }

            }
        });
        dateTimePicker.showCalender();
    }

    @Override
    public void onClick(View view) {
        // Each case is keyed by a view id registered in initViews or onAttach.
        switch (view.getId()) {
            case R.id.btn_update_progress:
                // Opens the sheet and seeds the seekbars, label and dates from the step's stored
                // values.
                mBottomSheetDialog1.show();
                popWpID.setText(workStep.getName());
                if (workStep.getDescription() != null && !workStep.getDescription().equalsIgnoreCase(""))
                    popWpName.setText(workStep.getDescription());
                else
                    popWpName.setText(res.getString(R.string.no_description));
                // The plain seekbar takes the truncated int and, when that changes its value, its
                // listener rewrites the label; the label write that follows replaces that text
                // with the rounded percentage.
                seekProgressBar.setProgress(workStep.getPercentageDone());
                simpleSeekbar.setProgress((int) workStep.getPercentageDone());
                progressLabel.setText(UtilityFunctions.getRoundedToZeroDec(workStep.getPercentageDone()) + "%");
                // Start and end are reloaded from the step, so picks from a cancelled session do
                // not carry into the next request.
                if (workStep.getEstimatedEndDate() != null)
                    mUserSelectedEndDate = workStep.getEstimatedEndDate();
                else
                    mUserSelectedEndDate = "";

                if (workStep.getEstimatedStartDate() != null) {
                    wpAcctualStartDate.setText(UtilityFunctions.getDisplayDateTimeFromServerFormat(workStep.getEstimatedStartDate()));
                    mUserSelectedStartDate = workStep.getEstimatedStartDate();
                } else {
                    wpAcctualStartDate.setText(res.getString(R.string.choose_date));
                    mUserSelectedEndDate = "";
                }

                if (workStep.getEstimatedEndDate() != null) {
                    wpAcctualEndDate.setText(UtilityFunctions.getDisplayDateTimeFromServerFormat(workStep.getEstimatedEndDate()));
                } else {
                    if (mUserSelectedEndDate != "") {
                        String acctualEndDate = UtilityFunctions.getDisplayDateTimeFromServerFormat(mUserSelectedEndDate);
                        wpAcctualEndDate.setText(acctualEndDate);
                    }
                }
                // The due date and the remaining or late-by count are computed as on the card but
                // written to the dialog's own views.
                if (workStep.getPlannedEndDate() != null) {
                    popDueDate.setText(UtilityFunctions.getDisplayDateTimeFromServerFormat(workStep.getPlannedEndDate()));
                    String toDate = UtilityFunctions.getCurrentDate();
                    String remainingLateBy = UtilityFunctions.getDifferenceValue(workPackage.getStatus(), toDate, UtilityFunctions.convertDateAsAppStandard(workStep.getEstimatedEndDate()), UtilityFunctions.convertDateAsAppStandard(workStep.getPlannedEndDate()), AppConstants.workpackageMeta);
                    if (!remainingLateBy.equalsIgnoreCase(""))
                        UtilityFunctions.setRemainingDays(callingActivity, lblRemainingLateBy, remaingLateBy, Integer.parseInt(remainingLateBy));
                    else
                        remaingLateBy.setText("-");
                } else {
                    popDueDate.setText("-");
                    remaingLateBy.setText("-");
                }

                break;
            case R.id.btn_start_progrss:
                // Start resets the seekbars and the bar to 0 and, in quantity mode, sets the
                // quantity to "0", whose watcher then shows the whole planned amount as remaining.
                mBottomSheetDialog1.show();
                seekProgressBar.setProgress(0);
                simpleSeekbar.setProgress(0);
                popupProgressBar.setProgress(0);
                if (workStep.getUpdateProgressByName() != null && workStep.getUpdateProgressByName().equalsIgnoreCase(uidQuantity))
                    quantity.setText("0");
                popWpID.setText(workStep.getName());
                if (workStep.getDescription() != null && !workStep.getDescription().equalsIgnoreCase(""))
                    popWpName.setText(workStep.getDescription());
                else
                    popWpName.setText(res.getString(R.string.no_description));
                progressLabel.setText(UtilityFunctions.getRoundedToZeroDec(workStep.getPercentageDone()) + "%");
                // Writing the edit field fires its watcher, which moves both seekbars back to the
                // step's rounded percentage.
                percentage_edit.setText(UtilityFunctions.getRoundedToZeroDec(workStep.getPercentageDone()) + "");
                // Dates on this path are formatted with convertDateAsAppStandard rather than the
                // display format used for Update Progress.
                if (workStep.getEstimatedStartDate() != null)
                    wpAcctualStartDate.setText(UtilityFunctions.convertDateAsAppStandard(workStep.getEstimatedStartDate()));
                else
                    wpAcctualStartDate.setText(res.getString(R.string.choose_date));
                if (workStep.getPlannedEndDate() != null) {
                    popDueDate.setText(UtilityFunctions.convertDateAsAppStandard(workStep.getPlannedEndDate()));
                    String toDate = UtilityFunctions.getCurrentDate();
                    String remainingLateBy = UtilityFunctions.getDifferenceValue(workPackage.getStatus(), toDate, UtilityFunctions.convertDateAsAppStandard(workStep.getEstimatedEndDate()), UtilityFunctions.convertDateAsAppStandard(workStep.getPlannedEndDate()), AppConstants.workpackageMeta);
                    if (!remainingLateBy.equalsIgnoreCase(""))
                        UtilityFunctions.setRemainingDays(callingActivity, lblRemainingLateBy, remaingLateBy, Integer.parseInt(remainingLateBy));
                    else
                        remaingLateBy.setText("-");

                } else {
                    popDueDate.setText("-");
                    remaingLateBy.setText("-");
                }
                break;
            case R.id.cancel:
                mBottomSheetDialog1.dismiss();
                break;
            case R.id.update:
                // The checks run in order. A start field still showing the choose-date prompt is
                // refused first; after that, errorFlag, or a start later than the end while the
                // end row is shown, blocks submission. The percentage is taken from the label with
                // "%" stripped, so "75%" is passed on as "75".
                String dateString = res.getString(R.string.choose_date);
                if (wpAcctualStartDate.getText().toString().equalsIgnoreCase(dateString)) {
                    UtilityFunctions.showErrorSnackBar(callingActivity, mBottomSheetDialog1.getWindow().getDecorView(), res.getString(R.string.update_error_msg));
                } else if (!errorFlag && !(layoutAccEndDate.getVisibility() == View.VISIBLE && UtilityFunctions.compareDateTime(mUserSelectedStartDate, mUserSelectedEndDate).equalsIgnoreCase("greater")))
                    update_progress(mUserSelectedStartDate, progressLabel.getText().toString().replace("%", ""), view);
                else
                    UtilityFunctions.showErrorSnackBar(callingActivity, mBottomSheetDialog1.getWindow().getDecorView(), res.getString(R.string.error_input));
                break;

            // Both date fields open the shared picker; the string decides which bounds and which
            // held date apply.
            case R.id.ws_acc_start_date:
                newOpenDateTimePicker("start_date");
                break;

            case R.id.ws_acc_end_date:
                newOpenDateTimePicker("end_date");
                break;
        }
    }

    /**
     * Builds the progress body and sends it to the step's self link. In quantity mode the quantity
     * text is validated again here, because errorFlag tracks only the percentage field. The
     * spinner is shown only after validation passes, so the early returns leave it hidden.
     */
    private void update_progress(String startDate, String percentageValue, View view) {

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        JsonObject jsonObject = new JsonObject();
        if (workStep.getUpdateProgressByName() != null && workStep.getUpdateProgressByName().equalsIgnoreCase(uidQuantity)) {
            if (quantity.getText().toString().equalsIgnoreCase("-") || progressLabel.getText().toString().trim().equalsIgnoreCase("-")) {
                UtilityFunctions.showErrorSnackBar(callingActivity, mBottomSheetDialog1.getWindow().getDecorView(), res.getString(R.string.error_input));
                return;
            } else {
                if (invalidDecimal(quantity.getText().toString().trim()) || notNumber(quantity.getText().toString().trim())) {
                    UtilityFunctions.showErrorSnackBar(callingActivity, mBottomSheetDialog1.getWindow().getDecorView(), res.getString(R.string.error_input));
                    return;
                } else {
                    mDialog.show();
                    jsonObject.addProperty("installed_quantity", getStringFloat(quantity.getText().toString().trim()));
                    // Both values go as floats: the quantity as typed, and the percentage parsed
                    // from the label.
                    jsonObject.addProperty("percentage_done", getStringFloat(progressLabel.getText().toString().trim().replace("%", "")));
                }
            }
        } else {
            mDialog.show();
            // Percentage mode sends an int, so the label must hold whole-number text for
            // Integer.parseInt.
            jsonObject.addProperty("percentage_done", Integer.parseInt(percentageValue));
        }

        // The start is always sent; the end is sent only while the end row is shown, which happens
        // when progress reaches 100.
        jsonObject.addProperty("estimated_start_date", startDate);
        if (layoutAccEndDate.getVisibility() == View.VISIBLE)
            jsonObject.addProperty("estimated_end_date", mUserSelectedEndDate);


        // The self link has its double quotes stripped before use, and the active role id comes
        // from AppConstants.
        Call<JsonObject> call = apiInterface.setProgressOfWorkStep(workStep.getSelfLink().replaceAll("\"", ""), AppConstants.activeRoleId, jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A reply with a body copies the server's start, end, percentage and, in quantity
                // mode, installed quantity into the held step, then rebinds the card so it matches
                // the server.
                if (response.body() != null) {
                    if (response.body().get("object") != null) {
                        JsonElement pojo = response.body().get("object");
                        WorkStep changedWorkStep = new Gson().fromJson(pojo, WorkStep.class);
                        if (workStep.getUpdateProgressByName() != null && workStep.getUpdateProgressByName().equalsIgnoreCase(uidQuantity))
                            workStep.setInstalledQuantity(changedWorkStep.getInstalledQuantity());
                        workStep.setEstimatedStartDate(changedWorkStep.getEstimatedStartDate());
                        workStep.setEstimatedEndDate(changedWorkStep.getEstimatedEndDate());
                        workStep.setPercentageDone(changedWorkStep.getPercentageDone());
                        bindDataToView(workStep, workPackage);
                        // When the package has predecessors or successors, closing the sheet and
                        // dismissing the spinner are left to updateMilestone's callback.
                        if (workPackage.getPredecessorsCount() > 0 || workPackage.getSuccessorsCount() > 0) {
                            updateMilestone();
                        } else {
                            // The handler is a static field of the package overview fragment and
                            // may be null; an empty message is posted to it.
                            Handler updatetHandler = NewWorkPackageOverViewFragment.updatetHandler;
                            if (updatetHandler != null) {
                                updatetHandler.obtainMessage().sendToTarget();
                            }
                            mBottomSheetDialog1.dismiss();
                            UtilityFunctions.showSuccessSnackBar(callingActivity, callingActivity.getWindow().getDecorView().findViewById(R.id.ws_id), res.getString(R.string.prompt_progress_update));
                            mDialog.dismiss();
                        }

                    }
                } else {
                    // An error reply shows the server's error description in a toast, or an empty
                    // toast when none can be read; the sheet stays open so the user can retry.
                    ErrorReq errorReq = UtilityFunctions.readError(response.errorBody());
                    String errorDesc = "";
                    if (errorReq != null && errorReq.getErrorDesc() != null) {
                        errorDesc = errorReq.getErrorDesc();
                    }
                    Toast.makeText(callingActivity, errorDesc, Toast.LENGTH_SHORT).show();
                    mDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On a transport failure only the spinner is closed, and the sheet stays open with
                // the user's input.
                mDialog.dismiss();
            }
        });
    }

    /**
     * Sends the package uid as the first slot of an eleven-slot array, together with the active
     * role, the stored user id and the project id. Only a 200 reply signals the overview handler,
     * closes the sheet and shows the success message, while the spinner is closed on every
     * outcome.
     */
    public void updateMilestone() {
        ApiInterface anInterface = ApiClient.getClient().create(ApiInterface.class);
        String[] workPackageUids = new String[11];
        workPackageUids[0] = workPackage.getUid();
        Call<JsonArray> call = anInterface.upDateMileStone(AppConstants.activeRoleId, UserPreference.getInstance(callingActivity).getUserId(), AppConstants.projectId, workPackageUids);
        call.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                if (response.code() == 200) {
                    Handler updatetHandler = NewWorkPackageOverViewFragment.updatetHandler;
                    if (updatetHandler != null) {
                        updatetHandler.obtainMessage().sendToTarget();
                    }
                    mBottomSheetDialog1.dismiss();
                    UtilityFunctions.showSuccessSnackBar(callingActivity, callingActivity.getWindow().getDecorView().findViewById(R.id.ws_id), res.getString(R.string.prompt_progress_update));
                }
                mDialog.dismiss();
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                mDialog.dismiss();
            }
        });
    }

}
