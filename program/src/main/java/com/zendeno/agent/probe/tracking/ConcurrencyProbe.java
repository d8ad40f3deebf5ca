/*
 * Links work handed to another thread (a started thread, an executor task, an AWT invocation event
 * or an SWT display runnable) back to the call-tree site that scheduled it. Hooks that run on
 * submission capture the current call site and store it in the shared callSites map, keyed by the
 * thread, task or event object. Hooks that run on execution take that site back out and open an
 * interception, and the matching exit hook closes it through a per-thread stack, so enter and exit
 * hooks must always come in pairs. A per-thread depth counter lets only the outermost of nested
 * submission calls record. Which kinds are tracked is held in enabledTypes, filled from tracking
 * options or an IntegerListSetting, which also switches the RMI, web service and remote EJB
 * trackers.
 */
package com.zendeno.agent.probe.tracking;

import com.zendeno.agent.Agent;
import com.zendeno.agent.InstrumentationCallee;
import com.zendeno.agent.ZendeNoThreadManager;
import com.zendeno.agent.probe.BaseProbe;
import com.zendeno.agent.probe.ProbeHandler;
import com.zendeno.agent.probe.ProbeConfiguration;
import com.zendeno.agent.probe.builtin.CallTreeTracker;
import com.zendeno.agent.probe.builtin.ExecutorTracker;
import com.zendeno.agent.probe.builtin.WebServiceTracker;
import com.zendeno.agent.probe.concurrency.EjbTracker;
import com.zendeno.agent.probe.definition.ProbeMethod;
import com.zendeno.agent.probe.definition.ProbeMethods;
import com.zendeno.agent.probe.definition.ProbeMode;
import com.zendeno.agent.probe.definition.ReturnKind;
import com.zendeno.agent.util.InterceptionMethodBuilder;
import com.zendeno.api.agent.TrackingOptions;
import com.zendeno.api.agent.probe.InterceptionMethod;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@ProbeMethods(methods={@ProbeMethod(name="start", flags=6144), @ProbeMethod(name="run", flags=16384, returnKind= ReturnKind.VOID)})
public class ConcurrencyProbe extends BaseProbe {
	// Set by create and read by the static applyOptions and applyTypes, which do nothing while it
	// is still null; volatile so other threads see the latest probe.
	private static volatile ConcurrencyProbe instance;
	private static final String SUBMIT = "submit";
	private static final String INVOKE_ALL = "invokeAll";
	private static final String INVOKE_ANY = "invokeAny";
	private static final String SCHEDULE = "schedule";
	// Type codes double as indexes into enabledTypes, which holds eight slots for codes 0 to 7.
	public static final int NONE = 0;
	public static final int THREAD_START = 1;
	// Shares value 1 with THREAD_START, so it selects the same slot.
	public static final int THREAD_START_ALT = 1;
	public static final int EXECUTORS = 2;
	public static final int AWT = 3;
	public static final int SWT = 4;
	public static final int RMI = 5;
	public static final int REMOTE_EJB = 6;
	public static final int WEB_SERVICES = 7;
	private final CallTreeTracker rmiTracker;
	private final ExecutorTracker webServicesTracker;
	private final WebServiceTracker webServicesStubTracker;
	private final EjbTracker remoteEjbTracker;
	// Shared by all threads and guarded by synchronizing on the map itself; lookupCallSite adds
	// entries, and consumeCallSite removes an entry once its execution count runs out.
	private static final com.zendeno.agent.util.collections.WeakKeyMap<Object, ProbeHandler.CallSite> callSites = new com.zendeno.agent.util.collections.WeakKeyMap<Object, ProbeHandler.CallSite>();
	// Marks each class already passed through retransformClass, so each class is retransformed at
	// most once.
	private static final Map<Class, Boolean> retransformedClasses = new com.zendeno.agent.util.collect.common.maps.MapBuilder().configure().build();
	// Also serves as the lock for applying flag lists and configuration.
	private final boolean[] enabledTypes = new boolean[8];
	// Once any flag list has been applied, a later enabled configuration no longer overwrites it.
	private boolean typesApplied = false;
	// Set by an enabled configuration in ProbeMode.ENABLED; from then on retransformClass returns
	// at once.
	private boolean configured = false;
	private boolean active = false;
	// Each thread lazily gets its own ThreadState, holding its stack of open interceptions and its
	// nesting depth.
	private ThreadLocal<ThreadState> threadStates = new ThreadLocal<ThreadState>() {
		protected ThreadState createThreadState() {
			return new ThreadState();
		}

		@Override
		protected ThreadState initialValue() {
			return createThreadState();
		}

	};

