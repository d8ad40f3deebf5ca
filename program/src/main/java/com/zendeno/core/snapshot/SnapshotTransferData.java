package com.zendeno.core.snapshot;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.core.api.progress.ProgressType;
import com.zendeno.core.connection.BaseConnection;

import java.io.DataInput;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The agent's answer that carries a file, such as a saved snapshot: after the response header, the
 * kind of the transfer (0 when the agent failed), then what the subclass reads; the file's bytes
 * are copied to the target file with the connection showing the progress.
 */
public abstract class SnapshotTransferData extends ProfilingData {

    /**
     * Starts as GENERAL and is changed only by a subclass after the file is complete.
     */
    public enum Status {
        /** The file was not written. */
        GENERAL,
        /**
         * The file was written to the requested target.
         */
        OK,
        /** The file went to a temporary file, as the target could not be written. */
        TEMP_FILE
    }

    protected final BaseConnection connection;
    protected File targetFile;
    /**
     * Read right after the base fields. 0 means the agent failed; the subclass gives meaning to
     * the other values.
     */
    protected int snapshotType;
    protected Status status = Status.GENERAL;

    protected SnapshotTransferData(BaseConnection connection, File targetFile) {
        this.connection = connection;
        this.targetFile = targetFile;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        snapshotType = input.readInt();
    }

    /**
     * Copies the given count of bytes.
     */
    protected void transfer(long size, DataInput input, OutputStream output, ProgressType progressType)
        throws IOException {
        // Copies in chunks of at most 65536 bytes. If the input ends before size bytes arrive,
        // readFully throws. When size is 0, the loop does not run, so the division never happens.
        byte[] buffer = new byte[65536];
        for (long done = 0; done < size; ) {
            // The chunk is at most the buffer length, so the cast to int keeps the value.
            int count = (int) Math.min(buffer.length, size - done);
            input.readFully(buffer, 0, count);
            output.write(buffer, 0, count);
            done += count;
            // The long arithmetic avoids overflow for large files. Example: 131072 of 262144 bytes
            // done gives 50.
            connection.showProgress(progressType, (int) (done * 100 / size), null);
        }
        connection.flushProgress();
    }

    /**
     * The file written, which may be a temporary file, see {@link #getStatus()}.
     */
    public File getTargetFile() {
        return targetFile;
    }

    public Status getStatus() {
        return status;
    }
}
