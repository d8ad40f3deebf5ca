package com.zendeno.integrations.protocol;

/**
 * Shows the bytecode of a class or method in the IDE.
 */
public interface BytecodeNavigationHandler {

    /**
     * @return whether the target was found
     */
    boolean navigateToBytecode(NavigationRequest aRequest);
}
