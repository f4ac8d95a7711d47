/*
 * Draws a full track circle and, over it, a round-capped arc in the app's primary colour whose
 * sweep is the percentage of 360 degrees. The constructor sets up both paints once.
 * setProgressPercentage clamps the value and invalidates the view, and onDraw then works out the
 * ring's square bounds from the current size and padding on every draw.
 */
package com.zenneto.views.holocircularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zenneto.ford.R;

/**
 * A ring that fills clockwise from the top as the progress goes from 0 to 100 percent.
 */
public class HoloCircularProgressBar extends View {

    private static final float STROKE_WIDTH_DP = 6;

    /**
     * Both paints have the same stroke width, so onDraw uses half of the track's width as the
     * inset for both.
     */
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private int progressPercentage = 0;

    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, STROKE_WIDTH_DP, getResources().getDisplayMetrics());

        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(getResources().getColor(R.color.material_grey_100));

        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(getResources().getColor(R.color.App_Primary_Color));
    }

    /**
     * Values outside 0..100 are clamped.
     */
    public void setProgressPercentage(int percentage) {
        // For example, 150 becomes 100 and -5 becomes 0.
        progressPercentage = Math.max(0, Math.min(100, percentage));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float halfStroke = trackPaint.getStrokeWidth() / 2;
        // The diameter is the smaller inner side less one stroke width, so the centred stroke
        // stays inside the padding. A 100 by 80 px view with no padding and an 18 px stroke gives
        // 80 - 18 = 62.
        float diameter = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) - 2 * halfStroke;
        // Returns when padding and stroke leave no room, as when the size is still 0 before the
        // first layout.
        if (diameter <= 0)
            return;
        // Centres the square in the larger side. With the numbers above, left is (100 - 62) / 2 =
        // 19 and top is (80 - 62) / 2 = 9.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - diameter) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - diameter) / 2;
        ringBounds.set(left, top, left + diameter, top + diameter);

        canvas.drawArc(ringBounds, 0, 360, false, trackPaint);
        // Angle 0 is at three o'clock, so -90 starts the arc at twelve o'clock, and a positive
        // sweep runs clockwise. For example, 25% sweeps 90 degrees, round to three o'clock.
        if (progressPercentage > 0)
            canvas.drawArc(ringBounds, -90, 360f * progressPercentage / 100, false, progressPaint);
    }
}
