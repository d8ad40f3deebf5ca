package com.zendeno.agent.probe.builtin;

import com.zendeno.api.agent.probe.InterceptionMethod;
import com.zendeno.api.agent.probe.InterceptorContext;
import com.zendeno.api.agent.probe.ProbeMetaData;

/**
 * The built-in probe for JMS: the messages that producers send and that listeners receive, by their
 * destination.
 */
public class JmsProbe extends AverageDurationProbe {
    private static final int SEND = 0;
    private static final int RECEIVE = 1;

    @Override
    public ProbeMetaData getMetaData() {
        return timedMetaData("JMS", "Send", "Receive");
    }

    @Override
    public InterceptionMethod[] getInterceptionMethods() {
        // Both the javax and the jakarta JMS packages are covered.
        return join(methods(SUBTYPE_METHOD, "javax/jms/MessageProducer", "send"), methods(SUBTYPE_METHOD, "javax/jms/MessageListener", "onMessage"),
                methods(SUBTYPE_METHOD, "jakarta/jms/MessageProducer", "send"), methods(SUBTYPE_METHOD, "jakarta/jms/MessageListener", "onMessage"));
    }

    @Override
    public void interceptionEnter(InterceptorContext context, Object object, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Object[] parameters) {
        if (methodName.equals("onMessage")) {
            // onMessage's only argument is the received Message.
            enter(RECEIVE, "Receive from " + call(parameters[0], "getJMSDestination"));
        } else {
            // send(Destination, Message, ...) names the destination, send(Message, ...) uses the producer's
            boolean withDestination = parameters.length > 1 && call(parameters[1], "getJMSPriority") != null;
            // Only a Message answers getJMSPriority: send(queue, msg) names queue, while send(msg,
            // mode, priority, ttl) has an Integer second and falls back to the producer's
            // destination.
            enter(SEND, "Send to " + (withDestination ? parameters[0] : call(object, "getDestination")));
        }
    }

    @Override
    public void interceptionExit(InterceptorContext context, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Object returnValue) {
        exit(null);
    }

    @Override
    public void interceptionExceptionExit(InterceptorContext context, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Throwable exception) {
        // A send that throws still ends its timing.
        exit(null);
    }
}
