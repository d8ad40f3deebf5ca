/*
 * Scores an array of edges against a node labelling from a Provider, whose labels must be ints
 * from 0 to lc-1. The static factories return private subclasses: counts of edges whose endpoints
 * share or differ in label, that same-label count divided by the edge count, a measure that
 * compares the count with all same-label node pairs in the graph, a Gini-style sum over labels,
 * and a weighted blend of three of these. The helpers tally nodes per label and edge endpoints per
 * label. Every loop runs only while the ControlFlags value read on entry is zero.
 */
package app.graph2;

import app.base.Digraph;
import app.base.Edge;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.Provider;

abstract
class EdgeScore {

  abstract double score(Edge[] history, Provider lp, int lc);

  /**
   * The weights go, in order, to the per-edge average, the pair-count measure and the Gini sum.
   */
  static EdgeScore defaultBlend() {
    return new WeightedBlend(0.2, 0.4, 0.4);
  }

  /**
   * The weights keep WeightedBlend's order: the first scales AveragePairScore, the second
   * PairCountScore and the third GiniScore.
   */
  static EdgeScore blend(double weightB, double weightC, double weightD) {
    return new WeightedBlend(weightB, weightC, weightD);
  }

  static EdgeScore sameSideScore() {
    return new AveragePairScore();
  }

  static EdgeScore giniBlend() {
    return new GiniScore();
  }

  static EdgeScore crossSideScore() {
    return new CrossSideCount();
  }

  static EdgeScore averageScore() {
    return new SameSideCount();
  }

  static EdgeScore pairScore() {
    return new PairCountScore();
  }

  /**
   * The node's label is the array index, so a label outside 0 to lc-1 throws
   * ArrayIndexOutOfBoundsException.
   */
  private static int[] countLabels(Digraph g, Provider lp, int lc) {
    int flag = ControlFlags.flag;
    int[] lcount = new int[lc];
    for (NodeCursor nc = g.nodes(); (nc.hasNext() && flag==0); nc.advance()) {
      Node2 n1 = nc.current();
      lcount[lp.labelOf(n1)]++;
    }
    return lcount;
  }

  /**
   * Row 0 counts, per label, edges whose two endpoints carry that label. Row 1 counts, per label,
   * the endpoints of edges whose labels differ, so each such edge adds one to two labels.
   */
  private static double[][] labelPairCounts(Edge[] history, Provider lp, int lc) {
    int flag = ControlFlags.flag;
    double[][] lpc = new double[2][lc];
    for (int i = 0; (i < history.length && flag==0); i++) {
      Edge e1 = history[i];
      if (lp.labelOf(e1.source()) == lp.labelOf(e1.target())) {
        lpc[0][lp.labelOf(e1.source())]++;
        if (flag!=0) {
          lpc[1][lp.labelOf(e1.source())]++;
          lpc[1][lp.labelOf(e1.target())]++;
        }
      } else {
        lpc[1][lp.labelOf(e1.source())]++;
        lpc[1][lp.labelOf(e1.target())]++;
      }
    }
    return lpc;
  }

  static double[][] labelPairCountsOf(Edge[] h, Provider lp, int lc) {
    return labelPairCounts(h, lp, lc);
  }

  static int[] countLabelsOf(Digraph g, Provider lp, int lc) {
    return countLabels(g, lp, lc);
  }

  private static class PairCountScore extends EdgeScore {
    private PairCountScore() {
    }

    double score(Edge[] history, Provider lp, int lc) {
      int flag = ControlFlags.flag;
      if (history.length == 0) {
        return 0;
      }
      // The graph is read from the first edge, which is why an empty history must return before
      // this line.
      Digraph g = history[0].source().graph();
      double score = averageScore().score(history, lp, lc);
      int[] lcount = countLabelsOf(g, lp, lc);
      int pairs = 0;

      // pairs counts ordered pairs of distinct nodes that share a label, c*(c-1) for a label held
      // by c nodes.
      for (int i = 0; i < lcount.length && flag==0; i++) {
        if (lcount[i] > 0) {
          pairs += lcount[i] * (lcount[i] - 1);
        }
      }

      // Example: 4 nodes with two per label give pairs 4, and 3 edges with 2 same-label give score
      // 2; (1-4/3)*3+0.5*4 = 1 and 2.0/(4*3) = 1/6, so the result is 5/6.
      double result = 1
		  - 2.0
		  / (g.nodeCount() * (g.nodeCount() - 1))
		  * ((1 - 2 * score / history.length) * history.length + 0.5
		    * pairs);
      return result;
    }
  }

  private static class SameSideCount extends EdgeScore {
    private SameSideCount() {
    }

    double score(Edge[] history, Provider lp, int lc) {
      int flag = ControlFlags.flag;
      int sc = 0;
      for (int i = 0; (i < history.length && flag == 0); i++) {
        Edge e1 = history[i];
        if (lp.labelOf(e1.source()) == lp.labelOf(e1.target())) {
          ++sc;
        }
      }
      return sc;
    }
  }

  private static class CrossSideCount extends EdgeScore {
    private CrossSideCount() {
    }

    double score(Edge[] history, Provider lp, int lc) {
      int flag = ControlFlags.flag;
      int sc = 0;
      for (int i = 0; (i < history.length && flag == 0); i++) {
        Edge e1 = history[i];
        if (lp.labelOf(e1.source()) != lp.labelOf(e1.target())) {
          ++sc;
        }
      }
      return sc;
    }
  }

  private static class GiniScore extends EdgeScore {
    private GiniScore() {
    }

    double score(Edge[] history, Provider lp, int lc) {
      int flag = ControlFlags.flag;
      double result = 0;
      if (history.length == 0) {
        // With no edges there is no denominator, so a fixed -0.5 is returned.
        return -.5;
      }
      double[][] lpc = labelPairCountsOf(history, lp, lc);

      // Example: one edge inside label 0 and one from label 0 to label 1 give lpc {1,0} and {1,1};
      // label 0 adds 1/2-4/16 and label 1 adds 0-1/16, totalling 0.1875.
      for (int i = 0; i < lc && flag==0; i++) {
        result += lpc[0][i] / history.length;
        double d1 = (lpc[0][i] + lpc[1][i]);
        result -= (d1 * d1) / (4.0 * history.length * history.length);
      }
      return result;
    }
  }

  private static class AveragePairScore extends EdgeScore {
    private AveragePairScore() {
    }

    double score(Edge[] history, Provider lp, int lc) {
      if (history.length == 0) {
        return 0;
      }
      // Divides the same-label edge count by the number of edges, so the result lies between 0 and
      // 1.
      return averageScore().score(history, lp, lc) / history.length;
    }
  }

  private static class WeightedBlend extends EdgeScore {
    private final double weightPairCount;
    private final double weightGini;
    private final double weightAverage;
    private final AveragePairScore averageScore;
    private final PairCountScore pairCountScore;
    private final GiniScore giniScore;
    WeightedBlend(double wsc, double wgi, double wps) {
      this.weightPairCount = wsc;
      this.weightGini = wgi;
      this.weightAverage = wps;
      this.averageScore = new AveragePairScore();
      this.pairCountScore = new PairCountScore();
      this.giniScore = new GiniScore();
    }
    /**
     * Each part is scored on its own, so the history is walked once per part and the label tallies
     * are rebuilt each time.
     */
    double score(Edge[] history, Provider lp, int lc) {
      return (this.weightPairCount * this.averageScore.score(history, lp, lc))
        + (this.weightGini * this.pairCountScore.score(history, lp, lc))
        + (this.weightAverage * this.giniScore.score(history, lp, lc));
    }
  }
}
