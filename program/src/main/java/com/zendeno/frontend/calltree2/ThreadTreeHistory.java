/*
 * Undo history of call tree views that holds ThreadTreeHistoryItem entries and is described to the
 * user as "call tree".
 */
package com.zendeno.frontend.calltree2;

import com.zendeno.frontend.views.common.history.ViewHistory;

public class ThreadTreeHistory extends ViewHistory<ThreadTreeHistoryItem> {
   @Override
   public String getDescription() {
      return "call tree";
   }

   @Override
   protected Class<ThreadTreeHistoryItem> getItemClass() {
      return ThreadTreeHistoryItem.class;
   }
}
