/*
 * Lets the user pick a begin and an end date, each kept as a yyyy-MM-dd string, and returns both
 * to the calling activity. The caller starts it through startActivityForResult with begin date,
 * end date, title and type extras. onCreate shows any non-empty date, and each calendar icon calls
 * openDatePicker, which opens a dialog starting on the stored date (or today) and bounded by the
 * other date. A picked date updates both its label and its begin_date or end_date field.
 * onBackPressed returns the pair only when both dates or neither are set.
 */
package com.mivivan.smartbuild.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SelectDateFilterActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Starting date handed to the DatePickerDialog; mMonth is zero-based, as the dialog expects.
     */
    private int mYear, mMonth, mDay;
    String begin_date;
    String end_date;
    String title;
    String type;
    TextView begins;
    TextView ends;
    ImageView mCalBegin, mCalEnd;

    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private TextView tvToolbarTitle;
    public static final String DATE_RANGE_FORMAT_PATTERN = "yyyy-MM-dd";

    /**
     * The extra keys must match those read in onCreate. Pass "" rather than null for an unset
     * date, because onCreate calls equalsIgnoreCase on both values.
     */
    public static void startActivityForResult(AppCompatActivity context, String begin_date, String end_date, String title, String type, int requestCode) {
        Intent intent = new Intent(context, SelectDateFilterActivity.class);
        intent.putExtra("begin_date", begin_date);
        intent.putExtra("end_date", end_date);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_date_filter);
        findViewById(R.id.btn_toolbar_close).setOnClickListener(this);
        begins = findViewById(R.id.begins);
        ends = findViewById(R.id.ends);
        mCalBegin = findViewById(R.id.cal_begin);
        mCalEnd = findViewById(R.id.cal_end);
        tvToolbarTitle= findViewById(R.id.toolbar_title);
        if(getIntent().hasExtra("begin_date")){
            begin_date = getIntent().getStringExtra("begin_date");
        }
        if(getIntent().hasExtra("end_date")){
            end_date = getIntent().getStringExtra("end_date");
        }
        if(getIntent().hasExtra("title")){
            title = getIntent().getStringExtra("title");
        }
        if(getIntent().hasExtra("type")){
            type = getIntent().getStringExtra("type");
        }
        tvToolbarTitle.setText(title);
        if(!begin_date.equalsIgnoreCase("")){
            begins.setVisibility(View.VISIBLE);
            // Appending "T00:00:00.000Z" turns the stored yyyy-MM-dd value into the midnight
            // timestamp form given to convertDateAsAppStandard. The same suffix is used wherever a
            // label is set.
            begins.setText(UtilityFunctions.convertDateAsAppStandard(begin_date + "T00:00:00.000Z"));
        }
        if(!end_date.equalsIgnoreCase("")){
            ends.setVisibility(View.VISIBLE);
            ends.setText(UtilityFunctions.convertDateAsAppStandard(end_date + "T00:00:00.000Z"));
        }
        mCalBegin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so a date picked earlier becomes the dialog's
                // starting point on the next open.
                openDatePicker(begin_date, "begin", begins);

            }
        });
        mCalEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDatePicker(end_date, "end", ends);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_toolbar_close:
                onBackPressed();
                break;

        }
    }

    /**
     * previous_date must be "" or yyyy-MM-dd. type must be "begin" or "end" and picks which field
     * receives the result. show_value is used only to detect the begin label for the ordering
     * check.
     */
    public void openDatePicker(String previous_date, String type, TextView show_value){
        final Calendar c = Calendar.getInstance();

        if (previous_date.equalsIgnoreCase("")){
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
        }else{
            // The month in the string is 1-based, so one is subtracted for the zero-based picker.
            // A "-07-" month part gives 6.
            mMonth = getDayMonthYear(previous_date, 1)-1;
            mYear = getDayMonthYear(previous_date, 0);
            mDay = getDayMonthYear(previous_date, 2);
        }
        // date picker dialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, R.style.DialogTheme,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // build the selected date as yyyy-MM-dd
                        String date_to_use = year  + "-"+ String.format("%02d",(monthOfYear + 1))
                                + "-" + String.format("%02d",dayOfMonth);
                        // monthOfYear arrives zero-based, so month index 2 with day 5 produces the
                        // "-03-05" part above. sdf parses both sides of the comparison with the
                        // same pattern.
                        SimpleDateFormat sdf = new SimpleDateFormat(DATE_RANGE_FORMAT_PATTERN);
                        // This check runs only for the begin label when the end label has text. A
                        // begin date after the parsed end text shows an error toast and returns
                        // without storing anything. A parse failure is ignored, and the date is
                        // accepted.
                        if (show_value.getId() == R.id.begins){
                            if (!ends.getText().toString().equalsIgnoreCase("")){
                                try {
                                    Date beging_date = sdf.parse(date_to_use);
                                    Date ending_date = sdf.parse(ends.getText().toString());

                                    if (beging_date.after(ending_date)) {
                                        Toast.makeText(SelectDateFilterActivity.this, getString(R.string.error_date_selection), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        }
                        // type here is the method parameter, which shadows the field of the same
                        // name.
                        if(type.equalsIgnoreCase("begin")){
                            begins.setText(UtilityFunctions.convertDateAsAppStandard(date_to_use + "T00:00:00.000Z"));
                            begins.setVisibility(View.VISIBLE);
                            begin_date = date_to_use;
                        }
                        if(type.equalsIgnoreCase("end")){
                            ends.setText(UtilityFunctions.convertDateAsAppStandard(date_to_use + "T00:00:00.000Z"));
                            ends.setVisibility(View.VISIBLE);
                            end_date = date_to_use;
                        }

                    }
                }, mYear, mMonth, mDay);

        // The begin dialog is capped at the current end_date. The Calendar keeps the current time
        // of day, because set only changes year, month and day.
        if(type.equalsIgnoreCase("begin") && !end_date.equalsIgnoreCase("")){
            Calendar maxDate = Calendar.getInstance();
            maxDate.set(getDayMonthYear(end_date, 0),getDayMonthYear(end_date, 1)-1,getDayMonthYear(end_date, 2));
            datePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        }

        // In the same way, the end dialog cannot go earlier than the current begin_date.
        if(type.equalsIgnoreCase("end") && !begin_date.equalsIgnoreCase("")){
            Calendar minDate = Calendar.getInstance();
            minDate.set(getDayMonthYear(begin_date, 0),getDayMonthYear(begin_date, 1)-1,getDayMonthYear(begin_date, 2));
            datePickerDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
        }
        datePickerDialog.show();
    }

    @Override
    public void onBackPressed() {
        // A one-sided range shows a toast and keeps the screen open. Only both dates set, or both
        // empty, reach the result below, and date_type echoes the type extra that was received.
        if(begin_date.equalsIgnoreCase("") && !end_date.equalsIgnoreCase("")){
            Toast.makeText(this, getString(R.string.select_start_date_error), Toast.LENGTH_SHORT).show();
            return;
        }
        if(!begin_date.equalsIgnoreCase("") && end_date.equalsIgnoreCase("")){
            Toast.makeText(this, getString(R.string.select_end_date_error), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent returnIntent = new Intent();
        returnIntent.putExtra("begin_date", begin_date);
        returnIntent.putExtra("end_date", end_date);
        returnIntent.putExtra("date_type", type);
        setResult(RESULT_OK, returnIntent);
        super.onBackPressed();
    }

    /**
     * Splits a yyyy-MM-dd string on '-'. pos 0 gives the year, 1 the 1-based month and 2 the day.
     * Any other shape makes parseInt or the array index throw.
     */
    public int getDayMonthYear(String date, int pos){
        String dates[] = date.split("\\-");
        return Integer.parseInt(dates[pos]);
    }
}
