package com.zendeno.core.comm.data;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.mbean.SerializationUtil;
import com.zendeno.core.snapshot.ProfilingData;

import java.io.File;
import java.io.IOException;

/**
 * The answer to an HPROF heap dump that is to be saved as a snapshot: whether it was saved, the
 * path asked for, the file it was saved to (another one when the path could not be written) and
 * the error, if any.
 */
public class HprofSaveResult extends ProfilingData {
    /**
     * FAILED until set, so a result that was never read or given a status reports a failed save.
     */
    private SaveStatus.Code status = SaveStatus.Code.FAILED;
    private String filePath;
    private File targetFile;
    private String errorDetail;

    public HprofSaveResult() {
    }

    public HprofSaveResult(SaveStatus.Code status, String filePath, File targetFile, String errorDetail) {
        this.status = status;
        this.filePath = filePath;
        this.targetFile = targetFile;
        this.errorDetail = errorDetail;
    }

    public SaveStatus.Code getStatus() {
        return status;
    }

    /**
     * The path that the dump was to be saved to.
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * The file that holds the dump, or null if it was not saved.
     */
    public File getTargetFile() {
        return targetFile;
    }

    /**
     * Why the dump was not saved where asked, or null.
     */
    public String getErrorDetail() {
        return errorDetail;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        // The status travels as the ordinal of SaveStatus.Code in one unsigned byte, so the order
        // of the constants is the format. A byte beyond the last constant throws
        // ArrayIndexOutOfBoundsException.
        status = SaveStatus.Code.values()[input.readUnsignedByte()];
        filePath = SerializationUtil.readString(input);
        String target = SerializationUtil.readString(input);
        // The target file travels as its path, and a null string stands for no file.
        targetFile = target == null ? null : new File(target);
        errorDetail = SerializationUtil.readString(input);
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        output.writeByte(status.ordinal());
        SerializationUtil.writeString(output, filePath);
        SerializationUtil.writeString(output, targetFile == null ? null : targetFile.getPath());
        SerializationUtil.writeString(output, errorDetail);
    }

    @Override
    public boolean isTransient() {
        return true;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
