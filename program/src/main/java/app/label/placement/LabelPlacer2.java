/*
 * Moves node and edge labels away from overlaps by searching a grid of cells around each label's
 * current spot. placeLabels gathers nodes, edge segments and labels as candidates, scores each by
 * how many other candidates it clashes with, and then tries the chosen labels from highest score
 * to lowest. For each label, tryPlace turns the nearby obstacles and the label's own shape into
 * OccupancyGrid rasters and moves the label raster outward ring by ring until a free or
 * least-occupied shift is found. The shift is turned back into a position through the label's
 * model. graph, cands and conflictIndex are shared state set during placeLabels, and the instance
 * methods that read them depend on that call having begun.
 */
package app.label.placement;

import app.base.BendList;
import app.base.Cursor2;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.Provider;
import app.geom.Bounded;
import app.geometry.LineIntersector;
import app.geom.NodeLabelData;
import app.geom.PairSorter;
import app.geom.Path;
import app.geom.Point2;
import app.geom.Point2D2;
import app.geom.PointIterator;
import app.geom.Ray;
import app.geom.Rect;
import app.geom.Segment;
import app.geom.SegmentIterator;
import app.graph.EdgeLabel;
import app.graph.EdgeLabelModel;
import app.graph.LabelCandidate;
import app.graph.LabelGeometry;
import app.graph.LabelModel;
import app.graph.LabelPath;
import app.graph.LayoutGraph;
import app.graph.NodeBounds2;
import app.graph.OffsetLabelModel;
import app.graph.PolarLabelModel;
import app.layout.grouping.ConflictIndex;
import app.layout.grouping.LayoutKeys;
import app.graph2.GraphCopier;

import java.awt.geom.Rectangle2D;
import java.util.Comparator;

class LabelPlacer2 {
    /**
     * Set at the start of each placeLabels call and read by the instance helpers and by
     * Candidate.bounds; null until the first call.
     */
    private LayoutGraph graph;
    /**
     * Every candidate from the latest collectCandidates call; collectConflicts scans all of it for
     * each label tried, and selectCandidates hands it to PairSorter.sort.
     */
    private BendList cands;
    /**
     * Side of one grid cell in layout units; every raster in tryPlace is built at this resolution,
     * and it also pads candidateRadius.
     */
    private double gridSize = 15;
    /**
     * How far in layout units a label may move: it sizes the region in searchRegion and, divided
     * by gridSize and floored, bounds the ring levels (60 / 15 gives 4).
     */
    private double margin = 60;
    /**
     * Ring step: tryPlace uses ceil(spacing / gridSize) with a minimum of 1, so the default 5 with
     * grid 15 gives a step of one cell.
     */
    private double spacing = 5;
    /**
     * Passed to searchShifts as okToPlace: when true, a spot with overlaps may still be taken if
     * it has the fewest overlapping cells; when false only fully free spots count.
     */
    private boolean occupy = true;
    /**
     * When true, selectCandidates drops labels whose priority is still zero, that is, labels
     * ConflictVisitor counted in no clash, so they are never moved.
     */
    private boolean positiveOnly = true;
    /**
     * When true, searchRegion skips labels whose placement kind is 8 and shortens the region for
     * labels with placement kind 16 or 32 that sit within margin of their anchor.
     */
    private boolean avoidNodes = true;
    /**
     * Present only while placeLabels runs on a graph with LayoutKeys.GROUP data; nodes it reports
     * as conflicting are left out of the candidates together with their labels.
     */
    private ConflictIndex conflictIndex;

    public boolean getAvoidNodes() {
        return avoidNodes;
    }

    public void setAvoidNodes(boolean avoidNodes) {
        this.avoidNodes = avoidNodes;
    }

    public double getSpacing() {
        return spacing;
    }

    public void setSpacing(double gridDistance) {
        this.spacing = gridDistance;
    }

    public boolean getPositiveOnly() {
        return positiveOnly;
    }

    public void setPositiveOnly(boolean positiveOnly) {
        this.positiveOnly = positiveOnly;
    }

    public boolean getOccupyCells() {
        return occupy;
    }

    public void setOccupyCells(boolean occupyCells) {
        this.occupy = occupyCells;
    }

    public double getMargin() {
        return margin;
    }

    public void setMargin(double margin) {
        this.margin = margin;
    }

    public double getGridSize() {
        return gridSize;
    }

    public void setGridSize(double gridSize) {
        this.gridSize = gridSize;
    }

    public void placeLabels(LayoutGraph g) {
        placeLabels(g, null);
    }

    /**
     * Runs in order: collect candidates, score and filter them, sort by priority, then try each
     * label once. A null fixFilter lets every label of a supported model be moved; otherwise only
     * labels the filter accepts.
     */
    public void placeLabels(LayoutGraph g, Provider fixFilter) {
        this.graph = g;
        if ( graph.getData( LayoutKeys.GROUP ) != null ) {
            conflictIndex = new ConflictIndex(graph);
        }
        collectCandidates(fixFilter);
        BendList cn = selectCandidates(positiveOnly);
        // Orders by priority from high to low, so labels in the most clashes are placed first and
        // get the most free room.
        Comparator byPriority = new Comparator() {
            public int compare(Object o1, Object o2) {

                final LabelPlacer2.Candidate lhs = (LabelPlacer2.Candidate) o1;
                final LabelPlacer2.Candidate rhs = (LabelPlacer2.Candidate) o2;

                if (lhs.priority > rhs.priority)
                    return -1;
                if (lhs.priority < rhs.priority)
                    return 1;
                return 0;
            }
        };
        cn.sort(byPriority);
        // The loop stops before the next label once session.tick() returns true, so a run can end
        // with only the front of the sorted list tried; labels already moved keep their new
        // positions.
        GraphCopier session = GraphCopier.of( g );
        for (Cursor2 it = cn.cursor(); it.hasNext() && ! session.tick(); it.advance())
            tryPlace((LabelPlacer2.Candidate) it.current());
        // Released and cleared so the next call does not reuse an index built for an earlier
        // graph.
        if ( conflictIndex != null ) {
            conflictIndex.dispose();
            conflictIndex = null;
        }
    }
    /**
     * A node label counts as movable only when its model is an OffsetLabelModel; labels with other
     * models stay in the candidates as obstacles.
     */
    private boolean isNodeLabel(EdgeLabel label) {
        return label.getModel() instanceof OffsetLabelModel;
    }

    /**
     * Edge labels qualify for moving only with a PolarLabelModel.
     */
    private boolean isEdgeLabel(LabelCandidate cand) {
        return cand.getModel() instanceof PolarLabelModel;
    }

    /**
     * Uses the box the label's model yields for its current parameter, compared with the owner's
     * box from graph.getNodeBox; the second test is an instanceof check on the label object
     * itself.
     */
    private boolean collidesWithOwnNode(Node2 owner, EdgeLabel label) {
        Rect b = itemBounds( label, owner );
        return graph.getNodeBox(owner).intersects(b)
                && ! ( label instanceof OffsetLabelModel );
    }

