package com.zendeno.frontend.ui.detail.graph;

import app.base.Edge;
import app.base.Node2;
import app.base.NodeCursor;
import app.dragdrop.DefaultNodeComponent;
import app.dragdrop.EdgeComponent;
import app.dragdrop.GraphCanvas;
import app.dragdrop.GraphElement;
import app.dragdrop.GraphView;
import app.dragdrop.NodeComponent;
import app.graph.LabelLayouter;
import com.welneria.framework.gui.BaseAction;
import com.welneria.framework.gui.WaitRunner;
import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.frontend.detail.InfoRow;
import com.zendeno.frontend.views.common.panels.ProfileViewBase;

import java.awt.BorderLayout;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.undo.UndoManager;

/**
 * A graph of nodes that the user builds up step by step (the call graph): a canvas on the graph
 * library's view, laid out hierarchically in one of four directions, with zoom, selection, a
 * context menu, tool tips, and a back and forward navigation over the changes of the graph
 * ({@link GraphUpdate}). Subclasses give the nodes' data: their labels and tool tips, what the
 * actions on the selected nodes do ({@link #handleAction}) and how a change is replayed.
 */
@SuppressWarnings("serial")
public abstract class GraphPanel extends JPanel {
    /**
     * Space in world units on each side when fitting, so a width gains 100 in all.
     */
    private static final int MARGIN = 50;

    /** The canvas that shows the graph. */
    protected final GraphCanvas graphPanel;
    /** The graph: its nodes, edges and their realizers. */
    protected final GraphView graphView;

    private final ProfileViewBase<?> owner;
    private final Navigation navigation = new Navigation();
    private final MenuBuilder popupMenu = new MenuBuilder();
    private final JLabel detailsLabel = new JLabel();
    private Object viewMenu;
    private boolean toolbarVisible;
    private LabelLayouter layouter;
    private boolean zoomToFit = true;
    private boolean showEdgeLabels = true;
    private JPopupMenu shownPopup;
    private JMenu showBelowMenu;

