package com.zendeno.core.analysis;

import com.zendeno.core.analysis.dump.DumpIndex;

import java.io.EOFException;
import java.io.IOException;

/**
 * Reads the records of an HPROF file one after another: after the header ("JAVA PROFILE 1.0.x",
 * the id size and the time) each record has a tag, a time offset and the length of its body.
 * Heap dump records hold sub-records without lengths, each starting with its own tag.
 */
public class RecordScanner {
    /**
     * Tags of the top-level records used here; heap dump bodies are read as sub-records, each
     * starting with its own tag.
     */
    public static final int STRING = 0x01;
    public static final int LOAD_CLASS = 0x02;
    public static final int HEAP_DUMP = 0x0C;
    public static final int HEAP_DUMP_SEGMENT = 0x1C;

    private final DumpIndex input;
    private long next;

    public RecordScanner(DumpIndex input) {
        this.input = input;
    }

    /**
     * Reads the header.
     * @return the size of the object ids
     */
    public int readHeader() throws IOException {
        input.seek(0L);
        StringBuilder format = new StringBuilder();
        // The format string ends with a zero byte. The 32-character cap stops the loop early on a
        // file that is not HPROF and has no zero byte near the start.
        for (int c = input.readUnsignedByte(); c != 0 && format.length() < 32; c = input.readUnsignedByte()) {
            format.append((char) c);
        }
        if (!format.toString().startsWith("JAVA PROFILE 1.0.")) {
            throw new IOException("not an HPROF file: " + format);
        }
        int idSize = input.readInt();
        if (idSize != 4 && idSize != 8) {
            throw new IOException("unsupported id size " + idSize);
        }
        // Skips the 8-byte time of the dump; records start right after it.
        input.readLong();
        next = input.getPosition();
        return idSize;
    }

    /**
     * @return the next record, its position being that of its body, or null at the end of the file
     * @throws EOFException if the file ends within a record
     */
    public Record next() throws IOException {
        if (next >= input.getLength()) {
            return null;
        }
        input.seek(next);
        long length = 0L;
        int tag = 0;
        // With fewer than 9 bytes left, the tag and length stay 0, so body lies past the end and
        // the check below throws EOFException.
        if (next + 9 <= input.getLength()) {
            tag = input.readUnsignedByte();
            // Skips the 4-byte time offset of the record.
            input.readInt();
            // The body length is unsigned 32-bit; masking keeps bodies over 2 GB positive.
            length = input.readInt() & 0xffffffffL;
        }
        // The body follows the 1-byte tag, the 4-byte time and the 4-byte length, so it starts 9
        // bytes after the record.
        long body = next + 9;
        if (body + length > input.getLength()) {
            throw new EOFException("the heap dump ends within the record at position " + next + " ("
                + input.getLength() + " of " + (body + length) + " bytes)");
        }
        next = body + length;
        return new Record(tag, body, length);
    }

    /**
     * A record or a sub-record of a heap dump.
     */
    public static class Record {
        public final int tag;
        public final long position;
        public final long length;

        public Record(int tag, long position, long length) {
            this.tag = tag;
            this.position = position;
            this.length = length;
        }
    }
}
