package org.gjt.jclasslib.structures;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Stand-in for jclasslib's class file structure (see README, "Stand-ins"): the access flags, the
 * name and the methods of a class file, with the constant pool entries that they name.
 */
public class ClassFile {
    /** UTF-8 entries as String, class entries as the Integer index of their name, others null. */
    private Object[] constantPool;
    private int accessFlags;
    private int thisClass;
    private MethodInfo[] methods;

    /** Reads the class file from its first byte on. */
    public void read(DataInputStream in) throws InvalidByteCodeException, IOException {
        if (in.readInt() != 0xCAFEBABE) {
            throw new InvalidByteCodeException("not a class file");
        }
        in.readInt(); // minor and major version
        constantPool = new Object[in.readUnsignedShort()];
        for (int i = 1; i < constantPool.length; i++) {
            int tag = in.readUnsignedByte();
            switch (tag) {
                case 1: constantPool[i] = in.readUTF(); break;
                case 7: constantPool[i] = in.readUnsignedShort(); break;
                case 8: case 16: case 19: case 20: in.skipNBytes(2); break;
                case 15: in.skipNBytes(3); break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: in.skipNBytes(4); break;
                case 5: case 6: in.skipNBytes(8); i++; break;
                default: throw new InvalidByteCodeException("invalid constant pool tag " + tag + " at entry " + i);
            }
        }
        accessFlags = in.readUnsignedShort();
        thisClass = in.readUnsignedShort();
        // The super class and interfaces are skipped here, unlike jclasslib, whose class file
        // reads and keeps them.
        in.skipNBytes(2); // super class
        in.skipNBytes(2L * in.readUnsignedShort()); // interfaces
        // Fields are skipped here, unlike jclasslib, whose class file keeps them.
        for (int count = in.readUnsignedShort(); count > 0; count--) {
            in.skipNBytes(6);
            skipAttributes(in);
        }
        methods = new MethodInfo[in.readUnsignedShort()];
        for (int i = 0; i < methods.length; i++) {
            methods[i] = new MethodInfo(this, in.readUnsignedShort(), in.readUnsignedShort(), in.readUnsignedShort());
            skipAttributes(in);
        }
    }

    private static void skipAttributes(DataInputStream in) throws IOException {
        for (int count = in.readUnsignedShort(); count > 0; count--) {
            in.skipNBytes(2);
            in.skipNBytes(in.readInt() & 0xFFFFFFFFL);
        }
    }

    public int getAccessFlags() {
        return accessFlags;
    }

    public MethodInfo[] getMethods() {
        return methods;
    }

    /** The class name with '/' between the package names, e.g. java/lang/String. */
    public String getThisClassName() throws InvalidByteCodeException {
        Object entry = thisClass < constantPool.length ? constantPool[thisClass] : null;
        if (!(entry instanceof Integer)) {
            throw new InvalidByteCodeException("constant pool entry " + thisClass + " is no class");
        }
        return getUtf8((Integer) entry);
    }

    String getUtf8(int index) throws InvalidByteCodeException {
        if (index <= 0 || index >= constantPool.length || !(constantPool[index] instanceof String)) {
            throw new InvalidByteCodeException("constant pool entry " + index + " is no UTF-8 string");
        }
        return (String) constantPool[index];
    }
}
