/*
 * Bar model for a hot spot tree whose adjust step returns each index unchanged.
 */
package com.zendeno.frontend.hotspot;

import com.zendeno.frontend.calltree2.CallTreeBarModel;

public class HotSpotIndexModel extends CallTreeBarModel 
{
   public HotSpotIndexModel(HotSpotTree hotSpotTree) 
   {
      super(hotSpotTree);
   }

   @Override
   protected int adjust(int index) 
   {
      return index;
   }
}
