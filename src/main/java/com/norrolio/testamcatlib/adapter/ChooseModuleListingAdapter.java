/*
 * Renders ModuleInfo rows for a list of modules, using the layout resource passed in. Each row
 * shows the module name and a question count and duration line. A recommended badge appears when
 * the item is recommended, and a checkbox image appears only when the adapter is selectable. Rows
 * are recycled through a ViewHolderChild kept in the view's tag.
 */
package com.norrolio.testamcatlib.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;

import java.util.ArrayList;

public class ChooseModuleListingAdapter extends ArrayAdapter<ModuleInfo> {
    private final Activity context;
    /**
     * The same list is handed to ArrayAdapter, and getView reads its rows through getItem.
     */
    private ArrayList<ModuleInfo> contentList;
    private final int resource;
    private final boolean isSelectable;

    public ChooseModuleListingAdapter(Activity context, int resource, ArrayList<ModuleInfo> contentList, boolean isSelectable) {
        super(context, resource, contentList);
        this.context = context;
        this.contentList = contentList;
        this.isSelectable = isSelectable;
        this.resource = resource;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // ViewHolder will buffer the assess to the individual fields of the row
        // layout
        ViewHolderChild holderChild;
        // Recycle existing view if passed as parameter
        // This will save memory and time on Android
        // This only works if the base layout for all classes are the same
        View rowView = convertView;
        if (rowView == null) {
            holderChild = new ViewHolderChild();
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(resource, parent, false);
            holderChild.text2 = (CustomTextView) rowView.findViewById(R.id.text_list_item_2);
            holderChild.text3 = (CustomTextView) rowView.findViewById(R.id.text_list_item_3);
            holderChild.recommended = (CustomTextView) rowView.findViewById(R.id.recommended);
            // The badge text is the same for every row, so it is set once when the row is
            // inflated.
            holderChild.recommended.setText(CommonUtils.findString("recommended",R.string.recommended));
            holderChild.checkBox = (ImageView) rowView.findViewById(R.id.checkBox_list_item_resume_test);
            rowView.setTag(holderChild);
        } else {
            holderChild = (ViewHolderChild) rowView.getTag();
        }

        ModuleInfo item = getItem(position);
        holderChild.text2.setText(item.getModuleName());
        // The format receives the total question count (getQuestionCount plus getNumberDataQues)
        // and getTotalTime divided by 60. For example, 20 plus 5 questions with a total time of
        // 1800 gives 25 and 30.
        holderChild.text3.setText(String.format(CommonUtils.findString("module_duration",R.string.module_duration), item.getQuestionCount() + item.getNumberDataQues(), item.getTotalTime() / 60));

        // INVISIBLE keeps the checkbox's space, so the row layout is the same whether or not the
        // list is selectable.
        holderChild.checkBox.setVisibility(isSelectable ? View.VISIBLE : View.INVISIBLE);
        // The checked state is shown through the image's enabled state, which is true only when
        // the list is selectable and the item is checked.
        holderChild.checkBox.setEnabled(isSelectable && item.isChecked());
        // GONE removes the badge's space on rows that are not recommended.
        holderChild.recommended.setVisibility(item.isRecommended() ? View.VISIBLE : View.GONE);

        return rowView;
    }

    // view holder class to make things faster
    // avoid a lookup
    static class ViewHolderChild {
        CustomTextView recommended;
        CustomTextView text2;
        CustomTextView text3;
        ImageView checkBox;
    }
}
