/*
 * Declares a resettable store of constraints between pairs of objects, with item registration and
 * state access; MEMENTO_KEY holds the fixed string returned by mementoKey.
 */
package app.layout.hier;

public interface SequenceConstraints {

    public static final Object MEMENTO_KEY = mementoKey();

    static Object mementoKey() {
        return "y.layout.hierarchic.incremental.SequenceConstraintFactory.SEQUENCE_CONSTRAINTS_MEMENTO_DPKEY";
    }

    public Object getState();

    public void reset();

    public void addConstraint(Object e1, Object e2);

    public void removeConstraint(Object e1, Object e2);

    public void addItem(Object item);

    public void removeItem(Object item);
}
