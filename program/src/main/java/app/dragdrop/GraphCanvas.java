package app.dragdrop;

import app.base.Cursor2;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

/**
 * Shows a graph view in a Swing component and lets the user work on it. World coordinates (the
 * graph's) are drawn at a zoom factor: the view point is the world point at the upper left corner
 * of the component, so a world point (x, y) lies at ((x - viewX) * zoom, (y - viewY) * zoom). The
 * canvas paints the graph (through its {@link GraphPainter}), the graph's overlays and its own
 * drawables, and hands the component's mouse events to its active view modes. Changes of the zoom,
 * the view point, the world rectangle and the graph are fired on the component as the property
 * changes "Zoom", "ViewPoint", "Bounds" and "Graph2D".
 */
public class GraphCanvas implements ViewComponent, GridEditor, EditorHost, WorkspaceHost {
    /**
     * Its constructor registers it as its own mouse listener.
     */
    private final Canvas component = new Canvas();
    private GraphView graph;
    /**
     * With zoom 1 and view point (0, 0), world and view coordinates start out equal.
     */
    private double zoom = 1, viewX, viewY;
    private Rectangle worldRect = new Rectangle();
    private GraphPainter painter = new DefaultGraphPainter();
    private final List<Overlay> drawables = new ArrayList<>();
    private final List<ViewMode> viewModes = new ArrayList<>();
    private boolean gridMode;
    private double gridResolution = 10;
    private int editMode;

    public GraphCanvas() {
        this(new GraphView());
    }

    public GraphCanvas(GraphView graph) {
        // Goes through setGraph so the canvas becomes a layer of the graph; the graph must not be
        // null.
        setGraph(graph);
    }

    // ---- the graph and the component

    public GraphView getGraph() { return graph; }

    public GraphView getGraphView() { return graph; }

    /** Shows another graph; the canvas becomes one of its layers (it repaints when the graph asks). */
    public void setGraph(GraphView graph) {
        GraphView old = this.graph;
        // Leaving the old graph stops it from asking this canvas to repaint.
        if (old != null) old.removeLayer(this);
        this.graph = graph;
        graph.addLayer(this);
        // Swing fires no change when old and new values are equal.
        component.firePropertyChange("Graph2D", old, graph);
        updateView();
    }

    public JComponent getCanvasComponent() { return component; }

    public JComponent getCanvas() { return component; }

    public JComponent getViewComponent() { return component; }

    public JComponent getComponent() { return component; }

    public JComponent getGraphSource() { return component; }

    public Object getClientProperty(Object key) { return component.getClientProperty(key); }

    public void removeKeyListener(KeyListener listener) { component.removeKeyListener(listener); }

    public boolean isShowing() { return component.isShowing(); }

    public Editor getEditor() { return this; }

    /** A canvas is its own only editor, which never changes, so the listener is never called. */
    public void addEditorListener(EditorListener listener) {
    }

    public GraphCanvas getView() { return this; }

    public void setPainter(GraphPainter painter) { this.painter = painter; }

    // ---- world and view coordinates

    public double toWorldX(int x) { return x / zoom + viewX; }

    public double toWorldY(int y) { return y / zoom + viewY; }

    /**
     * Rounded to the nearest pixel: world x 125 at zoom 2 and viewX 100 is view x 50.
     */
    public int toViewX(double x) { return (int) Math.round((x - viewX) * zoom); }

    public int toViewY(double y) { return (int) Math.round((y - viewY) * zoom); }

    public double getZoom() { return zoom; }

    /** Sets the zoom factor, keeping the world point at the centre of the component in place. */
    public void setZoom(double zoom) {
        // The centre is read at the old zoom and set again at the new one: a 400-wide component at
        // zoom 1 and viewX 0 has centre 200; at zoom 2, viewX becomes 100.
        Point2D c = getCenter();
        double old = this.zoom;
        this.zoom = zoom;
        setCenter(c.getX(), c.getY());
        // The view point change from setCenter fires before this one.
        component.firePropertyChange("Zoom", old, zoom);
    }

    /** Sets the zoom and shows the given world point at the centre; the change is made at once. */
    public void zoomTo(double zoom, Point2D center, boolean animate) {
        // The animate flag is not used; the zoom is set first because setCenter depends on it.
        setZoom(zoom);
        setCenter(center.getX(), center.getY());
    }

    public Point2D getViewPoint() { return new Point2D.Double(viewX, viewY); }

