/*
 * Shows a profile's call graph as nodes and edges, grown on demand from the ProfileData handed to
 * setData. setData must come first: it replaces the id, node and edge maps with empty ones and
 * clears each EdgeData's marked flag, which from then on records whether that call already has a
 * graph edge. Expansion requests go through buildGraph, where applyNodes adds callers and
 * above-threshold callees and records each added node, edge and prior node state in a GraphChange;
 * removeNode records removals the same way, and GraphChange.apply replays such records. After each
 * change, updateColors shades nodes by self or total time and colours each node's outgoing edges
 * by relative weight, and fitGraph resets the visible area. The toolbar, popup menu, tooltips,
 * detail rows and name search all read the same three maps and the thread selection panel.
 */
package com.zendeno.frontend.callgraph;

import com.zendeno.frontend.calltree2.RemovedNodesPanel;
import com.zendeno.frontend.calltree2.RootPathPanel;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.Node2;
import app.dragdrop.EdgeComponent;
import app.dragdrop.GraphView;
import app.dragdrop.GraphElement;
import app.dragdrop.NodeComponent;
import app.dragdrop.ElementStyle;

import com.welneria.framework.gui.BaseAction;
import com.welneria.framework.gui.PopupMenuAction;
import com.welneria.framework.gui.MenuAction.SubMenu;
import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.ButtonStyles;
import com.welneria.framework.gui.menu.MenuBuilder;
import com.welneria.framework.util.HtmlExport;
import com.zendeno.api.platform.util.SignatureParser;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.callgraph.EdgeData;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.model.MethodInfo;
import com.zendeno.core.callgraph.NodeData;
import com.zendeno.core.snapshot.ProfileData;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.core.settings.profiling.ThreadStatus;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.MainPanel;
import com.zendeno.frontend.detail.InfoRow;
import com.zendeno.frontend.detail.MethodFormat;
import com.zendeno.frontend.detail.TimeFormat;
import com.zendeno.frontend.ui.detail.graph.ExpandState;
import com.zendeno.frontend.ui.detail.graph.ExpansionAction;
import com.zendeno.frontend.ui.detail.graph.GraphAction;
import com.zendeno.frontend.ui.detail.graph.GraphPanel;
import com.zendeno.frontend.ui.detail.graph.GraphUpdate;
import com.zendeno.frontend.ui.detail.graph.LayoutAction;
import com.zendeno.frontend.ui.detail.graph.ShowLabelsAction;
import com.zendeno.frontend.ui.detail.graph.ZoomAction;
import com.zendeno.frontend.ui.detail.graph.ZoomFitAction;
import com.zendeno.frontend.ui.detail.graph.ZoomResetAction;
import com.zendeno.frontend.ui.detail.graph.ZoomSelectedAction;
import com.zendeno.frontend.threads.chooser.ThreadChooserRenderer;
import com.zendeno.frontend.threads.chooser.ThreadStatusIcon;
import com.zendeno.frontend.ui.detail.metric.MetricType;
import com.zendeno.frontend.invocation.removal.RemovalState;
import com.zendeno.frontend.cpu.ThreadSelectionPanel;
import com.zendeno.frontend.settings2.SettingsView;
import com.zendeno.frontend.graph.actions.CollapseAction;
import com.zendeno.frontend.graph.actions.DependencyAction;
import com.zendeno.frontend.graph.actions.ExpandAction;
import com.zendeno.frontend.graph.actions.FilterAction;
import com.zendeno.session.settings.types.Alignment;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

/**
 * Graph nodes stand for NodeData entries of the current ProfileData, and graph edges stand for
 * EdgeData calls, each drawn from the EdgeData's source node to its target node.
 */
public class CallGraphPanel extends GraphPanel implements LayoutAction.Listener {

    private static final ImageIcon SOURCE_ICON = FrontendUi.loadImage("source_16.png");
    private static final ImageIcon BYTECODE_ICON = FrontendUi.loadImage("bytecode_16.png");
    private ThreadSelectionPanel threadPanel;
    private CpuCallGraphView cpuView;
    private ProfileData data;
    /**
     * Maps a profile node id to its graph node, for every node now in the graph; getOrCreateNode,
     * removeNode and GraphChange.apply keep it in step with nodeData.
     */
    private HashMap<Long, Node2> nodesById;
    /**
     * Reverse of nodesById, from graph node to its profile data; removeNode uses the result of
     * removing from this map to tell whether a node was still shown.
     */
    private HashMap<Node2, NodeData> nodeData;
    /**
     * Maps a graph edge to the call it draws; colorEdges, the edge label and the edge tooltip read
     * weights and counts from here.
     */
    private HashMap<Edge, EdgeData> edgeData;
    /**
     * When true, nodes are shaded by total time, otherwise by self time.
     */
    private boolean cumulative = false;
    /**
     * When true, the shading scale's maximum is taken over every node of the profile rather than
     * only the nodes in the graph, so a graph of light nodes stays at low heat indices.
     */
    private boolean allNodes = false;
    private boolean hideCalls;
    public static final Icon LAYOUT_ICON = FrontendUi.loadImage("layouter_16.png");
    private static final Color SELECTED_COLOR = new Color(219, 51, 36);
    /**
     * Eleven heat steps, indexed 0 to 10 by heatColor; the last step is SELECTED_COLOR.
     */
    private static final Color[] HEAT_COLORS =
    { new Color(229, 229, 229), new Color(224, 201, 192), new Color(224, 182, 167), new Color(223, 166, 148), new Color(
            223, 149, 129), new Color(222, 134, 113), new Color(222, 122, 99), new Color(222, 104, 81), new Color(221,
            88, 65), new Color(220, 71, 50), SELECTED_COLOR };
    /**
     * Edge line colours chosen by colorEdges: index 0 for ordinary calls, 1 for heavier ones and 2
     * for the heaviest among a node's outgoing edges.
     */
    private static final Color[] EDGE_COLORS =
    { Color.DARK_GRAY, new Color(162, 75, 81), SELECTED_COLOR };
    private DependencyAction dependencyAction = new DependencyAction(this);
    private CollapseAction collapseAction = new CollapseAction(this);
    private ExpandAction expandAction = new ExpandAction(this);
    private RemoveNodeAction removeNodeAction = new RemoveNodeAction(this);
    /**
     * Search state for the find actions; it reads nodeData, so it only finds nodes that are in the
     * graph.
     */
    private final SearchSupport searchSupport = new SearchSupport();
    private RemoveUnconnectedAction removeUnconnectedAction = new RemoveUnconnectedAction(this);
    private RemoveOthersAction removeOthersAction = new RemoveOthersAction(this);
    private Action showSourceAction = new ShowSourceAction();
    private Action showBytecodeAction = new ShowBytecodeAction();
    /**
     * The zoom in and zoom out factors are reciprocals of each other (4/3 × 3/4 = 1).
     */
    private ZoomAction zoomIn = new ZoomAction(this, 4.0 / 3.0);
    private ZoomAction zoomOut = new ZoomAction(this, 3.0 / 4.0);
    private ZoomFitAction zoomFit = new ZoomFitAction(this);
    /**
     * Shows the CPU view's settings view if it has one and then calls updateSettings(true); with
     * no settings view nothing happens.
     */
    private BaseAction viewSettingsAction = new BaseAction("View Settings") {
        public void actionPerformed(ActionEvent e) {
            SettingsView settingsView = getCpuView().getSettingsView();
            if (settingsView != null) {
                settingsView.setVisible(true);
                getCpuView().updateSettings(true);
            }
        }
    };
    private ZoomSelectedAction zoomSelected = new ZoomSelectedAction(this);
    private ZoomResetAction zoomReset = new ZoomResetAction(this);
    private FilterAction filterAction;
    private ShowLabelsAction showLabelsAction = new ShowLabelsAction(this);
    private LayoutAction topToBottomLayoutAction = new LayoutAction(this, 1);
    private LayoutAction bottomToTopLayoutAction = new LayoutAction(this, 4);
    private LayoutAction leftToRightLayoutAction = new LayoutAction(this, 2);
    private LayoutAction rightToLeftLayoutAction = new LayoutAction(this, 3);
    private ButtonGroup layoutGroup;
    private PopupMenuAction layoutToggle;
    /**
     * Sum of the self times of all profile nodes, computed by setData; raised to 1 when the sum is
     * zero, so it is never zero.
     */
    private long totalWeight;
    /**
     * Percentage of a node's callee time below which a partial expansion skips an outgoing call;
     * see applyNodes.
     */
    private float percentThreshold;
    private GraphViewMenu viewMenu;
    /**
     * When true, node labels add each time divided by the call count, in brackets.
     */
    private boolean showPerCall;
    /**
     * Label format: full method name with arguments, parts joined by line feeds; setShowArguments
     * toggles the arguments, and appendMethod sets the kind to the current aggregation level
     * before formatting.
     */
    private MethodFormat.Options labelFormat = new MethodFormat.Options().kind(ElementType.METHOD)
            .setFullName(true).setArguments(true).separator("\n");