	// Tags the site as THREAD_START, so duplicate detection in pushInterception can recognise a
	// thread start already open on the stack; returns null when the thread has no current site.
	private static final CallSiteFactory TYPE_SITE_FACTORY = new CallSiteFactory() {
		public ProbeHandler.CallSite createSite(boolean isInnerCallSite) {
			ProbeHandler.CallSite site = ConcurrencyProbe.currentCallSite(isInnerCallSite);
			if (site != null) {
				site.setType(THREAD_START);
			}
			return site;
		}
	};
	private static final CallSiteFactory PLAIN_SITE_FACTORY = new CallSiteFactory() {
		public ProbeHandler.CallSite createSite(boolean isInnerCallSite) {
			return ConcurrencyProbe.currentCallSite(isInnerCallSite);
		}
	};
	// Marks the site with setMultipleExecution; recordInterception uses this factory only for
	// submit calls.
	private static final CallSiteFactory MULTIPLE_SITE_FACTORY = new CallSiteFactory() {
		public ProbeHandler.CallSite createSite(boolean isInnerCallSite) {
			ProbeHandler.CallSite site = ConcurrencyProbe.currentCallSite(isInnerCallSite);
			if (site != null) {
				site.setMultipleExecution();
			}
			return site;
		}
	};
	// Replaces the static instance, so the static apply methods act on the most recently created
	// probe.
	public static ConcurrencyProbe create(CallTreeTracker rmiTracker, ExecutorTracker webServicesTracker, WebServiceTracker stubTracker, EjbTracker remoteEjbTracker) {
		instance = new ConcurrencyProbe(rmiTracker, webServicesTracker, stubTracker, remoteEjbTracker);
		return instance;
	}
	private ConcurrencyProbe(CallTreeTracker rmiTracker, ExecutorTracker webServicesTracker, WebServiceTracker stubTracker, EjbTracker remoteEjbTracker) {
		super();
		this.rmiTracker = rmiTracker;
		this.webServicesTracker = webServicesTracker;
		this.webServicesStubTracker = stubTracker;
		this.remoteEjbTracker = remoteEjbTracker;
	}
	// On a thread start, remembers the current site under the thread object and requests
	// retransformation of its class.
	public void onStartEnter(Class siteClass, Object thread) {
		if (isTypeEnabled(THREAD_START)) {
			lookupCallSite(thread, TYPE_SITE_FACTORY, null, true);
		}
	}
	// Opens an interception if any of EXECUTORS, THREAD_START or SWT is enabled, with duplicate
	// detection on.
	public void onExecutorEnter(Class siteClass, Object thread) {
		pushInterception(thread, isTypeEnabled(EXECUTORS) || isTypeEnabled(THREAD_START) || isTypeEnabled(SWT), true);
	}
	// Pops even when nothing was recorded, because pushInterception always pushes exactly one
	// entry.
	public void onStartExit(Class siteClass) { popInterception(); }
	public void onRunEnter(Class siteClass, Object thread) {
		pushInterception(thread, isTypeEnabled(EXECUTORS), true);
	}
	public void onRunExit(Class siteClass) { popInterception(); }
	// Looks up the site for the current thread by its id in the agent thread manager.
	private static ProbeHandler.CallSite currentCallSite(boolean isInnerCallSite) {
		return ProbeHandler.getCallSite0(ZendeNoThreadManager.getZendeNoThreadManager().threadId, isInnerCallSite);
	}
	// A type counts as enabled only while a call tree is being recorded.
	private boolean isTypeEnabled(int type) {
		return InstrumentationCallee.isCallTreeRecording() && enabledTypes[type];
	}
	// Always pushes one entry, null when nothing is recorded, to keep the matching popInterception
	// balanced. When check holds, the stored site is consumed even if duplicate detection then
	// skips it. For example, if a THREAD_START entry is already on this thread's stack and the
	// consumed site also has type THREAD_START, no second interception is opened.
	private void pushInterception(Object thread, boolean check, boolean dupDetection) {
		ThreadState state = threadStates.get();
		StackEntry entry = null;
		if (check) {
			ProbeHandler.CallSite site = consumeCallSite(thread);
			if ((site != null) && (!dupDetection || !state.hasType(site.getType()))) {
				long enterTime = contextImpl.getServices().getInterceptor().enterInterceptionMethod(site.toString(), 3);
				entry = new StackEntry(enterTime, site.getType());
			}
		}
		state.push(entry);
	}
	// Only non-null entries close an interception, using the enter time saved at push. An empty
	// stack yields null, so an unmatched exit does nothing.
	private void popInterception() {
		ThreadState state = threadStates.get();
		StackEntry entry = state.pop();
		if (entry != null) {
			contextImpl.getServices().getInterceptor().exitInterceptionMethod(entry.enterTime, null);
		}
	}
	// For an object not yet pending, builds a site with isInnerCallSite true (or takes
	// defaultCallSite) and stores it unless it is null. For an object already pending, builds a
	// site with false. If that site equals the stored one, the stored count is raised; if not, the
	// stored mapping is left as it is and the new site is only returned. defaultCallSite lets a
	// collection reuse the site made for its first element. Retransformation runs outside the
	// lock.
	private ProbeHandler.CallSite lookupCallSite(Object thread, CallSiteFactory theSiteFactory, ProbeHandler.CallSite defaultCallSite, boolean retransform) {
		ProbeHandler.CallSite callSite;
		synchronized (callSites) {
			ProbeHandler.CallSite existingCallSite = callSites.get(thread);
			if (existingCallSite != null) {
				if (defaultCallSite != null) {
					callSite = defaultCallSite;
				} else {
					callSite = theSiteFactory.createSite(false);
				}
				// the same site scheduling the object again means one more pending execution
				if (existingCallSite.equals(callSite)) {
					existingCallSite.incrementExecutionCount();
				}
			} else {
				if (defaultCallSite != null) {
					callSite = defaultCallSite;
				} else {
					callSite = theSiteFactory.createSite(true);
				}
				if (callSite != null) {
					callSites.put(thread, callSite);
				}
			}
		}
		if (retransform) {
			retransformClass(thread);
		}
		return callSite;
	}
	// Does nothing once configured is set; java.lang.Thread is recorded in the map but never
	// retransformed.
	private void retransformClass(Object object) {
		if (configured) {
			return;
		}
		Class clazz = object.getClass();
		if (!retransformedClasses.containsKey(clazz)) {
			retransformedClasses.put(clazz, Boolean.TRUE);
			if (!clazz.getName().equals("java.lang.Thread")) {
				Agent.retransform(clazz);
			}
		}
	}
	// Returns the stored site for target, or null for a null or unknown target. The entry is
	// removed only when decrementExecutionCount returns true; otherwise it stays for a later
	// consume.
	public static ProbeHandler.CallSite consumeCallSite(Object target) {
		if (target == null) {
			return null;
		}
		ProbeHandler.CallSite site;
		synchronized (callSites) {
			site = callSites.get(target);
			if (site != null) {
				if (site.decrementExecutionCount()) {
					callSites.remove(target);
				}
			}
		}
		return site;
	}
	// Only the outermost nested call on this thread records. The first element builds the site
	// through the factory, and each later element is passed the previous result as its default.
	// For example, three tasks give one site S shared by all three. enterNested raises the depth
	// even when nothing is recorded, so the matching exit must still run.
	public void onCollectionEnter(Class siteClass, Object dummy, Collection runnables) {
		ThreadState state = threadStates.get();
		if (state.enterNested() && isTypeEnabled(EXECUTORS)) {
			ProbeHandler.CallSite lastCallSite = null;
			Iterator iter = runnables.iterator();
			while (iter.hasNext()) {
				Object runnable = iter.next();
				lastCallSite = lookupCallSite(runnable, PLAIN_SITE_FACTORY, lastCallSite, true);
			}
		}
	}
	// Every exit hook of this kind lowers the nesting depth raised by enterNested.
	public void exitScope(Class siteClass) { threadStates.get().exitNested(); }
	public void onSubmitEnter(Class siteClass, Object thisObject, Object runnable) {
		recordInterception(runnable, true);
	}
	public void exitSubmit(Class siteClass) { threadStates.get().exitNested(); }
	public void onInvokeEnter(Class siteClass, Object thisObject, Object runnable) {
		recordInterception(runnable, false);
	}
	public void exitSchedule(Class siteClass) { threadStates.get().exitNested(); }
	public void onAwaitEnter(Class siteClass, Object thisObject, Object runnable) {
		recordInterception(runnable, false);
	}
	public void exitAwt(Class siteClass) { threadStates.get().exitNested(); }
	public void exitSwt(Class siteClass) { threadStates.get().exitNested(); }
	public void onCompleteEnter(Class siteClass, Object dummy, Object runnable) {
		recordInterception(runnable, false);
	}
	// isInnerCallSite only chooses between the multiple-execution factory and the plain factory;
	// lookupCallSite decides the inner flag itself.
	private void recordInterception(Object runnable, boolean isInnerCallSite) {
		ThreadState state = threadStates.get();
		if (state.enterNested() && isTypeEnabled(EXECUTORS)) {
			lookupCallSite(runnable, isInnerCallSite ? MULTIPLE_SITE_FACTORY : PLAIN_SITE_FACTORY, null, true);
		}
	}
	// Keys the AWT event itself, without retransforming its class.
	public void onRecordEnter(Class siteClass, Object awtEvent) {
		if (isTypeEnabled(AWT)) {
			lookupCallSite(awtEvent, PLAIN_SITE_FACTORY, null, false);
		}
	}
	// Runs without duplicate detection, so nested AWT sites each get an interception.
	public void onRecordEnterChecked(Class siteClass, Object src) {
		pushInterception(src, isTypeEnabled(AWT), false);
	}
	public void onSubmitExit(Class siteClass) { popInterception(); }
	// Keys the SWT site by src and applies the same outermost-only rule as submissions.
	public void onSiteEnter(Class siteClass, Object swtEvent, Object src) {
		ThreadState state = threadStates.get();
		if (state.enterNested() && isTypeEnabled(SWT)) {
			lookupCallSite(src, PLAIN_SITE_FACTORY, null, true);
		}
	}
	public void exitRmi(Class siteClass) { threadStates.get().exitNested(); }
	// Entries that name a class hook that class's method and pass argument 0 (the task or the
	// collection) to the handler; the run and call entries match by name and descriptor alone.
	// Overloads share one handler name, such as every invokeAll and invokeAny form using
	// invokeMany.
	public InterceptionMethod[] getInterceptionMethods() {
		return new InterceptionMethod[] {
				new InterceptionMethodBuilder("run", "()V", 24582)
						.withHandler("run"),
				new InterceptionMethodBuilder("call", "()Ljava/lang/Object;", 24838).withHandler("call"),
				new InterceptionMethodBuilder("java/util/concurrent/Executor", "execute", "(Ljava/lang/Runnable;)V", 24848).withHandler("execute").withArgumentIndexes(new int[]{0}),
				new InterceptionMethodBuilder("java/util/concurrent/ExecutorService", SUBMIT, "(Ljava/util/concurrent/Callable;)Ljava/util/concurrent/Future;", 24848).withHandler(SUBMIT).withArgumentIndexes(new int[]{0}),
				new InterceptionMethodBuilder("java/util/concurrent/ExecutorService", SUBMIT, "(Ljava/lang/Runnable;Ljava/lang/Object;)Ljava/util/concurrent/Future;", 24848).withHandler(SUBMIT).withArgumentIndexes(new int[]{0}),
				new InterceptionMethodBuilder("java/util/concurrent/ExecutorService", SUBMIT, "(Ljava/lang/Runnable;)Ljava/util/concurrent/Future;", 24848).withHandler(SUBMIT).withArgumentIndexes(new int[]{0}),
				new InterceptionMethodBuilder("java/util/concurrent/ExecutorService", INVOKE_ALL, "(Ljava/util/Collection;)Ljava/util/List;", 24848).withHandler("invokeMany").withArgumentIndexes(new int[]{0}),
				new InterceptionMethodBuilder("java/util/concurrent/ExecutorService", INVOKE_ALL, "(Ljava/util/Collection;JLjava/util/concurrent/TimeUnit;)Ljava/util/List;", 24848).withHandler("invokeMany").withArgumentIndexes(new int[]{0}),
				new InterceptionMethodBuilder("java/util/concurrent/ExecutorService", INVOKE_ANY, "(Ljava/util/Collection;)Ljava/lang/Object;", 24848).withHandler("invokeMany").withArgumentIndexes(new int[]{0}),
				new InterceptionMethodBuilder("java/util/concurrent/ExecutorService", INVOKE_ANY, "(Ljava/util/Collection;JLjava/util/concurrent/TimeUnit;)Ljava/lang/Object;", 24848).withHandler("invokeMany").withArgumentIndexes(new int[]{0}),
				new InterceptionMethodBuilder("java/util/concurrent/ScheduledExecutorService", SCHEDULE, "(Ljava/lang/Runnable;JLjava/util/concurrent/TimeUnit;)Ljava/util/concurrent/ScheduledFuture;", 24848).withHandler(SCHEDULE).withArgumentIndexes(new int[]{0}),
				new InterceptionMethodBuilder("java/util/concurrent/ScheduledExecutorService", SCHEDULE, "(Ljava/util/concurrent/Callable;JLjava/util/concurrent/TimeUnit;)Ljava/util/concurrent/ScheduledFuture;", 24848).withHandler(SCHEDULE).withArgumentIndexes(new int[]{0}),
				new InterceptionMethodBuilder("java/util/concurrent/ScheduledExecutorService", "scheduleAtFixedRate", "(Ljava/lang/Runnable;JJLjava/util/concurrent/TimeUnit;)Ljava/util/concurrent/ScheduledFuture;", 24848).withHandler("repeat").withArgumentIndexes(new int[]{0}),
				new InterceptionMethodBuilder("java/util/concurrent/ScheduledExecutorService", "scheduleWithFixedDelay", "(Ljava/lang/Runnable;JJLjava/util/concurrent/TimeUnit;)Ljava/util/concurrent/ScheduledFuture;", 24848).withHandler("repeat").withArgumentIndexes(new int[]{0}),
				new InterceptionMethodBuilder("java/awt/event/InvocationEvent", "<init>", "(Ljava/lang/Object;ILjava/lang/Runnable;Ljava/lang/Object;Z)V", 70656).withHandler("initInvocationEvent"),
				new InterceptionMethodBuilder("java/awt/event/InvocationEvent", "dispatch", "()V", 16384).withHandler("dispatchInvocationEvent"),
				new InterceptionMethodBuilder("org/eclipse/swt/widgets/Display", "asyncExec", "(Ljava/lang/Runnable;)V", 16384).withHandler("displayExec").withArgumentIndexes(new int[]{0}),
				new InterceptionMethodBuilder("org/eclipse/swt/widgets/Display", "syncExec", "(Ljava/lang/Runnable;)V", 16384).withHandler("displayExec").withArgumentIndexes(new int[]{0}),
		};
	}
	// Holds the interceptor's enter time for closing the interception, and the site type for
	// duplicate detection.
	private static class StackEntry {
		long enterTime;
		int type;

