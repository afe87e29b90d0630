package com.norrolio.testamcatlib.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.model.ContentModerationClientPropertyModel;
import com.norrolio.testamcatlib.views.CustomTextView;

/**
 * The community guidelines tab beside a content moderation question: the guideline HTML of the
 * module's client properties.
 */
public class CommunityGuidlinesFragment extends Fragment {

    private ContentModerationClientPropertyModel mModel;

    public CommunityGuidlinesFragment() {
        // Required empty public constructor
    }

    /**
     * The model goes into the arguments, so the tab can be rebuilt by the pager.
     */
    public static Fragment newInstance(ContentModerationClientPropertyModel model) {
        CommunityGuidlinesFragment fragment = new CommunityGuidlinesFragment();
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
        View view = inflater.inflate(R.layout.fragment_community_guidelines, container, false);
        CustomTextView tvGuidelines = view.findViewById(R.id.tv_community_guidelines);
        // A module without guidelines leaves the tab empty.
        if (mModel != null) {
            tvGuidelines.setTextHtml(mModel.getCommunityGuidelines());
        }
        return view;
    }
}