    /**
     * Places the thread selection strip above the graph and the action toolbar on its left, builds
     * the popup menu, and binds DELETE on the canvas.
     */
    public CallGraphPanel(CpuCallGraphView cpuView) {
        super(cpuView, 1);
        this.cpuView = cpuView;
        threadPanel = new ThreadSelectionPanel(cpuView.getContainer(), cpuView.getProfilingSettings().getThreadSelection());
        filterAction = new FilterAction(cpuView);
        viewMenu = new GraphViewMenu(this);
        setViewMenu(viewMenu);
        setToolbarVisible(true);
        add(threadPanel, "North");
        GraphView graphView1 = graphPanel.getGraph();
        NodeComponent graphElement = graphView1.getDefaultNodeRealizer();
        // The default node is one and a half times its default width; edges point to the callee.
        graphElement.setWidth(graphElement.getWidth() * 1.5);
        graphView1.getDefaultEdgeRealizer().setTargetStyle(ElementStyle.STANDARD);
        // DELETE on the canvas runs the same removeNodeAction instance that the toolbar and popup
        // menu use.
        graphPanel.getCanvasComponent().getInputMap().put(KeyStroke.getKeyStroke("DELETE"), "remove");
        graphPanel.getCanvasComponent().getActionMap().put("remove", removeNodeAction);
        // buildMenu must run before createToolBar, because the toolbar reads layoutToggle, which
        // buildMenu creates.
        buildMenu();
        add(createToolBar(), "West");
        // The node actions start disabled until setActionsEnabled(true) is called.
        setActionsEnabled(false);
    }

    public ShowLabelsAction getShowLabelsAction() {
        return showLabelsAction;
    }

    /**
     * Fills the shared popup menu in groups divided by separators: node expansion and removal,
     * source and bytecode, the filter toggle, navigation and labels, zoom, layout, and the
     * show-below menu. It also creates layoutGroup and layoutToggle, which selectLayout and
     * createToolBar depend on.
     */
    private void buildMenu() {
        MenuBuilder popup = getPopupMenu();
        popup.addAction(collapseAction, MenuBuilder.DEFAULT_SECTION);
        popup.addAction(dependencyAction, MenuBuilder.DEFAULT_SECTION);
        popup.addSeparator(MenuBuilder.DEFAULT_SECTION);
        popup.addAction(removeNodeAction, MenuBuilder.DEFAULT_SECTION);
        popup.addAction(removeUnconnectedAction, MenuBuilder.DEFAULT_SECTION);
        popup.addAction(removeOthersAction, MenuBuilder.DEFAULT_SECTION);
        popup.addSeparator(MenuBuilder.DEFAULT_SECTION);
        popup.addAction(showSourceAction, MenuBuilder.DEFAULT_SECTION);
        popup.addAction(showBytecodeAction, MenuBuilder.DEFAULT_SECTION);
        popup.addSeparator(MenuBuilder.DEFAULT_SECTION);
        // The check box takes the filter action's own button model, so its tick follows the
        // action's state.
        JMenuItem filterItem = new JCheckBoxMenuItem(filterAction);
        filterItem.setModel(filterAction.getButtonModel());
        popup.addItem(filterItem, MenuBuilder.DEFAULT_SECTION);
        popup.addSeparator(MenuBuilder.DEFAULT_SECTION);
        popup.addAction(getNavigation().getBack(), MenuBuilder.DEFAULT_SECTION);
        popup.addAction(getNavigation().getForward(), MenuBuilder.DEFAULT_SECTION);
        popup.addAction(showLabelsAction, MenuBuilder.DEFAULT_SECTION);
        popup.addSeparator(MenuBuilder.DEFAULT_SECTION);
        JMenu menu = new SubMenu("Zoom");
        menu.setIcon(FrontendUi.emptyIcon);
        menu.add(zoomIn);
        menu.add(zoomOut);
        menu.add(zoomSelected);
        menu.add(zoomFit);
        popup.addItem(menu, MenuBuilder.DEFAULT_SECTION);
        // menu1 owns the four layout radio items and becomes the menu the toolbar layout toggle
        // opens; layoutGroup lets only one of them be selected.
        layoutGroup = new ButtonGroup();
        JMenu menu1 = new JMenu();
        layoutGroup.add(menu1.add(new JRadioButtonMenuItem(topToBottomLayoutAction)));
        layoutGroup.add(menu1.add(new JRadioButtonMenuItem(bottomToTopLayoutAction)));
        layoutGroup.add(menu1.add(new JRadioButtonMenuItem(leftToRightLayoutAction)));
        layoutGroup.add(menu1.add(new JRadioButtonMenuItem(rightToLeftLayoutAction)));
        // the popup menu gets copies that share the selection models of the toolbar items
        JMenu menu2 = new SubMenu("Layout");
        menu2.setIcon(LAYOUT_ICON);
        Enumeration elements = layoutGroup.getElements();
        while (elements.hasMoreElements()) {
            JRadioButtonMenuItem groupItem = (JRadioButtonMenuItem) elements.nextElement();
            // Each copy runs the same action as the radio item it copies.
            JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem(groupItem.getAction());
            menuItem.setModel(groupItem.getModel());
            menu2.add(menuItem);
        }
        popup.addItem(menu2, MenuBuilder.DEFAULT_SECTION);
        popup.addSeparator(MenuBuilder.DEFAULT_SECTION);
        layoutToggle = new PopupMenuAction(menu1, 0);
        layoutToggle.setEnabled(true);
        // Top to bottom is selected at start; selectLayout only marks the radio item and does not
        // run a layout.
        selectLayout(topToBottomLayoutAction);
        popup.addItem(getShowBelowMenu(), MenuBuilder.DEFAULT_SECTION);
        popup.addSeparator(MenuBuilder.DEFAULT_SECTION);
    }

    /**
     * Selects the radio item whose action is the given one, compared by identity; the Layout
     * submenu copies share those models, so both menus show the same choice. An action that is not
     * in the group leaves the selection unchanged.
     */
    private void selectLayout(LayoutAction layoutAction) {
        Enumeration elements = layoutGroup.getElements();
        while (elements.hasMoreElements()) {
            JRadioButtonMenuItem item = (JRadioButtonMenuItem) elements.nextElement();
            if (layoutAction == item.getAction()) {
                layoutGroup.setSelected(item.getModel(), true);
                break;
            }
        }
    }

