/*
 * Supplies a thread status used as a filter, together with its display name.
 */
package com.zendeno.frontend.filter;

import com.zendeno.core.settings.profiling.ThreadStatus;

public interface FilterProvider 
{
   public ThreadStatus getFilter();
   public String getFilterName();
}
