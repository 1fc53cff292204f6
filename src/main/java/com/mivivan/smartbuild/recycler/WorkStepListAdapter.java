/*
 * Shows a work package's work steps as RecyclerView rows and lets the user record progress for one
 * step at a time through a single bottom sheet that the constructor builds once. Tapping a row's
 * swipe view stores that step in copyRow and fills the sheet. The sheet's listeners then keep the
 * percentage field, the two seek bars, the quantity field, the progress label and the end-date row
 * in step with each other. Pressing update checks the input and runs update_progress, which posts
 * to the step's self link; a package with predecessors or successors then goes through
 * updateMilestone. Each successful path refreshes the owning fragment and signals
 * NewWorkPackageOverViewFragment's handler.
 */
package com.mivivan.smartbuild.recycler;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.activities.WorkStepOverviewActivity;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.fragments.NewWorkPackageOverViewFragment;
import com.mivivan.smartbuild.fragments.WorkStepListFragment;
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
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WorkStepListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows shown by the adapter; setData replaces it, and a tapped row passes the whole list to
     * WorkStepOverviewActivity.
     */
    private ArrayList<WorkStep> workSteps;
    Context context;
    Fragment callingFragment;
    WorkStepListFragment myFragment;
    AppCompatActivity callingActivity;
    /**
     * Uid of the Quantity option found by getQuantityId; a step whose getUpdateProgressByName
     * matches it is updated by installed quantity instead of by percentage.
     */
    String uidQuantity = "";
    WorkPackage workPackage;
    /**
     * Progress dialog shown while a request runs; each branch of the network callbacks dismisses
     * it, and validation failures return before it is shown.
     */
    Dialog mDialog = null;
    /**
     * Set by the percentage watcher when the typed value rounds above 100; the update button will
     * not submit while it is true.
     */
    boolean errorFlag = false;
    /**
     * Start date in server format, shared by the picker, the update button and update_progress;
     * each row tap resets it to that step's estimated start, or to empty when the step has none.
     */
    String mUserSelectedStartDate = "";
    /**
     * End date in server format; update_progress sends it only while the end-date row is visible,
     * which the listeners do only at 100 percent.
     */
    String mUserSelectedEndDate = "";
    /**
     * Status options of work packages read from the metadata; onBindViewHolder uses them to hide
     * the update action for On-Hold and Closed packages.
     */
    ArrayList<WorkPackageStatus> mListStatus;
    public static final String DATE_RANGE_FORMAT_PATTERN = "yyyy-MM-dd";
    Map<String, String> workStepCompletionStates;
    DisplayMetrics displayMetrics;
    /**
     * height is the screen height in pixels; popup_height is half of it and pop_height adds a
     * sixth, so 1920 gives 960 and 1280.
     */
    int height, popup_height, pop_height;
    /**
     * One bottom sheet serves every row; the view fields below are looked up once from it and
     * refilled on each row tap.
     */
    Dialog mBottomSheetDialog1;
    private int mDay, mMonth, mYear;
    TextView popWpId, popWpName, progressLabel, wpAcctualStartDate, popDueDate, btnUpdate, btnCancel, uom, plannedQty, remainingQty, label_qty_used, lblRemainingLateBy, remaingLateBy, mErrorStartDate, mErrorEndDate, wpAcctualEndDate;
    ImageView icPlanitemType;
    com.warkiz.widget.IndicatorSeekBar seekProgressBar;
    LinearLayout layoutInstalledQty, layoutQuantityLabel;
    /**
     * Step whose sheet is open, set by the row click handler; the text watchers, seek bar
     * listener, date picker and update_progress read it, so they rely on a row having been tapped
     * first.
     */
    WorkStep copyRow;
    RelativeLayout layoutPercentageLabel;
    EditText percentage_edit, quantity;
    SeekBar simpleSeekbar;
    ProgressBar popupProgressBar;
    FrameLayout layoutAccEndDate;


    /**
     * Needs the fragment attached, since both the context and the activity used for display
     * metrics and the sheet come from it. It also needs AppConstants.workpackageMeta, which
     * populateWorkpackageStatus parses without a null check.
     */
    public WorkStepListAdapter(WorkStepListFragment callingFragment, ArrayList<WorkStep> workSteps, WorkPackage wp) {
        this.workSteps = workSteps;
        this.callingFragment = callingFragment;
        this.context = callingFragment.getContext();
        this.workPackage = wp;
        this.myFragment = callingFragment;
        if (mListStatus == null) mListStatus = new ArrayList<>();
        else mListStatus.clear();
        mListStatus = populateWorkpackageStatus();
        // getQuantityId accepts null metadata and then returns an empty uid.
        uidQuantity = getQuantityId(AppConstants.workpackageMeta);
        // Untitled, transparent and not cancellable, so the user cannot close it while a request
        // is in flight.
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_progress);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDialog.setCancelable(false);
        displayMetrics = new DisplayMetrics();
        myFragment.getActivityInstance().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        height = displayMetrics.heightPixels;
        // popup_height and pop_height are derived from the measured screen height.
        popup_height = height / 2;
        int smallHeight = popup_height + (height / 6);
        pop_height = smallHeight;
        //Create BottomSheet Dialog View
        mBottomSheetDialog1 = new Dialog(myFragment.getActivityInstance(), R.style.MaterialDialogSheet);
        View sheetView = myFragment.getActivityInstance().getLayoutInflater().inflate(R.layout.popup_progress_update, null);
        popWpId = sheetView.findViewById(R.id.pop_wp_id);
        popWpName = sheetView.findViewById(R.id.pop_wp_name);
        progressLabel = sheetView.findViewById(R.id.progress_label);
        seekProgressBar = sheetView.findViewById(R.id.simpleSeekBar);
        wpAcctualStartDate = sheetView.findViewById(R.id.ws_acc_start_date);
        popDueDate = sheetView.findViewById(R.id.wp_due_date);
        btnUpdate = sheetView.findViewById(R.id.update);
        btnCancel = sheetView.findViewById(R.id.cancel);
        icPlanitemType = sheetView.findViewById(R.id.ic_planitem_type);
        uom = sheetView.findViewById(R.id.qty_uom);
        simpleSeekbar = sheetView.findViewById(R.id.simpleSeekBar1);
        layoutInstalledQty = sheetView.findViewById(R.id.layout_installed_qty);
        plannedQty = sheetView.findViewById(R.id.planned_qty);
        remainingQty = sheetView.findViewById(R.id.remaining_qty);
        label_qty_used = sheetView.findViewById(R.id.label_qty_used);
        percentage_edit = sheetView.findViewById(R.id.percentage_edit);
        quantity = sheetView.findViewById(R.id.quantity);
        lblRemainingLateBy = sheetView.findViewById(R.id.lbl_remaining_late_by);
        remaingLateBy = sheetView.findViewById(R.id.remaing_late_by);
        mErrorStartDate = sheetView.findViewById(R.id.error_start_date);
        mErrorEndDate = sheetView.findViewById(R.id.error_end_date);
        layoutPercentageLabel = sheetView.findViewById(R.id.layout_percentage_label);
        layoutQuantityLabel = sheetView.findViewById(R.id.layout_quantity_label);
        popupProgressBar = sheetView.findViewById(R.id.poup_progressbar);
        layoutAccEndDate = sheetView.findViewById(R.id.layout_acctual_end_date);
        wpAcctualEndDate = sheetView.findViewById(R.id.ws_acc_end_date);

        // Looks the work-step icon up by resource name at runtime and shows it at the top of the
        // sheet.
        int imageResource = context.getResources().getIdentifier("@drawable/ic_workstep", null, context.getPackageName());
        Drawable ic_workpackage = context.getResources().getDrawable(imageResource);
        icPlanitemType.setImageDrawable(ic_workpackage);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the sheet without sending anything.
                mBottomSheetDialog1.dismiss();
            }
        });
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order. The start field still showing the choose_date text
                // means no start was picked. Otherwise errorFlag must be clear, and while the
                // end-date row is shown the start must not compare "greater" than the end. Any
                // failure shows a snackbar.
                String choose_date = context.getResources().getString(R.string.choose_date);
                if (wpAcctualStartDate.getText().toString().equalsIgnoreCase(choose_date)) {
                    UtilityFunctions.showErrorSnackBar(context, wpAcctualStartDate.getRootView(), context.getResources().getString(R.string.update_error_msg));
                } else if (!errorFlag && (layoutAccEndDate.getVisibility() != View.VISIBLE || !UtilityFunctions.compareDateTime(mUserSelectedStartDate, mUserSelectedEndDate).equalsIgnoreCase("greater"))) {
                    // The progress sent is the label with "%" removed, so "45%" becomes "45".
                    update_progress(mUserSelectedStartDate, progressLabel.getText().toString().replace("%", ""));
                } else {
                    UtilityFunctions.showErrorSnackBar(context, wpAcctualStartDate.getRootView(), context.getResources().getString(R.string.error_input));
                }
            }
        });
        wpAcctualStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newOpenDateTimePicker("start_date");
            }
        });
        wpAcctualEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newOpenDateTimePicker("end_date");
            }
        });
        // Typing a percentage rounds it and moves simpleSeekbar, whose listener writes the rounded
        // value back to the field and label. Writing the same value again does not refire the seek
        // bar, so the loop ends.
        percentage_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String percentage = percentage_edit.getText().toString().trim();
                // An empty field or a lone "." is skipped, so errorFlag keeps its last value until
                // a parseable number is typed.
                if (!percentage.equalsIgnoreCase("") && !percentage.equals(".")) {
                    // Math.round turns 45.6 into 46, and 100.4 into 100, which is still accepted.
                    int per = Math.round(Float.parseFloat(percentage));
                    if (per <= 100) {
                        simpleSeekbar.setProgress(per);
                        errorFlag = false;
                        percentage_edit.setTextColor(Color.parseColor("#111111"));
                    } else {
                        errorFlag = true;
                        percentage_edit.setTextColor(Color.parseColor("#FF0000"));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // In quantity mode, recomputes the remaining quantity, percentage and progress bar from
        // the typed amount against copyRow's planned quantity. With 200 planned and 50 typed, the
        // remaining quantity is 150 and the percentage is 25.
        quantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String qua = quantity.getText().toString().trim();
                if (!qua.equalsIgnoreCase("") && !qua.equals(".")) {
                    // More than two decimal places only recolors the field; update_progress
                    // rejects the same value again before sending.
                    if (invalidDecimal(qua)) {
                        quantity.setTextColor(Color.parseColor("#FF0000"));
                    } else {
                        // A typed value equal to the planned quantity is allowed and gives exactly
                        // 100 percent.
                        if (getStringFloat(copyRow.getPlannedQuantity()) >= getStringFloat(qua)) {
                            quantity.setTextColor(Color.parseColor("#111111"));
                            float remaining = Float.parseFloat(copyRow.getPlannedQuantity()) - getStringFloat(qua);
                            remainingQty.setText(UtilityFunctions.getRoundedToZeroDec(remaining) + " " + copyRow.getPlannedQuantityUomName());
                            float percentage = ((getStringFloat(qua) / getStringFloat(copyRow.getPlannedQuantity())) * 100);
                            // The int cast drops the fraction, so 199.8 of 200 gives 99 and the
                            // end-date row stays hidden until the full quantity is entered.
                            popupProgressBar.setProgress((int) percentage);
                            if ((int) percentage == 100) {
                                layoutAccEndDate.setVisibility(View.VISIBLE);
                                // The end date defaults to the step's estimated end, or to the
                                // current time when it has none.
                                if (copyRow.getEstimatedEndDate() != null) {
                                    mUserSelectedEndDate = copyRow.getEstimatedEndDate();
                                } else {
                                    mUserSelectedEndDate = UtilityFunctions.getCurrentDateTime();
                                }
                                String end_date = UtilityFunctions.getDisplayDateTimeFromServerFormat(mUserSelectedEndDate);
                                wpAcctualEndDate.setText(end_date);
                            } else {
                                layoutAccEndDate.setVisibility(View.GONE);
                            }
                            progressLabel.setText(UtilityFunctions.getRoundedToZeroDec(percentage) + "%");
                        } else {
                            // A "-" label makes update_progress refuse to send in quantity mode.
                            progressLabel.setText("-");
                            remainingQty.setText("-");
                            quantity.setTextColor(Color.parseColor("#FF0000"));
                        }
                    }
                } else {
                    progressLabel.setText("-");
                    remainingQty.setText("-");
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Mirrors the bar into the label and the percentage field, with the cursor moved to the
        // end. Only at exactly 100 does it show the end-date row with a default end date;
        // otherwise it hides the row, which also keeps estimated_end_date out of the request.
        simpleSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressLabel.setText(progress + "%");
                percentage_edit.setText("" + progress);
                percentage_edit.setSelection(("" + progress).length());
                if (progress == 100) {
                    layoutAccEndDate.setVisibility(View.VISIBLE);
                    if (copyRow.getEstimatedEndDate() != null) {
                        mUserSelectedEndDate = copyRow.getEstimatedEndDate();
                    } else {
                        mUserSelectedEndDate = UtilityFunctions.getCurrentDateTime();
                    }
                    String end_date = UtilityFunctions.getDisplayDateTimeFromServerFormat(mUserSelectedEndDate);
                    wpAcctualEndDate.setText(end_date);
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
        // Mirrors the indicator bar into the label and field but, unlike simpleSeekbar, never
        // toggles the end-date row.
        seekProgressBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                progressLabel.setText(seekParams.progress + "%");
                percentage_edit.setText("" + seekParams.progress);
                percentage_edit.setSelection(("" + seekParams.progress).length());
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        // The sheet spans the full width at the bottom and cannot be cancelled, so only Cancel or
        // a successful update closes it.
        mBottomSheetDialog1.setContentView(sheetView);
        mBottomSheetDialog1.setCancelable(false);
        mBottomSheetDialog1.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog1.getWindow().setGravity(Gravity.BOTTOM);

    }

    /**
     * Null or empty text gives 0; anything else goes to Float.parseFloat, which throws
     * NumberFormatException for text such as "-" or "abc".
     */
    public float getStringFloat(String value) {
        float val = 0;
        if (value != null && !value.equalsIgnoreCase("")) {
            val = Float.parseFloat(value);
        }
        return val;
    }

    /**
     * More than two digits after the dot is invalid: "1.234" counts 3 and is rejected, "1.23"
     * counts 2 and passes.
     */
    public boolean invalidDecimal(String qua) {
        int decimalCount = decLength(qua);
        return decimalCount > 2;
    }

    /**
     * Counts the characters between the first and second dot. "12.5" splits into "12" and "5" and
     * gives 1. "12." gives 0 because split drops the trailing empty piece.
     */
    public int decLength(String s) {
        int decimalLength = 0;
        if (s.contains(".")) {
            String[] parts = s.split("\\.");

            if (parts.length > 1)
                decimalLength = parts[1].length();
        }
        return decimalLength;
    }

    /**
     * Splits a dash-separated string, as in the yyyy-MM-dd pattern, and parses the piece at index.
     * It throws if that piece is missing or is not a number.
     */
    public int getDayMonthYear(String whole, int index) {
        String[] parts = whole.split("\\-");
        return Integer.parseInt(parts[index]);
    }

    /**
     * For a start date, the picker opens on the selected start or the step's estimated start,
     * capped at now, with minDate left empty. For an end date it opens on the selected end and can
     * go no earlier than the selected start, or now when there is none; maxDate is left empty.
     */
    public void newOpenDateTimePicker(String date_type) {
        String usrDate = "", maxDate = "", minDate = "";
        if (date_type.equalsIgnoreCase("start_date")) {
            if (mUserSelectedStartDate.equalsIgnoreCase("")) {
                if (copyRow.getEstimatedStartDate() != null) {
                    mUserSelectedStartDate = copyRow.getEstimatedStartDate();
                }
            }
            usrDate = mUserSelectedStartDate;
            maxDate = UtilityFunctions.getCurrentDateTime();

        } else {
            usrDate = mUserSelectedEndDate;
            if (!mUserSelectedStartDate.equalsIgnoreCase("")) {
                minDate = mUserSelectedStartDate;
            } else {
                minDate = UtilityFunctions.getCurrentDateTime();
            }
        }
        new DateTimePicker(context, date_type, usrDate, maxDate, minDate, new DateTimeListener() {
            @Override
            public void onDateTimeSelect(String date, String time, String mSelDate) {
                // The picker returns display text in date and the server-format value in mSelDate;
                // only mSelDate is stored for the request.
                if (date_type.equalsIgnoreCase("start_date")) {
                    wpAcctualStartDate.setText(date);
                    mUserSelectedStartDate = mSelDate;
                    // A new start is checked against the end only while the end-date row is shown;
                    // a new end is always checked against the start.
                    if (layoutAccEndDate.getVisibility() == View.VISIBLE) {
                        if (UtilityFunctions.compareDateTime(mUserSelectedStartDate, mUserSelectedEndDate).equalsIgnoreCase("greater")) {
                            mErrorStartDate.setVisibility(View.VISIBLE);
                            // A non-null empty error puts the error indicator on the field with no
                            // message; null removes it.
                            wpAcctualStartDate.setError("");
                        } else {
                            // A valid pair clears the markers on both fields, since an earlier
                            // error may have been raised from either side.
                            mErrorStartDate.setVisibility(View.GONE);
                            wpAcctualStartDate.setError(null);
                            mErrorEndDate.setVisibility(View.GONE);
                            wpAcctualEndDate.setError(null);
                        }
                    }
                } else {
                    wpAcctualEndDate.setText(date);
                    mUserSelectedEndDate = mSelDate;
                    if (UtilityFunctions.compareDateTime(mUserSelectedStartDate, mUserSelectedEndDate).equalsIgnoreCase("greater")) {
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
        }).showCalender();
    }

    /**
     * Builds the request body from the sheet. Quantity-mode steps send installed_quantity and
     * percentage_done parsed from the label; other steps send the progress argument as an integer.
     * estimated_start_date is always sent and estimated_end_date only while the end-date row is
     * visible.
     */
    private void update_progress(String s_date, String progress) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        JsonObject currentPostObject = new JsonObject();
        if (copyRow.getUpdateProgressByName() != null && copyRow.getUpdateProgressByName().equalsIgnoreCase(uidQuantity)) {
            // These checks return before the progress dialog is shown, so no dismiss is needed on
            // those paths.
            if (quantity.getText().toString().equalsIgnoreCase("-") || progressLabel.getText().toString().trim().equalsIgnoreCase("-")) {
                UtilityFunctions.showErrorSnackBar(context, quantity.getRootView(), context.getResources().getString(R.string.error_input));
                return;
            } else if (invalidDecimal(quantity.getText().toString().trim())) {
                UtilityFunctions.showErrorSnackBar(context, mBottomSheetDialog1.getWindow().getDecorView(), context.getResources().getString(R.string.error_input));
                return;
            }
            mDialog.show();
            // getStringFloat reads the field directly; the percentage comes from the label the
            // quantity watcher filled.
            float qua = getStringFloat(quantity.getText().toString().trim());
            currentPostObject.addProperty("installed_quantity", qua);
            currentPostObject.addProperty("percentage_done", getStringFloat(progressLabel.getText().toString().trim().replace("%", "")));
        } else {
            mDialog.show();
            // Integer.parseInt throws on any label text with a fraction, so this path relies on
            // the label holding whole numbers, as the seek bars write it.
            currentPostObject.addProperty("percentage_done", Integer.parseInt(progress));
        }
        currentPostObject.addProperty("estimated_start_date", s_date);
        if (layoutAccEndDate.getVisibility() == View.VISIBLE) {
            currentPostObject.addProperty("estimated_end_date", mUserSelectedEndDate);
        }
        // Every double-quote character is removed from the self link before it is used as the
        // target, and the active role id goes with the request.
        Call<JsonObject> call = apiService.setProgressOfWorkStep((copyRow.getSelfLink()).replaceAll("\"", ""), AppConstants.activeRoleId, currentPostObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Only a body that holds an "object" counts as success; a body without it just
                // closes the progress dialog and leaves the sheet open.
                if (response.body() != null) {
                    if (response.body().get("object") != null) {
                        Gson gson = new Gson();
                        WorkStep selWorkStep = gson.fromJson(response.body().get("object"), WorkStep.class);
                        // A work package with predecessors or successors first has its milestone
                        // recomputed, and updateMilestone's callback refreshes the list. Otherwise
                        // the list is refreshed here.
                        if (workPackage.getSuccessorsCount() > 0 || workPackage.getPredecessorsCount() > 0) {
                            updateMilestone();
                        } else {
                            myFragment.reInitRecyclerView();
                            mBottomSheetDialog1.dismiss();
                            myFragment.getDataWithPlanItems();
                            // The static handler may be null when that fragment does not exist, so
                            // the message is sent only when it is set.
                            Handler updatetHandler = NewWorkPackageOverViewFragment.updatetHandler;
                            if (updatetHandler != null)
                                updatetHandler.obtainMessage().sendToTarget();
                            mDialog.dismiss();
                        }

                    } else {
                        mDialog.dismiss();
                    }
                } else {
                    // For an error response, the error body's description is shown as a toast, or
                    // empty text when none can be read.
                    ErrorReq errorData = UtilityFunctions.readError(response.errorBody());
                    String errorMessage = "";
                    if (errorData != null && errorData.getErrorDesc() != null) {
                        errorMessage = errorData.getErrorDesc();
                    }
                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                    mDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On a network failure only the progress dialog closes; the sheet stays open with
                // the entered values.
                mDialog.dismiss();
            }
        });
    }

    /**
     * Asks the server to recompute milestones for this work package. The request carries the role,
     * user and project ids and the package uid in the array's first slot.
     */
    public void updateMilestone() {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        String[] uids = new String[11];
        uids[0] = workPackage.getUid();
        Call<JsonArray> call = apiService.upDateMileStone(AppConstants.activeRoleId, UserPreference.getInstance(context).getUserId(), AppConstants.projectId, uids);
        call.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                // Only HTTP 200 refreshes the list and closes the sheet; any other code just
                // closes the progress dialog.
                if (response.code() == 200) {
                    myFragment.reInitRecyclerView();
                    mBottomSheetDialog1.dismiss();
                    myFragment.getDataWithPlanItems();
                    Handler updatetHandler = NewWorkPackageOverViewFragment.updatetHandler;
                    if (updatetHandler != null)
                        updatetHandler.obtainMessage().sendToTarget();
                }
                mDialog.dismiss();
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * Every row uses the same item_recycler_new_work_step layout and WorkStepViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_new_work_step, parent, false);
        return new WorkStepViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Only steps with a name are bound.
        WorkStep workStep = workSteps.get(position);
        if (workStep.getName() != null) {
            if (holder instanceof WorkStepViewHolder) {
                WorkStepViewHolder wpHolder = (WorkStepViewHolder) holder;
                if (workStep.getName() != null)
                    wpHolder.wsId.setText(workStep.getName());
                else
                    wpHolder.wsId.setText("-");
                if (workStep.getDescription() != null && !workStep.getDescription().equalsIgnoreCase(""))
                    wpHolder.wsName.setText(workStep.getDescription());
                else
                    wpHolder.wsName.setText(context.getResources().getString(R.string.no_description));

                // The int cast drops the fraction, so a step 45.7 percent done fills the bar to
                // 45.
                wpHolder.progressbar.setProgress((int) workStep.getPercentageDone());
                wpHolder.prgressValue.setText(UtilityFunctions.getRoundedToZeroDec(workStep.getPercentageDone()) + " %");

                // The progress bar and its two labels show only once the step has an estimated
                // start, which also switches the menu text from start to update.
                if (workStep.getEstimatedStartDate() != null) {
                    wpHolder.layoutProgressbar.setVisibility(View.VISIBLE);
                    wpHolder.txtBottomHideLbl.setVisibility(View.VISIBLE);
                    wpHolder.txtTopHideLbl.setVisibility(View.VISIBLE);
                } else {
                    wpHolder.layoutProgressbar.setVisibility(View.GONE);
                    wpHolder.txtBottomHideLbl.setVisibility(View.GONE);
                    wpHolder.txtTopHideLbl.setVisibility(View.GONE);
                }

                if (workStep.getEstimatedStartDate() != null)
                    wpHolder.accStartDate.setText(UtilityFunctions.convertDateAsAppStandard(workStep.getEstimatedStartDate()));
                else
                    wpHolder.accStartDate.setText("-");
                if (workStep.getPlannedEndDate() != null)
                    wpHolder.due.setText(UtilityFunctions.convertDateAsAppStandard(workStep.getPlannedEndDate()));
                else
                    wpHolder.due.setText("-");
                if (workStep.getPlannedStartDate() != null) {
                    wpHolder.plannedStartDate.setText(UtilityFunctions.convertDateAsAppStandard(workStep.getPlannedStartDate()));
                } else {
                    wpHolder.plannedStartDate.setText("-");
                }
                if (workStep.getEstimatedStartDate() != null)
                    wpHolder.typeMenu.setText(context.getResources().getString(R.string.wp_update));
                else
                    wpHolder.typeMenu.setText(context.getResources().getString(R.string.wp_start));
                if (workStep.getEstimatedEndDate() != null)
                    wpHolder.accEndDate.setText(UtilityFunctions.convertDateAsAppStandard(workStep.getEstimatedEndDate()));
                else
                    wpHolder.accEndDate.setText("-");

                // Reset to visible first because holders are recycled and an earlier bind may have
                // hidden it.
                wpHolder.swipeView.setVisibility(View.VISIBLE);
                // The update action is hidden when the current package status uid matches the
                // On-Hold or the Closed option.
                if (AppConstants.worpackagestatus != null && mListStatus != null) {
                    for (WorkPackageStatus status : mListStatus) {
                        if (status.getId().equalsIgnoreCase("On-Hold") && AppConstants.worpackagestatus.equalsIgnoreCase(status.getUid())) {
                            wpHolder.swipeView.setVisibility(View.GONE);
                        }
                        if (status.getId().equalsIgnoreCase("Closed") && AppConstants.worpackagestatus.equalsIgnoreCase(status.getUid())) {
                            wpHolder.swipeView.setVisibility(View.GONE);
                        }
                    }
                }
                wpHolder.swipeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // copyRow and the start date are set before the sheet's fields are filled.
                        // Filling the quantity and seek bar fires listeners that read copyRow.
                        mUserSelectedStartDate = "";
                        if (workStep.getEstimatedStartDate() != null) {
                            mUserSelectedStartDate = workStep.getEstimatedStartDate();
                        }
                        copyRow = workStep;
                        mBottomSheetDialog1.show();
                        popWpId.setText(workStep.getName());
                        if (workStep.getDescription() != null && !workStep.getDescription().equalsIgnoreCase(""))
                            popWpName.setText(workStep.getDescription());
                        else
                            popWpName.setText(context.getResources().getString(R.string.no_description));

                        // Quantity-mode steps show the planned, installed and remaining amounts
                        // and hide both seek bars. With 200 planned and 50 installed, the
                        // remaining amount is 150; Float.parseFloat throws if either value is
                        // null.
                        if (workStep.getUpdateProgressByName() != null && workStep.getUpdateProgressByName().equalsIgnoreCase(uidQuantity)) {
                            layoutInstalledQty.setVisibility(View.VISIBLE);
                            label_qty_used.setVisibility(View.VISIBLE);
                            popupProgressBar.setVisibility(View.VISIBLE);
                            popupProgressBar.setProgress((int) workStep.getPercentageDone());
                            layoutQuantityLabel.setVisibility(View.VISIBLE);
                            layoutPercentageLabel.setVisibility(View.GONE);
                            simpleSeekbar.setVisibility(View.GONE);
                            seekProgressBar.setVisibility(View.GONE);
                            uom.setText(workStep.getPlannedQuantityUomName());
                            plannedQty.setText(workStep.getPlannedQuantity() + " " + workStep.getPlannedQuantityUomName());
                            quantity.setText(workStep.getInstalledQuantity());
                            float remaining = Float.parseFloat(workStep.getPlannedQuantity()) - Float.parseFloat(workStep.getInstalledQuantity());
                            remainingQty.setText(UtilityFunctions.getRoundedToZeroDec(remaining) + " " + workStep.getPlannedQuantityUomName());
                        } else {
                            layoutInstalledQty.setVisibility(View.GONE);
                            popupProgressBar.setVisibility(View.GONE);
                            simpleSeekbar.setVisibility(View.VISIBLE);
                            layoutPercentageLabel.setVisibility(View.VISIBLE);
                            layoutQuantityLabel.setVisibility(View.GONE);
                            label_qty_used.setVisibility(View.GONE);
                        }
                        // Setting the bars and field can fire the listeners above. At 100 they may
                        // show the end-date row and set the end date, and the lines below then set
                        // it again from the step.
                        seekProgressBar.setProgress(workStep.getPercentageDone());
                        simpleSeekbar.setProgress((int) workStep.getPercentageDone());
                        progressLabel.setText(UtilityFunctions.getRoundedToZeroDec(workStep.getPercentageDone()) + "%");
                        percentage_edit.setText(UtilityFunctions.getRoundedToZeroDec(workStep.getPercentageDone()) + "");

                        if (workStep.getEstimatedStartDate() != null) {
                            wpAcctualStartDate.setText(UtilityFunctions.getDisplayDateTimeFromServerFormat(workStep.getEstimatedStartDate()));
                        } else {
                            // The choose_date text is also what the update button checks to tell
                            // that no start date was picked.
                            wpAcctualStartDate.setText(context.getResources().getString(R.string.choose_date));
                        }
                        if (workStep.getEstimatedEndDate() != null) {
                            wpAcctualEndDate.setText(UtilityFunctions.getDisplayDateTimeFromServerFormat(workStep.getEstimatedEndDate()));
                            mUserSelectedEndDate = workStep.getEstimatedEndDate();
                        } else {
                            // A step with no estimated end starts with the current time as its
                            // proposed end date.
                            mUserSelectedEndDate = UtilityFunctions.getCurrentDateTime();
                            String end_date = UtilityFunctions.getDisplayDateTimeFromServerFormat(mUserSelectedEndDate);
                            wpAcctualEndDate.setText(end_date);
                        }

                        if (workStep.getPlannedEndDate() != null) {
                            popDueDate.setText(UtilityFunctions.getDisplayDateTimeFromServerFormat(workStep.getPlannedEndDate()));
                            String currentdate = UtilityFunctions.getCurrentDate();
                            // getDifferenceValue gets the package status, today, the estimated end
                            // and the planned end. A non-empty result is parsed as a whole number
                            // of days for setRemainingDays, and an empty one shows "-".
                            String rem_late_date = UtilityFunctions.getDifferenceValue(workPackage.getStatus(), currentdate, UtilityFunctions.convertDateAsAppStandard(workStep.getEstimatedEndDate()), UtilityFunctions.convertDateAsAppStandard(workStep.getPlannedEndDate()), AppConstants.workpackageMeta);
                            if (!rem_late_date.equalsIgnoreCase("")) {
                                UtilityFunctions.setRemainingDays(context, lblRemainingLateBy, remaingLateBy, Integer.parseInt(rem_late_date));
                            } else {
                                remaingLateBy.setText("-");
                            }
                        } else {
                            popDueDate.setText("-");
                            remaingLateBy.setText("-");
                        }
                    }
                });
                // Opens the step overview with the package, this step and the full list. The cast
                // requires the context to be an AppCompatActivity.
                wpHolder.topLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WorkStepOverviewActivity.startActivity((AppCompatActivity) context, workPackage, workStep, workSteps);
                    }
                });
            }
        }

    }

    @Override
    public int getItemCount() {
        return workSteps.size();
    }

    public ArrayList<WorkStep> getData() {
        return this.workSteps;
    }

    /**
     * Replaces the rows and sets the same list as the held work package's child steps; it does not
     * notify the adapter itself.
     */
    public void setData(ArrayList<WorkStep> data, WorkPackage wp) {
        this.workSteps = data;
        workPackage.setChildWorkSteps(data);
    }


    /**
     * Caches the row's views once per inflated item so onBindViewHolder can fill them without
     * lookups.
     */
    public class WorkStepViewHolder extends RecyclerView.ViewHolder {
        LinearLayout topLayout, swipeView, layoutProgressbar;
        TextView wsId, wsName, accStartDate, due, prgressValue, typeMenu, txtTopHideLbl, txtBottomHideLbl, plannedStartDate, accEndDate;
        ProgressBar progressbar;

        public WorkStepViewHolder(View itemView) {
            super(itemView);
            topLayout = itemView.findViewById(R.id.top_layout);
            wsId = itemView.findViewById(R.id.ws_id);
            wsName = itemView.findViewById(R.id.ws_name);
            accStartDate = itemView.findViewById(R.id.acc_start_date);
            due = itemView.findViewById(R.id.due_date);
            prgressValue = itemView.findViewById(R.id.prgress_value);
            progressbar = itemView.findViewById(R.id.progressbar);
            typeMenu = itemView.findViewById(R.id.type_menu);
            swipeView = itemView.findViewById(R.id.swipe_view);
            layoutProgressbar = itemView.findViewById(R.id.layout_progressbar);
            txtTopHideLbl = itemView.findViewById(R.id.txt_top_hide_lbl);
            txtBottomHideLbl = itemView.findViewById(R.id.txt_bottom_hide_lbl);
            plannedStartDate = itemView.findViewById(R.id.planned_start_date);
            accEndDate = itemView.findViewById(R.id.acc_end_date);

        }
    }

    // Finds the uid of the "Quantity" option of the work step's update_progress_by property.
    private String getQuantityId(String s) {
        // Finds the classification_tree child whose id is WorkStep and follows its property_set
        // name into property_sets. It then scans the update_progress_by options and keeps the uid
        // of the last one whose id is Quantity, ignoring case. It returns empty when none matches.
        String quid = "";
        if (s != null) {
            JsonElement element = new Gson().fromJson(s, JsonElement.class);
            JsonObject obj = element.getAsJsonObject();
            JsonObject cls_tree = (JsonObject) obj.get("classification_tree");
            if (cls_tree.has("children") && cls_tree.get("children").getAsJsonArray().size() > 0) {
                for (JsonElement ele : cls_tree.get("children").getAsJsonArray()) {
                    JsonObject workObj = (JsonObject) ele;
                    if (workObj.get("id").getAsString().equals("WorkStep")) {
                        String propertySet = workObj.get("property_set").getAsString();
                        JsonObject prop_sets = obj.getAsJsonObject("property_sets");
                        if (prop_sets.has(propertySet)) {
                            JsonObject status_list = prop_sets.getAsJsonObject(propertySet);
                            if (status_list.has("update_progress_by")) {
                                JsonObject status = status_list.getAsJsonObject("update_progress_by");
                                for (JsonElement telement : status.getAsJsonArray("options")) {
                                    JsonObject tObje = telement.getAsJsonObject();
                                    if (tObje.get("id").getAsString().equalsIgnoreCase("Quantity")) {
                                        quid = tObje.get("uid").getAsString();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return quid;
    }

    /**
     * Follows the same path as getQuantityId but for the WorkPackage child. It turns each status
     * option, in order, into a WorkPackageStatus and returns an empty list when the path is
     * missing.
     */
    private ArrayList<WorkPackageStatus> populateWorkpackageStatus() {
        ArrayList<WorkPackageStatus> mListStatus = new ArrayList<>();
        String jsonStr = AppConstants.workpackageMeta;
        Gson gson = new Gson();
        JsonElement element = gson.fromJson(jsonStr, JsonElement.class);
        JsonObject obj = element.getAsJsonObject();

        JsonObject cls_tree = (JsonObject) obj.get("classification_tree");
        if (cls_tree.has("children") && cls_tree.get("children").getAsJsonArray().size() > 0) {
            for (JsonElement ele : cls_tree.get("children").getAsJsonArray()) {
                JsonObject workObj = (JsonObject) ele;
                if (workObj.get("id").getAsString().equals("WorkPackage")) {
                    String propertySet = workObj.get("property_set").getAsString();
                    JsonObject prop_sets = obj.getAsJsonObject("property_sets");
                    if (prop_sets.has(propertySet)) {
                        JsonObject status_list = prop_sets.getAsJsonObject(propertySet);
                        if (status_list.has("status")) {
                            JsonObject status = status_list.getAsJsonObject("status");
                            for (JsonElement telement : status.getAsJsonArray("options")) {
                                JsonObject tObje = telement.getAsJsonObject();
                                WorkPackageStatus status_ = gson.fromJson(tObje, WorkPackageStatus.class);
                                mListStatus.add(status_);
                            }
                        }
                    }
                }
            }
        }
        return mListStatus;
    }
}
