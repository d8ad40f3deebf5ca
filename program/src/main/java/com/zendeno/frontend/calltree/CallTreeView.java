/*
 * Navigator for the call tree. It exposes its model as this package's CallTreeModel and keeps the
 * tree's legend panel enabled in step with the current selection.
 */
package com.zendeno.frontend.calltree;

import com.zendeno.frontend.calltree2.SubTreeNavigator;

public class CallTreeView extends SubTreeNavigator
{
  public CallTreeView(CallTreeModel model)
  {
    super(model);
  }

  public CallTreeModel getCallTreeModel()
  {
    return (CallTreeModel)super.getModel();
  }

  @Override
  protected void updateActions(boolean expandable, boolean isCallNodeSelected, boolean isParallelSelected) {
    super.updateActions(expandable, isCallNodeSelected, isParallelSelected);
    // Runs after the base update so the legend sees the same selection flags. getCallTreeModel
    // casts the model and throws if it is any other type.
    getCallTreeModel().getTree().getLegendPanel().updateEnabledState(isCallNodeSelected, isParallelSelected);
  }

  @Override
  public com.zendeno.frontend.calltree2.CallTreeModel getModel()
  {
    return getCallTreeModel();
  }
}
