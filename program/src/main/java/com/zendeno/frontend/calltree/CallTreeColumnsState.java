/*
 * Column menu for the call tree panel. It adds a separator plus the tree's header and footer at
 * the leading end, then lets the base class add its own entries.
 */
package com.zendeno.frontend.calltree;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.frontend.views.base.calltree2.ColumnsStateBase;

public class CallTreeColumnsState extends ColumnsStateBase
{
  public CallTreeColumnsState(CallTreeViewPanel viewPanel)
  {
    super(viewPanel);
  }

  @Override
  protected void configure(MenuBuilder builder)
  {
    // Throws ClassCastException if the panel's content is not a CallTreeBase.
    CallTreeBase callTree = (CallTreeBase)getViewPanel().getContent();
    builder.addSeparator(MenuBuilder.LEADING);
    builder.add(callTree.getHeader(), MenuBuilder.LEADING);
    builder.add(callTree.getFooter(), MenuBuilder.LEADING);
    super.configure(builder);
  }
}
