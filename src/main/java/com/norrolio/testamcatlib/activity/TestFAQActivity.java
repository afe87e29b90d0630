/*
 * Shows a full-screen FAQ list. The heading and close button are set up first, then an
 * ExpandableListView is styled and filled from FAQContent.parseFaq through ExpandableFAQsAdapter.
 * The default indicators are removed, and each group header's own arrow image is swapped on click
 * while the list still expands and collapses the group itself.
 */
package com.norrolio.testamcatlib.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.adapter.ExpandableFAQsAdapter;
import com.norrolio.testamcatlib.model.FAQContent;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;

public class TestFAQActivity extends AppCompatActivity {
    final private int AMCAT_FAQ_POSITION =0, SVAR_FAQ_POSITION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dark status bar icons on a white status bar are set on the window before super.onCreate.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(ContextCompat.getColor(TestFAQActivity.this, R.color.white_full));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_faq);

        CustomTextView heading = (CustomTextView) findViewById(R.id.FAQScreenHeading);
        heading.setText(CommonUtils.findString("faq_title", R.string.faq_title));
        ImageView backButton = (ImageView) findViewById(R.id.FAQCloseBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ExpandableListView listView = (ExpandableListView) findViewById(R.id.rv_faq);

        listView.setGroupIndicator(null);
        listView.setChildIndicator(null);
        listView.setChildDivider(getResources().getDrawable(R.color.white_full));
        listView.setDivider(getResources().getDrawable(R.color.shl_app_view_border_color));
        listView.setDividerHeight(2);

        // Runs before the default toggle, so isGroupExpanded reports the state from before the
        // click. An expanded group that is about to collapse gets the up arrow, and a collapsed
        // one gets the down arrow. Returning false lets the list then expand or collapse the
        // group.
        listView.setOnGroupClickListener((expandableListView, view, i, l) -> {
            expandableListView.smoothScrollToPosition(i);
            if (expandableListView.isGroupExpanded(i)) {
                ((ImageView) view.findViewById(R.id.imageView3))
                        .setImageDrawable(getResources().getDrawable(R.drawable.shl_arrow_up));
            }
            else {
                ((ImageView) view.findViewById(R.id.imageView3))
                        .setImageDrawable(getResources().getDrawable(R.drawable.shl_arrow_down));
            }
            return false;
        });
        ExpandableFAQsAdapter adapter = new ExpandableFAQsAdapter(this, FAQContent.parseFaq(this));
        listView.setAdapter(adapter);
    }
}
