/*
 * Tree memento that adds a root path of invocation nodes and a selected removal site to the thread
 * time state, keeping both in one TreeState. The setters pass this memento to the state along with
 * the new value. initialize clears the state after the base reset, and copy gives the new memento
 * state.copy() in place of the field it got from super.copy().
 */
package com.zendeno.frontend.calltree;

import com.zendeno.core.model.InvocationNode;
import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.frontend.calltree2.FilterableTreeListener;
import com.zendeno.frontend.calltree2.TreeListener;
import com.zendeno.frontend.calltree2.TreeState;
import com.zendeno.frontend.invocation.removal.RemovalState;
import com.zendeno.frontend.filter.ThreadTimeMemento;

import java.util.List;

public class InvocationTreeMemento extends ThreadTimeMemento
  implements FilterableTreeListener
{
  /**
   * Holds both the root path and the selected site. The getters read straight from it.
   */
  private TreeState state = new TreeState();

  public InvocationTreeMemento(CallTreeBase callTree)
  {
    super(callTree);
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
  public void setSelectedSite(RemovalState site)
  {
    this.state.setFilter(site, this);
  }

  @Override
  public RemovalState getSelectedSite()
  {
    return this.state.getFilter();
  }

  @Override
  public void setRootPath(List<InvocationNode> rootPath)
  {
    this.state.setNodes(rootPath, this);
  }

  @Override
  public void initialize() {
    super.initialize();
    // Clearing comes after super.initialize(), so the root path and site are emptied whatever the
    // base reset did.
    this.state.clear(this);
  }

  @Override
  public String toString()
  {
    return "InvocationTreeMemento{" + describe() + '}';
  }

  @Override
  protected String describe() {
    // The root path is shown in the list's own string form, and toString wraps the whole text in
    // "InvocationTreeMemento{...}".
    return super.describe() + ", rootPath=" + this.state.getNodes();
  }

  @Override
  public TreeListener copy()
  {
    // The cast works only when super.copy() returns an object of this class.
    InvocationTreeMemento copy = (InvocationTreeMemento)super.copy();
    copy.state = this.state.copy();
    return copy;
  }

  @Override
  protected AbstractCallTreeView getTreeBase() {
    return getTree();
  }
}
