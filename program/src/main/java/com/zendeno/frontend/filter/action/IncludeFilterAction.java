/*
 * Filter menu action that, when run, appends a PROFILED class filter for its text to the session
 * filters, labelled "Include" before the bold text.
 */
package com.zendeno.frontend.filter.action;

import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.core.model.FilterAction;

public class IncludeFilterAction extends AbstractFilterAction
{
   public IncludeFilterAction(String s, AbstractCallTreeView view)
   {
      super(s, view);
   }

   @Override
   protected FilterAction getFilterType()
   {
      return FilterAction.PROFILED;
   }

   @Override
   protected String getLabel()
   {
      return "Include";
   }
}
