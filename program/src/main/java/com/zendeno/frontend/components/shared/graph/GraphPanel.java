package com.zendeno.frontend.components.shared.graph;

import app.base.Edge;
import app.base.EdgeCursor;
import app.base.Node2;
import app.base.NodeCursor;
import app.dragdrop.DefaultNodeComponent;
import app.dragdrop.EdgeComponent;
import app.dragdrop.GraphCanvas;
import app.dragdrop.GraphElement;
import app.dragdrop.GraphView;
import app.dragdrop.NodeComponent;
import app.graph.LabelLayouter;
import app.layout.hier.HierarchicLayouter;
import com.welneria.framework.gui.WaitRunner;
import com.welneria.framework.util.HtmlExport;
import com.zendeno.frontend.detail.InfoRow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.undo.UndoManager;

/**
 * A graph of objects that the user builds up step by step (the heap walker's reference graph): a
 * canvas on the graph library's view, laid out by the installed layouter (hierarchically in the
 * direction given at construction until one is installed), with selection, a node in focus, tool
 * tips, an HTML export, and the changes of the graph recorded as {@link GraphEditBase edits}.
 * Subclasses give the nodes' and edges' texts, what the actions on the selected nodes do
 * ({@link #handleAction}) and how a node is removed as part of a change ({@link #removeNodeEdit}).
 */
@SuppressWarnings("serial")
public abstract class GraphPanel extends JPanel {
    private static final int MARGIN = 50;
    /** The layouter orientations for the directions 1 (top to bottom) to 4 (bottom to top). */
    private static final byte[] ORIENTATIONS = {HierarchicLayouter.TOP_TO_BOTTOM, HierarchicLayouter.LEFT_TO_RIGHT,
            HierarchicLayouter.RIGHT_TO_LEFT, HierarchicLayouter.BOTTOM_TO_TOP};

    /** The canvas that shows the graph. */
    protected final GraphCanvas canvas;
    /** The graph: its nodes, edges and their realizers. */
    protected final GraphView graphView;
    /** The node in focus: the one last clicked or centered on, null for none. */
    protected Node2 currentItem;

    /**
     * The installed changes; resetView discards them together with the nodes they refer to.
     */
    private final UndoManager history = new UndoManager();
    private LabelLayouter layouter;
    /**
     * Whether the edges' texts are shown; layoutGraph shows them only when this is on.
     */
    private boolean showLabels = true;

    /**
     * @param context         what the graph is shown for; the subclass reaches it through its owner
     * @param layoutDirection the direction of the default hierarchic layout, 1 (top to bottom), 2
     *                        (left to right), 3 (right to left) or 4 (bottom to top)
     */
    protected GraphPanel(Object context, int layoutDirection) {
        super(new BorderLayout());
        graphView = new GraphView();
        // Set before any node is created, so that nodes carry the expansion state and snapshot of
        // a NodeItem.
        graphView.setDefaultNodeRealizer(new NodeItem());
        canvas = new GraphCanvas(graphView);
        HierarchicLayouter defaultLayouter = new HierarchicLayouter();
        // layoutDirection starts at 1: 2 picks LEFT_TO_RIGHT, and any value outside 1 to 4 throws
        // ArrayIndexOutOfBoundsException.
        defaultLayouter.setOrientation(ORIENTATIONS[layoutDirection - 1]);
        layouter = defaultLayouter;

        JComponent component = canvas.getCanvasComponent();
        // A non-null text registers the component with Swing's tool tip manager; mouseMoved then
        // sets the real text.
        component.setToolTipText("");
        MouseAdapter mouseHandler = new MouseHandler();
        component.addMouseListener(mouseHandler);
        component.addMouseMotionListener(mouseHandler);
        add(component, BorderLayout.CENTER);
    }

    // ---- hooks

    protected String getTitle() {
        return "Graph";
    }

    /** Enables the actions that depend on the selection; focusChanged tells whether the node in focus changed. */
    protected void updateActions(boolean focusChanged) {
    }

    /** Does what the action does to the selected nodes; the node is the one in focus. */
    protected void handleAction(Node2 focusNode, LinkedHashSet selection, Action action) {
    }

    /** What a double click on a node does. */
    protected void activateSelected() {
    }

    /** A new, empty change of the graph. */
    protected abstract GraphEditBase createEdit();

    /** Removes a node as part of a change; addFocus makes it the change's object in focus. */
    protected abstract void removeNodeEdit(Node2 node, GraphEditBase currentEdit, boolean addFocus);

