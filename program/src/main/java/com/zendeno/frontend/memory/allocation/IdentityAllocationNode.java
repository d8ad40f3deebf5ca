package com.zendeno.frontend.memory.allocation;

import com.zendeno.frontend.calltree2.CallTreeBarModel;
import com.zendeno.frontend.heapwalker.views.modes.HotSpotsView;

/**
 * Bar model for the hot spot allocation tree. The values are mapped onto the size bar length without modifications.
 */
public class IdentityAllocationNode extends CallTreeBarModel
{
   // Constructors

   /**
    * Constructor for a {@link IdentityAllocationNode}.
    *
    * @param viewContext The hot spot tree that shows the bars.
    */
   public IdentityAllocationNode(HotSpotsView viewContext)
   {
      super(viewContext);
   }

   // Overridden Methods
   @Override
   protected int mapValue(int count)
   {
      // Bar length equals the value unchanged. For example, 250 maps to 250.
      return count;
   }
}
