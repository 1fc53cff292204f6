package com.mivivan.smartbuild.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView one marks up with a finger. setNewImage copies the source picture into the given
 * mutable bitmap and shows that bitmap; while the view is enabled, finger strokes are drawn into
 * it, so the caller's bitmap holds the picture with the markup.
 */
public class DrawableImageView extends AppCompatImageView {

    private static final float STROKE_WIDTH_DP = 4f;

    private Canvas canvas;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix inverse = new Matrix();
    private float downX, downY;

    public DrawableImageView(Context context) {
        super(context);
        initPaint();
    }

    public DrawableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public DrawableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * alteredBitmap must be mutable and at least as large as bmp. Either may be null when the
     * caller's decode failed; the view then shows nothing and draws nothing.
     */
    public void setNewImage(Bitmap alteredBitmap, Bitmap bmp) {
        if (alteredBitmap == null || bmp == null) {
            canvas = null;
            setImageBitmap(alteredBitmap);
            return;
        }
        canvas = new Canvas(alteredBitmap);
        canvas.drawBitmap(bmp, 0, 0, null);
        setImageBitmap(alteredBitmap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || canvas == null) {
            return false;
        }
        // Touch points are in view coordinates; the image matrix maps the bitmap into the view,
        // so its inverse gives the bitmap pixel under the finger.
        getImageMatrix().invert(inverse);
        float[] point = new float[]{event.getX(), event.getY()};
        inverse.mapPoints(point);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = point[0];
                downY = point[1];
                // A stroke of the same width on screen whatever the picture's scale.
                float density = getResources().getDisplayMetrics().density;
                paint.setStrokeWidth(inverse.mapRadius(STROKE_WIDTH_DP * density));
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                canvas.drawLine(downX, downY, point[0], point[1], paint);
                downX = point[0];
                downY = point[1];
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }
}
