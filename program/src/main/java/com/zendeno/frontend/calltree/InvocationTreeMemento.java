package com.zendeno.frontend.calltree;

import com.zendeno.core.model.InvocationNode;
import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.frontend.calltree2.FilterableTreeListener;
import com.zendeno.frontend.calltree2.TreeListener;
import com.zendeno.frontend.calltree2.TreeState;
import com.zendeno.frontend.invocation.removal.RemovalState;
import com.zendeno.frontend.filter.ThreadTimeMemento;

import java.util.List;

/**
 * Keeps the call tree's root path and selected site filter alongside the base thread and time
 * state.
 */
public class InvocationTreeMemento extends ThreadTimeMemento
  implements FilterableTreeListener
{
  private TreeState state = new TreeState();

  public InvocationTreeMemento(CallTreeBase paramCallTreeBase)
  {
    super(paramCallTreeBase);
  }

  protected CallTreeBase getTree() {
    return (CallTreeBase)super.getTreeBase();
  }

  @Override
  public List<InvocationNode> getRootPath()
  {
    return this.state.getNodes();
  }

  @Override
  public void setSelectedSite(RemovalState paramRemovalState)
  {
    // Passes this memento so the tree state can notify it as listener when the filter or path
    // changes.
    this.state.setFilter(paramRemovalState, this);
  }

  @Override
  public RemovalState getSelectedSite()
  {
    return this.state.getFilter();
  }

  @Override
  public void setRootPath(List<InvocationNode> paramList)
  {
    this.state.setNodes(paramList, this);
  }

  @Override
  public void initialize() {
    super.initialize();
    // The base is reset first, then the root path and filter are cleared.
    this.state.clear(this);
  }

  @Override
  public String toString()
  {
    return "InvocationTreeMemento{" + describe() + '}';
  }

  @Override
  protected String describe() {
    return super.describe() + ", rootPath=" + this.state.getNodes();
  }

  @Override
  public TreeListener copy()
  {
    InvocationTreeMemento localInvocationTreeMemento = (InvocationTreeMemento)super.copy();
    // Gives the copy its own TreeState, so a path or filter change in one memento does not show in
    // the other.
    localInvocationTreeMemento.state = this.state.copy();
    return localInvocationTreeMemento;
  }

  @Override
  protected AbstractCallTreeView getTreeBase() {
    return getTree();
  }
}
