package com.intellij.openapi.application;

import com.intellij.openapi.util.Computable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.SwingUtilities;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// the running application: its services, read actions and the event queue.
public class Application {
    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    public <T> T getService(Class<T> serviceClass) {
        return serviceClass.cast(services.get(serviceClass));
    }

    public <T> void registerService(Class<T> serviceClass, T service) {
        services.put(serviceClass, service);
    }

    /**
     * Runs at once with no read lock, unlike IntelliJ's.
     */
    public <T> T runReadAction(Computable<T> computation) {
        return computation.compute();
    }

    public void invokeLater(Runnable runnable) {
        SwingUtilities.invokeLater(runnable);
    }
}
