/*
 * Lets the user pick a single due date and returns it to the caller. The date is held as a
 * year-month-day string, and an empty string means no date is chosen. For display, it is shown
 * through UtilityFunctions.convertDateAsAppStandard after a midnight UTC time is appended. Going
 * back always returns the current string.
 */
package com.mivivan.smartbuild.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.util.Calendar;

public class IssueDueDateActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private int mYear, mMonth, mDay;
    private TextView tvToolbarTitle, tap_due_date;
    private String due_date;
    public static final String DATE_RANGE_FORMAT_PATTERN = "yyyy-MM-dd";


    public static void startActivityForResult(AppCompatActivity mOwnerInstance, String due_date, int mRequestCode) {
        Intent intent = new Intent(mOwnerInstance, IssueDueDateActivity.class);
        intent.putExtra("due_date", due_date);
        mOwnerInstance.startActivityForResult(intent, mRequestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_due_date_filter);


        appBarLayout = findViewById(R.id.appbar);
        toolbar = findViewById(R.id.overview_toolbar);
        setSupportActionBar(toolbar);

        tvToolbarTitle = findViewById(R.id.toolbar_title);
        tvToolbarTitle.setText(getString(R.string.filter_date));


        findViewById(R.id.btn_toolbar_close).setOnClickListener(this);
        tap_due_date = findViewById(R.id.tap_due_date);

        if (getIntent().hasExtra("due_date")) {
            due_date = getIntent().getStringExtra("due_date");
        }

        // An empty string means no date is chosen, so the prompt is shown. Otherwise the midnight
        // UTC time is appended to form the full timestamp that convertDateAsAppStandard receives.
        if (due_date.equalsIgnoreCase("")) {
            tap_due_date.setText(getString(R.string.tap_select));
        } else {
            tap_due_date.setText(UtilityFunctions.convertDateAsAppStandard(due_date + "T00:00:00.000Z"));
        }

        tap_due_date.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_toolbar_close:
                onBackPressed();
                break;
            case R.id.tap_due_date:
                openDatePicker(due_date);
                break;
        }
    }

    public void openDatePicker(String due_date) {

        // The picker always opens at today's date, not at the stored date.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // date picker dialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // The picker's month is zero-based, so 1 is added. For example, month
                        // index 0 and day 5 give "-01-05".
                        String date = year + "-" + String.format("%02d", (monthOfYear + 1)) + "-"
                                + String.format("%02d", dayOfMonth);
                        tap_due_date.setText(UtilityFunctions.convertDateAsAppStandard(date + "T00:00:00.000Z"));
                        // The field must be qualified because the method parameter of the same
                        // name shadows it inside this listener.
                        IssueDueDateActivity.this.due_date = date;
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();

    }

    @Override
    public void onBackPressed() {
        // Returns the current string, which is "" if no date was ever chosen.
        Intent mIntent = new Intent();
        mIntent.putExtra("due_date", due_date);
        setResult(RESULT_OK, mIntent);
        super.onBackPressed();
    }
}
