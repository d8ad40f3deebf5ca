package com.zendeno.frontend.memory.allocation;

import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.frontend.detail.DetailColumn;
import com.zendeno.frontend.views.ViewContext;
import com.zendeno.frontend.views.ViewHost;

/**
 * Base of the allocation call trees shown outside the live memory section (the heap walker's
 * allocation views): a call tree view of the given view host, with the given tree settings.
 */
public abstract class AllocationViewContext extends AbstractCallTreeView
{
   private final ViewHost viewHost;

   protected AllocationViewContext(ViewHost viewHost, DetailColumn<FrontendWindow> treeSettings)
   {
      super(ViewContext.DEFAULT, treeSettings);
      this.viewHost = viewHost;
   }

   /** The group of views this view is shown in. */
   public ViewHost getViewHost()
   {
      return viewHost;
   }
}
