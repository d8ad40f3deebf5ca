package com.zendeno.core.model;

import com.zendeno.core.analysis.input.DumpInput;

import java.io.IOException;

/**
 * The class loader of a class as its class dump record names it.
 */
public class ClassLoaderInfo {
    private long loaderId;

    /**
     * Reads the id of the class loader object; 0 stands for the bootstrap loader.
     */
    public void read(DumpInput input, int version) throws IOException {
        // An id of 0 is the bootstrap loader.
        loaderId = input.readId();
    }

    public void skip(DumpInput input) throws IOException {
        // This must skip the same id width that read consumes, or the rest of the record is
        // misread.
        input.skipBytes(input.getIdSize());
    }

    public long getLoaderId() {
        return loaderId;
    }
}
