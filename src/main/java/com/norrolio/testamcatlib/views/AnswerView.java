package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base of every answer option. An option is checked or not; a tap toggles it, and inside an
 * {@link AnswerGroup} or {@link AnswerGroupGridView} the option checked before is unchecked first.
 * Subclasses build their views in intiViews (called from the constructor, so their fields must
 * not have initialisers) and show the two states in handleCheck and handleUnCheck.
 */
public abstract class AnswerView extends FrameLayout {

    private boolean checked;

    public interface AnswerSelectListener {
        /**
         * @param answer     the server value of the chosen option
         * @param answerText what the option shows (its text, or its image path)
         */
        void onAnswerSelected(String answer, String answerText);

        void onNoneSelected();
    }

    public AnswerView(Context context) {
        this(context, null);
    }

    public AnswerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnswerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        intiViews(context, attrs, defStyleAttr);
    }

    protected abstract void intiViews(Context context, AttributeSet attrs, int defStyleAttr);

    /**
     * Called after the option became checked.
     */
    public abstract void handleCheck();

    /**
     * Called after the option became unchecked.
     */
    public abstract void handleUnCheck();

    /**
     * A tap toggles the option. It does not call the click listener: subclasses forward their
     * own clicks here.
     */
    @Override
    public boolean performClick() {
        if (getParent() instanceof AnswerGroup || getParent() instanceof AnswerGroupGridView) {
            AnswerGroup.toggle((ViewGroup) getParent(), this);
        } else {
            setChecked(!checked);
        }
        return true;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            handleCheck();
        } else {
            handleUnCheck();
        }
    }

    /**
     * Marks the option checked without telling anyone, for a choice restored from an earlier
     * answer.
     */
    protected void restoreChecked() {
        checked = true;
    }

    boolean isChecked() {
        return checked;
    }

    /**
     * The position of the checked option in this option's group, or -1 when no option of the
     * group is checked. An option outside a group answers 0 when it is checked itself.
     */
    public int getCheckedResult() {
        if (!(getParent() instanceof ViewGroup)) {
            return checked ? 0 : -1;
        }
        ViewGroup group = (ViewGroup) getParent();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof AnswerView && ((AnswerView) group.getChildAt(i)).checked) {
                return i;
            }
        }
        return -1;
    }
}
