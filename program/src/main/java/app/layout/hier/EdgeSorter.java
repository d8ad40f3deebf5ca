/*
 * Reorders the nodes of each layer of a LayerGraph. For each layer it copies the nodes into a new
 * NodeList2, sorts the copy with the stored comparator and writes it back with setSegments. The
 * no-argument constructor leaves the comparator null, and how sort treats that is left to
 * NodeList2.
 */
package app.layout.hier;

import app.base.NodeList2;
import app.graph.LayoutGraph;

import java.util.Comparator;

/**
 * Sorts the nodes of every layer with the given comparator.
 */
public class EdgeSorter implements NodePlacer {
    private Comparator comparator;

    public EdgeSorter() {
        this(null);
    }

    public EdgeSorter(Comparator comparator) {
        setComparator(comparator);
    }

    public Comparator getComparator() {
        return comparator;
    }

    public void setComparator(Comparator comparator) {
        this.comparator = comparator;
    }

    @Override
    public void place(LayoutGraph graph, LayerGraph layers, GraphMapper mapper, LayeringStrategy strategy) {
        int flag = Constants.FLAG;
        for (int i = 0; i < layers.size(); ++i) {
            NodeList2 nodes = new NodeList2(layers.getNode(i).getNodes().toCollection());
            nodes.sort(comparator);
            layers.getNode(i).setSegments(nodes);
            if (flag != 0) {
                break;
            }
        }

    }
}
