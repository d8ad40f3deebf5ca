package com.zendeno.frontend.views.cpu.calltree2;

import com.welneria.framework.gui.BaseAction;
import com.welneria.framework.gui.PanelHost;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.core.settings.profiling.ThreadStatus;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.base.view.mode.DisplayMode;
import com.zendeno.frontend.calltree2.CallTreeHost;
import com.zendeno.frontend.calltree2.SelectionListener;
import com.zendeno.frontend.calltree2.ViewController;
import com.zendeno.frontend.common.ui.viewmode.ViewModeComboBox;
import com.zendeno.frontend.filter.ThreadTreePanel;
import com.zendeno.frontend.invocation.removal.RemovalState;
import com.zendeno.frontend.threads.chooser.ThreadSelection;

import java.awt.Component;
import com.zendeno.core.protocol.requests.CallFilter;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * The thread selection of the CPU tree views under the names the views use: a {@link ViewController}
 * (thread, aggregation level and thread status shared by the selection panels of the views, the root
 * path and removed nodes shown in them) whose panels are {@link Selection}s and whose listeners are
 * the views themselves. A view registers with {@link #addListener} (or {@link #attachView}; once):
 * a new thread selection reaches it as {@code onDataChanged}, a new aggregation level or thread
 * status as {@code onViewChanged}.
 */
public class SelectionSource extends ViewController {

    /** What follows the view mode chosen in a selection panel (the call tree view). */
    public interface Listener {
        void setViewMode(DisplayMode mode);
    }

    /**
     * Keyed by identity, so a view counts as registered only as the same object, whatever its
     * equals does; the map keeps the listener made for each view.
     */
    private final Map<ThreadTreePanel, SelectionListener> views = new IdentityHashMap<ThreadTreePanel, SelectionListener>();
    private BaseAction nextFilterAction;
    private CallFilter callFilter;
    private String key;

    public SelectionSource(FrontendWindow frontend, ThreadStatus timeKind) {
        super(frontend, timeKind);
    }

    /**
     * A new selection panel of a view: the filter action (null for none) as a button in it, the view
     * mode chooser where a listener follows it, the thread status it starts with, and the root path
     * and removed nodes of the settings (null for none).
     */
    public Selection createSelection(BaseAction filterAction, final Listener listener, ThreadStatus status, CallTreeHost settings) {
        // newPanel takes no action parameter, so the action reaches it through this field for the
        // length of this call.
        nextFilterAction = filterAction;
        try {
            // With no listener, no mode listener is made, and no view follows the mode chooser.
            ViewModeListener modeListener = listener == null ? null : new ViewModeListener() {
                @Override
                public void onModeChanged(DisplayMode newMode) {
                    listener.setViewMode(newMode);
                }
            };
            // newPanel below always makes a Selection, which this cast relies on.
            return (Selection) createPanel(null, modeListener, status, settings);
        } finally {
            // Cleared in any case, even if createPanel throws, so a panel made by a later
            // createPanel call gets no button and the action is not held.
            nextFilterAction = null;
        }
    }

    @Override
    protected ControlPanel newPanel(PanelHost owner, ViewModeListener modeListener, CallTreeHost options) {
        return new Selection(modeListener, options, nextFilterAction);
    }

    /** Tells the view of changes of the selection; a view registered before is not registered again. */
    public void addListener(final ThreadTreePanel view) {
        // A second registration returns here, so the view is not told of each change twice.
        if (views.containsKey(view)) {
            return;
        }
        SelectionListener listener = new SelectionListener() {
            @Override
            public void onSelectionChanged(ThreadSelection selection) {
                view.onDataChanged(selection);
            }

            @Override
            public void onAggregationChanged() {
                // A new aggregation level and a refresh both reach the view as onViewChanged; only
                // a new thread selection reaches onDataChanged.
                view.onViewChanged();
            }

            @Override
            public void onRefresh() {
                view.onViewChanged();
            }
        };
        views.put(view, listener);
        addListener(listener);
    }

    /** A view that follows the filters of the selection (the probe call tree): registered as by {@link #addListener}. */
    public void addChangeListener(ThreadTreePanel view) {
        addListener(view);
    }

    /** The key of what the selection is of (a probe's key for the probe's views), null for none. */
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** The call filter that the views hand to their tree requests, null for none. */
    public CallFilter getCallFilter() {
        return callFilter;
    }

    /** Takes over the call filter of a node selected from elsewhere. */
    public void setCallFilter(CallFilter callFilter) {
        this.callFilter = callFilter;
    }

    /** The thread selection as an analysis takes it (the selection's value), null before any. */
    public Object getOptions() {
        return getSelection() != null ? getSelection().getValue() : null;
    }

    public void attachView(ThreadTreePanel view) {
        addListener(view);
    }

    /** Shows the current thread selection in the panel. */
    public void attachSelection(Selection selection) {
        // With no selection yet, the panel keeps what it shows.
        if (getSelection() != null) {
            selection.setThreadSelection(getSelection());
        }
    }

    public ElementType getElementType() {
        return getAggregation();
    }

    public ThreadSelection getThreadSelection() {
        return getSelection();
    }

    /** The shared model of the thread status of the kind (getKindModel), as the probe call tree names it. */
    public ComboBoxModel<ThreadStatus> getThreadStatusSelector(ThreadStatus kind) {
        return getKindModel(kind);
    }

    /** The root path shown in the panels. */
    public void setFilters(List<InvocationNode> nodes) {
        setNodes(nodes);
    }

    /** The removed nodes shown in the panels. */
    public void setFilterSettings(RemovalState removalState) {
        setFilter(removalState);
    }

    /** A view's selection panel under the names the views call its members. */
    @SuppressWarnings("serial")
    public class Selection extends ControlPanel {

        Selection(ViewModeListener modeListener, CallTreeHost options, BaseAction filterAction) {
            // The panel is made without an owner.
            super(null, modeListener, options);
            // Without a filter action the panel has no button.
            if (filterAction != null) {
                add(new JButton(filterAction), "newline");
            }
        }

        public ThreadStatus getThreadStatus() {
            return getSelectedStatus();
        }

        public void setElementType(ElementType type) {
            setAggregation(type);
        }

        public boolean applyThreadStatus(String status) {
            // A null status counts as matching.
            return status == null || matchStatus(status);
        }

        public boolean applyThread(String threadGroup, String thread) {
            // Only thread and group both null count as matching outright; if only one is null,
            // matchThread decides.
            return (thread == null && threadGroup == null) || matchThread(thread, threadGroup);
        }

        public boolean applyAggregation(String aggregation) {
            // A null aggregation counts as matching.
            return aggregation == null || matchAggregation(aggregation);
        }

        public void setThreadSelection(ThreadSelection selection) {
            setSelectionFromTree(selection);
        }

        public void setThreadStatus(ThreadStatus status) {
            setStatus(status);
        }

        public ViewModeComboBox getModeSelector() {
            return getViewModeSelector();
        }

        /** Whether the thread status is offered (a probe without times has none). */
        public void setTimed(boolean timed) {
            setStatusVisible(timed);
        }

        public JComponent getComponent() {
            return this;
        }
    }
}
