package com.zendeno.frontend.filter.action;

import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.session.filter.FilterType;

/**
 * Adds an IGNORED class filter for the text it was created with.
 */
public class IgnoreFilterAction extends AbstractFilterAction
{
   public IgnoreFilterAction(String s, AbstractCallTreeView view)
   {
      super(s, view);
   }

   @Override
   protected FilterType getFilterType()
   {
      return FilterType.IGNORED;
   }

   @Override
   protected String getLabel()
   {
      return "Ignore";
   }
}
