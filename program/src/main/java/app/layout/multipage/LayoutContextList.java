/*
 * Pairs an ordered list of layout graphs with a data provider, and forwards every element-data
 * lookup to that provider unchanged.
 */
package app.layout.multipage;

import app.base.Edge;
import app.base.Node2;
import app.graph.EdgeLabel;
import app.graph.LabelCandidate;
import app.graph.LayoutGraph;

import java.util.ArrayList;

public class LayoutContextList implements LayoutDataProvider {
    private ArrayList graphs;
    private LayoutDataProvider provider;

    /**
     * Default: no graphs, and a provider that answers every lookup with null.
     */
    LayoutContextList() {
        this(new ArrayList(0), new LayoutDataProvider() {
            public ElementInfo getNodeData(Node2 n) {
                return null;
            }

            public EdgeData getEdgeData(Edge e) {
                return null;
            }

            public LabelPlacement getLabelData(EdgeLabel l) {
                return null;
            }

            public PortData getPortData(LabelCandidate candidate) {
                return null;
            }
        });
    }

    /**
     * Keeps references to the given list and provider, so later changes to the list show through
     * size and getGraph.
     */
    LayoutContextList(ArrayList l, LayoutDataProvider current) {
        this.graphs = l;
        this.provider = current;
    }

    public int size() {
        return this.graphs.size();
    }

    /**
     * An out-of-range index, including a negative one, is rethrown with a message that gives both
     * the index and the current size.
     */
    public LayoutGraph getGraph(int index) {
        try {
            return (LayoutGraph) this.graphs.get(index);
        } catch (IndexOutOfBoundsException ex) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.graphs.size());
        }
    }

    public EdgeData getEdgeData(Edge e) {
        return this.provider.getEdgeData(e);
    }

    public ElementInfo getNodeData(Node2 n) {
        return this.provider.getNodeData(n);
    }

    public LabelPlacement getLabelData(EdgeLabel label) {
        return this.provider.getLabelData(label);
    }

    public PortData getPortData(LabelCandidate candidate) {
        return this.provider.getPortData(candidate);
    }
}
