/*
 * A call tree model bound to an AllocationsTreeView, whose view accessors return that narrower
 * type through a cast.
 */
package com.zendeno.frontend.memory.allocation;

import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.frontend.calltree2.CallTreeModel;

public class AllocationViewModel extends CallTreeModel
{
   public AllocationViewModel(AllocationsTreeView view)
   {
      super(view);
   }

   public AllocationsTreeView getAllocationsView()
   {
      return (AllocationsTreeView)super.getView();
   }

   @Override
   public AbstractCallTreeView getView()
   {
      return getAllocationsView();
   }
}
