/*
 * Time node for hot spot trees. Its unit label is the fixed prefix "hot spot ", including the
 * trailing space.
 */
package com.zendeno.frontend.hotspot;

import com.zendeno.core.model.InvocationFilter.ProfileTreeData;
import com.zendeno.frontend.calltree2.CallTreeModel;
import com.zendeno.frontend.filter.TimeNode;

public class HotSpotNode extends TimeNode 
{
   public static final String HOT_SPOT_PREFIX = "hot spot ";

   public HotSpotNode(ProfileTreeData data, CallTreeModel model) 
   {
      super(data, model);
   }

   @Override
   public String getUnitLabel() 
   {
      return HOT_SPOT_PREFIX;
   }
}