    /**
     * Marks the chosen layout in the view menu and in the radio items, then repaints the root
     * component at once with paintImmediately, ahead of setLayout, so the window is redrawn before
     * the layout work starts.
     */
    @Override
    public void onLayoutSelected(LayoutAction layoutAction) {
        viewMenu.setSelectedLayout(layoutAction);
        selectLayout(layoutAction);
        JComponent component = (JComponent) getCpuView().getContainer().getRootComponent();
        component.paintImmediately(0, 0, component.getWidth(), component.getHeight());
        setLayout(layoutAction.getLayout());
    }

    public FilterAction getFilterAction() {
        return filterAction;
    }

    /**
     * Builds the vertical tool strip: the wrap constraint puts each button on its own row, and
     * 6-pixel struts separate the node, zoom, navigation and layout groups. The layout button is a
     * toggle that opens menu1 from buildMenu.
     */
    private JComponent createToolBar() {
        JPanel panel = new JPanel(new MigLayout("insets 0 3 0 3, wrap", "[]", "[]0"));
        panel.add(ButtonStyles.configure((AbstractButton) collapseAction.createButton(false)));
        panel.add(ButtonStyles.configure((AbstractButton) dependencyAction.createButton(false)));
        panel.add(ButtonStyles.configure((AbstractButton) removeNodeAction.createButton(false)));
        panel.add(ButtonStyles.configure((AbstractButton) removeUnconnectedAction.createButton(false)));
        panel.add(createSpacer());
        panel.add(ButtonStyles.configure((AbstractButton) zoomIn.createButton(false)));
        panel.add(ButtonStyles.configure((AbstractButton) zoomOut.createButton(false)));
        panel.add(ButtonStyles.configure((AbstractButton) zoomSelected.createButton(false)));
        panel.add(ButtonStyles.configure((AbstractButton) zoomFit.createButton(false)));
        panel.add(createSpacer());
        panel.add(ButtonStyles.configure((AbstractButton) getNavigation().getBack().createButton(false)));
        panel.add(ButtonStyles.configure((AbstractButton) getNavigation().getForward().createButton(false)));
        panel.add(ButtonStyles.configure((AbstractButton) showLabelsAction.createButton(false)));
        panel.add(createSpacer());
        JToggleButton button = layoutToggle.createToggleButton(false);
        button.setIcon(LAYOUT_ICON);
        button.setToolTipText("Select a layout for the reference graph");
        panel.add(ButtonStyles.configure(button));
        return panel;
    }

    private Component createSpacer() {
        return Box.createVerticalStrut(6);
    }

    public CpuCallGraphView getCpuView() {
        return cpuView;
    }

    /**
     * Adds rows for the thread selection, thread status and aggregation level after the base
     * panel's rows. The root path and removed methods sections are added only when
     * getSelectedNodes on the thread panel is not null.
     */
    @Override
    public void addDetails(List list) {
        super.addDetails(list);
        final ThreadStatusIcon statusIcon = new ThreadStatusIcon(null, Color.BLACK);
        ThreadStatus threadStatus = threadPanel.getThreadStatus();
        Object threadValue = threadPanel.getThreadValue();
        ElementType elementType = threadPanel.getAggregationLevel();
        statusIcon.setStatus(threadStatus);
        List list1 = threadPanel.getSelectedNodes();
        list.add(new InfoRow("Thread selection", ThreadChooserRenderer.getLabel(threadValue), ThreadChooserRenderer
                .getIcon(threadValue)));
        list.add(new InfoRow("Thread status", threadStatus.getLabel(), statusIcon));
        list.add(new InfoRow("Aggregation level", elementType.getLabel(), null));
        if (list1 != null) {
            RootPathPanel.addRootPathSection(list, list1, getMainPanel());
            RemovedNodesPanel.addRemovedMethodsSection(list, threadPanel.getNodeSource());
        }
    }

    public void resetView() {
        clearView();
        resetZoom();
        graphPanel.setViewPoint(0, 0);
    }

    public ThreadSelectionPanel getThreadPanel() {
        return threadPanel;
    }

    public boolean isCumulative() {
        return cumulative;
    }

    public void setCumulative(boolean cumulative) {
        this.cumulative = cumulative;
    }

    public boolean isAllNodes() {
        return allNodes;
    }

    /** Whether the view's settings hide the calls (as the view last set them; it compares them on a change). */
    public boolean isHideCalls() {
        return hideCalls;
    }

    public void setHideCalls(boolean hideCalls) {
        this.hideCalls = hideCalls;
    }

    public void setAllNodes(boolean allNodes) {
        this.allNodes = allNodes;
    }

    /**
     * Relabels only when the value changes, since refreshLabels rewrites and resizes every shown
     * node.
     */
    public void setShowArguments(boolean showArguments) {
        if (isShowArguments() != showArguments) {
            labelFormat.setArguments(showArguments);
            refreshLabels();
        }
    }

    public boolean isShowArguments() {
        return labelFormat.isArguments();
    }

    /**
     * Must come before any building. It replaces the three maps with empty ones, so graph nodes
     * from an earlier profile are no longer known to this panel, and then clears the view and
     * zoom. Every edge of the new data is unmarked so that any call can be drawn, and totalWeight
     * is recomputed.
     */
    public void setData(ProfileData data, final ElementType elementType, final Object threadValue, final ThreadStatus threadStatus,
            final List<InvocationNode> nodes, final RemovalState removal) {
        this.data = data;
        nodesById = new HashMap<Long, Node2>();
        nodeData = new HashMap<Node2, NodeData>();
        edgeData = new HashMap<Edge, EdgeData>();
        // The thread panel is a Swing component, so its update goes through runOnEdt.
        SwingStyles.runOnEdt(new Runnable() {
            @Override
            public void run() {
                threadPanel.update(elementType, threadValue, threadStatus, nodes, removal);
            }
        });
        clearView();
        resetZoom();
        for (EdgeData edge : data.getEdges()) {
            edge.setMarked(Boolean.FALSE);
        }
        totalWeight = 0;
        for (NodeData node : data.getNodes().values()) {
            totalWeight += node.getSelf();
        }
        // A profile with no self time at all sums to 0, which is raised to 1.
        if (totalWeight == 0) {
            totalWeight = 1;
        }
    }

    /**
     * Adds the given nodes with their callers and callees, each expanded partially (computeStates
     * true, keepExpanded false). A single id selects that node. Any other count, zero included,
     * frames the bounding box with a 50-unit margin on each side: for example, a box at (100, 40)
     * sized 300 by 200 becomes (50, -10) sized 400 by 300.
     */
    public void showNodes(Collection<Long> ids) {
        buildGraph(ids, true, true, false);
        if (ids.size() == 1) {
            selectNodeId(ids.iterator().next());
        } else {
            Rectangle rectangle = graphPanel.getGraph().getBoundingBox();
            graphPanel.setCenter(rectangle.getCenterX(), rectangle.getCenterY());
            graphPanel.setWorldRect((int) rectangle.getX() - 50, (int) rectangle.getY() - 50, (int) rectangle.getWidth() + 100,
                    (int) rectangle.getHeight() + 100);
        }
        graphPanel.updateView();
    }

