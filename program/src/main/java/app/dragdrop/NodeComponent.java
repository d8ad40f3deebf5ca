package app.dragdrop;

import app.base.Digraph;
import app.base.Node2;
import app.dragdrop.hierarchy.AutoBoundsFeature;
import app.dragdrop.hierarchy.GroupState;
import app.dragdrop.hierarchy.LayoutInfo;
import app.graph.NodeBounds2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * How a node of a graph view looks and where it lies (its realizer): its box, fill and line
 * colours, line stroke, selection state, labels and ports. As the layout graph sees it, it is the
 * node's layout ({@link NodeBounds2}). Subclasses say how the node is drawn and copied.
 */
public abstract class NodeComponent implements NodeBounds2 {
    /** Flags that some callers read to stop their loops early; they stay 0. */
    public static int mode, FLAG;

    private Node2 node;
    /**
     * A new node is 30 by 30 at the origin.
     */
    private double x, y, width = 30, height = 30, depth, angle;
    private Color fillColor = new Color(0xCC, 0xCC, 0xFF), lineColor = Color.black;
    private Stroke lineType = new BasicStroke(1);
    private boolean selected, visible = true;
    private byte realizerType, handleMode = ALL_HANDLES;
    private SizeConstraints sizeConstraints;
    private final List<NodeLabelComponent> labels = new ArrayList<>();
    private final List<NodePort> ports = new ArrayList<>();

    protected NodeComponent() {
    }

    /** A component with the box, look, labels and ports of another one, and no node. */
    protected NodeComponent(NodeComponent o) {
        // The node is not copied and handleMode keeps its default; changed() fires with no view
        // until setNode.
        x = o.x;
        y = o.y;
        width = o.width;
        height = o.height;
        depth = o.depth;
        angle = o.angle;
        fillColor = o.fillColor;
        lineColor = o.lineColor;
        lineType = o.lineType;
        selected = o.selected;
        visible = o.visible;
        realizerType = o.realizerType;
        // The size constraints are shared with the original, not copied.
        sizeConstraints = o.sizeConstraints;
        // Labels and ports are copies, each owned by this component through addLabel and addPort.
        for (NodeLabelComponent l : o.labels) addLabel(l.createCopy());
        for (NodePort p : o.ports) addPort(p.createCopy());
    }

    /** A copy of this component for another node. */
    public abstract NodeComponent createCopy();

    /** Draws the node's shape; labels and ports are drawn by {@link #paint}. */
    protected abstract void paintNode(Graphics2D g);

    /** Draws the node, then its ports and its labels. */
    public void paint(Graphics2D g) {
        if (!visible) return;
        paintNode(g);
        // Ports are drawn over the shape and labels over both.
        for (NodePort p : ports) p.paint(g);
        for (NodeLabelComponent l : labels) l.paint(g);
    }

    // ---- the node

    public Node2 getNode() { return node; }

    public void setNode(Node2 node) { this.node = node; }

    /**
     * Null while the component has no node.
     */
    protected Digraph graph() { return node == null ? null : node.graph(); }

    /** Tells the view that holds the node about a change. */
    protected void changed(String property, Object oldValue, Object newValue) {
        ChangeEvent.fire(graph(), this, property, oldValue, newValue);
    }

    // ---- geometry

    public double getX() { return x; }

    public double getY() { return y; }

    public double getWidth() { return width; }

    public double getHeight() { return height; }

    public double getCenterX() { return x + width / 2; }

    public double getCenterY() { return y + height / 2; }

    /** The anchor is the upper left corner. */
    public double getAnchorX() { return x; }

    public double getAnchorY() { return y; }

    public void setAnchor(double x, double y) { setLocation(x, y); }