    public Point2D getViewLocation() { return getViewPoint(); }

    /** Sets the world point shown at the upper left corner. */
    public void setViewPoint(double x, double y) {
        // A new point each time, so listeners get separate old and new values.
        Point2D old = getViewPoint();
        viewX = x;
        viewY = y;
        component.firePropertyChange("ViewPoint", old, getViewPoint());
    }

    /** The world point at the centre of the component. */
    public Point2D getCenter() {
        return new Point2D.Double(viewX + component.getWidth() / (2 * zoom), viewY + component.getHeight() / (2 * zoom));
    }

    public void setCenter(double x, double y) {
        setViewPoint(x - component.getWidth() / (2 * zoom), y - component.getHeight() / (2 * zoom));
    }

    /** The part of the world that the component shows. */
    public Rectangle2D getVisibleRect() {
        return new Rectangle2D.Double(viewX, viewY, component.getWidth() / zoom, component.getHeight() / zoom);
    }

    /**
     * Zooms so that the whole graph, with a margin of 10 view units, fills the component, and
     * centres it; an empty graph or a component without a size changes nothing. The change is
     * made at once.
     */
    public void fitContent(boolean animate) {
        Rectangle b = graph.getBoundingBox();
        // A margin of 10 view units on each side.
        int w = component.getWidth() - 20, h = component.getHeight() - 20;
        // A negative width marks the box of an empty graph.
        if (b.width < 0 || w <= 0 || h <= 0) return;
        // The floor of 1 avoids dividing by zero for a zero-sized box. A 420 x 320 component and a
        // 200 x 100 box give min(400/200, 300/100) = 2.
        setZoom(Math.min(w / Math.max(1.0, b.getWidth()), h / Math.max(1.0, b.getHeight())));
        setCenter(b.getCenterX(), b.getCenterY());
    }

    /**
     * A copy, so callers cannot change the canvas's rectangle.
     */
    public Rectangle getWorldRect() { return new Rectangle(worldRect); }

    /** Sets the part of the world that the graph may take up (the scrollable area). */
    public void setWorldRect(int x, int y, int width, int height) {
        Rectangle old = worldRect;
        worldRect = new Rectangle(x, y, width, height);
        component.firePropertyChange("Bounds", old, getWorldRect());
    }

    /** Grows the world rectangle to hold the graph's bounds (an empty one becomes those bounds). */
    public void updateBounds() {
        Rectangle b = graph.getBoundingBox();
        if (b.width < 0) return;
        // An empty rectangle is replaced, not joined, so it does not stretch the result to its own
        // corner at the origin.
        Rectangle r = worldRect.isEmpty() ? b : worldRect.union(b);
        // Fires only on a real change.
        if (!r.equals(worldRect)) setWorldRect(r.x, r.y, r.width, r.height);
    }

    // ---- grid

    public boolean isGridMode() { return gridMode; }

    public void setGridMode(boolean gridMode) { this.gridMode = gridMode; }

    public double getGridResolution() { return gridResolution; }

    public double getGridSpacing() { return gridResolution; }

    public void setGridResolution(double gridResolution) { this.gridResolution = gridResolution; }

    // ---- hit tests

    /**
     * The parts of the graph at the world point (x, y) of the kinds in the mask (bit
     * {@code 1 << GraphElement.NODE} and so on; 1 means nodes, topmost first).
     */
    public GraphElement getHitInfo(double x, double y, int kinds, boolean firstOnly) {
        // The hit layout is computed anew on every test.
        return new GraphElement(graph, new PasteLayout().layout(graph, kinds), x, y, firstOnly);
    }

    public GraphElement layoutAt(double x, double y, int kinds, boolean firstOnly) {
        return getHitInfo(x, y, kinds, firstOnly);
    }

    // ---- painting

    /** Repaints the component. */
    public void updateView() { component.repaint(); }

    public void repaintView() { updateView(); }

    public void refreshView() { updateView(); }

    public void refresh() { updateView(); }

    public void commit() { updateView(); }

    /** Repaints the part of the component that shows the given world rectangle. */
    public void repaint(double x, double y, double width, double height) {
        int vx = toViewX(x), vy = toViewY(y);
        // One pixel before and three extra cover rounding in toViewX and antialiased edges: width
        // 10 at zoom 1.5 repaints 18 pixels.
        component.repaint(vx - 1, vy - 1, (int) Math.ceil(width * zoom) + 3, (int) Math.ceil(height * zoom) + 3);
    }