    /**
     * Builds one candidate per node, per node label with a non-empty box, per straight piece of
     * each edge path and per edge label; node and segment candidates are never placeable and serve
     * only as obstacles and as partners in conflict scoring.
     */
    private void collectCandidates(Provider fixFilter) {
        cands = new BendList();
        for (NodeCursor it = graph.nodes(); it.hasNext(); it.advance()) {
            Node2 node = it.node();
            // Skipping here also drops the node's labels, since they are gathered inside this
            // iteration; edges are still gathered below.
            if (conflictIndex != null && conflictIndex.isConflicting(node))
                continue;
            cands.add(new LabelPlacer2.Candidate(node, node, LabelPlacer2.Candidate.KIND_NODE, false));
            EdgeLabel[] labels = graph.getNodeLabels((Object) node);
            for (int i = 0; i < labels.length; i++) {
                Point2 b = labels[i].getBounds();
                // Labels with zero, negative or NaN width or height are left out entirely, not
                // even kept as obstacles.
                if (!(b.getWidth() > 0 && b.getHeight() > 0))
                    continue;
                // placeable needs all three: accepted by the filter (or no filter), an
                // OffsetLabelModel, and no overlap with its own node.
                boolean fixed = (fixFilter == null || fixFilter.accepts(labels[i]))
                                && isNodeLabel( labels[i] )
                                && ! collidesWithOwnNode( node, labels[i] );
                cands.add(new LabelPlacer2.Candidate(
                    labels[i], node, LabelPlacer2.Candidate.KIND_NODE_LABEL, fixed));
            }
        }
        for (EdgeCursor it = graph.edges(); it.hasNext(); it.advance()) {
            Edge edge = it.edge();
            // Each pair of consecutive path points becomes one segment candidate, so a path with
            // points p0 to p3 yields three segments.
            PointIterator it1 = graph.getPath(edge).points();
            Point2D2 prev = it1.point();
            it1.advance();
            for (; it1.hasNext(); it1.advance()) {
                Point2D2 bp = it1.point();
                Segment segment = new Segment(prev, bp);
                cands.add(new LabelPlacer2.Candidate(segment, edge, LabelPlacer2.Candidate.KIND_EDGE, false));
                prev = bp;
            }
            LabelCandidate[] labels = graph.getEdgeLabels((Object) edge);
            for (int i = 0; i < labels.length; i++) {
                // Edge labels are kept whatever their box size, unlike node labels.
                boolean fixed = (fixFilter == null || fixFilter.accepts(labels[i])) && isEdgeLabel(labels[i]);
                cands.add(new LabelPlacer2.Candidate(
                    labels[i], edge, LabelPlacer2.Candidate.KIND_EDGE_LABEL, fixed));
            }
        }

    }

    /**
     * Returns gridSize plus half the diagonal of the candidate's box; with the default gridSize 15
     * a 30 by 40 box gives 15 + 25 = 40.
     */
    private double candidateRadius(LabelPlacer2.Candidate cand) {
        NodeLabelData r = cand.bounds();
        double size = Math.sqrt(r.getWidth() * r.getWidth() + (r.getHeight() * r.getHeight()));
        double spotDistance = gridSize + (size * 0.5);
        return spotDistance;
    }

    /**
     * Linear scan of every candidate: segments are tested directly and all others by their box,
     * each against the region widened by parent's radius. parent itself is skipped so a label
     * never blocks its own move; its own node or edge and all other labels are included.
     */
    private BendList collectConflicts(Point2 area, LabelPlacer2.Candidate parent) {
        BendList conflicts = new BendList();
        double spotDistance = candidateRadius( parent );
        for (Cursor2 it = cands.cursor(); it.hasNext(); it.advance()) {
            LabelPlacer2.Candidate cand = (LabelPlacer2.Candidate) it.current();
            if (cand != parent) {
                if (cand.kind == LabelPlacer2.Candidate.KIND_EDGE) {
                    if (Point2.intersects(area, (Segment) cand.item, spotDistance))
                        conflicts.add(cand);
                }
                else if (Point2.intersects(area, cand.bounds(), spotDistance))
                    conflicts.add(cand);
            }
        }

        return conflicts;
    }

    /**
     * Runs ConflictVisitor over the pairs PairSorter reports, which raises priority on clashing
     * candidates, then keeps only labels.
     */
    private BendList selectCandidates(boolean positiveOnly) {
        PairSorter.sort(cands, new LabelPlacer2.ConflictVisitor());
        BendList result = new BendList();
        for (Cursor2 it = cands.cursor(); it.hasNext(); it.advance()) {
            LabelPlacer2.Candidate cand = (LabelPlacer2.Candidate) it.current();
            // A label passes if it was marked placeable and, under positiveOnly, has at least one
            // counted clash.
            if (cand.isLabel() && cand.placeable && ! ( positiveOnly && cand.priority <= 0))
                result.add(cand);
        }

        return result;
    }

    /**
     * The anchor is what the label belongs to: the nearest point on the edge path for edge labels,
     * the node center for node labels, and the box center otherwise.
     */
    private Point2D2 candidateAnchor(LabelPlacer2.Candidate cand) {
        Rect r = cand.bounds();
        Point2D2 start = new Point2D2(r.getX() + (r.getWidth() * 0.5), r.getY()
            + (r.getHeight() * 0.5));
        if (cand.kind == LabelPlacer2.Candidate.KIND_EDGE_LABEL) {
            Edge edge = (Edge) cand.anchor;
            // Only the nearest point, entries 0 and 1 of the result, is used.
            double[] data = LabelPlacer2.PathProjector.nearestPoint( graph.getPath( edge ), start );
            return new Point2D2(data[0], data[1]);
        }
        else if (cand.kind == LabelPlacer2.Candidate.KIND_NODE_LABEL) {
            Node2 node = (Node2) cand.anchor;
            return graph.centerOf( node );
        }
        else
            return start;
    }

    /**
     * Returns null to mean the label is not moved. Otherwise the region is a box around the
     * label's center: a square of side 2 * margin when the center lies on the anchor, and a box
     * oriented along the anchor direction when not.
     */
    private Point2 searchRegion(Point2D2 candidateCenter, Point2D2 anchor,
        LabelGeometry label) {
        if (avoidNodes && isFixed(label))
            return null;
        Point2 area;
        // Exact equality of the two points; a node label whose box center is exactly the node
        // center takes this branch.
        if (candidateCenter.equals( anchor )) {
            area = new Point2(candidateCenter.getX() - margin, candidateCenter.getY() + margin,
                2 * margin, 2 * margin);
        }
        else {
            // The line joining anchor and label center orients the region; its length is the
            // label's current distance from the anchor.
            Ray direction = new Ray(anchor, candidateCenter);
            double distance = direction.length();
            // Extra reach used when the label is nearer than margin: with margin 60 and distance
            // 20 it is 40, and it is 0 from distance 60 on.
            double startOffset = Math.max(margin - distance, 0);
            direction.normalize();
            Ray axis = Ray.perpendicular(direction);
            // start sits margin to one side of the center across the direction, and moves further
            // by startOffset along the direction when that is positive.
            Point2D2 start = Ray.add(candidateCenter, new Ray(-axis.getX() * margin,
                -axis.getY() * margin));
            if (startOffset > 0)
                start = Ray.add(start, new Ray(-direction.getX() * startOffset, -direction
                    .getY()
                    * startOffset));

            // Size is margin + startOffset by 2 * margin, so with margin 60 and distance 20 it is
            // 100 by 120.
            area = new Point2(start, new NodeLabelData(margin + startOffset, 2 * margin),
                direction);
            // For center-aligned labels near their anchor the first dimension becomes distance +
            // startOffset, which equals margin whenever margin > distance: in the example 100
            // shrinks to 60.
            if ( avoidNodes && margin > distance
                                            && isCenterAligned( label ) )
                area = new Point2(start, new NodeLabelData(distance + startOffset, 2 * margin),
                    direction);
        }
        return area;
    }

