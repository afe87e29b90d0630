package com.norrolio.testamcatlib.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.adapter.SJTPriorityAdapter;
import com.norrolio.testamcatlib.model.SJTPriorityStatements;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The rules the question screens rest on: which option an answer group gives back, best and
 * worst kept apart, drag to rank, and the slider acting only at its end.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private Context context;

    @Before
    public void setUp() {
        context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.TestAppThemeRed);
    }

    @Test
    public void answerGroupGivesBackTheOptionTappedLast() {
        AnswerGroup group = new AnswerGroup(context, LinearLayout.VERTICAL);
        final ArrayList<String> heard = new ArrayList<>();
        AnswerView.AnswerSelectListener listener = new AnswerView.AnswerSelectListener() {
            @Override
            public void onAnswerSelected(String answer, String answerText) {
                heard.add(answer + ":" + answerText);
            }

            @Override
            public void onNoneSelected() {
                heard.add("none");
            }
        };
        AnswerTextView[] options = new AnswerTextView[3];
        for (int i = 0; i < options.length; i++) {
            options[i] = new AnswerTextView(context);
            options[i].setTxtAnswer("option " + (i + 1));
            options[i].setTxtAnswerNumber(String.valueOf(i + 1));
            options[i].setAnswerSelectListeners(listener);
            group.addView(options[i]);
        }

        // nothing is chosen before a tap
        assertEquals(-1, options[0].getCheckedResult());
        assertTrue(heard.isEmpty());

        options[1].performClick();
        options[0].performClick();
        // the earlier choice is cleared before the new one is reported, so the last word wins
        assertEquals(Arrays.asList("2:option 2", "none", "1:option 1"), heard);
        assertTrue(options[0].isChecked());
        assertFalse(options[1].isChecked());
        assertEquals(0, options[2].getCheckedResult());

        // tapping the chosen option again clears the choice
        options[0].performClick();
        assertEquals("none", heard.get(heard.size() - 1));
        assertEquals(-1, options[2].getCheckedResult());
    }

    @Test
    public void answerGroupSJTKeepsBestAndWorstApart() {
        AnswerGroupSJT group = new AnswerGroupSJT(context, LinearLayout.VERTICAL);
        final String[] last = new String[2];
        AnswerViewSJT[] statements = new AnswerViewSJT[3];
        for (int i = 0; i < statements.length; i++) {
            statements[i] = new AnswerViewSJT(context);
            statements[i].setTxtAnswer("statement " + (i + 1));
            statements[i].setTxtAnswerNumber(String.valueOf(i + 1));
            statements[i].setAnswerSelectListeners(new AnswerGroupSJT.BestWorstAnswerListener() {
                @Override
                public void onBestWorstSelected(String bestAnswer, String worstAnswer) {
                    last[0] = bestAnswer;
                    last[1] = worstAnswer;
                }
            });
            group.addView(statements[i]);
        }

        statements[0].findViewById(R.id.btn_sjt_best).performClick();
        assertEquals("1", last[0]);
        assertNull(last[1]);

        // the same statement cannot be both: marking it worst takes its best mark away
        statements[0].findViewById(R.id.btn_sjt_worst).performClick();
        assertNull(last[0]);
        assertEquals("1", last[1]);

        // only one statement is best at a time
        statements[1].findViewById(R.id.btn_sjt_best).performClick();
        statements[2].findViewById(R.id.btn_sjt_best).performClick();
        assertEquals("3", last[0]);
        assertEquals("1", last[1]);
        assertFalse(statements[1].isChecked());
    }

    @Test
    public void sjtPriorityDragMovesTheStatement() {
        SJTPriorityAdapter.track_order = new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5, 6));
        SJTPriorityAdapter.track_expanded.clear();
        SJTPriorityAdapter adapter = new SJTPriorityAdapter(context, statements());
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 5000);

        adapter.onItemMove(recyclerView.findViewHolderForAdapterPosition(0), recyclerView.findViewHolderForAdapterPosition(2));

        assertEquals(Arrays.asList(2, 3, 1, 4, 5, 6), SJTPriorityAdapter.track_order);
        // the order is kept for the next adapter of the same question
        ArrayList<SJTPriorityStatements> again = statements();
        new SJTPriorityAdapter(context, again);
        assertEquals("S2", again.get(0).getHeading());
        assertEquals("S1", again.get(2).getHeading());
    }

    private static ArrayList<SJTPriorityStatements> statements() {
        ArrayList<SJTPriorityStatements> list = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            list.add(new SJTPriorityStatements("S" + i, "content " + i));
        }
        return list;
    }

    @Test
    public void slideToActViewCompletesOnlyPastTheEnd() {
        SlideToActView slider = new SlideToActView(context);
        FrameLayout parent = new FrameLayout(context);
        parent.addView(slider);
        slider.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(90, View.MeasureSpec.EXACTLY));
        slider.layout(0, 0, 900, 90);
        final int[] completed = {0};
        slider.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
            @Override
            public void onSlideComplete(SlideToActView view) {
                completed[0]++;
            }
        });

        drag(slider, 45, 600);
        assertEquals(0, completed[0]);

        drag(slider, 45, 2000);
        assertEquals(1, completed[0]);

        // a locked slider does not act
        slider.resetSlider();
        slider.setLocked(true);
        drag(slider, 45, 2000);
        assertEquals(1, completed[0]);
    }

    private static void drag(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 45, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, 45, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 45, 0));
    }
}
