/*
 * Shows resumable tests in an expandable list, one group per ResumableTest with a single child row
 * holding its details, and lets the list be narrowed by a search query. The searchByEmail flag
 * decides both what identifies a group and what filterData matches: the email id when true, the
 * numeric id otherwise. A copy of the starting list is kept so filtering always begins again from
 * the full set, while the list passed in is cleared and refilled in place.
 */
package com.norrolio.testamcatlib.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.model.ResumableTest;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;

import java.util.ArrayList;

public class ExpandableResumeTestAdapter extends BaseExpandableListAdapter {

    private final Activity context;
    private ArrayList<ResumableTest> contentList;
    /**
     * Fixed at construction; when true the header and the filter use the email id, and when false
     * they use the numeric id.
     */
    private final boolean searchByEmail;
    /**
     * Snapshot taken in the constructor and never modified by filterData, so each new query is
     * matched against the full starting set.
     */
    private final ArrayList<ResumableTest> originalList;

    public ExpandableResumeTestAdapter(Activity context, ArrayList<ResumableTest> contentList, boolean searchByEmail) {
        this.context = context;
        this.contentList = contentList;
        this.searchByEmail = searchByEmail;
        this.originalList = new ArrayList<>(contentList);
    }

    static class ViewHolderGroupHeader {
        CustomTextView textHeader;
        ImageView arrowImage;
    }

    static class ViewHolderChild {
        CustomTextView text2, text3,text_list_item_confirm;
        ImageView checkBox;
    }

    @Override
    public ResumableTest getChild(int groupPosition, int childPosition) {
        // Like the group, the single child is the whole ResumableTest at that position.
        return contentList.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        View rowView = convertView;

        ViewHolderChild viewHolder;

        if (rowView == null) {
            viewHolder = new ViewHolderChild();
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.listitem_expanded_view_resume_test, parent, false);
            viewHolder.text_list_item_confirm=rowView.findViewById(R.id.text_list_item_confirm);
            // The label does not depend on the item, so it is set only once, when the row is first
            // inflated.
            viewHolder.text_list_item_confirm.setText(CommonUtils.findString("label_answer_tick_view_confirm",R.string.label_answer_tick_view_confirm));
            viewHolder.text2 = rowView.findViewById(R.id.text_list_item_2);
            viewHolder.text3 = rowView.findViewById(R.id.text_list_item_3);
            viewHolder.checkBox = rowView.findViewById(R.id.checkBox_list_item_resume_test);
            rowView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolderChild) rowView.getTag();
        }

        ResumableTest item = getChild(groupPosition, childPosition);

        // The child shows whichever identifier the header does not: with searchByEmail the header
        // has the email and the child shows name and numeric id; otherwise the child shows name
        // and email.
        if(searchByEmail){
            viewHolder.text2.setText(item.getName());
            viewHolder.text3.setText(String.valueOf(item.getAmcatId()));
        }else{
            viewHolder.text3.setText(item.getEmailId());
            viewHolder.text2.setText(item.getName());
        }

        // Rows are recycled, so the check icon's enabled state is reset on every bind from the
        // item's selected flag.
        viewHolder.checkBox.setEnabled(item.isSelected());

        return rowView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public ResumableTest getGroup(int groupPosition) {
        return contentList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return contentList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolderGroupHeader viewHolder;

        if (rowView == null) {
            viewHolder = new ViewHolderGroupHeader();
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.listitem_group_header_resume_test, parent, false);
            viewHolder.textHeader = rowView.findViewById(R.id.text_list_item_group_header);
            viewHolder.arrowImage = rowView.findViewById(R.id.imageView3);

            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderGroupHeader) rowView.getTag();
        }
        if (isExpanded)
            viewHolder.arrowImage.setImageDrawable(context.getResources().getDrawable(R.drawable.shl_arrow_up));
        else
            viewHolder.arrowImage.setImageDrawable(context.getResources().getDrawable(R.drawable.shl_arrow_down));

        // String.valueOf turns the numeric id into text here, the same conversion filterData uses
        // for matching.
        viewHolder.textHeader.setText(searchByEmail?getGroup(groupPosition).getEmailId():String.valueOf(getGroup(groupPosition).getAmcatId()));

        return rowView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Rebuilds contentList from originalList. An empty query restores every item; otherwise only
     * items whose chosen identifier contains the lowercased query are kept. For example, with
     * searchByEmail false and query "12", ids 1234 and 5120 match while 345 does not. A null query
     * throws at toLowerCase.
     */
    public void filterData(String query) {
        // Lowercasing both sides makes email matching case-insensitive; it has no effect on
        // numeric ids.
        query=query.toLowerCase();
        AMLog.v("MyListAdapter"+String.valueOf(contentList.size()));
        // contentList is the same object the caller passed in, so clearing it also empties the
        // caller's list.
        contentList.clear();
        if(query.isEmpty()){
            contentList.addAll(originalList);
        } else {
            ArrayList<ResumableTest> resumableTest=new ArrayList<>();
            for(ResumableTest item: originalList) {
                if(searchByEmail){
                    if(item.getEmailId().toLowerCase().contains(query)){
                        resumableTest.add(item);
                    }
                }else {
                    if(String.valueOf(item.getAmcatId()).toLowerCase().contains(query)){
                        resumableTest.add(item);
                    }
                }
            }

            // When nothing matches, contentList stays empty and the list shows no groups.
            if(resumableTest.size()>0){
                contentList.addAll(resumableTest);
            }

        }
        AMLog.v("MyListAdapter"+String.valueOf(contentList.size()));
        // Makes the list view rebind against the refilled contentList.
        notifyDataSetChanged();
    }
}
