package com.zendeno.agent.mbean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Values in the agent's messages: strings that may be null (a flag whether a value follows, then
 * the value), and the MBean infos and values, which go as length-prefixed serialized objects.
 */
public class SerializationUtil {

    private SerializationUtil() {
    }

    public static void writeString(DataOutput output, String value) throws IOException {
        // The flag comes first so that readString knows whether a UTF value follows; null writes
        // the flag alone.
        output.writeBoolean(value != null);
        if (value != null) {
            output.writeUTF(value);
        }
    }

    public static String readString(DataInput input) throws IOException {
        return input.readBoolean() ? input.readUTF() : null;
    }

    /**
     * An object that is not serializable, or whose class the other side may not have (not the
     * JDK's), goes as its text.
     */
    public static void writeObject(DataOutput output, Object value) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream objectOutput = new ObjectOutputStream(bytes) {
            {
                // Without this, replaceObject is never called.
                enableReplaceObject(true);
            }

            @Override
            protected Object replaceObject(Object object) {
                ClassLoader loader = object.getClass().getClassLoader();
                // A null loader is the bootstrap loader; together with the platform loader these
                // load the JDK's own classes.
                boolean jdk = loader == null || loader == ClassLoader.getPlatformClassLoader();
                // Called for every object in the graph, so a non-JDK element inside a JDK
                // collection or array goes as its text while the container stays.
                return object instanceof Serializable && jdk ? object : String.valueOf(object);
            }
        };
        objectOutput.writeObject(value);
        // Closed before the size is taken, so that all buffered bytes are in the array.
        objectOutput.close();
        // The length prefix lets readObject take exactly this object's bytes and leave the
        // following values in place.
        output.writeInt(bytes.size());
        output.write(bytes.toByteArray());
    }

    public static Object readObject(DataInput input) throws IOException {
        byte[] bytes = new byte[input.readInt()];
        input.readFully(bytes);
        ObjectInputStream objectInput = new ObjectInputStream(new ByteArrayInputStream(bytes));
        // Only classes of the bootstrap or platform loader may be read, the same rule that
        // writeObject applies; any other class rejects the stream.
        objectInput.setObjectInputFilter(info -> {
            Class<?> type = info.serialClass();
            // No class is named for checks of array lengths, depth or references; these are left
            // undecided.
            if (type == null) {
                return ObjectInputFilter.Status.UNDECIDED;
            }
            ClassLoader loader = type.getClassLoader();
            boolean jdk = loader == null || loader == ClassLoader.getPlatformClassLoader();
            return jdk ? ObjectInputFilter.Status.UNDECIDED : ObjectInputFilter.Status.REJECTED;
        });
        try {
            return objectInput.readObject();
        } catch (ClassNotFoundException e) {
            // Wrapped so that callers deal with IOException only.
            throw new IOException(e);
        } finally {
            objectInput.close();
        }
    }
}
