package com.zendeno.api.agent;

/**
 * Selects the kinds of asynchronous execution that CPU and allocation recording track, for
 * {@link Controller#startCPURecording(boolean, TrackingOptions)} and
 * {@link Controller#startAllocRecording(boolean, TrackingOptions)}. Each setter returns a copy, so
 * an options object can be shared.
 */
public class TrackingOptions {
    /**
     * All false on a new object: nothing is tracked until a setter enables it.
     */
    private boolean threadStart, executors, awt, swt, rmi, remoteEjb, webServices;

    /**
     * Copies every flag; a new flag must be added here, or each setter would reset it to false.
     */
    private TrackingOptions copy() {
        TrackingOptions o = new TrackingOptions();
        o.threadStart = threadStart;
        o.executors = executors;
        o.awt = awt;
        o.swt = swt;
        o.rmi = rmi;
        o.remoteEjb = remoteEjb;
        o.webServices = webServices;
        return o;
    }

    /**
     * Example: new TrackingOptions().threadStart(true).executors(true) yields a third object with
     * both set; the first two keep theirs.
     */
    public TrackingOptions threadStart(boolean b) { TrackingOptions o = copy(); o.threadStart = b; return o; }
    public TrackingOptions executors(boolean b) { TrackingOptions o = copy(); o.executors = b; return o; }
    public TrackingOptions awt(boolean b) { TrackingOptions o = copy(); o.awt = b; return o; }
    public TrackingOptions swt(boolean b) { TrackingOptions o = copy(); o.swt = b; return o; }
    public TrackingOptions rmi(boolean b) { TrackingOptions o = copy(); o.rmi = b; return o; }
    public TrackingOptions remoteEjb(boolean b) { TrackingOptions o = copy(); o.remoteEjb = b; return o; }
    public TrackingOptions webServices(boolean b) { TrackingOptions o = copy(); o.webServices = b; return o; }

    public boolean isThreadStart() { return threadStart; }
    public boolean isExecutors() { return executors; }
    public boolean isAwt() { return awt; }
    public boolean isSwt() { return swt; }
    public boolean isRmi() { return rmi; }
    public boolean isRemoteEjb() { return remoteEjb; }
    public boolean isWebServices() { return webServices; }
}
