/*
 * Links work that one thread hands to another, so a call tree can tie the call site that handed
 * off a task to the code that later runs it. On the handing-off side (Thread.start, Executor and
 * ExecutorService methods, scheduling, AWT InvocationEvent construction, SWT Display exec), the
 * task object is stored in callSiteMap with a call site captured on the current thread. On the
 * running side (run, call, InvocationEvent.dispatch), that site is removed and an interception
 * method is entered under its name, then exited when the run returns or throws. Per-thread state
 * holds a depth counter, so only the outermost of nested hand-offs records, and a frame stack that
 * pairs each entry with its exit. Which kinds of hand-off record is set by the enabledTypes slots,
 * filled from tracking options, a plain id list or the probe configuration.
 */
package com.zendeno.agent.probe.concurrency;

import com.zendeno.agent.Agent;
import com.zendeno.agent.InstrumentationCallee;
import com.zendeno.agent.ZendeNoThreadManager;
import com.zendeno.agent.probe.ProbeHandler;
import com.zendeno.agent.probe.builtin.CallTreeTracker;
import com.zendeno.agent.probe.builtin.WebServiceTracker;
import com.zendeno.agent.probe.builtin.ExecutorTracker;
import com.zendeno.agent.util.collect.common.maps.MapBuilder;
import com.zendeno.agent.util.InterceptionMethodBuilder;
import com.zendeno.api.agent.TrackingOptions;
import com.zendeno.api.agent.probe.InterceptionMethod;
import com.zendeno.api.agent.probe.InterceptorContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@com.zendeno.agent.probe.definition.ProbeMethods(methods = {@com.zendeno.agent.probe.definition.ProbeMethod(name = "start", flags = 6144),
        @com.zendeno.agent.probe.definition.ProbeMethod(name = "run", flags = 16384, returnKind = com.zendeno.agent.probe.definition.ReturnKind.VOID)})
public class ConcurrencyProbe extends com.zendeno.agent.probe.BaseProbe {
    // Set by create; the static enableFromOptions and enableTypes act on it and do nothing while
    // it is still null.
    private static volatile ConcurrencyProbe instance;
    private static final String submitMethod = "submit";
    private static final String invokeAllMethod = "invokeAll";
    private static final String invokeAnyMethod = "invokeAny";
    private static final String scheduleMethod = "schedule";

    // Type ids index enabledTypes, whose length of 8 covers ids 0 to 7; TYPE_THREAD_START_ALT has
    // the same value as TYPE_THREAD_START, so it selects the same slot.
    public static final int TYPE_NONE= 0;
    public static final int TYPE_THREAD_START= 1;
    public static final int TYPE_THREAD_START_ALT= 1;
    
public static final int TYPE_EXECUTORS= 2;
    
public static final int TYPE_AWT= 3;
    
public static final int TYPE_SWT= 4;
    
public static final int TYPE_RMI= 5;
    
public static final int TYPE_REMOTE_EJB= 6;
    
public static final int TYPE_WEB_SERVICES= 7;
    // Trackers switched on or off together by applyEnabledTypes from the enabled type slots.
    private final CallTreeTracker callTreeTracker;
    private final ExecutorTracker executorTracker;
    private final WebServiceTracker webServiceTracker;
    private final EjbTracker ejbTracker;

    // Maps each handed-off task object to the call site captured where it was handed off; every
    // read and write holds the lock on this map.
    private static final com.zendeno.agent.util.collections.WeakKeyMap<Object, ProbeHandler.CallSite> callSiteMap = new com.zendeno.agent.util.collections.WeakKeyMap<>();
    // Classes already passed through retransformClass, so each class is retransformed at most
    // once.
    private static final Map<Class, Boolean> transformedClasses = (new MapBuilder()).configure().build();
    // One slot per type id; applyEnabledTypes writes it under a lock on the array itself, while
    // isTypeEnabled reads it without one.
    private final boolean[] enabledTypes= new boolean[8];
    // Set once any id list has been applied; setConfiguration with override then leaves the
    // applied types in place.
    private boolean typesApplied = false;
    // Set when a configuration enables the probe with override; from then on retransformClass does
    // nothing.
    private boolean configured = false;
    private boolean active = false;

    // Per-thread state, created on the first get on each thread through initialValue.
    private ThreadLocal<ThreadState> threadState = new ThreadLocal<ThreadState>() {
        protected ThreadState createState() {
            return new ThreadState();
        }
        
        @Override
        protected ThreadState initialValue() {
            return createState();
        }
    };

