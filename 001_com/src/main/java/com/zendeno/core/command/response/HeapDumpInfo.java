package com.zendeno.core.command.response;

import com.zendeno.core.analysis.DataSet;
import com.zendeno.core.command.HeapDumpResult;
import com.zendeno.core.snapshot.ProfilingData;

import java.io.File;

/**
 * The summary of a heap analysis: the size of its base set, why a stored analysis was not used,
 * where an analysis directory in the way was moved, and the options of the analysis.
 */
public class HeapDumpInfo extends ProfilingData {
    private int objectCount;
    private int instanceCount;
    private long shallowSize;
    private HeapDumpResult analysisResult;
    private File backupFile;
    private boolean computeRetained;
    private boolean filterReferences;
    private boolean partialDump;
    private boolean ignoreSoft;
    private boolean ignoreWeak;
    private boolean ignorePhantom;
    private boolean ignoreFinalizer;

    /**
     * The summary of an analysis that has no objects yet.
     */
    public HeapDumpInfo() {
    }

    public HeapDumpInfo(Throwable error) {
        super(error);
    }

    public HeapDumpInfo(DataSet baseSet, HeapDumpResult analysisResult, File backupFile) {
        objectCount = baseSet.size();
        instanceCount = baseSet.getInstanceCount();
        shallowSize = baseSet.getShallowSize();
        this.analysisResult = analysisResult;
        this.backupFile = backupFile;
    }

    public int getObjectCount() {
        return objectCount;
    }

    public int getInstanceCount() {
        return instanceCount;
    }

    public long getShallowSize() {
        return shallowSize;
    }

    public HeapDumpResult getAnalysisResult() {
        return analysisResult;
    }

    public File getBackupFile() {
        return backupFile;
    }

    public boolean isComputeRetained() {
        return computeRetained;
    }

    public boolean isFilterReferences() {
        return filterReferences;
    }

    public boolean isPartialDump() {
        return partialDump;
    }

    public HeapDumpInfo withComputeRetained(boolean value) {
        computeRetained = value;
        return this;
    }

    public HeapDumpInfo withFilterReferences(boolean value) {
        filterReferences = value;
        return this;
    }

    public HeapDumpInfo withPartialDump(boolean value) {
        partialDump = value;
        return this;
    }

    public HeapDumpInfo withIgnoreSoft(boolean value) {
        ignoreSoft = value;
        return this;
    }

    public HeapDumpInfo withIgnoreWeak(boolean value) {
        ignoreWeak = value;
        return this;
    }

    public HeapDumpInfo withIgnorePhantom(boolean value) {
        ignorePhantom = value;
        return this;
    }

    public HeapDumpInfo withIgnoreFinalizer(boolean value) {
        ignoreFinalizer = value;
        return this;
    }

    public boolean isIgnoreSoft() {
        return ignoreSoft;
    }

    public boolean isIgnoreWeak() {
        return ignoreWeak;
    }

    public boolean isIgnorePhantom() {
        return ignorePhantom;
    }

    public boolean isIgnoreFinalizer() {
        return ignoreFinalizer;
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
