/*
 * Creates the backtrace root tab for the allocation call tree. Its tree manager is an
 * AllocationBacktraceState around a new AllocationViewModel. After initialization, that navigator
 * becomes the context of the view's size bar options, so option actions work on the tab's own
 * tree.
 */
package com.zendeno.frontend.memory.allocation;

import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.frontend.calltree2.CallTreeModel;
import com.zendeno.frontend.calltree2.CallTreeRootTab;
import com.zendeno.frontend.calltree2.SubTreeNavigator;
import com.zendeno.frontend.calltree2.ThreadTreeManager;

public class AllocationTreeFactory extends CallTreeRootTab
{
   // Constructors
   public AllocationTreeFactory(AllocationsTreeView host)
   {
      super(host);
   }

   // Methods
   protected AllocationsTreeView getView()
   {
      return (AllocationsTreeView)super.getDisplayView();
   }

   @Override
   protected ThreadTreeManager createTreeManager()
   {
      return new AllocationBacktraceState(createViewModel());
   }

   protected AllocationViewModel createViewModel()
   {
      return new AllocationViewModel(getView());
   }

   @Override
   protected void initialize()
   {
      super.initialize();
      AllocationsTreeView view = getView();
      // This cast holds because createTreeManager() always returns an AllocationBacktraceState.
      SubTreeNavigator model = (SubTreeNavigator)getTreeManager();
      view.getSizeBarOptions().setContext(model);
   }

   @Override
   protected AbstractCallTreeView getDisplayView()
   {
      return getView();
   }

   @Override
   protected CallTreeModel getViewContext()
   {
      // Each call builds a new view model, separate from the one inside the tree manager.
      return createViewModel();
   }
}