    // Builds the probe and publishes it as the shared instance; a later call replaces it, and the
    // static entry points then act on the newest one.
    public static ConcurrencyProbe create(CallTreeTracker callTreeTracker, ExecutorTracker executorTracker, WebServiceTracker webServiceTracker, EjbTracker ejbTracker) {
        instance= new ConcurrencyProbe(callTreeTracker, executorTracker, webServiceTracker, ejbTracker);
        
        return instance;
    }

    private ConcurrencyProbe(CallTreeTracker callTreeTracker, ExecutorTracker executorTracker, WebServiceTracker webServiceTracker, EjbTracker ejbTracker) {
        this.callTreeTracker= callTreeTracker;
        this.executorTracker= executorTracker;
        this.webServiceTracker= webServiceTracker;
        this.ejbTracker= ejbTracker;
    }

    // Records the Thread object with a site typed TYPE_THREAD_START, so enterCallSite can skip it
    // when a frame of that type is already open on the running thread; no depth counter is used
    // here.
    public void beforeThreadStart(Class clazz, Object instance) {
        if (isTypeEnabled(TYPE_THREAD_START)) {
            lookupCallSite(instance, typedFactory, (ProbeHandler.CallSite) null, true);
        }
    }

    // Entry of run(): consumes the stored site when executors, thread start or SWT is enabled,
    // with the type check on; a frame is pushed either way, for afterThreadStart to pop.
    public void beforeExecutorCall(Class clazz, Object instance) {
        enterCallSite(instance, (isTypeEnabled(TYPE_EXECUTORS) || isTypeEnabled(TYPE_THREAD_START) || isTypeEnabled(TYPE_SWT)), true);
    }

    public void afterThreadStart(Class clazz) {
        exitCallSite();
    }

    // Entry of call(): consumes the stored site only when executors are enabled.
    public void beforeSubmit(Class clazz, Object instance) {
        enterCallSite(instance, isTypeEnabled(TYPE_EXECUTORS), true);
    }

    // All tasks of one invokeAll or invokeAny share one call site: the first lookup creates it,
    // and each later iteration passes the returned site on, so three tasks give three map entries
    // with the same site. An empty collection records nothing but still raises the depth.
    public void beforeInvokeAll(Class clazz, Object instance, Collection collection) {
        ConcurrencyProbe.ThreadState state = this.threadState.get();
        
        if (state.enterDepth() && isTypeEnabled(TYPE_EXECUTORS)) {
            ProbeHandler.CallSite callSite = null;
            
            Object o;
            
            // The lookup sits in the loop's update clause, so it runs after each next() has
            // fetched the task.
            for(Iterator e= collection.iterator(); e.hasNext(); callSite= lookupCallSite(o, plainFactory, callSite, true)) {
                o= e.next();
            }
        }
    }

    public void releaseDepth(Class clazz) {
        this.threadState.get().leaveDepth();
    }

    // Uses multipleFactory, so the stored site is marked for multiple execution.
    public void beforeSchedule(Class clazz, Object instance, Object param0) {
        enterWithMode(param0, true);
    }

    public void releaseScheduleDepth(Class clazz) {
        this.threadState.get().leaveDepth();
    }

    public void beforeInvokeAllAlt(Class clazz, Object instance, Object param0) {
        enterWithMode(param0, false);
    }

    public void afterSubmit(Class clazz) {
        exitCallSite();
    }

    public void releaseInvokeAllAltDepth(Class clazz) {
        this.threadState.get().leaveDepth();
    }

    public void beforeInvokeAny(Class clazz, Object instance, Object param0) {
        enterWithMode(param0, false);
    }

    public void releaseInvokeAnyDepth(Class clazz) {
        this.threadState.get().leaveDepth();
    }

    public void releaseRepeatDepth(Class clazz) {
        this.threadState.get().leaveDepth();
    }

    public void beforeRepeat(Class clazz, Object instance, Object param0) {
        enterWithMode(param0, false);
    }

