/*
 * Lists the recording kinds offered in the management menu. Each kind has a menu label and the
 * suffix of its MBean start and stop operation names, and builds the default argument list for
 * those calls. Lookup by menu index goes through an EnumLookup over values().
 */
package com.zendeno.attach.jmx;

import com.welneria.framework.util.EnumLookup;

public enum RecordingType {
    CPU("CPU data", "CPURecording"),
    ALLOCATIONS("Allocations", "AllocRecording"),
    THREADS("Thread data", "ThreadProfiling"),
    MONITORS("Monitor events", "MonitorRecording"),
    VM_TELEMETRY("VM telemetry data", "VMTelemetryRecording"),
    METHOD_STATISTICS("Method statistics", "MethodStatsRecording"),
    PROBES("Probes", "ProbeRecording");

    private static EnumLookup<RecordingType> byIndex = new EnumLookup<RecordingType>(values());

    public static String[] labels() {
        return byIndex.getLabels();
    }

    public static RecordingType fromIndex(int index) {
        return byIndex.get(index);
    }

    private String label;
    private String recordingName;

    RecordingType(String label, String recordingName) {
        this.label = label;
        this.recordingName = recordingName;
    }

    @Override
    public String toString() {
        return label;
    }

    /**
     * For example, CPU with start=true gives startCPURecording, and PROBES with start=false gives
     * stopProbeRecording.
     */
    public String startStopName(boolean start) {
        return (start ? "start" : "stop") + recordingName;
    }

    public InvocationParams createInvocationParams(boolean start) {
        switch (this) {
            // 1. name
            // 2. enable leak tracking
            case PROBES:
                // Starting probes takes a String and two booleans, with an empty name that
                // ManagementConsole overwrites for each probe; stopping takes only the name.
                if (start)
                    return new InvocationParams(new Object[] { "", true, true }, new Class[] { String.class, boolean.class, boolean.class });
                else
                    return new InvocationParams("", String.class);

            case CPU:
            case ALLOCATIONS:
                if (start)
                    return new InvocationParams(true, boolean.class);
                else
                    return InvocationParams.EMPTY;

            // THREADS, MONITORS, VM_TELEMETRY and METHOD_STATISTICS take no arguments for either
            // start or stop.
            default:
                return InvocationParams.EMPTY;
        }
    }
}
