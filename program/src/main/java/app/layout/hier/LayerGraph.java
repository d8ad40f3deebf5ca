package app.layout.hier;

/**
 * The layers of a layered layout, in order. The files call several members under more than one
 * name; the others stand below the declared ones.
 */
public interface LayerGraph {
   int size();

   LayerNodeInfo getNode(int index);

   /**
    * Inserts a new, empty layer of the given kind at index and returns it; the layers from index
    * on move one up.
    */
   LayerNodeInfo getNodeOfKind(byte kind, int index);

   /**
    * Removes the layer at index; the layers after it move one down.
    */
   void removeAt(int index);

   /**
    * New, empty layers over the same node data. LayerSorter gives each bucket its own copy to work
    * on.
    */
   LayerGraph copy();

   default LayerNodeInfo get(int index) { return getNode(index); }

   default LayerNodeInfo getLayer(int index) { return getNode(index); }

   default LayerNodeInfo insert(byte kind, int index) { return getNodeOfKind(kind, index); }

   default LayerNodeInfo insertLayer(byte kind, int index) { return getNodeOfKind(kind, index); }

   default void remove(int index) { removeAt(index); }

   default LayerGraph createLayers() { return copy(); }
}
