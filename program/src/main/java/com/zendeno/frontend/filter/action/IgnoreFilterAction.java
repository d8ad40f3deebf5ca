/*
 * Filter menu action that, when run, appends an IGNORED class filter for its text to the session
 * filters, labelled "Ignore" before the bold text.
 */
package com.zendeno.frontend.filter.action;

import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.core.model.FilterAction;

public class IgnoreFilterAction extends AbstractFilterAction
{
   public IgnoreFilterAction(String s, AbstractCallTreeView view)
   {
      super(s, view);
   }

   @Override
   protected FilterAction getFilterType()
   {
      return FilterAction.IGNORED;
   }

   @Override
   protected String getLabel()
   {
      return "Ignore";
   }
}