		private StackEntry(long enterTime, int type) {
			this.enterTime = enterTime;
			this.type = type;
		}
	}
	// Reached only through threadStates, so each instance is used by one thread and needs no
	// locking.
	private static class ThreadState {
		int depth;
		ArrayList<StackEntry> entries = new ArrayList<StackEntry>(2);
		/**
		 * Skips null placeholder entries.
		 */
		public boolean hasType(int type) {
			for (int i = 0; i < entries.size(); i++) {
				StackEntry entry = entries.get(i);
				if (entry != null && entry.type == type) {
					return true;
				}
			}
			return false;
		}
		public void push(StackEntry entry) { entries.add(entry); }
		public StackEntry pop() {
			int index = entries.size();
			if (index == 0) {
				return null;
			}
			return entries.remove(index - 1);
		}
		/**
		 * Returns true only when the depth goes from 0 to 1. A submit inside a submit on the same
		 * thread sees true on the outer call and false on the inner one, and each call needs its
		 * own exitNested.
		 */
		public boolean enterNested() { return depth++ == 0; }
		/**
		 * Depth never falls below zero, so an extra exit is harmless.
		 */
		public void exitNested() {
			if (depth > 0) {
				depth--;
			}
		}
	}
	private static interface CallSiteFactory {
		ProbeHandler.CallSite createSite(boolean isInnerCallSite);
	}

