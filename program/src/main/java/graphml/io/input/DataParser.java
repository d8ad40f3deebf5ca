package graphml.io.input;

import app.base.Digraph;
import app.base.ValueSetter;
import graphml.io.AttributeScope;
import graphml.io.GraphMLIOHandler;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the value of each data element of a key with decodeValue and stores it for the element that holds
 * the data, through the value setter; readDefault(context, key) then gives the key's default value to every
 * element of the key's scope that had no data.
 */
public abstract class DataParser implements ElementSerializer {
    private ValueSetter setter;
    /**
     * Objects that got a value from a data element; readDefault skips them.
     */
    private final Set<Object> owners = new HashSet<>();

    public void assignValueSetter(ValueSetter setter) { this.setter = setter; }

    public void setValueSetter(ValueSetter setter) { assignValueSetter(setter); }

    public ValueSetter getValueSetter() { return setter; }

    /** The value that a data element (or a key's default element) holds. */
    protected abstract Object decodeValue(ParseContext context, Node element) throws DeserializationException;

    protected void storeValue(ParseContext context, Object key, Object value) throws DeserializationException {
        // Without a setter the value is dropped here, though ElementReader still hands it to
        // bindValue.
        if (setter != null) {
            setter.setValue(key, value);
        }
    }

    public void read(DeserializationContext context, Node data) throws DeserializationException {
        // The innermost element on the context's path: a node, an edge, a port or the graph.
        Object owner = context.getObject();
        storeValue(context, owner, decodeValue(context, data));
        // Recorded only after the value is stored, so an owner whose decode or store throws is not
        // counted.
        owners.add(owner);
    }

    public void readDefault(ParseContext context, Element key) throws DeserializationException {
        // The default element may be in any namespace. A key without one gives no value to
        // anything.
        Element value = (Element) DomUtils.findChild(key, "default", null);
        if (value == null) {
            return;
        }
        // One decoded value is stored for every element that lacks data.
        Object defaultValue = decodeValue(context, value);
        Digraph graph = context.getGraph();
        // The scope that GraphMLIOHandler gives the key decides which elements get the default.
        AttributeScope scope = GraphMLIOHandler.getDataFor(key);
        List<Object> items = new ArrayList<>();
        if (scope == AttributeScope.NODE || scope == AttributeScope.ALL) items.addAll(Arrays.asList(graph.getNodeArray()));
        if (scope == AttributeScope.EDGE || scope == AttributeScope.ALL) items.addAll(Arrays.asList(graph.getEdgeArray()));
        // The graph counts for both graph and graphml scope. Ports are in no scope here, so they
        // never get a default.
        if (scope == AttributeScope.GRAPH || scope == AttributeScope.GRAPHML || scope == AttributeScope.ALL) items.add(graph);
        for (Object item : items) {
            // Elements whose data was read earlier keep their value; data read after this call
            // overwrites the default.
            if (!owners.contains(item)) {
                storeValue(context, item, defaultValue);
            }
        }
    }
}
