package com.zendeno.core.comm.processing;

import com.zendeno.core.comm.data.DataUpdate;
import com.zendeno.core.comm.data.ExecutionSitesData;
import com.zendeno.core.comm.data.HprofSaveResult;
import com.zendeno.core.comm.data.ProbeEvent;
import com.zendeno.core.comm.data.QuickInfoData;
import com.zendeno.core.comm.message.ExpandResponse;
import com.zendeno.core.comm.messages.ProbeHotSpotData;
import com.zendeno.core.comm.snapshot.ParameterData;
import com.zendeno.core.data.records.XhrTreeData;
import com.zendeno.core.protocol.data.CommandReply;
import com.zendeno.core.protocol.data.MonitorEvents;
import com.zendeno.core.protocol.response.AllocationResponse;
import com.zendeno.core.comm.responses.InvocationTreeData;
import com.zendeno.core.protocol.response.PayloadResponse;
import com.zendeno.core.session.mbean.MBeanAttributesData;
import com.zendeno.core.session.mbean.MBeanDomainsData;
import com.zendeno.core.session.mbean.OperationResultData;
import com.zendeno.core.session.mbean.SetterResultData;
import com.zendeno.core.snapshot.CallTraceMessage;
import com.zendeno.core.snapshot.CurrentMonitorData;
import com.zendeno.core.snapshot.EvalStringResult;
import com.zendeno.core.snapshot.MonitorHistoryData;
import com.zendeno.core.snapshot.ProfileData;
import com.zendeno.core.snapshot.StatusMessage;
import com.zendeno.core.snapshot.TimestampedData;
import com.zendeno.core.snapshot.TraceStatusMessage;

/**
 * The answers of a live agent.
 */
public class ResponseProcessors {
    private ResponseProcessors() {
    }

    /**
     * The returned processor keeps no state, so a single one can be shared.
     */
    public static ResponseProcessor create() {
        // Each call makes a new instance to read the answer into, so no two answers share an
        // object.
        return command -> {
            switch (command) {
                case GET_STATE:
                    return new TraceStatusMessage();
                case HEAP_DUMP:
                    return new StatusMessage();
                case GET_PARAMETER_DATA:
                    return new ParameterData();
                case METHOD_GRAPH:
                    return new ProfileData();
                case GET_TRACES:
                    return new CallTraceMessage();
                case ALLOCATION_UPDATE:
                    return new AllocationResponse();
                case PAYLOAD_CALLTREE_UPDATE:
                    return new PayloadResponse();
                case INVOCATION_TREE_UPDATE:
                    return new InvocationTreeData();
                // All five expand commands answer in the same form: an ExpandResponse holding the
                // node's sub-tree.
                case EXPAND_INVOCATION_NODE:
                case EXPAND_HOTSPOT_NODE:
                case EXPAND_ALLOCATION_NODE:
                case EXPAND_ALLOCATION_HOTSPOT_NODE:
                case EXPAND_PAYLOAD_CALLTREE_NODE:
                    return new ExpandResponse();
                case GET_PROBE_EVENT_DATA:
                    return new ProbeEvent();
                case GET_EXECUTION_SITES:
                    return new ExecutionSitesData();
                case GET_PROBE_TELEMETRIES_DATA:
                    return new DataUpdate();
                case PAYLOAD_HOTSPOT_UPDATE:
                    return new ProbeHotSpotData();
                case MONITOR_USAGE_CURRENT:
                    return new CurrentMonitorData();
                case MONITOR_USAGE_HISTORY:
                    return new MonitorHistoryData();
                case MONITOR_USAGE_STATS:
                    return new MonitorEvents();
                case SET_PROBE_TRACKING:
                    return new CommandReply();
                // Both tag commands answer with a TimestampedData.
                case GET_MONITOR_TAG:
                case GET_CONTROL_OBJECT_TAG:
                    return new TimestampedData();
                case HPROF_DUMP:
                    return new HprofSaveResult();
                case HEAP_DUMP_EVAL_STRING_EXPRESSION:
                    return new EvalStringResult();
                case GET_JAVA_SCRIPT_TREE:
                    return new XhrTreeData();
                // Quick info for all three node kinds comes back as a QuickInfoData.
                case QUICK_INFO_ALLOCATION_NODE:
                case QUICK_INFO_INVOCATION_NODE:
                case QUICK_INFO_PAYLOAD_CALLTREE_NODE:
                    return new QuickInfoData();
                case MBEAN_LIST:
                    return new MBeanDomainsData();
                case MBEAN_DATA:
                    return new MBeanAttributesData();
                case MBEAN_OPERATION:
                    return new OperationResultData();
                case MBEAN_SET_ATTRIBUTE:
                    return new SetterResultData();
                // Any command not listed gets null, meaning it has no answer of this kind. A
                // command that does answer needs its own case here.
                default:
                    return null;
            }
        };
    }
}