    /**
     * includeIds adds the ids themselves with their callers. computeStates also adds each id's
     * callees, partially, unless keepExpanded finds the node already PARTIAl, in which case this
     * request expands it fully. applyNodes does the building inside runInBackground.
     */
    public void buildGraph(final Collection<Long> ids, boolean includeIds, boolean computeStates, boolean keepExpanded) {
        final Set nodeSet = new HashSet();
        final Map stateMap = new HashMap();
        if (includeIds) {
            nodeSet.addAll(ids);
        }
        if (computeStates) {
            for (Long id : ids) {
                // Example: with keepExpanded, a node whose item is PARTIAl is requested as FULL,
                // so the callees the threshold skipped last time are added now; a node not yet in
                // the graph always starts as PARTIAl.
                ExpandState state = ExpandState.PARTIAl;
                if (keepExpanded) {
                    Node2 node = nodesById.get(id);
                    if (node != null) {
                        NodeComponent component = graphView.getRealizer(node);
                        if (component instanceof NodeItem && ((NodeItem) component).getExpansionState() == ExpandState.PARTIAl) {
                            state = ExpandState.FULL;
                        }
                    }
                }
                stateMap.put(id, state);
            }
        }
        final GraphChange change = new GraphChange();
        runInBackground(new Runnable() {
            @Override
            public void run() {
                applyNodes(change, nodeSet, stateMap);
            }
        }, "Generating graph", ids.size() < 1000);
        // The selection, applyChange, updateColors and fitGraph below all read what applyNodes
        // built into the change and the graph.
        if (ids.size() == 1) {
            change.setSelection(ids.iterator().next());
        }
        applyChange(change);
        updateColors();
        fitGraph();
    }

    /**
     * Recolours, and refits if asked, right away, while the repaint through graphPanel.updateView
     * is queued with invokeLater.
     */
    public void refreshView(boolean fit) {
        updateColors();
        if (fit) {
            fitGraph();
        }
        FrontendUi.invokeLater(new Runnable() {
            @Override
            public void run() {
                graphPanel.updateView();
            }
        });
    }

    /**
     * The world rectangle is set to zero before updateBounds and then read back, so the margin is
     * added to freshly computed bounds. Each side then widens by 50: bounds (10, 20, 300, 200)
     * become (-40, -30, 400, 300).
     */
    private void fitGraph() {
        setZoomToFit(true);
        graphPanel.setWorldRect(0, 0, 0, 0);
        graphPanel.updateBounds();
        Rectangle rectangle = graphPanel.getWorldRect();
        graphPanel.setWorldRect((int) rectangle.getX() - 50, (int) rectangle.getY() - 50, (int) rectangle.getWidth() + 100,
                (int) rectangle.getHeight() + 100);
    }

    /**
     * First loop: each id in ids gets its node, is flagged expanded, and gains an edge from each
     * unmarked caller, that is, each EdgeData with this id as target and a nonzero source id.
     * Second loop: each id in states gains edges to its callees. When the requested state is
     * PARTIAl, it skips every call lighter than percentThreshold percent of the node's callee
     * time. Each node's earlier state is saved in the change before it is altered.
     */
    private void applyNodes(GraphChange change, Set<Long> ids, Map<Long, ExpandState> states) {
        for (Long id : ids) {
            Node2 node = getOrCreateNode(id, change);
            NodeData nodeData1 = data.getNodes().get(id);
            NodeItem item = getNodeComponent(graphView, node);
            change.saveState(id, item);
            item.setExpanded(true);
            for (EdgeData edge : nodeData1.getEdges()) {
                // A zero source id is never drawn, and a marked EdgeData already has a graph edge,
                // so repeated expansions do not duplicate edges.
                if (edge.getSourceId().longValue() != 0L && edge.getMarked().equals(Boolean.FALSE) && edge.getTargetId().equals(id)) {
                    Node2 other = getOrCreateNode(edge.getSourceId(), change);
                    if (other != null) {
                        connect(change, node, edge, other);
                    }
                }
            }
        }
        for (Map.Entry entry : states.entrySet()) {
            Long key = (Long) entry.getKey();
            Node2 node = getOrCreateNode(key, change);
            NodeData nodeData1 = data.getNodes().get(key);
            NodeItem item = getNodeComponent(graphView, node);
            // Callee time is total minus self. Example: total 1000, self 200 and threshold 5 give
            // a cut of 800 × 5 / 100 = 40. A call weighing 30 is then skipped and the node ends
            // PARTIAl, while a call weighing 40 is drawn.
            long calleeTime = nodeData1.getTotal() - nodeData1.getSelf();
            // The node ends FULL unless at least one call was skipped.
            ExpandState state = ExpandState.FULL;
            for (EdgeData edge : nodeData1.getEdges()) {
                if (edge.getSourceId().longValue() != 0L && edge.getMarked().equals(Boolean.FALSE) && edge.getSourceId().equals(key)) {
                    if (entry.getValue() == ExpandState.PARTIAl && edge.getWeight() < calleeTime * percentThreshold / 100.0F) {
                        state = ExpandState.PARTIAl;
                        continue;
                    }
                    Node2 other = getOrCreateNode(edge.getTargetId(), change);
                    if (other != null) {
                        connect(change, other, edge, node);
                    }
                }
            }
            // The state is saved before setExpansionState, so the change keeps the earlier
            // expansion state.
            change.saveState(key, item);
            item.setExpansionState(state);
        }
    }

    /**
     * Marks the call as drawn, creates the graph edge from the fourth argument to the second, and
     * records the call in both the change and edgeData. applyNodes passes the caller last in its
     * first loop and the callee second in its second loop, so every edge runs from the EdgeData's
     * source to its target.
     */
    private void connect(GraphChange change, Node2 from, EdgeData edge, Node2 to) {
        edge.setMarked(Boolean.TRUE);
        Edge edge1 = graphView.createEdge(to, from);
        change.addEdge(edge);
        edgeData.put(edge1, edge);
    }

    /**
     * Returns the index of the last line feed (char 10) in the text, or -1 if there is none; in a
     * nodeLabel text this is the break before the timing line.
     */
    @Override
    protected int indexOfLineBreak(String s) {
        return s.lastIndexOf(10);
    }

    private NodeItem getNodeComponent(GraphView view, Node2 node) {
        return (NodeItem) view.getRealizer(node);
    }

    /**
     * Scales each shown node's value (total when cumulative, otherwise self) by the largest value,
     * taken over all profile nodes when allNodes is set or over the shown nodes otherwise, and
     * then recolours that node's outgoing edges. max starts at 1, so an all-zero graph gives ratio
     * 0 and never divides by zero.
     */
    private void updateColors() {
        long max = 1L;
        if (allNodes) {
            for (NodeData node1 : data.getNodes().values()) {
                long value = cumulative ? node1.getTotal() : node1.getSelf();
                if (value > max)
                    max = value;
            }
        } else {
            for (Long id : nodesById.keySet()) {
                NodeData node1 = data.getNodes().get(id);
                long value = cumulative ? node1.getTotal() : node1.getSelf();
                if (value > max)
                    max = value;
            }
        }
        for (Map.Entry entry : nodesById.entrySet()) {
            Node2 node2 = (Node2) entry.getValue();
            NodeData node1 = data.getNodes().get(entry.getKey());
            long value = cumulative ? node1.getTotal() : node1.getSelf();
            // Example: max 500 and value 230 give ratio 0.46, so the heat index is round(4.6) = 5.
            graphView.getRealizer(node2).setFillColor(heatColor((double) value / max));
            colorEdges(graphView, node2);
        }
    }

