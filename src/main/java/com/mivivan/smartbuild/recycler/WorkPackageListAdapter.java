/*
 * Shows a list of work packages in a RecyclerView, using one of two row layouts picked by whether
 * a package has an estimated start date, and drives the actions that rows offer. A row can open a
 * progress popup, switch its routing read/unread state through WpUpdateStatusController (whose
 * result comes back through onSuccess or onErrorGettingData), or fetch relation counts from the
 * server and then open WorkPackageOverviewActivity. The constructor also builds a bottom-sheet
 * progress form once and keeps its views in fields; a row's swipe click fills that form and
 * records the package in workPackage1, which its listeners and the Retrofit update call then read.
 * The status options parsed from AppConstants.workpackageMeta are kept in mListStatus and decide
 * which rows can open the progress popup. The list itself is replaced by setData and edited in
 * place by animateTo and the add, remove and move helpers, each of which notifies the
 * RecyclerView.
 */
package com.mivivan.smartbuild.recycler;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.activities.WorkPackageOverviewActivity;
import com.mivivan.smartbuild.controller.WpUpdateStatusController;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.fragments.WorkPackageListFragment;
import com.mivivan.smartbuild.interaction.DateTimeListener;
import com.mivivan.smartbuild.interaction.RoutingStatusChangeListener;
import com.mivivan.smartbuild.model.ErrorReq;
import com.mivivan.smartbuild.model.WorkPackage;
import com.mivivan.smartbuild.model.WorkPackageStatus;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.DateTimePicker;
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

/**
 * Also acts as the RoutingStatusChangeListener passed to WpUpdateStatusController, so the
 * read/unread toggle reports back here.
 */
public class WorkPackageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RoutingStatusChangeListener {

    /**
     * The owning fragment; my_fragment holds the same object under its concrete type, which the
     * list refresh and message calls need.
     */
    Fragment fragment;
    Context context;
    public static final String DATE_RANGE_FORMAT_PATTERN = "yyyy-MM-dd";
    /**
     * The live data set; positions passed to the notify calls index into this list directly.
     */
    ArrayList<WorkPackage> workPackageList;
    /**
     * Date parts that seed openDatePicker; mMonth uses DatePicker's zero-based months.
     */
    private int mYear, mMonth, mDay;
    /**
     * Set by the percentage text watcher when the typed value rounds above 100, and checked by the
     * Update button before anything is sent.
     */
    boolean errorFlag = false;
    /**
     * Non-cancelable spinner shown while the progress update request is in flight.
     */
    Dialog mDialog = null;
    /**
     * Start date, in the format returned by the date picker or by the server, that the Update
     * button sends; an empty string means none has been chosen yet.
     */
    String mUserSelectedStartDate = "";
    /**
     * End date that is sent only when the end-date row is visible, which happens once the
     * percentage reaches 100.
     */
    String mUserSelectedEndDate = "";
    /**
     * The package whose progress form is open; it is set on a swipe click and read by the seek
     * bar, the date pickers and the update request.
     */
    WorkPackage workPackage1;
    WorkPackageListFragment my_fragment;
    /**
     * Status options from the metadata; a row's status is matched against each option's uid to
     * find On-Hold and Closed packages.
     */
    ArrayList<WorkPackageStatus> mListStatus;
    /**
     * Progress indicator for the routing status and relation requests; it is dismissed in each of
     * their callbacks.
     */
    ProgressDialog mProgressDialog;
    DisplayMetrics displayMetrics;

    int height;
    int popup_height;
    int pop_height;
    Dialog mBottomSheetDialog1;

    TextView popWpId;
    TextView popWpName;
    TextView progressLabel;
    IndicatorSeekBar seekProgressBar;
    TextView wpAcctualStartDate;
    TextView wpAcctualEndDate;
    FrameLayout layoutAccEndDate;
    TextView popDueDate;
    TextView btnUpdate;
    TextView btnCancel;
    ProgressBar popupProgressBar;
    LinearLayout layoutInstalledQty;
    TextView label_qty_used;
    RelativeLayout layoutPercentageLabel;
    LinearLayout layoutQuantityLabel;
    SeekBar simpleSeekbar;
    EditText percentage_edit;



