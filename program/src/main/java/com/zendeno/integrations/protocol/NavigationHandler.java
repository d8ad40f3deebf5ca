package com.zendeno.integrations.protocol;

/**
 * Shows the source of a class or method in the IDE.
 */
public interface NavigationHandler {

    /**
     * @return whether the target was found
     */
    boolean navigateTo(NavigationRequest aRequest);
}
