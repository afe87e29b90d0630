/*
 * Shows user details in expandable sections. Each TabItemSimulation is a group header showing its
 * tab name, and each group has exactly one child that lists the group's form fields as title and
 * value rows. Values come from attributesMap, keyed by each field's attribute name. Group headers
 * rotate an arrow when expanded and show the bottom separator only on the last group while it is
 * collapsed.
 */
package com.norrolio.testamcatlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.model.ChatFormFields;
import com.norrolio.testamcatlib.model.TabItemSimulation;
import com.norrolio.testamcatlib.views.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for call search result list expandable adapter
 *
 */

public class CallSearchResultExpandableListAdapter extends BaseExpandableListAdapter {

    Context context;
    ArrayList<TabItemSimulation> sectionTitleArray;
    /**
     * Maps a form field's attribute name to the value shown for it.
     */
    HashMap<String, String> attributesMap;
    int selectedUserPosition;

    public CallSearchResultExpandableListAdapter(Context context, ArrayList<TabItemSimulation> sectionTitleArray, HashMap<String, String> attributesMap, int selectedUserPosition) {
        this.sectionTitleArray = sectionTitleArray;
        this.context = context;
        this.attributesMap = attributesMap;
        this.selectedUserPosition = selectedUserPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // The child object and its id are never used for display, because getChildView builds its
        // content straight from the group at groupPosition.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_call_simulation_database_user_detail_view, parent, false);
        }

        LinearLayout search_detail_container = (LinearLayout) convertView.findViewById(R.id.search_detail_container);
        // The container is cleared first because a recycled child view still holds the rows of the
        // group it showed before.
        search_detail_container.removeAllViews();
        // Adds one inflated title and value row per form field, so a group with 4 fields shows 4
        // rows inside its single child.
        for (ChatFormFields chatFormFields : sectionTitleArray.get(groupPosition).getFormFieldsList()) {
            View userDetailListView = LayoutInflater.from(context).inflate(R.layout.item_call_simulation_database_user_detail, null, false);
            CustomTextView userDetailTextView = (CustomTextView) userDetailListView.findViewById(R.id.user_detail_title);
            CustomTextView userDetailTextDetail = (CustomTextView) userDetailListView.findViewById(R.id.user_detail);
            userDetailTextView.setText(chatFormFields.getName());
            String userAttributeValue = attributesMap.get(chatFormFields.getAttrname());
            // A missing key (null) and an empty value both display as empty text.
            if (userAttributeValue != null && userAttributeValue.length() > 0)
                userDetailTextDetail.setText(userAttributeValue);
            else
                userDetailTextDetail.setText("");
            search_detail_container.addView(userDetailListView);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group has exactly one child, which holds all of that group's fields.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return sectionTitleArray.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return sectionTitleArray.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group returns id 0, together with hasStableIds false.
        return 0;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.listitem_sop_item, parent, false);
        }

        CustomTextView customTextView = (CustomTextView) convertView.findViewById(R.id.text_sop_sub_category);
        customTextView.setText(sectionTitleArray.get(groupPosition).getTabName());
        View separatorTop = convertView.findViewById(R.id.separator_top);
        View separatorBottom = convertView.findViewById(R.id.separator_bottom);
        // The top separator is shown on every header, whether expanded or collapsed.
        separatorTop.setVisibility(View.VISIBLE);
        ImageView arrowIV = (ImageView) convertView.findViewById(R.id.imageView_sop_item);

        // Expanded headers flip the arrow by 180 degrees and hide the bottom separator. Collapsed
        // headers show it only on the last group: with 3 groups, only group 2 shows it, closing
        // off the list.
        if (isExpanded) {
            arrowIV.setRotation(180);
            separatorBottom.setVisibility(View.INVISIBLE);
        } else {
            arrowIV.setRotation(0);
            if (groupPosition == sectionTitleArray.size() - 1) {
                separatorBottom.setVisibility(View.VISIBLE);
            } else {
                separatorBottom.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

}
