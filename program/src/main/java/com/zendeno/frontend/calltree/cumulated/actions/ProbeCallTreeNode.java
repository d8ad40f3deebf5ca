/*
 * Describes a probe call-tree analysis built on TimedNode, with a ProbeNodeSource that supplies
 * depth, probe, names, icons and filter key. createRequest builds a PayloadRequest from the thread
 * settings, source depth and base nodes, sets the probe, adds session and settings through
 * TimedNode.applyContext and sends it as PAYLOAD_CALLTREE_UPDATE. When the spec lacks the siblings
 * flag, the detail panel is a FilterSearchList. configure then builds a ProbeFilter from that
 * panel, and acceptsName and isFiltered use it in place of the superclass checks. Availability
 * follows the probe's timed state when a probe is present.
 */
package com.zendeno.frontend.calltree.cumulated.actions;

import com.welneria.framework.gui.viewselector.ViewItem;
import com.zendeno.agent.probe.Probe;
import com.zendeno.agent.probe.filter.ProbeFilter;
import com.zendeno.agent.probe.config.ProbeConfig;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.model.InvocationFilter.ProfileTreeData;
import com.zendeno.core.session.Command;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.core.protocol.request.PayloadRequest;
import com.zendeno.core.settings.profiling.ThreadStatus;
import com.zendeno.core.comm.requests.ProfileSession;
import com.zendeno.core.protocol.response.PayloadResponse;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.SessionController;
import com.zendeno.frontend.detail.ScopedFilter;
import com.zendeno.frontend.detail.ViewFilterPanel;
import com.zendeno.frontend.ui.components.filter.FilterFactory;
import com.zendeno.frontend.views.common.FilterSearchList;
import com.zendeno.frontend.calltree.cumulated.AnalysisBase;
import com.zendeno.frontend.calltree2.CallTreeModel;
import com.zendeno.frontend.calltree2.CallTreeNode;
import com.zendeno.frontend.calltree2.CallTreeNodeInfo;
import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.frontend.views.base.calltree.TreeNodeBase;
import com.zendeno.frontend.views.probe.ProbeDataProvider;
import com.zendeno.frontend.views.probe.ProbeNodeSource;
import com.zendeno.frontend.views.probe.ProbeView;
import com.zendeno.frontend.j.g.actions.CallTreeAction;
import com.zendeno.frontend.views.probes.calltree.PayloadTreeNode;
import com.zendeno.frontend.views.probes.calltree.ProbeTreeNode;
import com.zendeno.session.ProbeData;
import com.zendeno.session.model.source.ProbeDataSource;

import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

public class ProbeCallTreeNode extends TimedNode {
    private ProbeNodeSource source;
    /**
     * Null until configure runs, and reset to null by configure when the spec has the siblings
     * flag; a null value sends acceptsName to the superclass.
     */
    private ProbeFilter filter;

    public ProbeCallTreeNode(DefaultMutableTreeNode parent, AnalysisSpec spec, ProbeNodeSource source, List<InvocationNode> base, ElementType elementType,
            Set<Long> threadIds, ThreadStatus threadStatus, Object threadSelection, ViewItem viewItem, ProfileSession options, AbstractCallTreeView config,
            ProbeConfig probeOptions, String expectedLabel, ScopedFilter detailContext) {
        super(parent, spec, base, elementType, threadIds, threadStatus, threadSelection, viewItem, options, config, probeOptions, expectedLabel, detailContext);
        this.source = source;
    }

    public ProbeNodeSource getSource() {
        return source;
    }

    @Override
    public InvocationFilter createRequest(SessionController controller) {
        // Tree depth comes from the probe source, not from this context; the trailing true is
        // fixed for every request built here.
        PayloadRequest request = new PayloadRequest(getAggregation(), getThreadIds(), getThreadStatus(), source.getDepth(), getBaseNodes(), true);
        request.setProbe(getProbe());
        // applyContext returns the same request after setting session and settings, so it can be
        // passed inline.
        PayloadResponse response = controller.sendRequest(Command.PAYLOAD_CALLTREE_UPDATE, applyContext(request), PayloadResponse.class);
        return response.getFilter();
    }

