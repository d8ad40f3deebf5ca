package com.zendeno.frontend.calltree;

import com.zendeno.frontend.calltree2.SubTreeNavigator;

public class CallTreeView extends SubTreeNavigator
{
  public CallTreeView(CallTreeModel paramCallTreeModel)
  {
    super(paramCallTreeModel);
  }

  /**
   * Narrows the model to CallTreeModel. The constructor only accepts one.
   */
  public CallTreeModel getCallTreeModel()
  {
    return (CallTreeModel)super.getModel();
  }

  @Override
  protected void updateActions(boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3) {
    super.updateActions(paramBoolean1, paramBoolean2, paramBoolean3);
    // Once the base has applied all three flags, only the second and third are passed on to the
    // legend panel.
    getCallTreeModel().getTree().getLegendPanel().updateEnabledState(paramBoolean2, paramBoolean3);
  }

  @Override
  public com.zendeno.frontend.calltree2.CallTreeModel getModel()
  {
    // Calls getCallTreeModel, which uses super.getModel, so the two overrides do not recurse.
    return getCallTreeModel();
  }
}