    /** Appends the HTML text of a node: by default its label. */
    protected void appendNodeText(StringBuilder text, Node2 node) {
        HtmlExport.append(text, graphView.getRealizer(node).getLabelText(), false, false);
    }

    /** The text of an edge's label, null for none. */
    protected String edgeText(Edge edge) {
        return null;
    }

    /** The tool tip of what lies under the mouse: by default the text of the node. */
    protected String elementText(GraphElement element) {
        Node2 node = element.getHitNode();
        if (node == null)
            return null;
        // The "<html>" prefix makes Swing render the tool tip as HTML; no closing tag is needed.
        StringBuilder text = new StringBuilder("<html>");
        appendNodeText(text, node);
        return text.toString();
    }

    /** A node's or edge's text as it goes into the export (characters the export cannot show replaced). */
    protected String normalizeText(String s) {
        return s;
    }

    // ---- export

    /** Rows that describe the graph in an export. */
    public void exportItems(List items) {
        items.add(new InfoRow("Nodes in graph", String.valueOf(graphView.nodeCount())));
    }

    /** Writes the graph as HTML: its nodes, then its edges with their texts. */
    public void writeExport(PrintWriter out, File folder) {
        out.print("<h2>");
        out.print(HtmlExport.escape(getTitle(), false, false));
        out.print("</h2>\n<ul>\n");
        // Nodes first, then edges, each in the order the graph gives them.
        for (Object node : graphView.getNodeArray()) {
            out.print("<li>");
            // Line breaks become <br /> after escaping, so the tags themselves are not escaped.
            out.print(HtmlExport.escape(normalizeText(graphView.getRealizer((Node2) node).getLabelText()), false, false)
                    .replace("\n", "<br />"));
            out.print("</li>\n");
        }
        out.print("</ul>\n<ul>\n");
        for (Object object : graphView.getEdgeArray()) {
            Edge edge = (Edge) object;
            StringBuilder line = new StringBuilder();
            // Each line reads "source text target" with " -&gt; " before the target; the prefix is
            // already HTML and goes in unescaped.
            appendEdgeNode(line, edge, true, "");
            String label = edgeText(edge);
            if (label != null)
                line.append(" ").append(HtmlExport.escape(normalizeText(label), false, false));
            appendEdgeNode(line, edge, false, " -&gt; ");
            out.print("<li>");
            out.print(line);
            out.print("</li>\n");
        }
        out.print("</ul>\n");
    }

    // ---- nodes and labels

    public Node2 addNodeWithLabel(String label) {
        Node2 node = graphView.createNode();
        NodeComponent item = graphView.getRealizer(node);
        // The label is set first, because refreshNode measures the node from its text.
        setNodeLabel(item, label);
        refreshNode(item);
        return node;
    }

    public void setNodeLabel(NodeComponent item, String label) {
        item.setLabelText(label);
    }

    /** Sizes the node to its label, line by line. */
    public void refreshNode(NodeComponent item) {
        JComponent component = canvas.getCanvasComponent();
        FontMetrics metrics = component.getFontMetrics(component.getFont());
        // The limit -1 keeps trailing empty strings, so "a\n" gives two lines and the node is two
        // lines high.
        String[] lines = item.getLabelText().split("\n", -1);
        int width = 0;
        for (String line : lines)
            width = Math.max(width, metrics.stringWidth(line));
        // Example: three lines, the widest 80 pixels, in a font 15 high give content 80 by 45 and
        // a node 96 by 55.
        item.getLabel().setContentSize(width, lines.length * metrics.getHeight());
        item.setSize(width + 16, lines.length * metrics.getHeight() + 10);
    }

    /** Appends the first line of the label of the edge's source (or target) node, after the prefix. */
    public void appendEdgeNode(StringBuilder text, Edge edge, boolean source, String prefix) {
        String label = graphView.getRealizer(source ? edge.source() : edge.target()).getLabelText();
        // Only the first line of the label is used, so a multi-line label still fits on one line
        // of the export.
        int lineBreak = label.indexOf('\n');
        text.append(prefix);
        HtmlExport.append(text, normalizeText(lineBreak < 0 ? label : label.substring(0, lineBreak)), false, false);
    }

    public void removeNodeFromView(Node2 node) {
        // The focus is cleared first, so it never refers to a node that has left the graph.
        if (node == currentItem)
            currentItem = null;
        graphView.removeNode(node);
    }

    /** Removes, in one change, the nodes that no path of edges connects to the given ones. */
    public void removeUnconnected(Collection nodes) {
        removeAllExcept(connectedTo(nodes));
    }

