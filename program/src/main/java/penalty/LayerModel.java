/*
 * Layer store that LayerHost lays out, queries for entries and edges, and clears on detach.
 */
package penalty;

import app.geom.Rect;

import java.util.List;

public interface LayerModel extends Layer {

    void applyLayout(List nodeEntries, Rect contentBounds);

    List queryNodes(LapData laps);

    List getConnectedEdges(NodeEntry nodeEntry);

    void clear();

}
