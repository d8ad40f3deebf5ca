package app.dragdrop;

import app.base.Digraph;
import app.base.Edge;
import app.geom.Point2D2;
import app.graph.BoundsValidator;
import app.graph.LabelPath;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * How an edge of a graph view looks and runs (its realizer): its bends (absolute), its two ends
 * (offsets from the centers of its nodes, see {@link EndLocator}), its line colour and stroke, the
 * decorations at its ends, its selection state and its labels. As the layout graph sees it, it is
 * the edge's layout ({@link LabelPath}). Subclasses say how the path is drawn and copied.
 */
public abstract class EdgeComponent implements LabelPath {
    /** The ends of the edge. */
    public final EndLocator sourceEnd = new EndLocator(), targetEnd = new EndLocator();

    private Edge edge;
    private final List<Bend> bends = new ArrayList<>();
    private final List<EdgeLabelComponent> labels = new ArrayList<>();
    private Color lineColor = Color.black;
    private Stroke lineType = new BasicStroke(1);
    /**
     * By default only the target end is decorated.
     */
    private ElementStyle sourceStyle = ElementStyle.NONE, targetStyle = ElementStyle.STANDARD;
    private boolean selected, visible = true;
    private byte realizerType;

    protected EdgeComponent() {
    }

    /** A component with the bends, ends, look and labels of another one, and no edge. */
    protected EdgeComponent(EdgeComponent o) {
        // Bends are copied by position into new Bend objects owned by this component. The copy has
        // no edge.
        for (Bend b : o.bends) appendBend(b.getX(), b.getY());
        sourceEnd.setOffset(o.sourceEnd.getOffsetX(), o.sourceEnd.getOffsetY());
        targetEnd.setOffset(o.targetEnd.getOffsetX(), o.targetEnd.getOffsetY());
        lineColor = o.lineColor;
        lineType = o.lineType;
        sourceStyle = o.sourceStyle;
        targetStyle = o.targetStyle;
        selected = o.selected;
        visible = o.visible;
        realizerType = o.realizerType;
        // Each label copy is attached to this component through addLabel.
        for (EdgeLabelComponent l : o.labels) addLabel(l.createCopy());
    }

    /** A copy of this component for another edge. */
    public abstract EdgeComponent createCopy();

    /** Draws the line through the given points (absolute: source end, bends, target end). */
    protected abstract void paintPath(Graphics2D g, Point2D2[] points);

    /** Draws the edge: its line between the borders of its nodes, the decorations at its ends and its labels. */
    public void paint(Graphics2D g) {
        NodeComponent s = getSourceRealizer(), t = getTargetRealizer();
        // With both node components present, the path is clipped to the node borders; otherwise it
        // is just the bends.
        Point2D2[] p = s != null && t != null ? BoundsValidator.clip(this, s, t).toArray() : getPoints();
        // Fewer than two points draw nothing, since the end decorations need a last segment.
        if (!visible || p.length < 2) return;
        // A selected edge is drawn red, whatever its line colour.
        g.setColor(selected ? Color.red : lineColor);
        Stroke old = g.getStroke();
        g.setStroke(lineType);
        paintPath(g, p);
        g.setStroke(old);
        int n = p.length;
        // Each decoration gets the direction of its end segment, pointing outwards: from p[n-2] to
        // p[n-1] for the target, and from p[1] to p[0] for the source.
        targetStyle.paint(g, p[n - 1].x, p[n - 1].y, p[n - 1].x - p[n - 2].x, p[n - 1].y - p[n - 2].y);
        sourceStyle.paint(g, p[0].x, p[0].y, p[0].x - p[1].x, p[0].y - p[1].y);
        for (EdgeLabelComponent l : labels) l.paint(g);
    }

    // ---- the edge and its nodes

    public Edge getEdge() { return edge; }

    public void setEdge(Edge edge) { this.edge = edge; }

    protected Digraph graph() { return edge == null ? null : edge.graph(); }

    /**
     * Reaches listeners only while the edge is in a graph view.
     */
    protected void changed(String property, Object oldValue, Object newValue) {
        ChangeEvent.fire(graph(), this, property, oldValue, newValue);
    }

    /** The component of the source node; null while the edge is in no graph view. */
    public NodeComponent getSourceRealizer() {
        // Since graph() is non-null here, edge is set.
        return graph() instanceof GraphView ? ((GraphView) graph()).getNodeRealizer(edge.source()) : null;
    }

    public NodeComponent getTargetRealizer() {
        return graph() instanceof GraphView ? ((GraphView) graph()).getNodeRealizer(edge.target()) : null;
    }

