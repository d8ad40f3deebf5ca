package com.zendeno.agent.probe.builtin;

import com.zendeno.api.agent.probe.InterceptionMethod;
import com.zendeno.api.agent.probe.ProbeMetaData;

/**
 * The built-in probe for Cassandra operations: the statements that the driver's sessions execute.
 */
public class CassandraProbe extends OperationProbe {

    @Override
    public ProbeMetaData getMetaData() {
        return operationMetaData("Cassandra");
    }

    @Override
    public InterceptionMethod[] getInterceptionMethods() {
        // Both session types are intercepted for execute and executeAsync, so a statement counts
        // whether it runs blocking or asynchronously.
        return join(methods(SUBTYPE_METHOD, "com/datastax/driver/core/Session", "execute", "executeAsync"),
                methods(SUBTYPE_METHOD, "com/datastax/oss/driver/api/core/CqlSession", "execute", "executeAsync"));
    }
}
