package com.zendeno.core.task.progress;

/**
 * Is told the progress of long-running work.
 */
public interface ProgressListener {
    /**
     * Receives one event for each progress report.
     */
    void onProgress(ProgressEvent event);
}
