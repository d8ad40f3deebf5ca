package penalty;

import java.util.ArrayList;
import java.util.List;

/**
 * The edge runs through one cell. A sample keeps its distance when no sample where a run enters or
 * leaves the cell lies nearer than the least edge distance plus the widest edge.
 */
public class LayerPaintEvent implements PaintEvent {
    private final LapData cell;
    private final double extent;
    private final Flags.Options options;
    private final List edges = new ArrayList();

    public LayerPaintEvent(LapData cell, double extent, Flags.Options options) {
        this.cell = cell;
        this.extent = extent;
        this.options = options;
    }

    public void addEdge(LayerEdge edge) { edges.add(edge); }

    public List getEdges() { return edges; }

    public LapData getCell() { return cell; }

    public boolean[] evaluate(TimingSample[] samples, boolean[] noCheck) {
        List others = new ArrayList();
        for (Object o : edges) {
            LayerEdge e = (LayerEdge) o;
            if (e.getSource() != null) others.add(e.getSource());
            if (e.getTarget() != null) others.add(e.getTarget());
        }
        boolean[] result = evaluateWith(samples, others);
        if (noCheck != null) {
            for (int i = 0; i < result.length && i < noCheck.length; i++) result[i] |= noCheck[i];
        }
        return result;
    }

    public boolean[] evaluateWith(TimingSample[] samples, List others) {
        double distance = (options == null ? 0 : options.getMinimumEdgeDistance()) + extent;
        boolean[] result = new boolean[samples.length];
        for (int i = 0; i < samples.length; i++) {
            TimingSample s = samples[i];
            result[i] = true;
            if (s == null) continue;
            for (Object o : others) {
                TimingSample t = (TimingSample) o;
                if (t == null || t == s) continue;
                if (distance(s, t) < distance) {
                    result[i] = false;
                    break;
                }
            }
        }
        return result;
    }

    /** The distance between the two samples, each taken as an axis-parallel segment. */
    static double distance(TimingSample s, TimingSample t) {
        double[] a = box(s), b = box(t);
        double dx = Math.max(0, Math.max(a[0] - b[1], b[0] - a[1]));
        double dy = Math.max(0, Math.max(a[2] - b[3], b[2] - a[3]));
        return Math.sqrt(dx * dx + dy * dy);
    }

    private static double[] box(TimingSample s) {
        Range r = s.getRange();
        return s.isFlipped()
                ? new double[] {s.getSource(), s.getSource(), r.getMin(), r.getMax()}
                : new double[] {r.getMin(), r.getMax(), s.getSource(), s.getSource()};
    }
}