    /**
     * True only for LabelCandidate instances whose placement kind is 16 or 32; every other label,
     * node labels included, gives false.
     */
    private boolean isCenterAligned(final LabelGeometry label) {
        if (label instanceof LabelCandidate) {
            final byte kind = ((LabelCandidate) label).getPlacement().getKind();
            return kind == 16 || kind == 32;
        }
        return false;
    }
    /**
     * True only for LabelCandidate instances with placement kind 8; searchRegion then returns null
     * under avoidNodes.
     */
    private boolean isFixed(final LabelGeometry label) {
        if (label instanceof LabelCandidate) {
            return ((LabelCandidate) label).getPlacement().getKind() == 8;
        }
        return false;
    }

    /**
     * Returns true when the label was moved. Obstacles come from the candidates near the search
     * region and the label raster from its model shape, both in gridSize cells; the shift found is
     * in cells and is scaled back by gridSize.
     */
    private boolean tryPlace(LabelPlacer2.Candidate label) {
        LabelGeometry labelItem = (LabelGeometry) label.item;
        Rect r = label.bounds();
        Point2D2 candidateCenter = new Point2D2(r.getX() + (r.getWidth() * 0.5), r.getY()
            + (r.getHeight() * 0.5));
        Point2 area = searchRegion(candidateCenter, candidateAnchor(label), labelItem);
        if (area == null)
            return false;
        // Obstacle raster built only from the candidates near the region, not from the whole
        // graph.
        LabelPlacer2.OccupancyGrid obstacleGrid = buildOccupancy(collectConflicts(area, label));
        // Label raster at the label's current place, later moved by searchShifts.
        LabelPlacer2.OccupancyGrid labelGrid = shapeCells(candidateShape(label), gridSize);
        // the search area expressed in grid units
        Point2 gridArea = new Point2(area.getAnchorX() / gridSize, area.getAnchorY() / gridSize,
            area.getWidth() / gridSize, area.getHeight() / gridSize, area.getUpX(), area.getUpY());
        // Ring step in cells, at least 1, so the level loop in searchShifts always advances.
        double gridDistance = Math.max(1, Math.ceil(spacing / gridSize));
        // Cell holding the label center; searchShifts centers the label raster on this cell before
        // searching.
        int candidateX = (int) Math.floor(candidateCenter.x / gridSize);
        int candidateY = (int) Math.floor(candidateCenter.y / gridSize);
        // Bound on ring levels: radii 0, step, 2 * step and so on below floor(margin / gridSize)
        // are tried, 0 to 3 with the defaults.
        int gridRadius = (int) Math.floor(margin / gridSize);
        boolean ok = labelGrid.searchShifts(obstacleGrid, candidateX, candidateY, (int) gridDistance, gridRadius,
            gridArea, occupy);
        // The offset is the raster's total shift in cells times gridSize, added to the old center;
        // moveItem may still snap the result to a position the model allows.
        if (ok)
            moveItem( labelItem,
                candidateCenter.getX() + (labelGrid.getShiftX() * gridSize),
                candidateCenter.getY() + (labelGrid.getShiftY() * gridSize),
                label.anchor );
        return ok;
    }

    /**
     * Builds a box of the label's current size centered on (x, y), asks the label's model for the
     * parameter matching that box, then builds the box for that parameter and stores both. owner
     * must be an Edge for a LabelCandidate and a Node2 for an EdgeLabel.
     */
    private void moveItem(LabelGeometry label, double x, double y, Object owner) {
        if (label instanceof LabelCandidate) {
            LabelCandidate edgeLabel = (LabelCandidate) label;
            LabelModel model = edgeLabel.getModel();
            Edge edge = (Edge) owner;
            LabelPath path = graph.labelPathOf( edge );
            NodeBounds2 sb = graph.nodeBoundsOf(edge.getSource());
            NodeBounds2 tb = graph.nodeBoundsOf(edge.getTarget());
            Point2 origBox = new Point2( label.getBounds() );
            origBox.setCenter( x, y );
            Object p = model.computeParameter(origBox, path, sb, tb);
            Point2 newBox = model.createLabelLayout(
                origBox.getSize(), path, sb, tb, p );
            // The parameter is kept as user data, which itemBounds and candidateShape read back
            // later, so the stored box and parameter stay in step.
            edgeLabel.setUserData( p );
            edgeLabel.getBounds().set( newBox );
            return;
        }
        // Reached only for labels that are not LabelCandidate instances, because that branch
        // returns.
        if (label instanceof EdgeLabel) {
            EdgeLabel nodeLabel = (EdgeLabel) label;
            Point2 origBox = new Point2( label.getBounds() );
            origBox.setCenter( x, y );
            EdgeLabelModel model = nodeLabel.getModel();
            NodeBounds2 nb = graph.nodeBoundsOf( (Node2) owner );
            Object p = model.computeParameter(origBox, nb);
            Point2 newBox = model.createLabelLayout(
                origBox.getSize(), nb, p );
            nodeLabel.setUserData( p );
            nodeLabel.getBounds().set( newBox );
        }
    }

    /**
     * Rebuilds the label's box from its model and stored parameter rather than reading its bounds;
     * returns null for labels of neither type.
     */
    private Rect itemBounds(LabelGeometry label, Object owner) {
        Rect labelBox = null;
        if (label instanceof LabelCandidate) {
            LabelCandidate edgeLabel = (LabelCandidate) label;
            Edge edge = (Edge) owner;
            LabelPath path = graph.labelPathOf( edge );
            NodeBounds2 sb = graph.nodeBoundsOf(edge.getSource());
            NodeBounds2 tb = graph.nodeBoundsOf(edge.getTarget());
            labelBox = edgeLabel.getModel()
                .createLabelLayout(edgeLabel.getBounds().getSize(), path, sb, tb,
                    edgeLabel.getUserData()).getRect();
        }
        if (label instanceof EdgeLabel) {
            EdgeLabel nodeLabel = (EdgeLabel) label;
            Node2 node = (Node2) owner;
            NodeBounds2 nb = graph.nodeBoundsOf( node );
            labelBox = nodeLabel.getModel()
                .createLabelLayout(
                    nodeLabel.getBounds().getSize(), nb, nodeLabel.getUserData() )
                .getRect();
        }
        return labelBox;
    }

    /**
     * Same model calls as itemBounds but keeps the full Point2 result, which shapeCells rasterises
     * by its four corners; null for nodes and segments.
     */
    private Point2 candidateShape(LabelPlacer2.Candidate cand) {
        if (! cand.isLabel())
            return null;
        if (cand.item instanceof LabelCandidate) {
            LabelCandidate lc = (LabelCandidate) cand.item;
            Edge edge = (Edge) cand.anchor;
            NodeLabelData size = lc.getBounds().getSize();
            LabelPath path = graph.labelPathOf( edge );
            NodeBounds2 sb = graph.nodeBoundsOf(edge.getSource());
            NodeBounds2 tb = graph.nodeBoundsOf(edge.getTarget());
            return lc.getModel().createLabelLayout(size, path, sb, tb, lc.getUserData());
        }
        if (cand.item instanceof EdgeLabel) {
            EdgeLabel nl = (EdgeLabel) cand.item;
            Node2 node = (Node2) cand.anchor;
            NodeLabelData size = nl.getBounds().getSize();
            NodeBounds2 nb = graph.nodeBoundsOf( node );
            return nl.getModel().createLabelLayout(size, nb, nl.getUserData());
        }
        return null;
    }