	// Turns option booleans into type codes. The whole set is replaced, so options left off become
	// disabled.
	public static void applyOptions(TrackingOptions trackingOptions) {
		ConcurrencyProbe theInstance = instance;
		if (trackingOptions == null || theInstance == null) {
			return;
		}
		List flags = new ArrayList();
		if (trackingOptions.isThreadStart()) {
			flags.add(Integer.valueOf(THREAD_START));
		}
		if (trackingOptions.isExecutors()) {
			flags.add(Integer.valueOf(EXECUTORS));
		}
		if (trackingOptions.isAwt()) {
			flags.add(Integer.valueOf(AWT));
		}
		if (trackingOptions.isSwt()) {
			flags.add(Integer.valueOf(SWT));
		}
		if (trackingOptions.isRmi()) {
			flags.add(Integer.valueOf(RMI));
		}
		if (trackingOptions.isRemoteEjb()) {
			flags.add(Integer.valueOf(REMOTE_EJB));
		}
		if (trackingOptions.isWebServices()) {
			flags.add(Integer.valueOf(WEB_SERVICES));
		}
		theInstance.applyTrackingFlags(flags);
	}

	public static void applyTypes(List<Integer> types) {
		ConcurrencyProbe theInstance = instance;
		if (types == null || theInstance == null) {
			return;
		}
		theInstance.applyTrackingFlags(types);
	}

