package com.zendeno.frontend.calltree;

import com.zendeno.model.view.CallNodeSettings;
import com.zendeno.core.model.CallNode;
import com.zendeno.core.model.InvocationFilter.ProfileTreeData;
import com.zendeno.frontend.detail.TimeFormat;
import com.zendeno.frontend.ui.detail.metric.MetricType;
import com.zendeno.frontend.filter.TimeNode;

public class CallTreeNodeLabel extends TimeNode
{
  /**
   * Must match the "inh." key that CallTreeNodeHelp uses for its inherited entries.
   */
  public static final String INHERITED_PREFIX = "inh.";

  public CallTreeNodeLabel(ProfileTreeData paramProfileTreeData, com.zendeno.frontend.calltree2.CallTreeModel paramCallTreeModel)
  {
    super(paramProfileTreeData, paramCallTreeModel);
  }

  @Override
  public boolean isBottleneck()
  {
    CallNodeSettings localCallNodeSettings = getTimeSettings();
    // A zero total is excluded so the ratio below never divides by zero. Leaf-only nodes are never
    // bottlenecks.
    if ((!localCallNodeSettings.isBottleneckEnabled()) || (getValue() == 0L) || (getData().getNode().isLeafOnly()))
    {
      return false;
    }

    // A bottleneck when count times self value over total is below the configured ratio. For
    // example, count 2, self 200 and total 400 give 1.
    return getCount() * getSelfValue() / getValue() < localCallNodeSettings.getBottleneckRatio();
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
  protected void appendTimeHeader(StringBuilder paramStringBuilder)
  {
    if (shouldAppendDetails(paramStringBuilder))
    {
      super.appendTimeHeader(paramStringBuilder);
    }
    CallNodeSettings localCallNodeSettings = getTimeSettings();
    // The inherited self time is omitted for tree maps and for the root node.
    if ((localCallNodeSettings.isShowSelfTime()) && (!getModel().isTreeMap()) && (!isRootNode()))
    {
      paramStringBuilder.append("- inh. ");
      appendTime(localCallNodeSettings, getSelfValue(), paramStringBuilder);
    }
  }

  @Override
  protected boolean appendCountInfo(StringBuilder paramStringBuilder, CallNode.CallNodeInfo paramCallNodeInfo)
  {
    // Returns false only when a moved part was written and the node has no own value or count, so
    // nothing of its own follows.
    boolean bool = true;
    if (paramCallNodeInfo.getMovedValue() > 0L)
    {
      CallNodeSettings localCallNodeSettings = getTimeSettings();
      if (localCallNodeSettings.isMovedEnabled())
      {
        if (paramStringBuilder.length() > 0)
        {
          paramStringBuilder.append("- ");
        }
        paramStringBuilder.append("moved ");
        // The root shows the moved value alone, while other nodes format it together with the
        // moved count.
        if (isRootNode())
        {
          TimeFormat.format(paramStringBuilder, paramCallNodeInfo.getMovedValue(), MetricType.TIME, localCallNodeSettings.getTimeScale());

          paramStringBuilder.append(' ');
        }
        else {
          TimeFormat.format(paramCallNodeInfo.getMovedValue(), paramCallNodeInfo.getMovedCount(), paramStringBuilder, localCallNodeSettings);
        }

        if ((getTimeSettings().isShowInvocationCount()) && (!propagateHighlight()))
        {
          appendCountLine(paramStringBuilder, paramCallNodeInfo.getMovedCount());
        }
        paramStringBuilder.append(" ");
        if ((paramCallNodeInfo.getOwnValue() != 0L) || (paramCallNodeInfo.getOwnCount() != 0))
        {
          paramStringBuilder.append(" - ");
        } else {
          bool = false;
        }
      }
    }
    return bool;
  }

  @Override
  protected void appendCalls(StringBuilder paramStringBuilder) {
    boolean bool = true;
    if ((getData() instanceof CallNode.CallNodeInfo))
    {
      // a node that only carries moved values shows no own calls
      CallNode.CallNodeInfo localCallNodeInfo = (CallNode.CallNodeInfo)getData();
      if ((localCallNodeInfo.getMovedValue() > 0L) && (localCallNodeInfo.getOwnValue() == 0L) && (localCallNodeInfo.getOwnCount() == 0))
      {
        bool = false;
      }
    }
    if (bool)
      super.appendCalls(paramStringBuilder);
  }

  @Override
  protected boolean isTimeColumnVisible()
  {
    return true;
  }
}
