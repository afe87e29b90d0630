/*
 * Shows ChatSopItem entries as an expandable list. Each group header shows the item's
 * sub-category, with an arrow that is rotated while the group is expanded. The single child of
 * each group renders the item's HTML content in a WebView through
 * TermsConditionFragment.setInfoToWebview, using a text color taken from resources and turned into
 * a #RRGGBB string. URL loads inside the WebView are intercepted, so link taps do not navigate.
 */
package com.norrolio.testamcatlib.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.fragments.TermsConditionFragment;
import com.norrolio.testamcatlib.model.ChatSopItem;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.CustomTextView;

import java.util.ArrayList;

public class ExpandableChatSopAdapter extends BaseExpandableListAdapter {

    Activity context;
    ArrayList<ChatSopItem> mSopItems;

    public ExpandableChatSopAdapter(Activity context, ArrayList<ChatSopItem> mSopItemsArrayList) {
        this.context = context;
        this.mSopItems = mSopItemsArrayList;
    }

    @Override
    public int getGroupCount() {
        return mSopItems.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mSopItems.get(groupPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group has exactly one child: the WebView holding that item's HTML.
        return 1;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child is the group's HTML string, which getChildView loads into the WebView.
        return mSopItems.get(groupPosition).getHtmlContent();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, and hasStableIds returns false because of that.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {

        ViewHolderGroupHeader holder;
        // Recycle existing view if passed as parameter
        View rowView = convertView;
        if (rowView == null) {
            holder = new ViewHolderGroupHeader();
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.listitem_sop_item, parent, false);
            holder.textHeader = (CustomTextView) rowView.findViewById(R.id.text_sop_sub_category);
            holder.arrowImageView = (ImageView) rowView.findViewById(R.id.imageView_sop_item);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolderGroupHeader) rowView.getTag();
        }
        ChatSopItem sopItem = (ChatSopItem) getGroup(groupPosition);
        holder.textHeader.setText(sopItem.getSubCategory());
        // The rotation is set in both branches because a recycled header may carry the other
        // state.
        if (isExpanded) {
            holder.arrowImageView.setRotation(180);
        } else {
            holder.arrowImageView.setRotation(0);
        }
        return rowView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ViewHolderChild holder;
        // Recycle existing view if passed as parameter
        // This will save memory and time on Android
        // This only works if the base layout for all classes are the same
        View rowView = convertView;
        if (rowView == null) {
            holder = new ViewHolderChild();
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.expandable_webview_child_item_sop, parent, false);
            holder.webViewSopDetail = (WebView) rowView.findViewById(R.id.text_sop_item_detail);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolderChild) rowView.getTag();
        }

        String selectedChatSopItem = (String) getChild(groupPosition, childPosition);
        // The HTML is loaded only when TestUtil.checkForNullObject returns true for it, with the
        // message passed in as its first argument.
        if (TestUtil.checkForNullObject("selected chatsop item is null", selectedChatSopItem)) {
            // Integer.toHexString of an opaque ARGB color gives 8 digits, and substring(2) drops
            // the alpha pair: 0xFF333333 gives "ff333333" and then "#333333".
            String htmlColor = Integer.toHexString(CommonUtils.getColor(context.getResources(), R.color.text_color_terms_conditions));
            htmlColor = "#" + htmlColor.substring(2, htmlColor.length());
            AMLog.d("webview color : " + htmlColor);
            TermsConditionFragment.setInfoToWebview(context, selectedChatSopItem, holder.webViewSopDetail, htmlColor, "16");
        }

        // Returning true from shouldOverrideUrlLoading means the WebView does not load the URL
        // itself. The client is set again on every bind.
        holder.webViewSopDetail.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });

        return rowView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    // view holder class to make things faster
    // avoid a lookup
    static class ViewHolderGroupHeader {
        CustomTextView textHeader;
        ImageView arrowImageView;
    }

    // view holder class to make things faster
    // avoid a lookup
    static class ViewHolderChild {
        WebView webViewSopDetail;
    }
}
