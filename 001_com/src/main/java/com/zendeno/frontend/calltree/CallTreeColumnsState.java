package com.zendeno.frontend.calltree;

import com.welneria.framework.gui.layout.LayoutBuilder;
import com.zendeno.frontend.views.base.calltree2.ColumnsStateBase;

public class CallTreeColumnsState extends ColumnsStateBase
{
  public CallTreeColumnsState(CallTreeViewPanel paramCallTreeViewPanel)
  {
    super(paramCallTreeViewPanel);
  }

  @Override
  protected void configure(LayoutBuilder paramLayoutBuilder)
  {
    CallTreeBase localCallTreeBase = (CallTreeBase)(CallTreeBase)getViewPanel().getContent();
    // These leading items are added before super.configure, so they come ahead of the base class's
    // items.
    paramLayoutBuilder.addSeparator(LayoutBuilder.LEADING);
    paramLayoutBuilder.add(localCallTreeBase.getHeader(), LayoutBuilder.LEADING);
    paramLayoutBuilder.add(localCallTreeBase.getFooter(), LayoutBuilder.LEADING);
    super.configure(paramLayoutBuilder);
  }
}
