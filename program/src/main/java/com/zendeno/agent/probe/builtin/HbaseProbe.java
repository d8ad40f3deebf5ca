package com.zendeno.agent.probe.builtin;

import com.zendeno.api.agent.probe.InterceptionMethod;
import com.zendeno.api.agent.probe.ProbeMetaData;

/**
 * The built-in probe for HBase operations on the client's tables.
 */
public class HbaseProbe extends OperationProbe {

    @Override
    public ProbeMetaData getMetaData() {
        return operationMetaData("HBase");
    }

    @Override
    public InterceptionMethod[] getInterceptionMethods() {
        // Each listed Table call, whether read, write, scan or batch, counts as one operation.
        return methods(SUBTYPE_METHOD, "org/apache/hadoop/hbase/client/Table", "get", "exists", "getScanner", "put", "delete",
                "increment", "append", "batch", "checkAndMutate", "mutateRow");
    }
}
