/*
 * Supplies ports for GraphML output: every port of a node, and the port at either end of an edge.
 * Both lookups need the writer's graph to be a GraphView; for any other graph getPorts returns an
 * empty list and the edge lookups return null. Node ports are gathered depth-first through nested
 * MultiNodeComponent children. Edge ends are resolved through the view's grouping manager whenever
 * an edge crosses hierarchy levels.
 */
package graphml.edgelabel;

import app.dragdrop.MultiNodeComponent;
import app.dragdrop.EdgeComponent;
import app.dragdrop.GraphView;
import app.dragdrop.NodeComponent;
import app.dragdrop.NodePort;
import app.dragdrop.hierarchy.GroupingManager;
import graphml.io.output.ElementWriterContext;
import app.io.graphml.output.PortProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Provides the ports of {@link app.base.Node2}s and the source and target
 * ports of {@link app.base.Edge}s.
 * For composite node components the ports of the contained
 * components are collected.
 * 
 */
public class EdgePortResolver implements PortProvider {

  /**
   * Each call returns a new list, so the caller may keep or change it.
   */
  public Collection getPorts(app.base.Node2 node, ElementWriterContext writer) {
    Collection result = new ArrayList();
    app.base.Digraph graph = writer.getGraph();
    if (graph instanceof GraphView) {
      GraphView view = (GraphView) graph;
      NodeComponent nr = view.getNodeRealizer(node);
      collectDescendantNodes(nr, result);
    }
    return result;
  }

  /**
   * For a MultiNodeComponent, children are visited in index order, and the method returns once i
   * reaches the child count. The composite's own ports are therefore added only if the loop stops
   * early because ControlFlags.flowState is nonzero. Example: a composite with two leaf children
   * of one port each contributes those two ports and none of its own. A composite with zero
   * children returns at once.
   */
  private void collectDescendantNodes(NodeComponent nr, Collection result) {
    if (nr instanceof MultiNodeComponent) {
      MultiNodeComponent gnr = (MultiNodeComponent) nr;
      int count = gnr.getComponentCount();
      int i = 0;
      do {
        if (i >= count) {
          return;
        }
        collectDescendantNodes(gnr.getComponent(i), result);
        i++;
      } while (ControlFlags.flowState == 0);
    }
    // Ports are appended in index order. After each port is added, the loop stops if
    // ControlFlags.flowState is nonzero.
    if (nr.portCount() > 0) {
      int count = nr.portCount();
      for (int i = 0; i < count; i++) {
        result.add(nr.getPort(i));
        if (ControlFlags.flowState != 0) return;
      }
    }
  }

  public NodePort getSourcePort(app.base.Edge edge, ElementWriterContext writer) {
    return getPort(edge, writer, true);
  }

  public NodePort getTargetPort(app.base.Edge edge, ElementWriterContext writer) {
    return getPort(edge, writer, false);
  }

  /**
   * An ordinary edge uses the realizer's own port directly; this covers a missing grouping manager
   * or an edge that is not an inter-edge. For an inter-edge, the realizer port is still used when
   * the requested real end is the same as the edge's visible end. Otherwise the port comes from
   * the inter-edge data, keyed by the real end node. A missing map, or a missing entry in it,
   * gives null.
   */
  private NodePort getPort(app.base.Edge edge, ElementWriterContext writer, boolean source) {
    app.base.Digraph graph = writer.getGraph();
    if (graph instanceof GraphView) {
      GraphView view = (GraphView) graph;
      EdgeComponent er = view.getEdgeRealizer(edge);
      GroupingManager mode = view.getInputMode();
      if (mode == null || !mode.isInterEdge(edge)) {
        return source ? NodePort.getSourcePort(er) : NodePort.getTargetPort(er);
      }
      app.base.Node2 intraSource = mode.getRealSource(edge);
      if (source && intraSource == edge.source()) {
        return NodePort.getSourcePort(er);
      }
      app.base.Node2 intraTarget = mode.getRealTarget(edge);
      if (!source && intraTarget == edge.target()) {
        return NodePort.getTargetPort(er);
      }
      // The key string picks the source-port map or the target-port map, to match the requested
      // end.
      Map map = (Map) mode.getInterEdgeData(edge).get(
        source ? "HierarchyManager.InterEdgeData.SOURCE_PORT" : "HierarchyManager.InterEdgeData.TARGET_PORT");
      if (map != null) {
        return (NodePort) map.get(source ? intraSource : intraTarget);
      }
    }
    return null;
  }
}
