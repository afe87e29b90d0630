/*
 * Backs an expandable FAQ list with one group per FAQContent entry, showing the question as the
 * group header and the answer as that group's only child. Rows are inflated on first use and then
 * recycled, with their views cached in holder objects stored as each row's tag. For the two fixed
 * group positions, the answer is split around the support address and rebuilt with that address as
 * a blue, tappable span that opens a mail chooser. Every other answer is shown as plain text.
 */
package com.norrolio.testamcatlib.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.model.FAQContent;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;

import java.util.ArrayList;

public class ExpandableFAQsAdapter extends BaseExpandableListAdapter {

    /**
     * Used both to inflate rows through getLayoutInflater, which is an Activity method, and to
     * start the mail chooser.
     */
    private final Activity context;
    private ArrayList<FAQContent> contentList;
    /**
     * These are group indexes into contentList, so reordering the list moves the clickable mail
     * link to other answers.
     */
    private final int TESTAMCAT_MAIL_POS = 1;
    private final int SUPPORT_ITEM_POS = 3;
    private final String SUPPORT_MAIL_SUBJECT = "Mobile app Support";

    /**
     * Serves as both the text each linked answer is split on and the recipient of the mail intent.
     */
    private final String SUPPORT_MAIL = "app-support@mail.example";

    public ExpandableFAQsAdapter(Activity context, ArrayList<FAQContent> contentList) {
        this.context = context;
        this.contentList = contentList;
    }

    static class ViewHolderGroupHeader {
        CustomTextView textHeader;
        ImageView arrowImageView;
    }

    static class ViewHolderChild {
        CustomTextView text2;
    }

    /**
     * Every child of a group resolves to that group's answer and childPosition is ignored, which
     * matches getChildrenCount reporting one child per group.
     */
    @Override
    public String getChild(int groupPosition, int childPosition) {
        return contentList.get(groupPosition).getFaqAns();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolderChild viewHolder;
        // A null convertView means no recycled row is available, so the holder is created and
        // attached with setTag so the else branch can recover it without calling findViewById
        // again.
        if (rowView == null) {
            viewHolder = new ViewHolderChild();
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.listitem_expanded_view_faq, parent, false);
            viewHolder.text2 = rowView.findViewById(R.id.text_list_item_2);
            rowView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolderChild) rowView.getTag();
        }

        final String str = getChild(groupPosition, childPosition);
        // With SUPPORT_ITEM_POS = 3, the fourth FAQ's answer gets the link, and TESTAMCAT_MAIL_POS
        // = 1 covers the second; both branches link the same address with the same subject.
        if (groupPosition == SUPPORT_ITEM_POS) {

            // Element 0 becomes the text before the link and element 1 the text after it;
            // strings[1] is read unconditionally, so the split must yield at least two parts or
            // this throws.
            String[] strings = CommonUtils.splitString(str,SUPPORT_MAIL);
            SpannableString str1= new SpannableString(strings[0]);
            SpannableString str2= new SpannableString(strings[1]);
            SpannableString spannableString = new SpannableString(SUPPORT_MAIL);
            ClickableSpan myClickableSpan = new ClickableSpan() {
                public void onClick(View widget) {

                    Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto",SUPPORT_MAIL, null));
                    mailIntent.putExtra(Intent.EXTRA_SUBJECT, SUPPORT_MAIL_SUBJECT);
                    // The chooser starts only when some app can handle the mailto intent, so a
                    // device without a mail app just ignores the tap instead of throwing
                    // ActivityNotFoundException.
                    if (mailIntent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(Intent.createChooser(mailIntent, null));
                    }

                }

            };


            // Each span covers exactly the address, from 0 to its length, so the styling and click
            // area never spill into the surrounding answer text.
            spannableString.setSpan(myClickableSpan, 0, spannableString.length(), 0);
            spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), 0, spannableString.length(),
                    0);
            spannableString.setSpan(new URLSpan(""), 0, spannableString.length(), 0);
            // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
            viewHolder.text2.setMovementMethod(LinkMovementMethod.getInstance());


            // concat keeps the spans of each piece, so the link styling survives in the combined
            // text.
            CharSequence finalText = TextUtils.concat(str1, spannableString, str2);
            viewHolder.text2.setText(finalText);
        } else if (groupPosition == TESTAMCAT_MAIL_POS) {

            String[] strings = CommonUtils.splitString(str,SUPPORT_MAIL);
            SpannableString str1= new SpannableString(strings[0]);
            SpannableString str2= new SpannableString(strings[1]);
            SpannableString spannableString = new SpannableString(SUPPORT_MAIL);
            ClickableSpan myClickableSpan = new ClickableSpan() {
                public void onClick(View widget) {

                    Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto",SUPPORT_MAIL, null));
                    mailIntent.putExtra(Intent.EXTRA_SUBJECT, SUPPORT_MAIL_SUBJECT);
                    if (mailIntent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(Intent.createChooser(mailIntent, null));
                    }

                }

            };


            spannableString.setSpan(myClickableSpan, 0, spannableString.length(), 0);
            spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), 0, spannableString.length(),
                    0);
            spannableString.setSpan(new URLSpan(""), 0, spannableString.length(), 0);
            viewHolder.text2.setMovementMethod(LinkMovementMethod.getInstance());


            CharSequence finalText = TextUtils.concat(str1, spannableString, str2);
            viewHolder.text2.setText(finalText);

            }
        else
            viewHolder.text2.setText(str);

       return rowView;

        }


    @Override
    public int getChildrenCount(int groupPosition) {
        // Each question has exactly one answer row.
        return 1;

    }


    @Override
    public FAQContent getGroup(int groupPosition) {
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
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolderGroupHeader viewHolder;
        if (rowView == null) {
            viewHolder = new ViewHolderGroupHeader();
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.listitem_group_header_faq,
                    parent, false);
            viewHolder.textHeader = (CustomTextView) rowView
                    .findViewById(R.id.text_list_item_group_header);
            viewHolder.arrowImageView = rowView
                    .findViewById(R.id.imageView3);

            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderGroupHeader) rowView.getTag();
        }

        viewHolder.textHeader.setText(getGroup(groupPosition).getFaqQues());
        // The arrow is set on every bind because a recycled header may still show the previous
        // group's expanded state.
        if (isExpanded)
            viewHolder.arrowImageView.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.shl_arrow_up));
        else
            viewHolder.arrowImageView.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.shl_arrow_down));
        return rowView;

    }


    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they do not stay attached to an item when contentList
        // changes.
        return false;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
