package com.zendeno.core.analysis.query;

import com.zendeno.core.analysis.AnalysisOptions;
import com.zendeno.core.command.HeapDumpResult;
import com.zendeno.core.config.ProfilerConfig;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * What a stored analysis was made from: the dump (its size and time), the time range and the
 * options. A stored analysis is used again if they match; an option that is not given matches any.
 */
public class AnalysisDescriptor {
    private static final String FILE_NAME = "check.dat";
    /**
     * A file written with another version never matches.
     */
    private static final int VERSION = 1;

    private final File dumpFile;
    private final long startTime;
    private final long endTime;
    private final AnalysisOptions options;
    private HeapDumpResult result;

    public AnalysisDescriptor(File dumpFile, long startTime, long endTime, ProfilerConfig configuration,
        AnalysisOptions options) {
        this.dumpFile = dumpFile;
        this.startTime = startTime;
        this.endTime = endTime;
        this.options = options;
    }

    /**
     * Whether the analysis in the directory was made from what this describes.
     */
    public boolean matches(File directory) {
        File file = new File(directory, FILE_NAME);
        if (!file.isFile()) {
            result = HeapDumpResult.NO_ANALYSIS;
            return false;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // The dump is recognised only by its length and modification time; the reads follow
            // the order write uses.
            if (in.readInt() != VERSION || in.readLong() != dumpFile.length() || in.readLong() != dumpFile.lastModified()
                || in.readLong() != startTime || in.readLong() != endTime) {
                result = HeapDumpResult.DUMP_CHANGED;
                return false;
            }
            // Codes are compared in the order toCodes gives them; a wanted code of 0 accepts any
            // stored code.
            int[] wanted = options.toCodes();
            for (int code : wanted) {
                // A file with fewer codes than wanted ends in an EOFException, which is reported
                // as unreadable.
                int stored = in.readInt();
                if (code != 0 && code != stored) {
                    result = HeapDumpResult.OPTIONS_CHANGED;
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            result = HeapDumpResult.UNREADABLE;
            return false;
        }
    }

    /**
     * Why the last {@link #matches} failed.
     */
    public HeapDumpResult getResult() {
        return result;
    }

    public void write(File directory) throws IOException {
        // Same field order as matches reads.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(directory, FILE_NAME)))) {
            out.writeInt(VERSION);
            out.writeLong(dumpFile.length());
            out.writeLong(dumpFile.lastModified());
            out.writeLong(startTime);
            out.writeLong(endTime);
            for (int code : options.toCodes()) {
                out.writeInt(code);
            }
        }
    }
}
