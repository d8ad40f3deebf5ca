/*
 * Receives thread-selection, aggregation-level and refresh notices from the shared view
 * controller.
 */
package com.zendeno.frontend.calltree2;

import com.zendeno.frontend.threads.chooser.ThreadSelection;

public interface SelectionListener {
   void onSelectionChanged(ThreadSelection selectionKey);

   void onAggregationChanged();

   void onRefresh();
}
