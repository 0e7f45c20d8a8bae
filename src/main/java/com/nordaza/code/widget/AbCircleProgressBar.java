/*
 * A view that draws a ring arc whose sweep is progress out of max, starting at twelve o'clock and
 * running clockwise. Each setter stores its value and calls invalidate. onDraw then recomputes
 * stroke width, ring bounds and paint colour from the current size on every pass.
 */
package com.nordaza.code.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条: 在控件内画 progress/max 的圆弧
 */
public class AbCircleProgressBar extends View {
    private int max = 100;
    private int progress = 0;
    /**
     * Null keeps the constructor's blue; one colour sets the paint colour, two or more a sweep
     * gradient.
     */
    private int[] arcColors = null;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public AbCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#1AA1E6"));
    }

    /** One colour, or a gradient around the ring. */
    public void setArcColors(int[] colors) {
        arcColors = colors;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn for zero progress or a non-positive max, which also keeps the division
        // below away from zero.
        if (max <= 0 || progress <= 0) {
            return;
        }
        // The stroke is a twelfth of the width, at least 2 px: a 120 px wide view gets a 10 px
        // ring.
        float stroke = Math.max(2, getWidth() / 12f);
        paint.setStrokeWidth(stroke);
        // Strokes are centred on the path, so insetting by half the stroke keeps the whole ring
        // inside the view.
        oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        if (arcColors != null && arcColors.length == 1) {
            paint.setColor(arcColors[0]);
        } else if (arcColors != null && arcColors.length > 1) {
            // SweepGradient spreads the colours evenly around the view's centre.
            paint.setShader(new SweepGradient(getWidth() / 2f, getHeight() / 2f, arcColors, null));
        }
        // Progress above max is clamped; progress 30 of 100 sweeps 360 * 30 / 100 = 108 degrees
        // from the top.
        canvas.drawArc(oval, -90, 360f * Math.min(progress, max) / max, false, paint);
    }
}
