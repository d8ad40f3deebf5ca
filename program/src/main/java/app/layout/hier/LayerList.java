package app.layout.hier;

import app.graph.base.ObjectDeque;

/** The items of a cluster in one layer, in order: its member nodes and the clusters nested in it. */
class LayerList extends ObjectDeque {
}
