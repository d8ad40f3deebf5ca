package org.gjt.jclasslib.io;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.gjt.jclasslib.structures.ClassFile;
import org.gjt.jclasslib.structures.InvalidByteCodeException;

/**
 * Stand-in for jclasslib's class file reader (see README, "Stand-ins"): reads a class file.
 */
public final class ClassFileReader {
    private ClassFileReader() {
    }

    public static ClassFile readFromFile(File file) throws InvalidByteCodeException, IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            ClassFile classFile = new ClassFile();
            classFile.read(in);
            return classFile;
        } catch (EOFException e) {
            throw new InvalidByteCodeException("truncated class file " + file);
        }
    }
}
