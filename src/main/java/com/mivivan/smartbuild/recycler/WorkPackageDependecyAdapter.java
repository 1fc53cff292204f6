package com.mivivan.smartbuild.recycler;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.activities.WPDependenciesActivity;
import com.mivivan.smartbuild.activities.WorkPackageOverviewActivity;
import com.mivivan.smartbuild.controller.WpUpdateStatusController;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.interaction.RoutingStatusChangeListener;
import com.mivivan.smartbuild.model.WorkPackage;
import com.mivivan.smartbuild.model.WorkPackageStatus;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.PopupAllWsProgress;
import com.mivivan.smartbuild.util.PopupWpProgressUpdate;
import com.mivivan.smartbuild.util.ProgressDialog;
import com.mivivan.smartbuild.util.UtilityFunctions;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("all")
public class WorkPackageDependecyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements  RoutingStatusChangeListener {

    private ArrayList<WorkPackage> workPackageList;
    private AppCompatActivity callingActivity;
    private String callType;

    public static final String DATE_RANGE_FORMAT_PATTERN = "yyyy-MM-dd";
    DisplayMetrics displayMetrics;
    int height;
    int popup_height;
    int pop_height;
    Dialog mBottomSheetDialog1;
    ProgressDialog mProgressDialog;
    TextView popWpId;
    TextView popWpName;
    TextView progressLabel;
    IndicatorSeekBar seekProgressBar;
    TextView wpAcctualStartDate;
    TextView popDueDate;
    TextView btnUpdate;
    TextView btnCancel;
    ProgressBar popupProgressBar;
    TextView label_qty_used;
    SeekBar simpleSeekbar;
    LinearLayout layoutQuantityLabel;
    RelativeLayout layoutPercentageLabel;
    LinearLayout layoutInstalledQty;
    EditText percentage_edit;
    WorkPackage workPackage1;
    boolean errorFlag = false;
    ArrayList<WorkPackageStatus> mListStatus;