    // enterDepth is evaluated first and always increments, so the depth rises even when executors
    // are disabled, and each caller's release method must lower it again. Only a call made at
    // depth 0 records; a submit nested inside another intercepted executor call on the same thread
    // is skipped.
    private void enterWithMode(Object task, boolean multiple) {
        ConcurrencyProbe.ThreadState state = this.threadState.get();
        if (state.enterDepth() && isTypeEnabled(TYPE_EXECUTORS)) {
            lookupCallSite(task, multiple ? this.multipleFactory : this.plainFactory, (ProbeHandler.CallSite) null, true);
        }
    }

    // On InvocationEvent construction, records the event object itself; its class is not
    // retransformed.
    public void beforeAwtEvent(Class clazz, Object instance) {
        if (isTypeEnabled(TYPE_AWT)) {
            lookupCallSite(instance, this.plainFactory, (ProbeHandler.CallSite) null, false);
        }
    }

    // On dispatch entry, consumes the site stored for the event and opens a frame; the type check
    // is off here, so it opens even when a frame of the same type is already open.
    public void afterAwtEvent(Class clazz, Object instance) {
        enterCallSite(instance, isTypeEnabled(TYPE_AWT), false);
    }

    // On dispatch exit, pops the frame pushed by afterAwtEvent.
    public void afterSwtEvent(Class clazz) {
        exitCallSite();
    }

    // Records the Runnable passed to Display exec, when this is the outermost call and SWT is
    // enabled.
    public void beforeSwtExec(Class clazz, Object instance, Object param0) {
        ConcurrencyProbe.ThreadState state= this.threadState.get();
        
        if (state.enterDepth() && isTypeEnabled(TYPE_SWT)) {
            lookupCallSite(param0, this.plainFactory, (ProbeHandler.CallSite) null, true);
        }
    }

    public void releaseSwtExecDepth(Class clazz) {
        this.threadState.get().leaveDepth();
    }

    // The run and call entries are built without a class name; every other entry is tied to one
    // JDK, AWT or SWT class. The executor and scheduler entries pass argument 0, the task, to
    // their handler.
    public InterceptionMethod[] getInterceptionMethods() {
        int flags;
        
        // Flags shared by every Executor, ExecutorService and ScheduledExecutorService entry.
        flags= 24848;
        
        return new InterceptionMethod[] {
            (new InterceptionMethodBuilder("run", "()V", 24582)).withHandler("run"),
            (new InterceptionMethodBuilder("call", "()Ljava/lang/Object;", 24838)).withHandler("call"),
            (new InterceptionMethodBuilder("java/util/concurrent/Executor", "execute", "(Ljava/lang/Runnable;)V", flags)).withHandler("execute").withArgumentIndexes(new int[]{0}),
            (new InterceptionMethodBuilder("java/util/concurrent/ExecutorService", "submit", "(Ljava/util/concurrent/Callable;)Ljava/util/concurrent/Future;", flags)).withHandler("submit").withArgumentIndexes(new int[]{0}),
            (new InterceptionMethodBuilder("java/util/concurrent/ExecutorService", "submit", "(Ljava/lang/Runnable;Ljava/lang/Object;)Ljava/util/concurrent/Future;", flags)).withHandler("submit").withArgumentIndexes(new int[]{0}),
            (new InterceptionMethodBuilder("java/util/concurrent/ExecutorService", "submit", "(Ljava/lang/Runnable;)Ljava/util/concurrent/Future;", flags)).withHandler("submit").withArgumentIndexes(new int[]{0}),
            (new InterceptionMethodBuilder("java/util/concurrent/ExecutorService", "invokeAll", "(Ljava/util/Collection;)Ljava/util/List;", flags)).withHandler("invokeMany").withArgumentIndexes(new int[]{0}),
            (new InterceptionMethodBuilder("java/util/concurrent/ExecutorService", "invokeAll", "(Ljava/util/Collection;JLjava/util/concurrent/TimeUnit;)Ljava/util/List;", flags)).withHandler("invokeMany").withArgumentIndexes(new int[]{0}),
            (new InterceptionMethodBuilder("java/util/concurrent/ExecutorService", "invokeAny", "(Ljava/util/Collection;)Ljava/lang/Object;", flags)).withHandler("invokeMany").withArgumentIndexes(new int[]{0}),
            (new InterceptionMethodBuilder("java/util/concurrent/ExecutorService", "invokeAny", "(Ljava/util/Collection;JLjava/util/concurrent/TimeUnit;)Ljava/lang/Object;", flags)).withHandler("invokeMany").withArgumentIndexes(new int[]{0}),
            (new InterceptionMethodBuilder("java/util/concurrent/ScheduledExecutorService", "schedule", "(Ljava/lang/Runnable;JLjava/util/concurrent/TimeUnit;)Ljava/util/concurrent/ScheduledFuture;", flags)).withHandler("schedule").withArgumentIndexes(new int[]{0}),
            (new InterceptionMethodBuilder("java/util/concurrent/ScheduledExecutorService", "schedule", "(Ljava/util/concurrent/Callable;JLjava/util/concurrent/TimeUnit;)Ljava/util/concurrent/ScheduledFuture;", flags)).withHandler("schedule").withArgumentIndexes(new int[]{0}),
            (new InterceptionMethodBuilder("java/util/concurrent/ScheduledExecutorService", "scheduleAtFixedRate", "(Ljava/lang/Runnable;JJLjava/util/concurrent/TimeUnit;)Ljava/util/concurrent/ScheduledFuture;", flags)).withHandler("repeat").withArgumentIndexes(new int[]{0}),
            (new InterceptionMethodBuilder("java/util/concurrent/ScheduledExecutorService", "scheduleWithFixedDelay", "(Ljava/lang/Runnable;JJLjava/util/concurrent/TimeUnit;)Ljava/util/concurrent/ScheduledFuture;", flags)).withHandler("repeat").withArgumentIndexes(new int[]{0}),
            (new InterceptionMethodBuilder("java/awt/event/InvocationEvent", "<init>", "(Ljava/lang/Object;ILjava/lang/Runnable;Ljava/lang/Object;Z)V", 70656)).withHandler("initInvocationEvent"),
            (new InterceptionMethodBuilder("java/awt/event/InvocationEvent", "dispatch", "()V", 16384)).withHandler("dispatchInvocationEvent"),
            (new InterceptionMethodBuilder("org/eclipse/swt/widgets/Display", "asyncExec", "(Ljava/lang/Runnable;)V", 16384)).withHandler("displayExec").withArgumentIndexes(new int[]{0}),
            (new InterceptionMethodBuilder("org/eclipse/swt/widgets/Display", "syncExec", "(Ljava/lang/Runnable;)V", 16384)).withHandler("displayExec").withArgumentIndexes(new int[]{0})
        };
    }