    /**
     * Sizes one grid to hold every obstacle's cell range plus two cells of padding on each side,
     * then marks segments as lines, nodes as filled rectangles and labels as filled shapes. With
     * an empty list no cell is marked and the extents start from the Integer limits.
     */
    private LabelPlacer2.OccupancyGrid buildOccupancy(BendList cands) {
        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        Rectangle2D.Double rect = new Rectangle2D.Double();
        for (Cursor2 it = cands.cursor(); it.hasNext(); it.advance()) {
            LabelPlacer2.Candidate cand = (LabelPlacer2.Candidate) it.current();
            Rect b = cand.bounds();
            rect.setFrame( b.getX(), b.getY(), b.getWidth(), b.getHeight() );
            minX = Math.min( (int) Math.floor(rect.x / gridSize), minX );
            minY = Math.min( (int) Math.floor(rect.y / gridSize), minY );
            maxX = Math.max( (int) Math.floor( (rect.x + rect.width) / gridSize ), maxX );
            maxY = Math.max( (int) Math.floor( (rect.y + rect.height) / gridSize), maxY );
        }

        // Padding keeps every line end and box edge inside the grid, since setCell throws for
        // cells outside it.
        minX -= 2;
        minY -= 2;
        maxX += 2;
        maxY += 2;
        LabelPlacer2.OccupancyGrid grid = new LabelPlacer2.OccupancyGrid(minX, minY, maxX - minX,
            maxY - minY);
        // Label shapes go through markShape, which may grow the grid through unionWith if a
        // shape's padded raster reaches past it.
        for (Cursor2 it = cands.cursor(); it.hasNext(); it.advance()) {
            LabelPlacer2.Candidate cand = (LabelPlacer2.Candidate) it.current();
            if (cand.kind == LabelPlacer2.Candidate.KIND_EDGE)
                markSegment( grid, (Segment) cand.item, gridSize );
            else if (cand.kind == LabelPlacer2.Candidate.KIND_NODE)
                markRect( grid, cand.bounds(), gridSize );
            else
                markShape( grid, candidateShape( cand ), gridSize );
        }

        return grid;
    }
    /**
     * Rasterises the shape into its own grid first, then merges that into grid.
     */
    static void markShape(LabelPlacer2.OccupancyGrid grid, Point2 area, double spotDistance) {
        LabelPlacer2.OccupancyGrid filteredCells = shapeCells( area, spotDistance );
        grid.unionWith( filteredCells );
    }
    /**
     * The grid spans the shape's bounding rectangle in cells with two cells of padding, gets the
     * outline from the four corners and is then filled. The padding keeps the rightmost columns
     * empty, which fillSpans needs to stop its scan.
     */
    static LabelPlacer2.OccupancyGrid shapeCells(Point2 area, double spotDistance) {
        Rect r = area.getRect();
        int x = (int) (Math.floor(r.x / spotDistance) - 2);
        int y = (int) (Math.floor(r.y / spotDistance) - 2);
        int maxX = (int) (Math.floor( (r.x + r.width) / spotDistance) + 2);
        int maxY = (int) (Math.floor( (r.y + r.height) / spotDistance) + 2);
        LabelPlacer2.OccupancyGrid grid = new LabelPlacer2.OccupancyGrid(x, y, maxX - x, maxY - y);
        // The outline is drawn corner to corner in the order corners returns them, closing back to
        // the first.
        Point2D2[] points = Point2.corners( area );
        markLine( grid, points[0], points[1], spotDistance );
        markLine( grid, points[1], points[2], spotDistance );
        markLine( grid, points[2], points[3], spotDistance );
        markLine( grid, points[3], points[0], spotDistance );
        grid.fillSpans();
        return grid;
    }
    static void markSegment(LabelPlacer2.OccupancyGrid grid, Segment segment,
        double spotDistance) {
        markLine( grid, segment.getStart(), segment.getEnd(), spotDistance );
    }
    /**
     * Marks every cell the box touches: the end index is the floor of the far edge plus one, so
     * with gridSize 15 a box from x 10 to 40 covers columns 0 to 2.
     */
    static void markRect(LabelPlacer2.OccupancyGrid grid, Rect b, double spotDistance) {
        Rectangle2D.Double rect = new Rectangle2D.Double();
        rect.setFrame( b.getX(), b.getY(), b.getWidth(), b.getHeight() );
        grid.markRowRange( (int) Math.floor(rect.x / spotDistance), (int) Math.floor(rect.y
            / spotDistance), 1 + (int) Math.floor( (rect.x + rect.width) / spotDistance),
            1 + (int) Math.floor( (rect.y + rect.height) / spotDistance));
    }
    // Marks the grid cells crossed by the line from pt1 to pt2.
    static void markLine(final LabelPlacer2.OccupancyGrid grid, final Point2D2 pt1, final Point2D2 pt2, final double gridSize) {
        double x1 = pt1.x;
        double y1 = pt1.y;
        double x2 = pt2.x;
        double y2 = pt2.y;

        double deltaX = x2 - x1;
        double deltaY = y2 - y1;
        // Tolerance for treating a line as axis-parallel: 0.1 is divided by 10 once per digit of 1
        // + round(gridSize), then capped at 1e-5; for gridSize 15 the loop gives 0.001 and the cap
        // makes it 1e-5.
        double epsilon = 0.1;
        if (gridSize > 1)
            for (int i = 1 + (int) Math.rint( gridSize ); i > 0; i /= 10)
                epsilon /= 10;
        epsilon = Math.min( epsilon, 1e-5 );

        int gridX1 = (int) Math.floor( x1 / gridSize );
        int gridY1 = (int) Math.floor( y1 / gridSize );
        int gridX2 = (int) Math.floor( x2 / gridSize );
        int gridY2 = (int) Math.floor( y2 / gridSize );

        int dx = gridX2 - gridX1;
        int dy = gridY2 - gridY1;

        // Vertical case: same column, or almost no change in x, marks one column from the smaller
        // to the larger row, inclusive.
        if (dx == 0 || Math.abs(deltaX) < epsilon ) {
            grid.markRowRange( gridX1, Math.min( gridY1, gridY2 ), gridX1 + 1,
                Math.max( gridY1, gridY2 ) + 1 );
        }

        else if (dy == 0 || Math.abs(deltaY) < epsilon ) {
            // Horizontal case: one row from the smaller to the larger column, inclusive.
            grid.markRowRange( Math.min( gridX1, gridX2 ), gridY1, Math
                .max( gridX1, gridX2 ) + 1, gridY1 + 1 );
        }
        else if (Math.abs( deltaX ) > Math.abs( deltaY )) {
            // Mostly horizontal: the walk always goes left to right from whichever end has the
            // smaller column; this branch starts from pt2 and mirrors the one below.
            if (gridX1 > gridX2) {
                double slope = (deltaY / deltaX);
                double m = y2;
                double m2 = ((gridX2 + 1) * gridSize - x2) * slope + y2;
                double dm = (gridSize * slope);

                for (int r = gridX2; r < gridX1; r++, m = m2, m2 += dm) {
                    int gridYM = (int) Math.floor( m / gridSize );
                    int gridYM2 = (int) Math.floor( m2 / gridSize );
                    grid.setCell( r, gridYM, true );
                    if (gridYM != gridYM2 && r < gridX1)
                        grid.setCell( r, gridYM2, true );
                }
                // Last column: the row where the line enters it, plus the end point's own row if
                // that differs.
                int gridY = (int) Math.floor( m / gridSize );
                grid.setCell( gridX1, gridY, true );
                if (gridY != gridY1)
                    grid.setCell( gridX1, gridY1, true );
            }
            else {
                double slope = (deltaY / deltaX);
                double m = y1;
                double m2 = ((gridX1 + 1) * gridSize - x1) * slope + y1;
                double dm = (gridSize * slope);

                // m is the line's y where it enters column r and m2 where it leaves; both rows are
                // marked when they differ. With gridSize 15 from (0, 0) to (45, 15) the slope is
                // 1/3, columns 0 and 1 get row 0, column 2 gets rows 0 and 1, and the final step
                // marks (3, 1).
                for (int r = gridX1; r < gridX2; r++, m = m2, m2 += dm) {
                    int gridYM = (int) Math.floor( m / gridSize );
                    int gridYM2 = (int) Math.floor( m2 / gridSize );
                    grid.setCell( r, gridYM, true );
                    if (gridYM != gridYM2)
                        grid.setCell( r, gridYM2, true );
                }
                int gridY = (int) Math.floor( m / gridSize );
                grid.setCell( gridX2, gridY, true );
                if (gridY != gridY2)
                    grid.setCell( gridX2, gridY2, true );
            }

        }
        else {
            // Mostly vertical: the same walk with x and y swapped, stepping rows from the end with
            // the smaller row and marking one or two columns per row.
            if (gridY1 > gridY2) {
                double slope = (deltaX / deltaY);
                double m = x2;
                double m2 = ((gridY2 + 1) * gridSize - y2) * slope + x2;
                double dm = (gridSize * slope);

                for (int r = gridY2; r < gridY1; r++, m = m2, m2 += dm) {
                    int gridXM = (int) Math.floor( m / gridSize );
                    int gridXM2 = (int) Math.floor( m2 / gridSize );
                    grid.setCell( gridXM, r, true );
                    if (gridXM != gridXM2)
                        grid.setCell( gridXM2, r, true );
                }
                int gridX = (int) Math.floor( m / gridSize );
                grid.setCell( gridX, gridY1, true );
                if (gridX != gridX1)
                    grid.setCell( gridX1, gridY1, true );
            }
            else {
                double slope = (deltaX / deltaY);
                double m = x1;
                double m2 = ((gridY1 + 1) * gridSize - y1) * slope + x1;
                double dm = (gridSize * slope);

            for (int r = gridY1; r < gridY2; r++, m = m2, m2 += dm) {
                int gridXM = (int) Math.floor( m / gridSize );
                int gridXM2 = (int) Math.floor( m2 / gridSize );
                grid.setCell( gridXM, r, true );
                if (gridXM != gridXM2)
                    grid.setCell( gridXM2, r, true );
            }
            int gridX = (int) Math.floor( m / gridSize );
            grid.setCell( gridX, gridY2, true );
            if (gridX != gridX2)
                grid.setCell( gridX2, gridY2, true );
        }
    }

}
    /**
     * Bit raster of cells in row-major order, width by height, placed in grid coordinates by
     * originX and originY. Moving it changes only the origin, never the bits, so a label raster
     * can be slid over an obstacle raster and compared cell by cell.
     */
    final static class OccupancyGrid {
        int width;
        int height;
        int originX;
        int originY;
        /**
         * Total displacement in cells from shiftBy and accepted search moves; resizeTo changes the
         * origin without touching it.
         */
        int shiftX;
        int shiftY;
        /**
         * Bit i stands for column i % width and row i / width, counted from the origin.
         */
        private RangeBitSet cells;
        /**
         * Lowest overlap count seen in the current searchShifts call and the shift that produced
         * it; reset at the start of each call, so they mean something only within one.
         */
        private int bestCost;
        private int bestDx;
        private int bestDy;

