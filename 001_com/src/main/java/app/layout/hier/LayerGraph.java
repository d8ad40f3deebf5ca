package app.layout.hier;

public interface LayerGraph {
   int size();

   LayerNodeInfo getNode(int index);

   /**
    * Looks up the entry at index among the entries of the given kind.
    */
   LayerNodeInfo getNodeOfKind(byte kind, int index);

   void removeAt(int index);

   /**
    * LayerSorter gives each bucket its own copy to work on.
    */
   LayerGraph copy();
}
