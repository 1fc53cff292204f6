/*
 * Builds a centred modal dialog where the user picks a date on a CalendarView and a time on a
 * TimePicker, then hands the result to a DateTimeListener. The constructor stores its inputs and
 * calls init_popup, which inflates the layout and routes the header, tab, AM/PM and button clicks
 * to onClick. It also seeds the shared fields mYear, mMonth, mDay, mHour and mMinute from the
 * default date or the current clock, and applies optional max and min bounds. The calendar and
 * time listeners keep those fields and the header text in step, while amClicked and pMClicked move
 * mHour between the two halves of the day. showCalender displays the dialog, and OK builds both
 * output strings from the shared fields.
 */
package com.mivivan.smartbuild.util;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CalendarView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatImageButton;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.interaction.DateTimeListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimePicker implements View.OnClickListener {
    private TimePicker mTimePicker;
    private CalendarView mCalendarView;
    private Context mContext;
    private View mPopView;
    private TextView mBtnDate, mBtnTime, mOk, mCancel, mSelectedYear, mSelectedMonth, mSelectedDay,
            mSelectedHour, mSelectedMin, mAm, mPm;
    private View mViewDate, mViewTime;
    private LinearLayout mMessageLayout;
    DateTimeListener mListener;
    private Dialog mBottomSheetDialog;
    private String mDefaultDate, mDateType;
    String mMaxDate, mMinDate;
    /**
     * mMonth is zero-based as in Calendar (0 is the first month) and mHour is held in 24-hour
     * form, 0 to 23.
     */
    int mMonth, mDay, mYear, mHour, mMinute;
    /**
     * Holds "AM" or "PM"; the time listener, the OK strings and the AM/PM handlers all read it to
     * interpret or rebuild mHour.
     */
    private String mTimeParts;

    /**
     * The date strings are normalised through UtilityFunctions.convertDateAsAppStandard in
     * init_popup, but the default date's hour and minute are read from the raw string after its
     * "T".
     */
    public DateTimePicker(Context context, String date_type, String default_date, String max_date, String min_date, DateTimeListener Listner) {
        mContext = context;
        mDateType = date_type;
        this.mDefaultDate = default_date;
        this.mListener = Listner;
        this.mMaxDate = max_date;
        this.mMinDate = min_date;
        init_popup();
    }

    public void init_popup() {
        mBottomSheetDialog = new Dialog(mContext, R.style.MaterialDialogSheet);
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPopView = inflater
                .inflate(R.layout.popup_date_time_picker, null);
        mTimePicker = mPopView.findViewById(R.id.time_picker);
        mCalendarView = mPopView.findViewById(R.id.calendar_view);
        mSelectedYear = mPopView.findViewById(R.id.selected_year);
        mSelectedMonth = mPopView.findViewById(R.id.selected_month);
        mSelectedDay = mPopView.findViewById(R.id.selected_day);
        mSelectedHour = mPopView.findViewById(R.id.selected_hour);
        mSelectedMin = mPopView.findViewById(R.id.selected_min);
        mAm = mPopView.findViewById(R.id.am);
        mPm = mPopView.findViewById(R.id.pm);
        mBtnDate = mPopView.findViewById(R.id.btn_date);
        mBtnTime = mPopView.findViewById(R.id.btn_time);
        mOk = mPopView.findViewById(R.id.ok);
        mCancel = mPopView.findViewById(R.id.cancel);
        mViewDate = mPopView.findViewById(R.id.date_view);
        mViewTime = mPopView.findViewById(R.id.time_view);
        mMessageLayout = mPopView.findViewById(R.id.layout_info);

        mBtnTime.setOnClickListener(this);
        mBtnDate.setOnClickListener(this);
        mOk.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mAm.setOnClickListener(this);
        mPm.setOnClickListener(this);
        mSelectedHour.setOnClickListener(this);
        mSelectedMin.setOnClickListener(this);

        hideTimeHeaderLayout(mTimePicker);
        setImageButtonToGone(mTimePicker);

        mBottomSheetDialog.setContentView(mPopView);
        // Back presses and outside taps are ignored, so the dialog closes only through the Cancel
        // or OK buttons.
        mBottomSheetDialog.setCancelable(false);
        mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.CENTER);

        if (!"".equals(mDefaultDate)) {
            String std_default_date = UtilityFunctions.convertDateAsAppStandard(mDefaultDate);
            // The split month is 1-based while Calendar and CalendarView use 0-based months, so a
            // month field of 07 becomes 6.
            mMonth = (getDayMonthYear(std_default_date, 1)) - 1;
            mYear = getDayMonthYear(std_default_date, 0);
            mDay = getDayMonthYear(std_default_date, 2);
            mHour = getHourMinute(mDefaultDate, 0);
            mMinute = getHourMinute(mDefaultDate, 1);
            // The calendar keeps the current time of day; only year, month and day are replaced
            // before it is turned into milliseconds for the CalendarView.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, mYear);
            calendar.set(Calendar.MONTH, mMonth);
            calendar.set(Calendar.DAY_OF_MONTH, mDay);
            long selectedDateInMilli = calendar.getTimeInMillis();
            mCalendarView.setDate(selectedDateInMilli);
            // setHour and setMinute exist from API 23; older devices use the older setCurrentHour
            // and setCurrentMinute calls.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mTimePicker.setMinute(mMinute);
                mTimePicker.setHour(mHour);
            } else {
                mTimePicker.setCurrentHour(mHour);
                mTimePicker.setCurrentMinute(mMinute);
            }
        } else {
            // With an empty default every shared field comes from the current local time, and the
            // widgets keep their own initial values.
            Calendar rightNow = Calendar.getInstance(Locale.getDefault());
            mHour = rightNow.get(Calendar.HOUR_OF_DAY);
            mMinute = rightNow.get(Calendar.MINUTE);
            mDay = rightNow.get(Calendar.DATE);
            mMonth = rightNow.get(Calendar.MONTH);
            mYear = rightNow.get(Calendar.YEAR);
        }
        if (mMaxDate != null && !mMaxDate.equals("")) {
            String std_max_date = UtilityFunctions.convertDateAsAppStandard(mMaxDate);
            // The standardised bound is parsed as yyyy-MM-dd in the default time zone, giving
            // midnight of that day as the calendar limit.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date mDate = sdf.parse(std_max_date);
                long timeInMilliseconds = mDate.getTime();
                mCalendarView.setMaxDate(timeInMilliseconds);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (mMinDate != null && !mMinDate.equals("")) {
            String std_min_date = UtilityFunctions.convertDateAsAppStandard(mMinDate);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date mDate = sdf.parse(std_min_date);
                long timeInMilliseconds = mDate.getTime();
                mCalendarView.setMinDate(timeInMilliseconds);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // AM/PM is derived from the 24-hour value: 0 to 11 give AM, 12 to 23 give PM.
        mTimeParts = getTimeParts(mHour);
        mSelectedYear.setText(mYear + "");
        mSelectedMonth.setText(String.format(getMonthName(mMonth)));
        mSelectedDay.setText(String.format("%02d", mDay));

        // The header shows a 12-hour value: mHour 0 shows 12 and mHour 13 shows 01.
        mSelectedHour.setText(String.format("%02d", getTwelveHourFormat(mHour)));
        mSelectedMin.setText(String.format("%02d", mMinute));
        // amClicked and pMClicked also switch to the time page, so dateClicked must run afterwards
        // to make the date page the one shown first.
        if (getTimeParts(mHour).equalsIgnoreCase("AM"))
            amClicked();
        else
            pMClicked();
        dateClicked();
        // The view reports a zero-based month, so it is stored directly in mMonth without
        // adjustment.
        mCalendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView calendarView, int year, int month, int dayOfMonth) {
                mYear = year;
                mMonth = month;
                mDay = dayOfMonth;
                mSelectedYear.setText(year + "");
                mSelectedMonth.setText(String.format(getMonthName(month)));
                mSelectedDay.setText(String.format("%02d", dayOfMonth));
            }
        });
        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
                // Normalise the picked hour against the AM/PM choice made in the header
                int hour = getTwelveHourFormatForServer(hourOfDay, mTimeParts);
                // The header's AM/PM choice overrides the picker's half of the day: under PM, 15
                // gives 3 and then 15, and 0 gives 12 and stays 12; under AM, 14 gives 2.
                if (mTimeParts.equalsIgnoreCase("PM") && hour != 12)
                    hour = hour + 12;
                mHour = hour;
                mMinute = minute;
                mSelectedHour.setText(String.format("%02d", getTwelveHourFormat(mHour)));
                mSelectedMin.setText(String.format("%02d", minute));
            }
        });
    }

    /**
     * init_popup has already built the dialog in the constructor, so this only shows it.
     */
    public void showCalender() {
        mBottomSheetDialog.show();
    }

    /**
     * Splits a yyyy-MM-dd string on "-" and parses the chosen field: 0 is year, 1 is month
     * (1-based), 2 is day; a non-numeric field throws NumberFormatException.
     */
    public int getDayMonthYear(String date, int position) {
        String str = date;
        String[] splited = str.split("\\-");
        return Integer.parseInt(splited[position]);
    }

    /**
     * Takes the text after the first "T" and splits it on ":": position 0 is the hour and 1 the
     * minute; a string without "T" throws ArrayIndexOutOfBoundsException.
     */
    public int getHourMinute(String date, int position) {
        String str = date;
        String[] splited = str.split("T");
        String[] time = splited[1].split("\\:");
        return Integer.parseInt(time[position]);
    }

    private void hideTimeHeaderLayout(TimePicker timePicker) {
        // The framework id is looked up by name at runtime; when the platform provides no such
        // view, the lookup yields null and nothing is hidden.
        View mainLayout = timePicker.findViewById(Resources.getSystem().getIdentifier("time_header", "id", "android"));
        if (mainLayout != null) {
            mainLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Day 1 is set before the month so the date cannot roll over, as day 31 would when moved into
     * a 30-day month; "LLL" gives the short stand-alone month name in the default locale.
     */
    public String getMonthName(int i) {
        Calendar mCal = Calendar.getInstance();
        mCal.set(Calendar.DAY_OF_MONTH, 1);
        mCal.set(Calendar.MONTH, i);

        SimpleDateFormat month_date = new SimpleDateFormat("LLL", Locale.getDefault());
        return month_date.format(mCal.getTime());
    }

    /**
     * Maps 0 to 23 onto 1 to 12: 0 and 12 give 12, and 13 gives 1.
     */
    public int getTwelveHourFormat(int hour) {
        int hrs = hour % 12;
        return (hrs == 0) ? 12 : hrs;
    }

    /**
     * Unlike getTwelveHourFormat, a zero remainder gives 0 under AM and 12 under PM: (12, "AM")
     * gives 0, (0, "PM") gives 12, and 15 gives 3 for either type.
     */
    public int getTwelveHourFormatForServer(int hour, String type) {
        int hrs = hour % 12;
        return (hrs == 0 && type.equalsIgnoreCase("PM")) ? 12 : hrs;
    }

    @Override
    public void onClick(View view) {
        // Dispatches the clicks registered in init_popup by view id.
        switch (view.getId()) {
            case R.id.cancel:
                mBottomSheetDialog.dismiss();
                break;
            case R.id.ok:
                // Display form with a 1-based month and 12-hour clock: mHour 15 and mMinute 5 give
                // "03:05 PM" after the date and a comma.
                String dateTimeDisplay = mYear + "-" + String.format("%02d", (mMonth + 1)) + "-" + String.format("%02d", mDay) + ",  " + String.format("%02d", getTwelveHourFormat(mHour)) + ":" + String.format("%02d", mMinute) + " " + mTimeParts;
                // The second string uses the 24-hour mHour with fixed seconds and milliseconds and
                // a literal "Z"; the local field values are written without any time-zone
                // conversion.
                mListener.onDateTimeSelect(dateTimeDisplay, mDateType, mYear + "-" + String.format("%02d", (mMonth + 1)) + "-" + String.format("%02d", mDay) + "T" + String.format("%02d", mHour) + ":" + String.format("%02d", mMinute) + ":00.000Z");
                mBottomSheetDialog.dismiss();
                break;
            case R.id.btn_date:
                dateClicked();
                break;
            case R.id.btn_time:
                timeClicked();
                break;
            case R.id.am:
                amClicked();
                break;
            case R.id.pm:
                pMClicked();
                break;
            // Tapping the header hour or minute opens the time page and then moves the clock face
            // to that dial.
            case R.id.selected_hour:
                timeClicked();
                setHourView();
                break;
            case R.id.selected_min:
                timeClicked();
                setMinuteView();
                break;
        }
    }

    /**
     * Shows the calendar, hides the time picker and highlights the Date tab while dimming the Time
     * tab.
     */
    public void dateClicked() {
        mCalendarView.setVisibility(View.VISIBLE);
        mTimePicker.setVisibility(View.GONE);
        mBtnDate.setTextColor(Color.parseColor("#ffffff"));
        mBtnTime.setTextColor(Color.parseColor("#D8D7D7"));
        mViewDate.setBackgroundColor(Color.parseColor("#ffffff"));
        mViewTime.setBackgroundColor(Color.parseColor("#0263D1"));

    }

    public void timeClicked() {
        mTimePicker.setVisibility(View.VISIBLE);
        mCalendarView.setVisibility(View.GONE);
        mBtnTime.setTextColor(Color.parseColor("#ffffff"));
        mBtnDate.setTextColor(Color.parseColor("#D8D7D7"));
        mViewTime.setBackgroundColor(Color.parseColor("#ffffff"));
        mViewDate.setBackgroundColor(Color.parseColor("#0263D1"));
    }

    public void amClicked() {
        mAm.setTextColor(Color.parseColor("#ffffff"));
        mPm.setTextColor(Color.parseColor("#D8D7D7"));
        mTimeParts = "AM";
        // Brings mHour into 0 to 11: 15 becomes 3 and 12 becomes 0; the TimePicker widget itself
        // is not changed.
        mHour = getTwelveHourFormatForServer(mHour, "AM");
        timeClicked();
    }

    public void pMClicked() {
        mPm.setTextColor(Color.parseColor("#ffffff"));
        mAm.setTextColor(Color.parseColor("#D8D7D7"));
        mTimeParts = "PM";
        // Moves mHour into the afternoon: 3 becomes 15, 0 and 12 become 12, and 15 stays 15.
        int hours = getTwelveHourFormatForServer(mHour, "PM");
        mHour = hours;
        if (mHour != 12)
            mHour = mHour + 12;
        timeClicked();
    }

    // Uses the hidden TimePicker API to switch the clock face to minute selection
    private void setMinuteView() {
        try {
            Class<?> classType = TimePicker.class;
            // The method is looked up by name on TimePicker; if it is missing or cannot be
            // invoked, the trace is printed and the dial stays as it was.
            Method getMinuteView = classType.getDeclaredMethod("getMinuteView");
            getMinuteView.setAccessible(true);
            View view = (View) getMinuteView.invoke(mTimePicker);
            view.performClick();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    // Uses the hidden TimePicker API to switch the clock face to hour selection
    private void setHourView() {
        try {
            Class<?> classType = TimePicker.class;
            // Same reflective lookup as setMinuteView, for the hour dial, with the same outcome on
            // failure.
            Method getHourView = classType.getDeclaredMethod("getHourView");
            getHourView.setAccessible(true);
            View view = (View) getHourView.invoke(mTimePicker);
            view.performClick();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Descends only into LinearLayout children and hides each AppCompatImageButton found; at the
     * last index, equal to getChildCount, getChildAt returns null, which fails both instanceof
     * tests.
     */
    private void setImageButtonToGone(ViewGroup viewTree) {
        for (int i = 0; i <= viewTree.getChildCount(); ++i) {
            View child = viewTree.getChildAt(i);
            if (child instanceof LinearLayout)
                setImageButtonToGone((ViewGroup) child);
            else if (child instanceof AppCompatImageButton)
                child.setVisibility(View.GONE);
        }
    }

    /**
     * Expects a 24-hour value; 12 and above count as PM.
     */
    public String getTimeParts(int hour) {
        String timeParts;
        if (hour >= 12)
            timeParts = "PM";
        else
            timeParts = "AM";
        return timeParts;
    }
}