        OccupancyGrid(int startX, int startY, int w, int h) {
            this.width = w;
            this.height = h;
            this.originX = startX;
            this.shiftX = 0;
            this.originY = startY;
            this.shiftY = 0;
            cells = new RangeBitSet( w*h );
        }

        int getShiftX() {
            return shiftX;
        }

        int getShiftY() {
            return shiftY;
        }

        /**
         * Columns u1 to u2 and rows v1 to v2, both ends exclusive.
         */
        void markRowRange(int u1, int v1, int u2, int v2) {
            for (int v = v1; v < v2; v++)
                setCells( u1, u2, v, true );
        }
        // Fills the cells enclosed by the outline marked so far, row by row.
        void fillSpans() {
            // Per row the leftmost and rightmost set column, per column the top and bottom set
            // row; empty rows and columns keep min above max, so no span is found in them.
            int[] spansYMin = new int[height];
            int[] spansYMax = new int[height];
            int[] spansXMin = new int[width];
            int[] spansXMax = new int[width];
            int x;
            int y;
            for (int i = 0; i < spansYMin.length; i++) {
                spansYMin[i] = width;
                spansYMax[i] = -1;
            }
            for (int i = 0; i < spansXMin.length; i++) {
                spansXMin[i] = height;
                spansXMax[i] = -1;
            }
            for (int i = cells.nextSetBit( 0 ); i >= 0; i = cells.nextSetBit( i + 1 )) {
                x = i % width;
                y = i / width;
                spansYMin[ y ] = Math.min( spansYMin[ y ], x );
                spansXMin[ x ] = Math.min( spansXMin[ x ], y );
                spansYMax[ y ] = Math.max( spansYMax[ y ], x );
                spansXMax[ x ] = Math.max( spansXMax[ x ], y );
            }
            int rowStart = 0;
            for (y = 0; y < height; y++) {
                // A cell is filled when it lies within both its row's span and its column's span,
                // which fills the area between the sides of the outlines shapeCells draws.
                inner: for (x = spansYMin[y]; x < spansYMax[y]; x++) {
                    if (spansXMin[ x ] > y || spansXMax[x] < y)
                        continue inner;
                    int xx = x+1;
                    // Extends the run rightward while the next column's vertical span still covers
                    // this row; it stops at the first column that does not, and the empty padding
                    // columns make sure that happens before the array ends.
                    while (spansXMin[xx] <= y) {
                        if (spansXMax[xx] < y )
                            break;
                        xx++;
                    }
                    // Sets columns x to xx - 1 of this row; later x values redo parts of the same
                    // run.
                    cells.set( rowStart+x, rowStart+xx );
                }
                rowStart += width;
            }
        }
        // Moves this grid around (cenX, cenY) in growing rings until it fits against the fixed grid.
        boolean searchShifts(OccupancyGrid fixed, int cenX, int cenY,
                int stepRadius, int itCount, Point2 area, boolean okToPlace) {
            // Best-cost state is reset here so a previous label's search does not carry over.
            bestCost = Integer.MAX_VALUE;
            bestDx = 0;
            bestDy = 0;
            // Aligns the raster's middle cell with (cenX, cenY); searches after this are relative,
            // which is why spiralSearchShaped is called with center 0, 0.
            shiftBy( cenX - ( originX + width / 2 ),
                    cenY - ( originY + height / 2 ) );
            // A fit at radius 0 returns false, so a label that already fits stays where it is. An
            // itCount of 0 skips the loop and leaves only the fallback, which then has no best
            // shift.
            for (int level = 0; level < itCount; level += stepRadius)
                if (spiralSearchShaped( fixed, 0, 0, level, area, okToPlace))
                    return level != 0;
            // Fallback when no free spot exists: with okToPlace the least-overlapping nonzero
            // shift is applied, ties going to the first one met. Each try undid its shift, so the
            // best one is applied again here.
            if ( okToPlace && ( bestDx != 0 || bestDy != 0 ) ) {
                originX += bestDx;
                originY += bestDy;
                this.shiftX += bestDx;
                this.shiftY += bestDy;
                return true;
            }
            return false;
        }
        /**
         * Tests only the ring at radius itCount around the given cell, accepting only free spots
         * and ignoring any region.
         */
        boolean tryPlaceAt(OccupancyGrid fixed, int centerX, int centerY, int itCount) {
            return spiralSearch( fixed, centerX, centerY, itCount, false );
        }

