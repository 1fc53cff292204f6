/*
 * Draws a text string centred over an ordinary ProgressBar. Every constructor sets up one shared
 * anti-aliased paint, setText stores the string and asks for a redraw, and onDraw paints the bar
 * first, then the text on top.
 */
package com.mivivan.smartbuild.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * A ProgressBar that draws a text (e.g. "40%") centred over the bar.
 */
public class TextProgressBar extends ProgressBar {

    private String text = "";
    /**
     * Created once and reused on every draw. Only its colour and size are set.
     */
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();

    public TextProgressBar(Context context) {
        super(context);
        initPaint();
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        textPaint.setColor(Color.BLACK);
        // 12 sp is converted to pixels with the display metrics, so the text follows the user's
        // font scale.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public synchronized void setText(String text) {
        // A null text becomes empty, so onDraw's length and bounds calls always get a string.
        this.text = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // The text bounds are measured from the drawing origin, so their centre is subtracted. For
        // example, a width of 200 with a bounds centre of 20 gives x = 80.
        float x = getWidth() / 2f - textBounds.centerX();
        // The bounds' top is negative above the baseline, so centerY is usually negative. For
        // example, a height of 40 with bounds from -12 to 0 gives y = 20 + 6 = 26, the baseline.
        float y = getHeight() / 2f - textBounds.centerY();
        canvas.drawText(text, x, y, textPaint);
    }
}