	// Clears every slot, then sets only the codes from 0 to 7. For example, [2, 5, 9] enables
	// EXECUTORS and RMI and ignores 9. The RMI, WEB_SERVICES and REMOTE_EJB slots are then passed
	// on to their trackers.
	private void applyTrackingFlags(List<Integer> list) {
		synchronized (enabledTypes) {
			typesApplied = true;
			for (int i = 0; i < enabledTypes.length; i++) {
				enabledTypes[i] = false;
			}
			for (Integer integer : list) {
				if (integer >= 0 && integer < enabledTypes.length) {
					enabledTypes[integer] = true;
				}
			}
			rmiTracker.tracking(enabledTypes[RMI]);
			webServicesTracker.tracking(enabledTypes[WEB_SERVICES]);
			webServicesStubTracker.tracking(enabledTypes[WEB_SERVICES]);
			remoteEjbTracker.tracking(enabledTypes[REMOTE_EJB]);
		}
	}

	@Override
	public void setConfiguration(ProbeConfiguration setting, ProbeMode state, boolean enabled) {
		super.setConfiguration(setting, state, enabled);
		if (state == ProbeMode.ENABLED && enabled) {
			configured = true;
		}
		synchronized (enabledTypes) {
			if (enabled && typesApplied) {
				return;
			}
			if (setting instanceof IntegerListSetting) {
				IntegerListSetting intListSetting = (IntegerListSetting) setting;
				applyTypes(intListSetting.getValues());
			}
		}
	}
}
