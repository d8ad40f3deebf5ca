package layout.radial;

import app.base.Edge;
import app.base.EdgeCursor;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeIntMap;
import app.graph.LayoutGraph;
import app.graph.hier.PlacementHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds the rings of the radial layout from the layer table of a {@link PlacementHelper}: an entry
 * for each node, and a {@link BendNode} on each ring that an edge crosses between its ends. The
 * entries of a ring follow those of the ring inside it: first what hangs at its first entry, and so
 * on, then the nodes reached from nowhere inside. When several nodes are on ring 0, a centre entry
 * that stands for no node gets ring 0 and all rings move one outwards.
 */
class LayerPlacer implements PlacementHelper.LayerSink {
  private final NodeIntMap layerTable;
  private Layer[] layers = new Layer[0];

  LayerPlacer(NodeIntMap layerTable) {
    this.layerTable = layerTable;
  }

  public void assignLayers(LayoutGraph graph, int layerCount) {
    List<List<RadialNode>> rows = new ArrayList<>();
    for (int i = 0; i < layerCount; i++) {
      rows.add(new ArrayList<RadialNode>());
    }
    Set<Node2> placed = new HashSet<>();
    for (int i = 0; i < layerCount; i++) {
      List<RadialNode> row = rows.get(i);
      // nodes of this ring that nothing inside leads to
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        Node2 v = nc.node();
        // The placed set gives each node a single entry, even when several edges or rings reach
        // it.
        if (layerTable.getInt(v) == i && placed.add(v)) {
          row.add(new RealNode(v, i));
        }
      }
      // The outermost ring has nothing outside it to fill.
      if (i + 1 == layerCount) {
        break;
      }
      List<RadialNode> next = rows.get(i + 1);
      for (RadialNode x : row) {
        if (x instanceof RealNode) {
          Node2 u = ((RealNode) x).node();
          for (EdgeCursor ec = u.edges(); ec.ok(); ec.next()) {
            // step adds nothing for edges to the same ring or to inner rings.
            step(ec.edge(), ec.edge().opposite(u), i, next, placed);
          }
        } else {
          Edge e = ((BendNode) x).node();
          Node2 s = e.source(), t = e.target();
          // The bend continues toward whichever end lies on the outer ring.
          step(e, layerTable.getInt(s) > layerTable.getInt(t) ? s : t, i, next, placed);
        }
      }
    }
    // Row 0 holds only real nodes, so this checks for more than one root.
    int shift = layerCount > 0 && rows.get(0).size() > 1 ? 1 : 0;
    layers = new Layer[layerCount + shift];
    for (int i = 0; i < layers.length; i++) {
      layers[i] = new Layer();
    }
    if (shift == 1) {
      layers[0].add(new RadialNode(0));
    }
    for (int i = 0; i < layerCount; i++) {
      for (RadialNode x : rows.get(i)) {
        x.layerIndex = i + shift;
        layers[i + shift].add(x);
      }
    }
  }

  /** What follows edge e from ring i on its way out to its end w: w itself, or a bend on ring i + 1. */
  private void step(Edge e, Node2 w, int i, List<RadialNode> next, Set<Node2> placed) {
    int l = layerTable.getInt(w);
    if (l == i + 1) {
      if (placed.add(w)) {
        next.add(new RealNode(w, i + 1));
      }
    } else if (l > i + 1) {
      // A bend is added for each ring crossed. The next pass continues the edge from it.
      next.add(new BendNode(e, i + 1));
    }
  }

  Layer[] getLayers() {
    return layers;
  }

  void clear() {
    layers = new Layer[0];
  }
}
