/*
 * Narrows the calltree2 model so that getTree() and getView() both return the owning tree as a
 * CallTreeBase.
 */
package com.zendeno.frontend.calltree;

import com.zendeno.frontend.calltree2.AbstractCallTreeView;

public class CallTreeModel extends com.zendeno.frontend.calltree2.CallTreeModel
{
  public CallTreeModel(CallTreeBase callTree)
  {
    super(callTree);
  }

  public CallTreeBase getTree() {
    return (CallTreeBase)super.getView();
  }

  @Override
  public AbstractCallTreeView getView()
  {
    return getTree();
  }
}
