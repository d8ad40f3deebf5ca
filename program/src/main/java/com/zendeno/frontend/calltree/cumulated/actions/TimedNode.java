/*
 * Provides a shared base for time-measured call-tree analyses that fixes the thread scope: thread
 * ids, a thread status and an opaque thread selection. Subclasses supply hasResults and may
 * replace createBaseView, while createNode picks HotSpotNode for hot-spot trees and that hook
 * otherwise. The time metric, settings views, renderer and path models are chosen here.
 * applyContext is the common step that attaches session and settings to any ProfileRequest before
 * a subclass sends it. equals adds the thread scope to the superclass comparison.
 */
package com.zendeno.frontend.calltree.cumulated.actions;

import com.welneria.framework.gui.viewselector.ViewItem;
import com.zendeno.agent.probe.config.ProbeConfig;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.model.InvocationFilter.ProfileTreeData;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.core.protocol.request.ProfileRequest;
import com.zendeno.core.settings.profiling.ThreadStatus;
import com.zendeno.core.comm.requests.ProfileSession;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.settings2.CallTreeSettings;
import com.zendeno.frontend.settings2.HotSpotSettings;
import com.zendeno.frontend.settings.analysis.AnalysisSettingsView;
import com.zendeno.frontend.detail.ScopedFilter;
import com.zendeno.frontend.detail.InfoRow;
import com.zendeno.frontend.ui.detail.metric.MetricType;
import com.zendeno.frontend.threads.chooser.ThreadChooserRenderer;
import com.zendeno.frontend.threads.chooser.ThreadSelection;
import com.zendeno.frontend.threads.chooser.ThreadStatusIcon;
import com.zendeno.frontend.hotspot.HotSpotNode;
import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.frontend.calltree2.CallTreeModel;
import com.zendeno.frontend.calltree2.CallTreeNode;
import com.zendeno.frontend.calltree.CallTreeNodeHelp;
import com.zendeno.frontend.views.base.calltree.TreeNodeBase;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.model.SettingsTableModel;

import java.awt.Color;
import java.util.List;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public abstract class TimedNode extends AnalysisContext {
    private final Set<Long> threadIds;
    private final ThreadStatus threadStatus;
    /**
     * Kept as a plain Object and passed to ThreadSelection and ThreadChooserRenderer for labels
     * and icons.
     */
    private final Object threadSelection;

    public TimedNode(DefaultMutableTreeNode parent, AnalysisSpec spec, List<InvocationNode> base, ElementType elementType, Set<Long> threadIds, ThreadStatus threadStatus,
            Object threadSelection, ViewItem viewItem, ProfileSession options, AbstractCallTreeView config, ProbeConfig probeOptions, String expectedLabel, ScopedFilter detailContext) {
        super(parent, spec, base, elementType, viewItem, options, config, probeOptions, expectedLabel, detailContext);
        this.threadIds = threadIds;
        this.threadStatus = threadStatus;
        this.threadSelection = threadSelection;
    }

    /**
     * Redeclared abstract so every concrete subclass must decide whether results are reported.
     */
    @Override
    public abstract boolean hasResults();

    @Override
    public MetricType createFilter() {
        return MetricType.TIME;
    }

    @Override
    public ThreadSelection createDataSource() {
        // A new ThreadSelection wrapping the stored selection is created on every call.
        return new ThreadSelection(threadSelection);
    }


    public Set<Long> getThreadIds() {
        return threadIds;
    }

    public ThreadStatus getThreadStatus() {
        return threadStatus;
    }

    public Object getThreadSelection() {
        return threadSelection;
    }

    @Override
    public boolean isExpandable() {
        return false;
    }

    @Override
    public CallTreeNode createNode(ProfileTreeData base, CallTreeModel model, boolean hotSpot) {
        // Hot-spot trees always use HotSpotNode, so an override of createBaseView affects only
        // non-hot-spot trees.
        if (hotSpot) {
            return new HotSpotNode(base, model);
        } else {
            return createBaseView(base, model);
        }
    }

    /**
     * Hook for subclasses; ProbeCallTreeNode returns a ProbeTreeNode here.
     */
    protected TreeNodeBase createBaseView(ProfileTreeData base, CallTreeModel model) {
        return new TreeNodeBase(base, model);
    }

    @Override
    public SettingsTableModel createTableModel(SessionConfig config, boolean sourceDirectories) {
        // The flag selects the arguments model when true and the main-class model when false.
        return sourceDirectories ? config.getArgumentsModel() : config.getMainClassModel();
    }

    @Override
    public AnalysisSettingsView createSettingsView(FrontendWindow window, boolean hotSpot) {
        if (hotSpot) {
            return new HotSpotSettings(window);
        } else {
            return new CallTreeSettings(window);
        }
    }

    @Override
    public TreeCellRenderer createRenderer(AbstractCallTreeView callTreeView) {
        return new CallTreeNodeHelp(callTreeView);
    }

    @Override
    public String describeState(boolean plural) {
        return plural ? "times" : "time";
    }

    @Override
    public String getTitle() {
        // Depends on the subclass's isMergeable, so one class can show "Invocations" or "Events".
        return isMergeable() ? "Invocations" : "Events";
    }

    @Override
    public String getSubtitle() {
        return isMergeable() ? "inv." : "evt.";
    }

    @Override
    public void addInfoRows(List<InfoRow> rows) {
        // The icon is configured with the status before it is added to the row below.
        ThreadStatusIcon icon = new ThreadStatusIcon(null, Color.BLACK);
        icon.setStatus(threadStatus);
        rows.add(new InfoRow("Thread selection", ThreadChooserRenderer.getLabel(threadSelection), ThreadChooserRenderer.getIcon(threadSelection)));
        // threadStatus must be non-null here, because getLabel is called on it directly.
        rows.add(new InfoRow("Thread status", threadStatus.getLabel(), icon));
        super.addInfoRows(rows);
    }

    /**
     * Generic so that callers get back the same request type they passed in and can chain it into
     * sendRequest.
     */
    protected <T extends ProfileRequest> T applyContext(T request) {
        request.setSession(getSession());
        request.setSettings(getSettings().toRequestSettings());
        return request;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TimedNode)) return false;
        if (!super.equals(o)) return false;

        TimedNode timedNode = (TimedNode) o;

        if (threadIds != null ? !threadIds.equals(timedNode.threadIds) : timedNode.threadIds != null)
            return false;
        // The thread status is compared by identity, while the id set and the selection use equals
        // with null checks.
        if (threadStatus != timedNode.threadStatus) return false;
        if (threadSelection != null ? !threadSelection.equals(timedNode.threadSelection) : timedNode.threadSelection != null)
            return false;

        return true;
    }

}
