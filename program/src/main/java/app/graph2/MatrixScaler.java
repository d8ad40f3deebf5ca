/*
 * Turns path weights from PathWeights into one scale factor per node: the reciprocal of the
 * largest entry in that node's row, stored in s. scaleByMaxRow builds the full matrix from the
 * Provider's edge weights, while scaleByMaxColumn fills and scans one row at a time.
 */
package app.graph2;

import app.base.Digraph;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeIntMap;
import app.base.Provider;

class MatrixScaler {

  protected static void scaleByMaxRow(Digraph g, NodeIntMap s, Provider p, boolean directed) {
    int flag = ControlFlags.flag;
    double[] aw = new double[g.edgeCapacity()];
    int ec = 0;

    // Weights are packed in edge-cursor order, and the array is sized by edge capacity, not edge
    // count.
    for (EdgeCursor ec2 = g.edges(); ec2.hasNext() && flag==0; ec2.advance()) {
      Edge e1 = ec2.current();
      aw[ec++] = p.weightOf(e1);
    }

    int gc = g.nodeCapacity();
    double[][] m = new double[gc][gc];
    PathWeights.fillMatrix(g, directed, aw, m);
    double mr = 0;
    NodeCursor nc = g.nodes();
    int nc2 = 0;

    // Rows are matched to nodes by cursor position nc2, so row order must follow node-cursor
    // order. A row with no positive entry leaves mr at 0, and 1/mr then gives positive infinity.
    while (nc.hasNext() && (nc2 != gc) && flag==0) {

      for (int i = 0; (i != gc) && flag==0; i++) {
        if (m[nc2][i] > mr) {
          mr = m[nc2][i];
        }
      }

      s.put(nc.current(), 1 / mr);
      mr = 0;
      nc.advance();
      nc2++;
    }

  }

  protected static void scaleByMaxColumn(Digraph g, NodeIntMap s, boolean directed) {
    int flag = ControlFlags.flag;
    double[] aw = new double[g.nodeCapacity()];
    double mr = 0;
    for (NodeCursor nc = g.nodes(); nc.hasNext() && flag==0; nc.advance()) {
      Node2 n1 = nc.current();
      // The maximum restarts at 0 for each node.
      mr = 0;
      PathWeights.fillRow(g, n1, directed, aw);

      for (int i = 0; i != g.nodeCapacity() && flag==0; i++) {
        if (aw[i] > mr) {
          mr = aw[i];
        }
      }

      s.put(n1, 1 / mr);
    }

  }
}