    private void colorEdges(GraphView view, Node2 node) {
        // First pass over the node's edges finds the count and the maximum weight of edges whose
        // source end is this node. The second pass colours those same edges relative to that maximum.
        long max = 0L;
        long edgeCount = 0L;
        EdgeCursor cursor = node.edges();
        while (cursor.ok()) {
            Edge edge = cursor.edge();
            if (edge.source() == node) {
                edgeCount += 1L;
                EdgeData weightData = edgeData.get(edge);
                if (max < weightData.getWeight()) {
                    max = weightData.getWeight();
                }
            }
            cursor.advance();
        }
        cursor = node.edges();
        while (cursor.ok()) {
            Edge edge = cursor.edge();
            if (edge.source() == node) {
                EdgeComponent component = view.getEdgeRealizer(edge);
                EdgeData weightData = edgeData.get(edge);
                Color color = EDGE_COLORS[0];
                // More than two outgoing edges use bands at 66 and 33 percent of the heaviest
                // weight; weights 100, 50 and 20 give indices 2, 1 and 0. Exactly two edges use a
                // single band at half: weights 100 and 40 give 1 and 0. A single edge keeps
                // EDGE_COLORS[0].
                if (edgeCount > 2L) {
                    if (weightData.getWeight() > (long) (0.66 * max)) {
                        color = EDGE_COLORS[2];
                    } else if (weightData.getWeight() > (long) (0.33 * max)) {
                        color = EDGE_COLORS[1];
                    }
                } else if (edgeCount > 1L && weightData.getWeight() > (long) (0.5 * max)) {
                    color = EDGE_COLORS[1];
                }
                component.setLineColor(color);
            }
            cursor.advance();
        }
    }

    /**
     * Rounds the ratio to tenths: 0.46 gives index 5, and 1.0 gives 10, the last entry. An index
     * outside 0 to 10 falls back to 0.
     */
    private Color heatColor(double ratio) {
        int index = (int) Math.round(ratio * 10);
        if (index >= HEAT_COLORS.length || index < 0)
            index = 0;
        return HEAT_COLORS[index];
    }

    /**
     * Walks every profile node but relabels only those in the graph that have a realizer, resizing
     * each one because the new text can change the label's size.
     */
    private void refreshLabels() {
        GraphView view = graphPanel.getGraph();
        for (Map.Entry entry : data.getNodes().entrySet()) {
            Node2 node = nodesById.get(entry.getKey());
            if (node != null) {
                NodeComponent component = view.getRealizer(node);
                if (component != null) {
                    setText(component, nodeLabel((NodeData) entry.getValue()));
                    refreshSize(component);
                }
            }
        }
    }

    /**
     * Returns the existing node for the id, or creates one labelled by nodeLabel and registers it
     * in both maps. With a null change nothing is recorded; GraphChange.apply passes null to
     * replay additions without recording them again.
     */
    private Node2 getOrCreateNode(Long id, GraphChange change) {
        Node2 node = nodesById.get(id);
        if (node == null) {
            NodeData nodeData1 = data.getNodes().get(id);
            node = createNode(nodeLabel(nodeData1));
            if (change != null)
                change.addNode(nodeData1.getId());
            refreshSize(graphView.getRealizer(node));
            nodesById.put(id, node);
            nodeData.put(node, nodeData1);
        }
        return node;
    }

    /**
     * The label is the method text, a line feed, then the total, the self time with " self" and,
     * when the count is positive, the count with its suffix. Building it also writes corrections
     * back to the NodeData: a negative self becomes 0, and a total below self is raised to self,
     * so later colouring sees the corrected values.
     */
    private String nodeLabel(NodeData nodeData2) {
        StringBuilder buffer = new StringBuilder();
        appendMethod(buffer, nodeData2.getId(), labelFormat);
        if (nodeData2.getSelf() < 0) {
            nodeData2.setSelf(0);
        }
        if (nodeData2.getTotal() < nodeData2.getSelf()) {
            nodeData2.setTotal(nodeData2.getSelf());
        }
        int count = nodeData2.getCount();
        buffer.append("\n");
        appendValue(buffer, nodeData2.getTotal(), count);
        buffer.append(", ");
        appendValue(buffer, nodeData2.getSelf(), count);
        buffer.append(" self");
        if (count > 0) {
            buffer.append(", ").append(count).append(" ").append(getCallSuffix());
        }
        return buffer.toString();
    }

    /**
     * With per-call display on and a positive count, the average follows in brackets, using
     * integer division: 1000 over 3 calls shows 333.
     */
    private void appendValue(StringBuilder buffer, final long value, int count) {
        buffer.append(formatTime(value));
        if (showPerCall && count > 0) {
            buffer.append(" [").append(formatTime(value / count)).append("]");
        }
    }

    /**
     * Without MethodInfo for the id, the text is "Filtered Calls"; without a class descriptor,
     * only the bare method name is used; otherwise MethodFormat formats the method at the current
     * aggregation level.
     */
    private void appendMethod(StringBuilder buffer, Long methodId, MethodFormat.Options options) {
        MethodInfo methodInfo = getMainPanel().getMethodInfo(methodId);
        if (methodInfo == null) {
            buffer.append("Filtered Calls");
        } else {
            ClassDescriptor classDescriptor = methodInfo.getClassDescriptor();
            if (classDescriptor == null) {
                buffer.append(methodInfo.getMethodName());
            } else {
                MethodFormat.format(options.kind(getElementType()), buffer, classDescriptor, methodInfo, 0, getMainPanel());
            }
        }
    }

    /**
     * An id that is not in the graph passes null to selectNode.
     */
    private void selectNodeId(Long id) {
        selectNode(nodesById.get(id));
    }

    /**
     * Expansion actions turn the selected graph nodes into ids and call buildGraph with the
     * action's include-selected flag as includeIds and its keep-expanded flag as computeStates;
     * keepExpanded is always true here. Other actions change the graph and then refresh, fitting
     * only when the action asks for it.
     */
    @Override
    protected void handleAction(Node2 node, LinkedHashSet set, Action action) {
        if (action instanceof ExpansionAction) {
            ExpansionAction expansion = (ExpansionAction) action;
            List list = new ArrayList();
            for (Object obj : set) {
                Node2 node2 = (Node2) obj;
                NodeData data2 = nodeData.get(node2);
                // Selected nodes without NodeData are left out of the id list.
                if (data2 != null) {
                    list.add(data2.getId());
                }
            }
            buildGraph(list, expansion.isIncludeSelected(), expansion.isKeepExpanded(), true);
        } else {
            if (action instanceof RemoveNodeAction) {
                GraphChange change = newChange();
                for (Object obj : set) {
                    Node2 node2 = (Node2) obj;
                    // refresh is true only when a single node is removed, so only then does the
                    // change carry a selection.
                    removeNode(node2, change, set.size() == 1);
                }
                applyChange(change);
            } else if (action instanceof RemoveUnconnectedAction) {
                removeUnconnected(set);
            } else if (action instanceof RemoveOthersAction) {
                removeOthers(set);
            }
            // Actions that are not GraphActions always refit.
            refreshView(action instanceof GraphAction ? ((GraphAction) action).isRefreshAfter() : true);
        }
    }

    protected GraphChange newChange() {
        return new GraphChange();
    }

