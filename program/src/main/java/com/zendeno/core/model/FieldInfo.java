package com.zendeno.core.model;

/**
 * A field of a class in a heap snapshot: its name, the basic type code that the heap dump gives it
 * (2 for object references, 4 to 11 for the primitive types as in {@link PrimitiveType}) and the
 * class that declares it. Fields are equal when these three are.
 */
public class FieldInfo {
    public static final int OBJECT_TYPE = 2;
    /** the descriptor character of each basic type code */
    private static final String DESCRIPTORS = "  L ZCFDBSIJ";

    protected final ClassDescriptor declaringClass;
    protected final String name;
    protected final int typeCode;

    public FieldInfo(ClassDescriptor declaringClass, String name, int typeCode) {
        this.declaringClass = declaringClass;
        this.name = name;
        this.typeCode = typeCode;
    }

    public String getName() {
        return name;
    }

    public ClassDescriptor getDeclaringClass() {
        return declaringClass;
    }

    /**
     * The class the field belongs to, whose other fields its value is read with.
     */
    public ClassDescriptor getType() {
        return declaringClass;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public boolean isReference() {
        return typeCode == OBJECT_TYPE;
    }

    /**
     * The type descriptor of the field; a heap dump names no class for references.
     */
    public String getSignature() {
        // A code outside the table, or one whose slot is blank, gives an empty string after trim,
        // e.g. code 10 gives "I" and code 3 gives "".
        char c = typeCode >= 0 && typeCode < DESCRIPTORS.length() ? DESCRIPTORS.charAt(typeCode) : ' ';
        return c == 'L' ? "Ljava/lang/Object;" : String.valueOf(c).trim();
    }

    public boolean equals(FieldInfo other) {
        // The declaring class is compared by identity, so fields of two separate descriptors of
        // one class are not equal.
        return other != null && typeCode == other.typeCode && name.equals(other.name)
            && declaringClass == other.declaringClass;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FieldInfo && equals((FieldInfo) o);
    }

    @Override
    public int hashCode() {
        // Leaves out the declaring class, so fields that equals tells apart may still share a
        // hash; equal fields always hash alike.
        return name.hashCode() * 31 + typeCode;
    }

    @Override
    public String toString() {
        return name;
    }
}
