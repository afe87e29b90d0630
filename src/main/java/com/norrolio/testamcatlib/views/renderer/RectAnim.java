package com.norrolio.testamcatlib.views.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;

import java.util.Random;

/**
 * A row of bars that move up and down while audio plays: link() when playback starts,
 * release() when it stops, which lowers the bars again.
 */
public class RectAnim extends View {

    private static final int BAR_COUNT = 24;
    private static final long FRAME_MILLIS = 90;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] levels = new float[BAR_COUNT];
    private final Random random = new Random();
    private boolean linked;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < BAR_COUNT; i++) {
                // each bar moves part of the way to a new random level, so the motion stays smooth
                levels[i] += (0.15f + 0.85f * random.nextFloat() - levels[i]) * 0.6f;
            }
            invalidate();
            if (linked) {
                postDelayed(this, FRAME_MILLIS);
            }
        }
    };

    public RectAnim(Context context) {
        this(context, null);
    }

    public RectAnim(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectAnim(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        barPaint.setColor(CommonUtils.getColor(getResources(), R.color.shl_blue));
    }

    public void link() {
        if (!linked) {
            linked = true;
            post(frame);
        }
    }

    public void release() {
        linked = false;
        removeCallbacks(frame);
        for (int i = 0; i < BAR_COUNT; i++) {
            levels[i] = 0;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float slot = (float) getWidth() / BAR_COUNT;
        float barWidth = slot * 0.6f;
        float centerY = getHeight() / 2f;
        float minHalf = barWidth / 2;
        for (int i = 0; i < BAR_COUNT; i++) {
            float half = Math.max(minHalf, levels[i] * getHeight() / 2f);
            float left = i * slot + (slot - barWidth) / 2;
            canvas.drawRect(left, centerY - half, left + barWidth, centerY + half, barPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        linked = false;
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }
}
