package app.graph;

import app.base.Edge;
import app.base.EdgeCursor;
import app.base.Provider;

/**
 * Hands the label places that a layouter worked out under {@link LabelLayoutKey#EDGE_LABEL_KEY} to
 * the edge labels of the graph: each label gets the parameter of its model that comes closest to its
 * place.
 */
public class LabelPostProcessor {

    public void apply(LayoutGraph graph) {
        Provider infos = graph.getDataProvider(LabelLayoutKey.EDGE_LABEL_KEY);
        // No layouter left places under this key, so every label keeps its parameter.
        if (infos == null) return;
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            LabelPlacementInfo[] placed = (LabelPlacementInfo[]) infos.get(e);
            LabelCandidate[] labels = graph.getEdgeLabels(e);
            if (placed == null) continue;
            // Places and labels are paired by index; entries beyond the shorter array are left
            // alone.
            for (int i = 0; i < placed.length && i < labels.length; i++) {
                // A label with no model gets no new parameter.
                if (labels[i].getModel() == null) continue;
                labels[i].setParameter(labels[i].getModel().computeParameter(placed[i].getLabel(), graph.getEdgeLayout(e),
                        graph.getNodeLayout(e.source()), graph.getNodeLayout(e.target())));
            }
        }
    }
}
