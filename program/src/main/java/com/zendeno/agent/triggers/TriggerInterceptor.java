package com.zendeno.agent.triggers;

import com.zendeno.agent.probe.InterceptorProbeAdapter;
import com.zendeno.agent.probe.ProbeRegistry;
import com.zendeno.agent.probe.ScriptedProbe;
import com.zendeno.agent.probe.context.ProbeContext2;
import com.zendeno.agent.probe.interception.Interception;
import com.zendeno.agent.probe.interception.InterceptorBinding;
import com.zendeno.agent.triggers.nanoxml.XMLElement;
import com.zendeno.agent.util.InterceptionMethodImpl;
import com.zendeno.agent.util.ProbeNames;
import com.zendeno.api.agent.probe.InterceptionMethod;
import com.zendeno.api.agent.probe.InterceptorContext;
import com.zendeno.api.agent.probe.InterceptorProbe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The interceptor of all method triggers and custom probes: it intercepts their methods and passes
 * each call to the action chains registered for the method. Chains are collected while the
 * configuration is read and take effect with {@link #finishTriggerCreation()}.
 */
public class TriggerInterceptor extends InterceptorProbeAdapter {
    /** The interception ID under which the probe registry binds this interceptor. */
    public static final int INTERCEPTION_ID = -7;
    /** The signature of a method identifier that matches every overload. */
    private static final String ANY_SIGNATURE = "*";

    /**
     * The single instance that every trigger and probe registers with.
     */
    private static final TriggerInterceptor INSTANCE = new TriggerInterceptor();

    /**
     * Chains collected while the configuration is read; guarded by this object's lock and copied
     * into chains only by finishTriggerCreation.
     */
    private final Map<MethodIdentifier, List<InterceptionActionChain>> pending = new HashMap<MethodIdentifier, List<InterceptionActionChain>>();
    /**
     * Replaced as a whole and not changed after it is assigned, so intercepted calls read it
     * without locking.
     */
    private volatile Map<MethodIdentifier, InterceptionActionChain[]> chains = Collections.emptyMap();
    /**
     * One reusable key per thread, so a lookup on an intercepted call allocates nothing; the key
     * must never be kept or stored in a map.
     */
    private final ThreadLocal<MethodIdentifier> lookupKey = new ThreadLocal<MethodIdentifier>() {
        protected MethodIdentifier initialValue() {
            return new MethodIdentifier();
        }
    };

    private TriggerInterceptor() {
    }

    public static TriggerInterceptor getInstance() {
        return INSTANCE;
    }

    /**
     * Drops all chains, before a new configuration is read.
     */
    public synchronized void reset() {
        // From here on, intercepted calls find no chains until the next finishTriggerCreation.
        pending.clear();
        chains = Collections.emptyMap();
    }

    /**
     * A method trigger: its actions run for the methods of its {@code <methods>} element.
     */
    public synchronized RuntimeTrigger createTrigger(XMLElement element) throws IOException {
        MethodTrigger trigger = new MethodTrigger(element);
        Vector methods = ProbeNames.getChildElement(element, "methods").getChildren();
        for (int i = 0; i < methods.size(); i++) {
            // All methods of the trigger share its one action chain.
            add(new MethodIdentifier((XMLElement)methods.get(i)), trigger.getActionChain());
        }
        return trigger;
    }

    /**
     * The trigger of a custom probe: the calls of its methods go to the probe. A scripted probe
     * names its methods itself; otherwise all overloads of the named method are intercepted.
     */
    public synchronized RuntimeTrigger createTrigger(String className, String methodName, ProbeContext2 context) {
        boolean ignoreRecursiveCalls = false;
        List<MethodIdentifier> identifiers = new ArrayList<MethodIdentifier>();
        if (context.getProbe() instanceof ScriptedProbe) {
            ScriptedProbe probe = (ScriptedProbe)context.getProbe();
            identifiers.addAll(probe.getMethodIdentifiers());
            // Only a scripted probe can ask to ignore recursive calls.
            ignoreRecursiveCalls = probe.isIgnoreRecursiveCalls();
        }
        // Without method identifiers from a scripted probe, all overloads of the named method are
        // intercepted.
        if (identifiers.isEmpty()) {
            identifiers.add(new MethodIdentifier(className, methodName, ANY_SIGNATURE));
        }
        // One chain serves all methods of the probe and is bound to the probe's context and ID.
        InterceptionActionChain chain = new InterceptionActionChain(
                new InterceptorBinding((InterceptorProbe)context.getProbe(), context, context.getId()), ignoreRecursiveCalls);
        for (MethodIdentifier identifier : identifiers) {
            add(identifier, chain);
        }
        return new MethodTrigger(chain);
    }

    private void add(MethodIdentifier identifier, InterceptionActionChain chain) {
        // A method can carry several chains, kept in registration order.
        List<InterceptionActionChain> list = pending.get(identifier);
        if (list == null) {
            list = new ArrayList<InterceptionActionChain>();
            pending.put(identifier, list);
        }
        list.add(chain);
    }

    /**
     * Makes the collected chains active and has the native agent instrument their methods.
     */
    public synchronized void finishTriggerCreation() {
        Map<MethodIdentifier, InterceptionActionChain[]> active = new HashMap<MethodIdentifier, InterceptionActionChain[]>();
        for (Map.Entry<MethodIdentifier, List<InterceptionActionChain>> entry : pending.entrySet()) {
            MethodIdentifier identifier = entry.getKey();
            // A copy, so merging does not change the pending lists.
            List<InterceptionActionChain> list = new ArrayList<InterceptionActionChain>(entry.getValue());
            // A chain registered for all overloads also runs for an exact signature, after that
            // signature's own chains and only once. With chain A on foo(I)V and chain B on foo *,
            // foo(I)V runs A then B, and other overloads of foo reach B through the fallback in
            // find.
            if (!ANY_SIGNATURE.equals(identifier.getSignature())) {
                List<InterceptionActionChain> any = pending.get(new MethodIdentifier(identifier.getClassName(), identifier.getMethodName(), ANY_SIGNATURE));
                if (any != null) {
                    for (InterceptionActionChain chain : any) {
                        if (!list.contains(chain)) {
                            list.add(chain);
                        }
                    }
                }
            }
            active.put(identifier, list.toArray(new InterceptionActionChain[0]));
        }
        // Published only once it is fully built, so intercepted calls never see a partial map.
        chains = active;
        Interception binding = (Interception)ProbeRegistry.lookupInterception(INTERCEPTION_ID);
        // Registers with the native agent only when the registry holds a binding for this ID and
        // there is something to intercept.
        if (binding instanceof InterceptorBinding && !active.isEmpty()) {
            ProbeRegistry.registerInterceptions(Collections.singletonList(binding));
        }
    }

    public InterceptionMethod[] getInterceptionMethods() {
        List<InterceptionMethod> methods = new ArrayList<InterceptionMethod>();
        for (MethodIdentifier identifier : chains.keySet()) {
            String signature = identifier.getSignature();
            methods.add(new InterceptionMethodImpl(identifier.getClassName(), identifier.getMethodName(),
                    ANY_SIGNATURE.equals(signature) ? null : signature, 0));
        }
        return methods.toArray(new InterceptionMethod[0]);
    }

    private InterceptionActionChain[] find(String className, String methodName, String signature) {
        // The volatile field is read once, so both lookups use the same map.
        Map<MethodIdentifier, InterceptionActionChain[]> current = chains;
        MethodIdentifier key = lookupKey.get();
        key.init(className, methodName, signature);
        // An exact-signature entry already includes the all-overload chains, so the fallback is
        // needed only when no such entry exists.
        InterceptionActionChain[] found = current.get(key);
        if (found == null) {
            key.init(className, methodName, ANY_SIGNATURE);
            found = current.get(key);
        }
        return found;
    }

    @Override
    public void interceptionEnter(InterceptorContext context, Object object, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Object[] parameters) {
        InterceptionActionChain[] found = find(declaringClassName, methodName, methodSignature);
        if (found != null) {
            for (InterceptionActionChain chain : found) {
                chain.interceptionEnter(context, object, declaringClass, declaringClassName, methodName, methodSignature, parameters);
            }
        }
    }

    @Override
    public void interceptionExit(InterceptorContext context, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Object returnValue) {
        // Enter, exit and exception exit each do their own lookup, so a new configuration in
        // between can give exit different chains, or none.
        InterceptionActionChain[] found = find(declaringClassName, methodName, methodSignature);
        if (found != null) {
            for (InterceptionActionChain chain : found) {
                chain.interceptionExit(context, declaringClass, declaringClassName, methodName, methodSignature, returnValue);
            }
        }
    }

    @Override
    public void interceptionExceptionExit(InterceptorContext context, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Throwable exception) {
        InterceptionActionChain[] found = find(declaringClassName, methodName, methodSignature);
        if (found != null) {
            for (InterceptionActionChain chain : found) {
                chain.interceptionExceptionExit(context, declaringClass, declaringClassName, methodName, methodSignature, exception);
            }
        }
    }
}
