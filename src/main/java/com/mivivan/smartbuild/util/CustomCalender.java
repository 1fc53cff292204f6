package com.mivivan.smartbuild.util;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.mivivan.smartbuild.interaction.DateSelecteListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A date picker dialog that reports the chosen date as "yyyy-MM-dd" through DateSelecteListener. It
 * opens on the date passed in, or on today when that text is empty or not such a date.
 */
public class CustomCalender {

    private static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd";

    private final AppCompatActivity activity;
    private final DateSelecteListener listener;

    public CustomCalender(AppCompatActivity activity, DateSelecteListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void openDatePicker(String currentText) {
        final Calendar c = Calendar.getInstance();
        if (currentText != null && !currentText.isEmpty()) {
            try {
                c.setTime(new SimpleDateFormat(DATE_FORMAT_PATTERN).parse(currentText));
            } catch (ParseException e) {
                // not a date: the picker opens on today
            }
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months start at 0.
                listener.onDateSelect(year + "-" + String.format("%02d", (monthOfYear + 1)) + "-"
                        + String.format("%02d", dayOfMonth));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }
}
