package com.zendeno.agent.mbean;

import javax.management.openmbean.CompositeData;
import java.util.Map;

/**
 * Resolves the parts of an MBean attribute value by name: the items of open MBean composite data
 * and the entries of maps.
 */
public class AttributeResolver {

    private AttributeResolver() {
    }

    /**
     * @throws ResolveException if the value has no part with the name
     */
    public static Object resolve(Object value, String name) throws ResolveException {
        if (value instanceof CompositeData) {
            CompositeData data = (CompositeData)value;
            // containsKey first, because CompositeData.get throws InvalidKeyException for a key
            // that the data lacks.
            if (data.containsKey(name)) {
                return data.get(name);
            }
        } else if (value instanceof Map && ((Map)value).containsKey(name)) {
            // A map entry whose value is null still resolves, to null.
            return ((Map)value).get(name);
        }
        // Also reached when the value is neither composite data nor a map.
        throw new ResolveException("No value " + name + " in " + value.getClass().getName());
    }

    public static class ResolveException extends Exception {
        public ResolveException(String message) {
            super(message);
        }
    }
}
