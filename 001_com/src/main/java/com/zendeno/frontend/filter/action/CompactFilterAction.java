package com.zendeno.frontend.filter.action;

import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.session.filter.FilterType;

/**
 * Adds a COMPACT class filter for the text it was created with.
 */
public class CompactFilterAction extends AbstractFilterAction
{
   public CompactFilterAction(String s, AbstractCallTreeView view)
   {
      super(s, view);
   }

   @Override
   protected FilterType getFilterType()
   {
      return FilterType.COMPACT;
   }

   @Override
   protected String getLabel()
   {
      return "Compact";
   }
}
