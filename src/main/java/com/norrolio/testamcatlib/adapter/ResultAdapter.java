/*
 * Binds a list of ResultData entries to a RecyclerView, one row per entry showing its module name
 * and score, with view lookups done once per holder and binding only setting text.
 */
package com.norrolio.testamcatlib.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.model.ResultData;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;

import java.util.ArrayList;
import java.util.List;

public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.MyViewHolder> {


    /**
     * The empty default is replaced by the constructor's list, which is used as given, so later
     * changes to it appear after a notify call.
     */
    List<ResultData> resultData = new ArrayList();

    public ResultAdapter(List<ResultData> resultData) {
        this.resultData = resultData;
    }


    @Override
    public ResultAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_recycler_view, parent, false);
        ResultAdapter.MyViewHolder myViewHolder = new ResultAdapter.MyViewHolder(itemView);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(ResultAdapter.MyViewHolder holder, int position) {
        holder.name
                .setText(resultData.get(position).moduleName);
        holder.score
                .setText(resultData.get(position).score);

    }

    @Override
    public int getItemCount() {
        return resultData.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        CustomTextView name, score;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tvName);
            // These localized labels are placeholders that show only until onBindViewHolder
            // overwrites both views with the entry's data.
            name.setText(CommonUtils.findString("amcat_score_screen_module_name", R.string.amcat_score_screen_module_name));
            score = view.findViewById(R.id.tvScore);
            score.setText(CommonUtils.findString("amcat_score_screen_score", R.string.amcat_score_screen_score));
        }
    }
}
