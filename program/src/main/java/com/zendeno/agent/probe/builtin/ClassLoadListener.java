package com.zendeno.agent.probe.builtin;

import com.zendeno.agent.ZendeNoThreadManager;
import com.zendeno.agent.probe.BaseProbe;
import com.zendeno.agent.probe.events.ProbeEvent;
import com.zendeno.api.agent.probe.ProbeMetaData;

/**
 * The built-in probe for class loading: while it is recorded, every class that the native agent
 * reports as loaded becomes an event, described by the class and its loader.
 */
public class ClassLoadListener extends BaseProbe {
    /**
     * One shared instance receives every class-load report; the private constructor keeps it the
     * only one.
     */
    private static final ClassLoadListener INSTANCE = new ClassLoadListener();

    private ClassLoadListener() {
    }

    public static ClassLoadListener getInstance() {
        return INSTANCE;
    }

    @Override
    public ProbeMetaData getMetaData() {
        return ProbeMetaData.create("Class Loaders").events(true);
    }

    public void classLoaded(Class clazz, ClassLoader classLoader) {
        // contextImpl may be null, so it is checked before isRecording.
        if (contextImpl != null && contextImpl.isRecording()) {
            // A null loader means the bootstrap loader, which has no object to name.
            String loader = classLoader == null ? "bootstrap" : classLoader.getClass().getName();
            contextImpl.addEvent(new ProbeEvent(contextImpl.getProbeId(), 0, clazz.getName() + " (" + loader + ")",
                    System.nanoTime(), 0, ZendeNoThreadManager.getZendeNoThreadManager().threadId, null));
        }
    }
}
