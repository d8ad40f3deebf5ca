/*
 * Filter menu action that, when run, appends a COMPACT class filter for its text to the session
 * filters, labelled "Compact" before the bold text.
 */
package com.zendeno.frontend.filter.action;

import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.core.model.FilterAction;

public class CompactFilterAction extends AbstractFilterAction
{
   public CompactFilterAction(String s, AbstractCallTreeView view)
   {
      super(s, view);
   }

   @Override
   protected FilterAction getFilterType()
   {
      return FilterAction.COMPACT;
   }

   @Override
   protected String getLabel()
   {
      return "Compact";
   }
}