    @Override
    public boolean hasResults() {
        return false;
    }

    @Override
    protected TreeNodeBase createBaseView(ProfileTreeData base, CallTreeModel model) {
        return new ProbeTreeNode(base, model);
    }

    @Override
    public void configure(ViewFilterPanel filterPanel) {
        super.configure(filterPanel);
        // This branch matches createDetail, which returns a FilterSearchList in the same mode, so
        // the cast below holds for panels created there. Any other panel type throws
        // ClassCastException.
        if (isNotRecording()) {
            filter = FilterFactory.forPanel(filterPanel).build();
            ((FilterSearchList) filterPanel).applyComboItems();
        } else {
            filter = null;
        }
    }

    @Override
    public CallTreeNodeInfo wrapNode(CallTreeNode node) {
        // Passes isAvailable(), so node info reflects whether the probe is timed. The cast
        // requires a ProbeDataSource as the display data source.
        return new PayloadTreeNode(node, null, (ProbeDataSource) node.getDisplayConfig().getDataSource(), isAvailable()) {
            @Override
            protected boolean isLeafOnly() {
                // A node counts as leaf-only exactly when hasChildNodes() reports no children.
                return !hasChildNodes();
            }
        };
    }

    @Override
    public boolean isMergeable() {
        // Because this returns false, the inherited TimedNode title and subtitle resolve to
        // "Events" and "evt.".
        return false;
    }

    @Override
    public void applyTo(FrontendWindow window) {
        super.applyTo(window);
        ((ProbeView) window.getMainPanel().getContainer().getCurrentView()).getActionProvider().getAnalyzeMenu().findAction(CallTreeAction.class);
    }

    @Override
    public String formatLabel(String label) {
        return source.formatName(label);
    }

    @Override
    public Icon getIcon(String label) {
        return source.iconFor(label);
    }

    @Override
    public ViewFilterPanel createDetail(AnalysisBase<?, ?> base) {
        // With the siblings flag set, the superclass panel is used and configure leaves the filter
        // null.
        if (!isNotRecording()) {
            return super.createDetail(base);
        } else {
            // The search list is bound to the source's filter key so that its entries match this
            // probe's names.
            FilterSearchList searchList = new FilterSearchList(base.getFilterNode(), true, false);
            searchList.setFilterKey(source.getFilterKey());
            return searchList;
        }
    }

    @Override
    public boolean acceptsName(String name) {
        // A filter built in configure takes precedence over the superclass name check.
        if (filter != null) {
            return filter.accepts(name);
        } else {
            return super.acceptsName(name);
        }
    }

    @Override
    public boolean isFiltered() {
        // A filter that accepts everything does not count as filtering.
        return filter != null && !filter.isAll();
    }

    @Override
    public String getFilterLabel() {
        return "without CPU recording";
    }

    @Override
    public ProbeData findTarget(com.zendeno.frontend.calltree2.PayloadTreeNode target) {
        ProbeData data = super.findTarget(target);
        // Falls back only when the superclass finds nothing and the source can provide probe data
        // itself; otherwise the superclass result, possibly null, is returned.
        if (data == null && source instanceof ProbeDataProvider) {
            return ((ProbeDataProvider) source).getProbeData();
        } else {
            return data;
        }
    }

    @Override
    public boolean isAvailable() {
        Probe probe = source.getProbe();
        if (probe != null) {
            // An untimed probe makes the context unavailable; without a probe the superclass
            // decides.
            return !probe.isUntimed();
        } else {
            return super.isAvailable();
        }
    }

    private boolean isNotRecording() {
        // True when the spec does not carry the siblings flag; this chooses the filter-list mode
        // in configure and createDetail.
        return !getSpec().hasSiblingsFlag();
    }
}
