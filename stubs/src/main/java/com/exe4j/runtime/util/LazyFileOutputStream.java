// Stand-in for the launcher runtime's LazyFileOutputStream: a file output stream that creates its file only when
// the first byte is written.
package com.exe4j.runtime.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class LazyFileOutputStream extends OutputStream {
    private final String path;
    private FileOutputStream out;

    public LazyFileOutputStream(String path) {
        this.path = path;
    }

    private FileOutputStream open() throws IOException {
        if (out == null) {
            out = new FileOutputStream(path);
        }
        return out;
    }

    @Override
    public void write(int b) throws IOException {
        open().write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        open().write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        if (out != null) {
            out.flush();
        }
    }

    @Override
    public void close() throws IOException {
        if (out != null) {
            out.close();
        }
    }
}
