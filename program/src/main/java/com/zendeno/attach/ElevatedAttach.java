/*
 * Sends attach operations (listing local JVMs, loading an agent, writing a heap dump) to an
 * elevation service by packing each into a RemoteCall action that ElevationClient sends and whose
 * call() runs in the service process. listVms marks the returned JvmInfo objects as elevated, so
 * their loadAgent and saveHeapDump calls come back into this class, which wraps the same JvmInfo
 * in an action. Elevation failures and wrapped remote failures are turned into the exception types
 * that direct attach throws.
 */
package com.zendeno.attach;

import com.zendeno.elevation.ElevationClient;
import com.zendeno.elevation.ElevationDeniedException;
import com.zendeno.elevation.NoElevationException;
import com.zendeno.elevation.RemoteCall;
import com.sun.tools.attach.AgentInitializationException;
import com.sun.tools.attach.AgentLoadException;
import com.sun.tools.attach.AttachNotSupportedException;
import com.sun.tools.attach.VirtualMachine;
import com.sun.tools.attach.VirtualMachineDescriptor;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Runs attach operations through the elevation service when the target JVM cannot be reached with
 * this process's rights.
 */
public class ElevatedAttach {

    public static List<JvmInfo> listVms() throws IOException, NoElevationException, ElevationDeniedException {
        // The cast is unchecked; the service runs ListVmsAction.call, which returns an ArrayList
        // of JvmInfo built in the service process.
        List<JvmInfo> vms = (List<JvmInfo>) ElevationClient.getInstance().sendRequest(new ListVmsAction());
        for (JvmInfo jvmInfo : vms) {
            // Each returned JvmInfo is marked elevated, so later operations on it are routed back
            // through the service.
            jvmInfo.setElevated(true);
        }
        return vms;
    }

    public static Properties loadAgent(JvmInfo vm, AgentType agentType, String agentPath, String agentOptions)
            throws IOException, AgentLoadException, AgentInitializationException, AttachNotSupportedException {
        try {
            return (Properties) ElevationClient.getInstance().sendRequest(new LoadAgentAction(agentType, agentPath, agentOptions, vm));
        } catch (NoElevationException e) {
            // Both elevation failures become AgentLoadException so that callers handle one type,
            // and only the message tells a cancelled prompt from a refused service.
            throw new AgentLoadException("uac cancelled");
        } catch (ElevationDeniedException e) {
            throw new AgentLoadException("access denied to service");
        } catch (RemoteException e1) {
            // The service wraps remote failures in RemoteException; the attach exceptions are
            // unwrapped so callers see the same types as in direct attach.
            if (e1.getCause() instanceof AgentInitializationException) {
                throw (AgentInitializationException) e1.getCause();
            } else if (e1.getCause() instanceof AgentLoadException) {
                throw (AgentLoadException) e1.getCause();
            } else if (e1.getCause() instanceof AttachNotSupportedException) {
                throw (AttachNotSupportedException) e1.getCause();
            } else {
                // Any other cause, including a null cause, rethrows the RemoteException itself,
                // which the IOException in the signature covers.
                throw e1;
            }
        }
    }

    /**
     * This uses the same mapping as loadAgent, but elevation failures become IOException because
     * this signature declares no agent exceptions.
     */
    public static void saveHeapDump(JvmInfo vm, String path, boolean allObjects) throws IOException, AttachNotSupportedException {
        try {
            ElevationClient.getInstance().sendRequest(new SaveHeapDumpAction(path, allObjects, vm));
        } catch (NoElevationException e) {
            throw new IOException("uac cancelled");
        } catch (ElevationDeniedException e) {
            throw new IOException("access denied to service");
        } catch (RemoteException e1) {
            if (e1.getCause() instanceof IOException) {
                throw (IOException) e1.getCause();
            } else if (e1.getCause() instanceof AttachNotSupportedException) {
                throw (AttachNotSupportedException) e1.getCause();
            } else {
                throw e1;
            }
        }
    }

    /**
     * Carries the dump path, the all-objects flag and the target JvmInfo to the service, where
     * call() uses them unchanged.
     */
    private static class SaveHeapDumpAction implements RemoteCall {
        private String path;
        private boolean allObjects;
        private JvmInfo vm;

        public SaveHeapDumpAction(String path, boolean allObjects, JvmInfo vm) {
            this.path = path;
            this.allObjects = allObjects;
            this.vm = vm;
        }

        /**
         * Runs in the elevated process, where elevated is false after deserialization, so it
         * attaches directly.
         */
        @Override
        public Object call() throws Throwable {
            vm.saveHeapDump(path, allObjects);
            // saveHeapDump in the caller ignores the result of sendRequest, so null is enough
            // here.
            return null;
        }
    }

    /**
     * Carries the agent type, path, options and target JvmInfo; call() runs JvmInfo.loadAgent
     * inside the service.
     */
    private static class LoadAgentAction implements RemoteCall {
        private AgentType agentType;
        private String agentPath;
        private String agentOptions;
        private JvmInfo vm;

        public LoadAgentAction(AgentType agentType, String agentPath, String agentOptions, JvmInfo vm) {
            this.agentType = agentType;
            this.agentPath = agentPath;
            this.agentOptions = agentOptions;
            this.vm = vm;
        }

        @Override
        public Object call() throws Throwable {
            // These Properties come back as the result of sendRequest and are cast in
            // ElevatedAttach.loadAgent.
            return vm.loadAgent(agentType, agentPath, agentOptions);
        }
    }

    private static class ListVmsAction implements RemoteCall {
        @Override
        public Object call() {
            // The list holds the JVMs visible to the service process, which can include JVMs this
            // process cannot see.
            List<VirtualMachineDescriptor> vms = VirtualMachine.list();
            List<JvmInfo> result = new ArrayList<JvmInfo>();
            for (VirtualMachineDescriptor vm : vms) {
                try {
                    // A JVM whose monitors cannot be read makes create throw IOException and is
                    // left out, so the result can be shorter than the descriptor list.
                    result.add(JvmInfo.create(vm));
                } catch (IOException ignored) {
                }
            }
            return result;
        }
    }
}
