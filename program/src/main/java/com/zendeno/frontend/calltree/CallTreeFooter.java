/*
 * Footer for a call tree. After the base footer's entries, it appends the tree's options, totals
 * and legend panels, followed by a separator, at the trailing end.
 */
package com.zendeno.frontend.calltree;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.frontend.views.base.calltree2.CallTreeFooterBase;

public class CallTreeFooter extends CallTreeFooterBase
{
  public CallTreeFooter(CallTreeBase callTree)
  {
    super(callTree);
  }

  @Override
  protected void configure(MenuBuilder builder) {
    super.configure(builder);
    // The cast expects the owner to be a CallTreeBase, the type the constructor takes.
    CallTreeBase callTree = (CallTreeBase)getOwner();

    builder.add(callTree.getOptionsPanel(), MenuBuilder.TRAILING);
    builder.add(callTree.getTotalsPanel(), MenuBuilder.TRAILING);
    builder.add(callTree.getLegendPanel().getPanel(), MenuBuilder.TRAILING);
    builder.addSeparator(MenuBuilder.TRAILING);
  }
}
