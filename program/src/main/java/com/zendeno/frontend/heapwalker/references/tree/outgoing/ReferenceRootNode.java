/*
 * Root of a heap tree view; it creates RootObjectNode children with a null object and this root as
 * parent. getSourceNode returns the source cast back to AbstractHeapTreeView.
 */
package com.zendeno.frontend.heapwalker.references.tree.outgoing;

import com.zendeno.frontend.views.heapwalker.references.tree.base.AbstractHeapTreeView;
import com.zendeno.frontend.views.heapwalker.references.tree.base.HeapRootNode;
import com.welneria.framework.gui.tree.BaseTreeNode;

public class ReferenceRootNode extends HeapRootNode {
  public ReferenceRootNode(AbstractHeapTreeView treeView) {
    super(treeView, false);
  }

  @Override
  protected BaseTreeNode createChildNode() {
    return new RootObjectNode(null, this);
  }

  public AbstractHeapTreeView getSourceNode() {
    return (AbstractHeapTreeView)getSource();
  }
}