    /** Drops what was computed from the path; this component computes nothing ahead. */
    public void invalidate() {
    }

    // ---- ends

    public EndLocator getSourceLocator() { return sourceEnd; }

    public EndLocator getTargetLocator() { return targetEnd; }

    /**
     * Offsets from the node's centre, not absolute points.
     */
    public Point2D2 getSourcePoint() { return new Point2D2(sourceEnd.getOffsetX(), sourceEnd.getOffsetY()); }

    public Point2D2 getTargetPoint() { return new Point2D2(targetEnd.getOffsetX(), targetEnd.getOffsetY()); }

    public void setSourcePoint(Point2D2 offset) { sourceEnd.setOffset(offset.x, offset.y); }

    public void setTargetPoint(Point2D2 offset) { targetEnd.setOffset(offset.x, offset.y); }

    /**
     * The absolute points of the edge: the source end, the bends and the target end; only the
     * bends while the edge is in no graph view.
     */
    public Point2D2[] getPoints() {
        NodeComponent s = getSourceRealizer(), t = getTargetRealizer();
        List<Point2D2> p = new ArrayList<>();
        // The EndLocator turns its offset into an absolute point, using the node's component.
        if (s != null) p.add(new Point2D2(sourceEnd.getX(s), sourceEnd.getY(s)));
        for (Bend b : bends) p.add(b.getLocation());
        if (t != null) p.add(new Point2D2(targetEnd.getX(t), targetEnd.getY(t)));
        return p.toArray(new Point2D2[0]);
    }

    // ---- bends

    public int bendCount() { return bends.size(); }

    public Bend getBend(int index) { return bends.get(index); }

    public Bend firstBend() { return bends.isEmpty() ? null : bends.get(0); }

    public Bend lastBend() { return bends.isEmpty() ? null : bends.get(bends.size() - 1); }

    /**
     * The cursor walks a copy, so bends may be added or removed while walking.
     */
    public BendCursor bends() { return new BendCursor(bends); }

    public Bend appendBend(double x, double y) {
        Bend b = new Bend(this, x, y);
        bends.add(b);
        return b;
    }

    /** Adds a new bend at (x, y) before or after ({@link Bend#BEFORE}, {@link Bend#AFTER}) the reference bend. */
    public Bend createBend(double x, double y, Bend reference, int where) {
        Bend b = new Bend(this, x, y);
        insertBend(b, reference, where);
        return b;
    }

    /**
     * Puts the bend into this edge's bends, before or after the reference bend; with no reference
     * bend, first (after) or last (before). A bend that belongs to another edge is taken from it.
     */
    public void insertBend(Bend bend, Bend reference, int where) {
        // A bend belongs to one list only. It is taken from its former owner, and also from this
        // list, so inserting it again does not duplicate it.
        if (bend.owner != null && bend.owner != this) bend.owner.removeBend(bend);
        bends.remove(bend);
        bend.owner = this;
        // The index is computed after the removal above. With no reference, AFTER puts the bend
        // first and BEFORE puts it last. A reference not among the bends gives indexOf -1: AFTER
        // then inserts first, and BEFORE throws IndexOutOfBoundsException.
        int i = reference == null ? (where == Bend.AFTER ? 0 : bends.size()) : bends.indexOf(reference) + (where == Bend.AFTER ? 1 : 0);
        bends.add(i, bend);
    }

    public void removeBend(Bend bend) {
        // The owner is cleared only if the bend was in this list.
        if (bends.remove(bend)) bend.owner = null;
    }

    public void clearBends() {
        for (Bend b : bends) b.owner = null;
        bends.clear();
    }

    // ---- the edge as a layout path

    public int pointCount() { return bends.size(); }

    /**
     * The layout path's points are the bends only; the two ends are not among them.
     */
    public Point2D2 getPoint(int index) { return bends.get(index).getLocation(); }

    public void setPoint(int index, double x, double y) { bends.get(index).setLocation(x, y); }

    public void addPoint(double x, double y) { appendBend(x, y); }

    public void clearPoints() { clearBends(); }

    // ---- look and state

    public Color getLineColor() { return lineColor; }

    public void setLineColor(Color color) {
        Color old = lineColor;
        lineColor = color;
        // Only line colour and selection fire change events; the other setters here do not.
        changed("lineColor", old, color);
    }

    public Stroke getLineType() { return lineType; }

    public void setLineType(Stroke stroke) { lineType = stroke; }

    public ElementStyle getSourceStyle() { return sourceStyle; }

