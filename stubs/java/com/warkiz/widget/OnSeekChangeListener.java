// Stand-in for the third-party seek bar widget's listener com.warkiz.widget.OnSeekChangeListener, written from the
// app's callers only: the three methods the app overrides, called by the stand-in IndicatorSeekBar.
package com.warkiz.widget;

public interface OnSeekChangeListener
{
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
