package com.zendeno.core.util.store.block;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;

/**
 * A file of fixed-size blocks, numbered from 0. The analysis keeps instance lists and object sets
 * in block files so that they need not stay in memory. A header holds the block size and the
 * block count, so that a block file written by one analysis can be opened by the next.
 */
public class BlockFile implements Closeable {
    public static final int BLOCK_SIZE = 4096;

    /**
     * The first int of the header; open refuses a file that does not start with it.
     */
    private static final int MAGIC = 0x5a424c4b;
    /**
     * The header holds magic, block size and block count, one int each; block 0 starts right after
     * it.
     */
    private static final int HEADER_SIZE = 12;

    private final File file;
    private final FileChannel channel;
    private final int blockSize;
    private final boolean direct;
    /**
     * Volatile, so getBlockCount sees allocations made on other threads without taking the lock.
     */
    private volatile int blockCount;
    private boolean deleteOnClose;

    private BlockFile(File file, FileChannel channel, int blockSize, boolean direct, int blockCount) {
        this.file = file;
        this.channel = channel;
        this.blockSize = blockSize;
        this.direct = direct;
        this.blockCount = blockCount;
    }

    /**
     * Creates an empty block file, replacing what the file held.
     * @param direct whether block buffers are direct buffers, outside the Java heap
     */
    public static BlockFile create(File file, int blockSize, boolean direct) throws IOException {
        if (blockSize <= 0) {
            throw new IllegalArgumentException("block size " + blockSize);
        }
        // TRUNCATE_EXISTING drops the blocks of an earlier file. The header is written at once, so
        // even an empty block file can be opened.
        FileChannel channel = FileChannel.open(file.toPath(), StandardOpenOption.READ,
            StandardOpenOption.WRITE, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
        BlockFile blocks = new BlockFile(file, channel, blockSize, direct, 0);
        blocks.writeHeader();
        return blocks;
    }

    /**
     * Opens a block file written before.
     */
    public static BlockFile open(File file) throws IOException {
        FileChannel channel = FileChannel.open(file.toPath(), StandardOpenOption.READ, StandardOpenOption.WRITE);
        ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE);
        // A positional read may return fewer bytes than asked for. The loop ends when the header
        // is full or the file ends.
        while (header.hasRemaining() && channel.read(header, header.position()) >= 0) {
        }
        // A file that is too short, has the wrong magic or has a block size of zero or less is
        // refused. Its channel is closed first so that it does not leak.
        if (header.hasRemaining() || header.getInt(0) != MAGIC || header.getInt(4) <= 0) {
            channel.close();
            throw new IOException(file + " is not a block file");
        }
        // A block file that is opened always reads into heap buffers.
        return new BlockFile(file, channel, header.getInt(4), false, header.getInt(8));
    }

    /**
     * Creates a block file in the temporary directory that is deleted on close.
     */
    public static BlockFile open() throws IOException {
        // The header of a temporary file is not written on close, since the file is deleted then.
        return create(File.createTempFile("blocks", ".dat"), BLOCK_SIZE, false).setDeleteOnClose(true);
    }

    public BlockFile setDeleteOnClose(boolean deleteOnClose) {
        this.deleteOnClose = deleteOnClose;
        return this;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public int getBlockCount() {
        return blockCount;
    }

    /**
     * Adds a block at the end; it reads as zeros until it is written.
     * @return the number of the new block
     */
    public synchronized int allocate() {
        // Synchronized because ++ on a volatile is not atomic. The file grows only when the block
        // is written.
        return blockCount++;
    }

    /**
     * Reads a block into a new buffer of one block size.
     */
    public ByteBuffer read(int block) throws IOException {
        long position = offset(block);
        ByteBuffer buffer = direct ? ByteBuffer.allocateDirect(blockSize) : ByteBuffer.allocate(blockSize);
        // reading stops at the end of the file: the rest of a block never written stays zero
        while (buffer.hasRemaining() && channel.read(buffer, position + buffer.position()) >= 0) {
        }
        // Position 0 and limit one block, so the caller gets the whole block.
        buffer.clear();
        return buffer;
    }

    /**
     * Writes the remaining bytes of the buffer, at most one block, to the start of a block. The
     * buffer's position is not changed.
     */
    public void write(int block, ByteBuffer data) throws IOException {
        long position = offset(block);
        if (data.remaining() > blockSize) {
            throw new IllegalArgumentException(data.remaining() + " bytes exceed the block size " + blockSize);
        }
        // The slice has its own position, so these writes leave the caller's buffer as it was.
        ByteBuffer source = data.slice();
        while (source.hasRemaining()) {
            // Positional writes leave the channel's position alone, so writers of different blocks
            // share no position.
            channel.write(source, position + source.position());
        }
    }

    /**
     * Writes the header and forces everything to the storage device.
     */
    public void flush() throws IOException {
        writeHeader();
        // false: only the contents must reach the device, not the file's metadata.
        channel.force(false);
    }

    @Override
    public synchronized void close() throws IOException {
        // A second close does nothing.
        if (!channel.isOpen()) {
            return;
        }
        try {
            // A file that is deleted on close skips the header write.
            if (!deleteOnClose) {
                writeHeader();
            }
        } finally {
            channel.close();
            if (deleteOnClose) {
                // Deleted after the channel is closed, because some platforms refuse to delete a
                // file that is still open.
                file.delete();
            }
        }
    }

    private long offset(int block) {
        // Only allocated blocks can be read or written.
        if (block < 0 || block >= blockCount) {
            throw new IndexOutOfBoundsException("block " + block + " of " + blockCount);
        }
        // Example: block 2 with size 4096 starts at 12 + 8192 = 8204. The long cast keeps large
        // offsets from overflowing int.
        return HEADER_SIZE + (long) block * blockSize;
    }

    private void writeHeader() throws IOException {
        ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).putInt(MAGIC).putInt(blockSize).putInt(blockCount);
        header.flip();
        while (header.hasRemaining()) {
            channel.write(header, header.position());
        }
    }
}
