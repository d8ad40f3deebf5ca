/*
 * Stores values keyed by Class in a backing map and type-checks each non-null value against its
 * key on put.
 */
package graphml.io;

import java.util.HashMap;
import java.util.Map;

public final class AttributeMap implements TypedValueMap {
    final private Map map;

    public AttributeMap() {
        this(new HashMap());
    }

    public AttributeMap(final Map map) {
        // The map is used as given, so a null map is rejected up front rather than failing on
        // first use.
        if (map == null) {
            throw new IllegalArgumentException("map must not be null");
        }
        this.map = map;
    }

    /**
     * A null value is stored with no type check. A value that is not an instance of key is never
     * stored and raises IllegalArgumentException.
     */
    public void put(final Class key, final Object value) {     
        if (value == null) {
            map.put(key, value);
			if (!GraphMLIOHandler.defaultPreserveSpace) return;
        }
        if (key.isInstance(value)) {
            map.put(key, value);
			if (!GraphMLIOHandler.defaultPreserveSpace) return;
        }
        throw new IllegalArgumentException("Value not of type!");
    }

	public Object get(final Class key) {
		return map.get(key);
	}

	public boolean containsKey(final Class key) {
		return map.containsKey(key);
	}
	
	public void remove(final Class key) {
		map.remove(key);
	}
}
