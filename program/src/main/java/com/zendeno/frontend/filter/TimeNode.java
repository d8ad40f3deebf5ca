/*
 * Tree node that builds a call tree entry's text and HTML summary from its time data, using the
 * owning view's call node settings. The text is an optional percentage, an optional time, an
 * optional call count and then the label. Nodes whose data is ValueData show and export the
 * probe's value instead of the usual label. Subclasses supply the unit label and can switch to
 * relative values. The view must be a FilterProvider, and for run details a ThreadTreePanel.
 */
package com.zendeno.frontend.filter;

import com.welneria.framework.util.HtmlExport;
import com.zendeno.agent.probe.ProbeDescriptor;
import com.zendeno.core.settings.profiling.ProfilingMode;
import com.zendeno.core.settings.profiling.ThreadStatus;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.detail.TimeFormat;
import com.zendeno.frontend.common.detail.nodes.ValueData;
import com.zendeno.frontend.ui.detail.metric.MetricType;
import com.zendeno.frontend.calltree2.CallTreeModel;
import com.zendeno.frontend.calltree2.CallTreeNode;
import com.zendeno.model.view.CallNodeSettings;

import java.util.Map;

import javax.swing.tree.TreePath;

public abstract class TimeNode extends CallTreeNode {
    public TimeNode(InvocationFilter.ProfileTreeData data, CallTreeModel model) {
        super(data, model);
    }

    @Override
    public void resetCache() {
        super.resetCache();
        // The cached label is dropped along with the other caches, so the next label is built
        // anew.
        cachedLabel = null;
    }

    @Override
    protected void appendLabel(StringBuilder builder) {
        if (getData() instanceof ValueData) {
            ProbeDescriptor data = ((ValueData) getData()).getProbe();
            // Value nodes are labelled with the probe's value, formatted by the view.
            builder.append(getView().formatLabel(data.getValue(), null));
        } else {
            super.appendLabel(builder);
        }
    }

    @Override
    protected String getValueKey() {
        return "time";
    }

    @Override
    public void exportProperties(Map<String, String> map) {
        if (getData() instanceof ValueData) {
            // Value nodes export the probe value, the time under getValueKey ("time" here) and the
            // count. Other nodes export what the superclass exports.
            map.put("value", ((ValueData) getData()).getProbe().getValue());
            map.put(getValueKey(), String.valueOf(getValue()));
            map.put("count", String.valueOf(getData().getCount()));
        } else {
            super.exportProperties(map);
        }
    }

    public abstract String getUnitLabel();

    /** The node's name, its label without the values ({@link #buildLabel()}). */
    protected String getNodeName() {
        return buildLabel();
    }

    /**
     * Whether the node shows relative (histogram) values; the time nodes show absolute ones: the
     * percentage before the time, the time with its call count.
     */
    protected boolean isRelative() {
        return false;
    }

    /** Whether the node is a bottleneck by the view's call tree settings; only the call tree's nodes tell. */
    public boolean isBottleneck() {
        return false;
    }

    /** Whether the node's sub-tree can be collapsed into it (the cumulated and recursion views). */
    public boolean isCollapsible() {
        return false;
    }

    /** Whether the node's label shows its time. */
    protected boolean isTimeColumnVisible() {
        return false;
    }

    @Override
    protected void resetText() {
        // A node that is not initialized keeps its current text.
        if (!isInitialized()) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        if (getTimeSettings() != null) {
            appendTimeHeader(builder);
            // Without settings, only the label is written. The call count is left out in sampling
            // mode.
            if (getTimeSettings().isShowInvocationCount() &&
                    !propagateHighlight()) {
                appendCalls(builder);
            }
        }
        appendLabel(builder);
        text = builder.toString();
    }

