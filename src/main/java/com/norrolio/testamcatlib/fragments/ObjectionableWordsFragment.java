package com.norrolio.testamcatlib.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.model.ContentModerationClientPropertyModel;

import java.util.ArrayList;

/**
 * The objectionable words tab beside a content moderation question: one row per word of the
 * module's client properties, in their given order.
 */
public class ObjectionableWordsFragment extends Fragment {

    private ContentModerationClientPropertyModel mModel;

    public ObjectionableWordsFragment() {
        // Required empty public constructor
    }

    public static Fragment newInstance(ContentModerationClientPropertyModel model) {
        ObjectionableWordsFragment fragment = new ObjectionableWordsFragment();
        Bundle args = new Bundle();
        args.putParcelable("EXTRA_CONTENT_MODERATION_PROPERTIES", model);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mModel = getArguments().getParcelable("EXTRA_CONTENT_MODERATION_PROPERTIES");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_objectionable_words, container, false);
        ListView lvWords = view.findViewById(R.id.lv_objectionable_words);
        ArrayList<String> words = mModel != null ? mModel.getObjectionableWords() : new ArrayList<String>();
        lvWords.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, words));
        return view;
    }
}