    /**
     * Does nothing for a node that is no longer in nodeData. Otherwise it saves the node's state,
     * detaches and unmarks every edge, and then drops the node from the graph and from nodesById.
     * The change records each step, so GraphChange.apply can replay it.
     */
    protected void removeNode(Node2 node, GraphChange change, boolean refresh) {
        NodeData nodeData1 = this.nodeData.remove(node);
        if (nodeData1 != null) {
            change.saveState(nodeData1.getId(), graphView.getRealizer(node));
            EdgeCursor cursor = node.edges();
            while (cursor.ok()) {
                Edge edge = cursor.edge();
                // For an edge whose source end is this node, the other end loses its expanded flag.
                // For the opposite direction, the other end is set back to UNEXPANDED, so
                // expanding it again will redraw the edge.
                if (edge.source() == node) {
                    NodeItem item = getNodeComponent(graphView, edge.target());
                    change.saveState(edge.target(), item);
                    item.setExpanded(false);
                } else {
                    NodeItem item = getNodeComponent(graphView, edge.source());
                    change.saveState(edge.source(), item);
                    item.setExpansionState(ExpandState.UNEXPANDED);
                }
                graphView.removeEdge(edge);
                EdgeData removedEdge = this.edgeData.remove(edge);
                change.removeEdge(removedEdge);
                // Unmarking lets a later expansion of either end draw this call again.
                removedEdge.setMarked(Boolean.FALSE);
                cursor.advance();
            }
            removeNodeFromGraph(node);
            Long id = nodeData1.getId();
            this.nodesById.remove(id);
            if (refresh) {
                change.setSelection(id);
            }
        }
    }

    /**
     * Switches the eight node actions together; the zoom, layout, filter and navigation actions
     * are left as they are.
     */
    @Override
    protected void setActionsEnabled(boolean enabled) {
        expandAction.setEnabled(enabled);
        dependencyAction.setEnabled(enabled);
        collapseAction.setEnabled(enabled);
        showSourceAction.setEnabled(enabled);
        showBytecodeAction.setEnabled(enabled);
        removeNodeAction.setEnabled(enabled);
        removeUnconnectedAction.setEnabled(enabled);
        removeOthersAction.setEnabled(enabled);
    }

    public RemoveUnconnectedAction getRemoveUnconnectedAction() {
        return removeUnconnectedAction;
    }

    public RemoveOthersAction getRemoveOthersAction() {
        return removeOthersAction;
    }

    public ZoomAction getZoomIn() {
        return zoomIn;
    }

    public ZoomAction getZoomOut() {
        return zoomOut;
    }

    public ZoomFitAction getZoomFit() {
        return zoomFit;
    }

    public ZoomSelectedAction getZoomSelected() {
        return zoomSelected;
    }

    public DependencyAction getDependencyAction() {
        return dependencyAction;
    }

    public CollapseAction getCollapseAction() {
        return collapseAction;
    }

    public RemoveNodeAction getRemoveNodeAction() {
        return removeNodeAction;
    }

    /**
     * Formats a time with TimeFormat's automatic alignment into a new string; node labels, edge
     * labels and tooltips all use it.
     */
    private static String formatTime(final long value) {
        StringBuilder buffer = new StringBuilder();
        TimeFormat.format(buffer, value, MetricType.TIME, Alignment.AUTOMATIC);
        return buffer.toString();
    }

    /**
     * Runs expandAction directly, with a synthetic event whose source is this panel.
     */
    @Override
    protected void expandSelected() {
        expandAction.actionPerformed(new ActionEvent(this, 0, null));
    }

    @Override
    protected String getTitle() {
        return "Call graph";
    }

    /**
     * Adds the method name without arguments, parts joined by ".", through HtmlExport.append,
     * using options built from labelFormat.copy().
     */
    @Override
    protected void appendNodeTooltip(StringBuilder builder, Node2 node) {
        NodeData data2 = nodeData.get(node);
        if (data2 != null) {
            StringBuilder buffer = new StringBuilder();
            appendMethod(buffer, data2.getId(), labelFormat.copy().setArguments(false).separator("."));
            HtmlExport.append(builder, buffer.toString(), false, false);
        }
    }

    /**
     * The label is the weight plus, if positive, the call count with its suffix; an edge without
     * EdgeData gets null.
     */
    @Override
    protected String getEdgeLabel(Edge edge) {
        EdgeData edge1 = edgeData.get(edge);
        if (edge1 != null) {
            StringBuilder buffer = new StringBuilder();
            buffer.append(formatTime(edge1.getWeight()));
            if (edge1.getCount() > 0) {
                buffer.append(", ").append(edge1.getCount()).append(" ").append(getCallSuffix());
            }
            return buffer.toString();
        }
        return null;
    }

    /**
     * An edge hit is checked first: an edge with EdgeData gives its weight, count and links to
     * both ends. Otherwise a hit node gives an HTML tooltip only when arguments are shown or
     * invocations are being recorded. The name without arguments and return type comes first, then
     * the full signature on the next line.
     */
    @Override
    protected String getTooltip(GraphElement element) {
        final Edge edge = element.getHitEdge();
        EdgeData edge1 = edgeData.get(edge);
        if (edge1 != null) {
            StringBuilder builder = new StringBuilder();
            builder.append("<html>").append(formatTime(edge1.getWeight()));
            if (edge1.getCount() > 0) {
                builder.append(", ").append(edge1.getCount()).append(" ").append(getCallSuffix());
            }
            appendNodeLink(builder, edge, true, "<br>From: ");
            appendNodeLink(builder, edge, false, "<br>To: ");
            return builder.toString();
        } else {
            final Node2 node = element.getHitNode();
            if (node != null) {
                NodeData data2 = nodeData.get(node);
                // Signatures are shown only while the CPU view is recording and the aggregation
                // level is METHOD.
                final boolean showInvocation = cpuView.isRecording() && getElementType() == ElementType.METHOD;
                if (data2 != null) {
                    if (!(isShowArguments() || showInvocation))
                        return null;
                    final StringBuilder builder = new StringBuilder("<html>");
                    if (isShowArguments()) {
                        data2 = nodeData.get(node);
                        appendMethod(builder, data2.getId(), labelFormat.copy().setArguments(false).setReturnType(false));
                    }
                    if (showInvocation) {
                        MethodInfo methodInfo = getMainPanel().getMethodInfo(data2.getId());
                        if (methodInfo != null) {
                            if (isShowArguments()) {
                                builder.append("<br>");
                            }
                            appendMethodSignature(builder, methodInfo);
                        }
                    }
                    return builder.toString();
                }
            }
        }
        return null;
    }

    public ElementType getElementType() {
        return threadPanel.getAggregationLevel();
    }

    /**
     * Example: verbose parameters "int, java.lang.String" become "name(", then "int," and
     * "java.lang.String" each on its own line indented by four spaces, then ")</html>". Text with
     * no comma is appended unsplit.
     */
    private void appendMethodSignature(StringBuilder builder, MethodInfo methodInfo) {
        builder.append(escapeHtml(methodInfo.getMethodName())).append("(");
        String verbose = SignatureParser.getVerbose(methodInfo.getMethodSignature());
        if (verbose.indexOf(',') > -1) {
            StringTokenizer tokenizer = new StringTokenizer(verbose, ",");
            while (tokenizer.hasMoreTokens()) {
                builder.append("<br>&nbsp;&nbsp;&nbsp;&nbsp;").append(tokenizer.nextToken().trim());
                if (tokenizer.hasMoreTokens()) {
                    builder.append(",");
                }
            }
        } else {
            builder.append(verbose);
        }
        builder.append(")</html>");
    }

    /**
     * Replaces only < and >; every other character, & among them, is kept as it is.
     */
    private static String escapeHtml(String s) {
        return s.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
    }

    public Action getShowSourceAction() {
        return showSourceAction;
    }

    public Action getShowBytecodeAction() {
        return showBytecodeAction;
    }

    /**
     * Returns null when the selection has no NodeData or the main panel has no MethodInfo for its
     * id; the source and bytecode actions then do nothing.
     */
    private MethodInfo getSelectedMethod() {
        NodeData data2 = nodeData.get(getSelectedNode());
        if (data2 == null) {
            return null;
        }
        return getMainPanel().getMethodInfo(data2.getId());
    }

