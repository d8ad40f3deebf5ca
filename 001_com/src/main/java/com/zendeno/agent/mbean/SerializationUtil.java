package com.zendeno.agent.mbean;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Strings in the agent's messages that may be null: a flag whether a value follows, then the
 * value.
 */
public class SerializationUtil {

    private SerializationUtil() {
    }

    public static void writeString(DataOutput output, String value) throws IOException {
        output.writeBoolean(value != null);
        if (value != null) {
            output.writeUTF(value);
        }
    }

    public static String readString(DataInput input) throws IOException {
        return input.readBoolean() ? input.readUTF() : null;
    }
}