    /** The given nodes and all nodes that a path of edges connects to them. */
    public static Set<Node2> connectedTo(Collection nodes) {
        // Breadth-first over edges in either direction. The set both collects the result and marks
        // what was visited, so cycles and duplicate inputs are handled; the given nodes come
        // first, then the others by distance.
        Set<Node2> connected = new LinkedHashSet<Node2>();
        Deque<Node2> queue = new ArrayDeque<Node2>();
        for (Object node : nodes) {
            if (connected.add((Node2) node))
                queue.add((Node2) node);
        }
        while (!queue.isEmpty()) {
            Node2 node = queue.poll();
            for (EdgeCursor cursor = node.edges(); cursor.ok(); cursor.advance()) {
                Node2 other = cursor.current().opposite(node);
                if (connected.add(other))
                    queue.add(other);
            }
        }
        return connected;
    }

    /** Removes, in one change, all nodes but the given ones. */
    public void removeAllExcept(Set nodes) {
        GraphEditBase edit = createEdit();
        for (Object node : graphView.getNodeArray()) {
            // The node array is taken before the loop, and an earlier removal in this change may
            // already have taken this node out.
            if (!nodes.contains(node) && graphView.contains((Node2) node))
                removeNodeEdit((Node2) node, edit, false);
        }
        // The change is installed before the layout, so it records the removals but not the new
        // positions.
        installEdit(edit);
        layoutGraph(showLabels);
        canvas.updateView();
    }

    /** Removes all nodes and forgets the changes. */
    public void resetView() {
        // The history is discarded because its edits refer to nodes that clear removed;
        // updateActions(true) since the focus is gone.
        graphView.clear();
        history.discardAllEdits();
        currentItem = null;
        updateActions(true);
        canvas.updateView();
    }

    // ---- selection and focus

    public Node2 getFocusedNode() {
        return currentItem;
    }

    public LinkedHashSet<Node2> getSelectedNodes() {
        LinkedHashSet<Node2> nodes = new LinkedHashSet<Node2>();
        for (NodeCursor cursor = graphView.getSelectedNodeCursor(); cursor.ok(); cursor.advance())
            nodes.add(cursor.node());
        return nodes;
    }

    public void setNodeSelected(Node2 node, boolean selected) {
        graphView.setNodeSelected(node, selected);
        // Selecting moves the focus to the node; deselecting clears the focus only if this node
        // had it.
        if (selected)
            currentItem = node;
        else if (node == currentItem)
            currentItem = null;
    }

    /** Makes the node the one in focus and moves it into the middle of the view. */
    public void centerOn(Node2 node) {
        // A null node, or one not in the graph, leaves the focus and the view unchanged.
        if (node == null || !graphView.contains(node))
            return;
        currentItem = node;
        NodeComponent item = graphView.getRealizer(node);
        canvas.setCenter(item.getCenterX(), item.getCenterY());
        canvas.updateView();
    }

    /** Runs an action of the view's owner on the selected nodes. */
    public void performAction(Action action) {
        LinkedHashSet<Node2> selection = getSelectedNodes();
        // Example: with nodes A and B selected in that order and nothing in focus, A is passed;
        // with no selection, null.
        Node2 focus = currentItem != null && selection.contains(currentItem) ? currentItem
                : selection.isEmpty() ? null : selection.iterator().next();
        handleAction(focus, selection, action);
    }

    // ---- changes

    /** Takes a change that was made into the history; an empty one is dropped. */
    public void installEdit(GraphEditBase edit) {
        // finish must come before isEmpty, because it turns recorded nodes that left the graph
        // into removals, which isEmpty counts.
        edit.finish(graphView);
        if (!edit.isEmpty())
            history.addEdit(edit);
    }

    /** Runs the work, behind a wait dialog unless it is quick or the graph has no window. */
    protected void runTask(final Runnable task, String message, boolean quick) {
        // Without a window the wait dialog has no owner, so the task runs right away on the
        // calling thread.
        if (quick || SwingUtilities.getWindowAncestor(this) == null) {
            task.run();
        } else {
            WaitRunner.callQuietly(new Callable<Object>() {
                public Object call() {
                    task.run();
                    return null;
                }
            }, message + " ...", SwingUtilities.getWindowAncestor(this));
        }
    }

    /** Whether the graph is made without a screen (an export from the command line): no actions then. */
    public boolean isHeadless() {
        return GraphicsEnvironment.isHeadless();
    }

    // ---- layout

    public void installLayout(LabelLayouter layouter) {
        this.layouter = layouter;
    }

    /** Whether dragged nodes snap to the canvas grid. */
    public void setSnapEnabled(boolean enabled) {
        canvas.setGridMode(enabled);
    }

