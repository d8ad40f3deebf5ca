/*
 * InterceptorProbe that runs a trigger's actions and chained instrumentation targets around each
 * intercepted call. The list constructor splits the actions into enter actions, exit actions and
 * targets. interceptionEnter runs enter actions and then targets, while both exit callbacks run
 * targets first and exit actions last, mirroring that order. Work happens only while this chain's
 * enabled flag and TriggerManager.globalEnabled are both set, and, with ignoreRecursiveCalls, only
 * for the outermost call on each thread. Throwables are passed to ProbeHandler.handleThrowable
 * rather than escaping these methods directly.
 */
package com.zendeno.agent.triggers;

import com.zendeno.agent.probe.ProbeHandler;
import com.zendeno.agent.probe.target.InstrumentationTarget;
import com.zendeno.agent.probe.target.InterceptorInstrumentationTarget;
import com.zendeno.agent.triggers.actions.InvokeInterceptorAction;
import com.zendeno.agent.triggers.actions.OverrideThreadStatusAction;
import com.zendeno.agent.triggers.actions.ResetThreadStatusAction;
import com.zendeno.agent.triggers.actions.TriggerAction;
import com.zendeno.agent.triggers.actions.WaitForFinishAction;
import com.zendeno.agent.util.IntHolder;
import com.zendeno.api.agent.probe.InterceptionMethod;
import com.zendeno.api.agent.probe.InterceptorContext;
import com.zendeno.api.agent.probe.InterceptorProbe;
import com.zendeno.api.agent.probe.ProbeMetaData;

import java.util.ArrayList;
import java.util.List;

/**
 * A chain of instrumentation targets for a trigger. The trigger and status actions are executed on enter and exit. Fires the
 * instrumentation targets in their provided order.
 */
public class InterceptionActionChain implements InterceptorProbe {
    private TriggerAction[] enterActions;
    private TriggerAction[] exitActions;
    /**
     * Targets taken from InvokeInterceptorAction entries, kept in the order the actions listed
     * them.
     */
    private InstrumentationTarget[] chainedInterceptorContexts;
    private boolean ignoreRecursiveCalls;
    /**
     * Defaults to false, so a new chain does nothing until setEnabled(true) is called.
     */
    private boolean enabled;
    /**
     * Per-thread nesting depth of this chain's intercepted calls; it is read only when
     * ignoreRecursiveCalls is set.
     */
    private ThreadLocal<IntHolder> enterCount = new ThreadLocal<IntHolder>() {
        @Override
        protected IntHolder initialValue() {
            return new IntHolder();
        }
    };

    /**
     * Actions before a WaitForFinishAction run on enter and those after it on exit, and the marker
     * itself is not kept. An OverrideThreadStatusAction always runs on enter, wherever it appears,
     * and queues a ResetThreadStatusAction on exit at that point. Example: [A, WaitForFinish,
     * Override, B] gives enter [A, Override] and exit [Reset, B].
     */
    public InterceptionActionChain(List<TriggerAction> actions, boolean ignoreRecursiveCalls) {
        this.ignoreRecursiveCalls = ignoreRecursiveCalls;

        boolean enter = true;
        List<TriggerAction> enterActionList = new ArrayList<TriggerAction>();
        List<TriggerAction> exitActionList = new ArrayList<TriggerAction>();
        List<InstrumentationTarget> instrumentationTargetList = new ArrayList<InstrumentationTarget>();
        for (TriggerAction action : actions) {
            if (action instanceof InvokeInterceptorAction) {
                InstrumentationTarget instrumentationTarget = ((InvokeInterceptorAction) action).getInstrumentationTarget();
                // Invoke actions without a target are dropped.
                if (instrumentationTarget != null) {
                    instrumentationTargetList.add(instrumentationTarget);
                }
            } else if (action instanceof WaitForFinishAction) {
                enter = false;
            } else if (action instanceof OverrideThreadStatusAction) {
                enterActionList.add(action);
                exitActionList.add(new ResetThreadStatusAction());
            } else {
                if (enter) {
                    enterActionList.add(action);
                } else {
                    exitActionList.add(action);
                }
            }
        }
        enterActions = enterActionList.toArray(new TriggerAction[enterActionList.size()]);
        exitActions = exitActionList.toArray(new TriggerAction[exitActionList.size()]);
        chainedInterceptorContexts = instrumentationTargetList.toArray(new InstrumentationTarget[instrumentationTargetList.size()]);
    }

