package com.zendeno.attach.jmx;

import com.welneria.framework.util.EnumLookup;

/**
 * Which triggers the management console enables or disables: all of them, or those of the groups that the user
 * names (each group is one invocation, with the group ID added to the arguments).
 */
public enum TriggerScope {
    /**
     * One operation name serves enabling and disabling; the boolean from createInvocationParams
     * chooses which.
     */
    ALL("All triggers", "enableTriggers"),
    GROUPS("Trigger groups", "enableTriggerGroup");

    private static EnumLookup<TriggerScope> byIndex = new EnumLookup<TriggerScope>(values());

    public static String[] labels() {
        return byIndex.getLabels();
    }

    /**
     * Null for -1, no choice.
     */
    public static TriggerScope fromIndex(int index) {
        return byIndex.get(index);
    }

    private String label;
    private String operationName;

    TriggerScope(String label, String operationName) {
        this.label = label;
        this.operationName = operationName;
    }

    @Override
    public String toString() {
        return label;
    }

    public String getOperationName() {
        return operationName;
    }

    public InvocationParams createInvocationParams(boolean start) {
        // Only the start flag; for GROUPS the group ID is added after it, once per invocation.
        return new InvocationParams(start, boolean.class);
    }
}
