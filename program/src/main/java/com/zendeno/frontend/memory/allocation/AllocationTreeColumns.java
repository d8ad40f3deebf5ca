/*
 * Builds the context menu for the allocation call tree. It puts the owning view's heap walker
 * action, a separator, the view settings and the find action in the tree section, then adds the
 * inherited columns.
 */
package com.zendeno.frontend.memory.allocation;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.frontend.views.common.calltree.CallTreeColumns;

public class AllocationTreeColumns extends CallTreeColumns
{
   public AllocationTreeColumns(AllocationTreeView tree)
   {
      super(tree);
   }

   // Overridden Methods
   @Override
   protected void addColumns(MenuBuilder builder)
   {
      // The handler's call tree must be an AllocationsTreeView, since its actions are read from
      // it.
      AllocationsTreeView callTree = (AllocationsTreeView)getHandler().getCallTree();
      builder.add(callTree.getHeapWalkerAction(), MenuBuilder.TREE_SECTION);
      builder.addSeparator(MenuBuilder.TREE_SECTION);

      builder.add(callTree.getViewSettings(), MenuBuilder.TREE_SECTION);
      builder.add(callTree.getFindAction(), MenuBuilder.TREE_SECTION);
      super.addColumns(builder);
   }
}
