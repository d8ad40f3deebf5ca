/*
 * Exposes the agent's profiling controls as a JMX MBean, forwarding each call directly to the
 * matching static method of ControllerImpl. Unlike the static Controller facade, none of these
 * methods checks whether the public controller is disabled, and none is synchronized. File names
 * arrive as strings and are wrapped in File objects, and the heap dump flags are assembled into a
 * HeapDumpOptions before forwarding.
 */
package com.zendeno.api.agent.mbean;

import com.zendeno.agent.ControllerImpl;
import com.zendeno.api.agent.HeapDumpOptions;

import java.io.File;

/**
 * Implementation of {@link RemoteControllerMBean}.
 */
public class RemoteController implements RemoteControllerMBean {

    @Override
    public void startCPURecording(boolean reset) {
        ControllerImpl.startCPURecording(reset);
    }

    @Override
    public void stopCPURecording() {
        ControllerImpl.stopCPURecording();
    }

    @Override
    public void startAllocRecording(boolean reset) {
        ControllerImpl.startAllocRecording(reset);
    }

    @Override
    public void stopAllocRecording() {
        ControllerImpl.stopAllocRecording();
    }

    @Override
    public void addBookmark(String description) {
        ControllerImpl.addBookmark(description);
    }

    @Override
    public void triggerHeapDumpWithOptions(boolean fullGc,
                                           boolean selectRecorded,
                                           boolean primitiveData,
                                           boolean calculateRetainedSizes) {
        // Each boolean parameter sets the like-named option on a fresh HeapDumpOptions through
        // chained setters, in parameter order.
        ControllerImpl.triggerHeapDump(new HeapDumpOptions().fullGc(fullGc).selectRecorded(selectRecorded).primitiveData(primitiveData).calculateRetainedSizes(calculateRetainedSizes));
    }

    @Override
    public void triggerHeapDump() {
        // The parameterless dump runs a full GC first, does not select recorded objects, and
        // includes primitive data and retained sizes.
        triggerHeapDumpWithOptions(true, false, true, true);
    }

    @Override
    public void saveSnapshot(String file) {
        // The second argument is false, the same value Controller.saveSnapshot passes.
        ControllerImpl.saveSnapshot(new File(file), false);
    }

    @Override
    public void startThreadProfiling() {
        ControllerImpl.startThreadProfiling();
    }

    @Override
    public void stopThreadProfiling() {
        ControllerImpl.stopThreadProfiling();
    }

    @Override
    public void startVMTelemetryRecording() {
        ControllerImpl.startVMTelemetryRecording();
    }

    @Override
    public void stopVMTelemetryRecording() {
        ControllerImpl.stopVMTelemetryRecording();
    }

    @Override
    public void saveSnapshotOnExit(String file) {
        ControllerImpl.saveSnapshotOnExit(new File(file));
    }

    @Override
    public void enableTriggerGroup(boolean enabled, String groupId) throws IllegalArgumentException {
        ControllerImpl.enableTriggerGroup(enabled, groupId);
    }

    @Override
    public void enableTriggers(boolean enabled) {
        ControllerImpl.enableTriggers(enabled);
    }
    
    @Override
    public void startMethodStatsRecording() {
        ControllerImpl.startMethodStatsRecording();
    }

    @Override
    public void stopMethodStatsRecording() {
        ControllerImpl.stopMethodStatsRecording();
    }

	@Override
	public void startMonitorRecording() {
		ControllerImpl.startMonitorRecording();
	}

	@Override
	public void startMonitorRecording(int blockedThreshold, int waitingThreshold) {
		ControllerImpl.startMonitorRecording(blockedThreshold, waitingThreshold);
	}

	@Override
	public void stopMonitorRecording() {
		ControllerImpl.stopMonitorRecording();
	}

    @Override
	public void triggerThreadDump() {
		ControllerImpl.triggerThreadDump();
	}
		
	@Override
	public void startProbeRecording(String probeName, boolean events, boolean specialRecording) {
		// The flag is wrapped in a one-element array for every probe name, whereas Controller
		// builds that array only for the JDBC probe and passes null for all others.
		ControllerImpl.startProbeRecording(probeName, events, new boolean[]{specialRecording});
	}


	@Override
	public void stopProbeRecording(String probeName) {
		ControllerImpl.stopProbeRecording(probeName);
	}
}
