package com.norrolio.testamcatlib.views.dotProgressBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;

/**
 * Three dots in a row that grow and shrink one after the other, shown while the app waits
 * (for example while the candidate thinks before recording).
 */
public class DilatingDotsProgressBar extends View {

    private static final int DOT_COUNT = 3;
    /**
     * One dot's grow and shrink, in milliseconds; the next dot starts a third of it later.
     */
    private static final long DOT_CYCLE = 900;
    private static final float GROWTH = 1.5f;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius;
    private boolean animating;
    private long startTime;

    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(VISIBLE);
            animating = true;
            startTime = SystemClock.uptimeMillis();
            invalidate();
        }
    };

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            animating = false;
            setVisibility(GONE);
        }
    };

    public DilatingDotsProgressBar(Context context) {
        this(context, null);
    }

    public DilatingDotsProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DilatingDotsProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dotRadius = 4 * getResources().getDisplayMetrics().density;
        dotPaint.setColor(CommonUtils.getColor(getResources(), R.color.shl_blue));
    }

    /**
     * Shows the dots after the given delay in milliseconds, cancelling a pending hide.
     */
    public void show(int delay) {
        removeCallbacks(hideRunnable);
        removeCallbacks(showRunnable);
        postDelayed(showRunnable, delay);
    }

    /**
     * Hides the dots after the given delay in milliseconds, cancelling a pending show.
     */
    public void hide(int delay) {
        removeCallbacks(showRunnable);
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, delay);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float maxRadius = dotRadius * GROWTH;
        int width = (int) (DOT_COUNT * 2 * maxRadius + (DOT_COUNT - 1) * 2 * dotRadius);
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) (2 * maxRadius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float maxRadius = dotRadius * GROWTH;
        float spacing = 2 * maxRadius + 2 * dotRadius;
        float startX = (getWidth() - (DOT_COUNT - 1) * spacing) / 2f;
        long elapsed = SystemClock.uptimeMillis() - startTime;
        for (int i = 0; i < DOT_COUNT; i++) {
            float radius = dotRadius;
            if (animating) {
                long phase = (elapsed - i * DOT_CYCLE / DOT_COUNT) % (DOT_CYCLE * 2);
                if (phase >= 0 && phase < DOT_CYCLE) {
                    // grows during the first half of its cycle and shrinks during the second
                    float t = phase < DOT_CYCLE / 2 ? phase / (DOT_CYCLE / 2f) : (DOT_CYCLE - phase) / (DOT_CYCLE / 2f);
                    radius = dotRadius * (1 + (GROWTH - 1) * t);
                }
            }
            canvas.drawCircle(startX + i * spacing, getHeight() / 2f, radius, dotPaint);
        }
        if (animating) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(showRunnable);
        removeCallbacks(hideRunnable);
        animating = false;
        super.onDetachedFromWindow();
    }
}