    @Override
    public String getHtmlSummary() {
        if (!isInitialized()) {
            // A node that is not initialized returns the literal "<error>" instead of a summary.
            return "<error>";
        }
        StringBuilder builder = new StringBuilder("<html>");
        builder.append("<b>");
        builder.append(HtmlExport.escape(getNodeName()));
        builder.append("</b>");
        builder.append("<br>Time: ");
        if (getTimeSettings() != null) {
            appendTimeHeader(builder);
            if (getTimeSettings().isShowInvocationCount() && !propagateHighlight()) {
                builder.append("<br>Calls: ");
                builder.append(FrontendApplication.formatNumber(getData().getCount()));
            }
        }
        builder.append("<br>Depth: ");
        // A marked node reports its parent's depth.
        CallTreeNode graphNode = isMarked() ? (CallTreeNode) getParent() : (CallTreeNode) this;
        // If reading the depth fails, the node's tree path and the stack trace go to standard
        // error, and the summary still ends with " levels".
        try {
            builder.append((int) graphNode.getInfo().depth.getValue());
        } catch (Exception e) {
            System.err.println(new TreePath(this.getPath()));
            e.printStackTrace();
        }
        builder.append(" levels");
        return builder.toString();
    }

    @Override
    public CallNodeSettings getDisplayConfig() {
        return getTimeSettings();
    }

    protected boolean propagateHighlight() {
        // True only in sampling mode. resetText and getHtmlSummary then leave out the call count.
        return getView().getFrontendWindow().getSessionSettings().getProfilingMode() == ProfilingMode.SAMPLING;
    }

    protected void appendCalls(StringBuilder builder) {
        appendCountLine(builder, getData().getCount());
    }

    /**
     * Writes "- ", the formatted count, a space, the unit label directly followed by the view's
     * filter name, and a closing space. For example, an invocation view gives "- " + count + " " +
     * unit + "inv. ".
     */
    protected final void appendCountLine(StringBuilder builder, int calls) {
        builder.append("- ");
        builder.append(FrontendApplication.formatNumber(calls));
        builder.append(" ");
        builder.append(getUnitLabel());
        builder.append(((FilterProvider) getView()).getFilterName());
        builder.append(" ");
    }

    protected void appendTimeHeader(StringBuilder builder) {
        // Absolute nodes start with the percentage and "% ". The time follows only when the
        // settings show time and the view times a probe, with "- " in front if anything was
        // written before it. For example, percent text p gives "p% - " followed by the time.
        if (!isRelative()) {
            builder.append(formatPercent());
            builder.append("% ");
        }
        CallNodeSettings displayConfig = getTimeSettings();
        if (displayConfig.isShowTime() && getView().isTimedProbe()) {
            if (builder.length() > 0) {
                builder.append("- ");
            }
            appendTime(displayConfig, getData().getTime(), builder);
        }
    }

    protected void appendTime(CallNodeSettings settings, long time, StringBuilder builder) {
        // Relative nodes write the bare time in the settings' scale plus a space. Absolute ones
        // let TimeFormat combine the time with the call count.
        if (isRelative()) {
            TimeFormat.appendValue(builder, time, MetricType.TIME, settings.getTimeScale());
            builder.append(' ');
        } else {
            TimeFormat.appendTime(time, getData().getCount(), builder, settings);
        }
    }

    public CallNodeSettings getTimeSettings() {
        // The cast requires the view's primary data to be call node settings.
        return (CallNodeSettings) getView().getPrimaryData();
    }

    /** The model of the node's tree, which knows the thread status its data were made for. */
    protected CallTreeModel getNode() {
        return getModel();
    }

    @Override
    protected void appendRunDetails(StringBuilder builder) {
        // Compares the selected status id with the one the model's data were made for. When they
        // differ, the recorded status is named, or the quotes are left empty when the id is
        // unknown.
        int threadStatus = ((ThreadTreePanel) getView()).getThreadStatusSelector().getThreadStatus().getId();
        int status = getNode().getThreadStatusId();
        if (threadStatus != status) {
            builder.append(", recorded for \"");
            ThreadStatus recordedStatus = ThreadStatus.fromId(status);
            if (recordedStatus != null) {
                builder.append(recordedStatus.toString().trim());
            }
            builder.append("\"");
        }
    }
}
