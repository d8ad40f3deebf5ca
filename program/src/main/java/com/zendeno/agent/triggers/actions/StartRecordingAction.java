package com.zendeno.agent.triggers.actions;

import com.zendeno.agent.ControllerImpl;
import com.zendeno.agent.triggers.nanoxml.XMLElement;

/**
 * Starts the recordings that the action's child elements enable, CPU and allocation recording
 * with or without resetting the data recorded so far.
 */
public class StartRecordingAction extends RecordingAction {

    public StartRecordingAction(XMLElement action) {
        super(action);
    }

    @Override
    public void execute() {
        // Each kind starts on its own, in this order; the reset flags apply only to CPU and
        // allocation recording.
        if (cpu) {
            ControllerImpl.startCPURecording(cpuReset);
        }
        if (allocation) {
            ControllerImpl.startAllocRecording(allocationReset);
        }
        if (thread) {
            ControllerImpl.startThreadProfiling();
        }
        if (telemetry) {
            ControllerImpl.startVMTelemetryRecording();
        }
        if (methodStats) {
            ControllerImpl.startMethodStatsRecording();
        }
    }
}
