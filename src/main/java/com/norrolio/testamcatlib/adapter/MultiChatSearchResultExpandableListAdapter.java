/*
 * Renders a JSON array as an expandable list in which each element is a group with a title and one
 * child listing name/value pairs. Each element is read as an object with a "header" string and a
 * "field" array of objects carrying "name" and "value". JSON errors are caught and printed inside
 * each view method, so a malformed entry leaves its row partly filled rather than stopping the
 * list.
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
import com.norrolio.testamcatlib.views.CustomTextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultiChatSearchResultExpandableListAdapter extends BaseExpandableListAdapter {

    Context context;
    JSONArray allTabsInfo;

    public MultiChatSearchResultExpandableListAdapter(Context context, JSONArray allTabsInfo) {
        this.context = context;
        this.allTabsInfo = allTabsInfo;
    }

    @Override
    public int getGroupCount() {
        return allTabsInfo.length();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        Object tabInfo = null;
        try {
            // Returns null when the index is out of range or the entry cannot be read, because the
            // exception is caught here.
            tabInfo = allTabsInfo.get(groupPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tabInfo;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // All ids are zero; hasStableIds returns false, so the list does not depend on them.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater infalInflater = LayoutInflater.from(context);
            convertView = infalInflater.inflate(R.layout.listitem_sop_item, parent, false);
        }
        try {
            // A missing "header", or an entry that is not an object, falls into the catch and
            // leaves the title with whatever text the recycled row already had.
            JSONObject tabObj = (JSONObject) allTabsInfo.get(groupPosition);
            String tabName = (String) tabObj.get("header");
            CustomTextView titleView = convertView.findViewById(R.id.text_sop_sub_category);
            titleView.setText(tabName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        View top=convertView.findViewById(R.id.separator_top);
        View bottom=convertView.findViewById(R.id.separator_bottom);
        // The top separator is always shown, but the bottom one only under the last group while it
        // is collapsed, so the list gets a closing line. For example, with three groups, only
        // group 2, when collapsed, shows its bottom separator.
        top.setVisibility(View.VISIBLE);
        ImageView indicator = convertView.findViewById(R.id.imageView_sop_item);
        if (isExpanded) {
            // A 180-degree rotation flips the same indicator image for the expanded state, so no
            // second drawable is needed.
            indicator.setRotation(180);
            bottom.setVisibility(View.INVISIBLE);
        }
        else {
            indicator.setRotation(0);
            if(groupPosition==allTabsInfo.length()-1)
                bottom.setVisibility(View.VISIBLE);
            else
                bottom.setVisibility(View.INVISIBLE);

        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater infalInflater = LayoutInflater.from(context);
            convertView = infalInflater.inflate(R.layout
                    .item_call_simulation_database_user_detail_view, parent, false);
        }
            LinearLayout searchDetailContainer = convertView.findViewById(R.id.search_detail_container);
            // A recycled child row still holds the pairs of the group it showed before, so the
            // container is emptied first.
            searchDetailContainer.removeAllViews();
            try {
                JSONArray tabObj = (JSONArray) ((JSONObject) allTabsInfo.get(groupPosition)).get("field");

            for(int i=0;i<tabObj.length();i++){
                // Each pair gets its own newly inflated row, created without a parent and then
                // added to the container.
                View view = LayoutInflater.from(context).inflate(R.layout.item_call_simulation_database_user_detail, null, false);
                CustomTextView sop_sub_title = view.findViewById(R.id.user_detail_title);
                CustomTextView description = view.findViewById(R.id.user_detail);
                // getString throws when "name" or "value" is missing, which ends the loop while
                // the pairs already added stay visible.
                sop_sub_title.setText(((JSONObject)tabObj.get(i)).getString("name"));
                    String value= ((JSONObject)tabObj.get(i)).getString("value");
                    if(value!=null && value.length()>0){
                        description.setText(value);
                    }else {
                        description.setText("");
                    }
                    searchDetailContainer.addView(view);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
