/*
 * Root tab that wires up a call tree. Its tree manager is a CallTreeView over a new CallTreeModel
 * for the tree, and after base initialization that navigator becomes the legend panel's context.
 * getViewContext and createTreeManager each build a new model whenever they are called.
 */
package com.zendeno.frontend.calltree;

import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.frontend.calltree2.CallTreeRootTab;
import com.zendeno.frontend.calltree2.SubTreeNavigator;
import com.zendeno.frontend.calltree2.ThreadTreeManager;

public class CallTreeViewFactory extends CallTreeRootTab
{
  public CallTreeViewFactory(CallTreeBase callTree)
  {
    super(callTree);
  }

  protected CallTreeBase getView() {
    // getRootObject returns this same value, so both accessors expose the root as a CallTreeBase.
    // A root of any other type would throw ClassCastException here.
    return (CallTreeBase)super.getRootObject();
  }

  @Override
  protected ThreadTreeManager createTreeManager()
  {
    // Each call creates a new model and a new navigator. Nothing is cached between calls.
    return new CallTreeView(createModel());
  }

  protected CallTreeModel createModel() {
    return new CallTreeModel(getView());
  }

  @Override
  protected void initialize() {
    // The base initialization runs first, then the navigator is handed to the legend panel. The
    // cast holds because createTreeManager returns a CallTreeView.
    super.initialize();
    CallTreeBase callTree = getView();
    SubTreeNavigator navigator = (SubTreeNavigator)getTreeManager();
    callTree.getLegendPanel().setContext(navigator);
  }

  @Override
  protected AbstractCallTreeView getRootObject()
  {
    return getView();
  }

  @Override
  protected com.zendeno.frontend.calltree2.CallTreeModel getViewContext()
  {
    return createModel();
  }
}
