/*
 * Shows the fourth instruction slide: a preparation-time text and an image that depends on the
 * "audio_module" flag. The caller's Bundle becomes the fragment's arguments unchanged. onCreate
 * reads the flag from it, and onCreateView, which the framework calls after onCreate, uses the
 * flag to pick the audio or the video image.
 */
package com.norrolio.testamcatlib.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;

public class InstructionSlideFourthFragment extends Fragment {

    /**
     * False unless the arguments carry "audio_module" as true; getBoolean also yields false when
     * the key is absent.
     */
    private boolean isAudioModule = false;

    public InstructionSlideFourthFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            isAudioModule = getArguments().getBoolean("audio_module");
        }

    }

    /**
     * The bundle is used as given, so it must hold "audio_module" set to true for the audio image;
     * a null bundle leaves no arguments and gives the video image.
     */
    public static InstructionSlideFourthFragment newInstance(Bundle arg) {

        InstructionSlideFourthFragment fragment = new InstructionSlideFourthFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_instruction_slide_fourth, container, false);
        CustomTextView tvPreparationTime = (CustomTextView) view.findViewById(R.id.tvPreparationTime);
        ImageView ivPreparationTime = (ImageView) view.findViewById(R.id.ivPreparationTime);

        tvPreparationTime.setText(CommonUtils.findString("text_fourth_slide", R.string.text_fourth_slide));
        // True shows the audio preparation image, and false shows the video one.
        if (isAudioModule)
            ivPreparationTime.setImageResource(R.drawable.preparation_time_audio);
        else
            ivPreparationTime.setImageResource(R.drawable.preparation_time_video);
        return view;
    }


}
