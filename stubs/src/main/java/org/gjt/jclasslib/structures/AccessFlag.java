package org.gjt.jclasslib.structures;

/**
 * Stand-in for jclasslib's access flags (see README, "Stand-ins"): the access flag bits of the
 * class file format, which java.lang.reflect.Modifier shares.
 */
public enum AccessFlag {
    /**
     * Only four flags here; jclasslib defines more.
     */
    PUBLIC(0x0001),
    NATIVE(0x0100),
    INTERFACE(0x0200),
    ABSTRACT(0x0400);

    private final int flag;

    AccessFlag(int flag) {
        this.flag = flag;
    }

    public boolean isSet(int accessFlags) {
        return (accessFlags & flag) != 0;
    }
}
