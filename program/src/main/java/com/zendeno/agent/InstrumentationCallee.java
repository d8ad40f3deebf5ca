package com.zendeno.agent;

/**
 * Called by the code that the native agent instruments into profiled methods. The calls reach the
 * native agent only while call tree recording is on.
 */
public class InstrumentationCallee {
    /**
     * Volatile, so that every instrumented thread sees a change at once without a lock.
     */
    private static volatile boolean callTreeRecording = false;

    private static native void enterMethod0(short classId, short methodId, short lineNumber);

    private static native void exitMethod0(short classId, short methodId);

    private InstrumentationCallee() {
    }

    /**
     * Instrumented code calls this name and signature; renaming either breaks the call.
     */
    public static void __ejt_filter_enterMethod(short classId, short methodId, short lineNumber) {
        if (callTreeRecording) {
            // While recording is off, an instrumented call costs only this field read.
            enterMethod0(classId, methodId, lineNumber);
        }
    }

    public static void __ejt_filter_exitMethod(short classId, short methodId) {
        if (callTreeRecording) {
            exitMethod0(classId, methodId);
        }
    }

    public static void setCallTreeRecording(boolean enabled) {
        callTreeRecording = enabled;
    }

    public static boolean isCallTreeRecording() {
        return callTreeRecording;
    }

    /**
     * Allocation recording is done by {@link AllocationCallee}, which the instrumented allocation
     * sites call.
     */
    public static void setAllocRecording(boolean enabled) {
        AllocationCallee.allocRecording = enabled;
    }

    public static boolean isAllocRecording() {
        return AllocationCallee.isAllocRecording();
    }
}