    protected GraphPanel(ProfileViewBase<?> owner, int layoutDirection) {
        super(new BorderLayout());
        this.owner = owner;
        graphView = new GraphView();
        // Realizers are NodeItems, which hold each node's expansion state.
        graphView.setDefaultNodeRealizer(new NodeItem());
        graphPanel = new GraphCanvas(graphView);
        // The action is built without a panel only to get the layouter of the direction.
        layouter = new LayoutAction(null, layoutDirection).getLayout();

        JComponent canvas = graphPanel.getCanvasComponent();
        // An empty rather than null text registers the canvas with Swing's tool tip manager, so
        // the texts set in mouseMoved are shown.
        canvas.setToolTipText("");
        MouseAdapter mouseHandler = new MouseHandler();
        canvas.addMouseListener(mouseHandler);
        canvas.addMouseMotionListener(mouseHandler);
        // The menu shortcut mask: Ctrl on most platforms, Command on macOS.
        canvas.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()), "selectAll");
        canvas.getActionMap().put("selectAll", new BaseAction() {
            public void actionPerformed(ActionEvent e) {
                selectAll();
            }
        });
        add(canvas, BorderLayout.CENTER);
        // Hidden until the Node Details item of the Show Below menu is checked.
        detailsLabel.setVisible(false);
        add(detailsLabel, BorderLayout.SOUTH);
    }

    // ---- owner, menus

    public ProfileViewBase<?> getPanelOwner() {
        return owner;
    }

    public Navigation getNavigation() {
        return navigation;
    }

    /** The context menu of the graph; subclasses add their actions. */
    public MenuBuilder getPopupMenu() {
        return popupMenu;
    }

    public Object getViewMenu() {
        return viewMenu;
    }

    public void setViewMenu(Object viewMenu) {
        this.viewMenu = viewMenu;
    }

    public boolean isToolbarVisible() {
        return toolbarVisible;
    }

    public void setToolbarVisible(boolean toolbarVisible) {
        this.toolbarVisible = toolbarVisible;
    }

    /** A menu of what is shown below the graph: the details of the selected node. */
    public JMenu getShowBelowMenu() {
        // Made once on first use, so every caller shares one menu and one check box state.
        if (showBelowMenu == null) {
            showBelowMenu = new JMenu("Show Below");
            JCheckBoxMenuItem item = new JCheckBoxMenuItem("Node Details");
            item.addActionListener(e -> {
                // Visibility is set before updateDetails, which fills the label only while it is
                // visible; revalidate lays out the south area again.
                detailsLabel.setVisible(((JCheckBoxMenuItem) e.getSource()).isSelected());
                updateDetails();
                revalidate();
            });
            showBelowMenu.add(item);
        }
        return showBelowMenu;
    }

    /** Closes the context menu that an action of it was chosen from. */
    public void closePopup(boolean focusGraph) {
        // Only the menu last shown by the mouse handler; null once it was closed.
        if (shownPopup != null) {
            shownPopup.setVisible(false);
            shownPopup = null;
        }
        if (focusGraph)
            graphPanel.getCanvasComponent().requestFocusInWindow();
    }

    /** Rows that describe the graph in the view's details. */
    public void addDetails(List list) {
        list.add(new InfoRow("Nodes in graph", String.valueOf(graphView.nodeCount())));
    }

    protected String getTitle() {
        return "Graph";
    }

    // ---- hooks

    /** Does what the action does to the selected nodes; the node is the one selected first. */
    protected void handleAction(Node2 node, LinkedHashSet set, Action action) {
    }

    /** Enables the actions that need a selected node. */
    protected void setActionsEnabled(boolean enabled) {
    }

    /** What a double click on a node does. */
    protected void expandSelected() {
    }

    protected void appendNodeTooltip(StringBuilder builder, Node2 node) {
    }

    /** The text of an edge's label, null for none. */
    protected String getEdgeLabel(Edge edge) {
        return null;
    }

    /** The tool tip of what lies under the mouse: by default the node's. */
    protected String getTooltip(GraphElement element) {
        Node2 node = element.getHitNode();
        if (node == null)
            return null;
        StringBuilder builder = new StringBuilder("<html>");
        appendNodeTooltip(builder, node);
        // 6 is the length of "<html>": if appendNodeTooltip added nothing, no tool tip is shown.
        return builder.length() > 6 ? builder.toString() : null;
    }

    /** Where a node's label breaks between its name and its values (-1: no break). */
    protected int indexOfLineBreak(String s) {
        return s.indexOf('\n');
    }

    /** Whether Ctrl+A selects all nodes. */
    protected boolean isSelectAllowed() {
        return true;
    }

    /** A new, empty change of the graph. */
    protected abstract GraphUpdate createUpdate();

    /** Removes a node as part of a change. */
    protected void removeNode(Node2 node, GraphUpdate update, boolean refresh) {
        // The realizer's state is saved while the node is still in the graph, before it is
        // removed.
        update.saveState(node, graphView.getRealizer(node));
        removeNodeFromGraph(node);
    }

    public void onRefresh() {
        graphPanel.updateView();
    }

    // ---- nodes and labels

    public Node2 createNode(String label) {
        Node2 node = graphView.createNode();
        NodeComponent item = graphView.getRealizer(node);
        setText(item, label);
        refreshSize(item);
        return node;
    }

    public void setText(NodeComponent item, String text) {
        item.setLabelText(text);
    }

    /** Sizes the node to its label, line by line. */
    public void refreshSize(NodeComponent item) {
        String text = item.getLabelText();
        FontMetrics metrics = graphPanel.getCanvasComponent().getFontMetrics(graphPanel.getCanvasComponent().getFont());
        // Limit -1 keeps trailing empty lines, so "a\n" counts as two lines and the node gets a
        // line taller.
        String[] lines = text.split("\n", -1);
        int width = 0;
        for (String line : lines)
            width = Math.max(width, metrics.stringWidth(line));
        item.getLabel().setContentSize(width, lines.length * metrics.getHeight());
        // Padding of 16 in width and 10 in height around the text: two lines of height 15 and
        // width 100 give a 116 x 40 node.
        item.setSize(width + 16, lines.length * metrics.getHeight() + 10);
    }

    /** The name part of a node's label: the text up to its line break. */
    protected String getNodeName(Node2 node) {
        String text = graphView.getRealizer(node).getLabelText();
        int index = indexOfLineBreak(text);
        // Without a break the whole label is the name.
        return index < 0 ? text : text.substring(0, index);
    }

    /** Appends the name of the edge's source (or target) node, after the prefix. */
    public void appendNodeLink(StringBuilder builder, Edge edge, boolean source, String prefix) {
        // Escaped for HTML with & first, so the entities made by the later replacements are not
        // escaped again; line breaks become spaces.
        builder.append(prefix).append(getNodeName(source ? edge.source() : edge.target())
                .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", " "));
    }

    public void removeNodeFromGraph(Node2 node) {
        graphView.removeNode(node);
    }

    /** Removes the nodes that no path of edges connects to the given ones. */
    public void removeUnconnected(LinkedHashSet nodes) {
        // Fully qualified, since that class shares this class's simple name.
        removeAllBut(com.zendeno.frontend.components.shared.graph.GraphPanel.connectedTo(nodes));
    }

    /** Removes all nodes but the given ones. */
    public void removeOthers(LinkedHashSet nodes) {
        removeAllBut(nodes);
    }

    private void removeAllBut(Set<?> kept) {
        // One change for all removals, so a single Back restores them together.
        GraphUpdate update = createUpdate();
        for (Object node : graphView.getNodeArray()) {
            if (!kept.contains(node))
                removeNode((Node2) node, update, false);
        }
        applyChange(update);
    }

    // ---- selection

    public Node2 getSelectedNode() {
        NodeCursor cursor = graphView.getSelectedNodeCursor();
        // With several nodes selected, this is the first the cursor yields.
        return cursor.ok() ? cursor.node() : null;
    }

    public LinkedHashSet<Node2> getSelectedNodes() {
        // Insertion order follows the cursor, so the first element is the same node
        // getSelectedNode returns.
        LinkedHashSet<Node2> nodes = new LinkedHashSet<Node2>();
        for (NodeCursor cursor = graphView.getSelectedNodeCursor(); cursor.ok(); cursor.advance())
            nodes.add(cursor.node());
        return nodes;
    }

    public void setSelected(Node2 node, boolean selected) {
        graphView.setNodeSelected(node, selected);
        selectionChanged();
    }

    /** Selects only the node (none for null) and moves it into view. */
    public void selectNode(Node2 node) {
        graphView.unselectAll();
        if (node != null) {
            graphView.setNodeSelected(node, true);
            NodeComponent item = graphView.getRealizer(node);
            graphPanel.setCenter(item.getCenterX(), item.getCenterY());
        }
        selectionChanged();
        graphPanel.updateView();
    }

    private void selectionChanged() {
        // Every selection change comes through here, so the actions' enabled state and the details
        // follow it.
        setActionsEnabled(getSelectedNode() != null);
        updateDetails();
    }

    private void updateDetails() {
        Node2 node = getSelectedNode();
        if (!detailsLabel.isVisible() || node == null) {
            // A single space rather than empty text, so the label keeps its height.
            detailsLabel.setText(" ");
            return;
        }
        StringBuilder builder = new StringBuilder("<html>");
        appendNodeTooltip(builder, node);
        detailsLabel.setText(builder.toString());
    }

    /** Runs an action on the selected nodes, as the graph actions do. */
    public void performAction(Action action) {
        LinkedHashSet<Node2> nodes = getSelectedNodes();
        // With no selection nothing happens; handleAction never gets an empty set.
        if (nodes.isEmpty())
            return;
        handleAction(nodes.iterator().next(), nodes, action);
    }

    // ---- changes and navigation

    /**
     * Takes a change that was made into the navigation and selects the node it names; an empty
     * change is dropped.
     */
    public void applyChange(GraphUpdate update) {
        // The change is finished before its emptiness is checked and before it enters the history.
        update.finish(graphView);
        if (!update.isEmpty())
            navigation.add(update);
        // The selection is a key, compared with each node's key; the first node that matches is
        // selected.
        if (update.getSelection() != null) {
            for (Object node : graphView.getNodeArray()) {
                if (update.getSelection().equals(update.toKey((Node2) node))) {
                    selectNode((Node2) node);
                    break;
                }
            }
        }
        // Layout runs last so it covers the change; it fits the view only while zoomToFit is set,
        // which zoomBy clears.
        updateLayout(zoomToFit);
    }

    /** Runs the work, behind a wait dialog unless it is quick. */
    protected void runInBackground(final Runnable runnable, String message, boolean quick) {
        // Run directly when quick, or when the panel is in no window yet, as there is then no
        // window for the wait dialog.
        if (quick || SwingUtilities.getWindowAncestor(this) == null) {
            runnable.run();
        } else {
            WaitRunner.callQuietly(new Callable<Object>() {
                public Object call() {
                    runnable.run();
                    return null;
                }
            }, message + " ...", SwingUtilities.getWindowAncestor(this));
        }
    }

    /** Removes all nodes and forgets the navigation. */
    public void clearView() {
        graphView.clear();
        // The history goes too, so Back cannot replay changes of the removed graph.
        navigation.clear();
        setActionsEnabled(false);
        graphPanel.updateView();
    }

    // ---- layout and zoom

    /** Lays the graph out with another layouter. */
    public void setLayout(LabelLayouter layouter) {
        this.layouter = layouter;
        updateLayout(true);
    }

    /** Lays the graph out again, then fits it into the view or keeps the zoom. */
    public void updateLayout(boolean fit) {
        // No layout for an empty graph or one the layouter does not accept; edge labels and zoom
        // are still updated.
        if (layouter != null && graphView.nodeCount() > 0 && layouter.accepts(graphView))
            layouter.layoutGraph(graphView);
        updateEdgeLabels();
        if (fit)
            zoomToFit();
        else
            graphPanel.updateView();
    }

    public void setZoomToFit(boolean zoomToFit) {
        this.zoomToFit = zoomToFit;
    }

    public void resetZoom() {
        graphPanel.setZoom(1);
    }

    public void zoomBy(double factor) {
        setZoomToFit(false);
        graphPanel.zoomTo(graphPanel.getZoom() * factor, graphPanel.getCenter(), false);
        graphPanel.updateView();
    }

    public void zoomToFit() {
        // Bounds are updated before the bounding box is read.
        graphPanel.updateBounds();
        Rectangle bounds = graphView.getBoundingBox();
        // A box at (0, 0) of 400 x 300 gives a world rect at (-50, -50) of 500 x 400.
        graphPanel.setWorldRect(bounds.x - MARGIN, bounds.y - MARGIN, bounds.width + 2 * MARGIN, bounds.height + 2 * MARGIN);
        graphPanel.fitContent(false);
        graphPanel.updateView();
    }

    public void zoomToSelection() {
        Rectangle bounds = null;
        for (Node2 node : getSelectedNodes()) {
            NodeComponent item = graphView.getRealizer(node);
            Rectangle r = item.getBoundingBox().getBounds();
            // The union of all selected nodes' boxes.
            bounds = bounds == null ? r : bounds.union(r);
        }
        // No selection: the zoom stays as it was.
        if (bounds == null)
            return;
        JComponent canvas = graphPanel.getCanvasComponent();
        // The zoom at which the selection plus margins fits both ways: canvas 800 x 600 and
        // selection 300 x 100 give min(800/400, 600/200) = 2.
        double zoom = Math.min(canvas.getWidth() / (bounds.getWidth() + 2 * MARGIN), canvas.getHeight() / (bounds.getHeight() + 2 * MARGIN));
        // Clamped to 0.05 to 4, so a tiny selection is not enlarged past 4 and a canvas of width 0
        // still gives 0.05 rather than 0.
        graphPanel.setZoom(Math.max(0.05, Math.min(zoom, 4)));
        graphPanel.setCenter(bounds.getCenterX(), bounds.getCenterY());
        graphPanel.updateView();
    }

    public boolean isShowEdgeLabels() {
        return showEdgeLabels;
    }

    public void setShowEdgeLabels(boolean showEdgeLabels) {
        this.showEdgeLabels = showEdgeLabels;
        updateEdgeLabels();
        graphPanel.updateView();
    }

    private void updateEdgeLabels() {
        for (Object object : graphView.getEdgeArray()) {
            Edge edge = (Edge) object;
            EdgeComponent item = graphView.getEdgeRealizer(edge);
            String label = showEdgeLabels ? getEdgeLabel(edge) : null;
            // Without a label text, the edge's first label is removed if it has one; otherwise its
            // label text is set.
            if (label != null)
                item.getLabel().setText(label);
            else if (item.labelCount() > 0)
                item.removeLabelAt(0);
        }
    }

    // ---- nested types

    /** The state of a node that a change records: its callees' expansion and whether it shows its callers. */
    public static class NodeState {
        private final ExpandState expansionState;
        private final boolean expanded;

        public NodeState(ExpandState expansionState, boolean expanded) {
            this.expansionState = expansionState;
            this.expanded = expanded;
        }

        public ExpandState getExpansionState() {
            return expansionState;
        }

        public boolean isExpanded() {
            return expanded;
        }
    }

    /** The realizer of a graph node, with its expansion state. */
    public static class NodeItem extends DefaultNodeComponent {
        /**
         * New nodes start with no callees shown and without their callers.
         */
        private ExpandState expansionState = ExpandState.UNEXPANDED;
        private boolean expanded;

        public NodeItem() {
            setShapeType(ROUND_RECT);
        }

        public NodeItem(NodeComponent other) {
            super(other);
            // Expansion is copied only from another NodeItem; otherwise the defaults stay.
            if (other instanceof NodeItem) {
                expansionState = ((NodeItem) other).expansionState;
                expanded = ((NodeItem) other).expanded;
            }
        }

        @Override
        public NodeComponent createCopy() {
            return new NodeItem(this);
        }

        public ExpandState getExpansionState() {
            return expansionState;
        }

        public void setExpansionState(ExpandState expansionState) {
            this.expansionState = expansionState;
        }

        public boolean isExpanded() {
            return expanded;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }

        public NodeState getState() {
            return new NodeState(expansionState, expanded);
        }
    }

    /** Back and forward over the changes of the graph. */
    public class Navigation {
        /**
         * Holds the GraphUpdate edits; UndoManager keeps at most 100 by default, so older changes
         * drop out of Back.
         */
        private final UndoManager history = new UndoManager();
        private final BaseAction back = new BaseAction("Back") {
            public void actionPerformed(ActionEvent e) {
                if (history.canUndo())
                    history.undo();
                // update runs even when there was nothing to undo, so both actions' enabled state
                // is set again.
                update();
            }
        };
        private final BaseAction forward = new BaseAction("Forward") {
            public void actionPerformed(ActionEvent e) {
                if (history.canRedo())
                    history.redo();
                update();
            }
        };

        Navigation() {
            back.putValue(Action.SHORT_DESCRIPTION, "Undo the last change of the graph");
            forward.putValue(Action.SHORT_DESCRIPTION, "Redo the change of the graph");
            // Both start disabled, as the history is empty.
            update();
        }

        public BaseAction getBack() {
            return back;
        }

        public BaseAction getForward() {
            return forward;
        }

        void add(GraphUpdate update) {
            // Adding an edit drops the changes that could be redone, so Forward is disabled
            // afterwards.
            history.addEdit(update);
            update();
        }

        void clear() {
            history.discardAllEdits();
            update();
        }

        private void update() {
            back.setEnabled(history.canUndo());
            forward.setEnabled(history.canRedo());
        }
    }

    private class MouseHandler extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent e) {
            // The popup trigger is checked on both press and release, since platforms differ on
            // which event carries it.
            if (e.isPopupTrigger()) {
                showPopup(e);
                return;
            }
            if (!SwingUtilities.isLeftMouseButton(e))
                return;
            Node2 node = hitNode(e);
            if (node == null) {
                // A Ctrl click on empty space keeps the selection.
                if (!e.isControlDown())
                    selectNode(null);
            } else if (e.isControlDown()) {
                // Ctrl click toggles the node and keeps the others.
                setSelected(node, !graphView.isSelected(node));
                graphPanel.updateView();
            } else {
                // A plain click selects only this node, without centering the view as selectNode
                // would.
                graphView.unselectAll();
                setSelected(node, true);
                graphPanel.updateView();
                // On a double click the node is already the only one selected when it is expanded.
                if (e.getClickCount() == 2)
                    expandSelected();
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger())
                showPopup(e);
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            // Hits edges as well as nodes, so a subclass's getTooltip can see an edge under the
            // mouse; the default one uses only the node.
            GraphElement element = new GraphElement(graphView, graphPanel.toWorldX(e.getX()), graphPanel.toWorldY(e.getY()), true,
                    GraphElement.NODE, GraphElement.EDGE);
            graphPanel.getCanvasComponent().setToolTipText(getTooltip(element));
        }

        private Node2 hitNode(MouseEvent e) {
            return new GraphElement(graphView, graphPanel.toWorldX(e.getX()), graphPanel.toWorldY(e.getY()), true,
                    GraphElement.NODE).getHitNode();
        }

        private void showPopup(MouseEvent e) {
            Node2 node = hitNode(e);
            // A right click on an unselected node selects it alone; on a selected node the
            // selection stays, so the menu acts on all of it.
            if (node != null && !graphView.isSelected(node))
                selectNode(node);
            JPopupMenu menu = new JPopupMenu();
            popupMenu.buildMenu(menu);
            // Kept so closePopup can hide it after an action of it was chosen.
            shownPopup = menu;
            menu.show(graphPanel.getCanvasComponent(), e.getX(), e.getY());
        }
    }

    /** Selects all nodes, where that is allowed (Ctrl+A). */
    public void selectAll() {
        if (!isSelectAllowed())
            return;
        // Nodes are selected directly, so selectionChanged runs once at the end instead of once
        // per node.
        for (Object node : graphView.getNodeArray())
            graphView.setNodeSelected((Node2) node, true);
        selectionChanged();
        graphPanel.updateView();
    }
}
