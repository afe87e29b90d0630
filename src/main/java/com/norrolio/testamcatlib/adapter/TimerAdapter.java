/*
 * Supplies rows for a spinner-style list of timer choices from a caller-owned list of objects,
 * each row built from one layout that holds a text view and a divider. The closed view always
 * prints the item followed by the label, while drop-down rows pick their text by the type mode and
 * show a bordered divider. Both view methods reuse recycled rows through a holder kept in the view
 * tag, so inflation and view lookup happen once per row view.
 */
package com.norrolio.testamcatlib.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;

import java.util.ArrayList;

public class TimerAdapter extends BaseAdapter {
    /**
     * The list is held by reference, so changes the caller makes to it show up in getCount and
     * getItem.
     */
    private ArrayList<Object> dropDownList;
    private Context context;
    private int type;
    private String appendLabel;

    public TimerAdapter(Context c, ArrayList<Object> list, String label, int type) {
        context = c;
        dropDownList = list;
        appendLabel = label;
        this.type = type;// 0 - append label to item, 1 - show item as is
    }

    @Override
    public int getCount() {
        return dropDownList.size();
    }

    @Override
    public Object getItem(int position) {
        return dropDownList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids follow positions if the list is reordered.
        return position;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only when no recycled view is offered is a row inflated and its holder stored in the
        // tag; a recycled view already carries its holder, which the else branch reads back.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.drop_down_list_timer_item, null);
            holder = new ViewHolder();
            holder.textView = convertView.findViewById(R.id.drop_down_list);
            holder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The label is appended whatever the type is, so item 15 with label "min" shows "15 min";
        // the divider is hidden in this closed view.
        holder.textView.setText(String.format("%s %s", getItem(pos), appendLabel));
        holder.textView.setGravity(Gravity.LEFT);
        holder.divider.setBackgroundColor(CommonUtils.getColor(context.getResources(), R.color.list_item_divider_view));
        holder.divider.setVisibility(View.GONE);
        return convertView;
    }

    @Override
    public View getDropDownView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.drop_down_list_timer_item, null);
            holder = new ViewHolder();
            holder.textView = convertView.findViewById(R.id.drop_down_list);
            holder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.textView.setText(getItemText(pos));
        holder.textView.setTextAppearance(context, R.style.SHLTextStyleMain);
        holder.divider.setBackgroundColor(CommonUtils.getColor(context.getResources(), R.color.shl_app_view_border_color));
        holder.divider.setVisibility(View.VISIBLE);
        holder.textView.setGravity(Gravity.LEFT);
        return convertView;
    }

    /**
     * Type 0 gives the same "15 min" form as getView, type 1 casts the item straight to a String,
     * so items must be Strings in that mode, and any other type yields null text.
     */
    private String getItemText(int pos) {
        switch (type) {
            case 0:
                return String.format("%s %s", getItem(pos), appendLabel);
            case 1:
                return (String) getItem(pos);
            default:
                return null;
        }
    }

    static class ViewHolder {
        CustomTextView textView;
        View divider;
    }
}
