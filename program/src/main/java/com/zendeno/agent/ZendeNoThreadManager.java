package com.zendeno.agent;

import com.zendeno.agent.probe.ProbeDescriptor;
import com.zendeno.agent.probe.ProbeHandler;
import com.zendeno.agent.probe.events.ProbeEvent;
import com.zendeno.agent.probe.context.EventType;
import com.zendeno.agent.probe.payload.BasePayloadInfo;
import com.zendeno.agent.probe.structures.EventCollection;
import com.zendeno.agent.probe.structures.InterceptionSpec;
import com.zendeno.agent.probe.structures.ThreadState;
import com.zendeno.agent.util.collections.primitive.IntMap;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Per-thread manager that keeps the request stack, payload timing buffer
 * and probe events of a thread.
 */
public class ZendeNoThreadManager implements ProbeThreadManager {

    /**
     * Fallback returned when the current thread has no manager; it is shared by all such threads,
     * with thread ID 0.
     */
    private static final ZendeNoThreadManager INITIAL_THREAD_MANAGER = new ZendeNoThreadManager(0);

    /**
     * The request stack is limited in depth.
     */
    public static final int MAX_REQUEST_DEPTH = 20;

    /**
     * The thread ID.
     */
    public long threadId;
    public short lineNumberHint;

    private long[] currentRequests;

    /** Number of used entries in currentRequests, a stack of pairs [request ID, int value]. */
    private int currentRequestCount = 0;

    /**
     * Copy of currentRequests taken by initRequestState().
     */
    protected long[] sampledRequestState;

    /**
     * The length of the currently sampled request stack.
     */
    protected int sampledRequestCount = 0;

    /**
     * The payload array, buffered for speed.
     */
    private long[] payloadData;

    private Map<EventType, EventCollection> eventCollections;

    private static ThreadLocal<ZendeNoThreadManager> threadManagerLocal = new ThreadLocal<ZendeNoThreadManager>();

    /**
     * Gets the ZendeNo thread manager of the given thread.
     *
     * @param thread the current thread
     * @return an instance of ZendeNoThreadManager or null
     */
    private native static ZendeNoThreadManager getCurrentZendeNoThreadManager(Thread thread);


    private ZendeNoThreadManager(long threadId) {
        this.threadId = threadId;
    }

    public static ZendeNoThreadManager create(long threadId) {
        return new ZendeNoThreadManager(threadId);
    }

    public static ZendeNoThreadManager getZendeNoThreadManager() {
        ZendeNoThreadManager threadManager = threadManagerLocal.get();
        if (threadManager == null) {
                // A native lookup is cached per thread only when found, so threads without a
                // manager are looked up again on later calls.
                threadManager = getCurrentZendeNoThreadManager(Thread.currentThread());
            if (threadManager != null) {
                threadManagerLocal.set(threadManager);
            } else {
                threadManager = INITIAL_THREAD_MANAGER;
            }
        }
        return threadManager;
	}


    public void enterRequest(long id, int callerLineNumber) {
        synchronized (this) {
            if (currentRequests == null) {
                currentRequests = new long[MAX_REQUEST_DEPTH];
            }
            // The stack holds pairs, so one slot is kept free for the line number. Beyond depth
            // the pair is not stored but the count still grows, so exits stay balanced.
            if (currentRequestCount < currentRequests.length - 1) {
                // Zero is rejected as a request ID, so it never appears among the stored IDs.
                if (id == 0) {
                    throw new IllegalArgumentException("id is 0");
                }
                currentRequests[currentRequestCount] = id;
                currentRequests[currentRequestCount + 1] = callerLineNumber;
            }
            // The count may exceed the array length; readers cap it at MAX_REQUEST_DEPTH.
            currentRequestCount += 2;
        }
    }

    public void exitRequest() {
        synchronized (this) {
            currentRequestCount -= 2;
            // Extra exits clamp at zero rather than going negative.
            if (currentRequestCount < 0) {
                currentRequestCount = 0;
            }
        }
    }

    public void initRequestState() {
        synchronized (this) {
            // Snapshots the stack for the sampler; getRequestCount later checks whether it is
            // still unchanged.
            sampledRequestCount = Math.min(currentRequestCount, MAX_REQUEST_DEPTH);
            if (currentRequestCount > 0 && currentRequests != null) {
                if (sampledRequestState == null) {
                    sampledRequestState = new long[MAX_REQUEST_DEPTH];
                }
                System.arraycopy(currentRequests, 0, sampledRequestState, 0, currentRequests.length);
            }
        }
    }

    public int getRequestCount() {
        synchronized (this) {
            int cnt = Math.min(currentRequestCount, MAX_REQUEST_DEPTH);
            // Returns 0 unless the live stack still matches the snapshot, so a sample never
            // reports a request stack that changed after it was taken.
            if (sampledRequestCount != cnt || currentRequests == null || sampledRequestState == null) {
                return 0;
            }
            for (int i = 0; i < cnt; i++) {
                if (currentRequests[i] != sampledRequestState[i]) {
                    return 0;
                }
            }
            // An odd count would split an ID and line pair, so it is treated as invalid.
            if (sampledRequestCount % 2 > 0) {
                return 0;
            }
            return sampledRequestCount;
        }
    }

