package penalty;

import app.base.Edge;
import app.graph.Side;

/**
 * A run of an edge's path through a cell: the edge, the cell, the border samples and sides where
 * the run comes in and goes out (null where it ends inside the cell), and the index of its first
 * path segment.
 */
public class LayerEdge {
    private final Edge edge;
    private final LapData cell;
    private final TimingSample source;
    private final TimingSample target;
    private final Side sourceSide;
    private final Side targetSide;
    private final int offset;

    public LayerEdge(Edge edge, LapData cell, TimingSample source, TimingSample target, Side sourceSide,
            Side targetSide, int offset) {
        this.edge = edge;
        this.cell = cell;
        this.source = source;
        this.target = target;
        this.sourceSide = sourceSide;
        this.targetSide = targetSide;
        this.offset = offset;
    }

    public Edge getEdge() { return edge; }

    public LapData getCell() { return cell; }

    public TimingSample getSource() { return source; }

    public TimingSample getTarget() { return target; }

    public Side getSourceSide() { return sourceSide; }

    public Side getTargetSide() { return targetSide; }

    public int getOffset() { return offset; }
}
