/*
 * Tracks navigation state for the allocation call tree on top of an AllocationViewModel. After
 * each action update it turns the view's size bar options on only while a call node is selected.
 */
package com.zendeno.frontend.memory.allocation;

import com.zendeno.frontend.calltree2.CallTreeModel;
import com.zendeno.frontend.calltree2.SubTreeNavigator;

public class AllocationBacktraceState extends SubTreeNavigator
{
   public AllocationBacktraceState(AllocationViewModel viewModel)
   {
      super(viewModel);
   }

   public AllocationViewModel getViewModel()
   {
      return (AllocationViewModel)super.getModel();
   }

   @Override
   protected void updateActions(boolean expandable, boolean isCallNodeSelected, boolean isParallelSelected)
   {
      super.updateActions(expandable, isCallNodeSelected, isParallelSelected);
      // Runs after the base update so the size bar options follow the same selection flag that the
      // inherited actions just used.
      getViewModel().getAllocationsView().getSizeBarOptions().setEnabled(isCallNodeSelected);
   }

   @Override
   public CallTreeModel getModel()
   {
      return getViewModel();
   }
}
