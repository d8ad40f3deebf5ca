package com.zendeno.attach.jmx;

import com.welneria.framework.util.EnumLookup;

/**
 * The operations of the main menu of the management console, in menu order.
 */
public enum Operation {
    START_RECORDING("Start recording"),
    STOP_RECORDING("Stop recording"),
    ENABLE_TRIGGERS("Enable triggers"),
    DISABLE_TRIGGERS("Disable triggers"),
    HEAP_DUMP("Trigger heap dump"),
    THREAD_DUMP("Trigger thread dump"),
    BOOKMARK("Add bookmark"),
    SAVE_SNAPSHOT("Save snapshot"),
    QUIT("Exit");

    /**
     * Built from values(), in declaration order; moving a constant moves its menu entry.
     */
    private static EnumLookup<Operation> byIndex = new EnumLookup<Operation>(values());

    public static String[] labels() {
        return byIndex.getLabels();
    }

    public static Operation fromIndex(int index) {
        return byIndex.get(index);
    }

    private String label;

    Operation(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
