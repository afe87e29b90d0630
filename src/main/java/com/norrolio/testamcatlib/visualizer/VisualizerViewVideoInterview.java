/*
 * Draws a scrolling bar graph: addAmplitude appends a value, drops the oldest once the bars fill
 * the width and requests a redraw, and onDraw draws each value as a vertical line through the
 * middle. Values added before the first size change are ignored.
 */
package com.norrolio.testamcatlib.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class VisualizerViewVideoInterview extends View {
    private Paint linePaint;
    private int width, height;

    public void setWaveProgressColor(Context context, int color) {
        linePaint.setColor(ContextCompat.getColor(context, color));
    }

    /**
     * Horizontal step between bars; the stroke width is set separately in the constructor.
     */
    private int lineWidth = CommonUtils.getDimensionsInPx(4.0F);
    private List<Float> amplitudes;

    public VisualizerViewVideoInterview(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint = new Paint();
        linePaint.setColor(ContextCompat.getColor(context, R.color.shl_blue));
        linePaint.setStrokeWidth(CommonUtils.getDimensionsInPx(2.0F));
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // A new list is made on every resize, so stored amplitudes are discarded.
        amplitudes = new ArrayList<>(width / lineWidth);
    }

    public void clear() {
        if (amplitudes != null)
            amplitudes.clear();
    }

    public void addAmplitude(float amplitude) {
        if (amplitudes == null)
            return;
        amplitudes.add(amplitude);
        // With width 400 and lineWidth 10, the 40th value gives 400 >= 400, so the oldest is
        // removed and 39 bars remain.
        if (amplitudes.size() * lineWidth >= width)
            amplitudes.remove(0);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int centerY = height / 2;
        float offset = 0;
        for (float i : amplitudes) {
            float lineHeight = i * 2;

            // The doubled value is capped at height minus 30: for height 100, an amplitude of 50
            // gives 100, which is clamped to 70.
            if (lineHeight > (height - 10*3))
                lineHeight = height - 10*3;
            else if (lineHeight < 0)
                lineHeight = 2;

            // Offset grows before drawing, so the first bar sits at x = lineWidth.
            offset += lineWidth;
            canvas.drawLine(offset, centerY + lineHeight / 2,
                    offset, centerY - lineHeight / 2, linePaint);
        }
    }

}
