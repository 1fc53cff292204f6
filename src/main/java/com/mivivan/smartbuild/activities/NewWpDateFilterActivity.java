/*
 * Lets the user choose a date filter in one of two modes and returns it to the caller. In
 * "planned" mode, two date ranges are picked through SelectDateFilterActivity and come back in
 * onActivityResult. In "created/edited" mode, four single dates are picked in place with a
 * DatePickerDialog. The caller sends four date strings and a mode through startActivityForResult;
 * onCreate reads them and shows the matching layout. onBackPressed, which the toolbar close button
 * also calls, validates the dates and returns the same five extras with RESULT_OK.
 */
package com.mivivan.smartbuild.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Screen that handles every tap itself through onClick, so each clickable view registered in
 * setClickListener needs a case there.
 */
public class NewWpDateFilterActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created/edited dates are written by onDateSet in this shape, with zero-padded month and day,
     * so month 3 becomes "03".
     */
    public static final String DATE_RANGE_FORMAT_PATTERN = "yyyy-MM-dd";

    RadioGroup radioGroup;
    RadioButton radioBtnPlanned,radioBtnCreated;
    LinearLayout mLayoutPlanned,mLayoutNewModified;
    TextView mTvToolbarTitle,mTapPlannedStartDate,mTapPlannedEndDate,
            mTapNewlyCreatedStartDate,mTapNewlyEndDate,mTapModifiedStartDate,
            mTapModifiedEndDate,mSameAsAbove;
    ImageView mCalPlannedStart,mCalPlannedEnd,mCalNewlyStart,mCalNewlyEnd,mCalModifiedStart,mCalModifiedEnd;
    TextView mLblNewlyCreatedOn;
    /**
     * Holds "planned" or "created/edited" and decides which layout is shown and what onBackPressed
     * returns; it stays "planned" when the caller sends no mode.
     */
    String mSelectionType="planned";
    /**
     * These four fields are shared by both modes. In planned mode they are the begin/end of the
     * start-date and end-date ranges. In created/edited mode they are newly-created start/end and
     * modified start/end.
     */
    private String planned_start_date_begin,planned_start_date_end,
            planned_end_date_begin,planned_end_date_end;

    /**
     * Both planned pickers use this one code; onActivityResult tells them apart by the "date_type"
     * extra they return.
     */
    private static final int REQUEST_CODE = 10;


    /**
     * The extra keys written here must match the keys read in getIntentData and returned in
     * onBackPressed, so the caller can feed a previous result straight back in.
     */
    public static void startActivityForResult(AppCompatActivity appCompatActivity,
                                              String s_begin_date,String s_end_date,
                                              String e_begin_date,String e_end_date,
                                              String selectionType, int requestCode){

        Intent intent = new Intent(appCompatActivity, NewWpDateFilterActivity.class);
        intent.putExtra("start_day_begin", s_begin_date);
        intent.putExtra("start_day_end", s_end_date);
        intent.putExtra("end_day_begin", e_begin_date);
        intent.putExtra("end_day_end", e_end_date);
        intent.putExtra("selection_type", selectionType);
        appCompatActivity.startActivityForResult(intent, requestCode);

    }

    /**
     * setClickListener must run after initViews, because it dereferences the view fields that
     * initViews fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wp_new_date_filter);
        getIntentData();
        initViews();
        setClickListener();
        mTvToolbarTitle.setText(getString(R.string.filter_date));
        // The radio of the current mode is made non-clickable, so tapping it again cannot run
        // actionPlanned or actionModifiedRadio, which would wipe the dates.
        if (mSelectionType.equalsIgnoreCase("planned")) {
            radioBtnPlanned.setChecked(true);
            mLayoutPlanned.setVisibility(View.VISIBLE);
            mLayoutNewModified.setVisibility(View.GONE);
            mLblNewlyCreatedOn.setVisibility(View.GONE);
            // getPlanedDates yields "" unless both ends of a range are present, and
            // setTextViewValueVisibility then hides the row.
            setTextViewValueVisibility(mTapPlannedStartDate,getPlanedDates(planned_start_date_begin,planned_start_date_end),View.VISIBLE);
            setTextViewValueVisibility(mTapPlannedEndDate,getPlanedDates(planned_end_date_begin,planned_end_date_end),View.VISIBLE);
            radioBtnPlanned.setClickable(false);
            radioBtnCreated.setClickable(true);
        } else {
            radioBtnCreated.setChecked(true);
            mLayoutPlanned.setVisibility(View.GONE);
            mLayoutNewModified.setVisibility(View.VISIBLE);
            mLblNewlyCreatedOn.setVisibility(View.VISIBLE);
            setTextViewValueVisibility(mTapNewlyCreatedStartDate,planned_start_date_begin,View.VISIBLE);
            setTextViewValueVisibility(mTapNewlyEndDate,planned_start_date_end,View.VISIBLE);
            setTextViewValueVisibility(mTapModifiedStartDate,planned_end_date_begin,View.VISIBLE);
            setTextViewValueVisibility(mTapModifiedEndDate,planned_end_date_end,View.VISIBLE);
            // "Same as above" is enabled only when both newly-created dates have text; otherwise
            // it keeps whatever state the layout gives it.
            if(!(mTapNewlyCreatedStartDate.getText().toString().trim().equalsIgnoreCase("") || mTapNewlyEndDate.getText().toString().equalsIgnoreCase("")))
                mSameAsAbove = activateSameAsAbove(mSameAsAbove);
            radioBtnPlanned.setClickable(true);
            radioBtnCreated.setClickable(false);
        }
    }

    /**
     * Null or empty text hides the view and leaves its old text in place; otherwise the text is
     * set and the given visibility applied.
     */
    public void setTextViewValueVisibility(TextView textView, String text, int visibility){

        if(text!=null&&!text.equalsIgnoreCase("")){
            textView.setText(text);
            textView.setVisibility(visibility);
        }
        else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Joins a complete range for display; for example, "a" and "b" give "a to b", while a null or
     * empty end gives "".
     */
    String getPlanedDates(String s_date,String e_date){

        if(s_date==null||e_date==null||s_date.equalsIgnoreCase("")||e_date.equalsIgnoreCase("")){
            return "";
        }
        return s_date+" to "+e_date;
    }

    /**
     * Each field is overwritten only when its key is present, so missing date keys leave the
     * fields null and a missing mode keeps "planned".
     */
    public void getIntentData() {
        if(getIntent().hasExtra("selection_type"))
            mSelectionType = getIntent().getStringExtra("selection_type");
        if (getIntent().hasExtra("start_day_begin"))
            planned_start_date_begin = getIntent().getStringExtra("start_day_begin");
        if(getIntent().hasExtra("start_day_end"))
            planned_start_date_end = getIntent().getStringExtra("start_day_end");
        if(getIntent().hasExtra("end_day_begin"))
            planned_end_date_begin = getIntent().getStringExtra("end_day_begin");
        if(getIntent().hasExtra("end_day_end"))
            planned_end_date_end = getIntent().getStringExtra("end_day_end");
    }

    /**
     * Every listener is this activity, so all taps arrive in onClick and are dispatched by view
     * id.
     */
    public void setClickListener() {
        findViewById(R.id.btn_toolbar_close).setOnClickListener(this);
        radioBtnPlanned.setOnClickListener(this);
        radioBtnCreated.setOnClickListener(this);
        mCalPlannedStart.setOnClickListener(this);
        mCalPlannedEnd.setOnClickListener(this);
        mCalNewlyStart.setOnClickListener(this);
        mCalNewlyEnd.setOnClickListener(this);
        mCalModifiedStart.setOnClickListener(this);
        mCalModifiedEnd.setOnClickListener(this);
        mSameAsAbove.setOnClickListener(this);
    }

    public void initViews() {
        radioGroup = findViewById(R.id.radioGroup);
        radioBtnPlanned = findViewById(R.id.radio_planned);
        radioBtnCreated = findViewById(R.id.radio_new_modified);
        mLayoutPlanned = findViewById(R.id.layout_planned);
        mLayoutNewModified = findViewById(R.id.layout_newly_created_on);
        mLblNewlyCreatedOn = findViewById(R.id.lbl_newly_created_on);
        mTvToolbarTitle = findViewById(R.id.toolbar_title);
        mSameAsAbove = findViewById(R.id.same_as_above);
        mCalPlannedStart = findViewById(R.id.cal_planned_start);
        mTapPlannedStartDate = findViewById(R.id.tap_planned_start_date);
        mCalPlannedEnd = findViewById(R.id.cal_planned_end);
        mTapPlannedEndDate = findViewById(R.id.tap_planned_end_date);
        //newly created
        mCalNewlyStart = findViewById(R.id.cal_newly_start);
        mTapNewlyCreatedStartDate = findViewById(R.id.tap_newly_created_start_date);
        mCalNewlyEnd = findViewById(R.id.cal_newly_end);
        mTapNewlyEndDate = findViewById(R.id.tap_newly_end_date);
        mCalModifiedStart = findViewById(R.id.cal_modified_start);
        mTapModifiedStartDate = findViewById(R.id.tap_modified_start_date);
        mCalModifiedEnd = findViewById(R.id.cal_modified_end);
        mTapModifiedEndDate = findViewById(R.id.tap_modified_end_date);
    }

    /**
     * Planned calendars open SelectDateFilterActivity with the current range, a title and a tag
     * that returns as "date_type". Created/edited calendars open an in-place picker seeded with
     * the target view's current text.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.radio_planned:
                actionPlanned();
                break;
            case R.id.radio_new_modified:
                actionModifiedRadio();
                break;
            case R.id.cal_planned_start:
                SelectDateFilterActivity.startActivityForResult(this,planned_start_date_begin,
                        planned_start_date_end,getString(R.string.planned_start_date),"pl_start_date",REQUEST_CODE);
                break;
            case R.id.cal_planned_end:
                SelectDateFilterActivity.startActivityForResult(this,planned_end_date_begin,
                        planned_end_date_end,getString(R.string.planned_end_date),"pl_end_date",REQUEST_CODE);
                break;
            case R.id.cal_newly_start:
                openDatePicker(mTapNewlyCreatedStartDate.getText().toString(),mTapNewlyCreatedStartDate);
                break;
            case R.id.cal_newly_end:
                openDatePicker(mTapNewlyEndDate.getText().toString(),mTapNewlyEndDate);
                break;
            case R.id.cal_modified_start:
                openDatePicker(mTapModifiedStartDate.getText().toString(),mTapModifiedStartDate);
                break;
            case R.id.cal_modified_end:
                openDatePicker(mTapModifiedEndDate.getText().toString(),mTapModifiedEndDate);
                break;
            case R.id.same_as_above:
                actionSameAsAbove();
                break;
            case R.id.btn_toolbar_close:
                onBackPressed();
                break;
        }
    }

    /**
     * Switching to planned clears the planned rows and all four stored dates. The created/edited
     * rows keep their text but are hidden, and onBackPressed does not read them in this mode.
     */
    public void actionPlanned() {
        mSelectionType = "planned";
        resetPlannedLayout();
        resetDateFilterData();
        mLayoutPlanned.setVisibility(View.VISIBLE);
        mLayoutNewModified.setVisibility(View.GONE);
        mLblNewlyCreatedOn.setVisibility(View.GONE);
        mSameAsAbove = deactivateSameAsAbove(mSameAsAbove);
        radioBtnPlanned.setClickable(false);
        radioBtnCreated.setClickable(true);
    }

    /**
     * Switching to created/edited clears its four date rows and the stored dates, and disables
     * "Same as above" until both newly-created dates are picked again.
     */
    public void actionModifiedRadio() {
        mSelectionType = "created/edited";
        resetCreatedEditedLayout();
        resetDateFilterData();
        mLayoutPlanned.setVisibility(View.GONE);
        mLayoutNewModified.setVisibility(View.VISIBLE);
        mLblNewlyCreatedOn.setVisibility(View.VISIBLE);
        mSameAsAbove = deactivateSameAsAbove(mSameAsAbove);
        radioBtnPlanned.setClickable(true);
        radioBtnCreated.setClickable(false);
    }

    /**
     * Copies the newly-created start and end text into the modified rows and forces them visible,
     * even if the copied text is empty.
     */
    public void actionSameAsAbove() {
        mTapModifiedStartDate.setText(mTapNewlyCreatedStartDate.getText().toString());
        mTapModifiedEndDate.setText(mTapNewlyEndDate.getText().toString());
        mTapModifiedStartDate.setVisibility(View.VISIBLE);
        mTapModifiedEndDate.setVisibility(View.VISIBLE);
    }

    /**
     * Seeds the dialog with the date already in the view, or today when it is empty. It then
     * limits the selectable range by which view is being edited, and shows the dialog.
     */
    public void openDatePicker(String selected_date,TextView textView){

        int selected_month,selected_year,selected_day;
        Calendar c = Calendar.getInstance();

        if(selected_date.equalsIgnoreCase("")){
            selected_year  = c.get(Calendar.YEAR);
            selected_month = c.get(Calendar.MONTH);
            selected_day   = c.get(Calendar.DAY_OF_MONTH);
        }
        else {
            // The code reads index 0 as year, 1 as month and 2 as day from the stored string. One
            // is subtracted because Calendar and DatePickerDialog count months from 0.
            selected_month = UtilityFunctions.getDayMonthYear(selected_date,1)-1;
            selected_year  = UtilityFunctions.getDayMonthYear(selected_date,0);
            selected_day    = UtilityFunctions.getDayMonthYear(selected_date,2);
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                this,
                R.style.DialogTheme,

                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        SimpleDateFormat simpleDateFormat;
                        // DatePicker months are 0-based, so 2 becomes 3 and is padded to "03"; a
                        // day of 5 becomes "05".
                        monthOfYear = monthOfYear+1;
                        String strDate = year+"-"+ String.format("%02d",monthOfYear)+"-" +String.format("%02d",dayOfMonth);

                        simpleDateFormat = new SimpleDateFormat(DATE_RANGE_FORMAT_PATTERN);

                        textView.setVisibility(View.VISIBLE);
                        textView.setText(strDate);
                        // Re-checked after every pick, so "Same as above" turns on as soon as both
                        // newly-created dates are filled.
                        if(!(mTapNewlyCreatedStartDate.getText().toString().trim().equalsIgnoreCase("") || mTapNewlyEndDate.getText().toString().equalsIgnoreCase("")))
                            mSameAsAbove = activateSameAsAbove(mSameAsAbove);

                    }
                }, selected_year, selected_month, selected_day);
        // Start dates may not be after the chosen end date (or today); end dates may not be in the future or before the start date
        if(textView.getId()==R.id.tap_newly_created_start_date){
            if(!mTapNewlyEndDate.getText().toString().equalsIgnoreCase(""))
                setMaxMinDateInCalender(datePickerDialog,mTapNewlyEndDate.getText().toString(),"MAX");
            else
                setMaxMinDateInCalender(datePickerDialog, UtilityFunctions.getCurrentDate(),"MAX");
        }
        if(textView.getId()==R.id.tap_modified_start_date){
            if(!mTapModifiedEndDate.getText().toString().equalsIgnoreCase(""))
                setMaxMinDateInCalender(datePickerDialog,mTapModifiedEndDate.getText().toString(),"MAX");
            else
                setMaxMinDateInCalender(datePickerDialog,UtilityFunctions.getCurrentDate(),"MAX");
        }
        // Both end-date pickers are capped at today first, and the two blocks below then add a
        // lower bound at the matching start date when one is set.
        if(textView.getId() == R.id.tap_newly_end_date ||
                textView.getId() == R.id.tap_modified_end_date)
            setMaxMinDateInCalender(datePickerDialog,UtilityFunctions.getCurrentDate(),"MAX");

        if(textView.getId()==R.id.tap_newly_end_date){
            if(!mTapNewlyCreatedStartDate.getText().toString().equalsIgnoreCase(""))
                setMaxMinDateInCalender(datePickerDialog,mTapNewlyCreatedStartDate.getText().toString(),"MIN");
        }
        if(textView.getId()==R.id.tap_modified_end_date){

            if(!mTapModifiedStartDate.getText().toString().equalsIgnoreCase(""))
                setMaxMinDateInCalender(datePickerDialog,mTapModifiedStartDate.getText().toString(),"MIN");
        }
        // Shown only after every limit is applied, so the first view of the picker already
        // respects them.
        datePickerDialog.show();
    }

    /**
     * A null date leaves the picker unchanged. "MAX" in any case sets the upper bound, and any
     * other value sets the lower bound. The Calendar keeps the current time of day, so the bound
     * is the given day at the current time.
     */
    public void setMaxMinDateInCalender(DatePickerDialog datePickerDialog, String date,String max_min){

        if(date!=null){

            Calendar calendar = Calendar.getInstance();
            calendar.set(UtilityFunctions.getDayMonthYear(date,0),
                    UtilityFunctions.getDayMonthYear(date,1)-1,UtilityFunctions.getDayMonthYear(date,2));
            if(max_min.equalsIgnoreCase("MAX"))
                datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
            else
                datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        }
    }

    /**
     * Clears to empty strings rather than null, so the result returned after a mode switch carries
     * "" for unpicked dates.
     */
    public void resetDateFilterData(){
        planned_start_date_begin = "";
        planned_start_date_end = "";
        planned_end_date_begin = "";
        planned_end_date_end = "";
    }

    /**
     * Empties and hides both planned range rows so no range from before the mode switch stays on
     * screen.
     */
    public void resetPlannedLayout() {
        mTapPlannedStartDate.setText("");
        mTapPlannedEndDate.setText("");
        mTapPlannedStartDate.setVisibility(View.GONE);
        mTapPlannedEndDate.setVisibility(View.GONE);
    }

    /**
     * Empties and hides all four created/edited rows; the texts are the source onBackPressed reads
     * in that mode.
     */
    public void resetCreatedEditedLayout() {

        mTapNewlyCreatedStartDate.setText("");
        mTapNewlyEndDate.setText("");
        mTapModifiedStartDate.setText("");
        mTapModifiedEndDate.setText("");
        mTapNewlyCreatedStartDate.setVisibility(View.GONE);
        mTapNewlyEndDate.setVisibility(View.GONE);
        mTapModifiedStartDate.setVisibility(View.GONE);
        mTapModifiedEndDate.setVisibility(View.GONE);
    }

    /**
     * Returns the same view so callers can assign it back to mSameAsAbove; full-opacity text plus
     * enabled marks it usable.
     */
    public TextView activateSameAsAbove(TextView tv) {
        tv.setTextColor(Color.parseColor("#026BE3"));
        tv.setEnabled(true);
        return tv;
    }

    /**
     * Same color with an alpha prefix, so the text is dimmed, and disabled so taps do nothing.
     */
    public TextView deactivateSameAsAbove(TextView tv) {
        tv.setTextColor(Color.parseColor("#80026BE3"));
        tv.setEnabled(false);
        return tv;
    }

    /**
     * In created/edited mode the result is rebuilt from the visible rows. Each pair must be both
     * set or both empty; otherwise a toast is shown and the activity stays open.
     */
    @Override
    public void onBackPressed() {
        if(!mSelectionType.equalsIgnoreCase("planned")){
            planned_start_date_begin = mTapNewlyCreatedStartDate.getText().toString().trim();
            planned_start_date_end = mTapNewlyEndDate.getText().toString().trim();
            planned_end_date_begin =  mTapModifiedStartDate.getText().toString().trim();
            planned_end_date_end = mTapModifiedEndDate.getText().toString().trim();

            // For example, a newly-created start with no end shows "Please select end date" and
            // returns before any result is set.
            if (!(planned_start_date_begin.equalsIgnoreCase("")) && (planned_start_date_end.equalsIgnoreCase(""))) {
                Toast.makeText(this, "Please select end date", Toast.LENGTH_SHORT).show();
                return;
            }
            if ((planned_start_date_begin.equalsIgnoreCase("")) && !planned_start_date_end.equalsIgnoreCase("")) {
                Toast.makeText(this, "Please select Start date", Toast.LENGTH_SHORT).show();
                return;
            }

            if (!(planned_end_date_begin.equalsIgnoreCase("")) && (planned_end_date_end.equalsIgnoreCase(""))) {
                Toast.makeText(this, "Please select end date", Toast.LENGTH_SHORT).show();
               return;
            }
            if ((planned_end_date_begin.equalsIgnoreCase("")) && !(planned_end_date_end.equalsIgnoreCase(""))) {
                Toast.makeText(this, "Please select Start date", Toast.LENGTH_SHORT).show();
                return;
            }
            // With no created/edited date at all, the mode is reported as "planned", so the caller
            // receives an empty planned filter.
            if (planned_start_date_begin.equalsIgnoreCase("") && planned_start_date_end.equalsIgnoreCase("") &&
                    planned_end_date_begin.equalsIgnoreCase("") && planned_end_date_end.equalsIgnoreCase(""))
                        mSelectionType = "planned";
        }

        // In planned mode the four values are the ones from the incoming intent or from
        // onActivityResult, passed back unchanged.
        Intent intent = new Intent();
        intent.putExtra("selection_type", mSelectionType);

        intent.putExtra("start_day_begin", planned_start_date_begin);
        intent.putExtra("start_day_end", planned_start_date_end);
        intent.putExtra("end_day_begin", planned_end_date_begin);
        intent.putExtra("end_day_end", planned_end_date_end);

        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive these extras.
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * Only successful results for REQUEST_CODE are handled; cancelled pickers leave the stored
     * range and its row unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            if (data != null){
                // A "pl_start_date" result replaces the start-date range. The row is shown only
                // when both ends are non-empty.
                if(data.getStringExtra("date_type").equalsIgnoreCase("pl_start_date")){
                    planned_start_date_begin = data.getStringExtra("begin_date");
                    planned_start_date_end = data.getStringExtra("end_date");
                    if(!(planned_start_date_begin.equalsIgnoreCase("") || planned_start_date_end.equalsIgnoreCase(""))){
                        // Midnight UTC is appended to each "yyyy-MM-dd" value so
                        // convertDateAsAppStandard receives a full timestamp to format for
                        // display.
                        mTapPlannedStartDate.setText(UtilityFunctions.convertDateAsAppStandard(planned_start_date_begin+"T00:00:00.000Z")+" to "+ UtilityFunctions.convertDateAsAppStandard(planned_start_date_end+"T00:00:00.000Z"));
                        mTapPlannedStartDate.setVisibility(View.VISIBLE);
                    }
                    else mTapPlannedStartDate.setVisibility(View.GONE);
                }
                // A "pl_end_date" result is handled the same way, updating the end-date range and
                // its row.
                if(data.getStringExtra("date_type").equalsIgnoreCase("pl_end_date")){
                    planned_end_date_begin = data.getStringExtra("begin_date");
                    planned_end_date_end = data.getStringExtra("end_date");
                    if(!(planned_end_date_begin.equalsIgnoreCase("")|| planned_end_date_end.equalsIgnoreCase(""))){
                        mTapPlannedEndDate.setText(UtilityFunctions.convertDateAsAppStandard(planned_end_date_begin+"T00:00:00.000Z")+" to "+ UtilityFunctions.convertDateAsAppStandard(planned_end_date_end+"T00:00:00.000Z"));
                        mTapPlannedEndDate.setVisibility(View.VISIBLE);
                    }else mTapPlannedEndDate.setVisibility(View.GONE);
                }
            }
        }
    }
}
