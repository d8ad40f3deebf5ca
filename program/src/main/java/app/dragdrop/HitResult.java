package app.dragdrop;

import app.base.Cursor2;

/** The labels at a point: the first node label and the first edge label found. */
public class HitResult {
    private PathHandle pathHandle;
    private ShapeHandle shapeHandle;

    public HitResult(GraphView graph, double x, double y) {
        // firstOnly is false so that both a node label and an edge label can be found; with true
        // only one label would come back.
        GraphElement hit = new GraphElement(graph, x, y, false, GraphElement.NODE_LABEL, GraphElement.EDGE_LABEL);
        for (Cursor2 c = hit.cursor(); c.ok(); c.next()) {
            Object o = c.current();
            // Only the first of each kind is kept; node labels are tested before edge labels.
            if (pathHandle == null && o instanceof PathHandle) pathHandle = (PathHandle) o;
            if (shapeHandle == null && o instanceof ShapeHandle) shapeHandle = (ShapeHandle) o;
        }
    }

    public PathHandle getPathHandle() { return pathHandle; }

    public ShapeHandle getShapeHandle() { return shapeHandle; }
}