    public long[] getRequests() {
        return sampledRequestState;
    }

    public ProbeHandler.CallSite enterCallSite(String className, String methodName, boolean staticMethod) {
        return ProbeHandler.getCallSite0(threadId, true);
    }

    public void exitCallSite() {
        // nothing, for now
    }

    public void fillTiming(BasePayloadInfo basePayloadInfo) {
        if (payloadData == null) {
            payloadData = new long[7];
        }
        ProbeHandler.fillPayloadInfo0(payloadData, basePayloadInfo.getType(), false,
                threadId, currentRequestCount, currentRequests);
        basePayloadInfo.copyData(payloadData);
    }

    public void fillTimingAndId(BasePayloadInfo basePayloadInfo) {
        if (payloadData == null) {
            payloadData = new long[7];
        }
        ProbeHandler.fillPayloadInfo0(payloadData, basePayloadInfo.getType(), true,
                threadId, currentRequestCount, currentRequests);
        basePayloadInfo.copyData(payloadData);
    }

	/**
	 * Notifies this thread manager about an interception method that is starting.
	 * @param name name of the interception method
     * @param componentType component type of the method or 0
	 * @return method ID for the method (or 0 if there is none)
	 */
    public long enterInterceptionMethod(String name, int componentType) {
        long methodId = ProbeHandler.getInterceptionMethodId(name);
        enterSpecialMethod(methodId, componentType);
        return methodId;
    }

    public void enterSpecialMethod(long methodId, int componentType) {
        // Method ID 0 means no interception method, so nothing is entered or pushed.
        if (methodId != 0) {
            ProbeHandler.enterInterceptionMethod0(methodId, componentType, threadId);
            // The component type is stored in the line number slot of the request pair.
            enterRequest(methodId, componentType);
        }
    }

    /**
     * Notifies this thread manager about an interception method that is starting.
     *
     * @param spec the spec
     * @return method ID for the method (or 0 if there is none)
     */
    public long enterInterceptionMethod(InterceptionSpec spec, int componentType) {
        return enterInterceptionMethod(spec.getName(), componentType);
    }


    /**
     * Signals to this thread manager that a method with the given ID has finished.
     * @return whether the return value is non-null
     */
    public boolean exitInterceptionMethod(long methodId, Object returnValue) {
        // Long.MAX_VALUE marks an exit with no matching enter, so the request stack is not popped.
        if (methodId != 0 && methodId != Long.MAX_VALUE) {
            ProbeHandler.exitInterceptionMethod0(methodId, threadId);
            exitRequest();
        }
        return returnValue != null;
    }

    public void addEvent(EventType eventType, ProbeEvent event, int maximumSize) {
        synchronized (this) {
            if (eventCollections == null) {
                eventCollections = new HashMap<EventType, EventCollection>();
            }
            EventCollection ec = eventCollections.get(eventType);
            if (ec == null) {
                ec = new EventCollection(maximumSize);
                eventCollections.put(eventType, ec);
            }
            ec.add(event);
        }
    }

    /**
     * Removes all events of the specified type.
     *
     * @param eventType the event type
     * @return the event collection (or null)
     */
    public EventCollection removeEvents(EventType eventType) {
        synchronized (this) {
            EventCollection collection = null;
            // Returns null when no events exist for the type.
            if (eventCollections != null && !eventCollections.isEmpty()) {
                collection = eventCollections.remove(eventType);
            }
            return collection;
        }
    }

    /**
     * Removes and returns the events of the specified type.
     *
     * @param eventType the event type
     * @return the event collection (or null)
     */
    public EventCollection getAndResetEvents(EventType eventType) {
        synchronized (this) {
            if (eventCollections != null) {
                return eventCollections.remove(eventType);
            } else {
                return null;
            }
        }
    }

    /**
     * Serializes the collection of the requested type.
     *
     * @param eventType           the events type
     * @param threadState         the thread state
     * @param buffer              an array of bytes to be used as a scratch pad
     * @param eventSerializer     the serializer
     * @param dataOutputStream    the data output stream
     * @param descriptors         the cached descriptors
     * @throws IOException if serialization fails
     */
	public void writeEventObjects(EventType eventType, ThreadState threadState,
			byte[] buffer, EventType.EventSerializer eventSerializer, DataOutputStream dataOutputStream, IntMap<ProbeDescriptor> descriptors)
            throws IOException {
        synchronized (this) {
            if (eventCollections != null) {
                EventCollection eventCollection = eventCollections.get(eventType);
                if (eventCollection != null) {
                    eventType.writeEvents(eventCollection, threadState, buffer, eventSerializer, dataOutputStream, descriptors);
                }
            }
        }
    }

    /**
     * removes events
     */
    public void resetEvents() {
        synchronized (this) {
            if (eventCollections != null) {
                eventCollections.clear();
            }
        }
    }

    /**
     * Returns and resets the line number hint.
     *
     * @return line number hint
     */
    public short getAndResetLineNumberHint() {
        // The hint is consumed on read, so each hint is reported only once.
        short lineNumObject = lineNumberHint;
        lineNumberHint = 0;
        return lineNumObject;
    }

}
