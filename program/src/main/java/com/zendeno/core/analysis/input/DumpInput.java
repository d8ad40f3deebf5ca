package com.zendeno.core.analysis.input;

import com.zendeno.agent.io.ValueReader;
import com.zendeno.core.analysis.hprof.HprofAnalyzer;

import java.io.DataInput;
import java.io.IOException;

/**
 * Random access to the records of a heap dump, big-endian as HPROF writes them. Object ids are
 * {@link #getIdSize()} bytes wide. Reading past the end throws an {@link java.io.EOFException};
 * the reads that array objects make outside a scan throw it unchecked.
 */
public interface DumpInput extends DataInput, ValueReader {
    int getIdSize();

    /**
     * Reads one id of getIdSize bytes, widened to a long.
     */
    long readId() throws IOException;

    long getPosition();

    void seek(long position);

    void skip(long count) throws IOException;

    /**
     * Declared without IOException, unlike DataInput, so array objects can read values outside a
     * scan.
     */
    @Override
    char readChar();

    @Override
    void readFully(byte[] data);

    HprofAnalyzer getAnalyzer();
}
