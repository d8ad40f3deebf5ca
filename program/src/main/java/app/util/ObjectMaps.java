package app.util;

import app.base.Provider;
import app.base.ValueSetter;

import java.util.Map;

/** Maps for any keys. */
public final class ObjectMaps {

    private ObjectMaps() {
    }

    /** Values for keys, held in the given map and read back as a {@link Provider}. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static ValueSetter fromMap(final Map map) {
        // A local class, so one object is both the provider and the setter of the same map.
        class MapValues extends ValueMapper implements ValueSetter {
            public Object get(Object key) { return map.get(key); }

            public void setValue(Object key, Object value) { map.put(key, value); }

            /**
             * Stored boxed as an Integer; ValueMapper's getInt then reads it back through get.
             */
            public void setIntValue(Object key, int value) { map.put(key, value); }

            public void setDoubleValue(Object key, double value) { map.put(key, value); }

            public void setBooleanValue(Object key, boolean value) { map.put(key, value); }
        }
        return new MapValues();
    }
}