        boolean spiralSearch(OccupancyGrid fixed, int cenX, int cenY, int itCount, boolean okToPlace) {
            return spiralSearchShaped( fixed, cenX, cenY, itCount, null, okToPlace );
        }

        // Tries the cells on the circle of radius itCount around (cenX, cenY).
        boolean spiralSearchShaped(OccupancyGrid fixed, int cenX, int cenY, int itCount, Point2 area, boolean okToPlace) {
            // Radius 0 tests the center alone.
            if (itCount == 0)
                return tryCellShaped( fixed, cenX, cenY, area, okToPlace);
            else {
                int x = itCount;
                int y = 0;
                // rd holds x*x + y*y for the current point; the walk raises y alone while inside
                // the circle and otherwise steps x down and y up, so points follow radius itCount
                // over one octant and the eight mirrored calls cover the rest. For itCount 2 it
                // visits (2, 0) and (1, 1) before y passes x.
                int r2 = itCount*itCount;
                int rd = r2;
                for (;x>=y;) {
                    if ( tryCellShaped( fixed, cenX+x, cenY+y, area, okToPlace ) )
                        return true;
                    if ( tryCellShaped( fixed, cenX+x, cenY-y, area, okToPlace ) )
                        return true;
                    if ( tryCellShaped( fixed, cenX-x, cenY+y, area, okToPlace ) )
                        return true;
                    if ( tryCellShaped( fixed, cenX-x, cenY-y, area, okToPlace ) )
                        return true;
                    if ( tryCellShaped( fixed, cenX+y, cenY+x, area, okToPlace ) )
                        return true;
                    if ( tryCellShaped( fixed, cenX+y, cenY-x, area, okToPlace ) )
                        return true;
                    if ( tryCellShaped( fixed, cenX-y, cenY+x, area, okToPlace ) )
                        return true;
                    if ( tryCellShaped( fixed, cenX-y, cenY-x, area, okToPlace ) )
                        return true;
                    if (rd < r2) {
                        rd += 1 + 2*y;
                        y++ ;
                    }
                    else {
                        rd += 2 - 2*x + 2*y;
                        x--;
                        y++;
                    }
                }
            }
            return false;
        }

        private final boolean tryCellAt(OccupancyGrid fixed, int gridX, int gridY,
                boolean okToPlace) {
            return tryCellShaped( fixed, gridX, gridY, null, okToPlace );
        }
        /**
         * Tries moving the raster by (gridX, gridY) cells from its current origin. When area is
         * given, the raster's center in cell units must lie in it, as judged by Point2.contains
         * with 1 as its last argument.
         */
        private final boolean tryCellShaped(OccupancyGrid fixed, int gridX, int gridY,
                Point2 area, boolean okToPlace) {
            // Center of the moved raster in cell units, matching the cell-unit gridArea that
            // tryPlace passes.
            Point2D2 center = new Point2D2( gridX + originX
                            + width*0.5,
                    gridY + originY
                            + height*0.5 );
            if ( area != null && !Point2.contains(area, center, 1) )
                return false;
            // Without okToPlace only zero overlap counts, checked through the early-exit overlaps
            // test.
            if (! okToPlace)
                return tryShift(fixed, gridX, gridY);
            else {
                // The shift is applied before counting, since countOverlap reads the current
                // origin, and undone afterwards unless the spot is free.
                originX += gridX;
                originY += gridY;
                int count = countOverlap( fixed );
                // Strictly lower only, so among equal counts the first shift tried is kept.
                if (count < bestCost) {
                    bestCost = count;
                    bestDx = gridX;
                    bestDy = gridY;
                }
                if (count == 0) {
                    shiftX += gridX;
                    shiftY += gridY;
                    return true;
                }
                originX -= gridX;
                originY -= gridY;
                return false;
            }
        }

        /**
         * Same apply, test and undo pattern as tryCellShaped, keeping the shift only when no set
         * cell coincides.
         */
        private final boolean tryShift(OccupancyGrid fixed, int gridX, int gridY) {
            originX += gridX;
            originY += gridY;
            if (! overlaps( fixed ) ) {
                shiftX += gridX;
                shiftY += gridY;
                return true;
            }
            originX -= gridX;
            originY -= gridY;
            return false;
        }

        /**
         * Counts cells set in both grids, checking only the rectangle where their extents overlap;
         * disjoint extents give 0.
         */
        private int countOverlap(OccupancyGrid fixed) {
            int count = 0;
            int startX = Math.max( originX, fixed.originX );
            int maxX = Math.min( originX + width,
                    fixed.originX + fixed.width );
            int startY = Math.max( originY, fixed.originY );
            int maxY = Math.min( originY + height,
                    fixed.originY + fixed.height );

            for (int x=startX; x < maxX; x++)
                for (int y=startY; y < maxY; y++)
                    if ( isSet(x,y) && fixed.isSet(x, y) )
                        count++;
            return count;
        }
        /**
         * Takes grid coordinates; anything outside the grid reads as unset rather than failing.
         */
        public boolean isSet(int u, int v) {
            if ( u >= originX && u < ( originX + width )
                    && ( v >= originY)
                    && (v < ( originY+height ) ) ) {
                int ui = u - originX + width*( v - originY );
                return cells.get( ui );
            }
            else
                return false;
        }

