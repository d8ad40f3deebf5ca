/*
 * Node info for time values. It fixes the metric to MetricType.TIME, and its detail view is a
 * selector titled "Calls" when CPU time was recorded and "Events" otherwise.
 */
package com.zendeno.frontend.calltree;

import com.zendeno.session.settings.types.Alignment;
import com.zendeno.core.session.Command;
import com.zendeno.frontend.detail.DetailView;
import com.zendeno.frontend.ui.detail.metric.MetricType;
import com.zendeno.frontend.calltree2.CallTreeNode;
import com.zendeno.frontend.calltree2.CallTreeNodeInfo;
import com.zendeno.frontend.views.base.calltree2.SelectorBase;

public class TimeMeasurementModel extends CallTreeNodeInfo
{
  public TimeMeasurementModel(CallTreeNode node, Command command, Alignment alignment)
  {
    super(node, command, MetricType.TIME, alignment);
  }

  @Override
  public SelectorBase createDetails()
  {
    return new CallsOrEventsSelector(isCpuRecorded());
  }

  @Override
  public DetailView createView()
  {
    // Returns the same kind of selector as createDetails, built anew on each call.
    return createDetails();
  }
}
