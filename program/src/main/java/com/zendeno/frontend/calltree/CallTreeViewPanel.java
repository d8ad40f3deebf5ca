/*
 * Tree panel for a call tree whose column menu is a CallTreeColumnsState bound to this panel,
 * adding the tree's header and footer entries.
 */
package com.zendeno.frontend.calltree;

import com.zendeno.frontend.ui.detail.column.ColumnBuilder;
import com.zendeno.frontend.filter.ThreadTreeModel;

import javax.swing.JTree;

public class CallTreeViewPanel extends ThreadTreeModel
{
  public CallTreeViewPanel(CallTreeBase callTree, JTree tree)
  {
    super(callTree, tree);
  }

  @Override
  protected ColumnBuilder createColumnBuilder()
  {
    return new CallTreeColumnsState(this);
  }
}
