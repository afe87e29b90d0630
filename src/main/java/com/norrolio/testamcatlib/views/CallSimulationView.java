package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.norrolio.testamcatlib.R;

/**
 * One row of a call or chat summary: the item's name above a spinner of its options.
 */
public class CallSimulationView extends FrameLayout {

    private final CustomTextView customTextView;
    private final Spinner spinner;

    public CallSimulationView(Context context) {
        super(context);
        inflate(context, R.layout.view_call_simulation, this);
        customTextView = findViewById(R.id.txt_call_simulation_item);
        spinner = findViewById(R.id.spinner_call_simulation_item);
    }

    public CustomTextView getCustomTextView() {
        return customTextView;
    }

    public Spinner getSpinner() {
        return spinner;
    }
}
