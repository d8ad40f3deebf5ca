package com.zendeno.core.analysis.store;

import com.zendeno.core.util.collections.IntIterator;
import com.zendeno.core.util.collections.IntSequence;
import com.zendeno.core.util.collections.lists.IntArrayList;
import com.zendeno.core.util.store.block.BlockFile;

import java.io.Closeable;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;

/**
 * A list of ints, such as the ids of a data set, kept in blocks of a block file. The ints added
 * since the last full block stay in memory until the list is closed or stored.
 */
public class BlockIntList implements IntSequence, Closeable {
    private final BlockFile file;
    private final IntArrayList blocks = new IntArrayList();
    private final IntArrayList counts = new IntArrayList();
    /**
     * One block's worth of 4-byte ints, for example 1024 ints for a 4096-byte block.
     */
    private final int[] pending;
    private int pendingCount;
    /**
     * Counts flushed and pending ints together.
     */
    private int size;

    public BlockIntList(BlockFile file) {
        this.file = file;
        pending = new int[file.getBlockSize() / 4];
    }

    public BlockFile getFile() {
        return file;
    }

    public void add(int value) throws IOException {
        pending[pendingCount++] = value;
        size++;
        // Flushing once full means pending is never left full between calls.
        if (pendingCount == pending.length) {
            flushPending();
        }
    }

    private void flushPending() throws IOException {
        if (pendingCount > 0) {
            // ByteBuffer writes big-endian by default, and the iterator reads the ints back with
            // getInt on the buffer file.read returns.
            ByteBuffer data = ByteBuffer.allocate(pendingCount * 4);
            for (int i = 0; i < pendingCount; i++) {
                data.putInt(pending[i]);
            }
            data.flip();
            // Each flush takes a new block. A partial block written by close or write stays
            // partial, which is why counts is kept per block.
            int block = file.allocate();
            file.write(block, data);
            blocks.add(block);
            counts.add(pendingCount);
            pendingCount = 0;
        }
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public IntIterator iterator() {
        return new IntIterator() {
            private int blockIndex;
            private ByteBuffer block;
            private int left;
            private int pendingIndex;

            @Override
            public boolean hasNext() {
                // Blocks are read first, then the ints still in memory.
                return left > 0 || blockIndex < blocks.size() || pendingIndex < pendingCount;
            }

            @Override
            public int next() {
                // A block is read only when the previous one is used up. Its count says how many
                // ints in it are valid.
                if (left == 0 && blockIndex < blocks.size()) {
                    try {
                        block = file.read(blocks.get(blockIndex));
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                    left = counts.get(blockIndex++);
                }
                if (left > 0) {
                    left--;
                    return block.getInt();
                }
                return pending[pendingIndex++];
            }
        };
    }

    /**
     * Writes the ints in memory to the file; the list can still be read and added to.
     */
    @Override
    public void close() throws IOException {
        // Only flushes, so the file stays open and the list stays usable.
        flushPending();
    }

    public void write(DataOutput out) throws IOException {
        // Flush first, so every int is in a listed block and nothing in memory is lost from the
        // stored form.
        flushPending();
        // The layout is size, block count, then block and count pairs. read() expects exactly this
        // order.
        out.writeInt(size);
        out.writeInt(blocks.size());
        for (int i = 0; i < blocks.size(); i++) {
            out.writeInt(blocks.get(i));
            out.writeInt(counts.get(i));
        }
    }

    public static BlockIntList read(DataInput in, BlockFile file) throws IOException {
        BlockIntList list = new BlockIntList(file);
        // Size is taken from the stream as it stands. The new list has no pending ints.
        list.size = in.readInt();
        for (int i = in.readInt(); i > 0; i--) {
            list.blocks.add(in.readInt());
            list.counts.add(in.readInt());
        }
        return list;
    }
}
