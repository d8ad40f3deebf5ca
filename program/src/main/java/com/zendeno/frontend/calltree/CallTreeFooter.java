package com.zendeno.frontend.calltree;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.frontend.views.base.calltree2.CallTreeFooterBase;

public class CallTreeFooter extends CallTreeFooterBase
{
  public CallTreeFooter(CallTreeBase paramCallTreeBase)
  {
    super(paramCallTreeBase);
  }

  @Override
  protected void configure(MenuBuilder paramLayoutBuilder) {
    // The base items come first, then options, totals and legend on the trailing side, closed by a
    // separator.
    super.configure(paramLayoutBuilder);
    CallTreeBase localCallTreeBase = (CallTreeBase)getOwner();

    paramLayoutBuilder.add(localCallTreeBase.getOptionsPanel(), MenuBuilder.TRAILING);
    paramLayoutBuilder.add(localCallTreeBase.getTotalsPanel(), MenuBuilder.TRAILING);
    paramLayoutBuilder.add(localCallTreeBase.getLegendPanel().getPanel(), MenuBuilder.TRAILING);
    paramLayoutBuilder.addSeparator(MenuBuilder.TRAILING);
  }
}
