/*
 * Binds a list of work steps into rows of a popup list. Each row shows name, description, planned
 * and estimated dates and remaining or late days, plus a progress editor picked by getRowType: a
 * seek bar with a percentage text box, an installed-quantity field, or a start button when no
 * estimated start date exists. Each user edit (moving a seek bar, typing a quantity, picking a
 * date, pressing start) first adds the bound WorkStep to a separate update list if its uid is not
 * there yet, then writes the changed field onto the entry found by uid. The caller reads that list
 * through getUpdateData. Field colors and the shared errorFlag mark out-of-range input, and
 * setDisableInputData only affects rows bound after it is called.
 */
package com.mivivan.smartbuild.recycler;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.interaction.DateTimeListener;
import com.mivivan.smartbuild.model.WorkPackage;
import com.mivivan.smartbuild.model.WorkStep;
import com.mivivan.smartbuild.util.DateTimePicker;
import com.mivivan.smartbuild.util.UtilityFunctions;
import com.mivivan.smartbuild.util.helper.WorkPackageMetaHelper;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class PopuppWorkStepAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows to display, indexed by adapter position; replaced wholesale by setData.
     */
    private ArrayList<WorkStep> mListWorkSteps;
    /**
     * Steps the user has touched, kept to one entry per uid because every add is guarded by
     * isRowPresent. Edits land on the entry that getPositionInUpdateList finds, not necessarily on
     * the bound row object.
     */
    private ArrayList<WorkStep> mListUpdateWorkSteps;
    Context mContext;
    public WorkPackage mWorkPackage;
    /**
     * Compared case-insensitively with each step's getUpdateProgressByName to decide quantity
     * rows. It is read once in the constructor, so later changes to AppConstants.workpackageMeta
     * do not reach this adapter.
     */
    String uidQuantity="";
    /**
     * When false, onBindViewHolder hides both seek bars, disables the percentage box and makes the
     * quantity field unfocusable, showing only the static progress bar; defaults to true.
     */
    private boolean isInputEnable = true;
    /**
     * Initial year, zero-based month and day handed to the DatePickerDialog in openDatePicker.
     */
    private int mYear, mMonth, mDay;
    public static final String DATE_RANGE_FORMAT_PATTERN = "yyyy-MM-dd";
    /**
     * One flag shared by all rows. It is set true when the latest percentage text typed in any row
     * rounds above 100 and false when it rounds to 100 or less, so the last edit decides it.
     */
    public boolean errorFlag=false;
    public PopuppWorkStepAdapter(Context context, ArrayList<WorkStep> list, WorkPackage mWorkpackage) {
        this.mContext = context;
        this.mListWorkSteps = list;
        // The quantity uid is resolved here once from the shared work package meta.
        uidQuantity= WorkPackageMetaHelper.getQuantityId(AppConstants.workpackageMeta);
        this.mWorkPackage=mWorkpackage;
        // The update list starts empty; nothing is counted as changed until a listener adds it.
        mListUpdateWorkSteps = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same layout whatever viewType says.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_ws_progress, parent, false);
        return new WorkStepAllViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's views are refilled from the step at this position, and listeners capturing
        // this step and holder are attached again on every bind.
        final WorkStep workStep = mListWorkSteps.get(position);
        WorkStepAllViewHolder workStepViewHolder = (WorkStepAllViewHolder) holder;
        if (workStep.getName() != null) {
            workStepViewHolder.wsId.setText(workStep.getName());
        } else{
            workStepViewHolder.wsId.setText("-");
        }
        if (workStep.getDescription() != null && !workStep.getDescription().equalsIgnoreCase("")) {
            workStepViewHolder.wsName.setText(workStep.getDescription());
        } else {
            workStepViewHolder.wsName.setText(mContext.getResources().getString(R.string.no_description));
        }
        // Decides below which progress editor is visible: "percentage", "quantity" or
        // "not_started".
        String rowType = getRowType(workStep);
        // A planned end date fills four date labels and drives the remaining/late-by figure;
        // without it all five show "-".
        if (workStep.getPlannedEndDate() != null) {
            workStepViewHolder.startedDueDate.setText(UtilityFunctions.convertDateAsAppStandard(workStep.getPlannedEndDate()));
            workStepViewHolder.dueDate.setText(UtilityFunctions.convertDateAsAppStandard(workStep.getPlannedEndDate()));
            workStepViewHolder.plannedEndDate.setText(UtilityFunctions.convertDateAsAppStandard(workStep.getPlannedEndDate()));
            workStepViewHolder.wpDueDate.setText(UtilityFunctions.getDisplayDateTimeFromServerFormat(workStep.getPlannedEndDate()));
            String currentDate = UtilityFunctions.getCurrentDate();
            /** * Get remaining days*/
            String days = UtilityFunctions.getDifferenceValue(mWorkPackage.getStatus(),currentDate, UtilityFunctions.convertDateAsAppStandard(workStep.getEstimatedEndDate()),UtilityFunctions.convertDateAsAppStandard(workStep.getPlannedEndDate()), AppConstants.workpackageMeta);
            // An empty result shows "-"; any other result is parsed with Integer.parseInt, so it
            // must be a whole-number string, and setRemainingDays chooses the label from it.
            if(!days.equalsIgnoreCase("")) {
                UtilityFunctions.setRemainingDays(mContext, workStepViewHolder.lblRemainingLateBy, workStepViewHolder.remaingLateBy, Integer.parseInt(days));
            }else {
                workStepViewHolder.remaingLateBy.setText("-");
            }
        } else {
            workStepViewHolder.startedDueDate.setText("-");
            workStepViewHolder.dueDate.setText("-");
            workStepViewHolder.plannedEndDate.setText("-");
            workStepViewHolder.wpDueDate.setText("-");
            workStepViewHolder.remaingLateBy.setText("-");
        }
        // The start-after-end check runs only when both estimated dates exist. A "greater" result
        // shows the error label and sets an empty error message on the start field, which is
        // enough to show its error icon.
        if (workStep.getEstimatedStartDate() != null && workStep.getEstimatedEndDate() != null) {
           if( UtilityFunctions.compareDateTime(workStep.getEstimatedStartDate(),workStep.getEstimatedEndDate()).equalsIgnoreCase("greater")){
            workStepViewHolder.errorStartDate.setVisibility(View.VISIBLE);
            workStepViewHolder.wsAccStartDate.setError("");
            }else{
             workStepViewHolder.errorStartDate.setVisibility(View.GONE);
             workStepViewHolder.wsAccStartDate.setError(null);
            }
        }
        if (workStep.getEstimatedStartDate() != null) {
            workStepViewHolder.wsAccStartDate.setText(UtilityFunctions.getDisplayDateTimeFromServerFormat(workStep.getEstimatedStartDate()));
        } else {
            // A step with no estimated start shows the choose-date prompt instead of a date.
            workStepViewHolder.wsAccStartDate.setText(mContext.getResources().getString(R.string.choose_date));
        }
        // With no estimated end date this bind leaves the end field's text alone. The listeners
        // below fill it when progress reaches 100.
        if (workStep.getEstimatedEndDate() != null) {
            workStepViewHolder.wsAccEndDate.setText(UtilityFunctions.getDisplayDateTimeFromServerFormat(workStep.getEstimatedEndDate()));
        }
        // Percentage row: the plain seek bar and percentage box are the editor, while the quantity
        // block, library seek bar and static bar are hidden.
        if (rowType.equalsIgnoreCase("percentage")) {
            workStepViewHolder.quantityLayout.setVisibility(View.GONE);
            workStepViewHolder.percentageBar.setVisibility(View.GONE);
            workStepViewHolder.simpleSeekbar.setVisibility(View.VISIBLE);
            workStepViewHolder.disabledProgressBar.setVisibility(View.GONE);
            // The label and box use the rounded value, but the seek bar gets an int cast, which
            // drops the fraction: 37.9 gives the bar 37.
            workStepViewHolder.progressLabel.setText(UtilityFunctions.getRoundedToZeroDec(workStep.getPercentageDone())+ "%");
            workStepViewHolder.percentage_edit.setText(""+UtilityFunctions.getRoundedToZeroDec(workStep.getPercentageDone()));
            workStepViewHolder.simpleSeekbar.setProgress((int) workStep.getPercentageDone());
            workStepViewHolder.startLayout.setVisibility(View.GONE);
            workStepViewHolder.progressLayout.setVisibility(View.VISIBLE);
            workStepViewHolder.dateLayout.setVisibility(View.VISIBLE);
            // These four calls toggle the same two labels twice; the last pair wins, leaving the
            // percentage label visible and the quantity label gone.
            workStepViewHolder.layoutPercentageLabel.setVisibility(View.GONE);
            workStepViewHolder.layoutQuantityLabel.setVisibility(View.VISIBLE);
            workStepViewHolder.layoutPercentageLabel.setVisibility(View.VISIBLE);
            workStepViewHolder.layoutQuantityLabel.setVisibility(View.GONE);
        }
        else if (rowType.equalsIgnoreCase("quantity")) {
            // Quantity row: the installed-quantity field is the editor and the static progress bar
            // shows the percentage, since the percentage seek bar is hidden.
            workStepViewHolder.quantityLayout.setVisibility(View.VISIBLE);
            workStepViewHolder.progressLayout.setVisibility(View.VISIBLE);
            workStepViewHolder.dateLayout.setVisibility(View.VISIBLE);
            workStepViewHolder.startLayout.setVisibility(View.GONE);
            workStepViewHolder.percentageBar.setVisibility(View.GONE);
            workStepViewHolder.layoutPercentageLabel.setVisibility(View.GONE);
            workStepViewHolder.layoutQuantityLabel.setVisibility(View.VISIBLE);
            workStepViewHolder.disabledProgressBar.setVisibility(View.VISIBLE);
            // The total needs both planned quantity and unit name; planned "120" with unit "m"
            // shows "120 m".
            if (workStep.getPlannedQuantity() != null && workStep.getPlannedQuantityUomName() != null)
                workStepViewHolder.totalQty.setText(UtilityFunctions.getRoundedToZeroDec(Float.parseFloat(workStep.getPlannedQuantity())) + " " + workStep.getPlannedQuantityUomName());
            else
                workStepViewHolder.totalQty.setText("-");
            workStepViewHolder.qtyUom.setText(workStep.getPlannedQuantityUomName());
            // A missing installed quantity is shown as "0".
            if (workStep.getInstalledQuantity() != null)
                workStepViewHolder.quantity.setText("" + UtilityFunctions.getRoundedToZeroDec(Float.parseFloat(workStep.getInstalledQuantity())));
            else
                workStepViewHolder.quantity.setText("0");
            // The planned quantity may be missing; then the remaining quantity shows "-".
            if (workStep.getPlannedQuantity() != null) {
                // Remaining is planned minus installed, both parsed as floats: planned "120" and
                // installed "45" show "75" plus the unit.
                float remainingQuantity=Float.parseFloat(workStep.getPlannedQuantity())- Float.parseFloat(workStep.getInstalledQuantity());
                workStepViewHolder.remainingQty.setText(UtilityFunctions.getRoundedToZeroDec(remainingQuantity) + " " + workStep.getPlannedQuantityUomName());
            } else
                workStepViewHolder.remainingQty.setText("-");
            // This label uses the raw float, unlike the percentage row: 37.5 shows "37.5%" while
            // the bar gets 37.
            workStepViewHolder.progressLabel.setText(workStep.getPercentageDone()+ "%");
            workStepViewHolder.disabledProgressBar.setProgress((int) workStep.getPercentageDone());
        } else {
            // Not-started row: only the start layout with its button is visible until the button
            // is pressed.
            workStepViewHolder.quantityLayout.setVisibility(View.GONE);
            workStepViewHolder.progressLayout.setVisibility(View.GONE);
            workStepViewHolder.dateLayout.setVisibility(View.GONE);
            workStepViewHolder.startLayout.setVisibility(View.VISIBLE);
        }
        // The actual end-date field appears only at exactly 100 percent; below that a placeholder
        // layout takes its place.
        if (workStep.getPercentageDone() == 100) {
            workStepViewHolder.endDateLayout.setVisibility(View.VISIBLE);
            workStepViewHolder.hideEndLayout.setVisibility(View.GONE);
        } else{
            workStepViewHolder.endDateLayout.setVisibility(View.GONE);
            workStepViewHolder.hideEndLayout.setVisibility(View.VISIBLE);
        }
        // Read-only mode runs after the row-type branches, so it overrides their visibility
        // choices for the seek bars and the static bar.
        if(!isInputEnable) {
            workStepViewHolder.quantity.setFocusable(false);
            workStepViewHolder.percentageBar.setEnabled(false);
            workStepViewHolder.percentageBar.setVisibility(View.GONE);
            workStepViewHolder.simpleSeekbar.setVisibility(View.GONE);
            workStepViewHolder.percentage_edit.setEnabled(false);
            workStepViewHolder.disabledProgressBar.setVisibility(View.VISIBLE);

        }
        // Typed percentages are rounded with Math.round before the range check: "99.6" becomes 100
        // and is accepted, while "100.5" becomes 101 and turns red. Text that is not a number,
        // such as ".", is ignored, and an empty box leaves errorFlag as it was.
        workStepViewHolder.percentage_edit.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String percentageValue= workStepViewHolder.percentage_edit.getText().toString().trim();
                if(!percentageValue.equalsIgnoreCase("")){
                    int intPercentage;
                    try {
                        intPercentage = Math.round(Float.parseFloat(percentageValue));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    if (intPercentage <= 100) {
                        workStepViewHolder.percentage_edit.setTextColor(Color.parseColor("#111111"));
                        // Moving the seek bar fires onProgressChanged below, which writes the
                        // whole number back into this box and re-enters this watcher. Typing
                        // "45.6" therefore settles at "46" once the value stops changing.
                        workStepViewHolder.simpleSeekbar.setProgress(intPercentage);
                        errorFlag=false;
                    } else {
                        workStepViewHolder.percentage_edit.setTextColor(Color.parseColor("#FF0000"));
                        errorFlag=true;
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {}
        });
        // Handles both user drags and programmatic setProgress calls, such as the one from the
        // percentage text watcher.
        workStepViewHolder.simpleSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // At 100 the end-date field appears, prefilled with the estimated end date or, if
                // there is none, the current date-time. The value is also stored as the step's
                // user-selected end date so the end picker opens on it.
                if(progress==100) {
                    workStepViewHolder.endDateLayout.setVisibility(View.VISIBLE);
                    workStepViewHolder.hideEndLayout.setVisibility(View.GONE);
                    if (workStep.getEstimatedEndDate() != null) {
                        workStep.setUserSelectedEndDate(workStep.getEstimatedEndDate());
                    } else {
                        workStep.setUserSelectedEndDate(UtilityFunctions.getCurrentDateTime());
                    }
                    String stringData = UtilityFunctions.getDisplayDateTimeFromServerFormat(workStep.getUserSelectedEndDate());
                    workStepViewHolder.wsAccEndDate.setText(stringData  );
                }else{
                    workStepViewHolder.endDateLayout.setVisibility(View.GONE);
                    workStepViewHolder.hideEndLayout.setVisibility(View.VISIBLE);
                }
                workStepViewHolder.progressLabel.setText(progress + "%");
                // Writing the progress back into the box re-enters the text watcher above with a
                // whole number.
                workStepViewHolder.percentage_edit.setText(progress+"");
                /** * set cursor last position**/
                workStepViewHolder.percentage_edit.setSelection(workStepViewHolder.percentage_edit.getText().length());
                // Adding before the lookup is needed because getPositionInUpdateList returns 0
                // when the uid is absent, which would update the wrong entry or fail on an empty
                // list.
                if(!isRowPresent(mListUpdateWorkSteps,workStep.getUid())) {
                    mListUpdateWorkSteps.add(workStep);
                }
                mListUpdateWorkSteps.get(getPositionInUpdateList(mListUpdateWorkSteps,workStep.getUid())).setPercentageDone(progress);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Mirrors the plain seek bar listener for the library seek bar, with seekParams.progress
        // in place of progress.
        workStepViewHolder.percentageBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                if(seekParams.progress==100) {
                    workStepViewHolder.endDateLayout.setVisibility(View.VISIBLE);
                    workStepViewHolder.hideEndLayout.setVisibility(View.GONE);
                    if (workStep.getEstimatedEndDate() != null) {
                        workStep.setUserSelectedEndDate(workStep.getEstimatedEndDate());
                    } else {
                        workStep.setUserSelectedEndDate(UtilityFunctions.getCurrentDateTime());
                    }
                    String stringData = UtilityFunctions.getDisplayDateTimeFromServerFormat(workStep.getUserSelectedEndDate());
                    workStepViewHolder.wsAccEndDate.setText(stringData);

                }else{
                    workStepViewHolder.endDateLayout.setVisibility(View.GONE);
                    workStepViewHolder.hideEndLayout.setVisibility(View.VISIBLE);
                }
                workStepViewHolder.progressLabel.setText(seekParams.progress + "%");
                workStepViewHolder.percentage_edit.setText(seekParams.progress+"");
                /** * set cursor last position**/
                workStepViewHolder.percentage_edit.setSelection(workStepViewHolder.percentage_edit.getText().length());
                if(!isRowPresent(mListUpdateWorkSteps,workStep.getUid()))
                    mListUpdateWorkSteps.add(workStep);
                mListUpdateWorkSteps.get(getPositionInUpdateList(mListUpdateWorkSteps,workStep.getUid())).setPercentageDone(seekParams.progress);
            }
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });
        // Installed-quantity edits are validated on each keystroke while the raw text is recorded.
        workStepViewHolder.quantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The raw text, including empty or invalid input, is stored on the update entry
                // before any check, so invalid text still reaches getUpdateData.
                String value = workStepViewHolder.quantity.getText().toString().trim();
                if(!isRowPresent(mListUpdateWorkSteps, workStep.getUid())) {
                    mListUpdateWorkSteps.add(workStep);
                }
                mListUpdateWorkSteps.get(getPositionInUpdateList(mListUpdateWorkSteps, workStep.getUid())).setInstalledQuantity(value);
                if(!value.equalsIgnoreCase("")) {
                    /** * to add 0. if . is entered*/
                    if(value.length()==1 && value.equalsIgnoreCase(".")){
                        // A lone "." becomes "0." with the cursor at the end. This setText
                        // re-enters this watcher with "0.", which then passes the decimal check.
                        workStepViewHolder.quantity.setText("0.");
                        workStepViewHolder.quantity.setSelection(workStepViewHolder.quantity.getText().length());
                        value="0.";
                    }
                    if(!isRowPresent(mListUpdateWorkSteps, workStep.getUid())) {
                        mListUpdateWorkSteps.add(workStep);
                    }
                    mListUpdateWorkSteps.get(getPositionInUpdateList(mListUpdateWorkSteps, workStep.getUid())).setInstalledQuantity(value);
                    /** * to check decimal places**/
                    if(invalidDecimal(value)){
                        workStepViewHolder.quantity.setTextColor(Color.parseColor("#FF0000"));
                    }else{
                        // A value above the planned quantity is flagged red with both labels set
                        // to "-": planned 120 and typed 130.
                        if (UtilityFunctions.getStringFloat(workStep.getPlannedQuantity()) < UtilityFunctions.getStringFloat(value)) {
                            workStepViewHolder.progressLabel.setText("-");
                            workStepViewHolder.remainingQty.setText("-");
                            workStepViewHolder.quantity.setTextColor(Color.parseColor("#FF0000"));

                        } else {
                            workStepViewHolder.quantity.setTextColor(Color.parseColor("#111111"));
                            // Planned 120 and typed 90 give remaining 30 and percentage 75. The
                            // int cast truncates, so 119.9 of 120 is 99.9 and shows as 99 on the
                            // bar.
                            float remainingQuantity = UtilityFunctions.getStringFloat(workStep.getPlannedQuantity()) - UtilityFunctions.getStringFloat(value);
                            workStepViewHolder.remainingQty.setText(UtilityFunctions.getRoundedToZeroDec(remainingQuantity) + " " + workStep.getPlannedQuantityUomName());
                            float percentageNew = ((UtilityFunctions.getStringFloat(value) / UtilityFunctions.getStringFloat(workStep.getPlannedQuantity())) * 100);
                            workStepViewHolder.disabledProgressBar.setProgress((int) percentageNew);
                            // Only an installed quantity that reaches the full planned amount
                            // (cast 100) reveals and prefills the end date, as the seek bars do.
                            if((int)percentageNew==100){
                                workStepViewHolder.endDateLayout.setVisibility(View.VISIBLE);
                                workStepViewHolder.hideEndLayout.setVisibility(View.GONE);
                                if (workStep.getEstimatedEndDate() != null) {
                                    workStep.setUserSelectedEndDate(workStep.getEstimatedEndDate());
                                } else {
                                    workStep.setUserSelectedEndDate(UtilityFunctions.getCurrentDateTime());
                                }
                                String stringData = UtilityFunctions.getDisplayDateTimeFromServerFormat(workStep.getUserSelectedEndDate());
                                workStepViewHolder.wsAccEndDate.setText(stringData);
                            }else{
                                workStepViewHolder.endDateLayout.setVisibility(View.GONE);
                                workStepViewHolder.hideEndLayout.setVisibility(View.VISIBLE);
                            }
                            workStepViewHolder.progressLabel.setText(UtilityFunctions.getRoundedToZeroDec(percentageNew) + "%");
                        }
                    }
                }else{
                    // An empty field shows "-" for both labels, while the empty string has already
                    // been stored as the installed quantity.
                    workStepViewHolder.progressLabel.setText("-");
                    workStepViewHolder.remainingQty.setText("-");
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // The end field opens the picker in end mode and the start field opens it in start mode;
        // both pass this row's views so the callback can update them.
        workStepViewHolder.wsAccEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDateTimePicker(workStep,workStepViewHolder.wsAccStartDate,workStepViewHolder.wsAccEndDate, workStepViewHolder.errorStartDate, workStepViewHolder.errorEndDate,"end_date");
            }
        });
        workStepViewHolder.wsAccStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDateTimePicker(workStep,workStepViewHolder.wsAccStartDate,workStepViewHolder.wsAccEndDate,workStepViewHolder.errorStartDate, workStepViewHolder.errorEndDate,"start_date");
            }
        });
        // Starting a step puts it in the update list and reveals the editor that getRowType would
        // pick once a start date exists. This handler sets no estimated start date, which
        // getRowType keys on.
        workStepViewHolder.btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isRowPresent(mListUpdateWorkSteps, workStep.getUid())) {
                    mListUpdateWorkSteps.add(workStep);
                }
                if(workStep.getUpdateProgressByName()!=null && workStep.getUpdateProgressByName().equalsIgnoreCase(uidQuantity)){
                    workStepViewHolder.quantityLayout.setVisibility(View.VISIBLE);
                    workStepViewHolder.progressLayout.setVisibility(View.VISIBLE);
                    workStepViewHolder.percentageBar.setVisibility(View.GONE);
                    workStepViewHolder.disabledProgressBar.setVisibility(View.VISIBLE);
                    if(workStep.getPlannedQuantity()!=null && workStep.getPlannedQuantityUomName()!=null)
                    workStepViewHolder.totalQty.setText(UtilityFunctions.getRoundedToZeroDec(Float.parseFloat(workStep.getPlannedQuantity()))+" "+workStep.getPlannedQuantityUomName());
                    else
                    workStepViewHolder.totalQty.setText("-");

                    // Resetting the field to "0" fires the quantity watcher, which records "0" as
                    // the installed quantity and recomputes the labels.
                    workStepViewHolder.quantity.setText("0");
                    workStepViewHolder.qtyUom.setText(workStep.getPlannedQuantityUomName());
                    if (workStep.getPlannedQuantity() != null) {
                        float remainingQuantity=Float.parseFloat(workStep.getPlannedQuantity())- Float.parseFloat(workStep.getInstalledQuantity());
                        workStepViewHolder.remainingQty.setText(UtilityFunctions.getRoundedToZeroDec(remainingQuantity) + " " + workStep.getPlannedQuantityUomName());
                    } else {
                        workStepViewHolder.remainingQty.setText("-");
                    }
                    // Zero divided by the planned quantity gives 0 percent when a planned quantity
                    // is present.
                    float percentageNew = ((UtilityFunctions.getStringFloat("0") / UtilityFunctions.getStringFloat(workStep.getPlannedQuantity())) * 100);
                    workStepViewHolder.disabledProgressBar.setProgress((int) percentageNew);
                    workStepViewHolder.progressLabel.setText(UtilityFunctions.getRoundedToZeroDec(percentageNew) + "%");
                }else{
                    workStepViewHolder.progressLayout.setVisibility(View.VISIBLE);
                    workStepViewHolder.percentageBar.setVisibility(View.GONE);
                    workStepViewHolder.simpleSeekbar.setVisibility(View.VISIBLE);
                    workStepViewHolder.disabledProgressBar.setVisibility(View.GONE);
                    workStepViewHolder.layoutPercentageLabel.setVisibility(View.VISIBLE);
                    workStepViewHolder.layoutQuantityLabel.setVisibility(View.GONE);
                    workStepViewHolder.progressLabel.setText(UtilityFunctions.getRoundedToZeroDec(workStep.getPercentageDone())+ "%");
                    workStepViewHolder.simpleSeekbar.setProgress((int) workStep.getPercentageDone());
                }
                // Both branches end by showing the date block and hiding the start button block.
                workStepViewHolder.dateLayout.setVisibility(View.VISIBLE);
                workStepViewHolder.startLayout.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Splits a dash-separated date and parses the piece at index: for "yyyy-MM-dd", 0 is the year,
     * 1 the one-based month and 2 the day. An index past the pieces or a non-numeric piece throws.
     */
    public int getDayMonthYear(String selectedStartDate, int index) {
        String[] actualStartDate = selectedStartDate.split("\\-");
        String value = actualStartDate[index];
        return Integer.parseInt(value);
    }

    /**
     * Opens the date-time picker with limits that depend on date_type. Start mode caps the pick at
     * the current time and sets no minimum. End mode sets no maximum and sets the minimum to the
     * chosen start, else the estimated start, else now. getUserSelectedDate and
     * getUserSelectedEndDate are compared with equalsIgnoreCase, so they must not be null.
     */
    public void openDateTimePicker(WorkStep workStep, TextView wsAccStartDate, TextView wsAccEndDate, TextView s_error, TextView e_error,String date_type){
        String max_date="";
        String min_date="";
        String default_date="";
        // An empty user-selected start is seeded from the estimated start so the picker opens on
        // it; with neither present the default stays empty.
        if(date_type.equalsIgnoreCase("start_date")){
            if(workStep.getUserSelectedDate().equalsIgnoreCase("")) {
               if(workStep.getEstimatedStartDate()!=null)
                workStep.setUserSelectedDate(workStep.getEstimatedStartDate());
            }
            max_date=UtilityFunctions.getCurrentDateTime();
            min_date="";
            default_date=workStep.getUserSelectedDate();
        }else{
            // An empty user-selected end date is seeded from the estimated end date in the same
            // way.
            max_date="";
            if(workStep.getUserSelectedEndDate().equalsIgnoreCase("")) {
                if(workStep.getEstimatedEndDate()!=null)
                    workStep.setUserSelectedEndDate(workStep.getEstimatedEndDate());
            }
            if(!workStep.getUserSelectedDate().equalsIgnoreCase("")) {
                min_date = workStep.getUserSelectedDate();
            } else {
                if(workStep.getEstimatedStartDate()==null) {
                    min_date = UtilityFunctions.getCurrentDateTime();
                } else {
                    min_date = workStep.getEstimatedStartDate();
                }
            }
            default_date=workStep.getUserSelectedEndDate();
        }
        // The callback writes the server-format value onto the update entry and the step's
        // user-selected field, and shows the display-format text in the field that was tapped.
        DateTimePicker dateTimePickers=new DateTimePicker(mContext, date_type, default_date, max_date, min_date,new DateTimeListener() {
            @Override
            public void onDateTimeSelect(String dateTime, String date_type, String serverFormat_DateTime) {
                if (!isRowPresent(mListUpdateWorkSteps, workStep.getUid())) {
                    mListUpdateWorkSteps.add(workStep);
                }
                if(date_type.equalsIgnoreCase("start_date")){
                    wsAccStartDate.setText(dateTime);
                    mListUpdateWorkSteps.get(getPositionInUpdateList(mListUpdateWorkSteps, workStep.getUid())).setEstimatedStartDate(serverFormat_DateTime);
                    workStep.setUserSelectedDate(serverFormat_DateTime);
                    // For start picks the order check runs only at 100 percent. It reads the bound
                    // step's estimated dates, which reflect the new pick when the update entry
                    // found by uid is this same object.
                    if(workStep.getPercentageDone()==100) {
                        if (UtilityFunctions.compareDateTime(workStep.getEstimatedStartDate(), workStep.getEstimatedEndDate()).equalsIgnoreCase("greater")) {
                            s_error.setVisibility(View.VISIBLE);
                            wsAccStartDate.setError("");
                        } else {
                            s_error.setVisibility(View.GONE);
                            wsAccStartDate.setError(null);
                            e_error.setVisibility(View.GONE);
                            wsAccEndDate.setError(null);
                        }
                    }
                }else{
                    wsAccEndDate.setText(dateTime);
                    mListUpdateWorkSteps.get(getPositionInUpdateList(mListUpdateWorkSteps, workStep.getUid())).setEstimatedEndDate(serverFormat_DateTime);
                    workStep.setUserSelectedEndDate(serverFormat_DateTime);
                    // End picks always re-check the order. A valid order clears the error state on
                    // both fields, because one pick can resolve an error flagged on the other.
                    if(UtilityFunctions.compareDateTime(workStep.getEstimatedStartDate(), workStep.getEstimatedEndDate()).equalsIgnoreCase("greater")){
                        e_error.setVisibility(View.VISIBLE);
                        wsAccEndDate.setError("");
                    }else{
                        e_error.setVisibility(View.GONE);
                        wsAccEndDate.setError(null);
                        s_error.setVisibility(View.GONE);
                        wsAccStartDate.setError(null);
                    }
            }
            }

        });
        // The picker is shown only after its listener and limits are set.
        dateTimePickers.showCalender();
    }

    /**
     * Date-only dialog preset to the step's estimated start, or today when there is none. The pick
     * is stored as the estimated start at midnight UTC, "yyyy-MM-dd" followed by "T00:00:00.000Z".
     */
    public void openDatePicker(WorkStep ws, TextView accDate) {

        final Calendar c = Calendar.getInstance();

        if (ws.getEstimatedStartDate() != null) {
            // convertDateAsAppStandard must yield year, month and day separated by dashes, because
            // getDayMonthYear splits on "-" and reads indexes 0 to 2.
            String actualStartDate = UtilityFunctions.convertDateAsAppStandard(ws.getEstimatedStartDate());
            // One is subtracted because DatePickerDialog months are zero-based.
            mMonth = getDayMonthYear(actualStartDate, 1) - 1;
            mYear = getDayMonthYear(actualStartDate, 0);
            mDay = getDayMonthYear(actualStartDate, 2);
        } else {
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, DatePickerDialog.THEME_DEVICE_DEFAULT_DARK,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePickers, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // The month goes back to one-based and both month and day are padded to
                        // two digits: monthOfYear 0 and dayOfMonth 5 give "-01-05" after the year.
                        String dateString= year+"-"+String.format("%02d", monthOfYear + 1)+"-"+String.format("%02d",dayOfMonth);
                        new SimpleDateFormat(DATE_RANGE_FORMAT_PATTERN);
                        accDate.setText(dateString);
                        if(!isRowPresent(mListUpdateWorkSteps, ws.getUid())) {
                            mListUpdateWorkSteps.add(ws);
                        }
                        mListUpdateWorkSteps.get(getPositionInUpdateList(mListUpdateWorkSteps, ws.getUid())).setEstimatedStartDate(dateString+"T00:00:00.000Z");
                    }
                }, mYear, mMonth, mDay);
        // The maximum is now plus one second, so today can be picked but future days cannot.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() + 1000);
        datePickerDialog.show();
    }

    /**
     * Returns the adapter's own list rather than a copy, so later edits keep appearing in it and
     * changes by the caller affect the adapter.
     */
    public ArrayList<WorkStep> getUpdateData() {
        return mListUpdateWorkSteps;
    }

    /**
     * After this, adds and lookups use the caller's list, and entries already in it block
     * duplicates by uid.
     */
    public void setUpdateList(ArrayList<WorkStep> mListUpdateWorkSteps) {
        this.mListUpdateWorkSteps = mListUpdateWorkSteps;
    }

    /**
     * Read only in onBindViewHolder, so rows already on screen keep their controls until they are
     * bound again.
     */
    public void setDisableInputData(boolean isEnableInput) {
        this.isInputEnable = isEnableInput;
    }

    /**
     * Clearing keeps the same list object, so a list handed out by getUpdateData or passed to
     * setUpdateList is emptied too.
     */
    public void resetUpdateList() {
        if (mListUpdateWorkSteps != null) {
            mListUpdateWorkSteps.clear();
        } else {
            mListUpdateWorkSteps = new ArrayList<>();
        }
    }
    /**
     * Linear scan by case-insensitive uid that returns the last match. It returns 0 when nothing
     * matches, which is why every caller adds the step first.
     */
    public int getPositionInUpdateList(ArrayList<WorkStep> list, String wsUid) {
        int position = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getUid().equalsIgnoreCase(wsUid))
                position = i;
        }
        return position;
    }

    /**
     * A null uid never counts as present, so a step with no uid is added on every edit.
     */
    public boolean isRowPresent(ArrayList<WorkStep> list, String wsId) {
        if (wsId != null) {
            for (WorkStep ts : list) {
                if (ts.getUid().equalsIgnoreCase(wsId))
                    return true;
            }
        }
        return false;
    }

    /**
     * Rejects more than two digits after the first dot: "1.25" passes and "1.255" fails.
     */
    public boolean invalidDecimal(String str){
        int len=decLength(str);
        if(len>2){
            return true;
        }
        return false;
    }
    /**
     * Counts the characters between the first and second dot. "1.2.3" gives 1. "3." gives 0,
     * because split drops the trailing empty piece.
     */
    public int decLength(String str){
        String[] splitter;
        if(str.contains(".")) {
            splitter = str.split("\\.");
             if (splitter.length > 1) {
              return splitter[1].length();
            }
        }
          return 0;
    }
    @Override
    public int getItemCount() {
        // The row count follows the display list; the update list does not affect it.
        return mListWorkSteps.size();
    }

    /**
     * Swaps the display list without notifying the RecyclerView, so the caller must trigger a
     * refresh.
     */
    public void setData(ArrayList<WorkStep> workSteps) {
        this.mListWorkSteps = workSteps;
    }

    /**
     * No estimated start date means "not_started". Otherwise a case-insensitive match of the
     * update-by name with uidQuantity gives "quantity", and anything else, including a null name,
     * gives "percentage".
     */
    public String getRowType(WorkStep workStep) {
        if (workStep.getEstimatedStartDate() == null) {
            return "not_started";
        } else {
            if (workStep.getUpdateProgressByName() != null && workStep.getUpdateProgressByName().equalsIgnoreCase(uidQuantity)) {
                return "quantity";
            } else {
                return "percentage";
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a recycled holder is only reused for the same
        // position.
        return position;
    }

    /**
     * Holds the views of one inflated row, looked up once when it is created.
     */
    public class WorkStepAllViewHolder extends RecyclerView.ViewHolder {
        TextView wsId, wsName,progressLabel,btnStart,totalQty,remainingQty,qtyUom,wsAccStartDate,wsAccEndDate,dueDate,startedDueDate,label_qty_used,
        wpDueDate,lblRemainingLateBy,remaingLateBy,plannedEndDate,errorStartDate,errorEndDate;
        EditText quantity,percentage_edit;
        IndicatorSeekBar percentageBar;
        SeekBar simpleSeekbar;
        LinearLayout quantityLayout, progressLayout, dateLayout, startLayout, endDateLayout,layoutQuantityLabel,remainingLayout,hideEndLayout;
        ProgressBar progressbar,disabledProgressBar;
        RelativeLayout layoutPercentageLabel;

        /**
         * Some field names differ from their ids: simpleSeekbar comes from quantitySeekBar,
         * disabledProgressBar from progressbar, and hideEndLayout from layout_hide_end.
         */
        public WorkStepAllViewHolder(View itemView) {
            super(itemView);
            wsId = itemView.findViewById(R.id.ws_id);
            wsName = itemView.findViewById(R.id.ws_name);
            quantityLayout = itemView.findViewById(R.id.quantity_layout);
            quantity = itemView.findViewById(R.id.quantity);
            progressLayout = itemView.findViewById(R.id.progress_layout);
            dateLayout = itemView.findViewById(R.id.date_layout);
            startLayout = itemView.findViewById(R.id.start_layout);
            btnStart = itemView.findViewById(R.id.btn_start);
            progressLabel = itemView.findViewById(R.id.progress_label);
            totalQty = itemView.findViewById(R.id.total_qty);
            remainingQty = itemView.findViewById(R.id.remaining_qty);
            qtyUom = itemView.findViewById(R.id.qty_uom);
            wsAccStartDate = itemView.findViewById(R.id.ws_acc_start_date);
            wpDueDate= itemView.findViewById(R.id.wp_due_date);
            lblRemainingLateBy= itemView.findViewById(R.id.lbl_remaining_late_by);
            remaingLateBy= itemView.findViewById(R.id.remaing_late_by);
            wsAccEndDate = itemView.findViewById(R.id.ws_acc_end_date);
            remainingLayout = itemView.findViewById(R.id.remaining_layout);
            startedDueDate = itemView.findViewById(R.id.started_due_date);
            dueDate = itemView.findViewById(R.id.due_date);
            percentageBar = itemView.findViewById(R.id.percentageSeekBar);
            simpleSeekbar=itemView.findViewById(R.id.quantitySeekBar);
            disabledProgressBar = itemView.findViewById(R.id.progressbar);
            label_qty_used = itemView.findViewById(R.id.label_qty_used);
            percentage_edit = itemView.findViewById(R.id.percentage_edit);
            endDateLayout = itemView.findViewById(R.id.end_date_layout);
            hideEndLayout = itemView.findViewById(R.id.layout_hide_end);
            plannedEndDate = itemView.findViewById(R.id.planned_end_date);
            layoutPercentageLabel= itemView.findViewById(R.id.layout_percentage_label);
            layoutQuantityLabel= itemView.findViewById(R.id.layout_quantity_label);
            errorStartDate= itemView.findViewById(R.id.error_start_date);
            errorEndDate=itemView.findViewById(R.id.error_end_date);
        }
    }
}
