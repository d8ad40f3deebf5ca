package com.zendeno.core.analysis.dump;

import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.analysis.hprof.HprofAnalyzer;
import com.zendeno.core.analysis.input.DumpInput;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;

/**
 * The dump file of an analysis, read through a buffer at any position. Object references that
 * values hold are turned into the ids of the analysis.
 */
public class DumpIndex implements DumpInput, Closeable {
    private final RandomAccessFile file;
    private final long length;
    private final AbstractHeapAnalyzer analyzer;
    /**
     * Reads go through a 64 KiB window of the file.
     */
    private final byte[] buffer = new byte[1 << 16];
    private long bufferStart;
    private int bufferLength;
    private int offset;
    /**
     * 4 until the header has been read and setIdSize called.
     */
    private int idSize = 4;

    private DumpIndex(File dumpFile, AbstractHeapAnalyzer analyzer) throws IOException {
        file = new RandomAccessFile(dumpFile, "r");
        length = file.length();
        this.analyzer = analyzer;
    }

    /**
     * Opens the dump file. A heap dump holds one moment; the time range of the analysis does not
     * select anything in it.
     */
    public static DumpIndex open(File dumpFile, long startTime, long endTime, AbstractHeapAnalyzer analyzer)
        throws IOException {
        return new DumpIndex(dumpFile, analyzer);
    }

    public long getLength() {
        return length;
    }

    public void setIdSize(int idSize) {
        this.idSize = idSize;
    }

    @Override
    public int getIdSize() {
        return idSize;
    }

    @Override
    public HprofAnalyzer getAnalyzer() {
        return (HprofAnalyzer) analyzer;
    }

    @Override
    public long getPosition() {
        return bufferStart + offset;
    }

    @Override
    public void seek(long position) {
        // A position inside the buffered window, its end included, moves only the offset; any
        // other position empties the buffer, and the next read fills it from there.
        if (position >= bufferStart && position <= bufferStart + bufferLength) {
            offset = (int) (position - bufferStart);
        } else {
            // Positions past the end are accepted here; only a later read fails with EOFException.
            bufferStart = position;
            bufferLength = 0;
            offset = 0;
        }
    }

    @Override
    public void skip(long count) {
        seek(getPosition() + count);
    }

    @Override
    public int skipBytes(int count) {
        skip(count);
        // The full count is always reported, even past the end of the file.
        return count;
    }

    private boolean fill() throws IOException {
        // Refilling starts at the current position, so bytes already read are not read again.
        bufferStart += offset;
        offset = 0;
        bufferLength = 0;
        if (bufferStart < length) {
            file.seek(bufferStart);
            // Reads at most up to the end of the file. A short read is allowed, and -1 becomes 0,
            // which means the end of the file.
            bufferLength = Math.max(0, file.read(buffer, 0, (int) Math.min(buffer.length, length - bufferStart)));
        }
        return bufferLength > 0;
    }

    private int next() throws IOException {
        // EOFException lets callers tell a cut-off file from other I/O errors.
        if (offset >= bufferLength && !fill()) {
            throw new EOFException("unexpected end of the heap dump at position " + getPosition());
        }
        return buffer[offset++] & 0xff;
    }

    @Override
    public void readFully(byte[] data, int start, int count) throws IOException {
        while (count > 0) {
            if (offset >= bufferLength && !fill()) {
                throw new EOFException("unexpected end of the heap dump at position " + getPosition());
            }
            int n = Math.min(count, bufferLength - offset);
            System.arraycopy(buffer, offset, data, start, n);
            offset += n;
            start += n;
            count -= n;
        }
    }

    @Override
    public void readFully(byte[] data) {
        try {
            readFully(data, 0, data.length);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public boolean readBoolean() throws IOException {
        return next() != 0;
    }

    @Override
    public byte readByte() throws IOException {
        return (byte) next();
    }

    @Override
    public int readUnsignedByte() throws IOException {
        return next();
    }

    @Override
    public short readShort() throws IOException {
        return (short) readUnsignedShort();
    }

    @Override
    public int readUnsignedShort() throws IOException {
        return next() << 8 | next();
    }

    @Override
    public char readChar() {
        try {
            return (char) readUnsignedShort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public int readInt() throws IOException {
        // When all four bytes are in the buffer, the int is assembled in place; otherwise it is
        // read byte by byte across a refill. The order is big-endian.
        if (offset + 4 <= bufferLength) {
            int value = (buffer[offset] & 0xff) << 24 | (buffer[offset + 1] & 0xff) << 16
                | (buffer[offset + 2] & 0xff) << 8 | buffer[offset + 3] & 0xff;
            offset += 4;
            return value;
        }
        return next() << 24 | next() << 16 | next() << 8 | next();
    }

    @Override
    public long readLong() throws IOException {
        // The low word is masked so its sign does not spread into the high word.
        return (long) readInt() << 32 | readInt() & 0xffffffffL;
    }

    @Override
    public float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }

    @Override
    public double readDouble() throws IOException {
        return Double.longBitsToDouble(readLong());
    }

    @Override
    public long readId() throws IOException {
        // 4-byte ids are read unsigned, so 0xFFFFFFF0 becomes 4294967280, not -16.
        return idSize == 8 ? readLong() : readInt() & 0xffffffffL;
    }

    @Override
    public String readLine() {
        throw new UnsupportedOperationException("a heap dump has no lines");
    }

    @Override
    public String readUTF() throws IOException {
        // Reads a 2-byte length followed by modified UTF-8, through this class's own reads.
        return DataInputStream.readUTF(this);
    }

    /**
     * Reads a value of a basic type; an object reference becomes the id of the object in the
     * analysis, -1 for null or for an object that the analysis does not know.
     */
    @Override
    public Object readValue(int typeCode) throws IOException {
        // HPROF basic type codes: 2 object, 4 boolean, 5 char, 6 float, 7 double, 8 byte, 9 short,
        // 10 int, 11 long.
        switch (typeCode) {
            case 2:
                long address = readId();
                // A reference is returned as a Long id, not an Integer; a null address gives -1
                // without a lookup.
                return address == 0L ? -1L : (long) analyzer.getIdForAddress(address);
            case 4:
                return readBoolean();
            case 5:
                return readChar();
            case 6:
                return readFloat();
            case 7:
                return readDouble();
            case 8:
                return readByte();
            case 9:
                return readShort();
            case 10:
                return readInt();
            case 11:
                return readLong();
            default:
                throw new IOException("unknown basic type " + typeCode + " at position " + getPosition());
        }
    }

    @Override
    public void close() {
        // An error on close is printed, not thrown.
        try {
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
