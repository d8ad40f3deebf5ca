/*
 * Defines a fixed set of named attribute scopes, each with a bit mask. Each constant registers
 * itself by name, so fromName maps a string back to the shared instance.
 */
package graphml.io;

import app.util.DoubleCompare;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class AttributeScope implements Comparable {
		
	/**
	 * This map is declared before the constants so it exists when their constructors register
	 * themselves. Moved below them, it would still be null during those calls.
	 */
	private static final Map byName = new HashMap();
	
	// union of all scope bits
	public static final AttributeScope ALL = new AttributeScope("ALL", 2 * 2 * 2 * 2 * 2 - 1);
	public static final AttributeScope NODE = new AttributeScope("NODE", 2);
	public static final AttributeScope EDGE = new AttributeScope("EDGE", 2 * 2);
	public static final AttributeScope GRAPH = new AttributeScope("GRAPH", 2 * 2 * 2);
	public static final AttributeScope PORT = new AttributeScope("PORT", 2 * 2 * 2 * 2);
	public static final AttributeScope GRAPHML = new AttributeScope("GRAPHML", 1);
	
    private final String name;
    private final int mask;
	
	private AttributeScope(final String name, final int num) {
        this.mask = num;		
		this.name = name;
		byName.put(name, this);
    }
	
	public String toString() {
        return name;
    }

	public static Collection values() {
		return byName.values();
	}

	public String getName() {
		return name;
	}
	
	public int compareTo(final Object o) {
		// Scopes are ordered by mask, so GRAPHML (1) sorts first and ALL (31) last. A non-scope
		// argument throws ClassCastException.
		return DoubleCompare.compare(mask, ((AttributeScope)o).mask);
	}
	
	public static AttributeScope fromName(final String scopeName) {
		if (scopeName == null) {
			throw new NullPointerException("String value must not be null");
		}
		// Lookup is by exact, case-sensitive name: "NODE" returns NODE, and "node" throws.
		if (byName.containsKey(scopeName)) {
			return (AttributeScope) byName.get(scopeName);
		} else {
			throw new IllegalArgumentException("Unknown String value "+scopeName+" for enumeration");
		}
	}
		
}
