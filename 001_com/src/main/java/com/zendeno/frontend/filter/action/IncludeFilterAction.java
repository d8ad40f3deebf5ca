package com.zendeno.frontend.filter.action;

import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.session.filter.FilterType;

/**
 * Adds a PROFILED class filter, labelled "Include", for the text it was created with.
 */
public class IncludeFilterAction extends AbstractFilterAction
{
   public IncludeFilterAction(String s, AbstractCallTreeView view)
   {
      super(s, view);
   }

   @Override
   protected FilterType getFilterType()
   {
      return FilterType.PROFILED;
   }

   @Override
   protected String getLabel()
   {
      return "Include";
   }
}
