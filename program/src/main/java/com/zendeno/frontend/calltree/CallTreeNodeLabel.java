/*
 * Label for call-tree nodes. It builds the displayed text from total time, inherited self time,
 * moved values and call counts, and flags bottleneck nodes. appendTimeHeader, appendCountInfo and
 * appendCalls each add their part to one shared StringBuilder. Each reads the display options from
 * getTimeSettings() at the time it runs. A node whose only values were moved shows the moved part
 * and leaves out its own call count.
 */
package com.zendeno.frontend.calltree;

import com.zendeno.model.view.CallNodeSettings;
import com.zendeno.core.model.CallNode;
import com.zendeno.core.model.InvocationFilter.ProfileTreeData;
import com.zendeno.frontend.detail.TimeFormat;
import com.zendeno.frontend.ui.detail.metric.MetricType;
import com.zendeno.frontend.filter.TimeNode;

public class CallTreeNodeLabel extends TimeNode
{
  public static final String INHERITED_PREFIX = "inh.";

  public CallTreeNodeLabel(ProfileTreeData data, com.zendeno.frontend.calltree2.CallTreeModel model)
  {
    super(data, model);
  }

  @Override
  public boolean isBottleneck()
  {
    CallNodeSettings settings = getTimeSettings();
    // The zero-total check comes first so the division below never divides by zero. Leaf-only
    // nodes are never flagged, and neither is any node when bottleneck detection is switched off.
    if ((!settings.isBottleneckEnabled()) || (getValue() == 0L) || (getData().getNode().isLeafOnly()))
    {
      return false;
    }

    // Example: count 4, self value 50 and total 1000 give 4 * 50 / 1000. The node counts as a
    // bottleneck when that result is below the configured ratio.
    return getCount() * getSelfValue() / getValue() < settings.getBottleneckRatio();
  }

  @Override
  public String getUnitLabel()
  {
    return "";
  }

  @Override
  public boolean isCollapsible() {
    return true;
  }

  @Override
  protected void appendTimeHeader(StringBuilder builder)
  {
    if (shouldAppendDetails(builder))
    {
      super.appendTimeHeader(builder);
    }
    CallNodeSettings settings = getTimeSettings();
    // Self time is left out in tree-map mode and on the root node. Otherwise the header gets "-
    // inh. " followed by the self value formatted with the same settings.
    if ((settings.isShowSelfTime()) && (!getModel().isTreeMap()) && (!isRootNode()))
    {
      builder.append("- inh. ");
      appendTime(settings, getSelfValue(), builder);
    }
  }

  @Override
  protected boolean appendCountInfo(StringBuilder builder, CallNode.CallNodeInfo info)
  {
    // The result tells the caller whether own values follow. It becomes false only when moved text
    // was written and the node has neither an own value nor an own count.
    boolean bool = true;
    if (info.getMovedValue() > 0L)
    {
      CallNodeSettings settings = getTimeSettings();
      if (settings.isMovedEnabled())
      {
        if (builder.length() > 0)
        {
          builder.append("- ");
        }
        builder.append("moved ");
        // The root node gets plain time formatting using the scale from settings. Other nodes use
        // the form that also takes the moved count.
        if (isRootNode())
        {
          TimeFormat.format(builder, info.getMovedValue(), MetricType.TIME, settings.getTimeScale());

          builder.append(' ');
        }
        else {
          TimeFormat.format(info.getMovedValue(), info.getMovedCount(), builder, settings);
        }

        // The moved count is left out when highlight propagation is on, even if invocation counts
        // are enabled.
        if ((getTimeSettings().isShowInvocationCount()) && (!propagateHighlight()))
        {
          appendCountLine(builder, info.getMovedCount());
        }
        builder.append(" ");
        // The " - " separator is written only when own values will follow. Otherwise the method
        // returns false, telling the caller nothing more comes.
        if ((info.getOwnValue() != 0L) || (info.getOwnCount() != 0))
        {
          builder.append(" - ");
        } else {
          bool = false;
        }
      }
    }
    return bool;
  }

  @Override
  protected void appendCalls(StringBuilder builder) {
    boolean bool = true;
    if ((getData() instanceof CallNode.CallNodeInfo))
    {
      // a node that only carries moved values shows no own calls
      CallNode.CallNodeInfo info = (CallNode.CallNodeInfo)getData();
      if ((info.getMovedValue() > 0L) && (info.getOwnValue() == 0L) && (info.getOwnCount() == 0))
      {
        bool = false;
      }
    }
    if (bool)
      super.appendCalls(builder);
  }

  @Override
  protected boolean isTimeColumnVisible()
  {
    return true;
  }
}