    /**
     * Casts the owner window to FrontendWindow; any other window type would throw
     * ClassCastException.
     */
    private MainPanel getMainPanel() {
        return ((FrontendWindow) getPanelOwner().getWindow()).getMainPanel();
    }

    @Override
    protected boolean isSelectAllowed() {
        return false;
    }

    public float getPercentThreshold() {
        return percentThreshold;
    }

    /**
     * The new value is read by the next applyNodes; nodes already in the graph are not filtered
     * again.
     */
    public void setPercentThreshold(float threshold) {
        this.percentThreshold = threshold;
    }

    /**
     * After the base refresh, the CPU view is asked to refresh its views as well.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        cpuView.refreshViews();
    }

    public boolean isShowPerCall() {
        return showPerCall;
    }

    /**
     * Relabels only when the value actually changes.
     */
    public void setShowPerCall(boolean showPerCall1) {
        if (showPerCall != showPerCall1) {
            this.showPerCall = showPerCall1;
            refreshLabels();
        }
    }

    // The names under which CpuCallGraphView and GraphViewMenu reach this panel's members.
    public void setGraphData(ProfileData data, ElementType elementType, Object threadValue, ThreadStatus threadStatus,
            List<InvocationNode> nodes, RemovalState removal) { setData(data, elementType, threadValue, threadStatus, nodes, removal); }
    public boolean isShowAll() { return isAllNodes(); }
    public void setShowAll(boolean showAll) { setAllNodes(showAll); }
    public boolean isCumulated() { return isCumulative(); }
    public void setCumulated(boolean cumulated) { setCumulative(cumulated); }
    public float getThreshold() { return getPercentThreshold(); }
    public void setThreshold(float threshold) { setPercentThreshold(threshold); }
    public boolean isAverageTimes() { return isShowPerCall(); }
    public void setAverageTimes(boolean averageTimes) { setShowPerCall(averageTimes); }
    public ThreadSelectionPanel getInfoPanel() { return getThreadPanel(); }
    public CpuCallGraphView getView() { return getCpuView(); }
    /**
     * The export action comes from the CPU view, not from this panel.
     */
    public Action getExportAction() { return getCpuView().getExportAction(); }
    /** The graph's "View Settings": the call graph view's settings, applied to the graph when accepted. */
    public BaseAction getViewSettings() { return viewSettingsAction; }
    public void clearGraph() { resetView(); }
    public Action getBackAction() { return getNavigation().getBack(); }
    public Action getForwardAction() { return getNavigation().getForward(); }
    public ExpandAction getExpandAction() { return expandAction; }
    public CollapseAction getExpandCallersAction() { return collapseAction; }
    public DependencyAction getExpandCalleesAction() { return dependencyAction; }
    public RemoveNodeAction getRemoveAction() { return removeNodeAction; }
    public SearchSupport getSearchSupport() { return searchSupport; }
    /** Undoes the last change of the graph, a removal among them (the navigation's back step). */
    public Action getUndoRemoveAction() { return getNavigation().getBack(); }
    public ZoomAction getZoomInAction() { return zoomIn; }
    public ZoomAction getZoomOutAction() { return zoomOut; }
    public ZoomFitAction getZoomFitAction() { return zoomFit; }
    public ZoomResetAction getZoomResetAction() { return zoomReset; }
    public LayoutAction getTopToBottomLayoutAction() { return topToBottomLayoutAction; }
    public LayoutAction getLeftToRightLayoutAction() { return leftToRightLayoutAction; }
    public LayoutAction getRightToLeftLayoutAction() { return rightToLeftLayoutAction; }
    public LayoutAction getBottomToTopLayoutAction() { return bottomToTopLayoutAction; }

    /**
     * Finds the graph's nodes by a part of their names (case ignored): find asks for the text and
     * selects the first node, find next the next one in name order, from the first again after the
     * last.
     */
    public class SearchSupport {
        /**
         * The last search text; it is null until the first find, and until then Find Next does
         * nothing.
         */
        private String text;
        /**
         * Position of the last match in the sorted node list; -1 makes the next search start at
         * index 0.
         */
        private int lastIndex = -1;
        private final Action findAction = new javax.swing.AbstractAction("Find...") {
            public void actionPerformed(ActionEvent e) {
                // The dialog is pre-filled with the previous text; cancelling or entering blank
                // input leaves the search unchanged.
                String input = javax.swing.JOptionPane.showInputDialog(CallGraphPanel.this, "Find node:", text);
                if (input != null && !input.trim().isEmpty()) {
                    text = input.trim();
                    lastIndex = -1;
                    findNext();
                }
            }
        };
        private final Action findNextAction = new javax.swing.AbstractAction("Find Next") {
            public void actionPerformed(ActionEvent e) {
                if (text != null) {
                    findNext();
                }
            }
        };

        public Action getFindAction() {
            return findAction;
        }

        public Action getFindNextAction() {
            return findNextAction;
        }

        /**
         * Sorts the shown nodes by name on each call, then checks every position once, starting
         * after lastIndex and wrapping around. With 5 nodes and lastIndex 3, it checks positions
         * 4, 0, 1, 2 and 3. With no match or no nodes it beeps; before setData it returns without
         * a sound.
         */
        private void findNext() {
            if (nodeData == null) {
                return;
            }
            final List<Node2> nodes = new ArrayList<Node2>(nodeData.keySet());
            nodes.sort((first, second) -> nodeData.get(first).getName().compareTo(nodeData.get(second).getName()));
            String lower = text.toLowerCase();
            // Because the list is rebuilt on every call, lastIndex refers to the graph's current
            // sorted order, and nodes added or removed between searches shift it.
            for (int i = 1; i <= nodes.size(); i++) {
                int index = (lastIndex + i) % nodes.size();
                if (nodeData.get(nodes.get(index)).getName().toLowerCase().contains(lower)) {
                    lastIndex = index;
                    selectNode(nodes.get(index));
                    return;
                }
            }
            java.awt.Toolkit.getDefaultToolkit().beep();
        }
    }

    /** The names of the nodes in the graph. */
    public List<String> getNodeNames() {
        // The order follows the HashMap and is not sorted; a name shared by several shown nodes
        // appears once per node.
        List<String> names = new ArrayList<String>();
        for (NodeData nodeData1 : nodeData.values()) {
            names.add(nodeData1.getName());
        }
        return names;
    }

    /** Shows the nodes of the given names. */
    public void addNodes(List names) {
        // Matches against every node of the profile, not only the shown ones, so a name held by
        // several nodes adds all of them; names with no match are ignored. The ids go to
        // showNodes, which also adds each node's callers and callees.
        List<Long> ids = new ArrayList<Long>();
        for (NodeData nodeData1 : data.getNodes().values()) {
            if (names.contains(nodeData1.getName())) {
                ids.add(nodeData1.getId());
            }
        }
        showNodes(ids);
    }

    private String getCallSuffix() {
        // Returns "inv." when the thread status counts invocations, otherwise "evt."; this suffix
        // follows every count in labels and tooltips.
        if (threadPanel.getThreadStatus().isInvocation()) {
            return "inv.";
        }
        return "evt.";
    }

    /**
     * Lets the base panel obtain GraphChange instances.
     */
    @Override
    protected GraphUpdate createUpdate() {
        return newChange();
    }

    /**
     * The base panel removes through this overload; the update must be a GraphChange, or the cast
     * throws.
     */
    @Override
    protected void removeNode(Node2 node, GraphUpdate update, boolean refresh) {
        removeNode(node, (GraphChange) update, refresh);
    }

    /**
     * The action to show the source code of the selected method.
     */
    private class ShowSourceAction extends BaseAction {

