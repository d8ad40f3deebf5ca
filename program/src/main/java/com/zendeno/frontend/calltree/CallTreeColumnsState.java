package com.zendeno.frontend.calltree;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.frontend.views.base.calltree2.ColumnsStateBase;

public class CallTreeColumnsState extends ColumnsStateBase
{
  public CallTreeColumnsState(CallTreeViewPanel paramCallTreeViewPanel)
  {
    super(paramCallTreeViewPanel);
  }

  @Override
  protected void configure(MenuBuilder paramLayoutBuilder)
  {
    CallTreeBase localCallTreeBase = (CallTreeBase)getViewPanel().getContent();
    // These leading items are added before super.configure, so they come ahead of the base class's
    // items.
    paramLayoutBuilder.addSeparator(MenuBuilder.LEADING);
    paramLayoutBuilder.add(localCallTreeBase.getHeader(), MenuBuilder.LEADING);
    paramLayoutBuilder.add(localCallTreeBase.getFooter(), MenuBuilder.LEADING);
    super.configure(paramLayoutBuilder);
  }
}
