/*
 * Declares operations that add, remove, find and drop layer constraints, each keyed by an object
 * and most taking a target and returning an IndexHolder. The factory's state can be saved through
 * getMemento and put back through restoreMemento.
 */
package app.layout.hier;

public interface LayerConstraintFactory {
   /**
    * Set once, when the interface is initialised, to the constant string that mementoKey returns.
    */
   Object MEMENTO_KEY = mementoKey();

   static Object mementoKey() {
      return "y.layout.hierarchic.incremental.LayerConstraintFactory.LAYER_CONSTRAINTS_MEMENTO_DPKEY";
   }

   Object getMemento();

   void clear();

   IndexHolder addLayerConstraint(Object key, Object target);

   IndexHolder addLayerConstraintAt(Object key, Object target, int value);

   IndexHolder addLayerConstraintRange(Object key, Object target, int low, int high);

   IndexHolder removeLayerConstraint(Object key, Object target);

   IndexHolder removeLayerConstraintAt(Object key, Object target, int value);

   IndexHolder removeLayerConstraintRange(Object key, Object target, int low, int high);

   IndexHolder findLayerConstraint(Object key, Object target);

   IndexHolder dropLayerConstraints(Object key);

   IndexHolder getLayerConstraint(Object key);

   void restoreMemento(Object memento);
}
