package com.norrolio.testamcatlib.tutorial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.legacy.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;

/**
 * The first-time tutorial shown over a question screen, in the activity's tutorial container. Each
 * step darkens the screen except the view it explains, shows a short text and the Skip and
 * Next (or OK on the last step) buttons. Ending or skipping it tells the activity, which records
 * the tutorial as shown.
 * The bundle carries the question (EXTRA_QUESTION_OBJECT), the screen (EXTRA_SCREEN_TYPE) and the
 * on-screen rectangles of the views to explain (EXTRA_VIEW_RECT_n).
 */
abstract class TutorialOverlay {

    protected final QuestionFlowActivity activity;

    TutorialOverlay(QuestionFlowActivity activity) {
        this.activity = activity;
    }

    public void initTutorial(Bundle bundle) {
        // Only the first screen of a tutorial counts as its appearance.
        if (bundle.getInt("EXTRA_SCREEN_TYPE") == 0) {
            activity.initTutorial(getQuestionType(bundle), bundle);
        }
        showScreen(bundle);
    }

    /**
     * Shows the steps of the screen named in the bundle.
     */
    protected abstract void showScreen(Bundle bundle);

    /**
     * Shows one step. The last step ends the tutorial; otherwise Next runs onNext.
     */
    protected void showStep(final Bundle bundle, Rect highlight, String message, final boolean last, final Runnable onNext) {
        RelativeLayout container = activity.getTutorialViewContainer();
        container.removeAllViews();

        int[] origin = new int[2];
        container.getLocationOnScreen(origin);
        Rect hole = null;
        if (highlight != null) {
            int padding = CommonUtils.getDimensionsInPx(4);
            hole = new Rect(highlight);
            hole.offset(-origin[0], -origin[1]);
            hole.inset(-padding, -padding);
        }
        container.addView(new HighlightView(activity, hole),
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        int margin = activity.getResources().getDimensionPixelSize(R.dimen.shl_app_margin_from_parent);
        box.setPadding(margin, margin, margin, margin);

        CustomTextView text = new CustomTextView(activity);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        box.addView(text);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.END);
        buttons.addView(createButton(CommonUtils.findString("skip_video_testing_btn_txt", R.string.skip_video_testing_btn_txt),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish(bundle, true);
                    }
                }));
        buttons.addView(createButton(last ? CommonUtils.findString("btnTextOK", R.string.btnTextOK)
                        : CommonUtils.findString("action_next", R.string.action_next),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (last) {
                            finish(bundle, false);
                        } else {
                            onNext.run();
                        }
                    }
                }));
        box.addView(buttons);

        // The text goes below the highlighted view when that is in the upper half of the screen,
        // above it otherwise.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (hole == null) {
            params.addRule(RelativeLayout.CENTER_VERTICAL);
        } else if (hole.centerY() < container.getHeight() / 2) {
            params.topMargin = hole.bottom;
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.bottomMargin = Math.max(0, container.getHeight() - hole.top);
        }
        container.addView(box, params);
        container.setVisibility(View.VISIBLE);
        container.bringToFront();
    }

    private CustomTextView createButton(String label, View.OnClickListener listener) {
        CustomTextView button = new CustomTextView(activity);
        button.setText(label);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTypeface(CustomTextView.getTypeface(activity, activity.getString(R.string.OpenSansBold)));
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.padding_12);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * Removes the overlay and lets the activity record the tutorial of this question type as
     * shown.
     */
    protected void finish(Bundle bundle, boolean skipped) {
        RelativeLayout container = activity.getTutorialViewContainer();
        container.removeAllViews();
        container.setVisibility(View.GONE);
        bundle.putInt("EXTRA_QUESTION_TYPE", getQuestionType(bundle));
        bundle.putBoolean("EXTRA_IS_TUTORIAL_SKIPPED", skipped);
        activity.finishTutorial(bundle);
    }

    /**
     * Switches the question's pager to the given page and returns that page's fragment, or null
     * without a pager.
     */
    protected Object showPage(int position) {
        ViewPager pager = activity.getViewPager();
        if (pager == null || !(pager.getAdapter() instanceof FragmentStatePagerAdapter)) {
            return null;
        }
        pager.setCurrentItem(position, false);
        return ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, position);
    }

    /**
     * Runs after the views of a page just switched to are laid out.
     */
    protected void afterLayout(Runnable runnable) {
        activity.getTutorialViewContainer().postDelayed(runnable,
                activity.getResources().getInteger(R.integer.view_inflation_delay));
    }

    private static int getQuestionType(Bundle bundle) {
        Question question = bundle.getParcelable("EXTRA_QUESTION_OBJECT");
        return question != null ? question.getQuestionType() : 0;
    }

    /**
     * Darkens the whole overlay except the highlighted rectangle, which gets a white frame.
     */
    private static class HighlightView extends View {

        private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final RectF hole;
        private final float radius = CommonUtils.getDimensionsInPx(8);

        HighlightView(Context context, Rect hole) {
            super(context);
            this.hole = hole == null ? null : new RectF(hole);
            dimPaint.setColor(Color.argb(0xB3, 0, 0, 0));
            framePaint.setColor(Color.WHITE);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(CommonUtils.getDimensionsInPx(2));
            path.setFillType(Path.FillType.EVEN_ODD);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            path.reset();
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (hole != null) {
                path.addRoundRect(hole, radius, radius, Path.Direction.CW);
            }
            canvas.drawPath(path, dimPaint);
            if (hole != null) {
                canvas.drawRoundRect(hole, radius, radius, framePaint);
            }
        }
    }
}
