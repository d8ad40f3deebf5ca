package app.base;

import java.util.Iterator;

/** The view of a graph that layout copies read: its elements, their ends and its data providers. */
public interface Graph {

    /**
     * Elements come as plain objects, so readers need not know the node type.
     */
    Iterator<?> nodeObjects();

    Iterator<?> edgeObjects();

    Object getSource(Object edge);

    Object getTarget(Object edge);

    Provider getProvider(Object key);

    Object[] getProviderKeys();
}
