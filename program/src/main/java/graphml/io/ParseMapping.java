package graphml.io;

import app.base.ValueSetter;
import app.util.ValueMapper;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * What GraphMLIOHandler.createParseMapping hands back for the mapping it installs: the values read
 * for it, for each graph element that had one. They are held in a WeakHashMap, so elements that
 * are no longer referenced elsewhere may drop out.
 */
public class ParseMapping extends ValueMapper implements ValueSetter {
    private final Map<Object, Object> values = new WeakHashMap<>();

    public Object get(Object key) { return values.get(key); }

    public void setValue(Object key, Object value) { values.put(key, value); }

    public void setIntValue(Object key, int value) { values.put(key, value); }

    public void setDoubleValue(Object key, double value) { values.put(key, value); }

    public void setBooleanValue(Object key, boolean value) { values.put(key, value); }
}
