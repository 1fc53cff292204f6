/*
 * Lets the user choose a sort field ("new_modified", "planned_date" or "id") and a sort order
 * ("ascending" or "descending") and hands both back to the caller. Start values come from the
 * "sort_by" and "sort_order" intent extras, replaced by saved state after recreation;
 * setupRadioButton then checks the matching buttons. Each radio click only updates the matching
 * field and rechecks the reset button, which is disabled exactly when the pair is the default
 * new_modified/ascending. Leaving by back or the toolbar close button returns RESULT_OK with both
 * values.
 */
package com.mivivan.smartbuild.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivivan.smartbuild.R;

public class WPSortActivity extends AppCompatActivity implements View.OnClickListener
{
    ImageButton  mBackButton;
    TextView mBtnReset;
    RadioButton mNewModifiedRadioButton, mPlannedDateButton, mIDRadioButton, mAscendingRadioButton, mDescendingRadioButton;
    /**
     * Neither field has a default; setupRadioButton and handleResetButton call equalsIgnoreCase on
     * both, so they must be set by the extras or saved state before those run.
     */
    String mSortBy;
    String mSortOrder;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wp_sort);

        getIntentData();

        // Saved values win over the intent extras; the fallback argument keeps the intent value if
        // a key is absent.
        if (savedInstanceState != null)
        {
            mSortBy = savedInstanceState.getString("sort_by", mSortBy);
            mSortOrder = savedInstanceState.getString("sort_order", mSortOrder);
        }

        // Views must be looked up first, since the listener and radio setup steps below use these
        // fields.
        initViews();

        setOnClickListener();

        setupRadioButton();

        handleResetButton();

    }


    public void getIntentData()
    {
        if (getIntent().hasExtra("sort_by"))
        {
            mSortBy =  getIntent().getStringExtra("sort_by");
        }

        if (getIntent().hasExtra("sort_order"))
        {
            mSortOrder =  getIntent().getStringExtra("sort_order");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("sort_by", mSortBy);
        outState.putString("sort_order", mSortOrder);
    }


    public void handleResetButton()
    {
        // Compared ignoring case, so "ASCENDING" counts as the default too; any other pair enables
        // reset.
        if(mSortBy.equalsIgnoreCase("new_modified") && mSortOrder.equalsIgnoreCase("ascending"))
        {
            mBtnReset.setTextColor(getResources().getColor(R.color.reset_disabled));
            mBtnReset.setEnabled(false);
        }
        else
            {
            mBtnReset.setTextColor(getResources().getColor(R.color.reset_enabled));
            mBtnReset.setEnabled(true);
        }
    }

    private void setupRadioButton()
    {
        // Any sort_by other than the first two names checks the ID button, and any order other
        // than "ascending" checks Descending.
        if(mSortBy.equalsIgnoreCase("new_modified"))
        {
            mNewModifiedRadioButton.setChecked(true);
        }

        else if(mSortBy.equalsIgnoreCase("planned_date"))
        {
            mPlannedDateButton.setChecked(true);
        }
        else
            {
            mIDRadioButton.setChecked(true);
        }

        if(mSortOrder.equalsIgnoreCase("ascending"))
        {
            mAscendingRadioButton.setChecked(true);
        }
        else
            {
            mDescendingRadioButton.setChecked(true);
        }
    }

    public void initViews()
    {
        mBackButton = findViewById(R.id.btn_toolbar_close);

        mBtnReset = findViewById(R.id.btn_reset);

        mNewModifiedRadioButton = findViewById(R.id.radio_new_modified);
        mPlannedDateButton = findViewById(R.id.radio_planned_date);
        mIDRadioButton = findViewById(R.id.radio_id);

        mAscendingRadioButton = findViewById(R.id.radio_ascending);
        mDescendingRadioButton = findViewById(R.id.radio_descending);
    }

    public void setOnClickListener()
    {
        mBackButton.setOnClickListener(this);
        mBtnReset.setOnClickListener(this);

        mNewModifiedRadioButton.setOnClickListener(this);
        mPlannedDateButton.setOnClickListener(this);
        mIDRadioButton.setOnClickListener(this);

        mAscendingRadioButton.setOnClickListener(this);
        mDescendingRadioButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_reset:
                actionBtnReset();

                break;
            case R.id.btn_toolbar_close:
                onBackPressed();

                break;

            case R.id.radio_ascending:
                actionSelectionAscending();

                break;

            case R.id.radio_descending:
                actionSelectionDescending();

                break;

            case R.id.radio_id:

                actionSelectionId();

                break;

            case R.id.radio_new_modified:
                actionSelectionNewModified();

                break;

            case R.id.radio_planned_date:
                actionSelectionPlannedDate();

                break;
        }
    }


    public void actionSelectionDescending()
    {
        mSortOrder = "descending";
        handleResetButton();
    }

    public void actionSelectionAscending()
    {
        mSortOrder = "ascending";
        handleResetButton();
    }

    public void actionSelectionId()
    {
        mSortBy = "id";
        handleResetButton();
    }

    public void actionSelectionPlannedDate()
    {
        mSortBy = "planned_date";
        handleResetButton();
    }

    public void actionSelectionNewModified()
    {
        mSortBy = "new_modified";
        handleResetButton();
    }

    /**
     * Checks the default buttons directly because setting the fields alone does not change what is
     * shown; handleResetButton then disables reset.
     */
    public void actionBtnReset()
    {
        mSortBy = "new_modified";
        mSortOrder = "ascending";

        mNewModifiedRadioButton.setChecked(true);
        mAscendingRadioButton.setChecked(true);

        handleResetButton();
    }


    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent();
        intent.putExtra("sort_order", mSortOrder);
        intent.putExtra("sort_by", mSortBy);

        setResult(Activity.RESULT_OK, intent);

        super.onBackPressed();

    }
}