    public void setSourceStyle(ElementStyle style) { sourceStyle = style; }

    public ElementStyle getTargetStyle() { return targetStyle; }

    public void setTargetStyle(ElementStyle style) { targetStyle = style; }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) { this.visible = visible; }

    public boolean isSelected() { return selected; }

    public void setSelected(boolean selected) {
        // Setting the value it already has fires no event.
        if (this.selected == selected) return;
        this.selected = selected;
        changed("selected", !selected, selected);
    }

    public byte getRealizerType() { return realizerType; }

    public void setRealizerType(byte type) { realizerType = type; }

    // ---- extent

    /** The middle of the bounding box of the edge's points. */
    public Point2D getCenter() {
        // The centre takes the labels into account, while getWidth and getHeight cover only the
        // points.
        Rectangle r = new Rectangle(0, 0, -1, -1);
        addToBounds(r);
        return new Point2D.Double(r.getCenterX(), r.getCenterY());
    }

    public double getWidth() { return bounds().width; }

    public double getHeight() { return bounds().height; }

    private Rectangle bounds() {
        Rectangle r = new Rectangle(0, 0, -1, -1);
        for (Point2D2 p : getPoints()) NodeComponent.add(r, p.x, p.y, 0, 0);
        return r;
    }

    /** Grows the rectangle to hold the edge's points and labels. */
    public void addToBounds(Rectangle r) {
        for (Point2D2 p : getPoints()) NodeComponent.add(r, p.x, p.y, 0, 0);
        for (EdgeLabelComponent l : labels) {
            app.geom.Rect b = l.getSize();
            NodeComponent.add(r, b.x, b.y, b.width, b.height);
        }
    }

    /** True if the point lies within 3 units of a segment of the edge. */
    public boolean contains(double x, double y) {
        // A point within 3 units of any segment counts as a hit. Fewer than two points never hit.
        Point2D2[] p = getPoints();
        for (int i = 0; i + 1 < p.length; i++) {
            if (Line2D.ptSegDist(p[i].x, p[i].y, p[i + 1].x, p[i + 1].y, x, y) <= 3) return true;
        }
        return false;
    }

    // ---- labels

    public int labelCount() { return labels.size(); }

    /** The first label, a new one added if there is none. */
    public EdgeLabel getLabel() {
        // Reading the first label adds one to an edge with none. The first label must be an
        // EdgeLabel for the cast to succeed.
        if (labels.isEmpty()) addLabel(createLabel());
        return (EdgeLabel) labels.get(0);
    }

    public EdgeLabelComponent getLabel(int index) { return labels.get(index); }

    public EdgeLabel createLabel() { return new EdgeLabel(); }

    public void addLabel(EdgeLabelComponent label) {
        // A label belongs to one component only; it is taken from its former one first.
        if (label.realizer != null && label.realizer != this) label.realizer.removeLabel(label);
        label.realizer = this;
        labels.add(label);
    }

    /** Puts the label in the place of the first one. */
    public void setLabel(EdgeLabelComponent label) {
        // Setting the current first label does nothing.
        if (!labels.isEmpty() && labels.get(0) == label) return;
        if (!labels.isEmpty()) removeLabelAt(0);
        addLabel(label);
        // addLabel appends at the end. This moves the new label to index 0, and the rest keep
        // their order.
        if (labels.size() > 1) labels.add(0, labels.remove(labels.size() - 1));
    }

    public void removeLabel(EdgeLabelComponent label) {
        if (labels.remove(label)) label.realizer = null;
    }

    /**
     * An index out of range throws IndexOutOfBoundsException.
     */
    public void removeLabelAt(int index) { labels.remove(index).realizer = null; }

    /**
     * With no labels this gives "" and, unlike getLabel(), creates none.
     */
    public String getLabelText() { return labels.isEmpty() ? "" : labels.get(0).getText(); }

    /** The labels as the table editor's edge elements. */
    public int elementCount() { return labelCount(); }

    public EdgeLabelComponent getElement(int index) { return getLabel(index); }

    /** Walks the bends. */
    public app.editor.ComponentIterator components() {
        // Walks the bends copied now, not later changes.
        final BendCursor bc = bends();
        return new app.editor.ComponentIterator() {
            public boolean ok() { return bc.ok(); }

            public void next() { bc.next(); }

            public app.editor.Element component() { return bc.bend(); }
        };
    }

    /**
     * Creates a first label if there is none.
     */
    public void setLabelText(String text) { getLabel().setText(text); }

    public String toString() { return getClass().getSimpleName() + "[" + bends + "]"; }
}