    /**
     * setAnchor, setCenter, moveBy and setFrame all go through here, so a subclass overriding it
     * sees every move.
     */
    public void setLocation(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Uses the current size: a 30 by 30 node centred at (100, 100) has its corner at (85, 85).
     */
    public void setCenter(double cx, double cy) { setLocation(cx - width / 2, cy - height / 2); }

    public void moveBy(double dx, double dy) { setLocation(x + dx, y + dy); }

    /** Resizes the node, its upper left corner staying, within its size constraints. */
    public void setSize(double width, double height) {
        if (sizeConstraints != null) {
            width = sizeConstraints.clampWidth(width);
            height = sizeConstraints.clampHeight(height);
        }
        this.width = width;
        this.height = height;
    }

    /** Resizes the node to the width, its height staying. */
    public void setWidth(double width) { setSize(width, height); }

    public void setFrame(double x, double y, double width, double height) {
        // The size may be clamped, so the box can differ from the one asked for; the corner is
        // kept as given.
        setSize(width, height);
        setLocation(x, y);
    }

    public double getDepth() { return depth; }

    public void setDepth(double depth) { this.depth = depth; }

    public double getAngle() { return angle; }

    public void setAngle(double angle) { this.angle = angle; }

    public Rectangle2D.Double getBoundingBox() { return new Rectangle2D.Double(x, y, width, height); }

    /** True if the point lies in the node's box, its border included. */
    public boolean contains(double px, double py) {
        // Both borders count, so a node of width 0 is still hit on its line.
        return px >= x && px <= x + width && py >= y && py <= y + height;
    }

    /** True if the node's box lies inside the given box. */
    public boolean isInBox(double bx, double by, double bw, double bh) {
        // A node touching the box's edges counts as inside.
        return x >= bx && y >= by && x + width <= bx + bw && y + height <= by + bh;
    }

    /** Grows the rectangle to hold the node and its labels. */
    public void addToBounds(Rectangle r) {
        add(r, x, y, width, height);
        for (NodeLabelComponent l : labels) {
            app.geom.Rect b = l.getSize();
            add(r, b.x, b.y, b.width, b.height);
        }
    }

    /** Grows the rectangle as {@link #addToBounds(Rectangle)} does if the node is of the given type. */
    public void addToBounds(Rectangle r, byte type) {
        if (realizerType == type) addToBounds(r);
    }

    static void add(Rectangle r, double x, double y, double w, double h) {
        // Rounds outward to whole pixels: x 1.5 and width 2 give 1 to 4, width 3.
        Rectangle box = new Rectangle((int) Math.floor(x), (int) Math.floor(y), 0, 0);
        box.add(Math.ceil(x + w), Math.ceil(y + h));
        // A negative width or height marks an empty rectangle, which is replaced rather than grown
        // to include its corner.
        if (r.width < 0 || r.height < 0) r.setBounds(box); else r.add(box);
    }

    /**
     * How the eight resize handles (corners and middles of the sides) are drawn: outlined, as
     * while the node is being resized, or filled.
     */
    public static final byte NO_HANDLES = 0, ALL_HANDLES = 1;

    public byte getHandleMode() { return handleMode; }

    public void setHandleMode(byte mode) { handleMode = mode; }

    /**
     * The resize handle within 3 units of the point: 0 upper left, 1 top, 2 upper right, 3 lower
     * left, 4 bottom, 5 lower right, 6 left, 7 right; 8 if none is there.
     */
    public byte hitHandle(double px, double py) {
        // Entries are in handle number order: corners and top and bottom middles first, left and
        // right middles last.
        double[] hx = {x, x + width / 2, x + width, x, x + width / 2, x + width, x, x + width};
        double[] hy = {y, y, y, y + height, y + height, y + height, y + height / 2, y + height / 2};
        // On a node 6 or fewer units wide, handles overlap and the lowest number wins; the 3 unit
        // reach is inclusive.
        for (byte i = 0; i < 8; i++) if (Math.abs(px - hx[i]) <= 3 && Math.abs(py - hy[i]) <= 3) return i;
        return 8;
    }

    public SizeConstraints getSizeConstraints() { return sizeConstraints; }

    public void setSizeConstraints(SizeConstraints constraints) { sizeConstraints = constraints; }

    // ---- look and state

    public Color getFillColor() { return fillColor; }

    public void setFillColor(Color color) {
        Color old = fillColor;
        fillColor = color;
        changed("fillColor", old, color);
    }

    public Color getLineColor() { return lineColor; }

    public void setLineColor(Color color) {
        Color old = lineColor;
        lineColor = color;
        changed("lineColor", old, color);
    }

    public Stroke getLineType() { return lineType; }

    public void setLineType(Stroke stroke) { lineType = stroke; }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) { this.visible = visible; }

