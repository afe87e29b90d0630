/*
 * Supplies the rows of a spinner from a list of strings, using one layout for both the closed
 * selection view and the open drop-down rows. getView and getDropDownView each inflate a row only
 * when no recycled view is passed in. They cache the text and arrow views in a ViewHolder stored
 * as the view's tag, and then set the text and color again on every call. The closed view shows
 * the arrow and takes one of two padding and placement setups, chosen by spinnerType, which is
 * fixed at construction. Drop-down rows hide the arrow and use even padding on all sides.
 */
package com.norrolio.testamcatlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;

import java.util.ArrayList;

/**
 * Adapter class for Spinner used anywhere in Automata
 */
public class AutomataSpinnerAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> dropDownList;
    /**
     * Compared by exact string in getView: "AutomataEditorFragment" selects the right-aligned
     * arrow setup, and any other value selects the margin setup.
     */
    private String spinnerType;

    public AutomataSpinnerAdapter(Context context, ArrayList<String> dropDownList, String spinnerType) {
        this.context = context;
        this.dropDownList = dropDownList;
        this.spinnerType = spinnerType;
    }

    @Override
    public int getCount() {
        // The list is held by reference, so the count follows later changes to it once the spinner
        // queries the adapter again.
        return dropDownList.size();
    }

    @Override
    public Object getItem(int position) {
        return dropDownList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.automata_drop_down_list, parent, false);
            holder = new ViewHolder();
            holder.textView = (CustomTextView) convertView.findViewById(R.id.automata_drop_down_list_item);
            holder.dropDownView = (ImageView) convertView.findViewById(R.id.automata_dropdown);

            // getDimension returns pixels as a float, and the cast drops the fraction.
            int padding_8 = (int) convertView.getResources().getDimension(R.dimen.margin_8);
            int padding_4 = (int) convertView.getResources().getDimension(R.dimen.margin_4);
            // The padding chosen here is applied only when a row is inflated, so recycled rows
            // keep the setup from creation; this holds because spinnerType never changes after
            // construction.
            if (spinnerType.equals("AutomataEditorFragment")) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.dropDownView.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                holder.textView.setPadding(padding_8, 0, padding_4, 0);
                holder.dropDownView.setPadding(0, 0, (int) convertView.getResources().getDimension(R.dimen.margin_2), 0);
            } else {
                holder.textView.setPadding(0, 0, padding_4, 0);
                holder.dropDownView.setPadding(0, 0, padding_4, 0);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.dropDownView.getLayoutParams();
                params.setMargins((int) convertView.getResources().getDimension(R.dimen.margin_16), 0, 0, 0);
                holder.dropDownView.setLayoutParams(params);
                convertView.setPadding(padding_8, padding_4, padding_4, padding_4);
            }
            convertView.setTag(holder);
        } else {

            // A recycled row already carries its holder in its tag, so no view lookups are
            // repeated.
            holder = (ViewHolder) convertView.getTag();
        }

        // Text and color are set on every call because a recycled row may have shown a different
        // item.
        holder.textView.setText(dropDownList.get(position));
        holder.textView.setTextColor(CommonUtils.getColor(convertView.getResources(), R.color.automata_spinner_color));
        // The arrow is shown on the closed selection view, while getDropDownView hides it on the
        // rows of the open list.
        holder.dropDownView.setVisibility(View.VISIBLE);
        return convertView;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.automata_drop_down_list, parent, false);
            holder = new ViewHolder();
            holder.textView = (CustomTextView) convertView.findViewById(R.id.automata_drop_down_list_item);
            holder.dropDownView = (ImageView) convertView.findViewById(R.id.automata_dropdown);
            // Drop-down rows get even 16-unit padding and never use the spinnerType setups.
            int padding = (int) convertView.getResources().getDimension(R.dimen.margin_16);
            convertView.setPadding(padding, padding, padding, padding);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The arrow is hidden in the open list so that only the item text shows.
        holder.dropDownView.setVisibility(View.GONE);
        holder.textView.setText(dropDownList.get(position));
        holder.textView.setTextColor(CommonUtils.getColor(convertView.getResources(), R.color.automata_spinner_color));
        return convertView;
    }

    class ViewHolder {
        CustomTextView textView;
        ImageView dropDownView;
    }

}