    /**
     * The handler of an intercepted method: "start" for Thread.start (a method of the class
     * annotation), else the handler of the first interception method with its class (or any
     * class), name and signature; null if none matches.
     */
    private String findHandler(String className, String methodName, String methodSignature) {
        // Class names may arrive with dots or slashes, so they are compared in slash form;
        // Thread.start is not among the interception methods and is checked first.
        if (methodName.equals("start") && "java/lang/Thread".equals(className.replace('.', '/'))) {
            return "start";
        }
        // Built on the first lookup and cached; concurrent first calls may each build the array,
        // and the arrays they build are equal.
        if (handlerMethods == null) {
            handlerMethods = getInterceptionMethods();
        }
        // The first match wins, and overloads such as the three submit forms are told apart only
        // by their signature.
        for (InterceptionMethod m : handlerMethods) {
            if (m.getMethodName().equals(methodName) && m.getMethodSignature().equals(methodSignature)
                    && (m.getClassName() == null || m.getClassName().equals(className.replace('.', '/')))) {
                // The cast holds because getInterceptionMethods builds every entry with
                // InterceptionMethodBuilder.
                return ((InterceptionMethodBuilder) m).getHandler();
            }
        }
        return null;
    }

    private InterceptionMethod[] handlerMethods;

    /**
     * Routes the entry of an intercepted method to the handler of its interception method.
     */
    @Override
    public void interceptionEnter(InterceptorContext context, Object object, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Object[] parameters) {
        // This lookup runs on every intercepted entry: a check for Thread.start, then a linear
        // scan over the 18 interception methods.
        String handler = findHandler(declaringClassName, methodName, methodSignature);
        // The task argument, or null when the method takes no parameters.
        Object param0 = parameters != null && parameters.length > 0 ? parameters[0] : null;
        if ("start".equals(handler)) {
            beforeThreadStart(declaringClass, object);
        } else if ("run".equals(handler)) {
            beforeExecutorCall(declaringClass, object);
        } else if ("call".equals(handler)) {
            beforeSubmit(declaringClass, object);
        } else if ("execute".equals(handler)) {
            // execute, submit and schedule record their task with a plain call site through
            // enterWithMode.
            beforeInvokeAllAlt(declaringClass, object, param0);
        } else if ("submit".equals(handler)) {
            beforeInvokeAny(declaringClass, object, param0);
        } else if ("schedule".equals(handler)) {
            beforeRepeat(declaringClass, object, param0);
        } else if ("repeat".equals(handler)) {
            // a task scheduled at a fixed rate or delay runs repeatedly
            beforeSchedule(declaringClass, object, param0);
        } else if ("invokeMany".equals(handler)) {
            // The cast holds because every invokeAll and invokeAny signature takes a Collection
            // first.
            beforeInvokeAll(declaringClass, object, (Collection) param0);
        } else if ("initInvocationEvent".equals(handler)) {
            beforeAwtEvent(declaringClass, object);
        } else if ("dispatchInvocationEvent".equals(handler)) {
            afterAwtEvent(declaringClass, object);
        } else if ("displayExec".equals(handler)) {
            beforeSwtExec(declaringClass, object, param0);
        }
    }

