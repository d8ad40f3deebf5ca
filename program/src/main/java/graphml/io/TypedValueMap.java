package graphml.io;

/** A map from a Class to a value of that class. */
public interface TypedValueMap {

    void put(Class key, Object value);

    Object get(Class key);

    boolean containsKey(Class key);

    void remove(Class key);
}
