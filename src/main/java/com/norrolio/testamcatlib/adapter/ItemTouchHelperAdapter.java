package com.norrolio.testamcatlib.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * What a list needs to be reordered by dragging (and its rows swiped away): the touch helper
 * reports each step of a drag to onItemMove and a swipe to onItemDismiss.
 */
public interface ItemTouchHelperAdapter {

    /**
     * The row of source was dragged onto the position of target.
     */
    void onItemMove(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target);

    void onItemDismiss(int position);
}