    /**
     * Routes the exit of an intercepted method to the handler that ends what its entry started.
     */
    @Override
    public void interceptionExit(InterceptorContext context, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Object returnValue) {
        // Each handler whose entry raised the depth or pushed a frame lowers or pops it here;
        // start and initInvocationEvent need no exit step, as their entry does neither.
        String handler = findHandler(declaringClassName, methodName, methodSignature);
        if ("run".equals(handler)) {
            afterThreadStart(declaringClass);
        } else if ("call".equals(handler)) {
            afterSubmit(declaringClass);
        } else if ("execute".equals(handler)) {
            releaseInvokeAllAltDepth(declaringClass);
        } else if ("submit".equals(handler)) {
            releaseInvokeAnyDepth(declaringClass);
        } else if ("schedule".equals(handler)) {
            releaseRepeatDepth(declaringClass);
        } else if ("repeat".equals(handler)) {
            releaseScheduleDepth(declaringClass);
        } else if ("invokeMany".equals(handler)) {
            releaseDepth(declaringClass);
        } else if ("dispatchInvocationEvent".equals(handler)) {
            afterSwtEvent(declaringClass);
        } else if ("displayExec".equals(handler)) {
            releaseSwtExecDepth(declaringClass);
        }
    }

    @Override
    public void interceptionExceptionExit(InterceptorContext context, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Throwable exception) {
        // An exit by exception takes the same path with a null return value, so depth and frames
        // stay balanced when the intercepted method throws.
        interceptionExit(context, declaringClass, declaringClassName, methodName, methodSignature, null);
    }

    private boolean isTypeEnabled(int type) {
        // Recording needs both the global call-tree recording flag and the type's slot.
        return InstrumentationCallee.isCallTreeRecording() && enabledTypes[type];
    }

    private static ProbeHandler.CallSite createCallSite(boolean newEntry) {
        // The site is bound to the current thread's id from the thread manager; newEntry is passed
        // through unchanged.
        return ProbeHandler.getCallSite0(ZendeNoThreadManager.getZendeNoThreadManager().threadId, newEntry);
    }

    // removeCallSite consumes one execution of the stored site; with checkType set, a site whose
    // type already has an open frame on this thread opens no new frame.
    private void enterCallSite(Object target, boolean enterTimedCall, boolean checkType) {
        ThreadState state = threadState.get();
        ConcurrencyProbe.CallFrame frame = null;
        
        if (enterTimedCall) {
            ProbeHandler.CallSite site = removeCallSite(target);
            if (site != null && (!checkType || !state.hasFrameOfType(site.getType()))) {
                // The returned value is kept in the frame and handed back to
                // exitInterceptionMethod when the run ends.
                long l = contextImpl.getServices().getInterceptor().enterInterceptionMethod(site.toString(), 3);
                frame = new ConcurrencyProbe.CallFrame(l, site.getType());
            }
        }

        // a null frame is pushed as well so that the matching exit pops the right entry
        state.pushFrame(frame);
    }

    // Null placeholder frames are popped without effect, and an exit with no frame on the stack
    // does nothing.
    private void exitCallSite() {
        ConcurrencyProbe.CallFrame frame= threadState.get().popFrame();
        
        if (frame!= null) {
            contextImpl.getServices().getInterceptor().exitInterceptionMethod(frame.startTime, null);
        }
    }

