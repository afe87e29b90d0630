/*
 * Shows two tabbed pages describing content moderation rules, built from a JSON string passed in
 * the fragment arguments. onCreate parses that string into mModel before any view exists. init
 * then gives a ViewPager an inner adapter whose two pages both receive that model, and links the
 * TabLayout to the pager so the tabs show the pages' titles. A toggle image moves the host
 * activity's own ViewPager to page 1 without animation. Create it through newInstance so the
 * arguments are set before onCreate reads them.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.legacy.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.fragments.CommunityGuidlinesFragment;
import com.norrolio.testamcatlib.fragments.ObjectionableWordsFragment;
import com.norrolio.testamcatlib.model.ContentModerationClientPropertyModel;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentModerationDescriptionFragment extends Fragment {

    private ImageView mImageView;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private ContentModerationClientPropertyModel mModel;

    public ContentModerationDescriptionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // getArguments() must be non-null and hold the JSON under this key, which is why
            // creation goes through newInstance.
            String json = getArguments().getString("EXTRA_Client_Additional_Properties");
            mModel = ContentModerationClientPropertyModel.parseModdel(new JSONObject(json));

        } catch (JSONException e) {
            // Malformed JSON is rethrown as a NullPointerException carrying the parse message, so
            // the fragment fails at creation instead of running with a null model.
            throw new NullPointerException(e.getMessage());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content_moderation_description, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        mTabLayout = view.findViewById(R.id.tab_layout_content_moderation);
        mViewPager = view.findViewById(R.id.viewPager_content_moderation);
        mImageView = view.findViewById(R.id.question_toggle_button);

        // The child fragment manager nests the page fragments inside this fragment's lifecycle.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(adapter);
        // This must follow setAdapter so the tabs take their count and titles from the adapter.
        mTabLayout.setupWithViewPager(mViewPager);


        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast assumes the host is QuestionFlowActivity; any other host throws
                // ClassCastException on click.
                ViewPager viewPager = ((QuestionFlowActivity) getActivity())
                        .getViewPager();
                // Jumps without animation to page 1 of the host pager; the question fragment's
                // toggle goes back to page 0.
                if (viewPager != null)
                    viewPager.setCurrentItem(1, false);

            }
        });

    }

    public static Fragment newInstance(Bundle bundle) {
        ContentModerationDescriptionFragment fragment = new ContentModerationDescriptionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Inner, non-static class, so getItem can read mModel from the enclosing fragment.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {


        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    return CommunityGuidlinesFragment.newInstance(mModel);
                // default falls through to case 1, so any index other than 0 yields the
                // objectionable words page.
                default:
                case 1:
                    return ObjectionableWordsFragment.newInstance(mModel);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return CommonUtils.findString("string_community_guidelines", R.string.string_community_guidelines);
                default:
                case 1:
                    return CommonUtils.findString("string_objectionable_words", R.string.string_objectionable_words);
            }
        }

        @Override
        public int getCount() {
            // Must match the two indices handled in getItem and getPageTitle.
            return 2;
        }
    }
}
