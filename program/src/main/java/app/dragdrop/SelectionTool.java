/*
 * Lets the user press on a label handle, drag it and release it to commit a new label model
 * parameter. beginDrag hit-tests the press point, puts back any earlier selection, selects the
 * path or shape handle under it and gathers its candidate placements. Then either the built-in
 * tracking runs or a ToolListener taken from the label model handles the gesture. dragAt and
 * hoverAt move the label through moveBy or forward to that listener. endDrag, finishDrag and
 * refresh all end in completeDrag, which commits or cancels and clears the shared selection fields
 * (selected, the two model fields, candidates, overlay, listener, drag), so calls must run press,
 * drags, release. The inner Overlay paints either the candidates or a preview of the dragged
 * label.
 */
package app.dragdrop;

import app.graph.EdgeLabelModel;
import app.graph.LabelModel;
import app.graph.OffsetLabelModel;
import app.graph.PlacementContext;
import app.graph.PolarLabelModel;
import app.base.BendList;
import app.base.Cursor2;
import app.base.Edge;
import app.base.Node2;
import app.geom.Point2;
import app.geom.Point2D2;
import app.geom.Rect;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.util.EventObject;

/**
 * Interaction tool for selecting and repositioning (labels) on an interactive
 * panel.
 */
public class SelectionTool extends Tool {

    /**
     * selectedType is set back to MODE_NONE each time completeDrag runs.
     */
    public static final byte MODE_NONE = 0;
    public static final byte MODE_MOVE = 1;
    public static final byte MODE_RESIZE = 2;

    /**
     * color used for painting the candidates and the dragged label
     */
    private static final Color HANDLE_COLOR = new Color(51, 51, 51);

    /**
     * last (previous) drag position
     */
    double lastX;
    /**
     * last (previous) drag position
     */
    double lastY;

    /**
     * start drag position
     */
    double startX;
    /**
     * start drag position
     */
    double startY;

    /**
     * currently selected handle
     */
    Handle selected;

    /**
     * label model of the selected path handle
     */
    private EdgeLabelModel pathHandle;
    /**
     * label model of the selected shape handle
     */
    private LabelModel shapeHandle;

    /**
     * state of the selected handle before the drag started
     */
    private byte selectedType;

    /**
     * state of the current drag
     */
    private DragState drag;

    /**
     * listener supplied by the label model of the selected handle
     */
    private ToolListener listener;

    /**
     * overlay renderer for visual feedback
     */
    private Overlay overlay;

    /**
     * candidate placements of the selected label
     */
    private BendList candidates;

    /**
     * helper that tracks and snaps the dragged label
     */
    private Tracker tracker;

    /**
     * whether the owner of the selected label is highlighted
     */
    private boolean enabled;

    /**
     * whether the tracker is used and dragged positions are snapped
     */
    private boolean active;

    /**
     * modifier mask that turns snapping off while pressed
     */
    private int modifierMask;


    /**
     * Starts with highlighting and snapping both on and with modifier mask 2. Without a host here,
     * the host field is whatever the superclass sets.
     */
    public SelectionTool() {
        enabled = true;
        active = true;
        setModifierMask(2);
    }

    /**
     * Same defaults as the no-argument constructor, but the host component is handed to the
     * superclass first.
     */
    public SelectionTool(WorkspaceHost component) {
        super(component);
        enabled = true;
        active = true;
        setModifierMask(2);
    }

    public void setModifierMask(int mask) {
        modifierMask = mask;
    }

    public int getModifierMask() {
        return modifierMask;
    }

