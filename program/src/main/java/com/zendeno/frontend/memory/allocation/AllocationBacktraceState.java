package com.zendeno.frontend.memory.allocation;

import com.zendeno.frontend.calltree2.CallTreeModel;
import com.zendeno.frontend.calltree2.SubTreeNavigator;

/**
 * Sub-tree navigator for the allocation call tree. It also keeps the size bar options in step with
 * its enable state.
 */
public class AllocationBacktraceState extends SubTreeNavigator
{
   public AllocationBacktraceState(AllocationViewModel viewModel)
   {
      super(viewModel);
   }

   public AllocationViewModel getViewModel()
   {
      // Calls super.getModel() and not getModel(). The override below delegates here, so calling
      // getModel() would recurse forever.
      return (AllocationViewModel)super.getModel();
   }

   @Override
   protected void updateActions(boolean c, boolean e, boolean m)
   {
      super.updateActions(c, e, m);
      // The size bar options follow the same flag as the second enable state passed to the
      // superclass.
      getViewModel().getAllocationsView().getSizeBarOptions().setEnabled(e);
   }

   @Override
   public CallTreeModel getModel()
   {
      return getViewModel();
   }
}