    public WorkPackageDependecyAdapter(AppCompatActivity callActivity, ArrayList<WorkPackage> workPackageList, ArrayList<WorkPackageStatus> pmListStatus, String type) {
        callingActivity = callActivity;
        this.workPackageList = workPackageList;
        this.mListStatus = pmListStatus;
        callType = type;
        displayMetrics = new DisplayMetrics();
        callingActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        height = displayMetrics.heightPixels;
        popup_height = height / 2;
        // For a 1920 px tall screen, popup_height is 960 and pop_height is 960 + 320 = 1280.
        pop_height = popup_height + height / 6;
        // The progress sheet is built once per adapter and reused for every row; each click only
        // refills its fields.
        mBottomSheetDialog1 = new Dialog(callActivity, R.style.MaterialDialogSheet);
        View view = callingActivity.getLayoutInflater().inflate(R.layout.popup_progress_update, null);
        mProgressDialog = new ProgressDialog(callingActivity, false);
        /*initialize all the views*/
        popWpId = view.findViewById(R.id.pop_wp_id);
        popWpName = view.findViewById(R.id.pop_wp_name);
        progressLabel = view.findViewById(R.id.progress_label);
        seekProgressBar = view.findViewById(R.id.simpleSeekBar);
        wpAcctualStartDate = view.findViewById(R.id.ws_acc_start_date);
        popDueDate = view.findViewById(R.id.wp_due_date);

        btnUpdate = view.findViewById(R.id.update);
        btnCancel = view.findViewById(R.id.cancel);
        popupProgressBar = view.findViewById(R.id.poup_progressbar);
        label_qty_used = view.findViewById(R.id.label_qty_used);
        simpleSeekbar = view.findViewById(R.id.simpleSeekBar1);
        layoutQuantityLabel = view.findViewById(R.id.layout_quantity_label);
        layoutPercentageLabel = view.findViewById(R.id.layout_percentage_label);
        layoutInstalledQty = view.findViewById(R.id.layout_installed_qty);
        percentage_edit = view.findViewById(R.id.percentage_edit);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog1.dismiss();
            }
        });
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { String defaultDate = callActivity.getResources().getString(R.string.choose_date);
                // Update is refused while the date field still shows the placeholder text, so a
                // start date is always sent with the progress.
                if (wpAcctualStartDate.getText().toString().equalsIgnoreCase(defaultDate)) {
                    UtilityFunctions.showErrorSnackBar(callActivity, wpAcctualStartDate.getRootView(), callActivity.getResources().getString(R.string.update_error_msg));
                } else {
                    update_acctual_start_date(wpAcctualStartDate.getText().toString(), progressLabel.getText().toString().replace("%", ""));
                }

            }
        });
        wpAcctualStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDatePicker();
            }
        });
        seekProgressBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // The label always ends with "%", which update_acctual_start_date strips before
                // parsing.
                progressLabel.setText(seekParams.progress + "%");
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });
        percentage_edit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String value = percentage_edit.getText().toString().trim();
                if(!value.equalsIgnoreCase(""))
                {
                    // Decimal input is rounded, so 99.6 becomes 100 and 100.4 also becomes 100.
                    // Above 100 the text turns red, errorFlag is set and the seek bar keeps its
                    // old value; empty text changes nothing.
                    int percentage;
                    try {
                        percentage = Math.round(Float.parseFloat(value));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    if (percentage <= 100)
                    {
                        percentage_edit.setTextColor(Color.parseColor("#111111"));
                        simpleSeekbar.setProgress(percentage);
                        errorFlag = false;
                    }
                    else {
                        errorFlag = true;
                        percentage_edit.setTextColor(Color.parseColor("#FF0000"));
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        });
        simpleSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean b) {
                progressLabel.setText(progresValue + "%");

                // Writing the text re-enters onTextChanged, which sets the same progress back on
                // simpleSeekbar; the round trip stops there because the progress no longer
                // changes. The cursor is moved to the end so typing continues after the digits.
                percentage_edit.setText(""+progresValue);  percentage_edit.setSelection((""+progresValue).length());


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mBottomSheetDialog1.setContentView(view);
        // Not cancelable, so only Cancel or a successful update closes the sheet.
        mBottomSheetDialog1.setCancelable(false);
        // Full width, content height, pinned to the bottom of the screen so it behaves as a bottom
        // sheet.
        mBottomSheetDialog1.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog1.getWindow().setGravity(Gravity.BOTTOM);
    }

    private void update_acctual_start_date(String ws_start_date, String percent) {
        /* get the instance of retrofit */
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        JsonObject jsonObject = new JsonObject();
        // The picked day is sent as midnight UTC in ISO form by appending the time part to the
        // yyyy-MM-dd text.
        jsonObject.addProperty("estimated_start_date",ws_start_date + "T00:00:00.000Z");
        // The percent comes from the label with "%" removed, so it must hold a whole number; the
        // seek bar listeners only ever write whole numbers.
        jsonObject.addProperty("percentage_done", Integer.parseInt(percent));
        // Quote characters are stripped from the self link before it is used as the request
        // target.
        Call<JsonObject> call = apiService.setProgressOfWorkStep(workPackage1.getSelf().replaceAll("\"", ""), AppConstants.activeRoleId, jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The sheet closes and the list reloads only when the body carries an "object"
                // member; on any other reply or on failure the sheet stays open unchanged.
                if (response.body() != null && response.body().get("object") != null) {
                    mBottomSheetDialog1.dismiss();
                    ((WPDependenciesActivity) callingActivity).refreshList();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
            }
        });
    }

    private int mYear, mMonth, mDay;


    public int getDayMonthYear(String apiDate, int position) {
        // Expects a yyyy-MM-dd string: position 0 is the year, 1 the month and 2 the day. A string
        // with fewer parts throws on the array index.
        String[] separated = apiDate.split("\\-");    //split string based on - and return values in array
        return Integer.parseInt(separated[position]);

    }

    /**
     * Needs workPackage1 to have been set by a row click first. It starts from the estimated start
     * date when there is one, otherwise from today.
     */
    public void openDatePicker() {
        final Calendar c = Calendar.getInstance();
        if (workPackage1.getEstimatedStartDate() != null) {
            String wpActualStartDate = workPackage1.getEstimatedStartDate();
            String setActualStartDate = UtilityFunctions.convertDateAsAppStandard(wpActualStartDate);
            // DatePickerDialog months are zero-based, so the month from the yyyy-MM-dd string is
            // lowered by one; for example "03" becomes 2.
            mMonth = getDayMonthYear(setActualStartDate, 1) - 1;
            mYear = getDayMonthYear(setActualStartDate, 0) ;
            mDay = getDayMonthYear(setActualStartDate, 2) ;
        } else {
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);

        }

        @SuppressWarnings("deprecation")
        DatePickerDialog datePick = new DatePickerDialog(callingActivity,
                DatePickerDialog.THEME_DEVICE_DEFAULT_DARK,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // Turns the zero-based month back to 1-based and pads month and day to two
                        // digits, so the text matches DATE_RANGE_FORMAT_PATTERN and can be split
                        // again by getDayMonthYear.
                        String s = year + "-" + String.format("%02d", (monthOfYear + 1)) + "-" + String.format("%02d", dayOfMonth);
                        SimpleDateFormat simpleDate = new SimpleDateFormat(DATE_RANGE_FORMAT_PATTERN);
                        wpAcctualStartDate.setText(s);
                    }
                }, mYear, mMonth, mDay);
        // The one-second margin keeps today selectable while blocking every future day.
        datePick.getDatePicker().setMaxDate(System.currentTimeMillis() + 1000);
        datePick.show();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses type 0, so only WorkPackageHolder is created here; case 1 is not reached,
        // and an unknown type returns null.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        WorkPackageHolder workPackageHolder;
        EmptyHeaderHolder emptyHeaderHolder;
        View inflateHolder;
        switch (viewType) {
            case 1:// holder for the empty top spacing
                inflateHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recyler_empty_top_20dp, parent, false);
                emptyHeaderHolder = new EmptyHeaderHolder(inflateHolder);
                return emptyHeaderHolder;
            case 0:
                inflateHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_new_workpackage, parent, false);
                workPackageHolder = new WorkPackageHolder(inflateHolder);
                return workPackageHolder;
            default:
                return null;
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Only WorkPackageHolder rows are filled; any other holder is left as inflated.
        if (holder instanceof WorkPackageHolder) {
            final WorkPackage workPackage = workPackageList.get(position);
            final WorkPackageHolder workPackageHolder = (WorkPackageHolder) holder;

            if ((workPackage.getName() != null) && (!workPackage.getName().equalsIgnoreCase(""))) {
                workPackageHolder.wpID.setText(workPackage.getName());
            } else {
                workPackageHolder.wpID.setText("");
            }
            if ((workPackage.getDescription() != null) && (!workPackage.getDescription().equalsIgnoreCase(""))) {
                workPackageHolder.wpName.setText(workPackage.getDescription());
            } else {
                workPackageHolder.wpName.setText(callingActivity.getResources().getString(R.string.no_description));
            }
            workPackageHolder.progressbar.setProgress((int) workPackage.getPercentageDone());

            workPackageHolder.prgressValue.setText(workPackage.getPercentageDone() + "%");

            if (workPackage.getStatusName() != null) {
                workPackageHolder.status.setText(workPackage.getStatusName());            } else {
                workPackageHolder.status.setText("");
            }

           //Display swipe view for Read/Unread if routingStatusID is set
            if (workPackage.getRoutingStatusID() != null && !workPackage.getRoutingStatusID().equalsIgnoreCase("")) {
                workPackageHolder.readSwipeView.setVisibility(View.VISIBLE);
            } else {
                workPackageHolder.readSwipeView.setVisibility(View.GONE);
            }

            // The default icon is used when there is no routing status or it is neither New nor
            // Modified; the comparison ignores case.
            int wpIcon = callingActivity.getResources().getIdentifier("wp_list_icon", "drawable", callingActivity.getPackageName());
            if (workPackage.getRoutingStatusID() != null) {
                if (workPackage.getRoutingStatusID().equalsIgnoreCase("New")) {
                    wpIcon = callingActivity.getResources().getIdentifier("new_wp", "drawable", callingActivity.getPackageName());
                } else if (workPackage.getRoutingStatusID().equalsIgnoreCase("Modified")) {
                    wpIcon = callingActivity.getResources().getIdentifier("modified_wp", "drawable", callingActivity.getPackageName());
                } else {
                    wpIcon = callingActivity.getResources().getIdentifier("wp_list_icon", "drawable", callingActivity.getPackageName());
                }
            }
            workPackageHolder.wpIcon.setImageResource(wpIcon);

            workPackageHolder.readUnread.setText(getlebelForRearUnread(workPackage.getRoutingStatusID()));

            // A package at exactly 0 percent hides the progress bar and its top and bottom labels
            // on both swipe views.
            if (workPackage.getPercentageDone() == 0.0f) {
                workPackageHolder.layoutProgressbar.setVisibility(View.GONE);
                workPackageHolder.topLblHide.setVisibility(View.GONE);
                workPackageHolder.bottomLblHide.setVisibility(View.GONE);
                workPackageHolder.readTopLblHide.setVisibility(View.GONE);
                workPackageHolder.readBottomLblHide.setVisibility(View.GONE);
            } else {
                workPackageHolder.layoutProgressbar.setVisibility(View.VISIBLE);
                workPackageHolder.topLblHide.setVisibility(View.VISIBLE);
                workPackageHolder.bottomLblHide.setVisibility(View.VISIBLE);
                workPackageHolder.readTopLblHide.setVisibility(View.VISIBLE);
                workPackageHolder.readBottomLblHide.setVisibility(View.VISIBLE);
            }
            workPackageHolder.discipline.setText(UtilityFunctions.getDisciplineName(workPackage.getDiscipline(), AppConstants.referenceDataSet));
            final String endDate;
            // A missing planned end date is shown as "-".
            if (workPackage.getPlannedEndDate() != null) {
                endDate = UtilityFunctions.convertDateAsAppStandard(workPackage.getPlannedEndDate());
            } else {
                endDate = "-";
            }
            workPackageHolder.dueDate.setText(endDate);

            final String startDate = UtilityFunctions.convertDateAsAppStandard(workPackage.getPlannedStartDate());
            workPackageHolder.startDate.setText(startDate);
            workPackageHolder.swipeView.setVisibility(View.VISIBLE);
            if (workPackage.getIssueCount() > 0) {
                workPackageHolder.issueCount.setVisibility(View.VISIBLE);
                workPackageHolder.issueIcon.setVisibility(View.VISIBLE);
                workPackageHolder.issueCount.setText(UtilityFunctions.getCountTwoDigit(workPackage.getIssueCount()));
            } else {
                workPackageHolder.issueCount.setVisibility(View.GONE);
                workPackageHolder.issueIcon.setVisibility(View.GONE);
            }
            if (workPackage.getCommentsCount() > 0) {
                workPackageHolder.chatCount.setVisibility(View.VISIBLE);
                workPackageHolder.chatIcon.setVisibility(View.VISIBLE);
                workPackageHolder.chatCount.setText(UtilityFunctions.getCountTwoDigit(workPackage.getCommentsCount()));
            } else {
                workPackageHolder.chatCount.setVisibility(View.GONE);
                workPackageHolder.chatIcon.setVisibility(View.GONE);
            }
            // The menu text depends only on whether an estimated start date exists.
            if (workPackage.getEstimatedStartDate() != null) {
                workPackageHolder.typeMenu.setText(callingActivity.getResources().getString(R.string.update_progress));
            } else {
                workPackageHolder.typeMenu.setText(callingActivity.getResources().getString(R.string.start_progress));
            }

            workPackageHolder.swipeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Packages with worksteps get the all-worksteps popup. Otherwise the
                    // single-package popup is shown, and this adapter's own sheet fields are
                    // filled and workPackage1 is set for the date picker and the update call.
                    if (workPackage.getWorkstepsCount() > 0) {
                        new PopupAllWsProgress(callingActivity, workPackage,null,"dependency").showPopupAllWsProgress();
                    } else {
                        PopupWpProgressUpdate progressUpdate = new PopupWpProgressUpdate(callingActivity, workPackage,null,"dependency");
                        progressUpdate.showPopUp();
                        // workPackage1 must be set before the date picker or Update is used,
                        // because both read it.
                        workPackage1 = workPackage;

                        popupProgressBar.setVisibility(View.GONE);
                        label_qty_used.setVisibility(View.GONE);
                        simpleSeekbar.setVisibility(View.VISIBLE);
                        layoutQuantityLabel.setVisibility(View.GONE);
                        layoutPercentageLabel.setVisibility(View.VISIBLE);
                        layoutInstalledQty.setVisibility(View.GONE);

                        popWpId.setText(workPackage.getName());
                        if ((workPackage.getDescription() != null) && (!workPackage.getDescription().equalsIgnoreCase(""))) {
                            popWpName.setText(workPackage.getDescription());
                        } else {
                            popWpName.setText(callingActivity.getResources().getString(R.string.no_description));
                        }
                        seekProgressBar.setProgress(workPackage.getPercentageDone());
                        simpleSeekbar.setProgress((int) workPackage.getPercentageDone());
                        progressLabel.setText(UtilityFunctions.getRoundedToZeroDec(workPackage.getPercentageDone()) + "%");
                        if (workPackage.getEstimatedStartDate() != null) {
                            wpAcctualStartDate.setText(UtilityFunctions.convertDateAsAppStandard(workPackage.getEstimatedStartDate()));
                        } else {
                            wpAcctualStartDate.setText(callingActivity.getResources().getString(R.string.choose_date));
                        }
                        popDueDate.setText(UtilityFunctions.convertDateAsAppStandard(workPackage.getPlannedEndDate()));
                    }
                }
            });
            // listener over swipe view of Mark_As_Read/Unread text view
            workPackageHolder.readSwipeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WpUpdateStatusController updateStatusController = new WpUpdateStatusController(callingActivity, WorkPackageDependecyAdapter.this);
                    // The dialog shown here is closed by onSuccess or onErrorGettingData, since
                    // this adapter is passed to the controller as its listener.
                    mProgressDialog.showDialog();
                    updateStatusController.updateStatus(workPackage, workPackage.getRoutingSelfLinkLoggedInUser());
                }
            });

            workPackageHolder.readUnread.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself, so it runs once per bind. The line count is
                    // only known after layout, which is why the check waits for it.
                    workPackageHolder.readUnread.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (workPackageHolder.readUnread.getLineCount() == 1) {
                        workPackageHolder.readSingleLineAdjustmentAbove.setVisibility(View.VISIBLE);
                        workPackageHolder.readSingleLineAdjustmentBelow.setVisibility(View.VISIBLE);
                    } else {
                        workPackageHolder.readSingleLineAdjustmentAbove.setVisibility(View.GONE);
                        workPackageHolder.readSingleLineAdjustmentBelow.setVisibility(View.GONE);
                    }
                }
            });

   /* adjust spacing around the progress menu label depending on its line count */
            workPackageHolder.typeMenu.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    workPackageHolder.typeMenu.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (workPackageHolder.typeMenu.getLineCount() == 1) {
                        workPackageHolder.singleLineAdjustmentAbove.setVisibility(View.VISIBLE);
                        workPackageHolder.singleLineAdjustmentBelow.setVisibility(View.VISIBLE);
                    } else {
                        workPackageHolder.singleLineAdjustmentAbove.setVisibility(View.GONE);
                        workPackageHolder.singleLineAdjustmentBelow.setVisibility(View.GONE);
                    }
                }
            });

            workPackageHolder.topLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(callingActivity, WorkPackageOverviewActivity.class);
                    Bundle bundle = new Bundle();
                    // The package and its resource, routing and calendar data are passed as
                    // separate extras for the overview screen.
                    bundle.putParcelable("workPackage", workPackage);
                    bundle.putSerializable("resourceItems", workPackage.getResourceItems());
                    bundle.putSerializable("routings", workPackage.getRoutingObjects());
                    bundle.putSerializable("calendars", workPackage.getCalenderInfo());
                    intent.putExtras(bundle);
                    callingActivity.startActivity(intent);

                }});
        }

    }

    /**
     * Only the list reference is replaced, with no notify call, so the caller must refresh the
     * view.
     */
    public void setData(ArrayList<WorkPackage> givenWpList) {
        workPackageList = givenWpList;
    }

    @Override
    public int getItemCount() {
        return workPackageList.size();
    }

    /* to animate the recycler view if item removed from it and no need to call notifyDataSetChanged();*/
    public void animateTo(ArrayList<WorkPackage> models) {
        // Removals run first, then additions, then moves. After the first two steps both lists
        // hold the same items, so the move pass only has to reorder them.
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(ArrayList<WorkPackage> newModels) {
        // Walks backwards so removing index i never shifts the indices still to be visited.
        for (int i = workPackageList.size() - 1; i >= 0; i--) {
            final WorkPackage model = workPackageList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    /**
     * Looks up the classification_tree child whose id is "WorkPackage", follows its property_set
     * name into property_sets, and matches the given uid against the discipline options, ignoring
     * case. Returns "-" when the metadata is absent or nothing matches.
     */
    private String getDiscipline(String disciplineUID) {
        String disciplineValue = "-";
        if (AppConstants.workpackageMeta != null) {
            String wp_meta_value = AppConstants.workpackageMeta;
            Gson gson = new Gson();
            JsonElement jsonElement = gson.fromJson(wp_meta_value, JsonElement.class);
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            JsonObject classificationTree = (JsonObject) jsonObject.get("classification_tree");
            // A tree without children, or with an empty children array, falls through to "-".
            if (classificationTree.has("children") && classificationTree.get("children").getAsJsonArray().size() > 0) {
                JsonArray disciplineArray = classificationTree.get("children").getAsJsonArray();
                for (JsonElement disciplineElement : disciplineArray) {
                    JsonObject jsonObject1 = (JsonObject) disciplineElement;
                    if (jsonObject1.get("id").getAsString().equals("WorkPackage")) {
                        String propertyName = jsonObject1.get("property_set").getAsString();
                        JsonObject propertySets = jsonObject.getAsJsonObject("property_sets");
                        if (propertySets.has(propertyName)) {
                            if (propertySets.getAsJsonObject(propertyName).has("discipline")) {
                                JsonObject disciplineId = propertySets.getAsJsonObject(propertyName).getAsJsonObject("discipline");
                                JsonArray disciplines = disciplineId.getAsJsonArray("options");
                                for (JsonElement jsonElement2 : disciplines) {
                                    JsonObject json = jsonElement2.getAsJsonObject();
                                    WorkPackageStatus status = gson.fromJson(json, WorkPackageStatus.class);
                                    if (status.getUid().equalsIgnoreCase(disciplineUID)) {
                                        return status.getName();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return disciplineValue;
    }

    /**
     * New or Modified (any case) gives "mark as read"; any other non-empty status gives "mark as
     * unread"; null or empty gives an empty label.
     */
    public String getlebelForRearUnread(String pStatus) {
        String status = callingActivity.getResources().getString(R.string.mark_as_unread);
        if ((pStatus != null) && (!pStatus.equalsIgnoreCase(""))) {
            if (pStatus.equalsIgnoreCase("New") || pStatus.equalsIgnoreCase("Modified")) {
                status = callingActivity.getResources().getString(R.string.mark_as_read);
            }
        } else {
            status = "";
        }
        return status;
    }

    private void applyAndAnimateAdditions(ArrayList<WorkPackage> newModels) {
        // Inserts at the item's index in newModels in ascending order, so every earlier position
        // is already right when a later item goes in.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final WorkPackage model = newModels.get(i);
            if (!workPackageList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(ArrayList<WorkPackage> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final WorkPackage model = newModels.get(toPosition);
            final int fromPosition = workPackageList.indexOf(model);
            // A model missing from workPackageList (-1) or already in place is skipped, so only
            // real reorders are notified.
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public WorkPackage removeItem(int position) {
        final WorkPackage model = workPackageList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, WorkPackage model) {
        workPackageList.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final WorkPackage model = workPackageList.remove(fromPosition);
        workPackageList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    public ArrayList<WorkPackage> getData() {
        // The clone is shallow: the list is new, but it holds the same WorkPackage objects. The
        // list has no header row, so every element is returned.
        ArrayList<WorkPackage> workPackages = (ArrayList<WorkPackage>) workPackageList.clone();
        return workPackages;
    }

    @Override
    public void onSuccess(String message) {
        ((WPDependenciesActivity) callingActivity).refreshList();
        mProgressDialog.dismissDialog();
    }

    @Override
    public void onErrorGettingData(String pErrorMessage) {
        // On error only the progress dialog is closed; the list is not reloaded.
        mProgressDialog.dismissDialog();
    }
}
