package com.zendeno.core.util.store.cache;

import com.zendeno.core.util.store.block.BlockFile;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the most recently read blocks of a block file in memory. Writes go straight to the file,
 * so flushing the file is enough to store them.
 */
public class ObjectCache {
    private final BlockFile file;
    private final Map<Integer, ByteBuffer> blocks;

    public ObjectCache(final int capacity, BlockFile file) {
        this.file = file;
        // Access order puts the least recently read block first, so removeEldestEntry drops it
        // once more than capacity blocks are held.
        blocks = new LinkedHashMap<Integer, ByteBuffer>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Integer, ByteBuffer> eldest) {
                return size() > capacity;
            }
        };
    }

    /**
     * @return the number of a new block of the file
     */
    public int allocate() {
        return file.allocate();
    }

    /**
     * The contents of a block, read only.
     */
    public synchronized ByteBuffer get(int block) throws IOException {
        ByteBuffer data = blocks.get(block);
        if (data == null) {
            data = file.read(block);
            blocks.put(block, data);
        }
        // Callers get a read-only view with its own position, so they can neither change nor move
        // the cached buffer.
        return data.asReadOnlyBuffer();
    }

    /**
     * Writes the remaining bytes of the buffer to the start of a block.
     */
    public synchronized void put(int block, ByteBuffer data) throws IOException {
        file.write(block, data);
        // The cached copy is dropped, so the next get reads the new contents from the file.
        blocks.remove(block);
    }
}
