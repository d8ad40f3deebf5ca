package com.zendeno.core.analysis.query;

import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.model.ArrayObject;
import com.zendeno.core.model.FieldDescriptor;
import com.zendeno.core.model.HeapObject;

import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The values of the java.lang.String objects of an analysis, read from the dump when they are
 * asked for: the value array of bytes (Latin-1, or UTF-16 in the JVM's byte order, by the coder)
 * or of chars.
 */
public class StringRegistry {
    /**
     * Returned for anything that is no readable string. get() caches it like any value.
     */
    private static final String ERROR = "[ERROR]";

    private AbstractHeapAnalyzer analyzer;
    /**
     * Per-id cache. init clears it, because the ids belong to one analysis.
     */
    private final Map<Integer, String> values = new HashMap<Integer, String>();

    public void init(AbstractHeapAnalyzer analyzer) {
        this.analyzer = analyzer;
        values.clear();
    }

    /**
     * The value of the string object, kept once it is read.
     */
    public synchronized String get(int id) {
        // lookup never returns null, so a cached ERROR is never read again for that id.
        String value = values.get(id);
        if (value == null) {
            value = lookup(id);
            values.put(id, value);
        }
        return value;
    }

    /**
     * Reads the value of the string object.
     * @return the value, or "[ERROR]" if the object is no string that can be read
     */
    public synchronized String lookup(int id) {
        try {
            HeapObject string = analyzer.getObjectAt(id, null);
            if (string == null || string.getClassDescriptor() == null
                || !"java.lang.String".equals(string.getClassDescriptor().getName())) {
                return ERROR;
            }
            List<FieldDescriptor> fields = string.getClassDescriptor().getInstanceFields();
            Object arrayId = null;
            // Without a coder field the bytes are read as Latin-1.
            Object coder = 0;
            // Bounded by both lists, since an object may hold fewer values than its class has
            // fields.
            for (int i = 0; i < fields.size() && i < string.getValues().size(); i++) {
                if ("value".equals(fields.get(i).getName())) {
                    arrayId = string.getValues().get(i);
                } else if ("coder".equals(fields.get(i).getName())) {
                    coder = string.getValues().get(i);
                }
            }
            // A missing value field gives ERROR, while a non-Long or negative array id is taken as
            // an empty string.
            if (!(arrayId instanceof Long) || (Long) arrayId < 0) {
                return arrayId == null ? ERROR : "";
            }
            HeapObject array = analyzer.getObjectAt(((Long) arrayId).intValue(), null);
            if (!(array instanceof ArrayObject)) {
                return ERROR;
            }
            ArrayObject value = (ArrayObject) array;
            if (value.getLength() == 0) {
                return "";
            }
            // Two-byte elements are a char array and are read as chars whatever the coder says.
            if (value.getElementSize() == 2) {
                return new String(value.getChars(0, -1));
            }
            byte[] bytes = value.getBytes(0, -1);
            // Only a Byte of 1 means UTF-16. The default Integer 0 and any other value read as
            // Latin-1.
            if (!Byte.valueOf((byte) 1).equals(coder)) {
                return new String(bytes, StandardCharsets.ISO_8859_1);
            }
            // nativeOrder is the order of the JVM running this code.
            return new String(bytes, ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN
                ? StandardCharsets.UTF_16LE : StandardCharsets.UTF_16BE);
        } catch (Exception e) {
            // Any failure while reading yields ERROR, which get() then caches.
            return ERROR;
        }
    }
}
