/*
 * Shows a list of SearchModel values as removable chips in a RecyclerView. A tap on a chip or on
 * its cross icon goes to a BubbleClickListener together with the item, its position and a
 * callerID, so one listener can tell several adapters apart. The list is held by reference and
 * shared with the caller through getBubbleList. addWithAnimation and removeWithAnimation change
 * that list and notify the RecyclerView so the insert or removal is animated.
 */
package com.norrolio.testamcatlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.BubbleClickListener;
import com.norrolio.testamcatlib.model.SearchModel;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;

import java.util.List;

public class BubbleAdapter extends RecyclerView.Adapter<BubbleAdapter.BubbleHolder> {
    private List<SearchModel> mBubbleList;
    private Context mContext;
    private BubbleClickListener mBubbleClickListener;
    /**
     * Stays 0 when the three-argument constructor is used, and is passed back unchanged in every
     * callback.
     */
    private int callerID=0;

    public BubbleAdapter(List<SearchModel> bubbleList, Context context,BubbleClickListener bubbleClickListener) {
        this.mBubbleList = bubbleList;
        this.mContext = context;
        this.mBubbleClickListener = bubbleClickListener;
    }

    public BubbleAdapter(List<SearchModel> bubbleList, Context context, BubbleClickListener bubbleClickListener, int callerId) {
        this.mBubbleList = bubbleList;
        this.mContext = context;
        this.callerID = callerId;
        this.mBubbleClickListener = bubbleClickListener;
    }

    @Override
    public BubbleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.bubble_list_item, parent, false);
        return new BubbleHolder(view);
    }

    @Override
    public void onBindViewHolder(final BubbleHolder holder, final int position) {
        holder.view.setTag(position);
        // The listener captures the position of this binding, so rows after a removal must be
        // rebound to report correct positions, which removeWithAnimation requests.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check lets the adapter be built without a listener and be given one
                // later through setCustumListener.
                if (mBubbleClickListener != null) {
                    mBubbleClickListener.onBubbleClick(mBubbleList.get(position), position, callerID);
                }
            }
        });
        holder.text.setText(mBubbleList.get(position).getValue());
        holder.cross.setTag(position);
        holder.cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBubbleClickListener != null) {
                    mBubbleClickListener.onBubbleRemove(mBubbleList.get(position), position, callerID);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mBubbleList.size();
    }

    public void setCustumListener(BubbleClickListener bubbleClickListener) {
        this.mBubbleClickListener = bubbleClickListener;
    }

    public void addWithAnimation(SearchModel chip) {
            mBubbleList.add(chip);
            // The new item is the last one, so with 3 items before the add, the list grows to 4
            // and position 3 is notified.
            notifyItemInserted(getItemCount() - 1);
    }

    public void removeWithAnimation(int position) {
        // The notifications come before the list is changed, so getItemCount still counts the
        // removed item: removing position 2 of 5 notifies a range from 2 with count 5, and then
        // the list shrinks to 4.
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount());
        mBubbleList.remove(position);
    }

    public List<SearchModel> getBubbleList() {
        return mBubbleList;
    }


    class BubbleHolder extends RecyclerView.ViewHolder {
        CustomTextView text;
        ImageView cross;
        View view;

        public BubbleHolder(View itemView) {
            super(itemView);
            view = itemView;
            text = (CustomTextView) itemView.findViewById(R.id.bubble_text);
            // Sample text set at creation, which onBindViewHolder replaces with the item's value.
            text.setText(CommonUtils.findString("bubble_list_item_sample",R.string.bubble_list_item_sample));
            cross = (ImageView) itemView.findViewById(R.id.bubble_cross);
        }
    }
}
