/*
 * Spinner adapter over a MyLinkedHashMap of keys to display strings, which shows the values by
 * position. A position is resolved by turning the key set into an array and indexing it, so row
 * order follows the key set's iteration order. The closed view draws position 0 in a placeholder
 * color and hides the divider, while drop-down rows show it. getItem(String) looks a value up by
 * key.
 */
package com.norrolio.testamcatlib.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.MyLinkedHashMap;
import com.norrolio.testamcatlib.views.CustomTextView;

public class DropDownAdapter extends BaseAdapter {

    Activity activity;
    MyLinkedHashMap<String, String> dropDownList;

    public DropDownAdapter(Activity activity, MyLinkedHashMap<String, String> dropDownList) {
        this.activity = activity;
        this.dropDownList = dropDownList;
    }

    @Override
    public int getCount() {
        return dropDownList.size();
    }

    @Override
    public Object getItem(int position) {
        // Builds a new array of all keys on every call. A position outside the map's size throws
        // ArrayIndexOutOfBoundsException.
        return dropDownList.get(dropDownList.keySet().toArray()[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Overload that looks a value up by key rather than by position.
     */
    public String getItem(String key) {
        return dropDownList.get(key);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.drop_down_list_item, null);
            holder = new ViewHolder();
            holder.textView = (CustomTextView) convertView.findViewById(R.id.drop_down_list);
            holder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The value is cast to String and trimmed, so a null value would throw here.
        holder.textView.setText(((String) getItem(position)).trim());
        // Position 0 is drawn in the placeholder color and all other positions in body black. The
        // color is set on every call because views are recycled.
        if (position == 0) {
            holder.textView.setTextColor(activity.getResources().getColor(R.color.shl_placeholder_color));
        } else {
            holder.textView.setTextColor(activity.getResources().getColor(R.color.shl_text_color_black_body));
        }
        // The closed selection view never shows the divider; only drop-down rows do.
        holder.divider.setVisibility(View.GONE);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.drop_down_list_item, null);
            holder = new ViewHolder();
            holder.textView = (CustomTextView) convertView.findViewById(R.id.drop_down_list);
            holder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.textView.setText(((String) getItem(position)).trim());
        // Every row in the open list shows its divider, including the first.
        holder.divider.setVisibility(View.VISIBLE);
        return convertView;
    }

    class ViewHolder {
        CustomTextView textView;
        View divider;
    }

}