    /**
     * True when any bit of the mask is set in the event's modifiers. A mask of 0 means the
     * modifier never counts as pressed, so snapping is never turned off by a key.
     */
    protected boolean isModifierPressed(MouseEvent e) {
        if ((e.getModifiers() & getModifierMask()) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Created lazily through the overridable createTracker and then reused until setTracker
     * replaces it.
     */
    public Tracker getTracker() {
        if (tracker == null) {
            tracker = createTracker();
        }
        return tracker;
    }

    /**
     * The old tracker is reset before it is dropped. Passing null makes the next getTracker call
     * create a fresh one.
     */
    public void setTracker(Tracker tracker) {
        if (this.tracker != null) {
            this.tracker.reset();
        }
        this.tracker = tracker;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Hook for subclasses that need a different tracker bound to the host.
     */
    protected Tracker createTracker() {
        return new Tracker(host);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * finds the model data for selection
     */
    public void beginDrag(double x, double y) {
        // Any drag state left over from an earlier press is disposed before a new one replaces it.
        if (drag != null) {
            drag.dispose();
        }
        drag = new DragState();
        // Both the start and last positions begin at the press point. Later, start gives the total
        // delta for onPreview and last gives the per-step delta in moveBy.
        lastX = startX = x;
        lastY = startY = y;

        // backup state
        GraphView view = getGraphView();

        // The previous selection is kept so it can be committed or selected again if this press
        // misses every handle.
        Handle tmpHandle = selected;
        byte tmpType = selectedType;
        EdgeLabelModel tmpPathLabel = pathHandle;
        LabelModel tmpShapeLabel = shapeHandle;

        // Cleared so that the checks further down can tell whether this press found a new handle.
        selected = null;
        candidates = null;

        // reset selection state
        if (overlay != null) {
            // Removes the overlay of the previous selection before any new one is created.
            host.removeOverlay(overlay);
            overlay = null;
        }

        if (listener != null) {
            // A listener still attached from the previous selection is told to cancel.
            listener.onCancel();
            listener = null;
        }

        // reset old state
        if (tmpHandle != null) {
            // The previous handle gets its saved state back, and its model is set again with a
            // parameter rebuilt from its current geometry, which fixes it where it was left. The
            // saved model of the matching kind must be non-null here.
            getTracker().reset();

            Point2 loc = tmpHandle.getGeometry();
            tmpHandle.setState(tmpType);
            if (tmpHandle instanceof PathHandle) {
                PathHandle pathHandle = (PathHandle) tmpHandle;
                pathHandle.setModel(tmpPathLabel, tmpPathLabel.createModelParameter(loc, pathHandle.getRealizer()));
            } else {
                ShapeHandle shapeHandle = (ShapeHandle) tmpHandle;
                EdgeComponent edge = shapeHandle.getRealizer();
                shapeHandle.setModel(tmpShapeLabel, tmpShapeLabel.createModelParameter(loc, edge,
                        edge.getSourceRealizer(), edge.getTargetRealizer()));
            }
        }

        // find new selection state
        HitResult hit = hitTest(x, y);
        // Path handles win over shape handles when the hit result holds both. selectedType is read
        // before selectPath changes the handle's state to 4.
        if (hit.getPathHandle() != null) {
            setEditing(true);
            PathHandle handle = hit.getPathHandle();
            selectedType = handle.getState();
            pathHandle = handle.getModel();

            selectPath(view, handle, x, y);
            selected = handle;
        } else if (hit.getShapeHandle() != null) {
            setEditing(true);
            ShapeHandle handle = hit.getShapeHandle();
            selectedType = handle.getState();
            shapeHandle = handle.getModel();

            selectShape(view, handle, x, y);
            selected = handle;
        }

        // restore old selection state if no new state is found
        if (tmpHandle != null && selected == null) {
            // When the press hits nothing, the old handle and its models come back and selectPath
            // or selectShape rebuilds its candidates, listener and tracking from this press point.
            selectedType = tmpType;
            pathHandle = tmpPathLabel;
            shapeHandle = tmpShapeLabel;

            if (tmpHandle instanceof PathHandle) {
                selectPath(view, (PathHandle) tmpHandle, x, y);
            } else {
                selectShape(view, (ShapeHandle) tmpHandle, x, y);
            }

            selected = tmpHandle;
        }

        if (selected != null) {
            // Without a listener the built-in candidate overlay is set up. Otherwise the listener
            // gets the press and manages feedback on its own.
            if (listener == null) {
                updateCandidates();
            } else {
                listener.onPress(createEvent(selected, pressEvent, x, y));
            }

            // initialize active mode
            host.updateView();

            // drag.begin runs only after the view has been updated with the new selection.
            drag.begin(host, selected);

            host.setViewCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        }
    }

    /**
     * selects a path handle, collects its candidates and starts tracking it
     */
    private void selectPath(GraphView view, PathHandle handle, double x, double y) {
        // The order is prepareNode, then candidate gathering and highlighting, then finishNode.
        // Candidates come from the path model using the realizer of the handle's node.
        Node2 source = handle.getNode();
        drag.prepareNode(view, source);

        candidates = pathHandle.getCandidates(handle, view.getNodeRealizer(source));
        highlightPath(view, source);

        drag.finishNode(view, source);

        listener = findListener(handle);

        // Only built-in handling starts the tracker, and only while snapping is active. The
        // handle's state is set to 4 whether or not the tracker starts.
        if (listener == null) {
            if (isActive()) {
                Tracker tracker = getTracker();
                tracker.attach(host);
                tracker.start(new Point2D2(x, y), handle);
            }

            handle.setState((byte) 4);
        }
    }

    /**
     * selects a shape handle, collects its candidates and starts tracking it
     */
    private void selectShape(GraphView view, ShapeHandle shapeHandle, double x, double y) {
        // Candidates come from the shape model using the edge realizer and both end node
        // realizers. Unlike selectPath, drag preparation runs after highlighting here.
        Edge edge = shapeHandle.getEdge();
        candidates = this.shapeHandle.getCandidates(shapeHandle, view.getEdgeRealizer(edge),
                view.getNodeRealizer(edge.source()), view.getNodeRealizer(edge.target()));
        highlightShape(view, edge);

        drag.prepareEdge(view, edge);

        listener = findListener(shapeHandle);
        if (listener == null) {
            if (isActive()) {
                Tracker tracker = getTracker();
                tracker.attach(host);
                tracker.start(new Point2D2(x, y), shapeHandle);
            }

            shapeHandle.setState((byte) 4);
        }
    }

    /**
     * query the listener from the label model of the selected handle
     */
    protected ToolListener findListener(Handle handle) {
        // Returns the model's listener only when the model implements ListenerSource. A null
        // result selects the tool's own move and snapping handling.
        if (handle instanceof ShapeHandle) {
            LabelModel model = ((ShapeHandle) handle).getModel();
            if (model instanceof ListenerSource) {
                return ((ListenerSource) model).getListener();
            }
        } else if (handle instanceof PathHandle) {
            EdgeLabelModel model = ((PathHandle) handle).getModel();
            if (model instanceof ListenerSource) {
                return ((ListenerSource) model).getListener();
            }
        }

        return null;
    }

    /**
     * creates the candidate overlay if the label model needs one
     */
    private void updateCandidates() {
        // A handle whose saved state was 4 gets no candidates and so no overlay.
        if (selectedType == 4 || selectedType == 4) {
            candidates = null;
        }

        if (candidates != null) {
            byte type;
            if (selected instanceof PathHandle) {
                type = pathModeOf(pathHandle);
            } else {
                type = shapeModeOf(shapeHandle);
            }

            // Mode 2 adds an overlay that previews the dragged label, mode 1 adds one that paints
            // the candidates, and mode 0 adds none. The pathModeOf and shapeModeOf methods in this
            // class only return 0 or 1; mode 2 comes from overrides. Candidates must already be
            // set, because the Overlay constructor computes its bounds from them.
            switch (type) {
                case 2:
                    overlay = new Overlay();
                    overlay.setVisible(true);
                    host.addOverlay(overlay);
                    break;
                case 1:
                    overlay = new Overlay();
                    overlay.setVisible(false);
                    host.addOverlay(overlay);
                    break;
                case 0:
                    overlay = null;
                    break;
                default:
                    throw new IllegalStateException("Unknown Candidates Type");
            }
        }
    }

    protected void highlightPath(GraphView view, Node2 node) {
        // When highlighting is disabled, the owner of the label is left unchanged.
        if (!isEnabled()) {
            return;
        }

        setPathHighlight(view, node, true);
    }

    protected void highlightShape(GraphView view, Edge edge) {
        if (!isEnabled()) {
            return;
        }

        setShapeHighlight(view, edge, true);
    }

    /**
     * Highlighting an edge is done by setting its selection flag in the view.
     */
    protected void setShapeHighlight(GraphView view, Edge edge, boolean s) {
        view.setEdgeSelected(edge, s);
    }

    protected void setPathHighlight(GraphView view, Node2 node, boolean s) {
        // Node highlighting is passed to NodeHighlighter in both directions.
        if (s) {
            NodeHighlighter.highlight(view, node);
        } else {
            NodeHighlighter.unhighlight(view, node);
        }
    }

    /**
     * ends the drag at the given position
     */
    public void endDrag(double x, double y) {
        // Ending a drag always commits: it runs the same path as finishDrag, never the cancel
        // path.
        finishDrag(x, y);
    }

    public void finishDrag(double x, double y) {
        completeDrag(x, y, false);
    }

    /**
     * Without a listener, refreshCandidates commits the final parameter. With a listener, it gets
     * onCancel or onRelease and is then dropped. Example: a press at (10,20) and release at
     * (15,18) pass onPreview the deltas 5 and -2. Every selection field is cleared and done() is
     * called even when nothing was selected.
     */
    private void completeDrag(double x, double y, boolean cancel) {
        if (selected != null) {
            if (listener == null) {
                refreshCandidates();
            } else {
                if (cancel) {
                    listener.onCancel();
                } else {
                    listener.onRelease(createEvent(selected, releaseEvent, x, y));
                }

                listener = null;
            }

            GraphView view = getGraphView();
            drag.update(view);
            getTracker().reset();

            host.refreshView();
            host.setViewState(0);

            onPreview(x - startX, y - startY, x, y);

            setEditing(false);

            view.refreshLayers();
        } else {
            setEditing(false);
        }

        selectedType = MODE_NONE;
        selected = null;

        shapeHandle = null;
        pathHandle = null;

        candidates = null;

        if (drag != null) {
            drag.dispose();
        }
        drag = null;

        done();
    }

    /**
     * applies the final model parameter to the selected label
     */
    private void refreshCandidates() {

        // The overlay is removed first, so no candidate feedback stays on screen after release.
        if (overlay != null) {
            host.removeOverlay(overlay);
            overlay = null;
        }

        Point2 location = selected.getGeometry();

        boolean isPath = selected instanceof PathHandle;
        byte type;
        if (isPath) {
            type = pathModeOf(pathHandle);
        } else {
            type = shapeModeOf(shapeHandle);
        }

        Object val;
        switch (type) {
            // Mode 1 commits the parameter of the nearest candidate. Only if there are no
            // candidates does it fall back to a parameter built from the free location.
            case 1:
                val = findCandidate(location);
                if (val == null) {
                    if (isPath) {
                        val = computeHandleValue(pathHandle, location, getPath().getRealizer(), releaseEvent);
                    } else {
                        val = computeShapeValue(shapeHandle, location, getShape().getRealizer(), releaseEvent);
                    }
                } else {
                    val = ((PlacementContext) val).getParameter();
                }

                break;
            case 0:
            // Modes 0 and 2 keep the free position and build the parameter straight from the
            // label's current geometry.
            case 2:
                if (isPath) {
                    val = computeHandleValue(pathHandle, location, getPath().getRealizer(), releaseEvent);
                } else {
                    val = computeShapeValue(shapeHandle, location, getShape().getRealizer(), releaseEvent);
                }
                break;
            default:
                throw new IllegalStateException("Unknown Candidates Type");
        }
        // The state saved before the drag is restored before setModel, which undoes the state 4
        // set during selection.
        selected.setState(selectedType);

        if (isPath) {
            getPath().setModel(pathHandle, val);
        } else {
            getShape().setModel(shapeHandle, val);
        }
    }

    private ShapeHandle getShape() {
        // Callers must have checked that selected is a ShapeHandle, or the cast fails.
        return (ShapeHandle) selected;
    }

    private PathHandle getPath() {
        // Callers must have checked that selected is a PathHandle, or the cast fails.
        return (PathHandle) selected;
    }

    private boolean isDragAllowed(MouseEvent e) {
        // Snapping applies only while the tool is active and the modifier mask is not pressed in
        // the event.
        return isActive() && !isModifierPressed(e);
    }

    /**
     * handles a drag to the given position
     */
    public void dragAt(double x, double y) {
       // Dragging and hovering share one implementation.
       hoverAt(x,y);
    }

    public void hoverAt(double x, double y) {
        // Ignored when no handle is selected. After each step the drag state is updated with the
        // host graph and the view redrawn.
        if (selected != null) {
            if (listener == null) {
                moveBy(x, y);
            } else {
                listener.onDrag(createEvent(selected, dragEvent, x, y));
            }

            drag.update(host.getGraph());
            host.updateView();
        }
    }

    /**
     * <p>realizes the move of the label</p>
     *
     * <p>If the {@link #isDragAllowed(java.awt.event.MouseEvent) MouseEvent allows the drag} the position is snapped by the tracker.
     */
    private void moveBy(double x, double y) {

        // Deltas are taken from the last position, not the start. Example: with last (100,50) and
        // a pointer at (104,49), the label moves by dx 4 and dy -1.
        double dx = x - lastX;
        double dy = y - lastY;
        lastX = x;
        lastY = y;

        byte type;
        if (selected instanceof PathHandle) {
            type = pathModeOf(pathHandle);
        } else {
            type = shapeModeOf(shapeHandle);
        }

        // The overlay is created or removed lazily here, so the feedback follows the model's mode
        // even when beginDrag created none.
        switch (type) {
            case 2:
                if (overlay == null) {
                    overlay = new Overlay();
                    host.addOverlay(overlay);
                    overlay.setVisible(true);
                }
                break;
            case 1:
                if (overlay == null) {
                    overlay = new Overlay();
                    host.addOverlay(overlay);
                    overlay.setVisible(false);
                }
                break;
            case 0:
                if (overlay != null) {
                    host.removeOverlay(overlay);
                    overlay = null;
                }
                break;

            default:
                throw new IllegalStateException("Unknown Candidates Type");
        }

        // performs the drag
        Point2 location = selected.getGeometry();
        // The move is applied to the label's current geometry, not to the pointer position.
        location = location.moved(dx, dy);

        if (isDragAllowed(dragEvent)) {
            Point2D2 delta = getTracker().snap(location.getAnchor());

            // When snapping is on, the reference for the next delta is shifted by the snap offset,
            // so the next move starts from the snapped position.
            lastX += delta.getX() - location.getAnchor().getX();
            lastY += delta.getY() - location.getAnchor().getY();

            location.setAnchor(delta);

            applyTransform(location);
        } else {
            // Without snapping, an active tracker is told to stop showing snap feedback, and the
            // unsnapped location is applied.
            if (isActive()) {
                getTracker().cancelSnapping();
            }

            applyTransform(location);
        }
    }

    private PlacementContext findCandidate(Point2 p) {
        // Searches the candidates gathered at selection time. It returns null when there are none.
        return findCandidateIn(p, candidates);
    }

    protected PlacementContext findCandidateIn(Point2 p, BendList bends) {
        return findNearest(p.getAnchor(), bends);
    }

    /**
     * A linear scan by anchor distance. The strict comparison keeps the first of equally near
     * candidates. A null or empty list gives null.
     */
    private PlacementContext findNearest(Point2D2 p, BendList bends) {
        if (bends == null) {
            return null;
        }

        double d = Double.MAX_VALUE;

        PlacementContext candidate = null;
        Cursor2 c = bends.cursor();
        while (c.ok()) {
            PlacementContext context = (PlacementContext) c.current();
            double t = Point2D2.distance(p, context.getGeometry().getAnchor());
            if (t < d) {
                d = t;
                candidate = context;
            }

            c.next();
        }
        return candidate;
    }

    /**
     * apply the values and move the corresponding handle
     */
    private void applyTransform(Point2 location) {
        // The parameter is built from the handle's own model. The overlay then marks the nearest
        // candidate, and a previewing overlay also stores the preview parameter it paints.
        MouseEvent e = dragEvent;

        if (selected instanceof PathHandle) {
            PathHandle handle = getPath();
            selected.setModelParameter(computeHandleValue(handle.getModel(), location, handle.getRealizer(), e));
        } else if (selected instanceof ShapeHandle) {
            ShapeHandle handle = getShape();
            Object val = computeShapeValue(handle.getModel(), location, handle.getRealizer(), e);
            selected.setModelParameter(val);
        }

        if (overlay != null) {
            PlacementContext context = findCandidate(location);
            overlay.setSelected(context);
            if (overlay.isVisible()) {
                if (selected instanceof PathHandle) {
                    Object val = computeHandleValue(pathHandle, location, getPath().getRealizer(), e);
                    overlay.setValue(val);
                } else if (selected instanceof ShapeHandle) {
                    Object o = computeShapeValue(shapeHandle, location, getShape().getRealizer(), e);
                    overlay.setValue(o);
                }
            }
        }
    }

    /**
     * Empty hook called once at the end of every drag with the total delta and the final position.
     */
    protected void onPreview(double deltaX, double deltaY, double posX, double posY) {

    }

    /**
     * An ongoing edit is ended through the cancel path at the last drag position, so a listener
     * gets onCancel rather than onRelease.
     */
    public void refresh() throws UnsupportedOperationException {
        if (isEditing()) {
            completeDrag(lastX, lastY, true);
        }
    }

    /**
     * Polar and offset models place labels freely (mode 0). Every other path model snaps to a
     * candidate on release (mode 1).
     */
    protected byte pathModeOf(EdgeLabelModel pathHandle) {
        if (pathHandle instanceof PolarLabelModel) {
            return 0;
        }
        if (pathHandle instanceof OffsetLabelModel) {
            return 0;
        }
        return 1;
    }

    /**
     * Same split as pathModeOf, applied to shape label models.
     */
    protected byte shapeModeOf(LabelModel shapeHandle) {
        if (shapeHandle instanceof OffsetLabelModel) {
            return 0;
        }
        if (shapeHandle instanceof PolarLabelModel) {
            return 0;
        }
        return 1;
    }

    /**
     * The mouse event is ignored here. It is passed along so that overrides can use it.
     */
    protected Object computeHandleValue(EdgeLabelModel pathHandle, Point2 location, NodeComponent source, MouseEvent e) {
        return pathHandle.createModelParameter(location, source);
    }

    /**
     * Both end realizers are read from the edge realizer, so callers supply only the edge.
     */
    protected Object computeShapeValue(LabelModel shapeHandle, Point2 location, EdgeComponent e, MouseEvent event) {
        return shapeHandle.createModelParameter(location, e, e.getSourceRealizer(), e.getTargetRealizer());
    }

    private ToolEvent createEvent(Handle handle, MouseEvent e, double x, double y) {
        // The event carries the extended modifier bits, while isDragAllowed tests the older
        // modifier bits of the same mouse event.
        return new ToolEvent(this, handle, e.getModifiersEx(), x, y, isDragAllowed(e));
    }

    /**
     * overlay that paints the label candidates and the dragged label
     */
    private class Overlay implements ToolOverlay {
        /**
         * candidates selection stroke
         */
        private final BasicStroke thickStroke = new BasicStroke(3f,2,0);

        /**
         * possible candidates stroke
         */
        private final BasicStroke thinStroke = new BasicStroke(1f,2,0);

        /**
         * bounds used to update the overlay (repaint)
         */
        private Rectangle bounds;
        /**
         * whether the dragged label is painted instead of the candidates
         */
        private boolean visible;

        /**
         * model parameter used for the preview of the dragged label
         */
        private Object value;

        /**
         * candidate nearest to the dragged label
         */
        private PlacementContext selectedCandidate;

        /**
         * shape mode enabled
         */
        private boolean shapeMode;
        /**
         * path mode enabled
         */
        private boolean pathMode;

        /**
         * Path mode on and shape mode off make path candidates draw their bounding rectangles and
         * shape candidates their own corners. Bounds are computed once here, so candidates must be
         * set first.
         */
        private Overlay() {
            pathMode = true;
            shapeMode = false;
            updateBounds();
        }

        /**
         * While previewing, the bounds follow the current label geometry. Otherwise it returns the
         * cached candidate bounds, which are null when there were no candidates. The empty
         * rectangle covers a selection of neither kind.
         */
        public Rectangle getBounds() {
            if (isVisible()) {
                if (selected instanceof PathHandle) {
                    return toRectangle(pathGeometry(getPath()));
                }

                if (selected instanceof ShapeHandle) {
                    return toRectangle(shapeGeometry(getShape()));
                }

                return new Rectangle(0, 0, -1, -1);
            }

            return bounds;
        }

        private Rectangle toRectangle(Point2 shape) {
            Rect r = shape.getBounds();
            // The origin is floored and the size ceiled. Example: x 10.4 with width 5.2 gives x 10
            // and width 6, covering 10 to 16.
            return new Rectangle((int) Math.floor(r.getX()),
                    (int) Math.floor(r.getY()), (int) Math.ceil(r.getWidth()),
                    (int) Math.ceil(r.getHeight()));
        }

        public void paint(Graphics2D g) {
            if (isVisible()) {
                paintSelection(g);
            } else {
                paintCandidates(g);
            }
        }

        private void paintCandidates(Graphics2D g) {
            // The caller's stroke and color are saved and restored, so painting leaves the
            // graphics state unchanged.
            Stroke tmpStroke = g.getStroke();
            Color tmpColor = g.getColor();

            g.setColor(HANDLE_COLOR);
            if (candidates != null) {
                Cursor2 c = candidates.cursor();
                while (c.ok()) {
                    PlacementContext candidate = (PlacementContext) c.current();

                    // Candidates are first drawn thin, skipping the nearest one. The nearest is
                    // drawn thick last so it lies on top.
                    if (!candidate.equals(selectedCandidate)) {
                        drawCandidate(g, candidate, thinStroke);
                    }

                    c.next();
                }
            }

            if (selectedCandidate != null) {
                drawCandidate(g, selectedCandidate, thickStroke);
            }

            g.setStroke(tmpStroke);
            g.setColor(tmpColor);
        }

        private void drawCandidate(Graphics2D g, PlacementContext candidate, Stroke stroke) {
            // A null candidate draws nothing.
            if (candidate == null) {
                return;
            }

            g.setStroke(stroke);
            Point2D2[] points;
            // Reuses the line object from ThreadSessionCache.get() for every edge instead of
            // allocating one each time.
            Line2D.Double line = ThreadSessionCache.get().line;
            if (selected instanceof PathHandle && isPathMode()
                    || selected instanceof ShapeHandle && isShapeMode()) {

                points = Point2.getCorners(new Point2(candidate.getBounds()));
            } else {
                points = Point2.getCorners(candidate.getGeometry());
            }

            for (int i = 0; i < points.length; i++) {
                // Each corner is joined to the one before it, and corner 0 to the last, which
                // closes the outline.
                int j = i == 0 ? points.length - 1 : i - 1;

                line.setLine(points[i].getX(), points[i].getY(), points[j].getX(), points[j].getY());
                g.draw(line);
            }
        }

        private void paintSelection(Graphics2D g) {

            // The preview geometry is built from the stored preview value, so it reflects the last
            // drag step.
            if (selected instanceof ShapeHandle) {
                ShapeHandle shapeHandle = getShape();
                Point2 shape = shapeGeometry(shapeHandle);

                drawGeometry(g, shape);
                return;
            }

            if (selected instanceof PathHandle) {
                PathHandle pathHandle = getPath();
                Point2 shape = pathGeometry(pathHandle);

                drawGeometry(g, shape);
            }
        }

        private Point2 shapeGeometry(ShapeHandle shapeHandle) {
            EdgeComponent realizer = shapeHandle.getRealizer();
            // The outer shape model field is used here, not the handle parameter that shares its
            // name.
            return SelectionTool.this.shapeHandle.getLabelGeometry(shapeHandle.getGeometry().getSize(), realizer,
                    realizer.getSourceRealizer(), realizer.getTargetRealizer(), value);
        }

        private Point2 pathGeometry(PathHandle pathHandle) {
            return SelectionTool.this.pathHandle.getLabelGeometry(pathHandle.getGeometry().getSize(),
                    pathHandle.getRealizer(), value);
        }

        private void drawGeometry(Graphics2D g, Point2 p) {
            Color tmpColor = g.getColor();
            Stroke tmpStroke = g.getStroke();

            g.setColor(HANDLE_COLOR);
            // The preview uses the same 3-pixel width as the thick candidate stroke.
            g.setStroke(new BasicStroke(3f,2,0));

            Point2D2[] points;
            Line2D.Double line = ThreadSessionCache.get().line;
            if (selected instanceof PathHandle && isPathMode()
                    || selected instanceof ShapeHandle && isShapeMode()) {

                points = Point2.getCorners(new Point2(p.getBounds()));
            } else {
                points = Point2.getCorners(p);
            }

            for (int i = 0; i < points.length; i++) {
                int j = i == 0 ? points.length - 1 : i - 1;

                line.setLine(points[i].getX(), points[i].getY(), points[j].getX(), points[j].getY());
                g.draw(line);
            }

            g.setColor(tmpColor);
            g.setStroke(tmpStroke);
        }

        private void setValue(Object value) {
            this.value = value;
        }

        private void setSelected(PlacementContext context) {
            selectedCandidate = context;
        }

        private void updateBounds() {
            // With no candidates the bounds stay null. Otherwise they are the union of all
            // candidate bounds, padded by the thick stroke width. Example: candidates spanning x
            // 10 to 50 with width 3 give x 7 and width ceil(40 + 6) = 46.
            if (candidates == null || candidates.isEmpty()) {
                bounds = null;
                return;
            }

            double minX = Double.MAX_VALUE;
            double minY = Double.MAX_VALUE;
            double maxX = -Double.MAX_VALUE;
            double maxY = -Double.MAX_VALUE;
            Cursor2 c = candidates.cursor();
            while (c.ok()) {
                PlacementContext candidate = (PlacementContext) c.current();
                Rect r = candidate.getBounds();
                minX = Math.min(minX, r.getX());
                minY = Math.min(minY, r.getY());
                maxX = Math.max(maxX, r.getX() + r.getWidth());
                maxY = Math.max(maxY, r.getY() + r.getHeight());

                c.next();
            }

            double strokeSize = thickStroke.getLineWidth();
            bounds = new Rectangle((int) Math.floor(minX - strokeSize),
                    (int) Math.floor(minY - strokeSize),
                    (int) Math.ceil(maxX - minX + 2 * strokeSize),
                    (int) Math.ceil(maxY - minY + 2 * strokeSize));
        }

        public boolean isVisible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public boolean isPathMode() {
            return pathMode;
        }

        public void setPathMode(boolean pathMode) {
            this.pathMode = pathMode;
        }

        public boolean isShapeMode() {
            return shapeMode;
        }

        public void setShapeMode(boolean shapeMode) {
            this.shapeMode = shapeMode;
        }
    }

    /**
     * Event supporting the tool events
     */
    public static class ToolEvent extends EventObject {
        private final SelectionTool tool;
        private final Handle target;
        private final int modifiers;
        private final double x, y;
        private final boolean dragAllowed;

        /**
         * The tool serves as the event source and is also kept as a typed field. dragAllowed
         * records whether built-in snapping would apply to this mouse event.
         */
        public ToolEvent(SelectionTool tool, Handle target, int modifiers,
                         double x, double y, boolean dragAllowed) {
            super(tool);
            this.tool = tool;
            this.target = target;
            this.modifiers = modifiers;
            this.x = x;
            this.y = y;
            this.dragAllowed = dragAllowed;
        }

        public SelectionTool getTool() {
            return tool;
        }

        public Handle getTarget() {
            return target;
        }

        public int getModifiers() {
            return modifiers;
        }

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }

        public boolean isDragAllowed() {
            return dragAllowed;
        }
    }

    /**
     * Label models implement this to take over press, drag and release handling from the tool.
     */
    public static interface ListenerSource {
        ToolListener getListener();
    }

    /**
     * onPress is called when the selection is set up in beginDrag, onDrag on each hoverAt,
     * onRelease on a normal finish, and onCancel when the selection is replaced or refresh ends an
     * edit.
     */
    public static interface ToolListener {
        void onPress(ToolEvent event);

        void onDrag(ToolEvent event);

        void onRelease(ToolEvent event);

        void onCancel();
    }
}