    /**
     * Needs the fragment attached, because its context and activity window are read at once. The
     * bottom sheet and all its listeners are wired here a single time, and every later row click
     * reuses them.
     */
    public WorkPackageListAdapter(WorkPackageListFragment fragment, ArrayList<WorkPackage> list) {
        this.fragment = fragment;
        context = fragment.getContext();
        my_fragment = fragment;
        // mListStatus is still null at this point on a new adapter, so a fresh list is created;
        // setData at the end rebuilds it again.
        if (mListStatus == null) {
            mListStatus = new ArrayList<>();
        } else {
            mListStatus.clear();
        }
        if (AppConstants.workpackageMeta != null){
            mListStatus = populateWorkpackageStatus();
        }
        mProgressDialog = new ProgressDialog(context,false);

        // Reads the screen height in pixels. For a 1920 px screen, popup_height is 960 and
        // pop_height is 960 + 320 = 1280.
        displayMetrics = new DisplayMetrics();
        my_fragment.getActivityInstance().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        height = displayMetrics.heightPixels;
        popup_height = height/2;
        pop_height = popup_height + (height / 6);
        mBottomSheetDialog1 = new Dialog(my_fragment.getActivityInstance(),R.style.MaterialDialogSheet);
        View sheetView = my_fragment.getActivityInstance().getLayoutInflater().inflate(R.layout.popup_progress_update, null);


        // Every popup view is looked up once and kept in a field, so the row click handlers can
        // refill them for whichever package is chosen.
        popWpId = sheetView.findViewById(R.id.pop_wp_id);
        popWpName = sheetView.findViewById(R.id.pop_wp_name);
        progressLabel = sheetView.findViewById(R.id.progress_label);
        seekProgressBar = sheetView.findViewById(R.id.simpleSeekBar);
        wpAcctualStartDate = sheetView.findViewById(R.id.ws_acc_start_date);
        wpAcctualEndDate = sheetView.findViewById(R.id.ws_acc_end_date);
        layoutAccEndDate = sheetView.findViewById(R.id.layout_acctual_end_date);
        popDueDate = sheetView.findViewById(R.id.wp_due_date);
        btnUpdate = sheetView.findViewById(R.id.update);
        btnCancel =  sheetView.findViewById(R.id.cancel);
        popupProgressBar = sheetView.findViewById(R.id.poup_progressbar);
        layoutInstalledQty = sheetView.findViewById(R.id.layout_installed_qty);
        label_qty_used = sheetView.findViewById(R.id.label_qty_used);
        layoutPercentageLabel = sheetView.findViewById(R.id.layout_percentage_label);
        layoutQuantityLabel = sheetView.findViewById(R.id.layout_quantity_label);
        simpleSeekbar = sheetView.findViewById(R.id.simpleSeekBar1);
        percentage_edit = sheetView.findViewById(R.id.percentage_edit);
        // A plain dialog with no title bar and a transparent background, which cannot be dismissed
        // by the user; only the update callbacks close it.
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_progress);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDialog.setCancelable(false);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the chosen start date makes the next picker open seed itself again from
                // the package's estimated start date.
                mUserSelectedStartDate = "";
                mBottomSheetDialog1.dismiss();
            }
        });
        // Checks run in order: the start date must not still read the "choose date" text, then the
        // typed percentage must not be in error; only then is the request sent.
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mChoose_date = context.getResources().getString(R.string.choose_date);
                if (wpAcctualStartDate.getText().toString().equalsIgnoreCase(mChoose_date)){
                    UtilityFunctions.showErrorSnackBar(context, wpAcctualStartDate.getRootView(), context.getResources().getString(R.string.update_error_msg));
                } else if (errorFlag){
                    UtilityFunctions.showErrorSnackBar(context, wpAcctualStartDate.getRootView(), context.getResources().getString(R.string.error_input));
                }else {
                    // The progress value is taken from the label, not the seek bar: a label of
                    // "45%" becomes "45", which update_acctual_start_date then parses as an int.
                    update_acctual_start_date(mUserSelectedStartDate,progressLabel.getText().toString().replace("%", ""));
                }

            }
        });
        wpAcctualStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newOpenDateTimePicker("start_date");
            }
        });
        wpAcctualEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newOpenDateTimePicker("end_date");
            }
        });
        // The indicator seek bar only mirrors its value into the shared percentage label.
        seekProgressBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                progressLabel.setText(seekParams.progress + "%");
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });
        // Keeps the label, the text field and the end-date row in step with the plain seek bar.
        // This also fires when code calls setProgress, so workPackage1 must be set before that
        // call.
        simpleSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressLabel.setText(progress + "%");
                // Writing the text field triggers its watcher, which sets the seek bar back to the
                // same value; a SeekBar raises no change event when its value is unchanged, so the
                // loop stops there.
                percentage_edit.setText(progress+"");
                // Moves the cursor to the end of the new text, for example after "75" it sits at
                // index 2.
                percentage_edit.setSelection((progress+"").length());
                // Only exactly 100 shows the end-date row. Its date is the package's estimated end
                // date if present, else the current date-time, and that date then goes in the
                // request.
                if (progress == 100) {
                    layoutAccEndDate.setVisibility(View.VISIBLE);
                    if (workPackage1.getEstimatedEndDate() != null) {
                        mUserSelectedEndDate = workPackage1.getEstimatedEndDate();
                    }else {
                        mUserSelectedEndDate = UtilityFunctions.getCurrentDateTime();
                    }
                    String	mInspectionDate = UtilityFunctions.getDisplayDateTimeFromServerFormat(mUserSelectedEndDate);
                    wpAcctualEndDate.setText(mInspectionDate);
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
        // Parses the typed value as a float and rounds it, so "45.6" becomes 46 and "45.4" becomes
        // 45. Values up to 100 move the seek bar and clear errorFlag; anything above sets
        // errorFlag and changes the text colour.
        percentage_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence textStr, int start, int before, int count) {
                String percentage = percentage_edit.getText().toString().trim();
                // Empty input is ignored and leaves errorFlag and the seek bar as they were.
                if (!percentage.equalsIgnoreCase("")){
                    int roundDec;
                    try {
                        roundDec =  Math.round(Float.parseFloat(percentage));
                    } catch (NumberFormatException e) {
                        // Text that is not a number, such as "-" alone or ".", leaves errorFlag
                        // unchanged, so an earlier error stays in force.
                        return;
                    }
                    if (roundDec <=100){
                        percentage_edit.setTextColor(Color.parseColor("#111111"));
                        // A negative result such as -3 is still accepted here; SeekBar clamps it
                        // to its minimum of 0.
                        simpleSeekbar.setProgress(roundDec);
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

        //set content view to bottomsheetdialog
        mBottomSheetDialog1.setContentView(sheetView);
        //set on back press false to prevent keypad back button
        mBottomSheetDialog1.setCancelable(false);
        mBottomSheetDialog1.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog1.getWindow().setGravity(Gravity.BOTTOM);

        // Stores the list and rebuilds the status options in one place, shared with later list
        // replacements.
        setData(list);

    }

    /**
     * Sends the chosen start date and the whole-number percentage for workPackage1. The call is
     * async, so the form stays open until a response with an "object" member comes back.
     */
    private void update_acctual_start_date(String date, String progress) {

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        JsonObject json = new JsonObject();
        json.addProperty("estimated_start_date", date);
        // Throws NumberFormatException if the label text is not a plain integer once the "%" is
        // removed.
        json.addProperty("percentage_done", Integer.parseInt(progress));
        // The end-date row is visible only at 100 percent, so estimated_end_date goes into the
        // body only when the package is being completed.
        if (layoutAccEndDate.getVisibility() == View.VISIBLE){
            json.addProperty("estimated_end_date", mUserSelectedEndDate);
        }

        mDialog.show();
        // The package's self link is used as the resource path after all double quotes are
        // removed, together with the active role id.
        Call<JsonObject> call = apiService.setProgressOfWorkStep(workPackage1.getSelf().replaceAll("\"", ""), AppConstants.activeRoleId, json);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A success body without an "object" member changes nothing except closing the
                // spinner.
                if (response.body() != null) {
                    if (response.body().get("object") != null) {
                        // The list is redrawn, the sheet closed, a fresh list requested from the
                        // fragment and a confirmation shown, in that order.
                        my_fragment.reInitRecyclerView(workPackageList);
                        mBottomSheetDialog1.dismiss();
                        my_fragment.refreshList();
                        my_fragment.showMessage(context.getString(R.string.prompt_progress_update));
                    }
                } else {
                    // For an error response, the error description from the error body is shown in
                    // a toast; if it cannot be read, the toast is empty.
                    String message = "";
                    ErrorReq errorRes = UtilityFunctions.readError(response.errorBody());
                    if (errorRes != null) {
                        message = errorRes.getErrorDesc() != null?  errorRes.getErrorDesc() : "";
                    }
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }

                mDialog.dismiss();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * Splits a hyphen-separated date and parses one part: for "yyyy-MM-dd" text, key 0 gives the
     * year, 1 the month (1–12) and 2 the day. A key outside 0–2 or a non-numeric part throws.
     */
    public int getDayMonthYear(String datePost, int key) {
        String[] myDate = datePost.split("\\-");
        int postMonth = Integer.parseInt(myDate[key]);
        return postMonth;
    }

    /**
     * Opens the app's DateTimePicker for either the start or the end field. Any type other than
     * "start_date" is treated as the end date.
     */
    public void newOpenDateTimePicker(String date_type) {
        String mDateToShow;
        if (date_type.equalsIgnoreCase("start_date")){
            // The first time the start picker opens, it shows the package's estimated start date;
            // after that it shows the user's last choice.
            if (mUserSelectedStartDate.equalsIgnoreCase("") && workPackage1.getEstimatedStartDate() != null){
                mUserSelectedStartDate = workPackage1.getEstimatedStartDate();
            }

            mDateToShow = mUserSelectedStartDate;
        } else {
            mDateToShow =  mUserSelectedEndDate ;
        }

        new DateTimePicker(context, date_type,  mDateToShow, "2021-03-8", null, new DateTimeListener() {
            @Override
            public void onDateTimeSelect(String displayDate, String rawDate, String selectedDate) {
               if (date_type.equalsIgnoreCase("start_date")){
                   wpAcctualStartDate.setText(displayDate);
                   mUserSelectedStartDate = selectedDate;
                   // Clears any error marker left on the start field once a date is picked.
                   wpAcctualStartDate.setError(null);
               } else {
                   wpAcctualEndDate.setText(displayDate);
                   mUserSelectedEndDate = selectedDate;
               }

            }
        }).showCalender();
    }

    /**
     * Opens the platform date picker, seeded from the package's estimated start date or else
     * today. Only the displayed start text changes, not mUserSelectedStartDate.
     */
    public void openDatePicker() {
        // Get Current Date
        final Calendar c = Calendar.getInstance();
// check for pre-selected date
        if (workPackage1.getEstimatedStartDate() != null) {
            String formatd = (UtilityFunctions.convertDateAsAppStandard(workPackage1.getEstimatedStartDate()));
            // The stored month runs 1–12 but DatePickerDialog expects 0–11, so one is subtracted;
            // a stored month of 1 opens on index 0.
            mMonth = getDayMonthYear(formatd, 1) - 1;
            mYear = getDayMonthYear(formatd, 0);
            mDay = getDayMonthYear(formatd, 2);
        } else {
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
        }
// Launch Date Picker Dialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Builds a zero-padded date: month index 0 and day 5 give "-01-05" after the year.
                String mDate = year + "-" + String.format("%02d",(monthOfYear + 1)) + "-" + String.format("%02d",dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat(DATE_RANGE_FORMAT_PATTERN);
                wpAcctualStartDate.setText(mDate);
            }
        }, mYear, mMonth, mDay);
        // Any day after today is blocked; the extra second keeps today itself selectable.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() + 1000);
        datePickerDialog.show();

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case 0:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_new_workpackage, parent, false);
                viewHolder = new NewWorkPackageViewHolder(v);
                break;

            case 1:
                View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_wp_wo_progress, parent, false);
                viewHolder = new WorkPackageWoProgressHolder(v2);
                break;

            default:
                break;
        }

        return viewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof WorkPackageViewHolder){


            WorkPackage workPackage = workPackageList.get(position);
            WorkPackageViewHolder wpHolder = (WorkPackageViewHolder) holder;

            wpHolder.title.setText((workPackage.getName()));
            if (workPackage.getDescription() != null && !workPackage.getDescription().equals("")) {
                wpHolder.description.setVisibility(View.VISIBLE);
                wpHolder.description.setText(workPackage.getDescription());
            } else {
                // With no description the view keeps its current visibility and only gets the
                // fallback text.
                wpHolder.description.setText(context.getResources().getString(R.string.no_description));
            }

            String formatd = (UtilityFunctions.convertDateAsAppStandard(workPackage.getPlannedEndDate()));
            wpHolder.dueDate.setText(context.getResources().getString(R.string.due) + ": " + formatd);
            wpHolder.percentageDone.setText(context.getResources().getString(R.string.completion) + ": " + (workPackage.getPercentageDone()) + "%");
            String mIssue = context.getResources().getString(R.string.issue);
            wpHolder.issuesCount.setText(workPackage.getIssueCount() + " "+mIssue);

            // Opens the overview right away with the list's copy of the package, without fetching
            // relation counts first.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, WorkPackageOverviewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("workPackage", workPackage);
                    bundle.putSerializable("resourceItems", workPackage.getResourceItems());
                    bundle.putSerializable("routings", workPackage.getRoutingObjects());
                    bundle.putSerializable("calendars",workPackage.getCalenderInfo());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
            // Colour and label are set only when a status name exists; otherwise the recycled
            // holder keeps whatever it showed before.
            if (workPackage.getStatusName() != null){
                getColorOfStatus(workPackage.getStatusName(),wpHolder.statusBar,wpHolder.statusName);
            }

        }else if (holder instanceof WorkPackageWoProgressHolder){
            WorkPackage workPackage = workPackageList.get(position);
            WorkPackageWoProgressHolder wpHolder = (WorkPackageWoProgressHolder) holder;
            if (workPackage.getName() != null && !workPackage.getName().equalsIgnoreCase("")){
                wpHolder.wpID.setText(workPackage.getName());
            } else {
                wpHolder.wpID.setText("");
            }

            if (workPackage.getDescription() != null && !workPackage.getDescription().equalsIgnoreCase("")){
                wpHolder.wpName.setText(workPackage.getDescription());
            } else {
                wpHolder.wpName.setText(context.getResources().getString(R.string.no_description));
            }

            // The read/unread toggle appears only when the package has a non-empty routing status.
            if (workPackage.getRoutingStatusID() != null && !workPackage.getRoutingStatusID().equalsIgnoreCase("")){
                wpHolder.readSwipeView.setVisibility(View.VISIBLE);
            }else {
                wpHolder.readSwipeView.setVisibility(View.GONE);
            }
            // The icon is looked up by resource name: "New" and "Modified" routing states, in any
            // letter case, get their own icons, and any other value or null keeps the default list
            // icon.
            int icon = context.getResources().getIdentifier("wp_list_icon", "drawable", context.getPackageName());
            if (workPackage.getRoutingStatusID() != null ){
                if (workPackage.getRoutingStatusID().equalsIgnoreCase("New")){
                    icon = context.getResources().getIdentifier("new_wp", "drawable", context.getPackageName());
                }else if (workPackage.getRoutingStatusID().equalsIgnoreCase("Modified")){
                    icon = context.getResources().getIdentifier("modified_wp", "drawable", context.getPackageName());
                }else {
                    icon = context.getResources().getIdentifier("wp_list_icon", "drawable", context.getPackageName());
                }
            }
            wpHolder.wpIcon.setImageResource(icon);
            String mRoutingStatusMessage = getlebelForRearUnread(workPackage.getRoutingStatusID());
            wpHolder.readUnread.setText(mRoutingStatusMessage);
            if (workPackage.getStatusName() != null){
                wpHolder.status.setText(workPackage.getStatusName());
            }else {
                wpHolder.status.setText("-");
            }
            // The due-date view shows the planned end and the start-date view shows the planned
            // start, whatever the local variable names say.
            String start_date = (UtilityFunctions.convertDateAsAppStandard(workPackage.getPlannedEndDate()));
            wpHolder.dueDate.setText(start_date);

            String end_date = (UtilityFunctions.convertDateAsAppStandard(workPackage.getPlannedStartDate()));
            wpHolder.startDate.setText(end_date);

            // The swipe action is shown again first because the holder may have been hidden for an
            // earlier package; it is then hidden if the package's status equals the uid of the
            // On-Hold or Closed option.
            wpHolder.swipeView.setVisibility(View.VISIBLE);
            for (WorkPackageStatus workPackageStatus : mListStatus){
                if (workPackageStatus.getId().equalsIgnoreCase("On-Hold") && workPackage.getStatus() != null && workPackage.getStatus().equalsIgnoreCase(workPackageStatus.getUid())){
                    wpHolder.swipeView.setVisibility(View.GONE);
                }
                if (workPackageStatus.getId().equalsIgnoreCase("Closed") && workPackage.getStatus() != null && workPackage.getStatus().equalsIgnoreCase(workPackageStatus.getUid())){
                    wpHolder.swipeView.setVisibility(View.GONE);
                }
            }
            String mDisciplineName = UtilityFunctions.getDisciplineName(workPackage.getDiscipline(),AppConstants.referenceDataSet);
            wpHolder.discipline.setText(mDisciplineName);
            if (workPackage.getIssueCount() > 0){
                wpHolder.issueCount.setVisibility(View.VISIBLE);
                wpHolder.issueIcon.setVisibility(View.VISIBLE);
                String mIssueCount = "";
                // Counts below 10 get a leading zero, so 7 shows as "07" and 12 as "12".
                mIssueCount = workPackage.getIssueCount() < 10 ? "0"+workPackage.getIssueCount()+"" : workPackage.getIssueCount()+"";
                wpHolder.issueCount.setText(mIssueCount);
            } else {
                wpHolder.issueCount.setVisibility(View.GONE);
                wpHolder.issueIcon.setVisibility(View.GONE);
            }
            if (workPackage.getCommentsCount() > 0){
                wpHolder.chatCount.setVisibility(View.VISIBLE);
                wpHolder.chatIcon.setVisibility(View.VISIBLE);
                String mChatCount = "";
                mChatCount = workPackage.getCommentsCount() < 10 ? "0"+workPackage.getCommentsCount()+"" : workPackage.getCommentsCount()+"";
                wpHolder.chatCount.setText(mChatCount);

            } else {
                wpHolder.chatCount.setVisibility(View.GONE);
                wpHolder.chatIcon.setVisibility(View.GONE);
            }
            // The action label asks to start progress until the package has an estimated start
            // date.
            if (workPackage.getEstimatedStartDate() != null){
                wpHolder.typeMenu.setText(context.getResources().getString(R.string.update_progress));
            }else {
                wpHolder.typeMenu.setText(context.getResources().getString(R.string.start_progress));
            }
            // Copies the package's estimated dates into the shared selection fields before opening
            // any popup, so the pickers and the update request start from the server values.
            wpHolder.swipeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mUserSelectedStartDate = "";
                    mUserSelectedEndDate = "";
                    if (workPackage != null) {
                        if (workPackage.getEstimatedStartDate() != null) {
                            mUserSelectedStartDate = workPackage.getEstimatedStartDate();
                        }
                        if (workPackage.getEstimatedEndDate() != null) {
                            mUserSelectedEndDate = workPackage.getEstimatedEndDate();
                        }
                    }
                    // Packages with worksteps open the all-worksteps popup; the rest open the
                    // single-package popup, and the adapter's own sheet views are filled as well.
                    if (workPackage.getWorkstepsCount() > 0){
                        PopupAllWsProgress popupAllWsProgress = new PopupAllWsProgress(context,workPackage,my_fragment,"fragment");
                        popupAllWsProgress.showPopupAllWsProgress();
                    } else {
                        PopupWpProgressUpdate popupWpProgressUpdate = new PopupWpProgressUpdate(context,workPackage,my_fragment,"fragment");
                        popupWpProgressUpdate.showPopUp();
                        // Must come before the setProgress calls below, because the seek bar
                        // listener reads workPackage1 when the value is 100.
                        workPackage1 = workPackage;
                        // The sheet is set up for percentage entry: the progress bar, quantity
                        // label and installed-quantity row are hidden and the plain seek bar
                        // shown.
                        popupProgressBar.setVisibility(View.GONE);
                        label_qty_used.setVisibility(View.GONE);
                        simpleSeekbar.setVisibility(View.VISIBLE);
                        layoutQuantityLabel.setVisibility(View.GONE);
                        layoutPercentageLabel.setVisibility(View.VISIBLE);
                        layoutInstalledQty.setVisibility(View.GONE);

                        popWpId.setText(workPackage.getName());
                        if (workPackage.getDescription() != null && !workPackage.getDescription().equalsIgnoreCase("")){
                            popWpName.setText(workPackage.getDescription());
                        } else {
                            popWpName.setText(context.getResources().getString(R.string.no_description));
                        }

                        seekProgressBar.setProgress(workPackage.getPercentageDone());
                        simpleSeekbar.setProgress((int) workPackage.getPercentageDone());
                        // The label and text field show the rounded whole-number percentage, while
                        // the seek bar gets the value cast straight to int.
                        progressLabel.setText(UtilityFunctions.getRoundedToZeroDec(workPackage.getPercentageDone())+"%");
                        percentage_edit.setText(UtilityFunctions.getRoundedToZeroDec(workPackage.getPercentageDone())+"");
                        if (workPackage.getEstimatedStartDate() != null) {
                            wpAcctualStartDate.setText(UtilityFunctions.getDisplayDateTimeFromServerFormat(workPackage.getEstimatedStartDate()));
                        } else {
                            wpAcctualStartDate.setText(context.getResources().getString(R.string.choose_date));
                        }
                        if (workPackage.getEstimatedEndDate() != null) {
                            wpAcctualEndDate.setText(UtilityFunctions.getDisplayDateTimeFromServerFormat(workPackage.getEstimatedEndDate()));
                        } else {
                            // This branch runs only when the estimated end date is null, so
                            // mUserSelectedEndDate still holds the empty string set above.
                            String	mInspectionDate = UtilityFunctions.getDisplayDateTimeFromServerFormat(mUserSelectedEndDate);
                            wpAcctualEndDate.setText(mInspectionDate);
                        }
                        popDueDate.setText(UtilityFunctions.getDisplayDateTimeFromServerFormat(workPackage.getPlannedEndDate()));
                    }

                }
            });
            wpHolder.readSwipeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new controller is made per click with this adapter as its listener; the
                    // progress dialog shown here closes in onSuccess or onErrorGettingData.
                    WpUpdateStatusController controller = new WpUpdateStatusController(context, WorkPackageListAdapter.this);
                    mProgressDialog.showDialog();
                    controller.updateStatus(workPackage, workPackage.getRoutingSelfLinkLoggedInUser());
                }
            });
            // Runs once after the next layout, because the listener removes itself first. When the
            // label fits on one line the spacer views above and below are shown, otherwise they
            // are removed.
            wpHolder.readUnread.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // Removing the listener before doing anything keeps it from firing on every
                    // later layout pass, since a new one is added on each bind.
                    wpHolder.readUnread.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (wpHolder.readUnread.getLineCount() == 1){
                        wpHolder.readSingleLineAdjustmentAbove.setVisibility(View.VISIBLE);
                        wpHolder.readSingleLineAdjustmentBelow.setVisibility(View.VISIBLE);
                    }else {
                        wpHolder.readSingleLineAdjustmentAbove.setVisibility(View.GONE);
                        wpHolder.readSingleLineAdjustmentBelow.setVisibility(View.GONE);
                    }
                }
            });
            wpHolder.typeMenu.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    wpHolder.typeMenu.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (wpHolder.typeMenu.getLineCount() == 1){
                        wpHolder.singleLineAdjustmentAbove.setVisibility(View.VISIBLE);
                        wpHolder.singleLineAdjustmentBelow.setVisibility(View.VISIBLE);
                    }else {
                        wpHolder.singleLineAdjustmentAbove.setVisibility(View.GONE);
                        wpHolder.singleLineAdjustmentBelow.setVisibility(View.GONE);
                    }
                }
            });
            // Tapping the top area fetches relation counts first and only then opens the overview.
            wpHolder.topLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getRelationalWpData(workPackage);
                }
            });

        }else if (holder instanceof NewWorkPackageViewHolder){
            WorkPackage workPackage = workPackageList.get(position);
            NewWorkPackageViewHolder wpHolder = (NewWorkPackageViewHolder) holder;
            // getItemViewType sends only packages with a start date here, so the progress section
            // is normally shown; the check still covers both cases.
            if (workPackage.getEstimatedStartDate()!= null){
                wpHolder.layoutProgressbar.setVisibility(View.VISIBLE);
                wpHolder.topLblHide.setVisibility(View.VISIBLE);
                wpHolder.bottomLblHide.setVisibility(View.VISIBLE);
            }else {
                wpHolder.layoutProgressbar.setVisibility(View.GONE);
                wpHolder.topLblHide.setVisibility(View.GONE);
                wpHolder.bottomLblHide.setVisibility(View.GONE);

            }
            if (workPackage.getRoutingStatusID() != null && !workPackage.getRoutingStatusID().equalsIgnoreCase("")){
                wpHolder.readSwipeView.setVisibility(View.VISIBLE);
            }else {
                wpHolder.readSwipeView.setVisibility(View.GONE);
            }
            int icon = context.getResources().getIdentifier("wp_list_icon", "drawable", context.getPackageName());
            if (workPackage.getRoutingStatusID() != null ){
                if (workPackage.getRoutingStatusID().equalsIgnoreCase("New")){
                    icon = context.getResources().getIdentifier("new_wp", "drawable", context.getPackageName());
                }else if (workPackage.getRoutingStatusID().equalsIgnoreCase("Modified")){
                    icon = context.getResources().getIdentifier("modified_wp", "drawable", context.getPackageName());
                }else {
                    icon = context.getResources().getIdentifier("wp_list_icon", "drawable", context.getPackageName());
                }
            }
            wpHolder.wpIcon.setImageResource(icon);
            String mRoutingStatusMessage = getlebelForRearUnread(workPackage.getRoutingStatusID());
            wpHolder.readUnread.setText(mRoutingStatusMessage);

            // The fractional percentage is cut to an int for the bar, while the text uses the
            // rounded value, so 45.7 shows a bar at 45 and the text "46%".
            int percentageDone = (int)workPackage.getPercentageDone();
            if (workPackage.getName() != null && !workPackage.getName().equalsIgnoreCase("")){
                wpHolder.wpID.setText(workPackage.getName());
            } else {
                wpHolder.wpID.setText("");
            }

            if (workPackage.getDescription() != null && !workPackage.getDescription().equalsIgnoreCase("")){
                wpHolder.wpName.setText(workPackage.getDescription());
            } else {
                wpHolder.wpName.setText(context.getResources().getString(R.string.no_description));
            }
            wpHolder.progressbar.setProgress(percentageDone);
            wpHolder.prgressValue.setText(UtilityFunctions.getRoundedToZeroDec(workPackage.getPercentageDone())+"%");
            if (workPackage.getStatusName() != null){
                wpHolder.status.setText(workPackage.getStatusName());
            }else {
                wpHolder.status.setText("-");
            }
            String start_date = (UtilityFunctions.convertDateAsAppStandard(workPackage.getPlannedEndDate()));
            wpHolder.dueDate.setText(start_date);

            String end_date = (UtilityFunctions.convertDateAsAppStandard(workPackage.getPlannedStartDate()));
            wpHolder.startDate.setText(end_date);

            // Same rule as the other row type: the swipe action is hidden for On-Hold and Closed
            // packages, matched through mListStatus uids.
            wpHolder.swipeView.setVisibility(View.VISIBLE);
            for (WorkPackageStatus workPackageStatus : mListStatus){
                if (workPackageStatus.getId().equalsIgnoreCase("On-Hold") && workPackage.getStatus() != null && workPackage.getStatus().equalsIgnoreCase(workPackageStatus.getUid())){
                    wpHolder.swipeView.setVisibility(View.GONE);
                }
                if (workPackageStatus.getId().equalsIgnoreCase("Closed") && workPackage.getStatus() != null && workPackage.getStatus().equalsIgnoreCase(workPackageStatus.getUid())){
                    wpHolder.swipeView.setVisibility(View.GONE);
                }
            }
            String mDisciplineName = UtilityFunctions.getDisciplineName(workPackage.getDiscipline(),AppConstants.referenceDataSet);
            wpHolder.discipline.setText(mDisciplineName);
            if (workPackage.getIssueCount() > 0){
                wpHolder.issueCount.setVisibility(View.VISIBLE);
                wpHolder.issueIcon.setVisibility(View.VISIBLE);
                String mIssueCount = "";
                mIssueCount = workPackage.getIssueCount() < 10 ? "0"+workPackage.getIssueCount()+"" : workPackage.getIssueCount()+"";
                wpHolder.issueCount.setText(mIssueCount);
            } else {
                wpHolder.issueCount.setVisibility(View.GONE);
                wpHolder.issueIcon.setVisibility(View.GONE);
            }
            if (workPackage.getCommentsCount() > 0){
                wpHolder.chatCount.setVisibility(View.VISIBLE);
                wpHolder.chatIcon.setVisibility(View.VISIBLE);
                String mChatCount = "";
                mChatCount = workPackage.getCommentsCount() < 10 ? "0"+workPackage.getCommentsCount()+"" : workPackage.getCommentsCount()+"";
                wpHolder.chatCount.setText(mChatCount);

            } else {
                wpHolder.chatCount.setVisibility(View.GONE);
                wpHolder.chatIcon.setVisibility(View.GONE);
            }
            if (workPackage.getEstimatedStartDate() != null){
                wpHolder.typeMenu.setText(context.getResources().getString(R.string.update_progress));
            }else {
                wpHolder.typeMenu.setText(context.getResources().getString(R.string.start_progress));
            }

            wpHolder.readSwipeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WpUpdateStatusController controller = new WpUpdateStatusController(context, WorkPackageListAdapter.this);
                    mProgressDialog.showDialog();
                    controller.updateStatus(workPackage, workPackage.getRoutingSelfLinkLoggedInUser());
                }
            });
            wpHolder.readUnread.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    wpHolder.readUnread.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (wpHolder.readUnread.getLineCount() == 1){
                        wpHolder.readSingleLineAdjustmentAbove.setVisibility(View.VISIBLE);
                        wpHolder.readSingleLineAdjustmentBelow.setVisibility(View.VISIBLE);
                    }else {
                        wpHolder.readSingleLineAdjustmentAbove.setVisibility(View.GONE);
                        wpHolder.readSingleLineAdjustmentBelow.setVisibility(View.GONE);
                    }

                }
            });
            wpHolder.typeMenu.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    wpHolder.typeMenu.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (wpHolder.typeMenu.getLineCount() == 1){
                        wpHolder.singleLineAdjustmentAbove.setVisibility(View.VISIBLE);
                        wpHolder.singleLineAdjustmentBelow.setVisibility(View.VISIBLE);
                    }else {
                        wpHolder.singleLineAdjustmentAbove.setVisibility(View.GONE);
                        wpHolder.singleLineAdjustmentBelow.setVisibility(View.GONE);
                    }

                }
            });
            wpHolder.swipeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mUserSelectedStartDate = "";
                    mUserSelectedEndDate = "";
                    if (workPackage.getEstimatedStartDate() != null) {
                        mUserSelectedStartDate = workPackage.getEstimatedStartDate();
                    }
                    if (workPackage.getEstimatedEndDate() != null) {
                        mUserSelectedEndDate = workPackage.getEstimatedEndDate();
                    }
                    if (workPackage.getWorkstepsCount() > 0){
                        PopupAllWsProgress popupAllWsProgress = new PopupAllWsProgress(context,workPackage,my_fragment,"fragment");
                        popupAllWsProgress.showPopupAllWsProgress();
                    }else {
                        PopupWpProgressUpdate popupWpProgressUpdate = new PopupWpProgressUpdate(context,workPackage,my_fragment,"fragment");
                        popupWpProgressUpdate.showPopUp();
                        workPackage1 = workPackage;
                        popupProgressBar.setVisibility(View.GONE);
                        label_qty_used.setVisibility(View.GONE);
                        simpleSeekbar.setVisibility(View.VISIBLE);
                        layoutQuantityLabel.setVisibility(View.GONE);
                        layoutPercentageLabel.setVisibility(View.VISIBLE);
                        layoutInstalledQty.setVisibility(View.GONE);

                        popWpId.setText(workPackage.getName());
                        if (workPackage.getDescription() != null && !workPackage.getDescription().equalsIgnoreCase("")){
                            popWpName.setText(workPackage.getDescription());
                        } else {
                            popWpName.setText(context.getResources().getString(R.string.no_description));
                        }

                        seekProgressBar.setProgress(workPackage.getPercentageDone());
                        simpleSeekbar.setProgress((int) workPackage.getPercentageDone());
                        progressLabel.setText(UtilityFunctions.getRoundedToZeroDec(workPackage.getPercentageDone())+"%");
                        percentage_edit.setText(UtilityFunctions.getRoundedToZeroDec(workPackage.getPercentageDone())+"");
                        if (workPackage.getEstimatedStartDate() != null) {
                            wpAcctualStartDate.setText(UtilityFunctions.getDisplayDateTimeFromServerFormat(workPackage.getEstimatedStartDate()));
                        } else {
                            wpAcctualStartDate.setText(context.getResources().getString(R.string.choose_date));
                        }
                        if (workPackage.getEstimatedEndDate() != null) {
                            wpAcctualEndDate.setText(UtilityFunctions.getDisplayDateTimeFromServerFormat(workPackage.getEstimatedEndDate()));
                        } else {
                            // Unlike the other row type, the end-date text is left as it was when
                            // no end date is known.
                            if (!mUserSelectedEndDate.equalsIgnoreCase("")){
                                String	mInspectionDate = UtilityFunctions.getDisplayDateTimeFromServerFormat(mUserSelectedEndDate);
                                wpAcctualEndDate.setText(mInspectionDate);
                            }

                        }
                        popDueDate.setText(UtilityFunctions.getDisplayDateTimeFromServerFormat(workPackage.getPlannedEndDate()));
                    }

                }
            });
            wpHolder.topLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getRelationalWpData(workPackage);
                }
            });

        }else if (holder instanceof EmptyHeaderHolderWorkPackage){
            holder.itemView.findViewById(R.id.empty_holder_text).setVisibility(View.GONE);
        }
    }

    /**
     * Tints the status bar and the label background with one colour per status. "Active" and "In
     * Progress" are matched in any letter case, the other names exactly; any unknown status gets
     * the active colour.
     */
    private void getColorOfStatus(String status, View statusBar, TextView statusName) {
        Drawable bg = statusName.getBackground();
        if (status.equalsIgnoreCase("Active")){
            statusBar.setBackgroundColor(context.getResources().getColor(R.color.status_active));
            // The colour filter changes the label's existing background drawable in place; it is
            // then set back on the label.
            bg.setColorFilter(context.getResources().getColor(R.color.status_active), PorterDuff.Mode.SRC_ATOP);
        }else if (status.equalsIgnoreCase("In Progress")){
            statusBar.setBackgroundColor(context.getResources().getColor(R.color.status_in_progress));
            bg.setColorFilter(context.getResources().getColor(R.color.status_in_progress), PorterDuff.Mode.SRC_ATOP);
        }else if (status.equals("Completed")){
            statusBar.setBackgroundColor(context.getResources().getColor(R.color.status_completed));
            bg.setColorFilter(context.getResources().getColor(R.color.status_completed), PorterDuff.Mode.SRC_ATOP);
        }else if (status.equals("Not Started")) {
            statusBar.setBackgroundColor(context.getResources().getColor(R.color.status_not_started));
            bg.setColorFilter(context.getResources().getColor(R.color.status_not_started), PorterDuff.Mode.SRC_ATOP);
        }else if (status.equals("Closed")) {
            statusBar.setBackgroundColor(context.getResources().getColor(R.color.status_closed));
            bg.setColorFilter(context.getResources().getColor(R.color.status_closed), PorterDuff.Mode.SRC_ATOP);
        }else if (status.equals("On-Hold")) {
            statusBar.setBackgroundColor(context.getResources().getColor(R.color.status_on_hold));
            bg.setColorFilter(context.getResources().getColor(R.color.status_on_hold), PorterDuff.Mode.SRC_ATOP);
        }else if (status.equals("Reserved")) {
            statusBar.setBackgroundColor(context.getResources().getColor(R.color.status_reserved));
            bg.setColorFilter(context.getResources().getColor(R.color.status_reserved), PorterDuff.Mode.SRC_ATOP);
        }else if (status.equals("Cancelled")) {
            statusBar.setBackgroundColor(context.getResources().getColor(R.color.status_cancelled));
            bg.setColorFilter(context.getResources().getColor(R.color.status_cancelled), PorterDuff.Mode.SRC_ATOP);
        }else {
            statusBar.setBackgroundColor(context.getResources().getColor(R.color.status_active));
            bg.setColorFilter(context.getResources().getColor(R.color.status_active), PorterDuff.Mode.SRC_ATOP);
        }
        statusName.setText(status);
        statusName.setBackground(bg);
    }

    @Override
    public int getItemCount() {
        // Throws if setData has not supplied a list; the constructor always calls it.
        return workPackageList.size();
    }

    @Override
    public int getItemViewType(int position) {
        WorkPackage workPackage = workPackageList.get(position);
        if (workPackage.getEstimatedStartDate() != null){
            return 0;
        }
        return 1;
    }

    /**
     * Changes the current list into the given one with item-level animations. Removals run first,
     * then insertions, then moves, so each later step works on indices already changed by the one
     * before.
     */
    public void animateTo(ArrayList<WorkPackage> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    /**
     * Walks backwards so that removing an item never shifts the index of one not yet checked.
     * Membership uses WorkPackage.equals through contains.
     */
    private void applyAndAnimateRemovals(ArrayList<WorkPackage> newModels) {
        for (int i = workPackageList.size() - 1; i >= 0; i--) {
            final WorkPackage model = workPackageList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    /**
     * Inserts each missing model at its index in the new list. Example: current [A, C], new [A, B,
     * C]: B goes in at index 1, giving [A, B, C].
     */
    private void applyAndAnimateAdditions(ArrayList<WorkPackage> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final WorkPackage model = newModels.get(i);
            if (!workPackageList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    /**
     * From the end, moves each model to its target index. Example: current [A, C], new [C, A]: at
     * index 1, A is found at 0 and moved to 1, giving [C, A]; at index 0, C is already in place.
     */
    private void applyAndAnimateMovedItems(ArrayList<WorkPackage> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final WorkPackage model = newModels.get(toPosition);
            final int fromPosition = workPackageList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Each helper changes the list before notifying, so the RecyclerView's item count matches the
     * list when it reacts.
     */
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
        // Remove then re-insert: moving from 0 to 2 in [A, B, C] gives [B, C, A].
        final WorkPackage model = workPackageList.remove(fromPosition);
        workPackageList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }


    /**
     * The clone is shallow, so the returned list shares WorkPackage objects with the adapter. The
     * list has no header row, so every entry is returned.
     */
    public ArrayList<WorkPackage> getData(){
        ArrayList<WorkPackage> workPackages = (ArrayList<WorkPackage>) workPackageList.clone();
        return workPackages;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes the caller makes to it show up
     * here. No notify call is made in this method.
     */
    public void setData(ArrayList<WorkPackage> models) {
        this.workPackageList = models;
        if (mListStatus == null) {
            mListStatus = new ArrayList<>();
        } else {
            mListStatus.clear();
        }
        // Rebuilds the status options from the current metadata, so a list replacement also picks
        // up changed metadata.
        if (AppConstants.workpackageMeta != null && mListStatus.size() == 0){
            mListStatus = populateWorkpackageStatus();
        }
    }
    /**
     * Label for the read/unread toggle: "New" or "Modified" (any letter case) asks to mark as
     * read, any other non-empty state asks to mark as unread, and null or empty gives an empty
     * label.
     */
    public String getlebelForRearUnread(String mStatus) {
        String mRoutingNotification = "";

        if (mStatus != null && !mStatus.equalsIgnoreCase("")){
            if (mStatus.equalsIgnoreCase("New") || mStatus.equalsIgnoreCase("Modified")){
                mRoutingNotification = context.getResources().getString(R.string.mark_as_read);
            }else {
                mRoutingNotification = context.getResources().getString(R.string.mark_as_unread);
            }

        }
        return mRoutingNotification;
    }

    @Override
    public void onSuccess(String message) {
        mProgressDialog.dismissDialog();
        my_fragment.refreshList();
    }

    @Override
    public void onErrorGettingData(String message) {
        mProgressDialog.dismissDialog();
    }
    /**
     * Walks the metadata JSON: classification_tree.children, then the child with id "WorkPackage",
     * then its property_set key, then property_sets[key].status.options. Each option becomes a
     * WorkPackageStatus, and an empty list results if any step on the path is missing.
     */
    private ArrayList<WorkPackageStatus> populateWorkpackageStatus() {
        ArrayList<WorkPackageStatus> items = new ArrayList<>();
        String jsonData = AppConstants.workpackageMeta;
        Gson gson = new Gson();
        JsonObject jObject = (gson.fromJson(jsonData,JsonElement.class)).getAsJsonObject();
        JsonObject classification_tree = (JsonObject) jObject.get("classification_tree");
        if (classification_tree.has("children")){
            if (classification_tree.get("children").getAsJsonArray().size()>0){
                // Every child with id "WorkPackage" adds its options, so two such children would
                // add two sets.
                for (JsonElement clildElement : classification_tree.get("children").getAsJsonArray()){
                    JsonObject object = (JsonObject)clildElement;
                    if (object.get("id").getAsString().equals("WorkPackage")){
                        String propertySetKey = object.get("property_set").getAsString();
                        JsonObject propertySetObject = jObject.getAsJsonObject("property_sets");
                        if (propertySetObject.has(propertySetKey)){
                            if (propertySetObject.getAsJsonObject(propertySetKey).has("status")){
                                JsonObject statusObject = propertySetObject.getAsJsonObject(propertySetKey).getAsJsonObject("status");
                                JsonArray jsonArray = statusObject.getAsJsonArray("options");
                                for (JsonElement jsonData1 : jsonArray){
                                    JsonObject jsonObject = jsonData1.getAsJsonObject();
                                    WorkPackageStatus workPackageStatus = gson.fromJson(jsonObject, WorkPackageStatus.class);
                                    items.add(workPackageStatus);
                                }
                            }
                        }

                    }
                }
            }
        }
        return items;
    }

    /**
     * Loads the package again by its self link to read relation counts, copies them onto the given
     * object, then opens the overview. The spinner closes in every callback.
     */
    public void getRelationalWpData(WorkPackage workPackage){
        mProgressDialog.showDialog();
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<JsonObject> call = apiInterface.getWorkPackageWithSelf(workPackage.getSelf().replaceAll("\"", ""), AppConstants.activeRoleId);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Only a 200 response with a body opens the overview; other codes just close the
                // spinner.
                if (response.code() == 200 && response.body() != null){
                    JsonObject jsonObject = response.body();
                    // Each count is copied only if its relation is present, so missing ones keep
                    // the value already on the object.
                    if (jsonObject.getAsJsonObject("relations").has("predecessors")){
                        workPackage.setPredecessorsCount(jsonObject.getAsJsonObject("relations").getAsJsonObject("predecessors").get("count").getAsInt());
                    }
                    if (jsonObject.getAsJsonObject("relations").has("successors")){
                        workPackage.setSuccessorsCount(jsonObject.getAsJsonObject("relations").getAsJsonObject("successors").get("count").getAsInt());
                    }
                    if (jsonObject.getAsJsonObject("relations").has("taggeditems")){
                        workPackage.setTaggedItemCount(jsonObject.getAsJsonObject("relations").getAsJsonObject("taggeditems").get("count").getAsInt());
                    }
                    if (jsonObject.getAsJsonObject("relations").has("hyperlinks")){
                        workPackage.setLinksCount(jsonObject.getAsJsonObject("relations").getAsJsonObject("hyperlinks").get("count").getAsInt());
                    }
                    if (jsonObject.getAsJsonObject("relations").has("projectdocuments")){
                        workPackage.setDocumentsCount(jsonObject.getAsJsonObject("relations").getAsJsonObject("projectdocuments").get("count").getAsInt());
                    }
                    // Tenant documents add to the project document count, so 3 project and 2
                    // tenant documents give 5.
                    if (jsonObject.getAsJsonObject("relations").has("tenantdocuments")){
                        workPackage.setDocumentsCount(workPackage.getDocumentsCount() + jsonObject.getAsJsonObject("relations").getAsJsonObject("tenantdocuments").get("count").getAsInt());
                    }
                    redirect_to_overView(workPackage);

                }
                mProgressDialog.dismissDialog();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                mProgressDialog.dismissDialog();
            }
        });
    }

    /**
     * Passes the package as a Parcelable and its resource items, routings and calendars as
     * Serializable extras under fixed keys.
     */
    public void redirect_to_overView(WorkPackage workPackage){
        Intent intent = new Intent(context, WorkPackageOverviewActivity.class);

        Bundle bundle = new Bundle();
        bundle.putParcelable("workPackage",workPackage);
        bundle.putSerializable("resourceItems", workPackage.getResourceItems());
        bundle.putSerializable("routings", workPackage.getRoutingObjects());
        bundle.putSerializable("calendars",workPackage.getCalenderInfo());
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

}