    /**
     * Wraps a single interceptor target with no enter or exit actions; enabled stays false until
     * setEnabled is called.
     */
    public InterceptionActionChain(InterceptorInstrumentationTarget instrumentationTarget, boolean ignoreRecursiveCalls) {
        this.ignoreRecursiveCalls = ignoreRecursiveCalls;
        chainedInterceptorContexts = new InterceptorInstrumentationTarget[] {instrumentationTarget};
        enterActions = new TriggerAction[0];
        exitActions = new TriggerAction[0];
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void interceptionEnter(InterceptorContext interceptorContext, Object thiz, Class jinsimClass,
            String instrumentationId, String methodName, String methodSignature, Object[] args) {
        try {
            // The depth counter is updated before the enabled checks, so enters and exits stay
            // balanced even if enabling changes between them.
            if (!checkEnter()) {
                return;
            }

            if (enabled && TriggerManager.globalEnabled) {
                for (TriggerAction action : enterActions) {
                    action.execute();
                }

                for (InstrumentationTarget instrumentationTarget : chainedInterceptorContexts) {
                    instrumentationTarget.interceptEnter(thiz, jinsimClass, instrumentationId, methodName, methodSignature, args);
                }
            }
        } catch (Throwable t) {
            ProbeHandler.handleThrowable(t);
        }
    }

    public void interceptionExit(InterceptorContext interceptorContext, Class jinsimClass,
            String instrumentationId, String methodName, String methodSignature, Object retVal) {
        try {
            if (!checkExit()) {
                return;
            }

            if (enabled && TriggerManager.globalEnabled) {
                for (InstrumentationTarget instrumentationTarget : chainedInterceptorContexts) {
                    instrumentationTarget.interceptExit(jinsimClass, instrumentationId, methodName, methodSignature, retVal);
                }

                for (TriggerAction action : exitActions) {
                    action.execute();
                }
            }
        } catch (Throwable t) {
            ProbeHandler.handleThrowable(t);
        }
    }

    public void interceptionExceptionExit(InterceptorContext interceptorContext, Class jinsimClass,
            String instrumentationId, String methodName, String methodSignature, Throwable t) {
        try {
            // Both exit paths call checkExit, so the depth returns to 0 whether the method returns
            // normally or throws.
            if (!checkExit()) {
                return;
            }

            if (enabled && TriggerManager.globalEnabled) {
                for (InstrumentationTarget instrumentationTarget : chainedInterceptorContexts) {
                    instrumentationTarget.interceptExceptionExit(jinsimClass, instrumentationId, methodName, methodSignature, t);
                }

                for (TriggerAction action : exitActions) {
                    action.execute();
                }
            }
        } catch (Throwable tt) {
            ProbeHandler.handleThrowable(tt);
        }
    }

    /**
     * Decrements the depth and allows only the exit that brings it back to 0. Example: a call
     * recursing two deep counts enter 1 (runs), enter 2 (skipped), exit to 1 (skipped), exit to 0
     * (runs).
     */
    private boolean checkExit() {
        if (ignoreRecursiveCalls) {
            IntHolder callCount = enterCount.get();
            callCount.value--;
            return callCount.value == 0;
        }
        return true;
    }

    /**
     * Increments the depth and allows only the outermost enter, where the depth becomes 1.
     */
    private boolean checkEnter() {
        if (ignoreRecursiveCalls) {
            IntHolder callCount = enterCount.get();
            callCount.value++;
            return callCount.value == 1;
        }
        return true;
    }

    /**
     * Returns null, as this chain declares no interception methods of its own.
     */
    public InterceptionMethod[] getInterceptionMethods() {
        return null;
    }

    public ProbeMetaData getMetaData() {
        return null;
    }

}
