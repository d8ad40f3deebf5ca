package com.zendeno.agent.util;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Values by class or package name, for lookups by the native agent: it writes a name as UTF-8
 * into a buffer of {@link #getBufferSize()} bytes and calls the method of
 * {@link #getLookupMethod()}.
 */
public class ClassNameMap<T> {
    private final Map<String, T> map;

    public ClassNameMap(Map<String, T> map) {
        // Copied, so later changes to the given map are not seen.
        this.map = new HashMap<String, T>(map);
    }

    public int size() {
        return map.size();
    }

    /**
     * The bytes that the longest name takes, at least 1.
     */
    public int getBufferSize() {
        // At least 1, so that an empty map still gives a usable size. Bytes count, not characters:
        // "ä.B" takes 4.
        int size = 1;
        for (String name : map.keySet()) {
            size = Math.max(size, name.getBytes(StandardCharsets.UTF_8).length);
        }
        return size;
    }

    public static Method getLookupMethod() throws NoSuchMethodException {
        // Found by name and parameter types, so renaming lookup or changing its parameters breaks
        // the native lookup.
        return ClassNameMap.class.getMethod("lookup", ByteBuffer.class, int.class);
    }

    /**
     * The value of the name in the first length bytes of the buffer, or null.
     */
    public T lookup(ByteBuffer buffer, int length) {
        // length must not exceed the buffer's limit, or get throws BufferUnderflowException.
        byte[] bytes = new byte[length];
        // The duplicate leaves the caller's position untouched and lets the read start at 0
        // whatever that position is.
        ByteBuffer view = buffer.duplicate();
        view.position(0);
        view.get(bytes);
        return map.get(new String(bytes, StandardCharsets.UTF_8));
    }
}
