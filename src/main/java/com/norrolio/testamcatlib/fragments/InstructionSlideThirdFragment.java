package com.norrolio.testamcatlib.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;

/**
 * Static second slide of the video interview instructions: where and how to sit for the camera.
 */
public class InstructionSlideThirdFragment extends Fragment {

    public InstructionSlideThirdFragment() {
    }

    /**
     * Like the first slide, the text is fixed, so the instructions passed in are not used.
     */
    public static InstructionSlideThirdFragment newInstance(String instructions) {

        return new InstructionSlideThirdFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_instruction_slide_third, container, false);
        CustomTextView tvThirdSlide = (CustomTextView) view.findViewById(R.id.tvThirdSlide);
        tvThirdSlide.setText(CommonUtils.findString("text_third_slide", R.string.text_third_slide));
        return view;
    }
}
