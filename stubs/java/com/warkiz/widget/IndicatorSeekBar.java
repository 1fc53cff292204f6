// Stand-in for the third-party seek bar widget com.warkiz.widget.IndicatorSeekBar, written from the app's callers
// only. A plain android.widget.SeekBar (0-100 by default) with the three layout constructors, setProgress(float)
// (rounded to the nearest int) and setOnSeekChangeListener: every progress change the SeekBar reports (by touch or
// by setProgress) goes to onSeeking with a SeekParams holding the new progress, and touch start and stop go to
// onStartTrackingTouch / onStopTrackingTouch. It draws no indicator bubble or tick marks and reads no custom
// layout attributes.
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar
{
    private OnSeekChangeListener mListener;

    public IndicatorSeekBar(Context context)
    {
        super(context);
        init();
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                if (mListener != null)
                {
                    SeekParams seekParams = new SeekParams();
                    seekParams.progress = progress;
                    mListener.onSeeking(seekParams);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                if (mListener != null)
                {
                    mListener.onStartTrackingTouch(IndicatorSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                if (mListener != null)
                {
                    mListener.onStopTrackingTouch(IndicatorSeekBar.this);
                }
            }
        });
    }

    public void setProgress(float progress)
    {
        setProgress(Math.round(progress));
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener)
    {
        mListener = listener;
    }
}
