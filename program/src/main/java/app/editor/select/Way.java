package app.editor.select;

import app.base.BendList;
import app.dragdrop.NodeComponent;
import app.dragdrop.NodeLabelComponent;
import app.dragdrop.hierarchy.GenericGroupNodeComponent;
import app.geom.NodeLabelData;
import app.geom.Point2;
import app.graph.EdgeLabel;
import app.graph.EdgeLabelLayout;
import app.graph.EdgeLabelModel;
import app.graph.NodeBounds2;
import app.geom.EdgeLabelData;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A table node: its box (within the table's insets) is divided into columns side by side and rows
 * one below the other; columns and rows may be divided again. A column's header is the band of its
 * top inset at its top, a row's header the band of its left inset at its left. The user selects
 * columns ({@link StartPoint}s) and rows ({@link EndPoint}s) through the {@link SelectTool}. New
 * columns and rows get the table's default sizes and insets; while the table resizes itself, the
 * node's box follows its columns and rows.
 */
public class Way extends GenericGroupNodeComponent {
    /** A flag that the table editor reads to stop its loops early; it stays false. */
    public static boolean CONTROL_FLAG;

    /**
     * The columns and rows inside read this table's current defaults when they are created, so
     * each Way needs its own Shape2.
     */
    private final Shape2 shape = new Shape2();
    /**
     * Changing a default affects only columns and rows made afterwards. Existing parts keep their
     * own size, minimum and insets.
     */
    private double defaultColumnWidth = 80, defaultMinimumColumnWidth = 20, defaultRowHeight = 60, defaultMinimumRowHeight = 20;
    private EdgeLabelData defaultColumnInsets = new EdgeLabelData(20, 0, 0, 0), defaultRowInsets = new EdgeLabelData(0, 20, 0, 0);
    private boolean autoResizeTable = true;

    public Way() {
    }

    /**
     * Insets are immutable, so they are shared. Columns and rows are copied deeply so that the
     * copy's parts belong to its own shape.
     */
    public Way(Way other) {
        super(other);
        defaultColumnWidth = other.defaultColumnWidth;
        defaultMinimumColumnWidth = other.defaultMinimumColumnWidth;
        defaultRowHeight = other.defaultRowHeight;
        defaultMinimumRowHeight = other.defaultMinimumRowHeight;
        defaultColumnInsets = other.defaultColumnInsets;
        defaultRowInsets = other.defaultRowInsets;
        autoResizeTable = other.autoResizeTable;
        shape.insets = other.shape.insets;
        // Giving the copy's shape as parent makes the bounds and offsets of the copied parts
        // follow this node's box, not the original's. Selection is carried over.
        for (StartPoint c : other.shape.columns) shape.columns.add(new StartPoint(shape, c));
        for (EndPoint r : other.shape.rows) shape.rows.add(new EndPoint(shape, r));
    }

    public NodeComponent createCopy() { return new Way(this); }

    public Shape2 getShape() { return shape; }

    public double getDefaultColumnWidth() { return defaultColumnWidth; }

    public void setDefaultColumnWidth(double width) { defaultColumnWidth = width; }

    public double getDefaultMinimumColumnWidth() { return defaultMinimumColumnWidth; }

    public void setDefaultMinimumColumnWidth(double width) { defaultMinimumColumnWidth = width; }

    public double getDefaultRowHeight() { return defaultRowHeight; }

    public void setDefaultRowHeight(double height) { defaultRowHeight = height; }

    public double getDefaultMinimumRowHeight() { return defaultMinimumRowHeight; }

    public void setDefaultMinimumRowHeight(double height) { defaultMinimumRowHeight = height; }

    public EdgeLabelData getDefaultColumnInsets() { return defaultColumnInsets; }

    public void setDefaultColumnInsets(EdgeLabelData insets) { defaultColumnInsets = insets; }

    public EdgeLabelData getDefaultRowInsets() { return defaultRowInsets; }

    public void setDefaultRowInsets(EdgeLabelData insets) { defaultRowInsets = insets; }

    public boolean isAutoResizeTable() { return autoResizeTable; }

    /**
     * Turning auto-resize on refits the box at once. Turning it off leaves the box at its current
     * size.
     */
    public void setAutoResizeTable(boolean autoResize) {
        autoResizeTable = autoResize;
        fit();
    }

    /** While the table resizes itself, the box takes the size of the columns and rows within the insets. */
    void fit() {
        // With auto-resize off the box keeps its size, so the parts may fall short of it or run
        // past it.
        if (!autoResizeTable) return;
        EdgeLabelData in = shape.insets;
        double w = 0, h = 0;
        // Only top-level columns and rows are summed; a divided part already reports the sum of
        // its own parts.
        for (StartPoint c : shape.columns) w += c.getWidth();
        for (EndPoint r : shape.rows) h += r.getHeight();
        // An empty table still gets 1 plus the insets. For example, with no columns and left and
        // right insets of 10 the width is 21; two columns of 80 with zero insets give 160.
        setSize(Math.max(w, 1) + in.left + in.right, Math.max(h, 1) + in.top + in.bottom);
    }

    /**
     * The fill goes first, the parts next and the border last, so the border stays on top of the
     * parts.
     */
    protected void paintNode(Graphics2D g) {
        Rectangle2D box = getBoundingBox();
        if (getFillColor() != null) {
            g.setColor(getFillColor());
            g.fill(box);
        }
        g.setColor(getLineColor() != null ? getLineColor() : Color.black);
        paintParts(g, shape.columns);
        paintParts(g, shape.rows);
        // The stroke is restored afterwards so later painting keeps its own stroke. A selected
        // node gets a border 3 wide.
        java.awt.Stroke old = g.getStroke();
        g.setStroke(isSelected() ? new BasicStroke(3) : getLineType());
        g.draw(box);
        g.setStroke(old);
    }

    /**
     * Each part's own parts are painted after it, so nested outlines lie over their container's
     * highlight.
     */
    private void paintParts(Graphics2D g, List<? extends Part> parts) {
        for (Part p : parts) {
            Rectangle2D b = p.getBounds(), h = p.getHeader();
            if (p.isSelected()) {
                Color c = g.getColor();
                // The translucent highlight is filled before the outline so the outline stays
                // visible. The line color is then restored for the next parts.
                g.setColor(new Color(255, 200, 0, 90));
                g.fill(b);
                g.setColor(c);
            }
            g.draw(b);
            g.draw(h);
            paintParts(g, p.parts);
        }
    }

    /** A container of rows: the table or a row. */
    public interface Link {
        List getRows();

        /** Adds a row at the end and returns it. */
        EndPoint getLastRow();
    }

    /** A container of columns: the table or a column. */
    public interface StartLink {
        List getColumns();

        /** Adds a column at the end and returns it. */
        StartPoint getLastColumn();
    }

    /** A container of columns, as the table's readers take it. */
    public interface Segment2 extends StartLink {
    }

    /** A column or a row: its size (its parts' sizes together when it is divided), insets and selection. */
    public abstract class Part {
        /**
         * The parent is the Shape2 for a top-level part, or the enclosing part of the same kind
         * for a nested one.
         */
        final Object parent;
        final List<Part> parts = new ArrayList<>();
        double size, minimumSize;
        EdgeLabelData insets;
        private boolean selected;

        Part(Object parent, double size, double minimumSize, EdgeLabelData insets) {
            this.parent = parent;
            this.size = size;
            this.minimumSize = minimumSize;
            this.insets = insets;
        }

        public boolean isSelected() { return selected; }

        public void setSelected(boolean selected) { this.selected = selected; }

        public EdgeLabelData getInsets() { return insets; }

        public void setInsets(EdgeLabelData insets) {
            this.insets = insets;
            fit();
        }

        /**
         * The stored size counts only while the part has no parts of its own. Once divided, its
         * size is the sum of its parts.
         */
        double size() {
            if (parts.isEmpty()) return size;
            double s = 0;
            for (Part p : parts) s += p.size();
            return s;
        }

        /**
         * The size is clamped up to the minimum: a minimum of 20 turns resize(5) into 20. While
         * the part has parts of its own, size() does not read the stored size.
         */
        void resize(double s) {
            size = Math.max(s, minimumSize);
            fit();
        }

        /** The part's area within the node. */
        public abstract Rectangle2D getBounds();

        /** The part's header band. */
        public abstract Rectangle2D getHeader();

        /** Whether the point lies in the header, or within the tolerance of it. */
        boolean headerContains(double x, double y, double tolerance) {
            // The tolerance widens all four sides. With a tolerance of 0 the edges still count as
            // inside.
            Rectangle2D h = getHeader();
            return x >= h.getMinX() - tolerance && x <= h.getMaxX() + tolerance
                    && y >= h.getMinY() - tolerance && y <= h.getMaxY() + tolerance;
        }

        /** The offset of the part's start from its container's start, along the table's axis. */
        double offset() {
            // Siblings are the enclosing part's parts for a nested part, else the table's
            // top-level columns or rows, chosen by kind.
            List<? extends Part> siblings = parent instanceof Part ? ((Part) parent).parts
                    : this instanceof StartPoint ? shape.columns : shape.rows;
            // The offset is measured from the table's inner start. For columns of 80 and 60, where
            // the second is divided into 30 and 30, the second sub-column starts at 80 + 30 = 110.
            double o = parent instanceof Part ? ((Part) parent).offset() : 0;
            for (Part p : siblings) {
                if (p == this) break;
                o += p.size();
            }
            return o;
        }

        /**
         * The walk is pre-order: a part is added before its own parts, and selected nested parts
         * are added even when their container is not selected.
         */
        void collectSelected(List into) {
            if (selected) into.add(this);
            for (Part p : parts) p.collectSelected(into);
        }

    }

    /** The innermost of the parts (and their parts) whose span, from the table's start, holds v. */
    private static Part find(List<? extends Part> parts, double v, double from) {
        // Both ends of a span count, so a value on a shared border goes to the earlier sibling.
        for (Part p : parts) {
            double o = p.offset() + from;
            if (v >= o && v <= o + p.size()) {
                Part inner = find(p.parts, v, from);
                return inner != null ? inner : p;
            }
        }
        return null;
    }

    /** A column. */
    public class StartPoint extends Part implements Segment2 {
        /**
         * A new column takes the table's current default width, minimum and insets.
         */
        StartPoint(Object parent) {
            super(parent, defaultColumnWidth, defaultMinimumColumnWidth, defaultColumnInsets);
        }

        StartPoint(Object parent, StartPoint other) {
            super(parent, other.size, other.minimumSize, other.insets);
            setSelected(other.isSelected());
            for (Part p : other.parts) parts.add(new StartPoint(this, (StartPoint) p));
        }

        public StartLink getParent() { return (StartLink) parent; }

        public List getColumns() { return parts; }

        /**
         * Adding the first sub-column makes this column's width the sub-column's default. A column
         * of 200 that gets one sub-column of default 80 becomes 80 wide.
         */
        public StartPoint getLastColumn() {
            StartPoint c = new StartPoint(this);
            parts.add(c);
            fit();
            return c;
        }

        public double getWidth() { return size(); }

        public void setWidth(double width) { resize(width); }

        public double getMinimumWidth() { return minimumSize; }

        public void setMinimumWidth(double width) { minimumSize = width; }

        /**
         * A sub-column starts below its parent's header. With a table top of 0, zero table insets
         * and a parent header of 20, it starts at 20.
         */
        private double top() {
            return parent instanceof StartPoint ? ((StartPoint) parent).top() + ((StartPoint) parent).insets.top
                    : getY() + shape.insets.top;
        }

        public Rectangle2D getBounds() {
            double top = top();
            // A column reaches down to the table's inner bottom, whatever its own top.
            return new Rectangle2D.Double(getX() + shape.insets.left + offset(), top, size(),
                    getY() + getHeight() - shape.insets.bottom - top);
        }

        public Rectangle2D getHeader() {
            // The header band is as high as the column's own top inset and as wide as the column.
            return new Rectangle2D.Double(getX() + shape.insets.left + offset(), top(), size(), insets.top);
        }
    }

    /** A row. */
    public class EndPoint extends Part implements Link {
        /**
         * A new row takes the table's current default height, minimum and insets.
         */
        EndPoint(Object parent) {
            super(parent, defaultRowHeight, defaultMinimumRowHeight, defaultRowInsets);
        }

        EndPoint(Object parent, EndPoint other) {
            super(parent, other.size, other.minimumSize, other.insets);
            setSelected(other.isSelected());
            for (Part p : other.parts) parts.add(new EndPoint(this, (EndPoint) p));
        }

        public Link getParent() { return (Link) parent; }

        public List getRows() { return parts; }

        /**
         * Adding the first sub-row makes this row's height the sub-row's default height.
         */
        public EndPoint getLastRow() {
            EndPoint r = new EndPoint(this);
            parts.add(r);
            fit();
            return r;
        }

        public double getHeight() { return size(); }

        public void setHeight(double height) { resize(height); }

        public double getMinimumHeight() { return minimumSize; }

        public void setMinimumHeight(double height) { minimumSize = height; }

        /**
         * A sub-row starts right of its parent's header band.
         */
        private double left() {
            return parent instanceof EndPoint ? ((EndPoint) parent).left() + ((EndPoint) parent).insets.left
                    : getX() + shape.insets.left;
        }

        public Rectangle2D getBounds() {
            // A row reaches across to the table's inner right edge.
            double left = left();
            return new Rectangle2D.Double(left, getY() + shape.insets.top + offset(),
                    getX() + getWidth() - shape.insets.right - left, size());
        }

        public Rectangle2D getHeader() {
            return new Rectangle2D.Double(left(), getY() + shape.insets.top + offset(), insets.left, size());
        }
    }

    /** The table: its insets, columns and rows. */
    public class Shape2 implements Link, Segment2 {
        /**
         * These lists hold only the top-level columns and rows. Nested ones live in each part's
         * parts.
         */
        final List<StartPoint> columns = new ArrayList<>();
        final List<EndPoint> rows = new ArrayList<>();
        EdgeLabelData insets = new EdgeLabelData(0, 0, 0, 0);

        public Way getWay() { return Way.this; }

        public EdgeLabelData getInsets() { return insets; }

        public void setInsets(EdgeLabelData insets) {
            this.insets = insets;
            fit();
        }

        public List getColumns() { return columns; }

        public List getRows() { return rows; }

        public StartPoint getLastColumn() {
            StartPoint c = new StartPoint(this);
            columns.add(c);
            fit();
            return c;
        }

        public EndPoint getLastRow() {
            EndPoint r = new EndPoint(this);
            rows.add(r);
            fit();
            return r;
        }

        /** The selected columns, at every level. */
        public List getStartPoints() {
            List l = new ArrayList();
            for (Part p : columns) p.collectSelected(l);
            return l;
        }

        /** The selected rows, at every level. */
        public List getEndPoints() {
            List l = new ArrayList();
            for (Part p : rows) p.collectSelected(l);
            return l;
        }

        /** The innermost column that holds x, where (x, y) lies in the table; null if none. */
        public StartPoint startAt(double x, double y) {
            // The y coordinate only decides whether the point lies in the table. The column is
            // picked by x alone, from the table's inner left edge.
            return inside(x, y) ? (StartPoint) find(columns, x, getX() + insets.left) : null;
        }

        /** The innermost row that holds y, where (x, y) lies in the table; null if none. */
        public EndPoint endAt(double x, double y) {
            // The x coordinate only decides whether the point lies in the table. The row is picked
            // by y alone, from the table's inner top edge.
            return inside(x, y) ? (EndPoint) find(rows, y, getY() + insets.top) : null;
        }

        /**
         * The test uses the node's box, not the parts' extent. With auto-resize off, a point
         * inside may lie beyond every part and find nothing.
         */
        private boolean inside(double x, double y) {
            return x >= getX() + insets.left && x <= getX() + getWidth() - insets.right
                    && y >= getY() + insets.top && y <= getY() + getHeight() - insets.bottom;
        }
    }

    /** A place of a label in the header of a column or a row: the part, inside its header or not, and where along it (0 to 1). */
    static final class HeaderPlace {
        final Part part;
        final boolean inside;
        final double position;

        HeaderPlace(Part part, boolean inside, double position) {
            this.part = part;
            this.inside = inside;
            this.position = position;
        }
    }

    /**
     * Places a node label in the header band of a column, centered across the column: inside the
     * band at its vertical position (0 its top, 1 its bottom), kept the offset from the band's
     * edges, or outside above the band, the offset away.
     */
    public static class ColumnLabelModel implements EdgeLabelModel {
        private final double offset;

        public ColumnLabelModel(double offset) {
            this.offset = offset;
        }

        public double getOffset() { return offset; }

        public static Object createParameter(StartPoint column, boolean inside, double verticalPosition) {
            return new HeaderPlace(column, inside, verticalPosition);
        }

        public static StartPoint getColumn(NodeLabelComponent label) {
            return (StartPoint) ((HeaderPlace) label.getModelParameter()).part;
        }

        public static boolean isInside(Object parameter) { return ((HeaderPlace) parameter).inside; }

        public static double getVerticalPosition(Object parameter) { return ((HeaderPlace) parameter).position; }

        /** No column is known without a table, so there is no default place. */
        public Object createDefaultParameter() { return null; }

        public Point2 createLabelLayout(NodeLabelData size, NodeBounds2 node, Object parameter) {
            HeaderPlace p = (HeaderPlace) parameter;
            Rectangle2D h = p.part.getHeader();
            // For a header at y 0 and 40 high, an offset of 5, a label 10 high and position 0.5:
            // the free space is 40 - 10 - 10 = 20, so cy = 0 + 5 + 5 + 10 = 20. When the label and
            // offsets do not fit, the free space is 0 and the label's top sits one offset below
            // the band's top.
            double cy = p.inside ? h.getY() + offset + size.height / 2 + Math.max(0, h.getHeight() - 2 * offset - size.height) * p.position
                    : h.getY() - offset - size.height / 2;
            Point2 box = new Point2(0, 0, size.width, size.height);
            box.setCenter(h.getCenterX(), cy);
            return box;
        }

        /** The column under the box's center, inside, at the nearest vertical position; null off the columns. */
        public Object computeParameter(Point2 label, NodeBounds2 node) {
            if (!(node instanceof Way)) return null;
            Way way = (Way) node;
            double cx = label.getCenter().x;
            // The y is taken at the table's inner top so that only the center's x picks the
            // column.
            StartPoint column = way.shape.startAt(cx, way.getY() + way.shape.insets.top);
            if (column == null) return null;
            Rectangle2D h = column.getHeader();
            double free = h.getHeight() - 2 * offset - label.getHeight();
            // This inverts createLabelLayout. When there is no free space the position is 0, which
            // avoids dividing by zero or a negative number.
            double position = free <= 0 ? 0 : (label.getCenter().y - h.getY() - offset - label.getHeight() / 2) / free;
            return new HeaderPlace(column, true, Math.max(0, Math.min(1, position)));
        }

        /** The top, middle and bottom of the label's column header. */
        public BendList createLayers(EdgeLabel label, NodeBounds2 node) {
            return headerPlaces(this, label, node);
        }
    }

    /**
     * Places a node label in the header band of a row, turned to read upwards and centered along the
     * row: inside the band at its horizontal position (0 its left, 1 its right), kept the offset from
     * the band's edges, or outside left of the band, the offset away.
     */
    public static class RowLabelModel implements EdgeLabelModel {
        private final double offset;

        public RowLabelModel(double offset) {
            this.offset = offset;
        }

        public double getOffset() { return offset; }

        public static Object createParameter(EndPoint row, boolean inside, double horizontalPosition) {
            return new HeaderPlace(row, inside, horizontalPosition);
        }

        public static EndPoint getRow(NodeLabelComponent label) {
            return (EndPoint) ((HeaderPlace) label.getModelParameter()).part;
        }

        public static boolean isInside(Object parameter) { return ((HeaderPlace) parameter).inside; }

        public static double getHorizontalPosition(Object parameter) { return ((HeaderPlace) parameter).position; }

        /** No row is known without a table, so there is no default place. */
        public Object createDefaultParameter() { return null; }

        public Point2 createLabelLayout(NodeLabelData size, NodeBounds2 node, Object parameter) {
            // With the label turned, its height lies along x. For a header at x 0 and 40 wide, an
            // offset of 5, a label height of 10 and position 1: cx = 0 + 5 + 5 + 20 = 30.
            HeaderPlace p = (HeaderPlace) parameter;
            Rectangle2D h = p.part.getHeader();
            // turned, the label's height lies across the band
            double cx = p.inside ? h.getX() + offset + size.height / 2 + Math.max(0, h.getWidth() - 2 * offset - size.height) * p.position
                    : h.getX() - offset - size.height / 2;
            Point2 box = new Point2(0, 0, size.width, size.height, -1, 0);
            box.setCenter(cx, h.getCenterY());
            return box;
        }

        /** The row under the box's center, inside, at the nearest horizontal position; null off the rows. */
        public Object computeParameter(Point2 label, NodeBounds2 node) {
            if (!(node instanceof Way)) return null;
            Way way = (Way) node;
            double cy = label.getCenter().y;
            // The x is taken at the table's inner left so that only the center's y picks the row.
            EndPoint row = way.shape.endAt(way.getX() + way.shape.insets.left, cy);
            if (row == null) return null;
            Rectangle2D h = row.getHeader();
            double free = h.getWidth() - 2 * offset - label.getHeight();
            // This inverts createLabelLayout. When there is no free space the position is 0.
            double position = free <= 0 ? 0 : (label.getCenter().x - h.getX() - offset - label.getHeight() / 2) / free;
            return new HeaderPlace(row, true, Math.max(0, Math.min(1, position)));
        }

        /** The left, middle and right of the label's row header. */
        public BendList createLayers(EdgeLabel label, NodeBounds2 node) {
            return headerPlaces(this, label, node);
        }
    }

    /** The places at the start, middle and end of the header of the label's column or row. */
    static BendList headerPlaces(EdgeLabelModel model, EdgeLabel label, NodeBounds2 node) {
        BendList places = new BendList();
        Object current = label.getParameter();
        // A label not yet placed in a header gets no candidates, so the list stays empty.
        if (current instanceof HeaderPlace) {
            NodeLabelData size = label.getBox().getSize();
            // The positions 0, 0.5 and 1 are exact in binary, so the loop yields exactly three
            // candidates, all inside the same part's header.
            for (double position = 0; position <= 1; position += 0.5) {
                HeaderPlace p = new HeaderPlace(((HeaderPlace) current).part, true, position);
                places.add(new EdgeLabelLayout(model.createLabelLayout(size, node, p), p, label, false));
            }
        }
        return places;
    }
}
