/*
 * Receives a snapshot from the agent and writes one file in four sections: the snapshot payload,
 * the session handler's data, an optional heap dump and an 18-byte trailer. Each section after the
 * first is appended by reopening the file. The trailer stores the compression flags and the start
 * offsets of the session data and the dump, and SnapshotLoader reads it back from the end of the
 * file. The payload comes either inline from the agent stream or from a temporary file the agent
 * names.
 */
package com.zendeno.core.snapshot;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.util.TempDirectories;
import com.zendeno.core.comm.Debug;
import com.zendeno.core.connection.AgentTask;
import com.zendeno.core.connection.BaseConnection;
import com.zendeno.core.api.progress.ProgressType;
import com.zendeno.core.session.SessionHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class SnapshotSaver extends SnapshotTransferData {

    /**
     * Compression of the payload and session data is on unless this system property is true. Heap
     * dump compression is off unless its own property is true.
     */
    private static final boolean disableCompression = Boolean.getBoolean("zendeno.noSnapshotCompression");
    private static final boolean heapDumpCompression = Boolean.getBoolean("zendeno.heapDumpCompression");
    private SessionHandler sessionHandler;
    private File heapDumpFile;
    /**
     * Set only through setOutputFile; the constructor passes its outputFile to the superclass
     * instead.
     */
    private File outputFile;

    public SnapshotSaver(BaseConnection connection, File outputFile, SessionHandler sessionHandler, File heapDumpFile) {
        super(connection, outputFile);
        this.sessionHandler = sessionHandler;
        this.heapDumpFile = heapDumpFile;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        // Read before any output is opened, and later handed to the session handler's writer.
        boolean canDeletePayload = input.readBoolean();
        boolean useTempFile = false;

        BufferedOutputStream outputStream;
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
        } catch (FileNotFoundException e) {
            // If the target cannot be opened, output goes to a new temporary file, and a
            // successful save then gets the TEMP_FILE status.
            useTempFile = true;
            targetFile = File.createTempFile("zendeno", ".jps", TempDirectories.getTempDirectory());
            outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
        }

        OutputStream payloadStream = null;

        // compressed output stream on top which will write directly into the output file
        try {
            if (disableCompression) {
                payloadStream = outputStream;
            } else {
                payloadStream = new GZIPOutputStream(outputStream);
            }
            if (Debug.enabled) System.err.println("storing snapshot type " + snapshotType);
            // Type 0 stops here. The finally block closes the output, and status is not updated
            // because the code after the try is skipped.
            if (snapshotType == 0) {
                // error on native side
                System.err.println("native library snapshot error");
                return;
            }

            // Type 1 sends the payload inline, preceded by its byte count. Any other type sends a
            // path and a keep flag for a file the agent wrote.
            if (snapshotType == 1) {
                // transfer single snapshot data
                long size = input.readLong();
                transfer(size, input, payloadStream, ProgressType.TRANSFERRING_SNAPSHOT);
            } else {
                // transfer temporary file
                String fileName = input.readUTF();
                boolean keepFile = input.readBoolean();
                File temporaryFile = new File(fileName);
                // A missing or unreadable file ends the save with no trailer written and no status
                // set.
                if (!temporaryFile.exists() || !temporaryFile.canRead()) {
                    System.err.println("cannot read temp file");
                    return;
                }
                DataInputStream temporaryInputStream =
                    new DataInputStream(new BufferedInputStream(new FileInputStream(temporaryFile)));
                transfer(temporaryFile.length(), temporaryInputStream, payloadStream,
                          ProgressType.TRANSFERRING_SNAPSHOT);
                temporaryInputStream.close();
                if (!keepFile) {
                    temporaryFile.delete();
                }
            }

            if (Debug.enabled) System.err.println("storing frontend data");
            // Closing the GZIP stream finishes it and closes the file, so the length measured next
            // is the offset at which the session data starts.
            payloadStream.close();
            long payloadLength = targetFile.length();
            outputStream = new BufferedOutputStream(new FileOutputStream(targetFile, true));
            // The session data is its own GZIP stream, compressed under the same flag as the
            // payload.
            DataOutputStream dos = new DataOutputStream(disableCompression ? outputStream : new GZIPOutputStream(outputStream));
            sessionHandler.writeSnapshotData(connection, dos, canDeletePayload);
            dos.close();

            long heapDumpOffset = 0;
            // copy heap dump
            if (heapDumpFile != null && heapDumpFile.exists()) {
                // Records where the dump begins. It stays 0 when there is no dump file, and the
                // loader reads 0 as no dump.
                heapDumpOffset = targetFile.length();
                if (Debug.enabled) System.err.println("storing heap dump");
                outputStream = new BufferedOutputStream(new FileOutputStream(targetFile, true));
                OutputStream o;
                if (heapDumpCompression) {
                    o = new GZIPOutputStream(outputStream);
                } else {
                    o = outputStream;
                }
                DataInputStream heapDumpInput = new DataInputStream(new BufferedInputStream(new FileInputStream(heapDumpFile)));
                transfer(heapDumpFile.length(), heapDumpInput, o, ProgressType.TRANSFERRING_HEAP_DUMP);
                heapDumpInput.close();
                o.close();
            }

            // trailer: compression flags and offsets of the frontend data and the heap dump
            outputStream = new BufferedOutputStream(new FileOutputStream(targetFile, true));
            DataOutputStream dataOutputStream = new DataOutputStream(outputStream);

            // Exactly 18 bytes: 1 + 8 + 1 + 8. The loader seeks to the file length minus 18 and
            // reads these fields in this order, so neither the order nor the widths can change on
            // one side alone.
            dataOutputStream.writeBoolean(!disableCompression);
            dataOutputStream.writeLong(payloadLength);
            dataOutputStream.writeBoolean(heapDumpCompression);
            dataOutputStream.writeLong(heapDumpOffset);
            // Only flushed here; the finally block closes outputStream, which now refers to this
            // trailer stream.
            dataOutputStream.flush();
            if (Debug.enabled) System.err.println("snapshot stored");
        } catch (Error | RuntimeException e) {
            System.err.println("Error during snapshot saving");
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            if (BaseConnection.printErrors) {
                System.err.println("Error during snapshot saving");
                e.printStackTrace();
            }
            throw e;
        } finally {
            try {
                outputStream.close();
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            }
        }

        // Status is set only after a full write and only when AgentTask.isZendeNoFile accepts the
        // result; otherwise it is left as it was.
        if (AgentTask.isZendeNoFile(targetFile)) {
            if (useTempFile) {
                status = SnapshotTransferData.Status.TEMP_FILE;
            } else {
                status = SnapshotTransferData.Status.OK;
            }
        }
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    public boolean isTransient() {
        return false;
    }

    /**
     * The temporary file that the snapshot went to as the target could not be written, or null.
     */
    public File getTempFile() {
        return status == SnapshotTransferData.Status.TEMP_FILE ? targetFile : null;
    }

    public File getOutputFile() {
        return outputFile;
    }

    public void setOutputFile(File outputFile) {
        this.outputFile = outputFile;
    }

}
