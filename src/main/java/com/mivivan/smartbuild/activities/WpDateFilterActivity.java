/*
 * Lets the user view and change two date-range filters, one for planned start dates and one for
 * planned end dates, and returns both ranges to the caller. The caller opens it with four date
 * strings, and onCreate shows each range either as formatted text or as a select prompt. Tapping a
 * range opens SelectDateFilterActivity with a type tag, and onActivityResult uses that tag to pick
 * which pair of fields to update. Closing with the toolbar button or the back key returns all four
 * fields with RESULT_OK.
 */
package com.mivivan.smartbuild.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.util.UtilityFunctions;

public class WpDateFilterActivity extends AppCompatActivity implements View.OnClickListener {

    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private TextView tvToolbarTitle;
    private TextView tap_planned_start_date, tap_planned_end_date;
    /**
     * An empty string in either bound of a pair means that filter is unset. These four fields feed
     * both the labels and the returned result.
     */
    private String planned_start_date_begin;
    private String planned_start_date_end;
    private String planned_end_date_begin;
    private String planned_end_date_end;

    /**
     * The extra keys must match those read in onCreate and written in onBackPressed, because the
     * caller reads the result under the same four names.
     */
    public static void startActivityForResult(AppCompatActivity from, String start_day_begin, String start_day_end, String end_day_begin, String end_day_end, int reqCode) {
        Intent intent = new Intent(from, WpDateFilterActivity.class);
        intent.putExtra("start_day_begin", start_day_begin);
        intent.putExtra("start_day_end", start_day_end);
        intent.putExtra("end_day_begin", end_day_begin);
        intent.putExtra("end_day_end", end_day_end);
        from.startActivityForResult(intent, reqCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wp_date_filter);
        appBarLayout = findViewById(R.id.appbar);
        toolbar = findViewById(R.id.overview_toolbar);
        setSupportActionBar(toolbar);

        tvToolbarTitle = findViewById(R.id.toolbar_title);
        tvToolbarTitle.setText(getString(R.string.filter_date));
        findViewById(R.id.btn_toolbar_close).setOnClickListener(this);

        tap_planned_start_date = findViewById(R.id.tap_planned_start_date);
        tap_planned_end_date = findViewById(R.id.tap_planned_end_date);

        // A field is assigned only when its extra is present, but the checks below call
        // equalsIgnoreCase on all four values. Every key must therefore arrive with a non-null
        // value, using an empty string for an unset bound.
        if (getIntent().hasExtra("start_day_begin")) planned_start_date_begin = getIntent().getStringExtra("start_day_begin");

        if (getIntent().hasExtra("start_day_end")) {
            planned_start_date_end = getIntent().getStringExtra("start_day_end");
        }

        if (getIntent().hasExtra("end_day_begin")) {
            planned_end_date_begin =    getIntent().getStringExtra("end_day_begin");
        }

        if (getIntent().hasExtra("end_day_end")) {
            planned_end_date_end = getIntent().getStringExtra("end_day_end");
        }

        // A range is shown only when both bounds are non-empty. Each date-only bound gets
        // T00:00:00.000Z appended, making it a midnight UTC ISO-8601 timestamp for
        // convertDateAsAppStandard, and the two results are joined with " to ".
        if (!planned_start_date_begin.equalsIgnoreCase("") && !planned_start_date_end.equalsIgnoreCase("")) {
            tap_planned_start_date.setText(UtilityFunctions.convertDateAsAppStandard(planned_start_date_begin + "T00:00:00.000Z") + " to " + UtilityFunctions.convertDateAsAppStandard( planned_start_date_end + "T00:00:00.000Z"));
        } else tap_planned_start_date.setText(getString(R.string.tap_select));

        if (!planned_end_date_begin.equalsIgnoreCase("") && !planned_end_date_end.equalsIgnoreCase("")) {
            tap_planned_end_date.setText(UtilityFunctions.convertDateAsAppStandard( planned_end_date_begin + "T00:00:00.000Z") + " to " + UtilityFunctions.convertDateAsAppStandard( planned_end_date_end + "T00:00:00.000Z"));
        } else tap_planned_end_date.setText(getString(R.string.tap_select));

        tap_planned_start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both pickers use request code 10, so the pl_start_date tag, returned as
                // date_type, is the only thing that routes the result to the start-date fields.
                SelectDateFilterActivity.startActivityForResult(WpDateFilterActivity.this, planned_start_date_begin, planned_start_date_end, getString(R.string.planned_start_date), "pl_start_date", 10);
            }
        });

        tap_planned_end_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectDateFilterActivity.startActivityForResult(WpDateFilterActivity.this, planned_end_date_begin, planned_end_date_end, getString(R.string.planned_end_date), "pl_end_date", 10);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the close button is handled. It goes through onBackPressed, so closing this way
        // also returns the current filter.
        switch (v.getId()) {
            case R.id.btn_toolbar_close:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, because a result set
        // after finishing would not reach the caller. RESULT_OK is returned even when nothing
        // changed.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("start_day_begin", planned_start_date_begin);
        returnIntent.putExtra("start_day_end", planned_start_date_end);
        returnIntent.putExtra("end_day_begin", planned_end_date_begin);
        returnIntent.putExtra("end_day_end", planned_end_date_end);
        setResult(Activity.RESULT_OK, returnIntent);


        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or a result with any other request code, leaves the fields and
        // labels unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 10) {
            if (data != null) {
                // The returned begin_date and end_date replace the matching pair. The label is
                // then rebuilt by the same rule as in onCreate, so an empty bound resets it to the
                // select prompt.
                if (data.getStringExtra("date_type").equalsIgnoreCase("pl_start_date")) {
                    planned_start_date_begin = data.getStringExtra("begin_date");
                    planned_start_date_end = data.getStringExtra("end_date");

                    if (!planned_start_date_begin.equalsIgnoreCase("") && !planned_start_date_end.equalsIgnoreCase("")) {
                        tap_planned_start_date.setText(UtilityFunctions.convertDateAsAppStandard(planned_start_date_begin + "T00:00:00.000Z") + " to " + UtilityFunctions.convertDateAsAppStandard( planned_start_date_end + "T00:00:00.000Z"));
                    } else tap_planned_start_date.setText(getString(R.string.tap_select));
                }

                if (data.getStringExtra("date_type").equalsIgnoreCase("pl_end_date")) {
                    planned_end_date_begin = data.getStringExtra("begin_date");
                    planned_end_date_end = data.getStringExtra("end_date");

                    if (!planned_end_date_begin.equalsIgnoreCase("") && !planned_end_date_end.equalsIgnoreCase("")) {
                        tap_planned_end_date.setText(UtilityFunctions.convertDateAsAppStandard( planned_end_date_begin + "T00:00:00.000Z") + " to " + UtilityFunctions.convertDateAsAppStandard( planned_end_date_end + "T00:00:00.000Z"));
                    } else tap_planned_end_date.setText(getString(R.string.tap_select));
                }
            }
        }
    }


}