    /** Shows or hides the texts of the edges. */
    public void applyLabels(boolean showLabels) {
        this.showLabels = showLabels;
        updateEdgeLabels(showLabels);
        canvas.updateView();
    }

    /** Lays the graph out again, with the edges' texts if withLabels (and labels are shown). */
    public void layoutGraph(boolean withLabels) {
        updateEdgeLabels(withLabels && showLabels);
        // Nothing is laid out with no layouter, an empty graph, or a graph the layouter does not
        // accept; the edge texts are updated either way.
        if (layouter != null && graphView.nodeCount() > 0 && layouter.accepts(graphView))
            layouter.layoutGraph(graphView);
    }

    private void updateEdgeLabels(boolean show) {
        for (Object object : graphView.getEdgeArray()) {
            Edge edge = (Edge) object;
            EdgeComponent item = graphView.getEdgeRealizer(edge);
            String label = show ? edgeText(edge) : null;
            // Only the first label of an edge is set or removed.
            if (label != null)
                item.getLabel().setText(label);
            else if (item.labelCount() > 0)
                item.removeLabelAt(0);
        }
    }

    // ---- nested types

    /** What an edit keeps of a node to restore it: its color and how far it is expanded. */
    public static class NodeSnapshot {
        private final Color fillColor;
        private final boolean expanded;
        private final ExpansionState expansion;

        public NodeSnapshot(Color fillColor, boolean expanded, ExpansionState expansion) {
            this.fillColor = fillColor;
            this.expanded = expanded;
            this.expansion = expansion;
        }

        public Color getFillColor() {
            return fillColor;
        }

        /** Whether the node's outgoing references are shown. */
        public boolean isExpanded() {
            return expanded;
        }

        /** How far the node's incoming references are shown. */
        public ExpansionState getExpansion() {
            return expansion;
        }
    }

    /** A node of the graph: its outgoing references shown or not, its incoming ones how far. */
    public static class NodeItem extends DefaultNodeComponent {
        private boolean expanded;
        private ExpansionState expansion = ExpansionState.UNEXPANDED;

        public NodeItem() {
        }

        public NodeItem(NodeComponent other) {
            super(other);
            // A copy of a NodeItem keeps its expansion; a copy of any other component starts not
            // expanded and UNEXPANDED.
            if (other instanceof NodeItem) {
                expanded = ((NodeItem) other).expanded;
                expansion = ((NodeItem) other).expansion;
            }
        }

        @Override
        public NodeComponent createCopy() {
            // Returns a NodeItem, so that copies keep the class and its expansion state.
            return new NodeItem(this);
        }

        public boolean isExpanded() {
            return expanded;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }

        public ExpansionState getExpansion() {
            return expansion;
        }

        public void setExpansion(ExpansionState expansion) {
            this.expansion = expansion;
        }

        public NodeSnapshot snapshot() {
            return new NodeSnapshot(getFillColor(), expanded, expansion);
        }
    }

    private class MouseHandler extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent e) {
            // Only the left button changes the selection.
            if (!SwingUtilities.isLeftMouseButton(e))
                return;
            Node2 node = new GraphElement(graphView, canvas.toWorldX(e.getX()), canvas.toWorldY(e.getY()), true,
                    GraphElement.NODE).getHitNode();
            Node2 oldFocus = currentItem;
            if (node == null) {
                // A click beside the nodes clears selection and focus, unless Ctrl is held.
                if (!e.isControlDown()) {
                    graphView.unselectAll();
                    currentItem = null;
                }
            } else if (e.isControlDown()) {
                // Ctrl toggles the node; setNodeSelected moves the focus to it or clears it.
                setNodeSelected(node, !graphView.isSelected(node));
            } else {
                graphView.unselectAll();
                setNodeSelected(node, true);
            }
            // Focus is compared by reference, so updateActions learns whether a different node now
            // has it.
            updateActions(oldFocus != currentItem);
            canvas.updateView();
            // A double click runs after the selection is updated, so activateSelected sees the
            // clicked node as the focused one.
            if (node != null && !e.isControlDown() && e.getClickCount() == 2)
                activateSelected();
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            GraphElement element = new GraphElement(graphView, canvas.toWorldX(e.getX()), canvas.toWorldY(e.getY()), true,
                    GraphElement.NODE, GraphElement.EDGE);
            // elementText returns null when no node is hit, and a null text unregisters the tool
            // tip, so nothing is shown over empty space.
            canvas.getCanvasComponent().setToolTipText(elementText(element));
        }
    }
}
