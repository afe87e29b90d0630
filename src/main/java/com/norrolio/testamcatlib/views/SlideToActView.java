package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;

/**
 * A bar with a round handle at its left end and a label: dragging the handle all the way to the
 * right end acts (for example starts or submits a recording). Letting go before the end puts the
 * handle back. While locked, the bar ignores touches.
 */
public class SlideToActView extends View {

    public interface OnSlideCompleteListener {
        void onSlideComplete(SlideToActView view);
    }

    public interface OnSlideResetListener {
        void onSlideReset(SlideToActView view);
    }

    public interface OnSlideUserFailedListener {
        /**
         * @param isOutside true when the touch missed the handle, false when the handle was let
         *                  go before the end
         */
        void onSlideFailed(SlideToActView view, boolean isOutside);
    }

    public interface OnSlidingListener {
        void onSlidingBegan(SlideToActView view);

        void onSlidingEnd(SlideToActView view);
    }

    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF outerRect = new RectF();
    private String text = "";
    private boolean locked;
    private boolean sliding;
    /**
     * How far the handle has been dragged from its start, in pixels.
     */
    private float position;
    private float lastX;

    private OnSlideCompleteListener onSlideCompleteListener;
    private OnSlideResetListener onSlideResetListener;
    private OnSlideUserFailedListener onSlideUserFailedListener;
    private OnSlidingListener onSlidingListener;

    public SlideToActView(Context context) {
        this(context, null);
    }

    public SlideToActView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideToActView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        outerPaint.setColor(CommonUtils.getColor(getResources(), R.color.new_theme_blue_color));
        innerPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        textPaint.setTypeface(CustomTextView.getTypeface(context, context.getString(R.string.OpenSansBold)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (280 * density), widthMeasureSpec),
                resolveSize((int) (72 * density), heightMeasureSpec));
    }

    private float margin() {
        return getHeight() / 9f;
    }

    private float handleSize() {
        return getHeight() - 2 * margin();
    }

    private float maxPosition() {
        return Math.max(0, getWidth() - handleSize() - 2 * margin());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getHeight() / 2f;
        outerRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(outerRect, radius, radius, outerPaint);

        // The label fades out as the handle moves over it.
        float progress = maxPosition() > 0 ? position / maxPosition() : 0;
        textPaint.setAlpha((int) (255 * (1 - progress)));
        float textY = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, getWidth() / 2f, textY, textPaint);

        float handleRadius = handleSize() / 2;
        canvas.drawCircle(margin() + position + handleRadius, getHeight() / 2f, handleRadius, innerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float handleLeft = margin() + position;
                if (event.getX() >= handleLeft && event.getX() <= handleLeft + handleSize()) {
                    sliding = true;
                    lastX = event.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (onSlidingListener != null) {
                        onSlidingListener.onSlidingBegan(this);
                    }
                } else if (onSlideUserFailedListener != null) {
                    onSlideUserFailedListener.onSlideFailed(this, true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (sliding) {
                    position = Math.max(0, Math.min(maxPosition(), position + event.getX() - lastX));
                    lastX = event.getX();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!sliding) {
                    return true;
                }
                sliding = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                if (onSlidingListener != null) {
                    onSlidingListener.onSlidingEnd(this);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP && maxPosition() > 0 && position >= maxPosition()) {
                    performClick();
                    if (onSlideCompleteListener != null) {
                        onSlideCompleteListener.onSlideComplete(this);
                    }
                } else {
                    position = 0;
                    invalidate();
                    if (onSlideUserFailedListener != null) {
                        onSlideUserFailedListener.onSlideFailed(this, false);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Puts the handle back at its start.
     */
    public void resetSlider() {
        position = 0;
        sliding = false;
        invalidate();
        if (onSlideResetListener != null) {
            onSlideResetListener.onSlideReset(this);
        }
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setOuterColor(int color) {
        outerPaint.setColor(color);
        invalidate();
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    public void setOnSlideCompleteListener(OnSlideCompleteListener listener) {
        this.onSlideCompleteListener = listener;
    }

    public void setOnSlideResetListener(OnSlideResetListener listener) {
        this.onSlideResetListener = listener;
    }

    public void setOnSlideUserFailedListener(OnSlideUserFailedListener listener) {
        this.onSlideUserFailedListener = listener;
    }

    public void setOnSlidingBeganListener(OnSlidingListener listener) {
        this.onSlidingListener = listener;
    }
}
