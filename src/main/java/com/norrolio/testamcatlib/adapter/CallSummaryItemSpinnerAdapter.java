package com.norrolio.testamcatlib.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.views.CustomTextView;

import java.util.ArrayList;

/**
 * The options of one call summary item. The first entry is the "choose" prompt and is shown in
 * the placeholder colour.
 */
public class CallSummaryItemSpinnerAdapter extends BaseAdapter {

    private final Activity activity;
    private final ArrayList<String> items;

    public CallSummaryItemSpinnerAdapter(Activity activity, ArrayList<String> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = getRow(convertView, parent);
        CustomTextView textView = view.findViewById(R.id.drop_down_list);
        textView.setTextColor(activity.getResources().getColor(position == 0 ? R.color.shl_placeholder_color : R.color.shl_text_color_black_body));
        view.findViewById(R.id.divider).setVisibility(View.GONE);
        textView.setText(items.get(position).trim());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = getRow(convertView, parent);
        CustomTextView textView = view.findViewById(R.id.drop_down_list);
        textView.setTextColor(activity.getResources().getColor(R.color.shl_text_color_black_body));
        view.findViewById(R.id.divider).setVisibility(View.VISIBLE);
        textView.setText(items.get(position).trim());
        return view;
    }

    private View getRow(View convertView, ViewGroup parent) {
        if (convertView != null) {
            return convertView;
        }
        return LayoutInflater.from(activity).inflate(R.layout.drop_down_list_item, parent, false);
    }
}
