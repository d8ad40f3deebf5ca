/*
 * Defines a fixed set of named attribute value types, each with a numeric code used only for
 * ordering. Each constant registers itself by name, so fromName returns the shared instance for a
 * string.
 */
package graphml.io;

import app.util.DoubleCompare;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class AttributeType implements Comparable {
	
	/**
	 * This map is declared before the constants so it is already set when their constructors call
	 * put. Placed after them, it would be null at that point.
	 */
	private static final Map byName = new HashMap();
	
	public static final AttributeType INT = new AttributeType("INT", 1);
	public static final AttributeType LONG = new AttributeType("LONG", 2);
	public static final AttributeType FLOAT = new AttributeType("FLOAT", 3);
	public static final AttributeType DOUBLE = new AttributeType("DOUBLE", 4);
	public static final AttributeType STRING = new AttributeType("STRING", 5);
	public static final AttributeType BOOLEAN = new AttributeType("BOOLEAN", 6);
	/**
	 * COMPLEX has code 0, so compareTo sorts it before INT (1) and the other simple types.
	 */
	public static final AttributeType COMPLEX = new AttributeType("COMPLEX", 0);
	
    private final String name;
    private final int code;
	
	private AttributeType(final String name, final int num) {
        this.code = num;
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
		// A non-type argument throws ClassCastException at the cast.
		return DoubleCompare.compare(code, ((AttributeType)o).code);
	}
	
	public static AttributeType fromName(final String typeName) {
		if (typeName == null) {
			throw new NullPointerException("String value must not be null");
		}
		// Names match case-sensitively: "INT" returns INT, but "int" throws
		// IllegalArgumentException.
		if (byName.containsKey(typeName)) {
			return (AttributeType) byName.get(typeName);
		} else {
			throw new IllegalArgumentException("Unknown String value "+typeName+" for enumeration");
		}
	}
	
	
}