        /**
         * Unlike isSet, cells outside the grid throw IndexOutOfBoundsException, so callers must
         * size the grid first.
         */
        public void setCell(int u, int v, boolean value) {
            if ( u >= originX && u < ( originX + width )
                    && ( v >= originY)
                    && (v < ( originY+height ) ) ) {
                int ui = u - originX + width*( v - originY );
                if (value)
                    cells.set( ui );
                else
                    cells.clear( ui );
            }
            else
                throw new IndexOutOfBoundsException();
        }
        /**
         * Sets columns u1 up to but not including u2 in row v; throws IndexOutOfBoundsException
         * unless u1 >= originX, u2 < originX + width and v is a row of the grid.
         */
        public void setCells(int u1, int u2, int v, boolean value) {
            if ( u1 >= originX && u2 < ( originX + width )
                    && ( v >= originY)
                    && (v < ( originY+height ) ) ) {
                int ui1 = u1 - originX + width*( v - originY );
                int ui2 = u2 - originX + width*( v - originY );
                if (value)
                    cells.set( ui1, ui2 );
                else
                    cells.clear( ui1, ui2 );
            }
            else
                throw new IndexOutOfBoundsException();
        }
        /**
         * Moves the grid without touching its bits and adds the move to the running shift.
         */
        public void shiftBy(int stepX, int stepY) {
            originX += stepX;
            originY += stepY;
            shiftX += stepX;
            shiftY += stepY;
        }

        /**
         * Grows this grid to the bounding box of both when layer does not fit inside, then copies
         * every set bit of layer to the same grid coordinates; bits are only added, never cleared.
         */
        public void unionWith(OccupancyGrid layer) {
            if ( layer.originX < originX ||
                    layer.originX >= originX + width ||
                    layer.originY < originY ||
                    layer.originY >= originY + height ||
                    layer.originX + layer.width > originX + width ||
                    layer.originY + layer.height > originY + height )
                resizeTo( Math.min( layer.originX, originX ),
                        Math.min( layer.originY, originY ),
                        Math.max( layer.originX + layer.width, originX + width ),
                        Math.max( layer.originY + layer.height,
                                originY + height )
                        );

            for (int i = layer.cells.nextSetBit( 0 );
                i >= 0;
                i = layer.cells.nextSetBit( i + 1 )) {
                    int x = i % layer.width + layer.originX;
                    int y = i / layer.width + layer.originY;
                    int ui = x - originX+(y - originY)*width;
                    cells.set( ui );
            }
        }
        /**
         * Takes the new extent as min and max corners, max exclusive, and copies each set bit to
         * the same grid coordinate in the new row-major layout; shiftX and shiftY are left alone.
         */
        void resizeTo(int newX, int newY, int newMaxX, int newMaxY) {
            int newWidth = newMaxX - newX;
            RangeBitSet newGrid =
                    new RangeBitSet( newWidth*(newMaxY - newY) );
            for (int i = cells.nextSetBit( 0 );
                i >= 0;
                i = cells.nextSetBit( i + 1 )) {
                    int x = i % width + originX - newX;
                    int y = i / width + originY - newY;
                    newGrid.set( x + y*newWidth );
            }
            this.cells = newGrid;
            originX = newX;
            originY = newY;
            width = newWidth;
            height = newMaxY - newY;
        }

        /**
         * Returns true at the first cell set in both grids. Disjoint extents return false at once;
         * otherwise the set cells of both grids inside the shared window are walked in row-major
         * order, like a merge of two sorted lists.
         */
        public boolean overlaps(OccupancyGrid occupancy) {
            if ( occupancy.originX >= originX + width ||
                    occupancy.originY >= originY + height ||
                    ( occupancy.originX + occupancy.width ) <= originX ||
                    ( occupancy.originY + occupancy.height ) <= originY )
                return false;
            OccupancyGrid c1 = this;
            OccupancyGrid c2 = occupancy;
            int startX = Math.max( c1.originX, c2.originX );
            int maxX = Math.min( c1.originX +
                    c1.width, c2.originX + c2.width );
            int startY = Math.max( c1.originY, c2.originY );
            int maxY = Math.max( c1.originY + c1.height,
                    c2.originY + c2.height );

            if (startX >= maxX || startY >= maxY)
                return false;
            // r1 and r2 are each grid's own bit indices, so they are turned into grid coordinates
            // below before being compared.
            int r1 = c1.nextFreeIndex(startX, startY, startX, startY,
                    maxX, maxY);
            int r2 = c2.nextFreeIndex(startX, startY, startX, startY,
                    maxX, maxY);
            boolean ok = false;
            do {
                if (r1 < 0)
                    break;
                if (r2 < 0)
                    break;
                int x1 = r1 % c1.width + c1.originX;
                int x2 = r2 % c2.width + c2.originX;
                int y1 = r1 / c1.width + c1.originY;
                int y2 = r2 / c2.width + c2.originY;

                // Whichever cell comes earlier in row-major order, by row then column, is advanced
                // to the other one's position; equal positions mean overlap. Each step moves one
                // index forward, so the loop ends once either grid runs out of set cells.
                if (y1 == y2) {
                    if (x1 == x2) {
                        ok = true;
                        break;
                    }
                    if (x1 < x2)
                        r1 = c1.nextFreeIndex(x2, y2, startX, startY,
                                maxX, maxY);
                    else
                        r2 = c2.nextFreeIndex(x1, y1, startX, startY,
                                maxX, maxY);
                }
                else
                    if (y1 < y2)
                        r1 = c1.nextFreeIndex(x2, y2, startX, startY,
                                maxX, maxY);
                    else
                        r2 = c2.nextFreeIndex(x1, y1, startX, startY,
                                maxX, maxY);
            } while (true );
            return ok;
        }

        // Index of the first set cell at or after (startX, startY) inside the given window, or -1.
        public final int nextFreeIndex(int startX, int startY,
                int excSrtX, int excSrtY, int excMaxX, int excMaxY) {
            // Converts the start and the window to this grid's local columns and rows so all
            // further tests work on bit indices.
            int index = startX - originX + width*(startY - originY);
            int xs = excSrtX - originX;
            int xe = excMaxX - originX;
            int ys = excSrtY - originY;
            int ye = excMaxY - originY;

            boolean outside = index<0 || index%width < xs
                || index%width >= xe || index/width < ys || index/width >= ye;
            for (;;) {
                // Jumps to the window's first column in this row when left of it, otherwise to the
                // start of the next row.
                if (outside) {
                    if ( index % width < xs )
                        index += xs - index % width;
                    else
                        index += width - index % width;
                }
                // Returns -1 when no set bit remains anywhere after index.
                index = cells.nextSetBit( index );
                if (index < 0)
                    return -1;
                outside = index % width < xs
                    || index % width >= xe || index / width < ys || index / width >= ye;
                if (! outside)
                    return index;
            }
        }

        /**
         * Prints one line per row, '#' for set cells and '.' for clear ones, under a header with
         * the origin.
         */
        public String toString() {
            StringBuffer b = new StringBuffer(width*height
                    + height + 1);
            int i = 0;
            for (int y = 0; y < height; y++) {
                for (int x=0; x<width; x++, i++) {
                    if (cells.get( i ) )
                        b.append( '#' );
                    else
                        b.append( '.' );
                }
                b.append( '\n' );
            }
            StringBuffer hb = new StringBuffer();
            hb.append( "x: " ).append( originX ).append( " y: " )
                .append( originY ).append( "\n" );
            hb.append( b.toString() );
            return hb.toString();
        }
    }
    /**
     * Scores clashes for selectCandidates: each reported pair that really clashes adds one to the
     * priority of both candidates.
     */
    class ConflictVisitor implements PairSorter.PairListener {
        /**
         * Created from the current graph; tick is called once per pair.
         */
        private final GraphCopier session;

