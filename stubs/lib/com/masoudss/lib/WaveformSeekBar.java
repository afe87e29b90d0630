// Stand-in for com.masoudss.lib.WaveformSeekBar (waveform seek bar view, not available here):
// draws one bar per sample, scaled to the largest sample, the part up to the progress in the
// progress colour and the rest in the background colour. Display only; it takes no touches.
package com.masoudss.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class WaveformSeekBar extends View {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] sample = new int[0];
    private float maxProgress = 100f;
    private float progress;

    public WaveformSeekBar(Context context) {
        this(context, null);
    }

    public WaveformSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveformSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backgroundPaint.setColor(Color.LTGRAY);
        progressPaint.setColor(Color.DKGRAY);
    }

    public void setSample(int[] sample) {
        this.sample = sample != null ? sample : new int[0];
        invalidate();
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (sample.length == 0 || width <= 0 || height <= 0) {
            return;
        }
        int max = 1;
        for (int value : sample) {
            max = Math.max(max, Math.abs(value));
        }
        float slot = (float) width / sample.length;
        float barWidth = Math.max(1f, slot * 0.6f);
        float playedX = maxProgress > 0 ? width * Math.min(1f, progress / maxProgress) : 0;
        float centerY = getPaddingTop() + height / 2f;
        for (int i = 0; i < sample.length; i++) {
            float barHeight = Math.max(1f, height * Math.abs(sample[i]) / (float) max);
            float left = getPaddingLeft() + i * slot;
            Paint paint = i * slot < playedX ? progressPaint : backgroundPaint;
            canvas.drawRect(left, centerY - barHeight / 2, left + barWidth, centerY + barHeight / 2, paint);
        }
    }
}