    // If the target is already mapped, its site is compared with the given site or a fresh one
    // (newEntry false), and only when they are equal is its execution count raised; otherwise the
    // map stays as it was. If it is not mapped, the given or a fresh site (newEntry true) is
    // stored, unless the factory returns null. The site used is returned so beforeInvokeAll can
    // pass it on to the next task.
    private ProbeHandler.CallSite lookupCallSite(Object target, ConcurrencyProbe.CallSiteFactory callSiteFactory, ProbeHandler.CallSite callSite, boolean retransform) {
        ProbeHandler.CallSite cs= null;

        synchronized(callSiteMap) {
            cs= callSiteMap.get(target);
            
            if (cs!= null) {
                callSite= callSite!= null? callSite: callSiteFactory.create(false);
                
                if (cs.equals(callSite)) {
                    cs.incrementExecutionCount();
                }
            } else {
                callSite= callSite!= null? callSite: callSiteFactory.create(true);
                
                if (callSite!= null) {
                    callSiteMap.put(target, callSite);
                }
            }
        }

        // Runs outside the lock on callSiteMap.
        if (retransform) {
            this.retransformClass(target);
        }

        return callSite;
    }

    // Works only until configured is set, handles each class at most once, and skips
    // java.lang.Thread itself.
    private void retransformClass(Object object) {
        if (!configured) {
            Class clazz= object.getClass();
            
            if (!transformedClasses.containsKey(clazz)) {
                transformedClasses.put(clazz, Boolean.TRUE);
                
                if (!clazz.getName().equals("java.lang.Thread")) {
                    Agent.retransform(clazz);
                }
            }
        }
    }

    // Returns the site even when it stays mapped; the entry is dropped only once
    // decrementExecutionCount reports true. A null object returns null without taking the lock.
    public static ProbeHandler.CallSite removeCallSite(Object object) {
        if (object == null) {
            return null;
        }
        
        ProbeHandler.CallSite callSite;
        
        synchronized(callSiteMap) {
            callSite= callSiteMap.get(object);
            
            if (callSite!= null && callSite.decrementExecutionCount()) {
                callSiteMap.remove(object);
            }
        }
        
        return callSite;
    }

    // Each true option flag adds its type id; types left out end up disabled, because
    // applyEnabledTypes clears every slot first.
    public static void enableFromOptions(TrackingOptions options) {
        ConcurrencyProbe probe= instance;
        
        if (options!= null && probe!= null) {
            List<Integer> list= new ArrayList();
            
            if (options.isThreadStart()) {
                list.add(TYPE_THREAD_START);
            }
            
            if (options.isExecutors()) {
                list.add(TYPE_EXECUTORS);
            }
            
            if (options.isAwt()) {
                list.add(TYPE_AWT);
            }
            
            if (options.isSwt()) {
                list.add(TYPE_SWT);
            }
            
            if (options.isRmi()) {
                list.add(TYPE_RMI);
            }
            
            if (options.isRemoteEjb()) {
                list.add(TYPE_REMOTE_EJB);
            }
            
            if (options.isWebServices()) {
                list.add(TYPE_WEB_SERVICES);
            }
            
            probe.applyEnabledTypes(list);
        }
    }

    // Out-of-range ids in the list are ignored by applyEnabledTypes.
    public static void enableTypes(final List<Integer> types) {
        ConcurrencyProbe probe= instance;
        
        if (types!= null && probe!= null) {
            probe.applyEnabledTypes(types);
        }
    }

    // Clears every slot, then sets those named in the list; for example [2, 9, -1] enables only
    // executors. The call-tree tracker then follows the RMI slot, the executor and web-service
    // trackers follow the web-services slot, and the EJB tracker follows the remote-EJB slot.
    private void applyEnabledTypes(List<Integer> types) {
        synchronized(enabledTypes) {
            // Marks that types were applied, so a later setConfiguration with override keeps them.
            typesApplied = true;
            
            for(int i= 0; i < enabledTypes.length; i++) {
                enabledTypes[i]= false;
            }
            
            Iterator iter= types.iterator();
            
            while(iter.hasNext()) {
                int id= ((Integer)iter.next()).intValue();
                
                if (id >= 0 && id < enabledTypes.length) {
                    enabledTypes[id] = true;
                }
            }
        
            callTreeTracker.tracking(enabledTypes[TYPE_RMI]);
            executorTracker.tracking(enabledTypes[TYPE_WEB_SERVICES]);
            webServiceTracker.tracking(enabledTypes[TYPE_WEB_SERVICES]);
            ejbTracker.tracking(enabledTypes[TYPE_REMOTE_EJB]);
        }
    }

