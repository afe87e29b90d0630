package com.norrolio.testamcatlib.callbacks;

import com.norrolio.testamcatlib.model.SearchModel;

/**
 * Clicks on a selected-item bubble of a search list; callerId names the list.
 */
public interface BubbleClickListener {

    void onBubbleClick(SearchModel searchModel, int position, int callerId);

    void onBubbleRemove(SearchModel searchModel, int position, int callerId);
}