    public boolean isSelected() { return selected; }

    public void setSelected(boolean selected) {
        if (this.selected == selected) return;
        this.selected = selected;
        changed("selected", !selected, selected);
    }

    public byte getRealizerType() { return realizerType; }

    public void setRealizerType(byte type) { realizerType = type; }

    /** The group layout of a group node; a plain node has none. */
    public LayoutInfo getLayoutInfo() { return null; }

    /** Whether a group node's box follows its members; a plain node has none. */
    public AutoBoundsFeature getAutoBoundsFeature() { return null; }

    /** Whether a group node is open; a plain node has none. */
    public GroupState getGroupState() { return null; }

    // ---- labels

    public int labelCount() { return labels.size(); }

    /** The first label, a new one added if there is none. */
    public NodeLabel getLabel() {
        // Unlike getLabelText, this adds a label if there is none; the first label must be a
        // NodeLabel or the cast fails.
        if (labels.isEmpty()) addLabel(createLabel());
        return (NodeLabel) labels.get(0);
    }

    public NodeLabelComponent getLabel(int index) { return labels.get(index); }

    public NodeLabel createLabel() { return new NodeLabel(); }

    public void addLabel(NodeLabelComponent label) {
        // A label belongs to one node only: it is taken from its former owner first.
        if (label.realizer != null && label.realizer != this) label.realizer.removeLabel(label);
        label.realizer = this;
        labels.add(label);
    }

    /** Puts the label in the place of the first one. */
    public void setLabel(NodeLabelComponent label) {
        if (!labels.isEmpty()) removeLabelAt(0);
        addLabel(label);
        // The new label was appended, so it is moved to the front to become the first.
        if (labels.size() > 1) labels.add(0, labels.remove(labels.size() - 1));
    }

    public void removeLabel(NodeLabelComponent label) {
        // The owner is cleared only if the label was in this node's list.
        if (labels.remove(label)) label.realizer = null;
    }

    public void removeLabelAt(int index) { labels.remove(index).realizer = null; }

    /**
     * Reads without adding a label; setLabelText adds one if needed.
     */
    public String getLabelText() { return labels.isEmpty() ? "" : labels.get(0).getText(); }

    public void setLabelText(String text) { getLabel().setText(text); }

    // ---- ports (the components that edges can end at)

    public int portCount() { return ports.size(); }

    public NodePort getPort(int index) { return ports.get(index); }

    public void addPort(NodePort port) {
        port.owner = this;
        ports.add(port);
    }

    public void removePort(NodePort port) {
        if (ports.remove(port)) port.owner = null;
    }

    public int componentCount() { return portCount(); }

    /**
     * Iterates over a copy, so removeComponent during the loop does not break it.
     */
    public Iterator<NodePort> components() { return new ArrayList<>(ports).iterator(); }

    public void removeComponent(int index) { ports.remove(index).owner = null; }

    /** The ports as the table editor's node elements. */
    public int nodeElementCount() { return portCount(); }

    public NodePort getNodeElement(int index) { return getPort(index); }

    /** The port of this node that the edge end is bound to; null if it is bound to none here. */
    public NodePort getEndLabel(EndLocator end) {
        // A port owned by another node yields null here.
        return end == null || end.port == null || end.port.owner != this ? null : end.port;
    }

    public String toString() { return getClass().getSimpleName() + "[" + x + ", " + y + ", " + width + " x " + height + "]"; }
}
