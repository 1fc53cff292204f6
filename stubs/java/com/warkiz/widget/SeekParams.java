// Stand-in for the third-party seek bar widget's com.warkiz.widget.SeekParams, written from the app's callers only:
// the one field the app reads, progress, the seek bar's new progress, filled in by the stand-in IndicatorSeekBar.
package com.warkiz.widget;

public class SeekParams
{
    public int progress;

    SeekParams()
    {
    }
}