    // setConfiguration reads the enabled ids only from a ProbeSettings.
    @Override
    public com.zendeno.agent.probe.ProbeConfiguration createConfiguration() {
        return new ProbeSettings();
    }

    // configured is set only for ENABLED with override. Ids from the configuration are applied
    // when there is no override or when none were applied before; any other configuration type
    // leaves the types as they are. applyEnabledTypes takes the same lock again, which a Java
    // monitor allows.
    @Override
    public void setConfiguration(com.zendeno.agent.probe.ProbeConfiguration probeConfiguration, com.zendeno.agent.probe.definition.ProbeMode mode, boolean override) {
        super.setConfiguration(probeConfiguration, mode, override);
        
        if (mode == com.zendeno.agent.probe.definition.ProbeMode.ENABLED && override) {
            configured = true;
        }
        
        synchronized (enabledTypes) {
            if (!override || !typesApplied) {
                if (probeConfiguration instanceof ProbeSettings) {
                    applyEnabledTypes(((ProbeSettings) probeConfiguration).getIds());
                }
            }
        }
    }

    // Depth counts nested hand-off calls on this thread; frames is a stack that pairs each run
    // entry, including null placeholders, with its exit.
    private static class ThreadState {
        int depth;
        ArrayList<ConcurrencyProbe.CallFrame> frames = new ArrayList(2);

        public ThreadState() {
        }

        /**
         * Scans every open frame and skips null placeholders.
         */
        public boolean hasFrameOfType(int type) {
            for(int i = 0; i < frames.size(); ++i) {
                ConcurrencyProbe.CallFrame callFrame = frames.get(i);
                
                if (callFrame!= null && callFrame.type == type) {
                    return true;
                }
            }
            
            return false;
        }

        public void pushFrame(ConcurrencyProbe.CallFrame callFrame) {
            frames.add(callFrame);
        }

        public ConcurrencyProbe.CallFrame popFrame() {
            int l= frames.size();
            
            return l != 0 ? frames.remove(l-1) : null;
        }

        // true only for the outermost call on this thread
        public boolean enterDepth() {
            return depth++ == 0;
        }

        /**
         * Never drops below zero, so an extra release has no effect.
         */
        public void leaveDepth() {
            if (depth > 0) {
                --depth;
            }
        }
    }

    // startTime holds the value from enterInterceptionMethod, handed back on exit; type is copied
    // from the site for hasFrameOfType.
    private static class CallFrame {
        long startTime;
        int type;

        private CallFrame(long startTime, int type) {
            this.startTime = startTime;
            this.type = type;
        }
    }

    // newEntry is true only when the target is not yet in callSiteMap.
    private interface CallSiteFactory {
        ProbeHandler.CallSite create(boolean newEntry);
    }
    
    // Tags the site TYPE_THREAD_START for the type check in enterCallSite; a null site is returned
    // unchanged.
    private static final ConcurrencyProbe.CallSiteFactory typedFactory = new ConcurrencyProbe.CallSiteFactory() {
        public ProbeHandler.CallSite create(boolean newEntry) {
            ProbeHandler.CallSite callSite= ConcurrencyProbe.createCallSite(newEntry);
            
            if (callSite!= null) {
                callSite.setType(TYPE_THREAD_START);
            }
            
            return callSite;
        }
    };
    
    private static final ConcurrencyProbe.CallSiteFactory plainFactory= new ConcurrencyProbe.CallSiteFactory() {
        public ProbeHandler.CallSite create(boolean newEntry) {
            return ConcurrencyProbe.createCallSite(newEntry);
        }
    };
    
    // Marks the site for multiple execution; used for fixed-rate and fixed-delay tasks, which run
    // many times.
    private static final ConcurrencyProbe.CallSiteFactory multipleFactory= new ConcurrencyProbe.CallSiteFactory() {
        public ProbeHandler.CallSite create(boolean newEntry) {
            ProbeHandler.CallSite callSite= ConcurrencyProbe.createCallSite(newEntry);
            
            if (callSite!= null) {
                callSite.setMultipleExecution();
            }
            
            return callSite;
        }
    };
}
