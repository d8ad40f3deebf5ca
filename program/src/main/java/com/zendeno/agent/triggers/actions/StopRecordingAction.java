package com.zendeno.agent.triggers.actions;

import com.zendeno.agent.ControllerImpl;
import com.zendeno.agent.triggers.nanoxml.XMLElement;

/**
 * Stops the recordings that the action's child elements enable.
 */
public class StopRecordingAction extends RecordingAction {

    public StopRecordingAction(XMLElement action) {
        super(action);
    }

    @Override
    public void execute() {
        // Only the recordings whose flags are set are stopped, and always in this order; the
        // others keep running.
        if (cpu) {
            ControllerImpl.stopCPURecording();
        }
        if (allocation) {
            ControllerImpl.stopAllocRecording();
        }
        if (thread) {
            ControllerImpl.stopThreadProfiling();
        }
        if (telemetry) {
            ControllerImpl.stopVMTelemetryRecording();
        }
        if (methodStats) {
            ControllerImpl.stopMethodStatsRecording();
        }
    }
}
