package org.gjt.jclasslib.structures;

/**
 * Stand-in for jclasslib's method entry (see README, "Stand-ins"): one method of a class file,
 * whose name and descriptor are read from the class file's constant pool when asked for.
 */
public class MethodInfo {
    private final ClassFile classFile;
    private final int accessFlags;
    private final int nameIndex;
    private final int descriptorIndex;

    /** A method of no class file: its name and descriptor cannot be read. */
    public MethodInfo() {
        this(null, 0, 0, 0);
    }

    MethodInfo(ClassFile classFile, int accessFlags, int nameIndex, int descriptorIndex) {
        this.classFile = classFile;
        this.accessFlags = accessFlags;
        this.nameIndex = nameIndex;
        this.descriptorIndex = descriptorIndex;
    }

    public int getAccessFlags() {
        return accessFlags;
    }

    public String getName() throws InvalidByteCodeException {
        return utf8(nameIndex);
    }

    public String getDescriptor() throws InvalidByteCodeException {
        return utf8(descriptorIndex);
    }

    private String utf8(int index) throws InvalidByteCodeException {
        if (classFile == null) {
            throw new InvalidByteCodeException("method of no class file");
        }
        return classFile.getUtf8(index);
    }
}
