/*
 * Identity key that adds a thread status to the element type held by ElementIdentityKey. Two items
 * are equal only when the base key is equal and both refer to the same ThreadStatus instance.
 */
package com.zendeno.frontend.filter;

import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.core.settings.profiling.ThreadStatus;
import com.zendeno.frontend.invocation.hidden.ElementIdentityKey;

public class FilterItem extends ElementIdentityKey 
{
   private ThreadStatus filter;

   public FilterItem(ElementType elementType, ThreadStatus filter) 
   {
      super(elementType);
      this.filter = filter;
   }

   @Override
   public boolean equals(Object obj) 
   {
      if(!super.equals(obj))
         return false;
      FilterItem item = (FilterItem)obj;
      if(filter != item.filter)
         return false;
      return true;
   }

   @Override
   public int hashCode() 
   {
      // Combines the base hash with the status hash, so items that differ only in status usually
      // land in different buckets.
      return 31 * super.hashCode() + filter.hashCode();
   }
}