        /**
         * Starts disabled; setActionsEnabled turns it on together with the other node actions.
         */
        public ShowSourceAction() {
            putValue(Action.NAME, "Show Source");
            putValue(Action.SMALL_ICON, SOURCE_ICON);
            setEnabled(false);
        }

        /**
         * Opens the source of the selected method and then closes the popup; with no selected
         * method it returns before touching the popup.
         */
        @Override
        public void actionPerformed(ActionEvent event) {
            MethodInfo methodInfo = getSelectedMethod();
            if (methodInfo == null) {
                return;
            }
            FrontendWindow window = (FrontendWindow) getPanelOwner().getWindow();
            FrontendApplication.getInstance().showSource(window, methodInfo.getClassDescriptor(), methodInfo,
                    window.getSessionConfig());
            closePopup(true);
        }

    }

    /**
     * The action to show the bytecode of the selected method.
     */
    private class ShowBytecodeAction extends BaseAction {

        public ShowBytecodeAction() {
            putValue(Action.NAME, "Show Bytecode");
            putValue(Action.SMALL_ICON, BYTECODE_ICON);
            setEnabled(false);
        }

        /**
         * Same steps as ShowSourceAction, but calls showBytecode.
         */
        @Override
        public void actionPerformed(ActionEvent event) {
            MethodInfo methodInfo = getSelectedMethod();
            if (methodInfo == null) {
                return;
            }
            FrontendWindow window = (FrontendWindow) getPanelOwner().getWindow();
            FrontendApplication.getInstance().showBytecode(window, methodInfo.getClassDescriptor(), methodInfo,
                    window.getSessionConfig());
            closePopup(true);
        }

    }

    /**
     * handleAction removes each selected node; isRefreshAfter returning false means the view is
     * recoloured afterwards but not refitted.
     */
    public static class RemoveNodeAction extends GraphAction {

        private static final Icon LARGE_ICON = FrontendUi.loadImage("delete_24.png");
        private static final Icon SMALL_ICON = FrontendUi.loadImage("delete_16.png");

        public RemoveNodeAction(GraphPanel panel) {
            super(panel);
            putValue(Action.NAME, "Remove Node");
            putValue(Action.SMALL_ICON, SMALL_ICON);
            putValue("largeIcon", LARGE_ICON);
            putValue(Action.SHORT_DESCRIPTION, "Remove node from graph.");
        }

        @Override
        public boolean isRefreshAfter() {
            return false;
        }

    }

    /**
     * handleAction passes the selection to removeUnconnected; with isRefreshAfter false, no refit
     * follows.
     */
    public static class RemoveUnconnectedAction extends GraphAction {

        private static final Icon LARGE_ICON = FrontendUi.loadImage("garbage_24.png");
        private static final Icon SMALL_ICON = FrontendUi.loadImage("garbage_16.png");

        public RemoveUnconnectedAction(GraphPanel panel) {
            super(panel);
            putValue(Action.NAME, "Remove Unconnected Methods");
            putValue(Action.SMALL_ICON, SMALL_ICON);
            putValue("largeIcon", LARGE_ICON);
            putValue(Action.SHORT_DESCRIPTION, "Remove unconnected methods.");
        }

        @Override
        public boolean isRefreshAfter() {
            return false;
        }

    }

    /**
     * Keeps GraphAction's isRefreshAfter, so whether a refit follows removeOthers depends on that
     * default.
     */
    public static class RemoveOthersAction extends GraphAction {

        private static final Icon ICON = FrontendUi.emptyIcon;

        public RemoveOthersAction(GraphPanel panel) {
            super(panel);
            putValue(Action.NAME, "Remove All But Selected Nodes");
            putValue(Action.SMALL_ICON, ICON);
            putValue(Action.SHORT_DESCRIPTION, "Remove all nodes except for the selected nodes.");
        }

    }

    /**
     * Records and replays graph edits by profile id rather than by graph node, since a node that
     * is removed and added again is a new Node2.
     */
    public class GraphChange extends GraphUpdate {

        @Override
        protected Object toKey(Node2 node) {
            return getNodeId(node);
        }

        protected Long getNodeId(Node2 node) {
            NodeData nodeData1 = nodeData.get(node);
            if (nodeData1 != null) {
                return nodeData1.getId();
            }
            return null;
        }

        /**
         * Replays a record in a fixed order: add nodes, add edges between nodes that now exist,
         * remove edges, remove nodes, restore expansion states, and finally recolour, refit,
         * restore the selection and repaint. It returns the states the touched nodes had before,
         * keyed by id.
         */
        @Override
        protected Map apply(List addedNodes, List removedNodes, List addedEdges, List removedEdges, Map states) {
            // A null change, so the replay itself is not recorded.
            for (Long id : (List<Long>) addedNodes) {
                getOrCreateNode(id, null);
            }
            for (EdgeData edge1 : (List<EdgeData>) addedEdges) {
                // An already marked call is not drawn twice; a call whose two ends are not both
                // present is skipped and stays unmarked.
                if (edge1.getMarked().equals(Boolean.FALSE)) {
                    Node2 node1 = nodesById.get(edge1.getSourceId());
                    Node2 node2 = nodesById.get(edge1.getTargetId());
                    if (node1 != null && node2 != null) {
                        edge1.setMarked(Boolean.TRUE);
                        Edge edge2 = graphView.createEdge(node1, node2);
                        edgeData.put(edge2, edge1);
                    }
                }
            }
            // Each removed call is looked up among its source node's outgoing edges by target id;
            // a source no longer in the graph leaves nothing to remove.
            for (EdgeData edge1 : (List<EdgeData>) removedEdges) {
                Node2 node1 = nodesById.get(edge1.getSourceId());
                if (node1 != null) {
                    EdgeCursor cursor = node1.outEdges();
                    while (cursor.ok()) {
                        Edge edge2 = cursor.edge();
                        // This looks up the graph edge whose target end has the EdgeData's target id,
                        // then unmarks it and drops it.
                        if (Objects.equals(nodeData.get(edge2.target()).getId(), edge1.getTargetId())) {
                            edge1.setMarked(Boolean.FALSE);
                            edgeData.remove(edge2);
                            graphView.removeEdge(edge2);
                        }
                        cursor.advance();
                    }
                }
            }
            // Collects the earlier states of removed nodes and of nodes whose state is restored
            // below; this map is the return value.
            Map previousStates = new HashMap();
            for (Long id : (List<Long>) removedNodes) {
                Node2 node1 = nodesById.remove(id);
                if (node1 != null) {
                    NodeComponent component = graphView.getRealizer(node1);
                    if (component instanceof NodeItem) {
                        previousStates.put(id, ((NodeItem) component).getState());
                    }
                    nodeData.remove(node1);
                    graphView.removeNode(node1);
                }
            }
            if (states != null) {
                for (Map.Entry entry : (Set<Map.Entry>) states.entrySet()) {
                    Node2 node1 = nodesById.get(entry.getKey());
                    if (node1 != null) {
                        NodeComponent component = graphView.getRealizer(node1);
                        if (component instanceof NodeItem) {
                            NodeItem item = (NodeItem) component;
                            previousStates.put(entry.getKey(), item.getState());
                            item.setExpansionState(((NodeState) entry.getValue()).getExpansionState());
                            item.setExpanded(((NodeState) entry.getValue()).isExpanded());
                        }
                    }
                }
            }
            updateColors();
            fitGraph();
            // selectedId is the selection the record carries; an id that is no longer in the graph
            // is ignored.
            if (selectedId != null) {
                Node2 node1 = nodesById.get(selectedId);
                if (node1 != null) {
                    setSelected(node1, true);
                }
            }
            graphPanel.updateView();
            return previousStates;
        }
    }
}
