/*
 * Shows the first instruction slide by inflating its layout and filling the top and bottom texts
 * with strings looked up by key and resource id. The fragment holds no state and sets no
 * arguments.
 */
package com.norrolio.testamcatlib.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;

public  class InstructionSlideFirstFragment extends Fragment {


    public InstructionSlideFirstFragment() {
    }


    public static InstructionSlideFirstFragment newInstance(String instructions) {

        return new InstructionSlideFirstFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_instruction_slide_first, container, false);
        CustomTextView tvFirstSlideTop = (CustomTextView) view.findViewById(R.id.tvFirstSlideTop);
        CustomTextView tvFirstSlideBottom = (CustomTextView) view.findViewById(R.id.tvFirstSlideBottom);

        tvFirstSlideTop.setText(CommonUtils.findString("text_first_slide_top", R.string.text_first_slide_top));
        tvFirstSlideBottom.setText(CommonUtils.findString("text_first_slide_bottom", R.string.text_first_slide_bottom));
        return view;
    }
}