    /** The drawing mode: 0 paints smoothly, any other value (while the user drags) paints fast. */
    public void setEditMode(int mode) { editMode = mode; }

    public void setViewState(int mode) { setEditMode(mode); }

    public void setViewCursor(Cursor cursor) { component.setCursor(cursor); }

    public void addDrawable(Overlay drawable) {
        drawables.add(drawable);
        updateView();
    }

    public void removeDrawable(Overlay drawable) {
        if (drawables.remove(drawable)) updateView();
    }

    public void addOverlay(Overlay overlay) { addDrawable(overlay); }

    public void removeOverlay(Overlay overlay) { removeDrawable(overlay); }

    /**
     * Paints what the component shows: the graph, its overlays and the drawables, scaled and moved
     * by the zoom and the view point (the graphics' own transform stays below them).
     */
    public void paint(Graphics2D g) {
        // Scale, then translate: world x is drawn at (x - viewX) * zoom, matching toViewX.
        g.scale(zoom, zoom);
        g.translate(-viewX, -viewY);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                editMode == 0 ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
        painter.paint(g, graph);
        // The graph's overlays go before the canvas's drawables, so drawables lie on top.
        for (Cursor2 c = graph.getOverlays(); c.ok(); c.next()) ((Overlay) c.current()).paint(g);
        // Iterates over a copy, so a drawable may be added or removed while painting.
        for (Overlay d : new ArrayList<>(drawables)) d.paint(g);
    }

    // ---- view modes

    /** Adds a mode that gets the component's mouse events, and activates it. */
    public void addViewMode(ViewMode mode) {
        viewModes.add(mode);
        // The canvas is set before activation, so the mode has its view when it starts.
        mode.setCanvas(this);
        mode.setActive(true);
    }

    public void removeViewMode(ViewMode mode) {
        // Only a mode that was added is deactivated.
        if (viewModes.remove(mode)) mode.setActive(false);
    }

    /**
     * An iterator over a copy; removing through it leaves the canvas's modes unchanged.
     */
    public Iterator getViewModes() { return new ArrayList<>(viewModes).iterator(); }

    /** The Swing component of a canvas; it paints the canvas and hands mouse events to the active modes. */
    private final class Canvas extends JComponent implements MouseListener, MouseMotionListener {
        Canvas() {
            setOpaque(true);
            setBackground(Color.white);
            setFocusable(true);
            setPreferredSize(new Dimension(400, 300));
            addMouseListener(this);
            addMouseMotionListener(this);
        }

        protected void paintComponent(Graphics g) {
            g.setColor(getBackground());
            // An opaque component must paint every pixel, so the background is filled first.
            g.fillRect(0, 0, getWidth(), getHeight());
            // A copy of the graphics takes the zoom and view transform, so they do not leak back
            // to Swing; it is disposed even if painting throws.
            Graphics2D g2 = (Graphics2D) g.create();
            try {
                GraphCanvas.this.paint(g2);
            } finally {
                g2.dispose();
            }
        }

        /**
         * Made public so the outer canvas can fire its property changes.
         */
        public void firePropertyChange(String name, Object oldValue, Object newValue) {
            super.firePropertyChange(name, oldValue, newValue);
        }

        /**
         * A snapshot taken before dispatch: a mode activated while an event is handled does not
         * get that same event.
         */
        private List<ViewMode> active() {
            List<ViewMode> l = new ArrayList<>();
            for (ViewMode m : viewModes) if (m.isActive()) l.add(m);
            return l;
        }

        public void mousePressed(MouseEvent e) {
            // Takes the focus on a press so key listeners get the keys.
            requestFocusInWindow();
            for (ViewMode m : active()) m.mousePressed(e);
        }

        public void mouseReleased(MouseEvent e) { for (ViewMode m : active()) m.mouseReleased(e); }

        public void mouseClicked(MouseEvent e) { for (ViewMode m : active()) m.mouseClicked(e); }

        public void mouseEntered(MouseEvent e) { for (ViewMode m : active()) m.mouseEntered(e); }

        public void mouseExited(MouseEvent e) { for (ViewMode m : active()) m.mouseExited(e); }

        public void mouseDragged(MouseEvent e) { for (ViewMode m : active()) m.mouseDragged(e); }

        public void mouseMoved(MouseEvent e) { for (ViewMode m : active()) m.mouseMoved(e); }
    }
}
