package com.zendeno.core.util.store.block;

import com.zendeno.core.util.store.cache.ObjectCache;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

class BlockFileTest {
    @TempDir
    File dir;

    @Test
    void storesManyValuesThatReadBackAfterReopening() throws IOException {
        File file = new File(dir, "instances.dat");
        int blockSize = 256;
        // A long takes 8 bytes: 256 / 8 = 32 values per block, 16000 values in all.
        int valuesPerBlock = blockSize / 8;
        int blocks = 500;
        long[] expected = new long[blocks * valuesPerBlock];
        Random random = new Random(7);
        for (int i = 0; i < expected.length; i++) {
            expected[i] = random.nextLong();
        }

        try (BlockFile store = BlockFile.create(file, blockSize, true)) {
            // writes go through a cache much smaller than the file, in an order other than the
            // blocks' so that cached blocks are replaced and read again
            ObjectCache cache = new ObjectCache(16, store);
            for (int b = 0; b < blocks; b++) {
                // Blocks are numbered from 0 in the order they are allocated.
                assertEquals(b, cache.allocate());
            }
            for (int n = 0; n < blocks; n++) {
                // 7 and 500 share no factor, so n * 7 % 500 visits every block once: 0, 7, ...,
                // 497, then 4, 11 and so on.
                int b = n * 7 % blocks;
                // A block allocated but not yet written reads as zeros, also after it has left the
                // cache.
                assertEquals(0L, cache.get(b).getLong(0));
                ByteBuffer data = ByteBuffer.allocate(blockSize);
                for (int v = 0; v < valuesPerBlock; v++) {
                    data.putLong(expected[b * valuesPerBlock + v]);
                }
                data.flip();
                cache.put(b, data);
                assertEquals(expected[b * valuesPerBlock], cache.get(b).getLong(0));
            }
            store.flush();
        }

        try (BlockFile store = BlockFile.open(file)) {
            assertEquals(blockSize, store.getBlockSize());
            assertEquals(blocks, store.getBlockCount());
            for (int b = blocks - 1; b >= 0; b--) {
                ByteBuffer data = store.read(b);
                for (int v = 0; v < valuesPerBlock; v++) {
                    assertEquals(expected[b * valuesPerBlock + v], data.getLong(v * 8));
                }
            }
            // a block added after reopening reads as zeros until written
            int added = store.allocate();
            assertEquals(0L, store.read(added).getLong(blockSize - 8));
            // Only blocks up to the last allocated one can be read.
            assertThrows(IndexOutOfBoundsException.class, () -> store.read(added + 1));
        }
        // Besides the blocks the file holds 12 bytes: 12 + 500 * 256 = 128012. The block allocated
        // after reopening, never written, adds no length.
        assertEquals(12L + (long) blocks * blockSize, file.length());
    }

    @Test
    void temporaryStoreIsDeletedOnCloseAndOtherFilesAreRefused() throws IOException {
        try (BlockFile temporary = BlockFile.open()) {
            int block = temporary.allocate();
            // A write shorter than the block is accepted.
            temporary.write(block, ByteBuffer.wrap(new byte[] {1, 2, 3}));
            assertEquals(3, temporary.read(block).get(2));
        }
        File sets = new File(dir, "sets.dat");
        // setDeleteOnClose returns the store itself, so close removes the file.
        BlockFile.create(sets, 64, false).setDeleteOnClose(true).close();
        assertFalse(sets.exists());

        // A file that BlockFile did not write is refused when opened.
        Files.writeString(sets.toPath(), "no block file");
        assertThrows(IOException.class, () -> BlockFile.open(sets));
    }
}
