/*
 * Handles tree selection for the allocation call tree and uses AllocationTreeColumns to supply the
 * column and menu provider.
 */
package com.zendeno.frontend.memory.allocation;

import com.zendeno.frontend.components.detail.table.ColumnsProvider;
import com.zendeno.frontend.calltree2.SelectionHandler;

import javax.swing.JTree;

public class AllocationTreeView extends SelectionHandler
{
   // Constructors
   public AllocationTreeView(AllocationsTreeView callTree, JTree tree)
   {
      super(callTree, tree);
   }

   // Methods
   @Override
   protected ColumnsProvider createCellRenderer()
   {
      return new AllocationTreeColumns(this);
   }
}