        ConflictVisitor() {
            session = GraphCopier.of( LabelPlacer2.this.graph );
        }

        public void onPair(Object o1, Object o2) {
            session.tick();
            LabelPlacer2.Candidate LabelPlacer2Candidate = (LabelPlacer2.Candidate) o1;
            LabelPlacer2.Candidate cand2 = (LabelPlacer2.Candidate) o2;
            // Two segments clash only if they intersect; the nesting means segment pairs return
            // here either way.
            if ( LabelPlacer2Candidate.kind == LabelPlacer2.Candidate.KIND_EDGE
                && cand2.kind == LabelPlacer2.Candidate.KIND_EDGE
                )
                if (Segment.intersection( (Segment) LabelPlacer2Candidate.item,
                    (Segment) cand2.item) == null)
                    return;
                else {
                    LabelPlacer2Candidate.priority++ ;
                    cand2.priority++ ;
                    return;
                }
            // A segment and a node or label clash when the segment meets the other's box.
            if ( LabelPlacer2Candidate.kind == LabelPlacer2.Candidate.KIND_EDGE
                || cand2.kind == LabelPlacer2.Candidate.KIND_EDGE ) {
                Segment line = (Segment) ( LabelPlacer2Candidate.kind == LabelPlacer2.Candidate.KIND_EDGE ? LabelPlacer2Candidate.item
                    : cand2.item );
                if (! line.intersects( LabelPlacer2Candidate.kind != LabelPlacer2.Candidate.KIND_EDGE ? LabelPlacer2Candidate.bounds() : cand2.bounds() ) )
                    return;
                else {
                    LabelPlacer2Candidate.priority++ ;
                    cand2.priority++ ;
                    return;
                }
            }
            // Any other pair, two nodes included, counts as a clash unless one owns the other, so
            // a node label is not scored against its own node.
            if ( LabelPlacer2Candidate.anchor != cand2.item
                && cand2.anchor != LabelPlacer2Candidate.item ) {
                    LabelPlacer2Candidate.priority++ ;
                    cand2.priority++ ;
            }
        }
    }

    /**
     * Static helper that projects a point onto a path.
     */
    static class PathProjector {
        private PathProjector() {
        }

        /**
         * Returns null for a path with no segments. Otherwise a six-entry array: nearest point x
         * and y, its distance, the segment index, the position within that segment from 0 to 1,
         * and the position along the whole path as a fraction of its length.
         */
        static double[] nearestPoint(Path path, Point2D2 pt) {
            double[] result = new double[6];
            double length = 0.0;
            SegmentIterator it = path.segments();
            if (! it.hasNext())
                return null;
            int index = 0;
            Segment ls = it.segment();
            Point2D2 p1 = ls.getStart();
            double dist = Point2D2.distance( pt.getX(), pt.getY(), p1.getX(), p1.getY() );
            // Seeded with the first segment's start, so a segment must come strictly closer to
            // replace it.
            result[0] = p1.getX();
            result[1] = p1.getY();
            result[2] = dist;
            result[3] = index;
            result[4] = 0;
            result[5] = 0;
            double prevLength = 0.0;
            // Example: path (0,0)-(10,0)-(10,10) and point (12,5). The first segment projects past
            // its end, so (10,0) is kept with position 1; the second projects to (10,5), distance
            // 2, position 0.5, path position 10 + 5 = 15, which the final division by 20 turns
            // into 0.75.
            for (double segLength = 0.0; it.hasNext(); it.advance()) {
                ls = it.segment();
                p1 = ls.getStart();
                Point2D2 p2 = ls.getEnd();
                Ray ray = new Ray( p2, p1 );

                segLength = ray.length();
                length += segLength;
                ray.normalize();
                Point2D2 pp = LineIntersector.intersect( p1, ray, pt, Ray
                    .perpendicular( ray ) );
                Ray pr = new Ray( pp, p1 );
                // pp1 is the segment length and pp2 how far along the segment the foot of the
                // perpendicular falls; below 0 or beyond pp1 the nearest point is an end point.
                double pp1 = Ray.dot( new Ray( p2, p1 ), ray );
                double pp2 = Ray.dot( pr, ray );
                Point2D2 candPoint;
                double candDist;
                double param;
                if ( pp2 <= 0)
                    candDist = Point2D2.distance( pt, p1 );
                else if ( pp2 >= pp1)
                    candDist = Point2D2.distance( pt, p2 );
                else
                    candDist = Point2D2.distance( pt, pp );
                // Strict comparison: on equal distances the earlier segment wins.
                if (candDist < dist) {
                    if ( pp2 <= 0 ) {
                        candPoint = p1;
                        param = 0;
                    }
                    else if ( pp2 >= pp1 ) {
                        candPoint = p2;
                        param = 1;
                    }
                    else {
                        candPoint = pp;
                        param =  pp2 / pp1;
                    }
                    dist = candDist;
                    result[0] = candPoint.getX();
                    result[1] = candPoint.getY();
                    result[2] = dist;
                    result[3] = index;
                    result[4] = param;
                    result[5] = segLength * param + prevLength;
                }
                index++ ;
                prevLength = length;
            }
            // A path of only zero-length segments gives 0 instead of dividing by zero.
            if (length > 0)
                result[5] /= length;
            else
                result[5] = 0;
            return result;
        }
    }
    /**
     * One entry of the conflict model: a node, a single edge segment or a label, together with
     * what it belongs to. It is an inner class because bounds reads the outer graph and
     * itemBounds.
     */
    class Candidate implements Bounded {
        static final byte KIND_NODE = 0;
        static final byte KIND_EDGE = 1;
        static final byte KIND_NODE_LABEL = 2;
        static final byte KIND_EDGE_LABEL = 3;
        /**
         * Node2, Segment, node label (EdgeLabel) or edge label (LabelCandidate), depending on
         * kind.
         */
        Object item;
        /**
         * The owning node or edge; for a node candidate this is the node itself, for a segment its
         * edge.
         */
        Object anchor;
        byte kind;
        /**
         * Number of clashes ConflictVisitor counted; used for sorting and, with positiveOnly, for
         * filtering.
         */
        int priority = 0;
        /**
         * Set at construction; only placeable labels are moved, the rest stay as obstacles.
         */
        boolean placeable = false;

        Candidate(Object item, Object anchor, byte kind, boolean placeable) {
            this.item = item;
            this.anchor = anchor;
            this.kind = kind;
            this.placeable = placeable;
        }

        public boolean isLabel() {
            return kind == KIND_NODE_LABEL || kind == KIND_EDGE_LABEL;
        }

        /**
         * Computes the box on every call: segments give their bounding box, labels the box from
         * their model and parameter, nodes their node bounds copied into a new Rect.
         */
        public Rect bounds() {
            if (kind == KIND_EDGE)
                return ((Segment) item).bounds();
            else if (kind == KIND_EDGE_LABEL)
                return itemBounds( (LabelCandidate) item, anchor );
            else if (kind == KIND_NODE_LABEL)
                return itemBounds( (EdgeLabel) item, anchor );
            else {
                NodeBounds2 b = graph.nodeBoundsOf( (Node2) item );
                return new Rect( b.getX(), b.getY(), b.getWidth(), b.getHeight() );
            }
        }
    }
}
